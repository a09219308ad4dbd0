package oracle.opatch;

/**
 * Checks on the version of the installer library OPatch runs with.
 */
public class OUIVersion {

    public static boolean isOUIGoodForErrEnvVar(String minVersion) {
        throw new UnsupportedOperationException("TODO");
    }
}
