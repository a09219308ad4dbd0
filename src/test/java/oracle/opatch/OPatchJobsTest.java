/*
 * Every command runs in its own JVM through OPatchRunner, and only the exit code and the combined
 * stdout and stderr text come back to be checked. Tests that change a home chain several commands
 * on one copy, checking exit code 0 before the next step relies on the state it left. home() gives
 * each copy an inventory pointer, and run(home, ...) points every command at that copy with -oh
 * and -invPtrLoc.
 */
package oracle.opatch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

/**
 * The jobs of the program, each run from its start (OPatch.main) on a copy of the sample home.
 */
public class OPatchJobsTest {

    /**
     * No -oh or -invPtrLoc is added here, for commands such as "version" that the tests run
     * without a home.
     */
    private static OPatchRunner.Result run(String... args) throws Exception {
        return OPatchRunner.run(args);
    }

    /** A copy of the sample home with an inventory pointer file (the start asks for one). */
    private static File home() throws Exception {
        File home = OPatchRunner.copyHome();
        File ptr = new File(home, "oraInst.loc");
        // inventory_loc names the inventory folder inside the copy, so commands read and write
        // that copy's inventory and no other.
        Files.write(ptr.toPath(), ("inventory_loc=" + home + "/inventory\n").getBytes(StandardCharsets.UTF_8));
        // Readable by everyone, since OPatchRunner may start the command as another user.
        ptr.setReadable(true, false);
        return home;
    }

    /** Runs a command on the home: the arguments, then -oh and -invPtrLoc. */
    private static OPatchRunner.Result run(File home, String... args) throws Exception {
        // copyOf pads the array with four nulls, filled below, so the home options always follow
        // the command's own words. For example ("apply", p, "-silent") becomes seven elements.
        String[] all = java.util.Arrays.copyOf(args, args.length + 4);
        all[args.length] = "-oh";
        all[args.length + 1] = home.getPath();
        all[args.length + 2] = "-invPtrLoc";
        all[args.length + 3] = new File(home, "oraInst.loc").getPath();
        return OPatchRunner.run(all);
    }

    private static byte[] bytes(File home, String path) throws Exception {
        return Files.readAllBytes(new File(home, path).toPath());
    }

    @Test
    public void versionPrintsDigitsAndDots() throws Exception {
        OPatchRunner.Result r = run("version");
        assertEquals(r.toString(), 0, r.exitCode);
        // (?s) lets . match across lines. The version must be one or more digit groups joined by
        // dots, followed by whitespace.
        assertTrue(r.toString(), r.output.matches("(?s).*OPatch Version: [0-9]+(\\.[0-9]+)*\\s.*"));
    }

    @Test
    public void unknownCommandIsASyntaxError() throws Exception {
        // A proper home and pointer are given, so the failure can only come from the unknown
        // command word.
        OPatchRunner.Result r = run(home(), "frobnicate");
        assertNotEquals(r.toString(), 0, r.exitCode);
        assertTrue(r.toString(), r.output.contains("Unrecognized Command or Option (frobnicate)"));
    }

