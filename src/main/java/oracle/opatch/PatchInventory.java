package oracle.opatch;

import java.util.ArrayList;

/**
 * The patch's own data as read from its etc/config/inventory.xml.
 */
public class PatchInventory {

    private boolean miniPatchSet;
    private boolean auto;
    private String minOPatchVersion;

    /** @return true when the patch is a "Patchset Update" */
    public boolean isMiniPatchSet()
    {
        return miniPatchSet;
    }

    /** @return true when the patch is "auto-enabled" */
    public boolean isAuto()
    {
        return auto;
    }

    /** @return the lowest OPatch version able to apply the patch, or null/"" when none is set */
    public String getMinOPatchVersion()
    {
        return minOPatchVersion;
    }

    /**
     * A product name and the versions of it the patch applies to.
     */
    public static class NameVersionPair {

        private String name;
        private ArrayList versions;

        public String getName()
        {
            return name;
        }

        /** @return an ArrayList of String versions */
        public ArrayList getVersions()
        {
            return versions;
        }
    }
}
