package oracle.opatch.stubs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Stand-in for the cluster layer that reaches the other nodes of a cluster home (this build
 * machine has no other nodes). Each node is played by a folder of this machine: a path P on node N
 * is the local path &lt;root&gt;P, where &lt;root&gt; is the system property OPatch.NODE_ROOT.&lt;N&gt;
 * (e.g. -DOPatch.NODE_ROOT.node2=/tmp/node2), or nothing when that is not set: the node then shares
 * this machine's file system, and a node_list "home" attribute tells where its home lies.
 * It only carries out what RacSrvm asks: copy to or from a node, tell whether a path exists, remove,
 * run a command.
 */
public class ClusterNodes {

    /** @return the local file that plays path on node */
    public static File file(String node, String path) {
        return new File(System.getProperty("OPatch.NODE_ROOT." + node, "") + path);
    }

    public static boolean exists(String node, String path) {
        return file(node, path).exists();
    }

    /** Copies the local file or folder src to path on node (a folder's content is merged in). */
    public static void copyTo(String node, File src, String path) throws IOException {
        copy(src, file(node, path));
    }

    /** Copies the file path of node to the local file dst. */
    public static void copyFrom(String node, String path, File dst) throws IOException {
        copy(file(node, path), dst);
    }

    /** Removes the file or folder path (and what it holds) from node; nothing when it is not there. */
    public static void remove(String node, String path) throws IOException {
        delete(file(node, path));
    }

    /**
     * Runs the command line with sh -c in the folder dir of node.
     * @return its exit code; its output goes into output
     */
    public static int run(String node, String dir, String command, StringBuffer output)
        throws IOException, InterruptedException {
        ProcessBuilder pb = new ProcessBuilder(new String[] { "sh", "-c", command });
        pb.directory(file(node, dir));
        pb.redirectErrorStream(true);
        Process p = pb.start();
        p.getOutputStream().close();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = p.getInputStream();
        byte[] b = new byte[4096];
        int n;
        while ((n = in.read(b)) != -1) {
            out.write(b, 0, n);
        }
        output.append(out.toString());
        return p.waitFor();
    }

    private static void copy(File src, File dst) throws IOException {
        if (src.isDirectory()) {
            dst.mkdirs();
            String[] names = src.list();
            for (int i = 0; names != null && i < names.length; i++) {
                copy(new File(src, names[i]), new File(dst, names[i]));
            }
            return;
        }
        dst.getAbsoluteFile().getParentFile().mkdirs();
        Files.copy(src.toPath(), dst.toPath(), new StandardCopyOption[] {
                StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES });
    }

    private static void delete(File f) throws IOException {
        if (f.isDirectory() && !Files.isSymbolicLink(f.toPath())) {
            File[] children = f.listFiles();
            for (int i = 0; children != null && i < children.length; i++) {
                delete(children[i]);
            }
        }
        Files.deleteIfExists(f.toPath());
    }
}
