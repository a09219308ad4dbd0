package oracle.opatch;

/**
 * A patch action that can be checked against and applied to an Oracle home.
 */
public interface Applicable {

    public boolean applicable(String oracleHomePath, String patchLocation);

    /**
     * RuntimeException is unchecked, so this throws clause only documents how apply reports
     * failure.
     */
    public void apply(String oracleHomePath, String patchLocation) throws RuntimeException;

    public String getApplyDescription(String oracleHomePath);

    public String getApplicableDesc(String oracleHomePath, String owningComp);
}
