package oracle.opatch;

import java.util.Vector;

/**
 * The inventory of a home: its installed components and the patches installed on it
 * (inventory/ContentsXML/comps.xml and inventory/oneoffs/). Loaded, changed in memory and saved
 * back by the sessions.
 */
public class GenericInventory {

    /** @return an inventory not tied to any home */
    public static GenericInventory createInstance()
    {
        throw new UnsupportedOperationException("TODO");
    }

    /**
     * @return the inventory of the home oracleHomePath, for the session that works on patchID
     *         (an OracleHomeInventory, or an SAHomeInventory for a stand-alone home)
     */
    public static GenericInventory createInstance(String oracleHomePath, String patchID,
                                                  OPatchSession session)
    {
        throw new UnsupportedOperationException("TODO");
    }

    /** @return the location of comps.xml under the given home, e.g. "/oh/inventory/ContentsXML/comps.xml" */
    public static String getCompsXMLLocation(String oracleHomePath)
    {
        throw new UnsupportedOperationException("TODO");
    }

    /** @return the location of the installed patches' folder under the given home, e.g. "/oh/inventory/oneoffs" */
    public static String getOneoffsLocation(String oracleHomePath)
    {
        throw new UnsupportedOperationException("TODO");
    }

    /** Reads the inventory from the home. */
    public void load()
    {
        throw new UnsupportedOperationException("TODO");
    }

    /** Reads the inventory from the home again. */
    public void reload()
    {
        throw new UnsupportedOperationException("TODO");
    }

    /** Releases the home's inventory taken by load(). */
    public void release(String oracleHomePath)
    {
        throw new UnsupportedOperationException("TODO");
    }

    /** @return the home this inventory belongs to */
    public String getOracleHomePath()
    {
        throw new UnsupportedOperationException("TODO");
    }

    /** @return the installed components */
    public Vector getInstalledComponents()
    {
        throw new UnsupportedOperationException("TODO");
    }

    /** @return the installed patches */
    public OneOffEntry[] getInstalledPatches()
    {
        throw new UnsupportedOperationException("TODO");
    }

    /**
     * @return one entry per given component, in the same order: the component itself when the
     *         home has it, or a PatchComponentMissing / PatchComponentHigherVersionFound marker
     */
    public PatchComponent[] haveComponents(PatchComponent[] components, boolean isMiniPatchSet)
    {
        throw new UnsupportedOperationException("TODO");
    }

    /** Adds the patch to the inventory in memory. */
    public void registerPatch(PatchObject patchObject)
    {
        throw new UnsupportedOperationException("TODO");
    }

    /** Writes the registered patch to the home's inventory on disk. */
    public void savePatch(PatchObject patchObject)
    {
        throw new UnsupportedOperationException("TODO");
    }

    /** Removes the patch from the inventory in memory. */
    public void removePatchFromInventoryInMemory(PatchObject patchObject)
    {
        throw new UnsupportedOperationException("TODO");
    }

    /** Removes the patch's files from the inventory and saves the inventory to disk. */
    public void removePatchFromDiskAndSaveInventoryToDisk(String node, PatchObject patchObject)
    {
        throw new UnsupportedOperationException("TODO");
    }
}
