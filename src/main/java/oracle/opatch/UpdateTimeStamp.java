package oracle.opatch;

/**
 * Rebuilds an archive with fresh entry timestamps before it is copied.
 */
public class UpdateTimeStamp {

    public static boolean isArchive(String name) {
        throw new UnsupportedOperationException("TODO");
    }

    public static void updateTime(String src, String dst, long time) {
        throw new UnsupportedOperationException("TODO");
    }
}
