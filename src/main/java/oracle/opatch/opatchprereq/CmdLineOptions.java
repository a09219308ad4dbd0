package oracle.opatch.opatchprereq;

/**
 * The options of the prereq command, one public field per option, one nested class per option
 * type. The prereq checks take none of their own: the check is named by the argument after
 * "prereq", the patch by the main option -ph and the home by -oh.
 */
public class CmdLineOptions
{
    /** Options that take a string: none. */
    public static class StringArguments
    {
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
