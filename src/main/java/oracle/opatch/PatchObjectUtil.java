package oracle.opatch;

import java.io.File;

/**
 * Static helpers for loading patches, for the platform check and for normalising the paths found
 * in the patch's metadata.
 */
public class PatchObjectUtil {

    /** The ARU id of a generic patch, applicable on any platform. */
    private static final String GENERIC_PLATFORM_ID = "2000";

    /** The marker a metadata path may start with to say "relative to the home". */
    private static final String ORACLE_HOME_MARKER = "%ORACLE_HOME%";

    /** Loads the patch found at patchLocation. */
    public static PatchObject loadPatch(String patchLocation)
    {
        OLogger.debug(new StringBuffer("PatchObjectUtil::loadPatch() from \"").append(patchLocation).append("\""));
        return new PatchObject(patchLocation);
    }

    /** Loads the installed patch patchID from the home's inventory. */
    public static PatchObject loadPatch(String oracleHome, String patchID)
    {
        OLogger.debug(new StringBuffer("PatchObjectUtil::loadPatch() patch ").append(patchID)
                      .append(" from home \"").append(oracleHome).append("\""));
        return new PatchObject(oracleHome, patchID);
    }

    /** @return the ARU platform ID of the machine the home runs on */
    public static int getARU_ID(String oracleHome, GenericInventory genericInventory)
    {
        // The platform comes from the machine this runs on, not from the home or the inventory
        // passed in.
        return OUIReplacer.Platform.getCurrentPlatform();
    }

    /**
     * @return true when the patch supports the home's platform: it lists no platform, lists the
     *         generic platform (2000), or lists the home's one
     */
    public static boolean patchApplicableOnPlatform(String oracleHome,
                                                    GenericInventory genericInventory,
                                                    PatchObject patchObject)
    {
        Platform[] platforms = patchObject.getPlatforms();
        // An empty platform list places no restriction, so the platform is not even looked up.
        if (platforms.length == 0) {
            return true;
        }
        String aruID = String.valueOf(getARU_ID(oracleHome, genericInventory));
        for (int i = 0; i < platforms.length; i++) {
            String id = platforms[i].getID();
            // An entry without an id matches nothing and is skipped rather than failing on trim.
            if (id == null) {
                continue;
            }
            // Ids are compared as trimmed strings, so " 46 " in the metadata matches platform 46.
            id = id.trim();
            if (id.equals(GENERIC_PLATFORM_ID) || id.equals(aruID)) {
                return true;
            }
        }
        OLogger.debug(new StringBuffer("PatchObjectUtil::patchApplicableOnPlatform() platform ")
                      .append(aruID).append(" is not listed by patch ").append(patchObject.getPatchID()));
        return false;
    }

    /**
     * @return the home-relative path with the current platform's separators, a leading
     *         "%ORACLE_HOME%" marker and a trailing separator removed ("%ORACLE_HOME%/lib/" gives
     *         "lib")
     */
    public static String filterString(String path)
    {
        String s = getPlatformDependentPath(path);
        if (s.startsWith(ORACLE_HOME_MARKER)) {
            s = s.substring(ORACLE_HOME_MARKER.length());
            // Only one separator after the marker is dropped: "%ORACLE_HOME%//lib" gives "/lib".
            if (s.startsWith(File.separator)) {
                s = s.substring(1);
            }
        }
        // The length check keeps a lone separator ("/") as is rather than turning it into "".
        if (s.length() > 1 && s.endsWith(File.separator)) {
            s = s.substring(0, s.length() - 1);
        }
        return s;
    }

    /** @return the path with the current platform's file separators ("lib/x.o" is "lib\x.o" on Windows) */
    public static String getPlatformDependentPath(String path)
    {
        // Both slash styles map to the current separator, so metadata written either way works.
        return path.replace('/', File.separatorChar).replace('\\', File.separatorChar);
    }
}
