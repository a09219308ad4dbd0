/*
 * GenericInventory is exercised three ways. A round trip on a fresh copy of the sample home goes
 * registerPatch and savePatch, then a second instance loads the same home, then the patch is
 * removed from memory and disk and reloaded. A read-only haveComponents check runs straight on
 * stubs/home, which it never writes. A cluster home gets its own comps.xml before the instance is
 * created, so the node list it parses is known in advance.
 */
package oracle.opatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;

/**
 * The home's inventory: a patch registered and saved is listed after a reload and removed again,
 * the components asked for are found, missing or found at a higher version, and the nodes of a
 * cluster home are read from comps.xml.
 */
public class GenericInventoryTest {

    @Test
    public void registerSaveReloadAndRemove() throws Exception {
        // Each run works on its own copy, so saving and removing never alter stubs/home and the
        // inventory starts with no patches.
        File home = OPatchRunner.copyHome();
        String oh = home.getPath();
        PatchObject po = new PatchObject(OPatchRunner.copy(new File("stubs/patches/1001")).getPath());
        GenericInventory inv = GenericInventory.createInstance(oh, "1001", null);
        inv.load();
        assertEquals(0, inv.getInstalledPatches().length);

        inv.registerPatch(po);
        inv.savePatch(po);
        // The saved patch is expected at the location OPatchEnv.getPatchFilemapInfoLoc gives for
        // this home and ID, with its own etc/config/inventory.xml inside.
        File oneoff = new File(OPatchEnv.getPatchFilemapInfoLoc(oh, "1001"));
        assertTrue(new File(oneoff, "etc/config/inventory.xml").isFile());

        // A second instance that reads only from disk proves savePatch wrote the patch, not just
        // the state held by inv.
        GenericInventory other = GenericInventory.createInstance(oh, "1001", null);
        other.load();
        OneOffEntry[] installed = other.getInstalledPatches();
        assertEquals(1, installed.length);
        assertEquals("1001", installed[0].getID());
        assertEquals(po.getCookedPatchID(), installed[0].getCookedPatchID());
        assertNotNull(installed[0].getApplied());
        // Three components here and three again after removal, so registering a patch adds no
        // installed component.
        assertEquals(3, other.getInstalledComponents().size());

        // Removal takes two calls, memory first and then disk plus save. The reload afterwards
        // rereads disk, so a count of zero shows the removal was written.
        inv.removePatchFromInventoryInMemory(po);
        inv.removePatchFromDiskAndSaveInventoryToDisk(null, po);
        inv.reload();
        assertEquals(0, inv.getInstalledPatches().length);
        assertFalse(oneoff.exists());
        assertEquals(3, inv.getInstalledComponents().size());
    }

    @Test
    public void haveComponents() {
        GenericInventory inv = GenericInventory.createInstance("stubs/home", "", null);
        inv.load();
        PatchComponent same = new PatchComponent("oracle.rdbms", "11.2.0.1.0", false);
        PatchComponent shortSame = new PatchComponent("oracle.rdbms.rsf", "11.2.0.1", false);
        PatchComponent older = new PatchComponent("oracle.rdbms", "11.2.0.0.9", false);
        PatchComponent newer = new PatchComponent("oracle.rdbms", "11.2.0.10.0", false);
        PatchComponent absent = new PatchComponent("oracle.rdbms.dv", "11.2.0.1.0", false);
        // One result comes back per requested component, in the order asked. "same" and
        // "shortSame" are found, "older" sits below the installed 11.2.0.1.0, and "newer" and
        // "absent" are reported missing.
        PatchComponent[] got = inv.haveComponents(
                new PatchComponent[] {same, shortSame, older, newer, absent}, false);

        assertEquals(5, got.length);
        // assertSame: a found component comes back as the very object passed in, not a copy.
        assertSame(same, got[0]);
        assertSame(shortSame, got[1]);
        assertTrue(got[2] instanceof PatchComponentHigherVersionFound);
        // A higher-version result carries the installed version, while getVersion keeps the one
        // that was requested.
        assertEquals("11.2.0.1.0", ((PatchComponentHigherVersionFound) got[2]).getHigherVersion());
        assertEquals("11.2.0.0.9", got[2].getVersion());
        assertTrue(got[3] instanceof PatchComponentMissing);
        assertTrue(got[4] instanceof PatchComponentMissing);
        assertEquals("oracle.rdbms.dv", got[4].getName());
    }

    @Test
    public void clusterNodes() throws Exception {
        File home = OPatchRunner.copyHome();
        // comps.xml is overwritten before createInstance. n1 has its own home, n2 is marked local,
        // and n3 has no home attribute.
        FileWriter w = new FileWriter(GenericInventory.getCompsXMLLocation(home.getPath()));
        w.write("<comps><node_list><node name=\"n1\" home=\"/other/oh\"/><node name=\"n2\" local=\"true\"/>"
                + "<node name=\"n3\"/></node_list></comps>");
        w.close();
        OracleHomeInventory inv =
            (OracleHomeInventory) GenericInventory.createInstance(home.getPath(), "", null);
        OUIOracleHomeInfo info = inv.getOUIOracleHomeInfo();

        // The local node is left out of the remote nodes, the others keep their order, and a node
        // with no home attribute gets this home's path.
        assertEquals("n2", info.getLocalNode());
        assertEquals(2, info.getRemoteNodes().length);
        assertEquals("n1", info.getRemoteNodes()[0]);
        assertEquals("n3", info.getRemoteNodes()[1]);
        assertEquals("/other/oh", info.getNodeHome("n1"));
        assertEquals(home.getPath(), info.getNodeHome("n3"));
    }
}
