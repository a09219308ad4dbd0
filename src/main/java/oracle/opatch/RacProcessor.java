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
     * Runs the shutdown steps before the local patching and returns the node selection. For a
     * home of one node (or none): when the patch needs the instances down, asks whether the local
     * system is ready (ExitOPatchException when not); nothing is selected.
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
        OLogger.debug(new StringBuffer("RacProcessor::shutDownLogicsForProcessLocal() ")
                      .append(racType.getDetail()));
        if (remoteNodes != null && remoteNodes.length > 0) {
            throw new UnsupportedOperationException("TODO: a home of several nodes (issue 7)");
        }
        if (isShutdown) {
            StringBuffer q = new StringBuffer("\nPlease shut down the Oracle instances running out of ");
            q.append("this ORACLE_HOME on the local system.\n(Oracle Home = '");
            q.append(oracleHomePath).append("')\n");
            if (shutdownMsg != null && !shutdownMsg.equals("")) {
                q.append(shutdownMsg).append("\n");
            }
            q.append("Is the local system ready for patching?");
            if (!OPatchEnv.proceedWithOperationDefaultYes(q)) {
                throw new ExitOPatchException(OLogger.getString("OUI-67091", new Object[] { sessionName }));
            }
        }
        return new MinDowntimeNodeSelection(new String[0], new String[0]);
    }

    /**
     * Runs the startup steps after the local patching: for a home of one node (or none), tells
     * the user the instances may be started again when the patch needed them down.
     */
    public static void startupLogicsForProcessLocal(Rac rac,
                                                    Rac.RacType racType,
                                                    Rules.RacPatchOrder order,
                                                    String localNode,
                                                    String[] remoteNodes,
                                                    boolean isShutdown)
    {
        OLogger.debug(new StringBuffer("RacProcessor::startupLogicsForProcessLocal()"));
        if (remoteNodes != null && remoteNodes.length > 0) {
            throw new UnsupportedOperationException("TODO: a home of several nodes (issue 7)");
        }
        if (isShutdown) {
            OLogger.println("\nThe local system has been patched and can be restarted.\n");
        }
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
        StringBuffer buff = new StringBuffer();
        for (int i = 0; nodes != null && i < nodes.length; i++) {
            if (i > 0) {
                buff.append(", ");
            }
            buff.append(nodes[i]);
        }
        return buff.toString();
    }
}
