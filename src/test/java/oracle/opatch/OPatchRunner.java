package oracle.opatch;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

/**
 * Test helper: starts the program from OPatch.main in a new JVM, as the ordinary user "opatch" when the
 * tests run as root (OPatch refuses root), and copies folders such as stubs/home to a temporary place
 * that user can write.
 */
public class OPatchRunner {

    /** What a run gave back. */
    public static class Result {
        public final int exitCode;
        public final String output;

        Result(int exitCode, String output) {
            this.exitCode = exitCode;
            this.output = output;
        }

        public String toString() {
            return "exit " + exitCode + "\n" + output;
        }
    }

    /** A fresh copy of the sample home, stubs/home. */
    public static File copyHome() throws IOException {
        // Each call returns a separate copy, so tests never share or change stubs/home.
        return copy(new File("stubs/home"));
    }

    /** A copy of a folder in a new temporary folder that everyone may write. */
    public static File copy(File src) throws IOException {
        // A new temporary folder per call lets two copies of the same source coexist; the returned
        // folder keeps the source's name.
        Path dir = Files.createTempDirectory("opatch-test");
        Path dst = dir.resolve(src.getName());
        // Files.walk lists a folder before its contents, so a file's parent already exists when
        // the file is copied.
        try (Stream<Path> paths = Files.walk(src.toPath())) {
            for (Path p : (Iterable<Path>) paths::iterator) {
                Path target = dst.resolve(src.toPath().relativize(p).toString());
                if (Files.isDirectory(p)) {
                    Files.createDirectories(target);
                } else {
                    // COPY_ATTRIBUTES keeps file times and, where the file system allows,
                    // permission bits of the stubs.
                    Files.copy(p, target, StandardCopyOption.COPY_ATTRIBUTES);
                }
            }
        }
        // Opened from the temporary folder down, so the other user can also enter the parent of
        // the returned folder.
        openUp(dir.toFile());
        return dst.toFile();
    }

    private static void openUp(File f) {
        // false applies each bit to all users; the results are not checked.
        f.setReadable(true, false);
        f.setWritable(true, false);
        f.setExecutable(true, false);
        // listFiles gives null for a plain file, which ends the recursion.
        File[] children = f.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            openUp(children[i]);
        }
    }

    private static String classPath;

    /**
     * The test's class path, copied once to a temporary folder everyone can read, so that the ordinary
     * user can load the classes wherever the checkout lies.
     */
    private static synchronized String classPath() throws IOException {
        // Built once per JVM; synchronized so tests running together copy the class path only
        // once.
        if (classPath == null) {
            StringBuilder cp = new StringBuilder();
            String[] entries = System.getProperty("java.class.path").split(File.pathSeparator);
            for (String e : entries) {
                File f = new File(e);
                // Entries that do not exist are left out of the copied class path.
                if (f.exists()) {
                    if (f.isDirectory()) {
                        f = copy(f);
                    } else {
                        Path dir = Files.createTempDirectory("opatch-cp");
                        f = Files.copy(f.toPath(), dir.resolve(f.getName())).toFile();
                        openUp(dir.toFile());
                    }
                    cp.append(cp.length() == 0 ? "" : File.pathSeparator).append(f.getPath());
                }
            }
            classPath = cp.toString();
        }
        return classPath;
    }

    /** Runs "java oracle.opatch.OPatch args" and waits for it. */
    public static Result run(String... args) throws IOException, InterruptedException {
        List<String> cmd = new ArrayList<String>();
        // runuser works only for root, and the user "opatch" must exist.
        if ("root".equals(System.getProperty("user.name"))) {
            cmd.addAll(Arrays.asList("runuser", "-u", "opatch", "--"));
        }
        // The child uses the same Java installation as the tests.
        cmd.add(Paths.get(System.getProperty("java.home"), "bin", "java").toString());
        cmd.add("-cp");
        cmd.add(classPath());
        cmd.add("oracle.opatch.OPatch");
        cmd.addAll(Arrays.asList(args));
        ProcessBuilder pb = new ProcessBuilder(cmd);
        // Error output is merged, so Result.output holds messages from both streams in order.
        pb.redirectErrorStream(true);
        // Runs from the temporary folder, which the other user can enter.
        pb.directory(new File(System.getProperty("java.io.tmpdir")));
        Process p = pb.start();
        // Closing input means a prompt reads end of input instead of waiting forever.
        p.getOutputStream().close();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = p.getInputStream();
        byte[] buf = new byte[8192];
        // All output is read before waitFor, so a full pipe cannot stall the child; the default
        // charset decodes it.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return new Result(p.waitFor(), out.toString());
    }
}
