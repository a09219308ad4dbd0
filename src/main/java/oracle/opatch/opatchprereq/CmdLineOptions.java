package oracle.opatch.opatchprereq;

/**
 * The options of the prereq command, one public field per option. The prereq checks take none of
 * their own: the check is named by the argument after "prereq", the patch by the main option -ph
 * and the home by -oh.
 */
public class CmdLineOptions
{
}
