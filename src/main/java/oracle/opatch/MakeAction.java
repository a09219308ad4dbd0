package oracle.opatch;

/**
 * A make (relink) action of a patch component: "cd <home>/<changeDirectory>; make -f <makeFile> <makeTarget>".
 */
public class MakeAction extends PatchAction implements Applicable {

    private String changeDirectory;
    private String makeFile;
    private String makeTarget;

    protected MakeAction(PatchComponent pc, String changeDirectory, String makeFile,
                         String makeTarget, int lineNumber) {
        super(pc, lineNumber);
        this.changeDirectory = changeDirectory;
        this.makeFile = makeFile;
        this.makeTarget = makeTarget;
    }

    public String getChangeDirectory() {
        return changeDirectory;
    }

    public String getMakeFile() {
        return makeFile;
    }

    public String getMakeTarget() {
        return makeTarget;
    }

    /**
     * Returns { make command, directory to run it in } for the local node's make.txt.
     */
    public String[] getLocalMakeCommandEntryForMakeTxt(String oracleHomePath) {
        throw new UnsupportedOperationException("TODO");
    }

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
}
