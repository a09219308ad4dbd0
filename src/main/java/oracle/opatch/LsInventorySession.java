/*
 * Produces the lsinventory listing of one home. The inventory is loaded once, and one text listing
 * is built in a StringBuffer: the bug table alone for -bugs_fixed, only the patch list for -patch
 * or -patch_id, otherwise components then patches, plus cluster nodes under -detail. The listing
 * is saved to a timestamped file, then printed, and the optional XML file is written from the same
 * inventory data. The private helpers applied, compareIds and pad are shared by the text, sort and
 * XML code, so that a missing applied date, mixed ID forms and short values are handled the same
 * way everywhere.
 */
package oracle.opatch;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;
import java.util.regex.Pattern;

/**
 * Session of the "lsinventory" command: lists the installed components of a home with their
 * versions and its installed patches with the bugs they fix, as the lsinventory options recorded
 * in OPatchEnv ask (-all, -detail, -patch, -patch_id, -bugs_fixed, -match, -xml,
 * -group_by_date), and saves the listing under the log folder.
 */
public class LsInventorySession extends OPatchSession
{
    private static final String LINE =
        "--------------------------------------------------------------------------------";

    protected LsInventorySession(String name, boolean readOnly)
    {
        super(name, readOnly);
    }

    /**
     * Lists the inventory of the home; the patch location is not used.
     */
    protected void process(String patchLocation, String oracleHomePath)
        throws RuntimeException
    {
        OLogger.debug(new StringBuffer("LsInventorySession::process() on ").append(oracleHomePath));

        // The empty string is passed as the patch location, since listing the inventory involves
        // no patch.
        GenericInventory inv = GenericInventory.createInstance(oracleHomePath, "", this);
        // The load happens before the try, so the release in the finally block runs only once load
        // has returned.
        inv.load();
        try {
            StringBuffer out = new StringBuffer();
            out.append(LINE).append("\n");
            if (OPatchEnv.isLsinv_all()) {
                out.append("\nList of Oracle Homes:\n   ").append(oracleHomePath).append("\n");
            }
            OneOffEntry[] patches = inv.getInstalledPatches();
            // -bugs_fixed wins over -patch and -patch_id, and in that mode no component list is
            // printed.
            if (OPatchEnv.isSortByBugsFixed()) {
                listBugs(out, patches);
            } else if (OPatchEnv.isLsinv_patch() || OPatchEnv.isLsinv_patch_id()) {
                listPatches(out, patches, oracleHomePath);
            } else {
                listComponents(out, inv.getInstalledComponents());
                listPatches(out, patches, oracleHomePath);
            }
            // Nodes are listed only when the inventory is an OracleHomeInventory; other
            // inventories get no node section even with -detail.
            if (OPatchEnv.isLsinv_detail() && inv instanceof OracleHomeInventory) {
                listNodes(out, ((OracleHomeInventory) inv).getOUIOracleHomeInfo());
            }
            out.append("\n").append(LINE);

            // The listing is saved before it is printed, so the output file's path appears on the
            // console above the listing itself.
            String outFile = saveListing(oracleHomePath, out.toString());
            OLogger.println("Lsinventory Output file location : " + outFile + "\n");
            OLogger.println(out.toString());

            // The XML gets every component, ignoring -match, and the patches in inventory order,
            // because listPatches sorts only a copy.
            if (OPatchEnv.isLsinv_xml()) {
                writeXml(OPatchEnv.getLsinv_xml_loc(), oracleHomePath, inv.getInstalledComponents(),
                         patches);
                OLogger.println("XML output written to \"" + OPatchEnv.getLsinv_xml_loc() + "\".");
            }
        } finally {
            // The inventory is released even when listing, saving or XML writing throws.
            inv.release(oracleHomePath);
        }
    }

