package oracle.opatch;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * OPatch properties: the user's (the file given with "-property_file"), the bundled ones (the
 * resource oracle/opatch/opatch.properties, when the build carries one) and their merge, in which
 * the user's win. The jar command ("OPatch.JAR_CMD") and the ptlpatch command
 * ("OPatch.PTLPATCH_CMD") are looked up there first, then fall back to defaults.
 */
public class OPatchProperty {

    /**
     * This is a relative name, so Class.getResourceAsStream resolves it in the package of the
     * runtime class.
     */
    private static final String BUNDLED_RESOURCE = "opatch.properties";

    /**
     * The properties of the "-property_file" file; empty when none was given. A file that cannot
     * be read is a RuntimeException.
     */
    public static Properties getUserProperty() {
        Properties prop = new Properties();
        String file = OPatchEnv.getPropertyFile();
        // With no file given, the result is an empty Properties, never null.
        if (file == null || file.equals("")) {
            return prop;
        }
        OLogger.debug(new StringBuffer("OPatchProperty::getUserProperty() reads ").append(file));
        try {
            FileInputStream in = new FileInputStream(file);
            // The inner finally closes the stream even when load fails. An IOException from either
            // load or close becomes the RuntimeException.
            try {
                prop.load(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new RuntimeException(new StringBuffer("Cannot read the property file \"").append(file)
                    .append("\": ").append(e.getMessage()).toString(), e);
        }
        return prop;
    }

    /** The bundled properties; empty when the resource is not there. */
    public Properties getBundledProperty() {
        Properties prop = new Properties();
        InputStream in = getClass().getResourceAsStream(BUNDLED_RESOURCE);
        if (in == null) {
            return prop;
        }
        try {
            try {
                prop.load(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            // A bundled file that cannot be read is only logged; the user's properties and the
            // defaults still apply.
            OLogger.debug(new StringBuffer("OPatchProperty::getBundledProperty() cannot read ")
                    .append(BUNDLED_RESOURCE).append(": ").append(e.getMessage()));
        }
        return prop;
    }

    /** The bundled properties overridden by the user's; either may be null. */
    public static Properties mergeProperties(Properties userProp, Properties bundledProp) {
        // Bundled entries go in first so that a user key replaces them: bundled X=a and user X=b
        // merge to X=b. putAll copies table entries only, not a Properties' defaults.
        Properties merged = new Properties();
        if (bundledProp != null) {
            merged.putAll(bundledProp);
        }
        if (userProp != null) {
            merged.putAll(userProp);
        }
        return merged;
    }

    /**
     * The jar command: the property OPatch.JAR_CMD, else the JDK's jar (-jdk, or the home's jdk),
     * else the jar of the JDK running OPatch, else "" (none available).
     */
    public String getJarCommand(String oracleHome) {
        String jar = OPatchEnv.getOPatchProperties().getProperty("OPatch.JAR_CMD");
        // An empty value counts as unset and falls through to the next source.
        if (jar != null && !jar.equals("")) {
            return jar;
        }
        jar = OPatchEnv.getJarCommandLoc();
        if (!jar.equals("")) {
            return jar;
        }
        // For example, java.home "/opt/jdk/jre" gives "/opt/jdk/jre/bin/jar". A runtime without a
        // jar tool falls through to "".
        File f = new File(System.getProperty("java.home"), "bin" + File.separator
                + (OPatchEnv.isWindows() ? "jar.exe" : "jar"));
        if (f.exists()) {
            return f.getAbsolutePath();
        }
        return "";
    }

    /** The ptlpatch command: the property OPatch.PTLPATCH_CMD, else "ptlpatch" (from the PATH). */
    public String getPtlpatchCommand() {
        String cmd = OPatchEnv.getOPatchProperties().getProperty("OPatch.PTLPATCH_CMD");
        if (cmd != null && !cmd.equals("")) {
            return cmd;
        }
        // A bare name, so the operating system's PATH decides which ptlpatch runs.
        return "ptlpatch";
    }
}
