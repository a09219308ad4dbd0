package oracle.opatch;

import java.io.IOException;

/**
 * An archive action of a patch component: replaces one member of an archive (ar library) in the home.
 */
public class ArchiveAction extends PatchAction
        implements Applicable, Restorable, Rollbackable, RemoteShellPropagate, ConflictDetectable, Verifiable {

    private long sizeDiff = 0L;

    protected ArchiveAction(PatchComponent pc, int lineNumber) {
        super(pc, lineNumber);
    }

    public String getRelativeArchivePath() {
        throw new UnsupportedOperationException("TODO");
    }

    /**
     * Takes over the members of another action on the same archive, so they are replaced in one go.
     */
    public void club(ArchiveAction other) {
        throw new UnsupportedOperationException("TODO");
    }

    public long getSizeDiff() {
        return sizeDiff;
    }

    public void setSizeDiff(long sizeDiff) {
        this.sizeDiff = sizeDiff;
    }

    public String printAction(String oracleHomePath) {
        throw new UnsupportedOperationException("TODO");
    }

    // Applicable

    public boolean applicable(String oracleHomePath, String patchLocation) {
        throw new UnsupportedOperationException("TODO");
    }

    public void apply(String oracleHomePath, String patchLocation) throws RuntimeException {
        throw new UnsupportedOperationException("TODO");
    }

    public String getApplyDescription(String oracleHomePath) {
        throw new UnsupportedOperationException("TODO");
    }

    public String getApplicableDesc(String oracleHomePath, String owningComp) {
        throw new UnsupportedOperationException("TODO");
    }

    // Restorable

    public boolean restorable(String oracleHomePath, String cookedPatchID) {
        throw new UnsupportedOperationException("TODO");
    }

    public void backupForRestore(String oracleHomePath, String cookedPatchID) throws RuntimeException {
        throw new UnsupportedOperationException("TODO");
    }

    public void restore(String oracleHomePath, String sessionID, boolean apply,
                        boolean rollback, String cookedPatchID) throws RuntimeException {
        throw new UnsupportedOperationException("TODO");
    }

    public String getBackupForRestoreDesc(String oracleHomePath, String cookedPatchID) {
        throw new UnsupportedOperationException("TODO");
    }

    // Rollbackable

    public boolean rollbackable(String oracleHomePath, String cookedPatchID) {
        throw new UnsupportedOperationException("TODO");
    }

    public void backupForRollback(String oracleHomePath, String cookedPatchID) throws RuntimeException {
        throw new UnsupportedOperationException("TODO");
    }

    public void rollback(String oracleHomePath, String cookedPatchID) throws RuntimeException {
        throw new UnsupportedOperationException("TODO");
    }

    public String getRollbackScriptEntry(String oracleHomePath, String cookedPatchID) throws NullPointerException {
        throw new UnsupportedOperationException("TODO");
    }

    public String getRollbackableDesc(String oracleHomePath, String owningComp) {
        throw new UnsupportedOperationException("TODO");
    }

    public String getBackupForRollbackDesc(String oracleHomePath) {
        throw new UnsupportedOperationException("TODO");
    }

    public String getRollbackDescription(String oracleHomePath) {
        throw new UnsupportedOperationException("TODO");
    }

    // RemoteShellPropagate

    public String getFilePathToPropagate(String oracleHomePath) throws RuntimeException {
        throw new UnsupportedOperationException("TODO");
    }

    // ConflictDetectable

    public boolean conflictDetectable(String oracleHomePath) {
        throw new UnsupportedOperationException("TODO");
    }

    public String[] filesTouched(String oracleHomePath) throws RuntimeException {
        throw new UnsupportedOperationException("TODO");
    }

    public String checkConflict(String oracleHomePath, OneOffEntry[] oneoffs) throws RuntimeException {
        throw new UnsupportedOperationException("TODO");
    }

    // Verifiable

    public boolean verify(String oracleHomePath, String patchLocation) throws IOException {
        throw new UnsupportedOperationException("TODO");
    }
}