    /** Lists the installed components (those matching the -match expression, if given). */
    private void listComponents(StringBuffer out, Vector components)
    {
        Pattern match = null;
        // An empty -match expression is treated as no filter. The match uses find, so the
        // expression only has to occur somewhere in the name: "Database" matches "Oracle Database
        // Server".
        if (OPatchEnv.isLsinv_match() && !OPatchEnv.getLsInvRegExpression().equals("")) {
            match = Pattern.compile(OPatchEnv.getLsInvRegExpression());
        }
        StringBuffer list = new StringBuffer();
        int count = 0;
        for (int i = 0; i < components.size(); i++) {
            PatchComponent pc = (PatchComponent) components.get(i);
            if (match != null && !match.matcher(pc.getName()).find()) {
                continue;
            }
            count++;
            list.append(pad(pc.getName(), 60)).append(pc.getVersion()).append("\n");
        }
        // The list is collected apart from out because its count has to be printed in the heading
        // above it.
        out.append("\nInstalled Products (").append(count).append("):\n\n").append(list);
        if (match != null) {
            out.append("There are ").append(count).append(" products installed that match \"")
               .append(OPatchEnv.getLsInvRegExpression()).append("\".\n");
        } else {
            out.append("There are ").append(count).append(" products installed in this Oracle Home.\n");
        }
    }

    /** Lists the installed patches in the order the options ask, grouped by date if asked. */
    private void listPatches(StringBuffer out, OneOffEntry[] patches, String oracleHomePath)
    {
        // The array is copied so that the caller's array keeps inventory order for the XML output.
        OneOffEntry[] sorted = patches.clone();
        if (OPatchEnv.isLsinv_patch_id()) {
            // Any order value other than "desc", in any case, sorts ascending.
            final boolean desc = OPatchEnv.getLsinv_patch_id_order().equalsIgnoreCase("desc");
            Arrays.sort(sorted, new Comparator() {
                public int compare(Object a, Object b) {
                    int c = compareIds(((OneOffEntry) a).getID(), ((OneOffEntry) b).getID());
                    return desc ? -c : c;
                }
            });
        } else if (OPatchEnv.isLsinv_patch() || OPatchEnv.isGroupByDate()) {
            // With -group_by_date alone the order is always descending; with -patch, the -patch
            // order decides. Applied dates are compared as text, so a patch with no applied date
            // ("") comes last when descending.
            final boolean desc = !OPatchEnv.isLsinv_patch()
                || OPatchEnv.getLsinv_patch_order().equalsIgnoreCase("desc");
            Arrays.sort(sorted, new Comparator() {
                public int compare(Object a, Object b) {
                    int c = applied((OneOffEntry) a).compareTo(applied((OneOffEntry) b));
                    return desc ? -c : c;
                }
            });
        }

        // With no patches, neither the count heading nor any date group is printed.
        if (sorted.length == 0) {
            out.append("\nThere are no Interim patches installed in this Oracle Home.\n");
            return;
        }
        out.append("\nInterim patches (").append(sorted.length).append(") :\n");
        String day = null;
        for (int i = 0; i < sorted.length; i++) {
            OneOffEntry p = sorted[i];
            if (OPatchEnv.isGroupByDate()) {
                String d = applied(p);
                // The date part is the text before the first space: "2012-05-03 10:11:12" gives
                // "2012-05-03". Text with no space, or with a space only at index 0, is kept
                // whole.
                d = d.indexOf(' ') > 0 ? d.substring(0, d.indexOf(' ')) : d;
                // day starts as null, so the first patch always opens a group. A new heading
                // appears only when neighbouring patches differ in date, which makes the groups
                // depend on the sort order above.
                if (!d.equals(day)) {
                    out.append("\nPatches applied on ").append(d.equals("") ? "an unknown date" : d)
                       .append(":\n");
                    day = d;
                }
            }
            out.append("\nPatch  ").append(pad(p.getID(), 9)).append(": applied on ")
               .append(applied(p)).append("\n");
            if (p.getCreationDate() != null && !p.getCreationDate().equals("")) {
                out.append("   Created on ").append(p.getCreationDate()).append("\n");
            }
            Bug[] bugs = p.getBugsFixed();
            out.append("   Bugs fixed:\n");
            for (int b = 0; b < bugs.length; b++) {
                out.append("     ").append(bugs[b].getBugID());
                // Bug descriptions appear only with -detail, and only when the bug has one.
                if (OPatchEnv.isLsinv_detail() && bugs[b].getDesc() != null) {
                    out.append("  ").append(bugs[b].getDesc());
                }
                out.append("\n");
            }
            if (OPatchEnv.isLsinv_detail()) {
                listDetail(out, p);
            }
        }
    }

