package oracle.opatch;

/**
 * The rules that decide what a session may do: read or write the inventory, write the system,
 * prompt, continue after errors, and in which order a cluster's nodes are patched.
 */
public class Rules {

    /**
     * The order in which the nodes of a cluster are patched (enum-like).
     */
    public static class RacPatchOrder {

        private String name;

        private RacPatchOrder(String name)
        {
            this.name = name;
        }

        public String toString()
        {
            return name;
        }
    }

    /** @return true if the session may read the home's inventory */
    public static boolean OUIRead_continue()
    {
        throw new UnsupportedOperationException("TODO");
    }

    /** @return true if the session may write the home's inventory */
    public static boolean OUIWrite_continue()
    {
        throw new UnsupportedOperationException("TODO");
    }

    /** @return true if the session may change files of the home */
    public static boolean SystemWrite_continue()
    {
        throw new UnsupportedOperationException("TODO");
    }

    /** @return the order in which the nodes of a cluster of type racType are patched */
    public static RacPatchOrder getRacPatchOrder(Rac.RacType racType, boolean local,
                                                 boolean rolling, boolean minDowntime,
                                                 boolean allNode, boolean silent)
    {
        throw new UnsupportedOperationException("TODO");
    }

    /** @return true if the jar action is to be applied through a patch-diff of the jar */
    public static boolean isPatchingDiffForJarAction(PatchObject patchObject, JarAction jarAction,
                                                     String oracleHome)
    {
        throw new UnsupportedOperationException("TODO");
    }

    /** @return true if a rollback checks that the inventory lists the patch */
    public static boolean shouldCheckIfInventoryHasPatches()
    {
        throw new UnsupportedOperationException("TODO");
    }

    /** @return true if the session goes on after a pre or post script failed */
    public static boolean shouldContinueInCaseOfPrePostError(String scriptType)
    {
        throw new UnsupportedOperationException("TODO");
    }

    /** @return true if the stand-alone home's product file may be created in force-silent mode */
    public static boolean shouldCreateProductByForceSilent()
    {
        throw new UnsupportedOperationException("TODO");
    }

    /** @return true if the stand-alone home's product file may be created in silent mode */
    public static boolean shouldCreateProductBySilent()
    {
        throw new UnsupportedOperationException("TODO");
    }

    /** @return true if OCM is configured through the middleware home */
    public static boolean shouldDoMiddlewareHomeOCM()
    {
        throw new UnsupportedOperationException("TODO");
    }

    /** @return true if an apply stops when the patch is a bug subset of installed patches */
    public static boolean shouldErrorOnBugSuperset()
    {
        throw new UnsupportedOperationException("TODO");
    }

    /** @return true if the session goes on, with a warning, after a non-fatal error */
    public static boolean shouldIgnoreErrorToContinue()
    {
        throw new UnsupportedOperationException("TODO");
    }

    /** @return true if auto-rollback is refused for this cluster type and patch */
    public static boolean shouldNotSupportAutoRollback(Rac rac, Rac.RacType racType,
                                                       PatchObject patchObject)
    {
        throw new UnsupportedOperationException("TODO");
    }

    /** @return true if the user is prompted when the patch conflicts with installed patches */
    public static boolean shouldPromptInCaseOfConflict()
    {
        throw new UnsupportedOperationException("TODO");
    }

    /** @return true if the make action is to be marked as failed */
    public static boolean shouldSetMakeActionFailed(MakeAction makeAction, boolean noRelink)
    {
        throw new UnsupportedOperationException("TODO");
    }

    /** @return true if a failing SQL run makes the rollback fail */
    public static boolean shouldTryToErrorOutOnRunSql()
    {
        throw new UnsupportedOperationException("TODO");
    }

    /** @return true if the user is warned to relink the remote nodes by hand */
    public static boolean shouldWarnAboutRemoteRelink(String oracleHome, PatchObject patchObject)
    {
        throw new UnsupportedOperationException("TODO");
    }
}
