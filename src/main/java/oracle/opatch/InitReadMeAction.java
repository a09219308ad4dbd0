package oracle.opatch;

/**
 * Shows the patch's init readme (custom/init.txt) to the user; nothing when the patch has none.
 */
public class InitReadMeAction {

    private String readMeLocation;

    public InitReadMeAction(String readMeLocation) {
        this.readMeLocation = readMeLocation;
    }

    public void process() {
        // Shown under the name "init"; when the patch has no init readme nothing is printed.
        PatchAction.showReadMe("init", readMeLocation);
    }
}
