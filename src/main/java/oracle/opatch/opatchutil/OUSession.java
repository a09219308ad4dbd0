package oracle.opatch.opatchutil;

/**
 * Option class of the util commands: names the util commands and options, and holds the patch base
 * directory/file given to napply.
 */
public class OUSession
{
    /**
     * Tells whether the given word is a util command that can be given as the first argument.
     */
    public static boolean checkMethod(String method)
    {
        throw new UnsupportedOperationException("TODO");
    }

    /**
     * Records the directory holding the patches of napply.
     */
    public static void phbasedir(String dir)
    {
        throw new UnsupportedOperationException("TODO");
    }

    public static boolean isPatchBaseFileProvided()
    {
        throw new UnsupportedOperationException("TODO");
    }

    public static boolean isPatchBaseDirProvided()
    {
        throw new UnsupportedOperationException("TODO");
    }

    /**
     * Tells whether the given util command changes nothing.
     */
    public static boolean isReadOnly(String method)
    {
        throw new UnsupportedOperationException("TODO");
    }
}
