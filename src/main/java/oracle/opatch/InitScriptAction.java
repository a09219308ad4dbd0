package oracle.opatch;

/**
 * Runs the patch's init script (if the patch ships one) with the given arguments and returns its exit code.
 */
public class InitScriptAction extends PatchAction {

    private String scriptLocation;

    public InitScriptAction(String scriptLocation) {
        super(null, 0);
        this.scriptLocation = scriptLocation;
    }

    public int process(String arguments, String topLevelOperation, String topLevelPatchID) {
        throw new UnsupportedOperationException("TODO");
    }
}
