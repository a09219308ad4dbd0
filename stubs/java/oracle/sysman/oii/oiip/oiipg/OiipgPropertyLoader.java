package oracle.sysman.oii.oiip.oiipg;

/**
 * Stand-in for the installer library's oracle.sysman.oii.oiip.oiipg.OiipgPropertyLoader (location
 * of the central inventory pointer); only the members OPatch calls.
 */
public class OiipgPropertyLoader {

    public OiipgPropertyLoader() {
    }

    public String getLocationFileLoc() {
        throw new UnsupportedOperationException("TODO");
    }
}
