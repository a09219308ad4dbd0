package oracle.opatch.opatchutil;

/**
 * Entry class of the util commands' options: names the util commands (napply, nrollback) and
 * receives the values of the util options (CmdLineOptions) from CmdLineHelper, one static method
 * per option.
 */
public class OUSession
{
    /** The util commands. */
    private static final String[] METHODS = { "napply", "nrollback" };

    /** The folder holding the patches of napply, "" when not given. */
    private static String patchBaseDir = "";

    /** The file listing the patches of napply, "" when not given. */
    private static String patchBaseFile = "";

    /**
     * Tells whether the given word is a util command (it may then be given as the first
     * argument).
     */
    public static boolean checkMethod(String method)
    {
        for (int i = 0; i < METHODS.length; i++) {
            // Matching ignores case, so "NApply" counts. A null word gives false.
            if (METHODS[i].equalsIgnoreCase(method)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Records the folder holding the patches of napply (-phbasedir).
     */
    public static void phbasedir(String dir)
    {
        // Null is stored as "", so isPatchBaseDirProvided treats it as not given and never meets
        // null.
        patchBaseDir = dir == null ? "" : dir;
    }

    /**
     * Records the file listing the patches of napply (-phbasefile).
     */
    public static void phbasefile(String file)
    {
        // Null is stored as "", the value isPatchBaseFileProvided takes as not given.
        patchBaseFile = file == null ? "" : file;
    }

    public static String getPatchBaseDir()
    {
        return patchBaseDir;
    }

    public static String getPatchBaseFile()
    {
        return patchBaseFile;
    }

    public static boolean isPatchBaseFileProvided()
    {
        return !patchBaseFile.equals("");
    }

    public static boolean isPatchBaseDirProvided()
    {
        return !patchBaseDir.equals("");
    }

    /**
     * Tells whether the given util command changes nothing: neither napply nor nrollback does.
     */
    public static boolean isReadOnly(String method)
    {
        // False for every word, util command or not.
        return false;
    }
}
