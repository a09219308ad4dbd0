package oracle.opatch;

import java.net.InetAddress;

/**
 * Cluster (RAC) view of an Oracle Home: tells from the inventory's node list whether the home is
 * shared by several nodes and whether a change must be carried to the other nodes.
 */
public class Rac
{
    /**
     * The cluster layout of a home: its kind, the local node and the remote nodes.
     */
    public static class RacType
    {
        /** Not a cluster home (no node list); its local node is this machine's host name. */
        public static final RacType NO_RAC = new RacType("Not a RAC system", hostName(), new String[0]);

        /** A cluster home with a single node; its local node is set from the inventory. */
        public static final RacType SINGLE_NODE = new RacType("RAC system spanning one node", "",
                                                              new String[0]);

        private String detail;
        private String localNode;
        private String[] remoteNodes;

        private RacType(String detail, String localNode, String[] remoteNodes)
        {
            this.detail = detail;
            this.localNode = localNode;
            this.remoteNodes = remoteNodes;
        }

        public String getDetail()
        {
            return detail;
        }

        public String getLocalNode()
        {
            return localNode;
        }

        public String[] getRemoteNodes()
        {
            return remoteNodes;
        }

        private static String hostName()
        {
            try {
                return InetAddress.getLocalHost().getHostName();
            } catch (Exception e) {
                return "localhost";
            }
        }
    }

    public Rac()
    {
    }

    /**
     * Returns the cluster layout of the home described by homeInfo: NO_RAC when there is no
     * inventory data (null) or no node list, SINGLE_NODE when it lists one node.
     */
    public static RacType getInstance(OUIOracleHomeInfo homeInfo)
    {
        if (homeInfo == null || homeInfo.getLocalNode().equals("")) {
            OLogger.debug(new StringBuffer("Rac::getInstance() no node list: NO_RAC"));
            return RacType.NO_RAC;
        }
        String[] remote = homeInfo.getRemoteNodes();
        if (remote.length == 0) {
            RacType.SINGLE_NODE.localNode = homeInfo.getLocalNode();
            OLogger.debug(new StringBuffer("Rac::getInstance() SINGLE_NODE ")
                          .append(homeInfo.getLocalNode()));
            return RacType.SINGLE_NODE;
        }
        throw new UnsupportedOperationException("TODO: a home of several nodes (issue 7)");
    }

    /**
     * Tells whether the patch files must be propagated to the remote nodes: only for a home of
     * several nodes, not with -local, and not on a shared file system (-cfs).
     */
    public static boolean shouldPropagate(RacType racType)
    {
        return racType != null && racType.getRemoteNodes().length > 0
            && !OPatchEnv.isLocal() && !OPatchEnv.isUserSuppliedCFS();
    }

    /**
     * Tells whether commands must be run on the remote nodes: for a home of several nodes, not
     * with -local (on a shared file system too, where the files need no copying).
     */
    public static boolean shouldRemoteRun(RacType racType)
    {
        return racType != null && racType.getRemoteNodes().length > 0 && !OPatchEnv.isLocal();
    }
}
