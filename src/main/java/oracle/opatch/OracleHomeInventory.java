package oracle.opatch;

/**
 * The inventory of an installer-managed home, which also knows the home's installer data
 * (its nodes, for a cluster home).
 */
public class OracleHomeInventory extends GenericInventory {

    /** @return the installer's data on this home */
    public OUIOracleHomeInfo getOUIOracleHomeInfo()
    {
        throw new UnsupportedOperationException("TODO");
    }
}
