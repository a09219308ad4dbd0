package oracle.sysman.oii.oiii;

/**
 * Stand-in for the installer library's oracle.sysman.oii.oiii.OiiiVersion (a version string);
 * only the members OPatch calls.
 */
public class OiiiVersion {

    private String verString;

    public OiiiVersion(String verString) {
        this.verString = verString;
    }

    public String getVerString() {
        return verString;
    }
}
