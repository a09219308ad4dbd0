package oracle.opatch.opatchutil;

/**
 * The options of the util commands (napply, nrollback), one public field per option, one nested
 * class per option type. CmdLineHelper registers them on the parser and hands each value given to
 * the OUSession static method of the same name. The patch IDs (-id) are a main option.
 */
public class CmdLineOptions
{
    /** Options that take a string. */
    public static class StringArguments
    {
        /** napply: the folder holding the patches to apply, one sub-folder each. */
        public String phbasedir;

        /** napply: a file listing the patch folders to apply, one a line. */
        public String phbasefile;
    }

    /** Options without a value: none. */
    public static class BooleanArguments
    {
    }

    /** Options that take an integer: none. */
    public static class IntegerArguments
    {
    }

    /** Options that take an integer or a string: none. */
    public static class StringTegerArguments
    {
    }
}