    /** The components a patch patched and the files it touched (-detail). */
    private void listDetail(StringBuffer out, OneOffEntry p)
    {
        out.append("   Components patched:\n");
        PatchComponent[] req = p.getRequiredComponents();
        PatchComponent[] opt = p.getOptionalComponents();
        // A null array of required or optional components, or of touched files, just prints an
        // empty section under its heading.
        for (int i = 0; req != null && i < req.length; i++) {
            out.append("     ").append(req[i].getName()).append(" ").append(req[i].getVersion()).append("\n");
        }
        for (int i = 0; opt != null && i < opt.length; i++) {
            out.append("     ").append(opt[i].getName()).append(" ").append(opt[i].getVersion())
               .append(" (optional)\n");
        }
        String[] files = p.getFilesTouched();
        out.append("   Files touched:\n");
        for (int i = 0; files != null && i < files.length; i++) {
            out.append("     ").append(files[i]).append("\n");
        }
    }

    /** Lists every bug fixed by the installed patches, by bug ID (-bugs_fixed asc|desc). */
    private void listBugs(StringBuffer out, OneOffEntry[] patches)
    {
        // Each (bug, patch) pair becomes one row, so a bug fixed by two installed patches is
        // listed twice.
        ArrayList rows = new ArrayList();
        for (int i = 0; i < patches.length; i++) {
            Bug[] bugs = patches[i].getBugsFixed();
            for (int b = 0; b < bugs.length; b++) {
                rows.add(new Object[] { bugs[b], patches[i] });
            }
        }
        // Any order value other than "desc", in any case, sorts the bug IDs ascending.
        final boolean desc = OPatchEnv.getLsinv_bug_order().equalsIgnoreCase("desc");
        Object[] sorted = rows.toArray();
        Arrays.sort(sorted, new Comparator() {
            public int compare(Object a, Object b) {
                int c = compareIds(((Bug) ((Object[]) a)[0]).getBugID(),
                                   ((Bug) ((Object[]) b)[0]).getBugID());
                return desc ? -c : c;
            }
        });
        out.append("\nList of Bugs fixed by Installed Patches:\n\n");
        // Column widths 12, 16 and 22 are minimums: pad always appends at least one space, so a
        // longer value pushes the later columns to the right.
        out.append(pad("Bug", 12)).append(pad("Fixed by Patch", 16)).append(pad("Installed at", 22))
           .append("Description\n");
        for (int i = 0; i < sorted.length; i++) {
            Bug bug = (Bug) ((Object[]) sorted[i])[0];
            OneOffEntry p = (OneOffEntry) ((Object[]) sorted[i])[1];
            out.append(pad(bug.getBugID(), 12)).append(pad(p.getID(), 16)).append(pad(applied(p), 22))
               .append(bug.getDesc() == null ? "" : bug.getDesc()).append("\n");
        }
    }

    /** The nodes of a cluster home (-detail). */
    private void listNodes(StringBuffer out, OUIOracleHomeInfo info)
    {
        // Nothing is printed when there is no home info or the local node name is empty.
        if (info == null || info.getLocalNode().equals("")) {
            return;
        }
        out.append("\nLocal node = ").append(info.getLocalNode()).append("\n");
        String[] remote = info.getRemoteNodes();
        out.append("Remote nodes =");
        // Remote node names are separated by spaces; an empty array leaves the line as just
        // "Remote nodes =".
        for (int i = 0; i < remote.length; i++) {
            out.append(" ").append(remote[i]);
        }
        out.append("\n");
    }

