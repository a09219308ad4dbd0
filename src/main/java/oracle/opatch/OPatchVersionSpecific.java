package oracle.opatch;

/**
 * Version-specific lists of OPatch: the command words the parser routes.
 */
public class OPatchVersionSpecific {

    /**
     * "lsinv" is listed as a word of its own, next to "lsinventory".
     */
    public static final String[] AVAILABLE_MAIN_CMDS = {
        "apply", "rollback", "lsinventory", "lsinv", "query", "util", "prereq", "version",
        "napply", "nrollback"
    };
}
