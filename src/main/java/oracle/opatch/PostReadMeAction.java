package oracle.opatch;

/**
 * Shows the patch's post readme (custom/post.txt) to the user; nothing when the patch has none.
 */
public class PostReadMeAction {

    private String readMeLocation;

    public PostReadMeAction(String readMeLocation) {
        this.readMeLocation = readMeLocation;
    }

    public void process() {
        // Each call shows the readme again; the location is not checked here.
        PatchAction.showReadMe("post", readMeLocation);
    }
}
