package oracle.opatch;

/**
 * Shows the patch's post readme (if the patch ships one) to the user.
 */
public class PostReadMeAction {

    private String readMeLocation;

    public PostReadMeAction(String readMeLocation) {
        this.readMeLocation = readMeLocation;
    }

    public void process() {
        throw new UnsupportedOperationException("TODO");
    }
}
