package oracle.opatch;

import java.util.Properties;

/**
 * OPatch properties: the user's and the bundled ones and their merge, and the commands (jar,
 * ptlpatch) looked up through them.
 */
public class OPatchProperty {

    public OPatchProperty() {
    }

    public static Properties getUserProperty() {
        throw new UnsupportedOperationException("TODO");
    }

    public Properties getBundledProperty() {
        throw new UnsupportedOperationException("TODO");
    }

    public static Properties mergeProperties(Properties userProp, Properties bundledProp) {
        throw new UnsupportedOperationException("TODO");
    }

    public String getJarCommand(String oracleHome) {
        throw new UnsupportedOperationException("TODO");
    }

    public String getPtlpatchCommand() {
        throw new UnsupportedOperationException("TODO");
    }
}
