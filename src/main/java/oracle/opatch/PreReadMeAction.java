package oracle.opatch;

/**
 * Shows the patch's pre readme (if the patch ships one) to the user.
 */
public class PreReadMeAction {

    private String readMeLocation;

    public PreReadMeAction(String readMeLocation) {
        this.readMeLocation = readMeLocation;
    }

    public void process() {
        throw new UnsupportedOperationException("TODO");
    }
}
