package oracle.opatch;

import java.io.IOException;

/**
 * A patch action whose result in the Oracle home can be compared with the patch's payload.
 */
public interface Verifiable {

    public boolean verify(String oracleHomePath, String patchLocation) throws IOException;
}
