package oracle.opatch;

/**
 * Runs the patch's pre script (custom/scripts/pre) with the given arguments and returns its exit
 * code; 0 when the patch has none.
 */
public class PreScriptAction extends PatchAction {

    private String scriptLocation;

    public PreScriptAction(String scriptLocation) {
        // The base action gets null and 0, as this action carries only the script location.
        super(null, 0);
        this.scriptLocation = scriptLocation;
    }

    public int process(String arguments, String topLevelOperation, String topLevelPatchID) {
        // The script's exit code is returned as is; the caller decides what nonzero means.
        return runScript("pre", scriptLocation, arguments, topLevelOperation, topLevelPatchID);
    }

    public String toString() {
        return "[PreScriptAction: \"" + scriptLocation + "\"]";
    }
}
