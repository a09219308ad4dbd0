package oracle.opatch;

/**
 * Shows the patch's init readme (if the patch ships one) to the user.
 */
public class InitReadMeAction {

    private String readMeLocation;

    public InitReadMeAction(String readMeLocation) {
        this.readMeLocation = readMeLocation;
    }

    public void process() {
        throw new UnsupportedOperationException("TODO");
    }
}
