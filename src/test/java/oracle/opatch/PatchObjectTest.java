/*
 * Tests how PatchObject loads a patch directory from its etc/config/inventory.xml and actions.xml.
 * Fixture patches come from stubs/patches, and small patches are written into a TemporaryFolder by
 * the patch helper. The refused helper expects the constructor to throw a RuntimeException whose
 * message names both the patch path and a given detail. The last test records patch 1001 as
 * installed in a fresh home, with a comps.xml oneoff entry and a copy of its config, then loads it
 * back through PatchObjectUtil.loadPatch.
 */
package oracle.opatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Loading a patch: its data, flags, components and actions from etc/config, the refusal of a
 * broken patch, and the cooked ID kept when the installed patch is loaded from the home.
 */
public class PatchObjectTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void samplePatchLoadsWithComponentsAndActions() {
        PatchObject po = new PatchObject("stubs/patches/1001");
        assertEquals("1001", po.getPatchID());
        // The cooked ID is the patch ID followed by six underscore-separated fields, the first of
        // them a three-letter month name; the ID itself is the failure message.
        assertTrue(po.getCookedPatchID(), po.getCookedPatchID().matches("1001_[A-Z][a-z]{2}_\\d\\d_\\d{4}_\\d\\d_\\d\\d_\\d\\d"));
        assertEquals("9001", po.getBugsToFix()[0].getBugID());
        assertTrue(po.isRolling());
        assertTrue(po.isRollBackable());
        assertFalse(po.isShutdown());
        // The fixture declares no platform, and the test expects it to be applicable on the home
        // /oh with a null second argument.
        assertTrue(PatchObjectUtil.patchApplicableOnPlatform("/oh", null, po));

        PatchComponent[] pcs = po.getIncludedPatchComponents();
        assertEquals(1, pcs.length);
        assertEquals("oracle.rdbms", pcs[0].getName());
        PatchAction[] pas = po.getImmediatePatchActionsToExecuteForComponent(pcs[0]);
        assertEquals(2, pas.length);
        assertTrue(pas[0] instanceof CopyAction);
        // Actions are numbered from 1 in the order they appear in actions.xml: the copy is 1 and
        // the jar action is 2.
        assertEquals(1, pas[0].getLineNumber());
        // Uses > 0 rather than >= 0 because the raw entry starts with the element name, so the
        // attribute can never be at index 0.
        assertTrue(pas[0].getRawActionEntry(), pas[0].getRawActionEntry().indexOf("copyName=\"sample.txt\"") > 0);
        JarAction ja = (JarAction) pas[1];
        assertEquals(2, ja.getLineNumber());
        assertEquals("sample.jar", ja.getJarName());
        assertEquals(0, po.getDelayedExecutionActions().size());

