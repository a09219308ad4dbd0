package oracle.opatch;

/**
 * A patch action that names the files it touches, so conflicts with installed patches can be found.
 */
public interface ConflictDetectable {

    public boolean conflictDetectable(String oracleHomePath);

    public String[] filesTouched(String oracleHomePath) throws RuntimeException;

    /**
     * oneoffs are the patches to compare against; ArchiveAction accepts null and returns "" for no
     * conflict.
     */
    public String checkConflict(String oracleHomePath, OneOffEntry[] oneoffs) throws RuntimeException;
}
