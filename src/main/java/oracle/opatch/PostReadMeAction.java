package oracle.opatch;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Shows the patch's post readme (custom/post.txt) to the user; nothing when the patch has none.
 */
public class PostReadMeAction {

    private String readMeLocation;

    public PostReadMeAction(String readMeLocation) {
        this.readMeLocation = readMeLocation;
    }

    public void process() {
        OLogger.debug(new StringBuffer("PostReadMeAction::process() \"").append(readMeLocation).append("\""));
        if (readMeLocation == null || !new File(readMeLocation).isFile()) {
            return;
        }
        try {
            InputStream in = new FileInputStream(readMeLocation);
            try {
                OLogger.println(new String(PatchAction.readAll(in)));
            } finally {
                in.close();
            }
        } catch (IOException e) {
            OLogger.warn("OUI-67124", new Object[]{"Cannot read the file " + readMeLocation});
        }
    }
}
