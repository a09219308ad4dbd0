package oracle.opatch;

/**
 * Session of the util commands (napply, nrollback): applies or rolls back several patches in one run.
 */
public class UtilSession extends OPatchSession
{
    protected UtilSession(String name, boolean readOnly)
    {
        super(name, readOnly);
    }

    /**
     * Tells whether the given word is a util command.
     */
    public static boolean isUtilOptionValid(String option)
    {
        throw new UnsupportedOperationException("TODO");
    }

    /**
     * Returns the installed patches to roll back before the patch being applied by napply.
     */
    public static OneOffEntry[] getAutoRollbackList()
    {
        throw new UnsupportedOperationException("TODO");
    }

    /**
     * Returns the inventory of the given home, loaded once per util run.
     */
    public static GenericInventory getGenericInventory(String oracleHomePath)
    {
        throw new UnsupportedOperationException("TODO");
    }
}
