package oracle.opatch;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * A patch loaded in memory: its inventory data, components and actions, the readme/script
 * actions run around it, and the files it writes for backup, restore and cluster propagation.
 */
public class PatchObject {

    /**
     * Single-level jar actions grouped by absolute jar path ("<home>/<jarPath>/<jarName>"):
     * String key to an ArrayList of JarAction. Filled by
     * OPatchSessionHelper.clubAllOneLevelJarActions and read by JarAction.
     */
    public HashMap clubbedJars = new HashMap();

    private String patchLocation;
    private String patchID;
    private String cookedPatchID;
    private PatchInventory patchInventory;

    private PreReadMeAction preReadMeAction;
    private PreScriptAction preScriptAction;
    private PostReadMeAction postReadMeAction;
    private PostScriptAction postScriptAction;
    private InitReadMeAction initReadMeAction;
    private InitScriptAction initScriptAction;

    private boolean invokeMakeAction = true;
    private boolean promptForShutdown = true;
    private boolean promptForStartup = true;
    private boolean createRestoreFile = true;
    private boolean fuserCheck = true;
    private boolean systemCommandCheck = true;

    /**
     * Loads the patch found at patchLocation.
     */
    public PatchObject(String patchLocation)
    {
        throw new UnsupportedOperationException("TODO");
    }

    /**
     * Loads the installed patch patchID from the home's inventory.
     */
    public PatchObject(String oracleHome, String patchID)
    {
        throw new UnsupportedOperationException("TODO");
    }

    // ------------------------------------------------------------------
    // identity and data
    // ------------------------------------------------------------------

    public String getPatchLocation()
    {
        return patchLocation;
    }

    public String getPatchID()
    {
        return patchID;
    }

    public String getCookedPatchID()
    {
        return cookedPatchID;
    }

    public PatchInventory getPatchInventory()
    {
        return patchInventory;
    }

    public Bug[] getBugsToFix()
    {
        throw new UnsupportedOperationException("TODO");
    }

    public Platform[] getPlatforms()
    {
        throw new UnsupportedOperationException("TODO");
    }

    /** @return an ArrayList of PatchInventory.NameVersionPair */
    public ArrayList getProductsList()
    {
        throw new UnsupportedOperationException("TODO");
    }

    public String[] getExecutables(String oracleHome)
    {
        throw new UnsupportedOperationException("TODO");
    }

    public String getShutdownMsg()
    {
        throw new UnsupportedOperationException("TODO");
    }

    public boolean isRolling()
    {
        throw new UnsupportedOperationException("TODO");
    }

    public boolean isShutdown()
    {
        throw new UnsupportedOperationException("TODO");
    }

    public boolean isRollBackable()
    {
        throw new UnsupportedOperationException("TODO");
    }

    public boolean isOnlinePatch()
    {
        throw new UnsupportedOperationException("TODO");
    }

    public boolean isPortalPatch()
    {
        throw new UnsupportedOperationException("TODO");
    }

    public boolean isSqlRelatedActions()
    {
        throw new UnsupportedOperationException("TODO");
    }

    public boolean isSkipActiveFilesCheck()
    {
        throw new UnsupportedOperationException("TODO");
    }

    public boolean isNoOp()
    {
        throw new UnsupportedOperationException("TODO");
    }

    public boolean isAllPrePostDisabled()
    {
        throw new UnsupportedOperationException("TODO");
    }

    public boolean hasWlsPrereqOneOffs()
    {
        throw new UnsupportedOperationException("TODO");
    }

    public boolean hasArchiveButNoMakeActions()
    {
        throw new UnsupportedOperationException("TODO");
    }

    public boolean forceAllNodeMode()
    {
        throw new UnsupportedOperationException("TODO");
    }

    /** @return true when this patch is an overlay on the patch patchID */
    public boolean isOverlay(String patchID)
    {
        throw new UnsupportedOperationException("TODO");
    }

    public OneOffEntry toOneOffEntry(String oracleHome)
    {
        throw new UnsupportedOperationException("TODO");
    }

