package oracle.opatch;

/**
 * Marks a patch component that the home's inventory has at a higher version than the patch names.
 */
public class PatchComponentHigherVersionFound extends PatchComponent {

    private String higherVersion;

    public String getHigerVersion() {
        return higherVersion;
    }
}
