package oracle.opatch;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;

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
        /**
         * getRemoteNodes returns this array itself, so changing it changes the layout.
         */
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
                // Any failure falls back to "localhost"; this runs once, when RacType is first
                // used, so NO_RAC keeps that name.
                return InetAddress.getLocalHost().getHostName();
            } catch (Exception e) {
                return "localhost";
            }
        }
    }

    /** the installer data of the home last given to getInstance: the nodes' homes for RacSrvm */
    private static OUIOracleHomeInfo homeInfo;

    /**
     * Returns the cluster layout of the home described by homeInfo: NO_RAC when there is no
     * inventory data (null) or no node at all, SINGLE_NODE when there is no remote node, else a
     * multi-node layout. The nodes come from the inventory's node list; a local node given with
     * -local_node and remote nodes given with -remote_nodes take precedence.
     */
    public static RacType getInstance(OUIOracleHomeInfo homeInfo)
    {
        // Set before the null check, so a null call clears the home used by getNodeHome and
        // getLocalHome.
        Rac.homeInfo = homeInfo;
        if (homeInfo == null) {
            OLogger.debug(new StringBuffer("Rac::getInstance() no inventory data: NO_RAC"));
            return RacType.NO_RAC;
        }
        String local = homeInfo.getLocalNode();
        String[] remote = homeInfo.getRemoteNodes();
        if (OPatchEnv.isUserSuppliedLocalNode()) {
            // the inventory's nodes other than the user's local node
            ArrayList others = new ArrayList();
            // An empty inventory local node is not a node and is not added.
            if (!local.equals("")) {
                others.add(local);
            }
            others.addAll(Arrays.asList(remote));
            local = OPatchEnv.getUserSuppliedLocalNode();
            // The user's node stops being remote: inventory local "n1", remote {"n2","n3"} and
            // -local_node n2 give local "n2", remote {"n1","n3"}.
            others.remove(local);
            remote = (String[]) others.toArray(new String[others.size()]);
        }
        if (OPatchEnv.isUserSuppliedRemoteNodes()) {
            // -remote_nodes replaces the whole list, including what was worked out above.
            remote = OPatchEnv.getUserSuppliedRemoteNodes();
        }
        StringBuffer buff = new StringBuffer("Rac::getInstance() local node \"").append(local);
        buff.append("\", remote nodes ").append(Arrays.asList(remote));
        OLogger.debug(buff);
        // No node at all means not a cluster home.
        if (local.equals("") && remote.length == 0) {
            return RacType.NO_RAC;
        }
        if (local.equals("")) {
            // A cluster home with no known local node gets this machine's host name.
            local = RacType.NO_RAC.getLocalNode();
        }
        if (remote.length == 0) {
            // SINGLE_NODE is one shared instance; each call overwrites its local node, also in
            // layouts returned earlier.
            RacType.SINGLE_NODE.localNode = local;
            return RacType.SINGLE_NODE;
        }
        // The count includes the local node: two remote nodes give "spanning 3 nodes".
        return new RacType("RAC system spanning " + (remote.length + 1) + " nodes", local, remote);
    }

    /**
     * @return the home of node: its home attribute in the inventory's node list, else the home
     *         last given to getInstance (else null when there is none)
     */
    static String getNodeHome(String node)
    {
        return (homeInfo == null) ? null : homeInfo.getNodeHome(node);
    }

    /** @return the home last given to getInstance, or null */
    static String getLocalHome()
    {
        return (homeInfo == null) ? null : homeInfo.getHomePath();
    }

    /**
     * Tells whether the patch files must be propagated to the remote nodes: only for a home of
     * several nodes, not with -local, and not on a shared file system (-cfs).
     */
    public static boolean shouldPropagate(RacType racType)
    {
        // A null layout never propagates.
        return racType != null && racType.getRemoteNodes().length > 0
            && !OPatchEnv.isLocal() && !OPatchEnv.isUserSuppliedCFS();
    }

    /**
     * Tells whether commands must be run on the remote nodes: for a home of several nodes, not
     * with -local (on a shared file system too, where the files need no copying).
     */
    public static boolean shouldRemoteRun(RacType racType)
    {
        // Unlike shouldPropagate, -cfs does not stop remote runs.
        return racType != null && racType.getRemoteNodes().length > 0 && !OPatchEnv.isLocal();
    }
}
