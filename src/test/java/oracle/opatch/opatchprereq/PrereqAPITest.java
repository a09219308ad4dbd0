/*
 * Tests PrereqAPI's conflict check and component check against a copy of the sample home into
 * which setUp records two installed patches. patch writes small oracle.rdbms patches into a
 * temporary directory. install copies a patch's config under inventory/oneoffs and adds a oneoff
 * entry to comps.xml. check turns a candidate patch into a one-row OneOffEntry array and runs
 * checkConflictAgainstOHWithDetail on it. The result is a matrix with the candidate as row 0 and
 * the installed patches as columns; type reads a column's conflict type, and ids joins the result
 * lists into space-separated strings for comparison.
 */
package oracle.opatch.opatchprereq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

import oracle.opatch.OPatchRunner;
import oracle.opatch.OneOffEntry;
import oracle.opatch.PatchObject;

/**
 * The conflict check classifies a patch against the patches installed in a home (2001 fixing bugs
 * 9020 and 9021 in lib/b.txt; 1001 changing lib/sample.txt and a class of lib/sample.jar), and the
 * component check fails a patch whose component the home lacks.
 */
public class PrereqAPITest {

    private String home;
    private File patches;

    @Before
    public void setUp() throws IOException {
        home = OPatchRunner.copyHome().getPath();
        patches = Files.createTempDirectory("re-patches").toFile();
        // 2001 fixes bugs 9020 and 9021 by copying lib/b.txt; 1001 is the fixture patch that
        // changes sample.txt and sample.jar.
        install(patch("2001", new String[]{"9020", "9021"}, "b.txt"));
        install(new File("stubs/patches/1001"));
    }

    @Test
    public void classifiesEachPatchAgainstTheInstalledOnes() throws IOException {
        // a file of 1001, other bugs: a conflict, both to be merged, 1001 rolled back
        ConflictMatrixOutput out = check(patch("3001", new String[]{"9030"}, "sample.txt"));
        assertEquals(PrereqResult.ExecuteStatus.FAILED, out.getResult());
        assertEquals(ConflictMatrixOutput.ConflictType.FILE_CONFLICT, type(out, "1001"));
        assertEquals(ConflictMatrixOutput.ConflictType.NO_CONFLICT, type(out, "2001"));
        assertEquals("1001 3001", ids(out.getListOfPatchesToBeMerged()));
        assertEquals("1001", ids(out.getListOfPatchesThatNeedToBeRollback()));
        assertEquals("", ids(out.getListOfPatchesThatCanGoNow()));

        // bugs all fixed by 2001: a subset, not needed
        out = check(patch("3002", new String[]{"9020"}, "c.txt"));
        assertEquals(ConflictMatrixOutput.ConflictType.BUG_SUBSET, type(out, "2001"));
        assertEquals("3002", ids(out.getListOfPatchesNotNeeded()));
        assertEquals("", ids(out.getListOfPatchesThatCanGoNow()));
        assertEquals("", ids(out.getListOfPatchesThatNeedToBeRollback()));

        // fixes all bugs of 2001 and more: a superset, 2001 replaced
        out = check(patch("3003", new String[]{"9020", "9021", "9022"}, "d.txt"));
        assertEquals(ConflictMatrixOutput.ConflictType.BUG_SUPERSET, type(out, "2001"));
        assertEquals("3003", ids(out.getListOfPatchesThatCanGoNow()));
        assertEquals("2001", ids(out.getListOfPatchesThatNeedToBeRollback()));
        assertEquals("2001", ids(out.getListOfPatchesNotNeeded()));

        // the installed patch again: a duplicate, rolled back and applied anew
        out = check(new File("stubs/patches/1001"));
        assertEquals(ConflictMatrixOutput.ConflictType.DUPLICATE, type(out, "1001"));
        assertEquals("1001", ids(out.getListOfPatchesThatCanGoNow()));
        assertEquals("1001", ids(out.getListOfPatchesThatNeedToBeRollback()));

        // touches nothing installed
        out = check(new File("stubs/patches/1002"));
        assertEquals(PrereqResult.ExecuteStatus.PASSED, out.getResult());
        assertEquals("1002", ids(out.getListOfPatchesThatCanGoNow()));
        // Joining the two lists into one string asserts that both are empty with a single check.
        assertEquals("", ids(out.getListOfPatchesToBeMerged()) + ids(out.getListOfPatchesNotNeeded()));
    }