    /** @return the patch's entry as it would be written to comps.xml */
    public String getOneOffEntryInCompsXML()
    {
        throw new UnsupportedOperationException("TODO");
    }

    // ------------------------------------------------------------------
    // components and actions
    // ------------------------------------------------------------------

    public PatchComponent[] getIncludedPatchComponents()
    {
        throw new UnsupportedOperationException("TODO");
    }

    public PatchComponent[] getRequiredPatchComponents()
    {
        throw new UnsupportedOperationException("TODO");
    }

    public PatchComponent[] getOptionalPatchComponents()
    {
        throw new UnsupportedOperationException("TODO");
    }

    public PatchAction[] getPatchActions()
    {
        throw new UnsupportedOperationException("TODO");
    }

    public PatchAction[] getPatchActionsForComponent(PatchComponent pc)
    {
        throw new UnsupportedOperationException("TODO");
    }

    public PatchAction[] getImmediatePatchActionsToExecuteForComponent(PatchComponent pc)
    {
        throw new UnsupportedOperationException("TODO");
    }

    /** @return an ArrayList of PatchAction run after the immediate actions */
    public ArrayList getDelayedExecutionActions()
    {
        throw new UnsupportedOperationException("TODO");
    }

    /** @return an ArrayList of the CopyAction of the included components */
    public ArrayList getAllIncludedCopyActions()
    {
        throw new UnsupportedOperationException("TODO");
    }

    public String getListOfMakeCmdsOnRemoteNodes(String oracleHome)
    {
        throw new UnsupportedOperationException("TODO");
    }

    // ------------------------------------------------------------------
    // session switches
    // ------------------------------------------------------------------

    public void disableMakeAction()
    {
        invokeMakeAction = false;
    }

    public boolean shouldInvokeMakeAction()
    {
        return invokeMakeAction;
    }

    public void disablePromptForShutdown()
    {
        promptForShutdown = false;
    }

    public boolean shouldPromptForShutdown()
    {
        return promptForShutdown;
    }

    public void disablePromptForStartup()
    {
        promptForStartup = false;
    }

    public boolean shouldPromptForStartup()
    {
        return promptForStartup;
    }

    public void disableRestoreFileCreation()
    {
        createRestoreFile = false;
    }

    public boolean shouldCreateRestoreFile()
    {
        return createRestoreFile;
    }

    public void disableFuserCheck()
    {
        fuserCheck = false;
    }

    public void disableSystemCommandCheck()
    {
        systemCommandCheck = false;
    }

    // ------------------------------------------------------------------
    // readme and script actions
    // ------------------------------------------------------------------

    public PreReadMeAction getPreReadMeAction()
    {
        return preReadMeAction;
    }

    public void setPreReadMeAction(PreReadMeAction preReadMeAction)
    {
        this.preReadMeAction = preReadMeAction;
    }

    public PreScriptAction getPreScriptAction()
    {
        return preScriptAction;
    }

    public void setPreScriptAction(PreScriptAction preScriptAction)
    {
        this.preScriptAction = preScriptAction;
    }

    public PostReadMeAction getPostReadMeAction()
    {
        return postReadMeAction;
    }

    public void setPostReadMeAction(PostReadMeAction postReadMeAction)
    {
        this.postReadMeAction = postReadMeAction;
    }

    public PostScriptAction getPostScriptAction()
    {
        return postScriptAction;
    }

    public void setPostScriptAction(PostScriptAction postScriptAction)
    {
        this.postScriptAction = postScriptAction;
    }

    public InitReadMeAction getInitReadMeAction()
    {
        return initReadMeAction;
    }

    public void setInitReadMeAction(InitReadMeAction initReadMeAction)
    {
        this.initReadMeAction = initReadMeAction;
    }

    public InitScriptAction getInitScriptAction()
    {
        return initScriptAction;
    }

    public void setInitScriptAction(InitScriptAction initScriptAction)
    {
        this.initScriptAction = initScriptAction;
    }

    public static String getPreReadMeFilePath(String patchLocation)
    {
        throw new UnsupportedOperationException("TODO");
    }

    public static String getPostReadMeFilePath(String patchLocation)
    {
        throw new UnsupportedOperationException("TODO");
    }