    /** Saves the listing under the lsinv folder of the log folder; returns the file. */
    private String saveListing(String oracleHomePath, String listing)
    {
        File dir = new File(OPatchEnv.getLsInvOutputFileLocation(oracleHomePath));
        dir.mkdirs();
        // The seconds-resolution timestamp makes the file name unique per run second, e.g.
        // lsinventory2012-05-03_10-11-12.txt.
        String stamp = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US).format(new Date());
        File f = new File(dir, "lsinventory" + stamp + ".txt");
        try {
            FileWriter w = new FileWriter(f);
            w.write(listing);
            w.write("\n");
            w.close();
        } catch (IOException e) {
            // The IOException is rethrown as a RuntimeException, the only kind that process
            // declares.
            throw new RuntimeException("Cannot write the lsinventory output file \"" + f + "\": "
                                       + e.getMessage());
        }
        return f.getPath();
    }

    /** Writes the components and patches as XML to the -xml file. */
    private void writeXml(String file, String oracleHomePath, Vector components, OneOffEntry[] patches)
    {
        // Every attribute value goes through PatchObject.xmlEscape, since names, paths and bug
        // descriptions may hold quotes or angle brackets.
        StringBuffer xml = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        xml.append("<lsinventory home=\"").append(PatchObject.xmlEscape(oracleHomePath)).append("\">\n");
        xml.append("  <components>\n");
        for (int i = 0; i < components.size(); i++) {
            PatchComponent pc = (PatchComponent) components.get(i);
            xml.append("    <comp name=\"").append(PatchObject.xmlEscape(pc.getName())).append("\" version=\"")
               .append(PatchObject.xmlEscape(pc.getVersion())).append("\"/>\n");
        }
        xml.append("  </components>\n  <patches>\n");
        for (int i = 0; i < patches.length; i++) {
            xml.append("    <patch id=\"").append(PatchObject.xmlEscape(patches[i].getID())).append("\" applied=\"")
               .append(PatchObject.xmlEscape(applied(patches[i]))).append("\">\n");
            Bug[] bugs = patches[i].getBugsFixed();
            for (int b = 0; b < bugs.length; b++) {
                xml.append("      <bug id=\"").append(PatchObject.xmlEscape(bugs[b].getBugID())).append("\" desc=\"")
                   .append(PatchObject.xmlEscape(bugs[b].getDesc())).append("\"/>\n");
            }
            xml.append("    </patch>\n");
        }
        xml.append("  </patches>\n</lsinventory>\n");
        try {
            // The -xml path is used as given, and an existing file there is replaced.
            FileWriter w = new FileWriter(file);
            w.write(xml.toString());
            w.close();
        } catch (IOException e) {
            throw new RuntimeException("Cannot write the XML output file \"" + file + "\": "
                                       + e.getMessage());
        }
    }

    /**
     * A missing applied date is turned into "", so that sorting, grouping, padding and XML never
     * see null.
     */
    private static String applied(OneOffEntry p)
    {
        return p.getApplied() == null ? "" : p.getApplied();
    }

    /** Compares IDs as numbers when both are numeric, else as text. */
    private static int compareIds(String a, String b)
    {
        // When both IDs parse as long they compare numerically, so "9" comes before "10". If
        // either one fails to parse, the comparison is plain text: "9" against "10a" puts "10a"
        // first.
        try {
            return Long.valueOf(a).compareTo(Long.valueOf(b));
        } catch (NumberFormatException e) {
            return a.compareTo(b);
        }
    }

    /**
     * The do-while always appends at least one space and then pads to width: pad("123", 9) is
     * "123" followed by six spaces, while a 12-character ID padded to 9 becomes 13 characters. A
     * null value becomes spaces only.
     */
    private static String pad(String s, int width)
    {
        StringBuffer b = new StringBuffer(s == null ? "" : s);
        do {
            b.append(' ');
        } while (b.length() < width);
        return b.toString();
    }
}
