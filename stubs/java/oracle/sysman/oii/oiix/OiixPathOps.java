package oracle.sysman.oii.oiix;

import java.io.File;

/**
 * Stand-in for the installer library's oracle.sysman.oii.oiix.OiixPathOps (path helpers);
 * only the members OPatch calls.
 */
public class OiixPathOps {

    public static String concatPath(String dir, String name) {
        return new File(dir, name).getPath();
    }

    public static String getNativeForm(String path) {
        return new File(path).getPath();
    }
}
