package oracle.opatch;

/**
 * The installer's data on a home, as read from its inventory (e.g. the cluster nodes): the
 * node_list of comps.xml, with the local node and the other nodes sharing or holding the home.
 */
public class OUIOracleHomeInfo {

    private String homePath;

    /** the nodes of the node_list, in file order */
    private String[] nodes;

    /** each node's home attribute, or null */
    private String[] nodeHomes;

    /** index in nodes of the local node, -1 when there are no nodes */
    private int localIndex;

    /**
     * The arrays are kept as passed. nodeHomes must be at least as long as nodes, and localIndex
     * is either an index into nodes or negative.
     */
    OUIOracleHomeInfo(String homePath, String[] nodes, String[] nodeHomes, int localIndex)
    {
        this.homePath = homePath;
        this.nodes = nodes;
        this.nodeHomes = nodeHomes;
        this.localIndex = localIndex;
    }

    /** @return the home this data belongs to */
    public String getHomePath()
    {
        return homePath;
    }

    /** @return the node marked local="true", else the first node, or "" when no node is listed */
    public String getLocalNode()
    {
        if (localIndex < 0) {
            return "";
        }
        return nodes[localIndex];
    }

    /** @return the nodes other than the local one (empty for a single-node home) */
    public String[] getRemoteNodes()
    {
        if (localIndex < 0) {
            return new String[0];
        }
        // This relies on localIndex being inside nodes. With nodes [a, b, c] and localIndex 1, the
        // result is [a, c].
        String[] remote = new String[nodes.length - 1];
        int j = 0;
        for (int i = 0; i < nodes.length; i++) {
            if (i != localIndex) {
                remote[j++] = nodes[i];
            }
        }
        return remote;
    }

    /** @return the home path of the node: its home attribute, else the local home path */
    public String getNodeHome(String node)
    {
        for (int i = 0; i < nodes.length; i++) {
            // An empty home attribute counts as absent. An unknown or null node falls back to the
            // home path.
            if (nodes[i].equals(node) && nodeHomes[i] != null && !nodeHomes[i].equals("")) {
                return nodeHomes[i];
            }
        }
        return homePath;
    }
}
