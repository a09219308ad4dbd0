package oracle.opatch;

/**
 * Runs the patch's post script (if the patch ships one) with the given arguments and returns its exit code.
 */
public class PostScriptAction extends PatchAction {

    private String scriptLocation;

    public PostScriptAction(String scriptLocation) {
        super(null, 0);
        this.scriptLocation = scriptLocation;
    }

    public int process(String arguments, String topLevelOperation, String topLevelPatchID) {
        throw new UnsupportedOperationException("TODO");
    }
}
