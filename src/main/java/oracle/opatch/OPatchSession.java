package oracle.opatch;

import java.lang.reflect.InvocationTargetException;

/**
 * Base class of the OPatch sessions (apply, rollback, query, lsinventory, util, prereq) and the
 * entry point that OPatch.main calls: holds one shared instance per command and the state the
 * sessions share during a run.
 */
public class OPatchSession
{
    /** The session of the "apply" command. */
    public static final ApplySession APPLY = new ApplySession("apply", false);

    /** The session of "apply -auto" in a middleware home. */
    public static final ApplySession APPLYDEPLOY = new ApplySession("applydeploy", false);

    /** The session of the "rollback" command. */
    public static final RollbackSession ROLLBACK = new RollbackSession("rollback", false);

    /** The session of "rollback -auto" in a middleware home. */
    public static final RollbackSession ROLLBACKDEPLOY = new RollbackSession("rollbackdeploy", false);

    /** The session of the "lsinventory" command. */
    public static final LsInventorySession LSINVENTORY = new LsInventorySession("lsinventory", true);

    /** The session of the "query" command. */
    public static final QuerySession QUERY = new QuerySession("query", true);

    /** The session of "-fmw" (middleware help). */
    public static final OPatchSession FMW = new OPatchSession("fmw", true);

    /** The session of the "util" commands (napply, nrollback, ...). */
    public static final UtilSession UTIL = new UtilSession("util", false);

    /** The session of the "prereq" command. */
    public static final PrereqSession PREREQ = new PrereqSession("prereq", true);

    /** The patch the current session works on. */
    private static PatchObject sessionPatchObject = null;

    /** The patches rolled back as a side effect of the current apply. */
    private static PatchObject[] triggeredPatchObjects = null;

    /** The session that reported a change to the Oracle Home, null while none did. */
    private static OPatchSession homeModifiedBy = null;

    /** Name of this session. */
    private String name = "";

    /** True when this session must not change the Oracle Home. */
    private boolean readOnly = false;

    public OPatchSession()
    {
    }

    protected OPatchSession(String name, boolean readOnly)
    {
        this.name = name;
        this.readOnly = readOnly;
    }

    /**
     * Runs OPatch with the given command line: parses it and runs the selected session.
     */
    public static void main(String[] args)
        throws InvocationTargetException, IllegalAccessException
    {
        throw new UnsupportedOperationException("TODO");
    }

    /**
     * Returns the OPatch version.
     */
    public static String getVersion()
    {
        // TODO: read oracle/opatch/version.txt (OPatch's static initializer calls this).
        return "";
    }

    public String getSessionName()
    {
        return name;
    }

    public void setReadOnly(boolean readOnly)
    {
        this.readOnly = readOnly;
    }

    protected static void setSessionPatchObject(PatchObject patchObject)
    {
        sessionPatchObject = patchObject;
    }

    protected static void setTriggeredPatchObjects(PatchObject[] patchObjects)
    {
        triggeredPatchObjects = patchObjects;
    }

    protected static void setOracleHomeHasBeenModified(OPatchSession session)
    {
        homeModifiedBy = session;
    }

    protected static boolean isOracleHomeHasBeenModified()
    {
        return homeModifiedBy != null;
    }

    /**
     * Runs the user's custom SQL script after the patch.
     */
    protected static void runCustomScript()
    {
        throw new UnsupportedOperationException("TODO");
    }

    /**
     * Runs the make commands of the given patches.
     */
    protected void runMake(String sessionName, String oracleHomePath, PatchObject[] patchObjects)
    {
        throw new UnsupportedOperationException("TODO");
    }

    /**
     * Checks that the nodes of the connect strings belong to the cluster.
     */
    protected void validateConnectStringNodes(String localNode, String[] remoteNodes)
    {
        throw new UnsupportedOperationException("TODO");
    }

    /**
     * Prints the help of this session.
     */
    public void displayHelp()
    {
        throw new UnsupportedOperationException("TODO");
    }

    protected void process(String patchLocation)
        throws RuntimeException
    {
        throw new UnsupportedOperationException("TODO");
    }

    protected void process(String patchLocation, String oracleHomePath)
        throws RuntimeException
    {
        throw new UnsupportedOperationException("TODO");
    }

    protected void process(String patchLocation, String patchID, String oracleHomePath)
        throws RuntimeException
    {
        throw new UnsupportedOperationException("TODO");
    }
}
