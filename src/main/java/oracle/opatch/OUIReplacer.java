package oracle.opatch;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.util.HashSet;

/**
 * Replacements for installer-library services: root check, environment lookup, file permissions,
 * and the platform of the machine OPatch runs on.
 */
public class OUIReplacer {

    /**
     * The platform of the machine OPatch runs on, as an ARU platform id (the system property
     * OPatch.PLATFORM_ID, when numeric, overrides it) and the name of its folder under oui/lib.
     */
    public static class Platform {

        /**
         * The default "" keeps the startsWith checks below false when the property is unset,
         * instead of failing on null.
         */
        private static final String OS = System.getProperty("os.name", "").toLowerCase();
        private static final String ARCH = System.getProperty("os.arch", "").toLowerCase();
        /**
         * Both spellings of each architecture are accepted, so either name the JVM reports
         * matches.
         */
        private static final boolean X86_64 = ARCH.equals("amd64") || ARCH.equals("x86_64");
        private static final boolean X86 = ARCH.equals("x86") || ARCH.equals("i386") || ARCH.equals("i686");

        /** The ARU id of this machine: Linux x86-64 226, Linux x86 46; 0 for any other machine. */
        public static int getCurrentPlatform() {
            // A numeric OPatch.PLATFORM_ID wins over detection, even for a Linux machine;
            // surrounding blanks are trimmed and a negative number is accepted.
            String id = System.getProperty("OPatch.PLATFORM_ID");
            if (id != null) {
                try {
                    return Integer.parseInt(id.trim());
                } catch (NumberFormatException e) {
                    // A non-numeric override is only logged, and detection below decides.
                    OLogger.debug(new StringBuffer("OUIReplacer.Platform: OPatch.PLATFORM_ID \"")
                            .append(id).append("\" is not a number"));
                }
            }
            if (OS.startsWith("linux") && X86_64) {
                return 226;
            }
            if (OS.startsWith("linux") && X86) {
                return 46;
            }
            return 0;
        }

        /** linux64 (x86-64), linux (x86), else <os name>_<arch>, e.g. linux_aarch64. */
        public static String getCurrentPlatformDirectoryName() {
            if (OS.startsWith("linux") && X86_64) {
                return "linux64";
            }
            if (OS.startsWith("linux") && X86) {
                return "linux";
            }
            // Whitespace is removed from the OS name: "mac os x" on "aarch64" gives
            // "macosx_aarch64".
            return new StringBuffer(OS.replaceAll("\\s", "")).append("_").append(ARCH).toString();
        }
    }

    /** True when the user running OPatch is root (never on Windows). */
    public static boolean isRootAccess(String oracleHome) {
        // A '/' separator stands for any non-Windows system; the user name must be exactly "root".
        return File.separatorChar == '/' && "root".equals(System.getProperty("user.name"));
    }

    /** The environment variable's value, or null. */
    public static String getEnv(String name) {
        return System.getenv(name);
    }

    /**
     * Sets the file's permissions to the Unix mode (e.g. 0710); no-op where the file system has
     * no POSIX permissions. A failure is a RuntimeException.
     */
    public static void changePermission(String path, int mode) {
        File f = new File(path);
        // Index i holds the permission of bit 1 << i, so bit 0 (0001) is others-execute and bit 8
        // (0400) is owner-read. For 0710 this gives owner read, write and execute plus group
        // execute. Bits above 0777 (setuid, setgid, sticky) are ignored, since only nine bits are
        // tested.
        PosixFilePermission[] bits = {
            PosixFilePermission.OTHERS_EXECUTE, PosixFilePermission.OTHERS_WRITE,
            PosixFilePermission.OTHERS_READ, PosixFilePermission.GROUP_EXECUTE,
            PosixFilePermission.GROUP_WRITE, PosixFilePermission.GROUP_READ,
            PosixFilePermission.OWNER_EXECUTE, PosixFilePermission.OWNER_WRITE,
            PosixFilePermission.OWNER_READ
        };
        HashSet perms = new HashSet();
        for (int i = 0; i < bits.length; i++) {
            if ((mode & (1 << i)) != 0) {
                perms.add(bits[i]);
            }
        }
        try {
            // The set replaces all nine permissions, so any bit not in mode is cleared.
            Files.setPosixFilePermissions(f.toPath(), perms);
        } catch (UnsupportedOperationException e) {
            OLogger.debug(new StringBuffer("OUIReplacer::changePermission() no POSIX permissions for ").append(path));
        } catch (IOException e) {
            throw new RuntimeException(new StringBuffer("Cannot change the permissions of \"").append(path)
                    .append("\": ").append(e.getMessage()).toString(), e);
        }
    }
}
