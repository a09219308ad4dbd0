package oracle.opatch;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * An archive action of a patch component: replaces one member (object) of an archive (an "ar"
 * library, <home>/<path>/<name>) with the patch's file <patch>/files/<fileName>, using the "ar"
 * command found on the PATH. For rollback the old member is saved as
 * .patch_storage/<cooked id>/files/<fileName>, or, when the archive had no such member, an empty
 * marker <fileName>_opatch_<cooked id> is left so that rollback deletes the member. fileName ends
 * with the member's name, as "ar" names a member after its file. Actions on the same archive can
 * be clubbed: the first then does the work of all of them in one "ar" call.
 */
public class ArchiveAction extends PatchAction
        implements Applicable, Restorable, Rollbackable, RemoteShellPropagate, ConflictDetectable, Verifiable {

    private String archiveName;
    private String path;
    private String objectName;
    private String fileName;

    /**
     * Stays 0 unless verify finds a difference; it is not reset by a later verify that matches.
     */
    private long sizeDiff = 0L;

    // the actions this one works for (club), and the one that works for this action
    private ArrayList clubbed = new ArrayList();
    /**
     * Non-null means this action does nothing itself in apply, the backups, restore and rollback.
     */
    private ArchiveAction clubbedInto = null;

    private String nonApplicableDesc;
    private String nonRollbackableDesc;
    private String backupForRollbackFailureDesc;

    protected ArchiveAction(PatchComponent pc, String archiveName, String path, String objectName,
                            String fileName, int lineNumber) {
        super(pc, lineNumber);
        this.archiveName = archiveName;
        this.path = PatchObjectUtil.filterString(path);
        this.objectName = objectName;
        // fileName is made platform-dependent here, so the File.separator joins below give one
        // separator style.
        this.fileName = PatchObjectUtil.getPlatformDependentPath(fileName);
    }

    public String getPath() {
        return path;
    }

    public String getFilename() {
        return fileName;
    }

    /**
     * <path>/<name>: the archive relative to the home.
     */
    public String getRelativeArchivePath() {
        return path + File.separator + archiveName;
    }

    public String getArchivePath(String oracleHomePath) {
        return oracleHomePath + File.separator + getRelativeArchivePath();
    }

    public String getSourceFile(String patchLocation) {
        return patchLocation + File.separator + "files" + File.separator + fileName;
    }

    /**
     * The rollback copy is keyed by fileName alone, under the cooked ID's rollback folder.
     */
    private String getRollbackFile(String oracleHomePath, String cookedPatchID) {
        return OPatchEnv.getRollbackDirectoryPath(oracleHomePath, cookedPatchID) + File.separator + fileName;
    }

    private String getRestoreFile(String oracleHomePath, String cookedPatchID) {
        return OPatchEnv.getBackupDirectoryPath(oracleHomePath, cookedPatchID) + File.separator
                + getRelativeArchivePath();
    }

    /**
     * Takes over the member of another action on the same archive, so they are replaced in one
     * go; the other action then leaves its apply, backups and rollback to this one.
     */
    public void club(ArchiveAction other) {
        // An action already clubbed into another is not taken again. The other action's archive is
        // not compared; apply puts every member into this action's archive.
        if (other == this || other.clubbedInto != null) {
            return;
        }
        clubbed.add(other);
        other.clubbedInto = this;
        OLogger.debug(new StringBuffer("ArchiveAction::club() ").append(other.fileName).append(" with ").append(fileName));
    }

    // this action and the ones clubbed with it
    private ArrayList getMembers() {
        ArrayList members = new ArrayList();
        // This action comes first, so its member leads the "ar" arguments and error messages.
        members.add(this);
        members.addAll(clubbed);
        return members;
    }

    private boolean isDoneByAnother(String what) {
        if (clubbedInto != null) {
            OLogger.debug(new StringBuffer("ArchiveAction::").append(what).append("() ").append(fileName)
                    .append(" is done by the clubbed action of ").append(clubbedInto.fileName));
            return true;
        }
        return false;
    }

    public long getSizeDiff() {
        return sizeDiff;
    }

    public void setSizeDiff(long sizeDiff) {
        this.sizeDiff = sizeDiff;
    }

    public String printAction(String oracleHomePath) {
        StringBuffer buff = new StringBuffer("   Update archive ");
        buff.append(getArchivePath(oracleHomePath));
        buff.append(" with ");
        buff.append(objectName);
        buff.append(" from ");
        buff.append(fileName);
        buff.append("\n");
        return buff.toString();
    }

    public String toString() {
        StringBuffer buff = new StringBuffer("[ArchiveAction: name=\"");
        buff.append(archiveName).append("\", path=\"").append(path);
        buff.append("\", object=\"").append(objectName).append("\", fileName=\"").append(fileName);
        buff.append("\", lineNumber=\"").append(lineNumber);
        buff.append("\", rawArchiveAction=\"").append(getRawActionEntry()).append("\"]");
        return buff.toString();
    }

    // runs "ar <args>"; a failure is a RuntimeException with the message and ar's output
    private static void ar(String[] args, File outFile, String failure) throws RuntimeException {
        // Builds "ar" followed by args, e.g. {"rc", archive, src} becomes "ar rc archive src".
        String[] cmd = new String[args.length + 1];
        cmd[0] = "ar";
        System.arraycopy(args, 0, cmd, 1, args.length);
        StringBuffer output = new StringBuffer();
        int rc;
        try {
            rc = runCommand(cmd, null, null, outFile, output);
        } catch (IOException e) {
            output.append(e.getMessage());
            // A failure to start the command takes the same error path as a non-zero exit code.
            rc = -1;
        }
        if (rc != 0) {
            throw new RuntimeException(failure + "... '" + output.toString().trim() + "'");
        }
    }

    // whether the archive has the member (false when there is no archive)
    private static boolean hasMember(String archive, String member) {
        // No archive means no member, so backupForRollback leaves the marker and verify gives up.
        if (!new File(archive).isFile()) {
            return false;
        }
        StringBuffer output = new StringBuffer();
        try {
            if (runCommand(new String[]{"ar", "t", archive}, null, null, null, output) != 0) {
                throw new RuntimeException("Cannot list the archive " + archive + "... '"
                        + output.toString().trim() + "'");
            }
        } catch (IOException e) {
            throw new RuntimeException("Cannot list the archive " + archive + "... '" + e.getMessage() + "'");
        }
        // "ar t" prints one member name per line; only an exact line match counts.
        String[] lines = output.toString().split("\n");
        for (int i = 0; i < lines.length; i++) {
            if (lines[i].equals(member)) {
                return true;
            }
        }
        return false;
    }

    // Applicable

    public boolean applicable(String oracleHomePath, String patchLocation) {
        File src = new File(getSourceFile(patchLocation));
        File archive = new File(getArchivePath(oracleHomePath));
        OLogger.debug(new StringBuffer("ArchiveAction::applicable() src = \"").append(src.getPath())
                .append("\", archive = \"").append(archive.getPath()).append("\""));
        // Only the files are checked here; the "ar" command itself is not looked for.
        if (!src.isFile() || !src.canRead()) {
            nonApplicableDesc = "Archive Action: Source file \"" + src.getPath() + "\" does not exist or is not readable";
            return false;
        }
        if (!archive.isFile() || !archive.canWrite()) {
            nonApplicableDesc = "Archive Action: Archive \"" + archive.getPath() + "\" does not exist or is not writeable";
            return false;
        }
        return true;
    }

    /**
     * Puts the member (and those of the clubbed actions) into the archive with "ar rc".
     */
    public void apply(String oracleHomePath, String patchLocation) throws RuntimeException {
        if (isDoneByAnother("apply")) {
            return;
        }
        String archive = getArchivePath(oracleHomePath);
        ArrayList members = getMembers();
        // Holds "rc", the archive, then one patch file per member; with one clubbed action, {"rc",
        // archive, src1, src2}. "r" adds or replaces the member named after each file, "c" creates
        // the archive without a warning.
        String[] args = new String[members.size() + 2];
        args[0] = "rc";
        args[1] = archive;
        StringBuffer sources = new StringBuffer();
        for (int i = 0; i < members.size(); i++) {
            ArchiveAction aa = (ArchiveAction) members.get(i);
            args[i + 2] = aa.getSourceFile(patchLocation);
            sources.append(i == 0 ? "" : " ").append(args[i + 2]);
            // Logged for every member even when the rule below stops the write.
            OLogger.info("OUI-67124", new Object[]{"Updating archive file \"" + archive + "\" with \""
                    + aa.getRelativeArchivePath() + File.separator + aa.objectName + "\""});
        }
        // When the rule says not to write the system, apply returns normally without touching the
        // archive.
        if (!Rules.SystemWrite_continue()) {
            OLogger.debug(new StringBuffer("ArchiveAction::apply() skips updating ").append(archive));
            return;
        }
        OLogger.logTime(new StringBuffer("Start Archive Action at "));
        ar(args, null, "Archive not applied " + sources + " to " + archive);
        OLogger.logTime(new StringBuffer("Finish Archive Action at "));
    }

    public String getApplyDescription(String oracleHomePath) {
        return "Put the member into the archive inside ORACLE_HOME from the patch.";
    }

    public String getApplicableDesc(String oracleHomePath, String owningComp) {
        return nonApplicableDesc + "\n'" + owningComp + "': Cannot update the archive '"
                + getArchivePath(oracleHomePath) + "' with '" + objectName + "'";
    }

    // Restorable

    public boolean restorable(String oracleHomePath, String cookedPatchID) {
        File archive = new File(getArchivePath(oracleHomePath));
        // A missing archive counts as restorable; backupForRestore then skips it.
        if (archive.exists() && !archive.canRead()) {
            return false;
        }
        File parent = new File(getRestoreFile(oracleHomePath, cookedPatchID)).getParentFile();
        // Creates the backup folder as a side effect of the check.
        if (!parent.exists()) {
            parent.mkdirs();
        }
        return parent.exists() && parent.canWrite();
    }

    /**
     * Copies the whole archive to .patch_storage/<cooked id>/backup/<path>/<name>.
     */
    public void backupForRestore(String oracleHomePath, String cookedPatchID) throws RuntimeException {
        if (isDoneByAnother("backupForRestore")) {
            return;
        }
        File src = new File(getArchivePath(oracleHomePath));
        // With no archive no copy is made, so restore later finds nothing and leaves the home as
        // it is.
        if (!src.exists() || !src.canRead()) {
            OLogger.debug(new StringBuffer("ArchiveAction::backupForRestore(): \"").append(src.getPath())
                    .append("\" does not exist, do not back up"));
            return;
        }
        try {
            SystemCall.backupFile(src, new File(getRestoreFile(oracleHomePath, cookedPatchID)));
        } catch (Throwable t) {
            // Any Throwable, an Error included, goes on as a RuntimeException with the original
            // stack trace, as this method declares only that.
            RuntimeException e = new RuntimeException(t.getMessage());
            e.setStackTrace(t.getStackTrace());
            throw e;
        }
    }

    public void restore(String oracleHomePath, String sessionID, boolean apply,
                        boolean rollback, String cookedPatchID) throws RuntimeException {
        if (isDoneByAnother("restore")) {
            return;
        }
        // The copy is looked up under sessionID; cookedPatchID is not used here.
        File src = new File(getRestoreFile(oracleHomePath, sessionID));
        OLogger.debug(new StringBuffer("ArchiveAction::restore() from \"").append(src.getPath()).append("\""));
        if (src.exists()) {
            SystemCall.copyFile(src, new File(getArchivePath(oracleHomePath)), false);
        }
    }

    public String getBackupForRestoreDesc(String oracleHomePath, String cookedPatchID) {
        return getArchivePath(oracleHomePath);
    }

    // Rollbackable

    public boolean rollbackable(String oracleHomePath, String cookedPatchID) {
        File backup = new File(getRollbackFile(oracleHomePath, cookedPatchID));
        File marker = new File(backup.getPath() + "_opatch_" + cookedPatchID);
        File archive = new File(getArchivePath(oracleHomePath));
        // Either a saved member or the marker is enough for rollback.
        if (!(backup.isFile() && backup.canRead()) && !marker.exists()) {
            nonRollbackableDesc = "Archive Action: Backup file \"" + backup.getPath() + "\" does not exist or is not readable.";
            return false;
        }
        if (!archive.isFile() || !archive.canWrite()) {
            nonRollbackableDesc = "Archive Action: Archive \"" + archive.getPath() + "\" does not exist or is not writeable.";
            return false;
        }
        return true;
    }

    /**
     * Saves the current member (and those of the clubbed actions) under the rollback area, or
     * leaves the marker where the archive has no such member.
     */
    public void backupForRollback(String oracleHomePath, String cookedPatchID) throws RuntimeException {
        if (isDoneByAnother("backupForRollback")) {
            return;
        }
        String archive = getArchivePath(oracleHomePath);
        ArrayList members = getMembers();
        for (int i = 0; i < members.size(); i++) {
            ArchiveAction aa = (ArchiveAction) members.get(i);
            File backup = new File(aa.getRollbackFile(oracleHomePath, cookedPatchID));
            File marker = new File(backup.getPath() + "_opatch_" + cookedPatchID);
            try {
                // Old backup and marker go first, so after this exactly one of them is left, which
                // rollback uses to choose between putting back and deleting.
                backup.getParentFile().mkdirs();
                backup.delete();
                marker.delete();
                if (hasMember(archive, aa.objectName)) {
                    OLogger.debug(new StringBuffer("ArchiveAction::backupForRollback(): ").append(aa.objectName)
                            .append(" of ").append(archive).append(" to ").append(backup.getPath()));
                    // "ar p" writes the member's content; it is sent to the backup file.
                    ar(new String[]{"p", archive, aa.objectName}, backup, "Cannot extract " + aa.objectName);
                } else {
                    OLogger.debug(new StringBuffer("ArchiveAction::backupForRollback(): ").append(aa.objectName)
                            .append(" is new, creating ").append(marker.getPath()));
                    SystemCall.createNewFile(marker.getPath());
                }
            } catch (RuntimeException e) {
                // The text is kept on the failing member's action, then rethrown. The loop stops
                // here; backups already made for earlier members stay.
                aa.backupForRollbackFailureDesc = OLogger.getString("OUI-67003",
                        new Object[]{archive + "(" + aa.objectName + ")", backup.getPath(), e.getMessage()});
                throw new RuntimeException(aa.backupForRollbackFailureDesc);
            }
        }
    }

    /**
     * Puts the saved members back with "ar rc" and deletes with "ar d" those the patch added.
     */
    public void rollback(String oracleHomePath, String cookedPatchID) throws RuntimeException {
        if (isDoneByAnother("rollback")) {
            return;
        }
        String archive = getArchivePath(oracleHomePath);
        ArrayList members = getMembers();
        ArrayList put = new ArrayList();
        ArrayList delete = new ArrayList();
        // Each list starts with its two fixed arguments, so a size above 2 means at least one
        // member.
        put.add("rc");
        put.add(archive);
        delete.add("d");
        delete.add(archive);
        for (int i = 0; i < members.size(); i++) {
            ArchiveAction aa = (ArchiveAction) members.get(i);
            String backup = aa.getRollbackFile(oracleHomePath, cookedPatchID);
            // A saved member wins over the marker; with neither, the member stays and is not
            // logged as restored.
            if (new File(backup).isFile()) {
                put.add(backup);
            } else if (new File(backup + "_opatch_" + cookedPatchID).exists()) {
                delete.add(aa.objectName);
            } else {
                OLogger.log(OLogger.FINER, "ArchiveAction::rollback(): no backup of " + aa.objectName
                        + " in " + archive + ", left as it is");
                continue;
            }
            OLogger.info("OUI-67124", new Object[]{"Restoring archive file \"" + archive + "\" member \""
                    + aa.objectName + "\""});
        }
        if (!Rules.SystemWrite_continue()) {
            return;
        }
        // Putting back runs before deleting; a member is only in one of the two lists.
        if (put.size() > 2) {
            ar((String[]) put.toArray(new String[put.size()]), null,
                    "Archive not rolled back " + put.subList(2, put.size()) + " to " + archive);
        }
        if (delete.size() > 2) {
            ar((String[]) delete.toArray(new String[delete.size()]), null,
                    "Archive not rolled back: cannot delete " + delete.subList(2, delete.size()) + " from " + archive);
        }
    }

    /**
     * Not guarded by clubbing: each action writes the line for its own member only. With neither
     * backup nor marker the entry is just "\n".
     */
    public String getRollbackScriptEntry(String oracleHomePath, String cookedPatchID) throws NullPointerException {
        String archive = getArchivePath(oracleHomePath);
        String backup = getRollbackFile(oracleHomePath, cookedPatchID);
        StringBuffer rollbackStr = new StringBuffer("\n");
        if (new File(backup).isFile()) {
            rollbackStr.append("ar rc ").append(archive).append(" ").append(backup);
        } else if (new File(backup + "_opatch_" + cookedPatchID).exists()) {
            rollbackStr.append("ar d ").append(archive).append(" ").append(objectName);
        }
        return rollbackStr.toString();
    }

    public String getRollbackableDesc(String oracleHomePath, String owningComp) {
        return nonRollbackableDesc + "\n'" + owningComp + "': Cannot update the archive '"
                + getArchivePath(oracleHomePath) + "' with '" + objectName + "'";
    }

    public String getBackupForRollbackDesc(String oracleHomePath) {
        return backupForRollbackFailureDesc;
    }

    public String getRollbackDescription(String oracleHomePath) {
        return "Put the backed-up member back into the archive inside ORACLE_HOME.";
    }

    // RemoteShellPropagate

    public String getFilePathToPropagate(String oracleHomePath) throws RuntimeException {
        return getArchivePath(oracleHomePath);
    }

    // ConflictDetectable

    public boolean conflictDetectable(String oracleHomePath) {
        return true;
    }

    /**
     * The member, as "<home>/<path>/<name>/<object>".
     */
    public String[] filesTouched(String oracleHomePath) throws RuntimeException {
        // E.g. home "/oh", path "lib", name "libx.a", object "x.o" gives "/oh/lib/libx.a/x.o".
        return new String[]{getArchivePath(oracleHomePath) + File.separator + objectName};
    }

    /**
     * The IDs (comma separated) of the given patches that touch the same member, "" for none.
     */
    public String checkConflict(String oracleHomePath, OneOffEntry[] oneoffs) throws RuntimeException {
        String mine = filesTouched(oracleHomePath)[0];
        StringBuffer ids = new StringBuffer();
        // A null patch list or file list means no conflict; each patch ID is added at most once.
        for (int i = 0; oneoffs != null && i < oneoffs.length; i++) {
            String[] files = oneoffs[i].getFilesTouched();
            for (int j = 0; files != null && j < files.length; j++) {
                // Compared as exact strings with the other patches' touched files.
                if (mine.equals(files[j])) {
                    ids.append(ids.length() == 0 ? "" : ",").append(oneoffs[i].getID());
                    break;
                }
            }
        }
        return ids.toString();
    }

    // Verifiable

    /**
     * Takes the member out of the archive into .patch_storage/verify/archive and compares it with
     * the patch's file; on a difference the size difference is kept (getSizeDiff).
     */
    public boolean verify(String oracleHomePath, String patchLocation) throws IOException {
        String src = getSourceFile(patchLocation);
        String archive = getArchivePath(oracleHomePath);
        File dst = new File(OPatchEnv.getPatchStorageVerifyDirectoryPathForArchive(oracleHomePath)
                + File.separator + fileName);
        OLogger.log(OLogger.FINE, "\n(A): Comparing file \"" + src + "\" and member \"" + objectName
                + "\" of \"" + archive + "\"");
        if (!new File(src).isFile()) {
            OLogger.log(OLogger.WARNING, "Source file \"" + src + "\" does not exist.  Can't verify.");
            return false;
        }
        try {
            // Listing or extraction failures become a false result with a warning; only opening or
            // reading the two files throws IOException.
            if (!hasMember(archive, objectName)) {
                OLogger.log(OLogger.WARNING, "Archive \"" + archive + "\" has no member \"" + objectName
                        + "\".  Can't verify.");
                return false;
            }
            dst.getParentFile().mkdirs();
            ar(new String[]{"p", archive, objectName}, dst, "Cannot extract " + objectName);
        } catch (RuntimeException e) {
            OLogger.log(OLogger.WARNING, e.getMessage());
            return false;
        }
        InputStream srcStream = new FileInputStream(src);
        InputStream dstStream = new FileInputStream(dst);
        boolean identical;
        try {
            identical = fileCompare(srcStream, dstStream);
        } finally {
            srcStream.close();
            dstStream.close();
        }
        if (!identical) {
            // E.g. a 1200-byte patch file against a 1000-byte member gives 200; files of equal
            // size but different content give 0.
            setSizeDiff(Math.abs(new File(src).length() - dst.length()));
            printVerificationFailure(this, src, dst.getPath());
        }
        return identical;
    }
}
