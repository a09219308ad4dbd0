package oracle.opatch;

import java.util.ArrayList;

/**
 * A patch's SQL metadata: finds the SQL script to run on apply or rollback.
 */
public class PatchmdXml {

    private String sqlPath;

    /**
     * @param oracleHome the home being patched
     * @param patchLocation the patch area (the patch itself on apply, its backup copy on rollback)
     * @param isApply true for the apply script, false for the rollback script
     * @param copyActions an ArrayList of the patch's CopyAction
     * @param patchID the patch ID
     */
    public PatchmdXml(String oracleHome, String patchLocation, boolean isApply,
                      ArrayList copyActions, String patchID)
    {
        throw new UnsupportedOperationException("TODO");
    }

    /** @return the SQL script path, or null/"" when there is none */
    public String getSqlPath()
    {
        return sqlPath;
    }
}
