package oracle.sysman.oii.oiip.oiipg;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * Stand-in for the installer library's oracle.sysman.oii.oiip.oiipg.OiipgPropertyLoader (location
 * of the central inventory pointer); only the members OPatch calls. It reads the inventory pointer
 * file named by the system property oracle.installer.invPtrLoc (default /etc/oraInst.loc).
 */
public class OiipgPropertyLoader {

    /** The central inventory location (inventory_loc of the pointer file), or null. */
    public String getLocationFileLoc() {
        String ptr = System.getProperty("oracle.installer.invPtrLoc");
        if (ptr == null || ptr.equals("")) {
            ptr = "/etc/oraInst.loc";
        }
        Properties prop = new Properties();
        try {
            FileInputStream in = new FileInputStream(ptr);
            try {
                prop.load(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return null;
        }
        return prop.getProperty("inventory_loc");
    }
}
