package oracle.opatch;

import java.util.ArrayList;

/**
 * One patch as the inventory records it: its ID, the bugs it fixes, its components, its
 * dependencies on other patches and its flags. Filled from a PatchObject (its PatchInventory,
 * components and cooked ID); two entries are equal when their patch IDs are.
 */
public class OneOffEntry {

    /**
     * A name with the list of versions (Strings) recorded for it, e.g. a product or a system
     * component.
     */
    public static class NameVersionPair {

        /**
         * The versions list is kept as given, not copied: PatchInventory keeps adding versions to
         * it after the pair is built.
         */
        private String name;

        /** the versions, as Strings */
        private ArrayList versions;

        /**
         * versions is stored as passed; getVersions returns this same list.
         */
        public NameVersionPair(String name, ArrayList versions)
        {
            this.name = name;
            this.versions = versions;
        }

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

    /** the date comps.xml records the patch was applied on, or null */
    private String applied;

    /** the patch and home the files touched are read from (null for an entry without them) */
    private PatchObject patchObject;
    private String oracleHomePath;
    /**
     * Null until getFilesTouched first computes it. The comps.xml-only constructor sets it to an
     * empty array, so that path never reaches the null patchObject.
     */
    private String[] filesTouched;

    /**
     * An entry filled from the patch object: its PatchInventory, its components and its cooked ID.
     */
    public OneOffEntry(PatchObject po, String oracleHomePath)
    {
        this.patchObject = po;
        this.oracleHomePath = oracleHomePath;
        // po and its PatchInventory must not be null.
        PatchInventory inv = po.getPatchInventory();

        id = po.getPatchID();
        cookedPatchID = po.getCookedPatchID();
        creationDate = inv.getCreationDate();
        patchType = inv.getPatchType();
        productFamily = inv.getProductFamily();
        productType = inv.getProductType();
        instanceShutdownMessage = inv.getShutdownMessage();
        // Null arrays become empty ones, so the getters of an entry built here never return null
        // for these lists.
        bugsFixed = nonNull(inv.getBugs());
        // bugIDsFixed[i] is always the ID of bugsFixed[i].
        bugIDsFixed = new String[bugsFixed.length];
        for (int i = 0; i < bugsFixed.length; i++) {
            bugIDsFixed[i] = bugsFixed[i].getBugID();
        }
        executables = nonNull(inv.getExecutables());
        prereqPatchIDs = nonNull(inv.getPrereqIDs());
        coreqPatchIDs = nonNull(inv.getCoreqIDs());
        overLayPatchIDs = nonNull(inv.getOverlayIDs());
        // These types have no nonNull overload, so the same rule is written inline.
        wlsPrereqPatchIDs = inv.getWlsPrereqs() == null ? new WLSPatch[0] : inv.getWlsPrereqs();
        requiredComponents = nonNull(po.getRequiredPatchComponents());
        optionalComponents = nonNull(po.getOptionalPatchComponents());
        updateCompsList = inv.getUpdateComponents() == null ? new UpdateComponent[0]
                                                            : inv.getUpdateComponents();
        supportedPlatforms = inv.getPlatforms() == null ? new Platform[0] : inv.getPlatforms();
        products = nonNull(inv.getProducts());
        systemComponentList = nonNull(inv.getSystemComponents());
        applicationShutdownList = nonNull(inv.getApplicationShutdowns());
        instanceShutdown = inv.isShutdown();
        miniPatchSet = inv.isMiniPatchSet();
        onlinePatch = inv.isOnline();
        rollbackable = inv.isRollbackable();
        rolling = inv.isRolling();
    }

    /**
     * An entry from comps.xml alone, for an installed patch whose copy under inventory/oneoffs
     * cannot be loaded.
     */
    OneOffEntry(String id, String cookedPatchID, String applied, Bug[] bugs,
                PatchComponent[] components)
    {
        // bugs must not be null, because its length is read. components is kept as given. The
        // dates, types and shutdown message stay null, and every flag but rollbackable stays
        // false.
        this.id = id;
        this.cookedPatchID = cookedPatchID;
        this.applied = applied;
        bugsFixed = bugs;
        bugIDsFixed = new String[bugs.length];
        for (int i = 0; i < bugs.length; i++) {
            bugIDsFixed[i] = bugs[i].getBugID();
        }
        executables = new String[0];
        prereqPatchIDs = new String[0];
        coreqPatchIDs = new String[0];
        overLayPatchIDs = new String[0];
        wlsPrereqPatchIDs = new WLSPatch[0];
        requiredComponents = components;
        optionalComponents = new PatchComponent[0];
        updateCompsList = new UpdateComponent[0];
        supportedPlatforms = new Platform[0];
        products = new NameVersionPair[0];
        systemComponentList = new NameVersionPair[0];
        applicationShutdownList = new NameVersionPair[0];
        // This matches the default PatchInventory uses when inventory.xml has no rollbackable
        // attribute.
        rollbackable = true;
        filesTouched = new String[0];
    }

    private static String[] nonNull(String[] a)
    {
        return a == null ? new String[0] : a;
    }

    private static Bug[] nonNull(Bug[] a)
    {
        return a == null ? new Bug[0] : a;
    }

    private static PatchComponent[] nonNull(PatchComponent[] a)
    {
        return a == null ? new PatchComponent[0] : a;
    }

    private static NameVersionPair[] nonNull(NameVersionPair[] a)
    {
        return a == null ? new NameVersionPair[0] : a;
    }

    void setApplied(String applied)
    {
        this.applied = applied;
    }

    /** @return the date comps.xml records the patch was applied on, or null */
    public String getApplied()
    {
        return applied;
    }

    /**
     * @return the absolute paths of the files the patch's conflict-detectable actions touch in
     *         the home, each once
     */
    public String[] getFilesTouched()
    {
        // Computed once and cached; an empty result is cached too, since it is a non-null array.
        if (filesTouched == null) {
            ArrayList files = new ArrayList();
            PatchAction[] actions = patchObject.getPatchActions();
            for (int i = 0; actions != null && i < actions.length; i++) {
                // Only actions that are ConflictDetectable, and that report themselves detectable
                // for this home, contribute files.
                if (!(actions[i] instanceof ConflictDetectable)) {
                    continue;
                }
                ConflictDetectable cd = (ConflictDetectable) actions[i];
                if (!cd.conflictDetectable(oracleHomePath)) {
                    continue;
                }
                String[] touched = cd.filesTouched(oracleHomePath);
                for (int j = 0; touched != null && j < touched.length; j++) {
                    // Duplicates are dropped and the first-seen order is kept. contains scans the
                    // list, so the cost grows with the square of the file count.
                    if (!files.contains(touched[j])) {
                        files.add(touched[j]);
                    }
                }
            }
            filesTouched = (String[]) files.toArray(new String[files.size()]);
            OLogger.debug(new StringBuffer("OneOffEntry::getFilesTouched() patch ").append(id)
                          .append(" touches ").append(filesTouched.length).append(" file(s)"));
        }
        return filesTouched;
    }

    /** Entries are equal when their patch IDs are. */
    public boolean equals(Object o)
    {
        // Identity is the patch ID alone; two entries with null IDs are equal. hashCode follows
        // the same rule.
        if (!(o instanceof OneOffEntry)) {
            return false;
        }
        String other = ((OneOffEntry) o).id;
        return id == null ? other == null : id.equals(other);
    }

    public int hashCode()
    {
        return id == null ? 0 : id.hashCode();
    }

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
