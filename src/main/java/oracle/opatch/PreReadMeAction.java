package oracle.opatch;

/**
 * Shows the patch's pre readme (custom/pre.txt) to the user; nothing when the patch has none.
 */
public class PreReadMeAction {

    private String readMeLocation;

    public PreReadMeAction(String readMeLocation) {
        this.readMeLocation = readMeLocation;
    }

    /**
     * Each call shows the readme again; the location is not checked here.
     */
    public void process() {
        PatchAction.showReadMe("pre", readMeLocation);
    }
}