    @Test
    public void applyListQueryAndRollBack() throws Exception {
        File home = home();
        File patch = OPatchRunner.copy(new File("stubs/patches/1001"));
        // The original bytes are kept to check that rollback restores both files exactly.
        byte[] txt = bytes(home, "lib/sample.txt");
        byte[] jar = bytes(home, "lib/sample.jar");
        // a minimum OPatch version older than this one, though its last field has two digits
        File inv = new File(patch, "etc/config/inventory.xml");
        String xml = new String(Files.readAllBytes(inv.toPath()), StandardCharsets.UTF_8);
        // replace rewrites every "<patch " in the file; apply must still finish with exit code 0.
        Files.write(inv.toPath(), xml.replace("<patch ", "<patch min_opatch_version=\"10.2.0.4.10\" ")
                .getBytes(StandardCharsets.UTF_8));

        OPatchRunner.Result r = run(home, "apply", patch.getPath(), "-silent");
        assertEquals(r.toString(), 0, r.exitCode);
        // Apply changed lib/sample.txt, so the byte comparison after rollback is meaningful.
        assertFalse(r.toString(), java.util.Arrays.equals(txt, bytes(home, "lib/sample.txt")));

        r = run(home, "lsinventory");
        assertEquals(r.toString(), 0, r.exitCode);
        // Two spaces after "Patch" match the listing's own layout.
        assertTrue(r.toString(), r.output.contains("Patch  1001") && r.output.contains("9001"));
        assertTrue(r.toString(), r.output.contains("oracle.rdbms.rsf"));

        r = run(home, "query", patch.getPath(), "-all");
        assertEquals(r.toString(), 0, r.exitCode);
        assertTrue(r.toString(), r.output.contains("9001"));

        // Rollback is given only the ID; the patch folder is not passed.
        r = run(home, "rollback", "-id", "1001", "-silent");
        assertEquals(r.toString(), 0, r.exitCode);
        assertArrayEquals(txt, bytes(home, "lib/sample.txt"));
        assertArrayEquals(jar, bytes(home, "lib/sample.jar"));

        r = run(home, "lsinventory");
        assertEquals(r.toString(), 0, r.exitCode);
        assertFalse(r.toString(), r.output.contains("Patch  1001"));

        // Without the inventory: the rollback takes the patch from -ph and its backup from storage.
        File patch2 = OPatchRunner.copy(new File("stubs/patches/1002"));
        r = run(home, "apply", patch2.getPath(), "-silent", "-no_inventory");
        assertEquals(r.toString(), 0, r.exitCode);
        assertTrue(new File(home, "lib/extra.txt").isFile());
        r = run(home, "rollback", "-id", "1002", "-ph", patch2.getPath(), "-silent", "-no_inventory");
        assertEquals(r.toString(), 0, r.exitCode);
        assertFalse(new File(home, "lib/extra.txt").exists());
        r = run(home, "lsinventory");
        // After a -no_inventory apply and rollback, the inventory still lists no interim patch, so
        // neither run recorded 1002.
        assertTrue(r.toString(), r.output.contains("There are no Interim patches installed"));
    }

    @Test
    public void helpPrintsCommandsAndCommandUsage() throws Exception {
        File home = home();
        // -help with no command lists the commands, nrollback among them; after a command word it
        // prints that command's usage.
        OPatchRunner.Result r = run(home, "-help");
        assertEquals(r.toString(), 0, r.exitCode);
        assertTrue(r.toString(), r.output.contains("command := apply") && r.output.contains("nrollback"));
        r = run(home, "rollback", "-help");
        assertEquals(r.toString(), 0, r.exitCode);
        assertTrue(r.toString(), r.output.contains("Usage: opatch rollback -id <patch ID>"));
    }

    @Test
    public void napplyTwoThenNrollbackBoth() throws Exception {
        File home = home();
        // The whole stubs/patches folder is copied so that both 1001 and 1002 lie under one base
        // folder, chosen by the comma-separated -id list.
        File base = OPatchRunner.copy(new File("stubs/patches"));

        OPatchRunner.Result r = run(home, "napply", base.getPath(), "-id", "1001,1002", "-silent");
        assertEquals(r.toString(), 0, r.exitCode);
        assertTrue(new File(home, "lib/extra.txt").isFile());
        r = run(home, "lsinventory");
        assertTrue(r.toString(), r.output.contains("Patch  1001") && r.output.contains("Patch  1002"));

        // nrollback gets the IDs alone; lib/extra.txt must be gone and the listing must show
        // neither patch.
        r = run(home, "nrollback", "-id", "1001,1002", "-silent");
        assertEquals(r.toString(), 0, r.exitCode);
        assertFalse(new File(home, "lib/extra.txt").exists());
        r = run(home, "lsinventory");
        assertFalse(r.toString(), r.output.contains("Patch  1001") || r.output.contains("Patch  1002"));
    }

    @Test
    public void prereqCheckApplicableProduct() throws Exception {
        File home = home();
        File patch = OPatchRunner.copy(new File("stubs/patches/1001"));
        OPatchRunner.Result r = run(home, "prereq", "CheckApplicableProduct", "-ph", patch.getPath());
        assertEquals(r.toString(), 0, r.exitCode);
        assertTrue(r.toString(), r.output.contains("Prereq \"CheckApplicableProduct\" passed."));

        File inv = new File(patch, "etc/config/inventory.xml");
        String xml = new String(Files.readAllBytes(inv.toPath()), StandardCharsets.UTF_8);
        // The patch's product name is changed, so the same check, now given in lower case, must
        // fail with a nonzero exit. The output still names it "CheckApplicableProduct".
        Files.write(inv.toPath(), xml.replace("<product name=\"oracle.rdbms\"", "<product name=\"oracle.wls\"")
                .getBytes(StandardCharsets.UTF_8));
        r = run(home, "prereq", "checkapplicableproduct", "-ph", patch.getPath());
        assertNotEquals(r.toString(), 0, r.exitCode);
        assertTrue(r.toString(), r.output.contains("Prereq \"CheckApplicableProduct\" failed."));
    }
}
