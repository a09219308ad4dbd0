package oracle.opatch;

import java.util.ArrayList;

/**
 * One patch as the inventory records it: its ID, the bugs it fixes, its components, its
 * dependencies on other patches and its flags.
 */
public class OneOffEntry {

    /**
     * A name with the list of versions (Strings) recorded for it, e.g. a product or a system
     * component.
     */
    public static class NameVersionPair {

        private String name;

        /** the versions, as Strings */
        private ArrayList versions;

        public String getName()
        {
            return name;
        }

        /** @return the versions, as Strings */
        public ArrayList getVersions()
        {
            return versions;
        }
    }

    private String id;
    private String cookedPatchID;
    private String creationDate;
    private String patchType;
    private String productFamily;
    private String productType;
    private String instanceShutdownMessage;
    private String[] bugIDsFixed;
    private Bug[] bugsFixed;
    private String[] executables;
    private String[] prereqPatchIDs;
    private String[] coreqPatchIDs;
    private String[] overLayPatchIDs;
    private WLSPatch[] wlsPrereqPatchIDs;
    private PatchComponent[] requiredComponents;
    private PatchComponent[] optionalComponents;
    private UpdateComponent[] updateCompsList;
    private Platform[] supportedPlatforms;
    private NameVersionPair[] products;
    private NameVersionPair[] systemComponentList;
    private NameVersionPair[] applicationShutdownList;
    private boolean instanceShutdown;
    private boolean miniPatchSet;
    private boolean onlinePatch;
    private boolean rollbackable;
    private boolean rolling;

    /** @return the patch ID */
    public String getID()
    {
        return id;
    }

    /** @return the patch ID made unique for the patch storage (ID plus time stamp) */
    public String getCookedPatchID()
    {
        return cookedPatchID;
    }

    /** @return the date the patch was packaged */
    public String getCreationDate()
    {
        return creationDate;
    }

    public String getPatchType()
    {
        return patchType;
    }

    public String getProductFamily()
    {
        return productFamily;
    }

    public String getProductType()
    {
        return productType;
    }

    public String getInstanceShutdownMessage()
    {
        return instanceShutdownMessage;
    }

    /** @return the IDs of the bugs the patch fixes */
    public String[] getBugIDsFixed()
    {
        return bugIDsFixed;
    }

    /** @return the bugs the patch fixes */
    public Bug[] getBugsFixed()
    {
        return bugsFixed;
    }

    public String[] getExecutables()
    {
        return executables;
    }

    public String[] getPrereqPatchIDs()
    {
        return prereqPatchIDs;
    }

    public String[] getCoreqPatchIDs()
    {
        return coreqPatchIDs;
    }

    public String[] getOverLayPatchIDs()
    {
        return overLayPatchIDs;
    }

    /** @return the WLS patches this patch needs */
    public WLSPatch[] getWlsPrereqPatchIDs()
    {
        return wlsPrereqPatchIDs;
    }

    public PatchComponent[] getRequiredComponents()
    {
        return requiredComponents;
    }

    public PatchComponent[] getOptionalComponents()
    {
        return optionalComponents;
    }

    public UpdateComponent[] getUpdateCompsList()
    {
        return updateCompsList;
    }

    public Platform[] getSupportedPlatforms()
    {
        return supportedPlatforms;
    }

    public NameVersionPair[] getProducts()
    {
        return products;
    }

    public NameVersionPair[] getSystemComponentList()
    {
        return systemComponentList;
    }

    public NameVersionPair[] getApplicationShutdownList()
    {
        return applicationShutdownList;
    }

    public boolean isInstanceShutdown()
    {
        return instanceShutdown;
    }

    /** @return true if the patch is a patch set update */
    public boolean isMiniPatchSet()
    {
        return miniPatchSet;
    }

    public boolean isOnlinePatch()
    {
        return onlinePatch;
    }

    public boolean isRollbackable()
    {
        return rollbackable;
    }

    public boolean isRolling()
    {
        return rolling;
    }
}
