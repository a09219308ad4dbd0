package oracle.opatch;

/**
 * Replacements for installer-library services: root check, environment lookup, file permissions,
 * and the platform of the machine OPatch runs on.
 */
public class OUIReplacer {

    /** The platform of the machine OPatch runs on. */
    public static class Platform {

        public static int getCurrentPlatform() {
            throw new UnsupportedOperationException("TODO");
        }

        public static String getCurrentPlatformDirectoryName() {
            throw new UnsupportedOperationException("TODO");
        }
    }

    public static boolean isRootAccess(String oracleHome) {
        throw new UnsupportedOperationException("TODO");
    }

    public static String getEnv(String name) {
        throw new UnsupportedOperationException("TODO");
    }

    public static void changePermission(String path, int mode) {
        throw new UnsupportedOperationException("TODO");
    }
}
