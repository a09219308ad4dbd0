package oracle.opatch;

import java.io.File;

import oracle.opatch.stubs.ClusterNodes;

/**
 * Access to the files of the other cluster nodes, through the cluster layer (ClusterNodes). Paths
 * are given as in the local home; on a node whose home lies elsewhere (the home attribute of its
 * entry in the inventory's node list) they are moved under that node's home. Failures are
 * RuntimeExceptions.
 */
public class RacSrvm
{
    public static boolean isFileExistsOnNode(String nodeName, String filePath)
    {
        boolean exists = ClusterNodes.exists(nodeName, getPathOnNode(nodeName, filePath));
        OLogger.debug(new StringBuffer("RacSrvm::isFileExistsOnNode() ").append(nodeName).append(":")
                      .append(filePath).append(" ").append(exists));
        return exists;
    }

    /** Copies the file srcFile of the node to the local file destFile. */
    public static void transferFileFromNode(String nodeName, String srcFile, String destFile)
    {
        String src = getPathOnNode(nodeName, srcFile);
        OLogger.debug(new StringBuffer("RacSrvm::transferFileFromNode() ").append(nodeName).append(":")
                      .append(src).append(" to ").append(destFile));
        try {
            ClusterNodes.copyFrom(nodeName, src, new File(destFile));
        } catch (Exception e) {
            throw failure("copy", nodeName, src, e);
        }
    }

    /** Copies the local file or folder srcPath to destPath on the node (a folder is merged in). */
    static void transferToNode(String nodeName, String srcPath, String destPath)
    {
        // Only the node-side path is mapped; srcPath is read locally as given.
        String dest = getPathOnNode(nodeName, destPath);
        OLogger.debug(new StringBuffer("RacSrvm::transferToNode() ").append(srcPath).append(" to ")
                      .append(nodeName).append(":").append(dest));
        try {
            ClusterNodes.copyTo(nodeName, new File(srcPath), dest);
        } catch (Exception e) {
            throw failure("copy", nodeName, dest, e);
        }
    }

    /** Removes the file or folder path (with what it holds) from the node. */
    static void removeFromNode(String nodeName, String path)
    {
        String nodePath = getPathOnNode(nodeName, path);
        OLogger.debug(new StringBuffer("RacSrvm::removeFromNode() ").append(nodeName).append(":").append(nodePath));
        try {
            ClusterNodes.remove(nodeName, nodePath);
        } catch (Exception e) {
            throw failure("remove", nodeName, nodePath, e);
        }
    }

    /**
     * Runs the command line in the folder dir of the node; the local home in the command is
     * replaced by the node's home. A non-zero exit is a RuntimeException carrying the output.
     */
    static void runOnNode(String nodeName, String dir, String command)
    {
        String nodeDir = getPathOnNode(nodeName, dir);
        String cmd = command;
        // A null local home leaves the command unchanged. Otherwise every occurrence of the local
        // home string is replaced, including inside a longer path that merely starts with it.
        String home = Rac.getLocalHome();
        if (home != null) {
            // For example, home "/u01/db/" and node home "/u02/db" turn "make -C /u01/db/rdbms"
            // into "make -C /u02/db/rdbms".
            cmd = replace(command, trim(home), trim(Rac.getNodeHome(nodeName)));
        }
        OLogger.debug(new StringBuffer("RacSrvm::runOnNode() ").append(nodeName).append(":").append(nodeDir)
                      .append(" \"").append(cmd).append("\""));
        StringBuffer output = new StringBuffer();
        int rc;
        try {
            rc = ClusterNodes.run(nodeName, nodeDir, cmd, output);
        } catch (Exception e) {
            throw failure("run \"" + cmd + "\" in", nodeName, nodeDir, e);
        }
        OLogger.debug(new StringBuffer("RacSrvm::runOnNode() exit ").append(rc).append(": ").append(output));
        // Only the exit code decides failure; output is logged either way and added to the message
        // on failure.
        if (rc != 0) {
            StringBuffer buff = new StringBuffer("The command \"").append(cmd).append("\" failed on node ");
            buff.append(nodeName).append(" (exit ").append(rc).append("): ").append(output.toString().trim());
            throw new RuntimeException(buff.toString());
        }
    }

    /** @return path as on the node: under the node's home when it lies under the local home */
    static String getPathOnNode(String nodeName, String path)
    {
        String home = Rac.getLocalHome();
        if (home == null) {
            return path;
        }
        home = trim(home);
        String nodeHome = trim(Rac.getNodeHome(nodeName));
        // The separator check keeps "/u01/db2/x" from being taken as lying under "/u01/db".
        // "/u01/db/lib/x" with node home "/u02/db" gives "/u02/db/lib/x".
        if (path.equals(home)) {
            return nodeHome;
        }
        if (path.startsWith(home + File.separator)) {
            return nodeHome + path.substring(home.length());
        }
        return path;
    }

    private static String trim(String dir)
    {
        // Drops one trailing separator so prefixes compare alike: "/u01/db/" gives "/u01/db". The
        // length test keeps a root "/" as it is.
        if (dir.length() > 1 && dir.endsWith(File.separator)) {
            return dir.substring(0, dir.length() - 1);
        }
        return dir;
    }

    private static String replace(String s, String from, String to)
    {
        StringBuffer buff = new StringBuffer();
        int start = 0;
        int i;
        while ((i = s.indexOf(from, start)) >= 0) {
            buff.append(s.substring(start, i)).append(to);
            // Scanning resumes after the match in the source string, so replacements do not
            // overlap and inserted text is never scanned again.
            start = i + from.length();
        }
        return buff.append(s.substring(start)).toString();
    }

    private static RuntimeException failure(String what, String nodeName, String path, Exception e)
    {
        StringBuffer buff = new StringBuffer("Cannot ").append(what).append(" \"").append(path);
        // e.toString() carries the exception class as well as its message.
        buff.append("\" on node ").append(nodeName).append(": ").append(e.toString());
        RuntimeException re = new RuntimeException(buff.toString());
        // The cause is not chained; its stack trace is copied so the log points at the
        // cluster-layer call.
        re.setStackTrace(e.getStackTrace());
        return re;
    }
}
