package oracle.opatch;

/**
 * Environment of a middleware (FMW) home.
 */
public class OPatchFmwEnv
{
    /**
     * Returns the middleware home.
     */
    public static String getMwHome()
    {
        throw new UnsupportedOperationException("TODO");
    }
}
