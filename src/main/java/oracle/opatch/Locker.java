package oracle.opatch;

import java.io.IOException;

/**
 * The home's lock owner file, written when a session loads the inventory and released at its end.
 */
public class Locker {

    public static void writeOwnerInfo(String oracleHome, String patchID, String sessionName)
            throws IOException {
        throw new UnsupportedOperationException("TODO");
    }

    public static void release(String oracleHome) {
        throw new UnsupportedOperationException("TODO");
    }
}
