package oracle.opatch;

/**
 * A WebLogic Server patch a patch depends on (inventory.xml <wls_prereq id=".."/>), or one the
 * middleware home's update command (bsu -report) lists as installed. A prerequisite is marked
 * missing by the CheckPatchApplyDependents check when the middleware home lacks it.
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

    public void setMissing(boolean missing) {
        this.missing = missing;
    }
}
