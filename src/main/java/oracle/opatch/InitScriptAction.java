package oracle.opatch;

/**
 * Runs the patch's init script (custom/scripts/init) with the given arguments and returns its exit
 * code; 0 when the patch has none.
 */
public class InitScriptAction extends PatchAction {

    private String scriptLocation;

    public InitScriptAction(String scriptLocation) {
        // PatchAction gets null and 0; this action uses only scriptLocation.
        super(null, 0);
        this.scriptLocation = scriptLocation;
    }

    public int process(String arguments, String topLevelOperation, String topLevelPatchID) {
        // The init script's exit code is returned as is, or 0 when the patch has no init script.
        return runScript("init", scriptLocation, arguments, topLevelOperation, topLevelPatchID);
    }

    public String toString() {
        return "[InitScriptAction: \"" + scriptLocation + "\"]";
    }
}
