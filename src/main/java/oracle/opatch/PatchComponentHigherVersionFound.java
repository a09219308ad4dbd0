package oracle.opatch;

/**
 * Marks a patch component that the home's inventory has at a higher version than the patch names.
 */
public class PatchComponentHigherVersionFound extends PatchComponent {

    private String higherVersion;

    PatchComponentHigherVersionFound(String name, String version, String higherVersion) {
        // Never optional. version is the one the patch names; higherVersion is the one the home
        // has.
        super(name, version, false);
        this.higherVersion = higherVersion;
    }

    public String getHigherVersion() {
        return higherVersion;
    }
}
