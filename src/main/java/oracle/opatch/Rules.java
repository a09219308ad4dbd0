package oracle.opatch;

import java.io.File;
import java.util.ArrayList;

/**
 * The rules that decide what a session may do: read or write the inventory, write the system,
 * prompt, continue after errors, and in which order a cluster's nodes are patched. The answers
 * come from the options OPatchEnv holds.
 */
public class Rules {

    /**
     * The order in which the nodes of a cluster are patched (enum-like).
     */
    public static class RacPatchOrder {

        /** only this node (-local, or a home that is no multi-node cluster) */
        public static final RacPatchOrder LOCAL = new RacPatchOrder("LOCAL");

        /** all nodes down together, then patched (-all_nodes, or a patch that is not rolling) */
        public static final RacPatchOrder ALL_NODE = new RacPatchOrder("ALL_NODE");

        /** one node at a time while the others run (a rolling patch) */
        public static final RacPatchOrder ROLLING = new RacPatchOrder("ROLLING");

        /** a first set of nodes, then the rest (-minimize_downtime) */
        public static final RacPatchOrder MIN_DOWNTIME = new RacPatchOrder("MIN_DOWNTIME");

        private String name;

        /**
         * The constructor is private, so the four constants are the only instances outside this
         * class and can be compared with ==.
         */
        private RacPatchOrder(String name)
        {
            this.name = name;
        }

        public String toString()
        {
            return name;
        }
    }

    /** @return true if the session may read the home's inventory: not with -no_inventory */
    public static boolean OUIRead_continue()
    {
        return OPatchEnv.isInvmod();
    }

    /** @return true if the session may write the home's inventory: not with -no_inventory or -report */
    public static boolean OUIWrite_continue()
    {
        // -report blocks inventory writes but not reads, because OUIRead_continue does not test
        // it.
        return OPatchEnv.isInvmod() && !OPatchEnv.isReport();
    }

    /** @return true if the session may change files of the home: not with -no_sysmod or -report */
    public static boolean SystemWrite_continue()
    {
        return OPatchEnv.isSysmod() && !OPatchEnv.isReport();
    }

    /**
     * @return the order in which the nodes are patched: LOCAL for -local or a home that is not a
     *         multi-node cluster, else ALL_NODE for -all_nodes, MIN_DOWNTIME for
     *         -minimize_downtime, ROLLING for a rolling patch, ALL_NODE otherwise
     */
    public static RacPatchOrder getRacPatchOrder(Rac.RacType racType, boolean local,
                                                 boolean rolling, boolean minDowntime,
                                                 boolean allNode, boolean silent)
    {
        RacPatchOrder order;
        // -local wins over every other option. A null racType counts as a home with no multi-node
        // cluster.
        if (local || !isMultiNode(racType)) {
            order = RacPatchOrder.LOCAL;
        } else if (allNode) {
            order = RacPatchOrder.ALL_NODE;
        } else if (minDowntime) {
            order = RacPatchOrder.MIN_DOWNTIME;
        } else if (rolling) {
            order = RacPatchOrder.ROLLING;
        } else {
            // A patch that is not rolling and is given no node option patches all nodes together.
            order = RacPatchOrder.ALL_NODE;
        }
        OLogger.debug(new StringBuffer("Rules::getRacPatchOrder() local=").append(local)
                      .append(", rolling=").append(rolling).append(", minDowntime=").append(minDowntime)
                      .append(", allNode=").append(allNode).append(", silent=").append(silent)
                      .append(": ").append(order));
        return order;
    }

    private static boolean isMultiNode(Rac.RacType racType)
    {
        // A cluster type counts as multi-node only when it has at least one remote node. A null or
        // empty node list makes it single-node here.
        return racType != null && racType != Rac.RacType.NO_RAC
            && racType != Rac.RacType.SINGLE_NODE
            && racType.getRemoteNodes() != null && racType.getRemoteNodes().length > 0;
    }

