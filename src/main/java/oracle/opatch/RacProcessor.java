package oracle.opatch;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Drives a cluster patching: shutdown and startup prompts around the local patching (all nodes at
 * once, one node at a time when rolling, or two sets of nodes with -minimize_downtime), and the
 * propagation of the change to the remote nodes from the rac lists of the patch storage.
 */
public class RacProcessor
{
    /** the node list of a comps.xml, kept on each node (each node's own list marks itself local) */
    private static final Pattern NODE_LIST =
        Pattern.compile("(?s)[ \\t]*<node_list(\\s[^>]*)?(/>|>.*?</node_list>)[ \\t]*\\n?");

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
     * Runs the shutdown steps before the local patching and returns the node selection. When the
     * patch needs the instances down, asks whether the nodes patched with the local one are
     * ready (ExitOPatchException when not): the local node alone (one node, -local, or a rolling
     * patch), all nodes (all-node order), or the local node and the remote nodes the user selects
     * to patch first (minimum downtime; the others are left for later).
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
                      .append(racType.getDetail()).append(", order ").append(order));
        // Non-null even when no node is selected, so callers never check for null.
        String[] firstSet = new String[0];
        String[] leftNodes = new String[0];
        // Null makes askReady speak of the local system. Set to the local node alone for a rolling
        // patch, and when no remote node is picked to go first.
        String nodes = null;
        if (isMultiNode(remoteNodes, order)) {
            nodes = localNode;
            if (order == Rules.RacPatchOrder.ALL_NODE) {
                nodes = localNode + ", " + getNodesString(remoteNodes);
            } else if (order == Rules.RacPatchOrder.MIN_DOWNTIME) {
                firstSet = selectFirstSet(localNode, remoteNodes);
                // Keeps the remote nodes' order for the second set.
                ArrayList left = new ArrayList(Arrays.asList(remoteNodes));
                left.removeAll(Arrays.asList(firstSet));
                leftNodes = (String[]) left.toArray(new String[left.size()]);
                if (firstSet.length > 0) {
                    nodes = localNode + ", " + getNodesString(firstSet);
                }
            }
        }
        if (isShutdown) {
            askReady(sessionName, oracleHomePath, nodes, shutdownMsg);
        }
        return new MinDowntimeNodeSelection(firstSet, leftNodes);
    }

    /**
     * Runs the startup steps after the local patching: when the patch needed the instances down,
     * tells the user the local system may be started again (one node, -local, or a rolling
     * patch), or that it stays down until the remote nodes are patched.
     */
    public static void startupLogicsForProcessLocal(Rac rac,
                                                    Rac.RacType racType,
                                                    Rules.RacPatchOrder order,
                                                    String localNode,
                                                    String[] remoteNodes,
                                                    boolean isShutdown)
    {
        OLogger.debug(new StringBuffer("RacProcessor::startupLogicsForProcessLocal() order ").append(order));
        if (!isShutdown) {
            return;
        }
        if (!isMultiNode(remoteNodes, order)) {
            OLogger.println("\nThe local system has been patched and can be restarted.\n");
        } else if (order == Rules.RacPatchOrder.ROLLING) {
            tellRestart(localNode);
        } else {
            OLogger.println(new StringBuffer("\nThe local node '").append(localNode)
                            .append("' has been patched. Do not restart it before the remote nodes are patched.\n")
                            .toString());
        }
    }

    /**
     * Carries the change described by the listed files (FP, DP, FR, DR, MP, RC) to the remote
     * nodes in the given order: node by node, copying the files and folders of FP and DP and
     * removing those of FR and DR when propagate (the node's inventory, comps.xml and its
     * oneoffs folders, is among them), then running the RC and (unless -no_relink) MP commands in
     * its home when remoteRun. A null list name is an empty list. A failure is a RuntimeException.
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
        StringBuffer buff = new StringBuffer("RacProcessor::patchRemoteNodes() nodes ");
        buff.append(getNodesString(remoteNodes)).append(", order ").append(order);
        buff.append(", apply ").append(apply).append(", rollback ").append(rollback);
        buff.append(", auto-rollback ").append(autoRollBack).append(", propagate ").append(propagate);
        buff.append(", remote run ").append(remoteRun);
        OLogger.debug(buff);
        // Nothing to do: returns before any list is read or any prompt shown.
        if (remoteNodes == null || remoteNodes.length == 0 || (!propagate && !remoteRun)) {
            return;
        }
        // patchNode depends on this order: 0-1 copied, 2-3 removed, 4 RC, 5 MP. Note that RC comes
        // before MP here, unlike the parameters.
        String[][] lists = new String[6][];
        String[] names = { fp, dp, fr, dr, rc, mp };
        try {
            for (int i = 0; i < names.length; i++) {
                lists[i] = RacFileCreator.read(names[i]);
            }
        } catch (IOException e) {
            // Only the message is kept; the cause and its type are dropped.
            throw new RuntimeException(e.getMessage());
        }
        // Report mode reads the lists but asks nothing and touches no node.
        if (OPatchEnv.isReport()) {
            buff = new StringBuffer("Report: the remote nodes ").append(getNodesString(remoteNodes));
            buff.append(" would get the files and folders ").append(Arrays.asList(lists[0]));
            buff.append(Arrays.asList(lists[1])).append(", lose ").append(Arrays.asList(lists[2]));
            buff.append(Arrays.asList(lists[3])).append(", and run ").append(Arrays.asList(lists[4]));
            buff.append(Arrays.asList(lists[5]));
            OLogger.println(buff.toString());
            return;
        }

        // Each remote node is in turn asked to be down, patched and told it may restart, so only
        // one node is down at a time.
        if (order == Rules.RacPatchOrder.ROLLING) {
            for (int i = 0; i < remoteNodes.length; i++) {
                if (shutdown) {
                    askReady(sessionName, oracleHomePath, remoteNodes[i], shutdownMsg);
                }
                patchNode(oracleHomePath, remoteNodes[i], lists, patchStorageRac, propagate, remoteRun);
                if (shutdown) {
                    tellRestart(remoteNodes[i]);
                }
            }
        } else if (order == Rules.RacPatchOrder.MIN_DOWNTIME) {
            String[] first = (selects == null) ? new String[0] : selects.firstSet;
            String[] left = (selects == null) ? new String[0] : selects.leftNodes;
            // With no selection, all remote nodes go to the second set and the local node forms
            // the first set alone. leftNodes is never empty for a non-empty remote list, so this
            // is only reached with a null or empty selection.
            if (first.length + left.length == 0) {
                left = remoteNodes;
            }
            patchNodes(oracleHomePath, first, lists, patchStorageRac, propagate, remoteRun);
            // The second set is asked to shut down before the first set and local node are told to
            // restart. Declining leaves the first set patched and the rest untouched.
            if (shutdown) {
                askReady(sessionName, oracleHomePath, getNodesString(left), shutdownMsg);
                tellRestart(localNode + (first.length == 0 ? "" : ", " + getNodesString(first)));
            }
            patchNodes(oracleHomePath, left, lists, patchStorageRac, propagate, remoteRun);
            if (shutdown) {
                tellRestart(getNodesString(left));
            }
        } else {
            // All-node order and any other order: every node is patched, then all are told
            // together, the local node included.
            patchNodes(oracleHomePath, remoteNodes, lists, patchStorageRac, propagate, remoteRun);
            if (shutdown) {
                tellRestart(localNode + ", " + getNodesString(remoteNodes));
            }
        }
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

    /** @return true when there are remote nodes and they are patched too (not -local) */
    private static boolean isMultiNode(String[] remoteNodes, Rules.RacPatchOrder order)
    {
        return remoteNodes != null && remoteNodes.length > 0 && order != null
            && order != Rules.RacPatchOrder.LOCAL;
    }

    /**
     * Asks the user which remote nodes are patched first, with the local node: numbers of the
     * listed nodes or node names, separated by commas. By default (no answer, or -silent) the
     * first nodes, so that the first set holds about half of the nodes.
     */
    private static String[] selectFirstSet(String localNode, String[] remoteNodes)
    {
        // Default remote nodes for the first set, so that the local node plus them make about half
        // of all nodes. For example, 1 or 2 remote nodes give 0, 3 or 4 give 1, and 5 give 2. The
        // callers guarantee at least one remote node, so count is never negative.
        int count = (remoteNodes.length + 1) / 2 - 1;
        String[] byDefault = (String[]) Arrays.asList(remoteNodes).subList(0, count).toArray(new String[count]);
        StringBuffer q = new StringBuffer("\nThe local node '").append(localNode);
        q.append("' is patched first, with the remote nodes you select here; the others are patched after.");
        for (int i = 0; i < remoteNodes.length; i++) {
            q.append("\n  ").append(i + 1).append(". ").append(remoteNodes[i]);
        }
        q.append("\nEnter the numbers of the remote nodes to patch first, separated by commas (default: ");
        q.append(count == 0 ? "none" : getNodesString(byDefault)).append("):");
        OLogger.println(q.toString());
        String answer = OPatchEnv.waitForUserInput();
        if (answer == null || answer.trim().equals("")) {
            return byDefault;
        }
        ArrayList chosen = new ArrayList();
        // Both "1,3" and "1 3" are accepted.
        StringTokenizer tk = new StringTokenizer(answer, " ,");
        while (tk.hasMoreTokens()) {
            String t = tk.nextToken();
            String node = t;
            try {
                // A bad number and an out-of-range number ("0" or too large) both fall through as
                // a name. Since it matches no node, it is dropped.
                node = remoteNodes[Integer.parseInt(t) - 1];
            } catch (RuntimeException e) {
                // a node name
            }
            // Unknown names and repeats are dropped silently. An answer with no valid node gives
            // an empty first set, not the default.
            if (Arrays.asList(remoteNodes).contains(node) && !chosen.contains(node)) {
                chosen.add(node);
            }
        }
        OLogger.debug(new StringBuffer("RacProcessor::selectFirstSet() ").append(chosen));
        return (String[]) chosen.toArray(new String[chosen.size()]);
    }

    /**
     * Asks whether the nodes (the local system when null) are ready for patching, their instances
     * shut down; ExitOPatchException when not.
     */
    private static void askReady(String sessionName, String oracleHomePath, String nodes, String shutdownMsg)
    {
        StringBuffer q = new StringBuffer("\nPlease shut down the Oracle instances running out of ");
        if (nodes == null) {
            q.append("this ORACLE_HOME on the local system.\n");
        } else {
            q.append("this ORACLE_HOME on the node(s) ").append(nodes).append(".\n");
        }
        q.append("(Oracle Home = '").append(oracleHomePath).append("')\n");
        if (shutdownMsg != null && !shutdownMsg.equals("")) {
            q.append(shutdownMsg).append("\n");
        }
        q.append(nodes == null ? "Is the local system ready for patching?" : "Are they ready for patching?");
        // Declining ends the whole session; nothing on the remote nodes has been changed at this
        // point.
        if (!OPatchEnv.proceedWithOperationDefaultYes(q)) {
            throw new ExitOPatchException(OLogger.getString("OUI-67091", new Object[] { sessionName }));
        }
    }

    private static void tellRestart(String nodes)
    {
        OLogger.println(new StringBuffer("\nThe node(s) ").append(nodes)
                        .append(" have been patched and can be restarted.\n").toString());
    }

    private static void patchNodes(String oracleHomePath, String[] nodes, String[][] lists,
                                   String patchStorageRac, boolean propagate, boolean remoteRun)
    {
        for (int i = 0; i < nodes.length; i++) {
            patchNode(oracleHomePath, nodes[i], lists, patchStorageRac, propagate, remoteRun);
        }
    }

    /**
     * Plays the lists (FP, DP, FR, DR, RC, MP) on one node. Entries are paths relative to the
     * home (or absolute); an MP entry is "cd <dir>;<command>".
     */
    private static void patchNode(String oracleHomePath, String node, String[][] lists,
                                  String patchStorageRac, boolean propagate, boolean remoteRun)
    {
        OLogger.println(new StringBuffer("Updating the remote node '").append(node).append("'").toString());
        String comps = GenericInventory.getCompsXMLLocation(oracleHomePath);
        if (propagate) {
            // Copies first (FP, DP), then removals (FR, DR), then commands, so the commands see
            // the updated files. comps.xml is never copied as is, because it would carry the local
            // node list.
            for (int k = 0; k < 2; k++) {
                for (int i = 0; i < lists[k].length; i++) {
                    String path = inHome(oracleHomePath, lists[k][i]);
                    if (new File(path).equals(new File(comps))) {
                        copyCompsXML(node, comps, patchStorageRac);
                    } else {
                        // Source and destination are the same local path; RacSrvm moves the
                        // destination under the node's own home.
                        RacSrvm.transferToNode(node, path, path);
                    }
                }
            }
            for (int k = 2; k < 4; k++) {
                for (int i = 0; i < lists[k].length; i++) {
                    RacSrvm.removeFromNode(node, inHome(oracleHomePath, lists[k][i]));
                }
            }
        }
        if (remoteRun) {
            for (int i = 0; i < lists[4].length; i++) {
                RacSrvm.runOnNode(node, oracleHomePath, lists[4][i]);
            }
            // -no_relink skips only the MP make commands; the RC commands still run.
            for (int i = 0; !OPatchEnv.isNolink() && i < lists[5].length; i++) {
                String entry = lists[5][i];
                int semi = entry.indexOf(';');
                // For example, "cd /h/rdbms/lib;make x" runs "make x" in "/h/rdbms/lib". An entry
                // without ';' runs whole in the home; an entry with ';' but no "cd " runs the rest
                // in the home.
                String dir = entry.startsWith("cd ") && semi > 0 ? entry.substring(3, semi).trim() : oracleHomePath;
                RacSrvm.runOnNode(node, dir, semi > 0 ? entry.substring(semi + 1) : entry);
            }
        }
    }

    /**
     * Copies the local comps.xml to the node, keeping the node's own node list (fetched from the
     * node first), which marks that node as the local one.
     */
    private static void copyCompsXML(String node, String comps, String patchStorageRac)
    {
        // One temporary file per node in the rac folder. It holds the node's copy, then the merged
        // text, and is deleted in the finally block even on failure.
        String copy = patchStorageRac + File.separator + "comps_" + node + ".xml";
        try {
            // Stays empty when the node has no comps.xml or it has no node list. The local node
            // list is then cut out, and the node gets none.
            String nodeList = "";
            if (RacSrvm.isFileExistsOnNode(node, comps)) {
                RacSrvm.transferFileFromNode(node, comps, copy);
                Matcher m = NODE_LIST.matcher(new String(Files.readAllBytes(new File(copy).toPath()), "UTF-8"));
                if (m.find()) {
                    nodeList = m.group();
                }
            }
            String text = new String(Files.readAllBytes(new File(comps).toPath()), "UTF-8");
            Matcher m = NODE_LIST.matcher(text);
            if (m.find()) {
                text = text.substring(0, m.start()) + nodeList + text.substring(m.end());
            } else if (!nodeList.equals("")) {
                // With no local node list, the node's list goes right after the first '>'
                // following "<comps". Without "<comps", indexOf(-1) searches from the start, so
                // the first '>' of the file is used; with no '>' at all, at is 0.
                int at = text.indexOf('>', text.indexOf("<comps")) + 1;
                // Skips the newline after the tag so the inserted block, which ends in its own
                // newline, sits on its own line.
                at = text.startsWith("\n", at) ? at + 1 : at;
                text = text.substring(0, at) + nodeList + text.substring(at);
            }
            Files.write(new File(copy).toPath(), text.getBytes("UTF-8"));
            RacSrvm.transferToNode(node, copy, comps);
        } catch (IOException e) {
            throw new RuntimeException(new StringBuffer("Cannot update \"").append(comps).append("\" on node ")
                                       .append(node).append(": ").append(e.getMessage()).toString());
        } finally {
            new File(copy).delete();
        }
    }

    /** @return entry as an absolute path: under the home unless it is absolute already */
    private static String inHome(String oracleHomePath, String entry)
    {
        // "lib/libx.so" with home "/u01/db" gives "/u01/db/lib/libx.so"; "/etc/x" stays as it is.
        if (new File(entry).isAbsolute()) {
            return entry;
        }
        return oracleHomePath + File.separator + entry;
    }
}
