package oracle.opatch;

/**
 * Access to the files of the other cluster nodes.
 */
public class RacSrvm
{
    public static boolean isFileExistsOnNode(String nodeName, String filePath)
    {
        throw new UnsupportedOperationException("TODO");
    }

    public static void transferFileFromNode(String nodeName, String srcFile, String destFile)
    {
        throw new UnsupportedOperationException("TODO");
    }
}
