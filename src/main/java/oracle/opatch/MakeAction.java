package oracle.opatch;

import java.io.File;
import java.io.IOException;

/**
 * A make (relink) action of a patch component: "cd <home>/<changeDirectory>; make -f <makeFile>
 * <makeTarget> ORACLE_HOME=<home>". Two make actions are equal, and ordered, by that command, so
 * a relink asked for by several actions runs once. Not Rollbackable: a rollback runs the make
 * actions again after the files are back.
 */
public class MakeAction extends PatchAction implements Applicable, Comparable {

    private String changeDirectory;
    private String makeFile;
    private String makeTarget;

    protected MakeAction(PatchComponent pc, String changeDirectory, String makeFile,
                         String makeTarget, int lineNumber) {
        super(pc, lineNumber);
        // Only the directory is filtered. The make file and target are kept exactly as given.
        this.changeDirectory = PatchObjectUtil.filterString(changeDirectory);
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

    private String getMakeDirectory(String oracleHomePath) {
        // changeDirectory is taken as relative to the home and joined with the platform separator.
        return oracleHomePath + File.separator + changeDirectory;
    }

    /**
     * Returns { make command, directory to run it in } for the local node's make.txt.
     */
    public String[] getLocalMakeCommandEntryForMakeTxt(String oracleHomePath) {
        StringBuffer cmd = new StringBuffer("make -f ");
        cmd.append(makeFile).append(" ").append(makeTarget);
        // ORACLE_HOME is passed to make as a variable on the command line, not through the
        // environment.
        cmd.append(" ORACLE_HOME=").append(oracleHomePath);
        return new String[]{cmd.toString(), getMakeDirectory(oracleHomePath)};
    }

    /**
     * True when the folder and its make file exist in the home.
     */
    public boolean applicable(String oracleHomePath, String patchLocation) {
        File mf = new File(getMakeDirectory(oracleHomePath), makeFile);
        // isFile is false when the folder is missing, when the file is missing, or when a
        // directory has the make file's name.
        boolean ok = mf.isFile();
        OLogger.debug(new StringBuffer("MakeAction::applicable() ").append(mf.getPath()).append(" ").append(ok));
        return ok;
    }

    /**
     * Runs the make command in its folder; a non-zero exit is a RuntimeException carrying make's
     * output.
     */
    public void apply(String oracleHomePath, String patchLocation) throws RuntimeException {
        String dir = getMakeDirectory(oracleHomePath);
        String[] cmd = {"make", "-f", makeFile, makeTarget, "ORACLE_HOME=" + oracleHomePath};
        OLogger.info("OUI-67124", new Object[]{"Running make for target " + makeTarget});
        StringBuffer output = new StringBuffer();
        int rc;
        try {
            rc = runCommand(cmd, dir, null, null, output);
        } catch (IOException e) {
            output.append(e.getMessage());
            // An IOException counts as exit -1, so it fails the same way as a bad exit and its
            // message goes into the output.
            rc = -1;
        }
        // Make's output goes to the log whether or not make succeeded.
        OLogger.printlnOnLog(output.toString());
        if (rc != 0) {
            StringBuffer buff = new StringBuffer("Make failed to invoke \"");
            buff.append(getLocalMakeCommandEntryForMakeTxt(oracleHomePath)[0]);
            buff.append("\" in \"").append(dir).append("\" (exit ").append(rc).append("): ");
            buff.append(output.toString().trim());
            throw new RuntimeException(buff.toString());
        }
    }

    public String getApplyDescription(String oracleHomePath) {
        return "Relink the target " + makeTarget + " inside ORACLE_HOME.";
    }

    public String getApplicableDesc(String oracleHomePath, String owningComp) {
        StringBuffer buff = new StringBuffer("'");
        buff.append(owningComp).append("': Cannot relink the target '").append(makeTarget);
        buff.append("' using the make file '").append(new File(getMakeDirectory(oracleHomePath), makeFile).getPath());
        buff.append("'");
        return buff.toString();
    }

    // the command without the home: what makes two make actions the same
    private String getCommandKey() {
        // The home is left out, so actions of different components with the same directory, make
        // file and target compare equal. The directory is compared in its filtered form.
        return changeDirectory + ";make -f " + makeFile + " " + makeTarget;
    }

    public int compareTo(Object o) {
        // Any argument that is not a MakeAction throws ClassCastException.
        return getCommandKey().compareTo(((MakeAction) o).getCommandKey());
    }

    public boolean equals(Object o) {
        // equals, hashCode and compareTo all use the same key, so sets and sorted collections
        // treat duplicates alike.
        return (o instanceof MakeAction) && getCommandKey().equals(((MakeAction) o).getCommandKey());
    }

    public int hashCode() {
        return getCommandKey().hashCode();
    }

    public String toString() {
        StringBuffer buff = new StringBuffer("[MakeAction: cd=\"");
        buff.append(changeDirectory).append("\", mf=\"").append(makeFile);
        buff.append("\", target=\"").append(makeTarget).append("\", lineNumber=\"").append(lineNumber);
        buff.append("\", rawMakeAction=\"").append(getRawActionEntry()).append("\"]");
        return buff.toString();
    }
}
