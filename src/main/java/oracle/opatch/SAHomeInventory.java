package oracle.opatch;

/**
 * The inventory of a stand-alone home, which also keeps the home's product XML file.
 */
public class SAHomeInventory extends GenericInventory {

    /** Saves the home's product XML file. */
    public void saveProductXML()
    {
        throw new UnsupportedOperationException("TODO");
    }
}