    public static String getInitReadMeFilePath(String patchLocation)
    {
        throw new UnsupportedOperationException("TODO");
    }

    public static String getPreScriptFilePath(String patchLocation)
    {
        throw new UnsupportedOperationException("TODO");
    }

    public static String getPostScriptFilePath(String patchLocation)
    {
        throw new UnsupportedOperationException("TODO");
    }

    public static String getInitScriptFilePath(String patchLocation)
    {
        throw new UnsupportedOperationException("TODO");
    }

    public static boolean isTherePreScript(String patchLocation)
    {
        throw new UnsupportedOperationException("TODO");
    }

    public static boolean isTherePostScript(String patchLocation)
    {
        throw new UnsupportedOperationException("TODO");
    }

    // ------------------------------------------------------------------
    // backup
    // ------------------------------------------------------------------

    public void backupForRollback(String oracleHome, String sessionName)
        throws RuntimeException
    {
        throw new UnsupportedOperationException("TODO");
    }

    public void backupForRestore(String oracleHome, String sessionName)
        throws RuntimeException
    {
        throw new UnsupportedOperationException("TODO");
    }

    public void backupForRestore(String oracleHome, String sessionName,
                                 PatchObject applyPatchObject)
        throws RuntimeException
    {
        throw new UnsupportedOperationException("TODO");
    }

    // ------------------------------------------------------------------
    // cluster list files (FP: files to propagate, DP: dirs to propagate,
    // FR: files to remove, DR: dirs to remove, RC: remote commands)
    // ------------------------------------------------------------------

    public void createFP(ApplySession session, String oracleHome, String cookedPatchID,
                         String patchID, String compsXML)
        throws IOException
    {
        throw new UnsupportedOperationException("TODO");
    }

    public void createFP(RollbackSession session, String oracleHome, String cookedPatchID,
                         String patchID, String compsXML)
        throws IOException
    {
        throw new UnsupportedOperationException("TODO");
    }

    public void createDP(ApplySession session, String oracleHome, String cookedPatchID,
                         String patchID, String oneOffs, String patchStorage)
        throws IOException
    {
        throw new UnsupportedOperationException("TODO");
    }

    public void createDP(RollbackSession session, String oracleHome, String cookedPatchID,
                         String patchID, String patchStorage)
        throws IOException
    {
        throw new UnsupportedOperationException("TODO");
    }

    public void createRC(ApplySession session, String oracleHome, String cookedPatchID,
                         String patchID)
        throws IOException
    {
        throw new UnsupportedOperationException("TODO");
    }

    public void createRC(RollbackSession session, String oracleHome, String cookedPatchID,
                         String patchID)
        throws IOException
    {
        throw new UnsupportedOperationException("TODO");
    }

    public void createFR(RollbackSession session, String oracleHome, String cookedPatchID,
                         String patchID)
        throws IOException
    {
        throw new UnsupportedOperationException("TODO");
    }

    public void createDR(RollbackSession session, String oracleHome, String cookedPatchID,
                         String patchID, String oneOffs)
        throws IOException
    {
        throw new UnsupportedOperationException("TODO");
    }

    public void createAutoFP(ApplySession session, String oracleHome, String cookedPatchID,
                             String patchID, String rolledBackCookedPatchID, boolean autoRB)
        throws IOException
    {
        throw new UnsupportedOperationException("TODO");
    }

    public void createAutoFR(ApplySession session, String oracleHome, String cookedPatchID,
                             String patchID, String rolledBackCookedPatchID, boolean autoRB)
        throws IOException
    {
        throw new UnsupportedOperationException("TODO");
    }

    public void createAutoDR(ApplySession session, String oracleHome, String cookedPatchID,
                             String patchID, String oneOffs, boolean autoRB)
        throws IOException
    {
        throw new UnsupportedOperationException("TODO");
    }

    public void createAutoRC(ApplySession session, String oracleHome, String cookedPatchID,
                             String patchID, String oneOffs, boolean autoRB)
        throws IOException
    {
        throw new UnsupportedOperationException("TODO");
    }
}
