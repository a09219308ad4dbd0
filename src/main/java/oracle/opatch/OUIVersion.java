package oracle.opatch;

import java.util.ResourceBundle;
import java.util.StringTokenizer;

/**
 * Checks on the version of the installer library OPatch runs with (the INSTALLER_VERSION of the
 * resource bundle "OUIVersion").
 */
public class OUIVersion {

    /**
     * True when the installer's version is at least minVersion, compared number by number
     * ("10.2.0.4.0" < "11.2.0.1.0"); false when the version cannot be read.
     */
    public static boolean isOUIGoodForErrEnvVar(String minVersion) {
        String ver;
        try {
            ver = ResourceBundle.getBundle("OUIVersion").getString("INSTALLER_VERSION");
        } catch (RuntimeException e) {
            OLogger.debug(new StringBuffer("OUIVersion: cannot read INSTALLER_VERSION: ").append(e.getMessage()));
            return false;
        }
        StringTokenizer have = new StringTokenizer(ver.trim(), ".");
        StringTokenizer need = new StringTokenizer(minVersion, ".");
        try {
            while (have.hasMoreTokens() || need.hasMoreTokens()) {
                int h = have.hasMoreTokens() ? Integer.parseInt(have.nextToken()) : 0;
                int n = need.hasMoreTokens() ? Integer.parseInt(need.nextToken()) : 0;
                if (h != n) {
                    return h > n;
                }
            }
        } catch (NumberFormatException e) {
            // Any non-numeric part in either version fails the check.
            return false;
        }
        return true;
    }
}
