package oracle.opatch.opatchprereq;

import oracle.opatch.PatchObject;
import oracle.opatch.PatchObjectUtil;

/**
 * Entry class of the prereq command: names the prerequisite checks it runs
 * (CheckStandAloneHome, CheckApplicableProduct; any case) and runs one through PrereqAPI. The
 * prereq options (CmdLineOptions) would be handed to static methods of the same name here; the
 * checks take none.
 */
public class PQSession
{
    /** The checks "opatch prereq <check>" runs. */
    private static final String[] CHECKS = { "CheckStandAloneHome", "CheckApplicableProduct" };

    /**
     * Returns the check the given word names (any case), or null when it names none.
     */
    public static String getCheck(String word)
    {
        // The match ignores case but returns the check's own spelling, because runCheck compares
        // it exactly; a null word matches nothing.
        for (int i = 0; i < CHECKS.length; i++) {
            if (CHECKS[i].equalsIgnoreCase(word)) {
                return CHECKS[i];
            }
        }
        return null;
    }

    /**
     * Runs the named check on the home; CheckApplicableProduct checks the patch at
     * patchLocation.
     */
    public static PrereqResult runCheck(String check, String oracleHomePath, String patchLocation)
    {
        // check must not be null; any name other than CheckStandAloneHome runs
        // CheckApplicableProduct.
        if (check.equals("CheckStandAloneHome")) {
            return PrereqAPI.checkStandAloneHome(oracleHomePath);
        }
        // The patch is loaded only for CheckApplicableProduct.
        PatchObject patchObject = PatchObjectUtil.loadPatch(patchLocation);
        return PrereqAPI.checkApplicableProduct(oracleHomePath, patchObject);
    }
}
