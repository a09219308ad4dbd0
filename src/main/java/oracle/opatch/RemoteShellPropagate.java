package oracle.opatch;

/**
 * A patch action whose changed file is carried to the other nodes of a cluster home.
 */
public interface RemoteShellPropagate {

    /**
     * Returns the file carried to the other nodes for this home.
     */
    public String getFilePathToPropagate(String oracleHomePath) throws RuntimeException;
}
