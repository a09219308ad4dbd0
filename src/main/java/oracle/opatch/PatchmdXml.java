package oracle.opatch;

import java.io.File;
import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A patch's SQL metadata, etc/config/patchmd.xml: finds the SQL script to run on apply or
 * rollback. The file is <patchmd><sql apply="<path>" rollback="<path>"/></patchmd>, the paths
 * relative to the patch area: the patch itself on apply, the copy of it kept in the patch storage
 * (original_patch) on rollback, so the rollback script is there after the home's files are
 * restored.
 */
public class PatchmdXml {

    /**
     * Stays null on every early return and on a broken file.
     */
    private String sqlPath;

    /**
     * @param oracleHome the home being patched
     * @param patchLocation the patch area (the patch itself on apply, its backup copy on rollback)
     * @param isApply true for the apply script, false for the rollback script
     * @param copyActions an ArrayList of the patch's CopyAction
     * @param patchID the patch ID
     */
    public PatchmdXml(String oracleHome, String patchLocation, boolean isApply,
                      ArrayList copyActions, String patchID)
    {
        StringBuffer loc = new StringBuffer(patchLocation);
        // The file is <patchLocation>/etc/config/patchmd.xml.
        loc.append(File.separator).append("etc").append(File.separator).append("config");
        loc.append(File.separator).append("patchmd.xml");
        File f = new File(loc.toString());
        StringBuffer buff = new StringBuffer("PatchmdXml::PatchmdXml() patch ");
        buff.append(patchID).append(", \"").append(f).append("\"");
        OLogger.debug(buff);

        // A patch without SQL has no patchmd.xml, or no script for this direction: no path.
        if (!f.isFile()) {
            return;
        }
        try {
            Element root = PatchInventory.readRoot(f, "patchmd");
            NodeList sql = root.getElementsByTagName("sql");
            // No sql element means no script, the same as a missing file.
            if (sql.getLength() == 0) {
                return;
            }
            // Only the first sql element is read; any others are ignored.
            String rel = PatchInventory.attr((Element) sql.item(0), isApply ? "apply" : "rollback");
            // A blank attribute counts as no script.
            if (rel == null || rel.trim().equals("")) {
                return;
            }
            StringBuffer path = new StringBuffer(patchLocation);
            // The path is joined to the patch area, not checked for existence: "sql/x.sql" gives
            // "<patchLocation>/sql/x.sql" on Unix.
            path.append(File.separator).append(PatchObjectUtil.getPlatformDependentPath(rel.trim()));
            sqlPath = path.toString();
        } catch (RuntimeException e) {
            // A broken patchmd.xml gives no script, with a warning rather than a failure.
            buff = new StringBuffer("Patch ");
            buff.append(patchID).append(": no SQL script is run, ").append(e.getMessage());
            OLogger.warn("OUI-67124", new Object[]{buff.toString()});
        }
    }

    /** @return the SQL script path, or null when there is none */
    public String getSqlPath()
    {
        return sqlPath;
    }
}
