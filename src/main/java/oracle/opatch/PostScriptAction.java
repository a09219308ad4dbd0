package oracle.opatch;

/**
 * Runs the patch's post script (custom/scripts/post) with the given arguments and returns its exit
 * code; 0 when the patch has none.
 */
public class PostScriptAction extends PatchAction {

    private String scriptLocation;

    public PostScriptAction(String scriptLocation) {
        // The base action gets null and 0, as this action carries only the script location.
        super(null, 0);
        this.scriptLocation = scriptLocation;
    }

    public int process(String arguments, String topLevelOperation, String topLevelPatchID) {
        // The script's exit code is returned as is; the caller decides what a nonzero code means.
        return runScript("post", scriptLocation, arguments, topLevelOperation, topLevelPatchID);
    }

    public String toString() {
        return "[PostScriptAction: \"" + scriptLocation + "\"]";
    }
}
