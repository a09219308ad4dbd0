package oracle.opatch;

/**
 * Drives a cluster patching: shutdown and startup prompts around the local patching, and the
 * propagation of the change to the remote nodes.
 */
public class RacProcessor
{
    /**
     * The nodes patched first and the nodes left for later in a minimum-downtime run.
     */
    public static class MinDowntimeNodeSelection
    {
        private String[] firstSet;
        private String[] leftNodes;

        public MinDowntimeNodeSelection(String[] firstSet, String[] leftNodes)
        {
            this.firstSet = firstSet;
            this.leftNodes = leftNodes;
        }
    }

    /**
     * Runs the shutdown steps before the local patching and returns the node selection.
     */
    public static MinDowntimeNodeSelection shutDownLogicsForProcessLocal(String sessionName,
                                                                         String oracleHomePath,
                                                                         Rac rac,
                                                                         Rac.RacType racType,
                                                                         Rules.RacPatchOrder order,
                                                                         String localNode,
                                                                         String[] remoteNodes,
                                                                         boolean isShutdown,
                                                                         String shutdownMsg)
    {
        throw new UnsupportedOperationException("TODO");
    }

    /**
     * Runs the startup steps after the local patching.
     */
    public static void startupLogicsForProcessLocal(Rac rac,
                                                    Rac.RacType racType,
                                                    Rules.RacPatchOrder order,
                                                    String localNode,
                                                    String[] remoteNodes,
                                                    boolean isShutdown)
    {
        throw new UnsupportedOperationException("TODO");
    }

    /**
     * Carries the change described by the listed files (FP, DP, FR, DR, MP, RC) to the remote nodes.
     */
    public static void patchRemoteNodes(String oracleHomePath,
                                        String[] remoteNodes,
                                        Rules.RacPatchOrder order,
                                        String fp,
                                        String dp,
                                        String fr,
                                        String dr,
                                        String mp,
                                        String rc,
                                        boolean shutdown,
                                        String sessionName,
                                        MinDowntimeNodeSelection selects,
                                        boolean apply,
                                        boolean rollback,
                                        boolean autoRollBack,
                                        String patchStorageRac,
                                        String shutdownMsg,
                                        PatchObject[] patchObjects,
                                        PatchObject[] autoRolledBackPatchObjects,
                                        String localNode,
                                        boolean propagate,
                                        boolean remoteRun)
    {
        throw new UnsupportedOperationException("TODO");
    }

    /**
     * Returns the node names as one printable string.
     */
    public static String getNodesString(String[] nodes)
    {
        throw new UnsupportedOperationException("TODO");
    }
}