    @Test
    public void aPatchWhoseComponentTheHomeLacksFailsItsCheck() {
        Vector included = new Vector();
        // 1003 needs oracle.network, which the home lacks; the check fails, names the component,
        // and adds nothing to included.
        PrereqResult res = PrereqAPI.checkComponents(home, new PatchObject("stubs/patches/1003"), included);
        assertEquals(PrereqResult.ExecuteStatus.FAILED, res.getResult());
        assertTrue(res.toString(), res.toString().indexOf("oracle.network") >= 0);
        assertEquals(0, included.size());

        // 1002's component exists in the home, so the same vector ends with 1 entry.
        res = PrereqAPI.checkComponents(home, new PatchObject("stubs/patches/1002"), included);
        assertEquals(PrereqResult.ExecuteStatus.PASSED, res.getResult());
        assertEquals(1, included.size());
    }

    private ConflictMatrixOutput check(File patch) {
        // toOneOffEntry turns the candidate into an inventory-style entry for home, the form the
        // conflict check takes as its rows.
        OneOffEntry[] rows = {new PatchObject(patch.getPath()).toOneOffEntry(home)};
        return PrereqAPI.checkConflictAgainstOHWithDetail(home, rows);
    }

    private static ConflictMatrixOutput.ConflictType type(ConflictMatrixOutput out, String id) {
        // Searches row 0's columns for the installed patch ID; throwing AssertionError when none
        // matches makes the test fail with the missing ID.
        for (int c = 0; c < out.getColumnLength(); c++) {
            if (out.getColumnPatchID(0, c).equals(id)) {
                return out.getConflictType(0, c);
            }
        }
        throw new AssertionError("no column " + id);
    }

    private static String ids(OneOffEntry[] entries) {
        StringBuffer buff = new StringBuffer();
        for (int i = 0; i < entries.length; i++) {
            // A space comes before every ID but the first, so {1001, 3001} gives "1001 3001" and
            // an empty array gives "".
            buff.append(i == 0 ? "" : " ").append(entries[i].getID());
        }
        return buff.toString();
    }

    /** A patch of component oracle.rdbms fixing the bugs and copying files/lib/<file> into lib. */
    private File patch(String id, String[] bugs, String file) throws IOException {
        File dir = new File(patches, id);
        StringBuffer inv = new StringBuffer("<patch id=\"" + id + "\">\n");
        for (int i = 0; i < bugs.length; i++) {
            inv.append("  <bug id=\"" + bugs[i] + "\" desc=\"bug " + bugs[i] + "\"/>\n");
        }
        write(new File(dir, "etc/config/inventory.xml"), inv.append("</patch>\n").toString());
        write(new File(dir, "etc/config/actions.xml"),
              "<actions>\n  <component name=\"oracle.rdbms\" version=\"11.2.0.1.0\">\n"
              + "    <copy copyName=\"" + file + "\" path=\"lib\" fileName=\"lib/" + file + "\"/>\n"
              + "  </component>\n</actions>\n");
        // Each patch's file holds its own ID, so the copies made by different patches differ.
        write(new File(dir, "files/lib/" + file), id + "\n");
        return dir;
    }

    /** Records the patch as installed: its etc/config under inventory/oneoffs and a oneoff in comps.xml. */
    private void install(File patch) throws IOException {
        PatchObject po = new PatchObject(patch.getPath());
        String id = po.getPatchID();
        File config = new File(home, "inventory/oneoffs/" + id + "/etc/config");
        config.mkdirs();
        Files.copy(new File(patch, "etc/config/inventory.xml").toPath(), new File(config, "inventory.xml").toPath());
        Files.copy(new File(patch, "etc/config/actions.xml").toPath(), new File(config, "actions.xml").toPath());
        // The cooked ID is the patch ID plus a fixed suffix; the entry is closed below with the
        // component reference.
        StringBuffer entry = new StringBuffer("  <oneoff id=\"" + id + "\" cooked_id=\"" + id
                                              + "_Dec_01_2026_10_00_00\" applied=\"2026-12-01 10:00:00\">\n");
        // The bug IDs come from the patch's own OneOffEntry, so the recorded oneoff fixes the same
        // bugs as its inventory.xml.
        String[] bugs = po.toOneOffEntry(home).getBugIDsFixed();
        for (int i = 0; i < bugs.length; i++) {
            entry.append("    <bug id=\"" + bugs[i] + "\" desc=\"\"/>\n");
        }
        entry.append("    <ref name=\"oracle.rdbms\" version=\"11.2.0.1.0\"/>\n  </oneoff>\n</comps>");
        File comps = new File(home, "inventory/ContentsXML/comps.xml");
        String xml = new String(Files.readAllBytes(comps.toPath()), "UTF-8");
        // Replacing </comps> with the entry plus a new closing tag appends the oneoff as the last
        // child, so the second install adds after the first.
        write(comps, xml.replace("</comps>", entry.toString()));
    }

    private static void write(File f, String text) throws IOException {
        f.getParentFile().mkdirs();
        FileWriter w = new FileWriter(f);
        w.write(text);
        w.close();
    }
}