        PatchObject archive = new PatchObject("stubs/patches/1004");
        PatchAction[] archiveActions = archive.getPatchActions();
        assertTrue(archiveActions[0] instanceof ArchiveAction);
        assertTrue(archiveActions[1] instanceof MakeAction);
        // Patch 1004 has both an archive action and a make action, so the check returns false.
        assertFalse(archive.hasArchiveButNoMakeActions());
    }

    @Test
    public void flagsAndOptionalComponentsAreRead() throws IOException {
        // Every flag is set; platform 99999 gives the mismatch checked at the end, and the two
        // product entries share a name, so they merge into one pair with versions 1 and 2.
        File p = patch("<patch id=\"77\" rolling=\"true\" rollbackable=\"false\" shutdown=\"true\""
                       + " online=\"true\" sql=\"true\" patchset_update=\"true\" no_op=\"true\">"
                       + "<platform id=\"99999\" desc=\"elsewhere\"/><overlay id=\"76\"/>"
                       + "<executable path=\"bin/oracle\"/><shutdown_message>stop it</shutdown_message>"
                       + "<product name=\"p\" version=\"1\"/><product name=\"p\" version=\"2\"/></patch>",
                       "<actions><component name=\"a\" version=\"1\"><copy copyName=\"x\" path=\"lib\" fileName=\"lib/x\"/></component>"
                       + "<component name=\"b\" version=\"1\" optional=\"true\"><make cd=\"lib\" mf=\"m.mk\" target=\"all\"/></component></actions>");
        PatchObject po = new PatchObject(p.getPath());
        assertFalse(po.isRollBackable());
        assertTrue(po.isShutdown() && po.isOnlinePatch() && po.isSqlRelatedActions() && po.isNoOp());
        // patchset_update="true" is what makes the inventory report a mini patch set.
        assertTrue(po.getPatchInventory().isMiniPatchSet());
        assertTrue(po.isOverlay("76"));
        assertEquals("stop it", po.getShutdownMsg());
        // The executable path is resolved against the home passed in and joined with
        // File.separator.
        assertEquals("/oh" + File.separator + "bin" + File.separator + "oracle", po.getExecutables("/oh")[0]);
        assertEquals(2, ((PatchInventory.NameVersionPair) po.getProductsList().get(0)).getVersions().size());
        assertFalse(PatchObjectUtil.patchApplicableOnPlatform("/oh", null, po));

        assertEquals(1, po.getRequiredPatchComponents().length);
        PatchComponent opt = po.getOptionalPatchComponents()[0];
        assertEquals("b", opt.getName());
        assertEquals(2, po.getIncludedPatchComponents().length);
        // Excluding b drops the included components from 2 to 1; the copy actions are gathered
        // only from included components, which leaves a's single copy.
        opt.setExcluded();
        assertEquals(1, po.getIncludedPatchComponents().length);
        assertEquals(1, po.getAllIncludedCopyActions().size());
    }

    @Test
    public void brokenPatchIsRefusedWithAMessage() throws IOException {
        // An empty folder is refused over inventory.xml, an unclosed actions.xml over actions.xml,
        // a patch without an id with "no id", an unknown element by its tag, and a copy lacking
        // copyName by that attribute.
        refused(tmp.newFolder(), "inventory.xml");
        refused(patch("<patch id=\"1\"/>", "<actions><component name=\"a\" version=\"1\">"), "actions.xml");
        refused(patch("<patch/>", "<actions/>"), "no id");
        refused(patch("<patch id=\"1\"/>", "<actions><component name=\"a\" version=\"1\"><move/></component></actions>"), "<move>");
        refused(patch("<patch id=\"1\"/>", "<actions><component name=\"a\" version=\"1\"><copy path=\"lib\" fileName=\"x\"/></component></actions>"), "copyName");
    }

    @Test
    public void installedPatchKeepsItsCookedID() throws IOException {
        PatchObject po = new PatchObject("stubs/patches/1001");
        File home = tmp.newFolder("home");
        // comps.xml gets the oneoff entry that po produces, which carries po's cooked ID.
        write(new File(GenericInventory.getCompsXMLLocation(home.getPath())),
              "<comps>\n" + po.getOneOffEntryInCompsXML() + "\n</comps>\n");
        // The config is copied to where the filemap info of installed patches is looked up for
        // patch 1001.
        File config = new File(OPatchEnv.getPatchFilemapInfoLoc(home.getPath(), "1001"), "etc/config");
        config.mkdirs();
        copy(new File("stubs/patches/1001/etc/config/inventory.xml"), new File(config, "inventory.xml"));
        copy(new File("stubs/patches/1001/etc/config/actions.xml"), new File(config, "actions.xml"));

        PatchObject installed = PatchObjectUtil.loadPatch(home.getPath(), "1001");
        // The installed patch must report the cooked ID recorded in comps.xml, not a newly
        // generated one.
        assertEquals(po.getCookedPatchID(), installed.getCookedPatchID());
        assertEquals(2, installed.getPatchActions().length);
    }

    private void refused(File patch, String detail) {
        try {
            new PatchObject(patch.getPath());
            fail("loaded " + patch);
        } catch (RuntimeException e) {
            // The message must contain both the patch path and the detail, so each check says
            // which patch and which part failed.
            assertTrue(e.getMessage(), e.getMessage().indexOf(patch.getPath()) >= 0);
            assertTrue(e.getMessage(), e.getMessage().indexOf(detail) >= 0);
        }
    }

    private File patch(String inventory, String actions) throws IOException {
        File p = tmp.newFolder();
        write(new File(p, "etc/config/inventory.xml"), inventory);
        write(new File(p, "etc/config/actions.xml"), actions);
        return p;
    }

    private static void write(File f, String text) throws IOException {
        f.getParentFile().mkdirs();
        FileWriter w = new FileWriter(f);
        w.write(text);
        w.close();
    }

    private static void copy(File src, File dst) throws IOException {
        java.nio.file.Files.copy(src.toPath(), dst.toPath());
    }
}
