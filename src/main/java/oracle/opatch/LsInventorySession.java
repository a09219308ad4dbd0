package oracle.opatch;

/**
 * Session of the "lsinventory" command: lists the installed components and patches of a home.
 */
public class LsInventorySession extends OPatchSession
{
    protected LsInventorySession(String name, boolean readOnly)
    {
        super(name, readOnly);
    }
}
