package oracle.opatch;

/**
 * A WebLogic Server patch a patch depends on (or one found in the WLS home).
 */
public class WLSPatch {

    private String patchID;
    private boolean required;
    private boolean missing = false;

    public WLSPatch(String patchID, boolean required) {
        this.patchID = patchID;
        this.required = required;
    }

    public String getPatchID() {
        return patchID;
    }

    public boolean isRequired() {
        return required;
    }

    public boolean isMissing() {
        return missing;
    }
}