    /**
     * @return true if the jar action is applied together with the patch's other one-level actions
     *         on the same jar (OPatchSessionHelper.clubAllOneLevelJarActions grouped more than one)
     */
    public static boolean isPatchingDiffForJarAction(PatchObject patchObject, JarAction jarAction,
                                                     String oracleHome)
    {
        // Multi-level jar actions are never grouped. A null patch object has no groups, and
        // jarAction is not read then.
        if (patchObject == null || jarAction.isMultiLevel()) {
            return false;
        }
        // For example, home "/oh", jar path "lib" and jar name "a.jar" give the key
        // "/oh/lib/a.jar" on Unix. This key must match the one clubAllOneLevelJarActions stores.
        StringBuffer key = new StringBuffer(oracleHome);
        key.append(File.separator).append(jarAction.getJarPath());
        key.append(File.separator).append(jarAction.getJarName());
        ArrayList list = (ArrayList) patchObject.clubbedJars.get(key.toString());
        // A group of one means the action is applied on its own.
        return list != null && list.size() > 1;
    }

    /** @return true if a rollback checks that the inventory lists the patch: when it is read */
    public static boolean shouldCheckIfInventoryHasPatches()
    {
        return OUIRead_continue();
    }

    /** @return true if the session goes on after a pre or post script failed: with -force or -report */
    public static boolean shouldContinueInCaseOfPrePostError(String scriptType)
    {
        // Every script type gets the same answer.
        return OPatchEnv.isForce() || OPatchEnv.isReport();
    }

    /**
     * @return false in a -silent -force run, where the stand-alone home's product is not asked
     *         for but answered "none of the above"
     */
    public static boolean shouldCreateProductByForceSilent()
    {
        // This is true unless both -silent and -force are given.
        return !(OPatchEnv.isSilent() && OPatchEnv.isForce());
    }

    /** @return false in a -silent run, where the stand-alone home's product cannot be asked for */
    public static boolean shouldCreateProductBySilent()
    {
        return !OPatchEnv.isSilent();
    }

    /** @return true if OCM is configured through the middleware home: a middleware home is in use */
    public static boolean shouldDoMiddlewareHomeOCM()
    {
        return OPatchEnv.isBeaHome();
    }

    /** @return true if an apply stops when the patch is a bug superset of installed patches (-no_bug_superset) */
    public static boolean shouldErrorOnBugSuperset()
    {
        return OPatchEnv.isNoBugSuperset();
    }

    /** @return true if the session goes on, with a warning, after a non-fatal error: with -report */
    public static boolean shouldIgnoreErrorToContinue()
    {
        return OPatchEnv.isReport();
    }

    /**
     * @return true if auto-rollback is refused: on a multi-node cluster with -minimize_downtime,
     *         where the nodes are patched in two sets that a rollback cannot follow
     */
    public static boolean shouldNotSupportAutoRollback(Rac rac, Rac.RacType racType,
                                                       PatchObject patchObject)
    {
        // With -local only this node is patched, so auto-rollback stays available.
        return isMultiNode(racType) && !OPatchEnv.isLocal() && OPatchEnv.isMinDowntime();
    }

    /** @return true if the user is prompted when the patch conflicts: not with -force or -force_conflict */
    public static boolean shouldPromptInCaseOfConflict()
    {
        // Either -force or -force_conflict alone turns the prompt off.
        return !(OPatchEnv.isForce() || OPatchEnv.isForceConflict());
    }

    /** @return true if the make action is to be marked as not applied: with -no_relink */
    public static boolean shouldSetMakeActionFailed(MakeAction makeAction, boolean noRelink)
    {
        return noRelink;
    }

    /** @return true if rolling back a patch whose SQL was run, without -runsql, fails: unless -force */
    public static boolean shouldTryToErrorOutOnRunSql()
    {
        return !OPatchEnv.isForce();
    }

    /** @return true if the user is told to relink the remote nodes: the patch has make commands */
    public static boolean shouldWarnAboutRemoteRelink(String oracleHome, PatchObject patchObject)
    {
        String cmds = patchObject.getListOfMakeCmdsOnRemoteNodes(oracleHome);
        // Text that is only whitespace counts as no make commands.
        return cmds != null && cmds.trim().length() > 0;
    }
}
