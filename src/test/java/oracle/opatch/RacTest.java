/*
 * Runs OPatch commands end to end through OPatchRunner against two copies of the sample home set
 * up as a two-node cluster. twoNodes edits each copy's comps.xml to add a node_list that marks
 * that copy's own node local and gives the other node a home attribute pointing at the other copy.
 * It also writes an oraInst.loc aimed at the copy's own inventory. run appends -silent, -oh and
 * -invPtrLoc so that each command works on one home, and asserts exit code 0. The tests check that
 * apply and rollback reach both homes, that -local confines apply to the first home, and that a
 * patch with a make action relinks in the remote home.
 */
package oracle.opatch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

/**
 * Cluster homes: apply and rollback on a two-node home whose second node is a stand-in folder
 * (a copy of the sample home named by the home attribute of its node_list entry).
 */
public class RacTest {

    /** node1's home and node2's home, each listing both nodes and marking itself local. */
    private static File[] twoNodes() throws Exception {
        File[] homes = { OPatchRunner.copyHome(), OPatchRunner.copyHome() };
        for (int i = 0; i < 2; i++) {
            File comps = new File(homes[i], "inventory/ContentsXML/comps.xml");
            String xml = new String(Files.readAllBytes(comps.toPath()), StandardCharsets.UTF_8);
            // For i = 0 the list is node1 local and node2 at homes[1]; for i = 1 it is node2 local
            // and node1 at homes[0], so each home points at the other.
            String list = "<comps>\n  <node_list>\n    <node name=\"node" + (i + 1) + "\" local=\"true\"/>\n"
                + "    <node name=\"node" + (2 - i) + "\" home=\"" + homes[1 - i] + "\"/>\n  </node_list>";
            // The node_list is spliced in right after the opening <comps> tag, and the rest of
            // comps.xml is kept as it was.
            Files.write(comps.toPath(), xml.replace("<comps>", list).getBytes(StandardCharsets.UTF_8));
            File ptr = new File(homes[i], "oraInst.loc");
            // Points the inventory pointer at this copy's own inventory, so no command touches an
            // inventory outside the test's homes.
            Files.write(ptr.toPath(), ("inventory_loc=" + homes[i] + "/inventory\n").getBytes(StandardCharsets.UTF_8));
        }
        return homes;
    }

    private static OPatchRunner.Result run(File home, String... args) throws Exception {
        // copyOf pads the array with five nulls, which the next lines fill with the fixed options.
        String[] all = Arrays.copyOf(args, args.length + 5);
        all[args.length] = "-silent";
        all[args.length + 1] = "-oh";
        all[args.length + 2] = home.getPath();
        all[args.length + 3] = "-invPtrLoc";
        all[args.length + 4] = new File(home, "oraInst.loc").getPath();
        OPatchRunner.Result r = OPatchRunner.run(all);
        // The result's toString is the failure message, so a non-zero exit shows what the run
        // printed.
        assertEquals(r.toString(), 0, r.exitCode);
        return r;
    }

    private static byte[] bytes(File home, String path) throws Exception {
        return Files.readAllBytes(new File(home, path).toPath());
    }

    @Test
    public void applyChangesBothNodesAndRollbackRestoresBoth() throws Exception {
        File[] homes = twoNodes();
        File patch = OPatchRunner.copy(new File("stubs/patches/1001"));
        byte[] txt = bytes(homes[0], "lib/sample.txt");
        byte[] jar = bytes(homes[0], "lib/sample.jar");

        run(homes[0], "apply", patch.getPath());
        for (int i = 0; i < 2; i++) {
            // A single apply run on homes[0] must change sample.txt in both homes.
            assertFalse(Arrays.equals(txt, bytes(homes[i], "lib/sample.txt")));
            assertTrue(new File(homes[i], "inventory/oneoffs/1001/etc/config/inventory.xml").isFile());
        }
        // node2's inventory records the patch and still marks node2 as its local node
        OPatchRunner.Result r = run(homes[1], "lsinventory");
        assertTrue(r.toString(), r.output.contains("Patch  1001"));
        String comps2 = new String(bytes(homes[1], "inventory/ContentsXML/comps.xml"), StandardCharsets.UTF_8);
        // The rewritten comps.xml may put the attributes in either order, so the regex accepts
        // both; (?s) lets .* run across lines.
        assertTrue(comps2, comps2.matches("(?s).*<node (local=\"true\" name=\"node2\"|name=\"node2\" local=\"true\").*"));

        run(homes[0], "rollback", "-id", "1001");
        for (int i = 0; i < 2; i++) {
            assertArrayEquals(txt, bytes(homes[i], "lib/sample.txt"));
            assertArrayEquals(jar, bytes(homes[i], "lib/sample.jar"));
            // Rollback must also remove the patch's oneoffs directory on both nodes.
            assertFalse(new File(homes[i], "inventory/oneoffs/1001").exists());
        }
        r = run(homes[1], "lsinventory");
        assertFalse(r.toString(), r.output.contains("Patch  1001"));
    }

    @Test
    public void localAppliesOnThisNodeOnly() throws Exception {
        File[] homes = twoNodes();
        File patch = OPatchRunner.copy(new File("stubs/patches/1001"));
        byte[] txt = bytes(homes[1], "lib/sample.txt");
        // Node 2's comps.xml bytes are captured so the test can prove -local left its inventory
        // untouched.
        byte[] comps = bytes(homes[1], "inventory/ContentsXML/comps.xml");

        run(homes[0], "apply", patch.getPath(), "-local");
        assertFalse(Arrays.equals(txt, bytes(homes[0], "lib/sample.txt")));
        assertArrayEquals(txt, bytes(homes[1], "lib/sample.txt"));
        assertArrayEquals(comps, bytes(homes[1], "inventory/ContentsXML/comps.xml"));
        assertFalse(new File(homes[1], "inventory/oneoffs/1001").exists());
    }

    @Test
    public void relinkRunsInTheRemoteNodesHome() throws Exception {
        File[] homes = twoNodes();
        File patch = OPatchRunner.copy(new File("stubs/patches/1004"));
        run(homes[0], "apply", patch.getPath());
        // lib/sample.made appearing in homes[1] shows that the make step ran in node 2's home; the
        // archive must also match byte for byte across nodes.
        assertTrue(new File(homes[1], "lib/sample.made").isFile());
        assertArrayEquals(bytes(homes[0], "lib/libsample.a"), bytes(homes[1], "lib/libsample.a"));
    }
}
