package oracle.opatch;

/**
 * Session of the "prereq" command: runs one named prerequisite check and prints its result.
 */
public class PrereqSession extends OPatchSession
{
    protected PrereqSession(String name, boolean readOnly)
    {
        super(name, readOnly);
    }

    /**
     * Tells whether the given word names a prerequisite check.
     */
    public static boolean isPrereqOptionValid(String option)
    {
        throw new UnsupportedOperationException("TODO");
    }
}
