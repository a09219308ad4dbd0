package oracle.opatch;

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
        /** Not a cluster home. */
        public static final RacType NO_RAC = new RacType("NO_RAC", "", new String[0]);

        /** A cluster home with a single node. */
        public static final RacType SINGLE_NODE = new RacType("SINGLE_NODE", "", new String[0]);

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
    }

    public Rac()
    {
    }

    /**
     * Returns the cluster layout of the home described by homeInfo (null: no inventory read).
     */
    public static RacType getInstance(OUIOracleHomeInfo homeInfo)
    {
        throw new UnsupportedOperationException("TODO");
    }

    /**
     * Tells whether the patch files must be propagated to the remote nodes.
     */
    public static boolean shouldPropagate(RacType racType)
    {
        throw new UnsupportedOperationException("TODO");
    }

    /**
     * Tells whether commands must be run on the remote nodes.
     */
    public static boolean shouldRemoteRun(RacType racType)
    {
        throw new UnsupportedOperationException("TODO");
    }
}
