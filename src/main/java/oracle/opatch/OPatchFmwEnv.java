package oracle.opatch;

/**
 * Environment of a middleware (FMW) home.
 */
public class OPatchFmwEnv
{
    /**
     * Returns the middleware home: -mw_home, else the MW_HOME environment value, else the
     * OPatch.MW_HOME property ("" when none).
     */
    public static String getMwHome()
    {
        // This only forwards; the precedence of the sources is decided in OPatchEnv.
        return OPatchEnv.getMiddlewareHome();
    }
}
