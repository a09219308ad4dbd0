/*
 * Models one file copied from a patch into a home and carries it through apply, verify, session
 * backup and restore, and rollback. Every phase resolves the same pair of locations: the patch
 * copy at <patchLocation>/files/<fileName> and the home target at <home>/<path>/<copyName>.
 * Backups are kept as <dir>/<fileName> under the rollback or backup directory. When the target is
 * absent at backup time, an empty <fileName>_opatch_<patchID> marker is written instead of a copy,
 * and isNewFile, rollbackable, getRollbackScriptEntry and rollback read that marker to delete the
 * target rather than restore it. The check methods store a reason in a field that the matching
 * description getter returns, so a check must run before its description is read.
 */
package oracle.opatch;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import oracle.opatch.opatchprereq.ConflictHandler;

/**
 * One instance stands for one copy entry in the patch, identified by copyName, path and fileName.
 * equals and hashCode use only those three values, so two entries naming the same target and
 * source compare equal whatever their component or line number.
 */
public class CopyAction extends PatchAction implements Restorable, Rollbackable, Applicable, RemoteShellPropagate, ConflictDetectable, Verifiable {

    /**
     * Name of the target file inside the home directory given by path. It is appended after path
     * to form the destination, and it is also what getSourceFile() with no argument returns.
     */
    private String copyName;
    /**
     * Directory of the target relative to the home, stored after PatchObjectUtil.filterString.
     */
    private String path;
    /**
     * Relative name of the file inside the patch's files directory, stored after
     * getPlatformDependentPath. The same name keys the backup and rollback copies and their
     * _opatch_ marker.
     */
    private String fileName;
    /**
     * When true, copies go through the timestamp-updating path in performCopyOperation, and verify
     * skips the content comparison.
     */
    private boolean updateTimeStamp = false;

    /**
     * Written only by applicable when it returns false, and read back by getApplicableDesc.
     */
    private String nonApplicableDesc;
    /**
     * Written only by rollbackable when it returns false, and read back by getRollbackableDesc.
     */
    private String nonRollbackableDesc;

    /**
     * Holds the failure message from the last failed backupForRollback. It stays null until such a
     * failure happens.
     */
    private String backupForRollbackFailureDesc;

    // set for patches built from a 10.1 home; rollbackable() then checks the .patch_storage layout
    private boolean builtFrom101 = false;

    //////////////////////////////////
    // Protected constructors
    //////////////////////////////////

    // Constructor with updateTimeStamp
    protected CopyAction (PatchComponent pc, String copyName, String path, String fileName,
            int lineNumber, boolean updateTimeStamp)
            throws NullPointerException, Exception {
        // Delegating first means the null checks and path conversion run before the timestamp flag
        // is set.
        this(pc, copyName, path, fileName, lineNumber);
        this.updateTimeStamp = updateTimeStamp;
    }

    protected CopyAction (PatchComponent pc, String copyName, String path, String fileName, int lineNumber)
                    throws NullPointerException, Exception {
        super(pc, lineNumber);
        // All three names are required. The constructor has no partial state: it either stores all
        // three or throws.
        if (copyName != null && path != null && fileName != null) {
            try {
                this.copyName = copyName;
                this.path = PatchObjectUtil.filterString(path);
                this.fileName = PatchObjectUtil.getPlatformDependentPath(fileName);
            } catch (Exception e) {
                throw e;
            }
        }
        else {
            // The message collects one clause per missing argument. For example, a null copyName
            // and a null fileName yield the base text followed by both the copy-name clause and
            // the file-name clause.
            String errMsg = "The copy action is null";
            if (copyName == null) {
                errMsg += "The copy name is null";
            }
            if (path == null) {
                errMsg += "The file path is null";
            }
            if (fileName == null) {
                errMsg += "The file name is null";
            }
            throw new NullPointerException(errMsg);
        }
    }

    protected boolean isUpdateTimeStamp(){
        return this.updateTimeStamp;
    }

    ////////////////////////////////
    // Public Methods
    ////////////////////////////////

    public boolean isNewFile(String oracleHomePath, String cookedPatchID, boolean beforeApply) {
        StringBuffer buff = null;
        // beforeApply selects the test. Before apply, "new" means the home target does not exist
        // yet. After apply the target exists either way, so the answer comes from whether
        // backupForRollback left the marker.
        if (beforeApply) {
            //Here we have to see if parent file path is a new file or not
            File copyFile = new File(getParentFilePath(oracleHomePath));
            if (copyFile.exists() == true) {
                buff = new StringBuffer("File \"");
                buff.append(copyFile.toString());
                buff.append("\" is not a new file.\n");
                OLogger.debug(buff);
                return false;
            } else {
                buff = new StringBuffer("File \"");
                buff.append(copyFile.toString());
                buff.append("\" is a new file.\n");
                OLogger.debug(buff);
                return true;
            }
        } else {
            //Here we have to see if the _opatch_ marker file is present in the rollback area
            StringBuffer tmpFile = new StringBuffer(OPatchEnv.getRollbackDirectoryPath(oracleHomePath, cookedPatchID));
            tmpFile.append(File.separator);
            tmpFile.append(fileName);
            tmpFile.append("_opatch_");
            tmpFile.append(cookedPatchID);
            File copyFile = new File(tmpFile.toString());
            if (copyFile.exists() == true) {
                buff = new StringBuffer("File \"");
                buff.append(copyFile.toString());
                buff.append("\" is present, so its a new file.\n");
                OLogger.debug(buff);
                return true;
            } else {
                buff = new StringBuffer("File \"");
                buff.append(copyFile.toString());
                buff.append("\" is not present, so its not a new file.\n");
                OLogger.debug(buff);
                return false;
            }
        }
    }

    public String getCopyName () {
        return this.copyName;
    }

    public String getPath() {
        return this.path;
    }

    public String getFilename() {
        return this.fileName;
    }

    protected boolean isBuiltFrom101Home() {
        return this.builtFrom101;
    }

    protected void setBuiltFrom101Home(boolean value) {
        this.builtFrom101 = value;
    }

    /**
     * For example, patchLocation "/p/123" and fileName "lib/a.o" give "/p/123/files/lib/a.o" on
     * Unix. A null location is replaced by a separator, so it gives "//files/lib/a.o".
     */
    public String getSourceFile (String patchLocation) {
        if (patchLocation == null) {
            patchLocation = File.separator;
        }
        StringBuffer buff = new StringBuffer (patchLocation);
        buff.append(File.separator);
        buff.append("files");
        buff.append(File.separator);
        buff.append(this.fileName);
        return buff.toString();
    }

    /*
     * return the size in bytes of the source file in the patch, or 0 if it does not exist
     */
    public long getSpaceNeeded(String patchLocation) {
        File f = new File(getSourceFile(patchLocation));
        if (f.exists()) {
            return f.length();
        }
        else {
            return 0L;
        }
    }

    /**
     * Returns copyName, the target's file name, not a path into the patch. getFilesTouched and the
     * description getters use it as the source label.
     */
    public String getSourceFile () {
        return this.copyName;
    }

    /**
     * For example, home "/u01/oh", path "lib" and copyName "a.o" give "/u01/oh/lib/a.o". Nearly
     * every phase uses this path as the home-side file.
     */
    public String getParentFilePath (String oracleHomePath) {
        StringBuffer buff= new StringBuffer (getParentDirPath(oracleHomePath));
        buff.append(File.separator);
        buff.append(this.copyName);
        return buff.toString();
    }

    public String getParentDirPath (String oracleHomePath) {
        // A null home becomes a separator, so the result is rooted, for example "//lib".
        if (oracleHomePath == null) {
            oracleHomePath = File.separator;
        }
        StringBuffer buff= new StringBuffer (oracleHomePath);

        buff.append(File.separator);
        buff.append(this.path);
        return buff.toString();
    }

    /**
     * Returns a single {source, destination} pair. Element 0 is copyName from getSourceFile(), and
     * element 1 is the full target path in the home.
     */
    public ArrayList getFilesTouched(String oracleHomePath) {
        String[] pair = new String[2];
        // source part
        pair[0] = getSourceFile();

        // dest part
        pair[1] = getParentFilePath(oracleHomePath);

        ArrayList pairs = new ArrayList();
        pairs.add(pair);
        return pairs;
    }

    /**
     * Renders both paths with the literal placeholders "%ORACLE_HOME%" and "%patch_path%" as home
     * and patch location, so the output shows the path templates rather than real locations.
     */
    public String toString () {
        StringBuffer buff = new StringBuffer ();
        buff.append("[CopyAction: ");
        buff.append("copyName=\"");
        buff.append(this.copyName);
        buff.append("\", ");
        buff.append("path=\"");
        buff.append(this.path);
        buff.append("\", ");
        buff.append("fileName=\"");
        buff.append(this.fileName);
        buff.append("\", ");
        buff.append("lineNumer=\"");
        buff.append(String.valueOf(this.lineNumber));
        buff.append("\", ");
        buff.append("parentPath=\"");
        buff.append(getParentFilePath("%ORACLE_HOME%"));
        buff.append("\", ");
        buff.append("sourcePath=\"");
        buff.append(getSourceFile("%patch_path%"));
        buff.append("\" ");
        buff.append("rawCopyAction=\" ");
        buff.append(getRawActionEntry());
        buff.append("\"]");
        return buff.toString();
    }

    /////////////////////////////////
    // Restorable methods
    /////////////////////////////////
    public boolean restorable(String oracleHomePath, String cookedPatchID) {
        // Reports whether the target can be saved to the session backup area. It fails only when
        // the target exists but is unreadable, or when the backup file's parent directory cannot
        // be made or written.
        StringBuffer buff= new StringBuffer ("CopyAction::restorable()");
        OLogger.debug(buff);
        String source = getParentFilePath(oracleHomePath);
        String backupDir = OPatchEnv.getBackupDirectoryPath(oracleHomePath, cookedPatchID);
        StringBuffer path = new StringBuffer(backupDir);
        path.append(File.separator);
        path.append(fileName);
        String dst = path.toString();
        buff = new StringBuffer ("  Action details: ");
        buff.append("src = \"");
        buff.append(source);
        buff.append("\", dst = \"");
        buff.append(dst);
        buff.append("\"");
        OLogger.debug(buff);

        File srcFile = new File(source);
        File dstFile = new File(dst);
        // A missing target is acceptable here, because backupForRestore then skips the backup.
        if (srcFile.exists() && !srcFile.canRead()) {
            return false;
        }
        File parentFile = dstFile.getParentFile();
        if (!parentFile.exists()) {
            // This check creates the backup directory tree as a side effect, so a later
            // backupForRestore finds it already in place.
            parentFile.mkdirs();
        }
        if (!parentFile.exists() || !parentFile.canWrite()) {
            return false;
        }
        return true;
    }

    /**
     * Saves the current home target to <backupDir>/<fileName> so that restore can put it back.
     */
    public void backupForRestore (String oracleHomePath, String cookedPatchID) throws RuntimeException {
        StringBuffer buff= new StringBuffer ("CopyAction::backupForRestore()");
        OLogger.debug(buff);
        String source = getParentFilePath(oracleHomePath);
        buff = new StringBuffer(OPatchEnv.getBackupDirectoryPath(oracleHomePath, cookedPatchID));
        buff.append(File.separator);
        buff.append(fileName);
        String dst = buff.toString();

        File srcFile = new File(source);
        // A target that is missing or unreadable is not backed up. The method returns quietly, so
        // restore for this entry has no backup to read.
        if (!srcFile.exists() || !srcFile.canRead()) {
            buff = new StringBuffer("CopyAction::backupForRestore(): ");
            buff.append("source file \"");
            buff.append(source);
            buff.append("\" not exist, do not back up");
            OLogger.debug(buff);
            return;
        }

        File dstFile = new File(dst);
        try {
            buff = new StringBuffer("CopyAction::backupForRestore(): ");
            buff.append("back up \"");
            buff.append(source);
            buff.append("\" to \"");
            buff.append(dst);
            buff.append("\"");
            OLogger.debug(buff);
            SystemCall.backupFile(srcFile, dstFile);
        } catch (Throwable t) {
             // Any Throwable from the copy, including Errors, is rethrown as a RuntimeException.
             // The original message and stack trace are kept, so callers only need to catch
             // RuntimeException.
             RuntimeException e = new RuntimeException(t.getMessage());
             e.setStackTrace(t.getStackTrace());
             throw e;
        }
    }

    public void restore(String oracleHomePath, String sessionID, boolean apply,
            boolean rollback, String cookedPatchID) throws RuntimeException {
        StringBuffer buff= new StringBuffer ("CopyAction::restore()");
        OLogger.debug(buff);
        // The backup location is keyed by sessionID, so it must be the same ID that was passed to
        // backupForRestore for the file to be found.
        buff = new StringBuffer(OPatchEnv.getBackupDirectoryPath(oracleHomePath, sessionID));
        buff.append(File.separator);
        buff.append(fileName);
        String src = buff.toString();
        String dst = getParentFilePath(oracleHomePath);

        File srcFile = new File(src);
        File dstFile = new File(dst);

        try {
            buff = new StringBuffer("CopyAction::restore(): ");
            buff.append("restore file from \"");
            buff.append(src);
            buff.append("\" to \"");
            buff.append(dst);
            buff.append("\"");
            OLogger.debug(buff);
            // The copy is made with the flag set to false, whatever updateTimeStamp holds for this
            // action.
            SystemCall.copyFile(srcFile, dstFile, false);
        } catch (RuntimeException e) {
            throw e;
        }
    }

    /**
     * The description is simply the home target path that the backup covers.
     */
    public String getBackupForRestoreDesc(String oracleHomePath, String cookedPatchID) {
        return getParentFilePath(oracleHomePath);
    }

    /////////////////////////////////
    // Rollbackable methods
    /////////////////////////////////
    public boolean rollbackable(String oracleHomePath, String cookedPatchID) {
        StringBuffer buff= new StringBuffer ("CopyAction::rollbackable()");
        OLogger.debug(buff);

        // The flag chooses between two backup layouts. The older layout keeps files under
        // <home>/.patch_storage/<patchID>. The other layout is the directory from
        // OPatchEnv.getRollbackDirectoryPath.
        if (isBuiltFrom101Home()) {
            StringBuffer path = new StringBuffer(oracleHomePath);
            path.append(File.separator);
            path.append(".patch_storage");
            path.append(File.separator);
            path.append(cookedPatchID);
            path.append(File.separator);
            path.append(fileName);
            // For example, home "/oh", ID "123" and fileName "lib/a.o" give
            // "/oh/.patch_storage/123/lib/a.o_pre_123". In that layout a _pre_ copy means there is
            // content to restore.
            String preFileName =  path.toString() + "_pre_" + cookedPatchID;

            File preF = new File(preFileName);
            if ( preF.exists()) {
                if (!preF.canRead()) {
                    buff = new StringBuffer ("Copy Action: ");
                    buff.append("Source file \"");
                    buff.append(preF.getAbsolutePath());
                    buff.append("\" is not readable.");
                    this.nonRollbackableDesc = buff.toString();
                    return false;
                } else if (preF.isDirectory()) {
                    buff = new StringBuffer ("Copy Action: ");
                    buff.append("Source file \"");
                    buff.append(preF.getAbsolutePath());
                    buff.append("\" is a directory.");
                    this.nonRollbackableDesc = buff.toString();
                    return false;
                }
            } else {
                // If there is no _pre_ copy, an _opatch_new_ entry must be present instead. This
                // branch returns without the directory and writability checks of the other layout.
                String newFileName =  path.toString() + "_opatch_new_" + cookedPatchID;
                File newF = new File(newFileName);
                if (!newF.exists()) {
                    buff = new StringBuffer ("Copy Action: ");
                    buff.append("Source file \"");
                    buff.append(preF.getAbsolutePath());
                    buff.append("\" does not exists.");
                    this.nonRollbackableDesc = buff.toString();
                    return false;
                }
            }
            return true;
        } else {

            StringBuffer path = new StringBuffer(OPatchEnv.getRollbackDirectoryPath(oracleHomePath, cookedPatchID));
            path.append(File.separator);
            path.append(this.fileName);
            String src = path.toString();
            String dst = getParentFilePath(oracleHomePath);
            buff = new StringBuffer ("CopyAction::rollbackable() : ");
            buff.append(", src = \"");
            buff.append(src);
            buff.append("\", dst = \"");
            buff.append(dst);
            buff.append("\"");
            OLogger.debug(buff);

            File srcFile = new File(src);
            File dstFile = new File(dst);

            // Either the plain backup or the _opatch_ marker from backupForRollback must exist.
            // Otherwise rollback would have neither content to restore nor a sign to delete.
            if (!srcFile.exists()) {
                // check the _opatch_<patch id> marker file
                buff = new StringBuffer(src);
                buff.append("_opatch_");
                buff.append(cookedPatchID);
                File srcNewFile = new File(buff.toString());
                if (!srcNewFile.exists()) {
                    buff = new StringBuffer ("Copy Action: ");
                    buff.append("Source file \"");
                    buff.append(srcFile.getAbsolutePath());
                    buff.append("\" does not exist.");
                    this.nonRollbackableDesc = buff.toString();
                    return false;
                }
            }
            // The readability and directory checks apply only to a real backup copy. In the marker
            // case srcFile does not exist, so these checks pass.
            if ((srcFile.exists()) && (!srcFile.canRead())) {
                buff = new StringBuffer ("Copy Action: ");
                buff.append("Source file \"");
                buff.append(srcFile.getAbsolutePath());
                buff.append("\" is not readable.");
                this.nonRollbackableDesc = buff.toString();
                return false;
            }
            if (srcFile.isDirectory()) {
                buff = new StringBuffer ("Copy Action: ");
                buff.append("Source file \"");
                buff.append(srcFile.getAbsolutePath());
                buff.append("\" is a directory.");
                this.nonRollbackableDesc = buff.toString();
                return false;
            }
            // Rollback writes to or deletes the target as a file, so an existing directory at that
            // path cannot be handled.
            if ((dstFile.exists()) && (dstFile.isDirectory())) {
                buff = new StringBuffer ("Copy Action: ");
                buff.append("Destination file \"");
                buff.append(dstFile.getAbsolutePath());
                buff.append("\" is a directory.");
                this.nonRollbackableDesc = buff.toString();
                return false;
            }
            File parentFile = dstFile.getParentFile();
            if (!parentFile.exists()) {
                if (!srcFile.exists()) {
                    //in case, file is deleted, and directory is also gone, we return true
                    buff = new StringBuffer("Dir :");
                    buff.append(parentFile.getPath());
                    buff.append(" does not exist, and file is a new file, so returning true");
                    OLogger.printlnOnLog(buff.toString());
                    return true;
                }
                // When a backup exists, its destination directory is recreated here so that
                // rollback can copy into it. Like restorable, this check changes the file system.
                parentFile.mkdirs();
            }
            if (!parentFile.exists()) {
                buff = new StringBuffer ("Copy Action: ");
                buff.append("Cannot mkdirs on \"");
                try {
                    buff.append(parentFile.getCanonicalPath());
                } catch (Exception e) {
                }
                buff.append("\".");
                this.nonRollbackableDesc = buff.toString();
                return false;
            }
            // This applies only in the marker case, where rollback deletes the target. Deleting a
            // file needs write access to its directory.
            if (!srcFile.exists() && !parentFile.canWrite()) {
                buff = new StringBuffer ("Copy Action: ");
                buff.append("Destination directory \"");
                buff.append(parentFile.getAbsolutePath());
                buff.append("\" is not writable.");
                this.nonRollbackableDesc = buff.toString();
                return false;
            }
        }
        buff = new StringBuffer ("CopyAction::rollbackable() return true");
        OLogger.debug(buff);
        return true;
    }

    /**
     * Must run before apply, while the home still holds the pre-patch state, because it records
     * that state for rollback.
     */
    public void backupForRollback(String oracleHomePath, String cookedPatchID) throws RuntimeException {
        StringBuffer buff= new StringBuffer ("CopyAction::backupForRollback()");
        OLogger.debug(buff);
        String src = getParentFilePath(oracleHomePath);
        StringBuffer path = new StringBuffer (OPatchEnv.getRollbackDirectoryPath(oracleHomePath, cookedPatchID));
        path.append(File.separator);
        path.append(this.fileName);
        String dst = path.toString();
        File srcFile = new File(src);
        buff = new StringBuffer("CopyAction::backupForRollback() : ");
        buff.append(", src = \"");
        buff.append(src);
        buff.append("\", dst = \"");
        buff.append(dst);
        buff.append("\"");
        OLogger.debug(buff);
        // A missing target means apply will create it. Only the marker is recorded, so rollback
        // later deletes the file rather than restoring content.
        if (!srcFile.exists()) {
            //Will occur when source file doesn't exists ex. is a new file
            //Need to create a file, and in rollback when we see this file,
            //we need to delete the file.
            buff = new StringBuffer("CopyAction::backupForRollback() : source ");
            buff.append(", src = \"");
            buff.append(src);
            buff.append("\" does not exist, will create a tmp file to flag this.");
            buff.append(dst);
            buff.append("\"");
            OLogger.debug(buff);
            buff = new StringBuffer("CopyAction::backupForRollback(): ");
            buff.append("source file \"");
            buff.append(src);
            buff.append("\" not exist, so creating ");
            buff.append(src);
            buff.append("_opatch_");
            buff.append(cookedPatchID);
            buff.append(" in the backup area. ");
            OLogger.debug(buff);
            StringBuffer dstFileName = new StringBuffer(this.fileName);
            dstFileName.append("_opatch_");
            dstFileName.append(cookedPatchID);
            path = new StringBuffer (OPatchEnv.getRollbackDirectoryPath(oracleHomePath, cookedPatchID));
            path.append(File.separator);
            path.append(dstFileName);
            dst = path.toString();
            File dstNewFile = new File(dst);
            if (dstNewFile.exists()) {
                //try removing file, whether or not is being successfully removed
                //lets now try creating the file.
                dstNewFile.delete();
            }
            //Remove the usual file in the backup area, so that only the _opatch_ marker
            //file is left for this entry
            path = new StringBuffer (OPatchEnv.getRollbackDirectoryPath(oracleHomePath, cookedPatchID));
            path.append(File.separator);
            path.append(fileName);
            File dstFile = new File(path.toString());
            if (dstFile.exists()) {
                dstFile.delete();
            }
            try {
                // The marker is an empty file. Only its presence is tested later, never its
                // content.
                SystemCall.createNewFile(dst);
            } catch (Exception e) {
                RuntimeException re = new RuntimeException(e.getMessage());
                re.setStackTrace(e.getStackTrace());
                // The failure is recorded before rethrowing, so getBackupForRollbackDesc can
                // report it after the exception has unwound.
                this.backupForRollbackFailureDesc = e.getMessage();
                throw re;
            }
            return;
        }

        File dstFile = new File(dst);

        File parentFile = dstFile.getParentFile();
        if (!parentFile.exists()) {
            // A failed mkdirs is fatal here, unlike in the check methods, because the backup copy
            // cannot be written without its directory.
            boolean ok = parentFile.mkdirs();
            if (!ok) {
                buff = new StringBuffer("CopyAction::backupForRollback(): cannot mkdirs on ");
                buff.append(parentFile.getPath());
                OLogger.debug(buff);
                throw new RuntimeException(buff.toString());
            }
        }
        try {
            buff = new StringBuffer("CopyAction::backupForRollback(): ");
            buff.append("back up ");
            buff.append(src);
            buff.append(" to ");
            buff.append(dst);
            OLogger.debug(buff);
            SystemCall.backupFile(srcFile, dstFile);
        } catch (RuntimeException e) {
            // The stored message is built from message key OUI-67003 with the source, the
            // destination and the underlying error. The original exception is then rethrown
            // unchanged.
            this.backupForRollbackFailureDesc = OLogger.getString("OUI-67003", new Object [] {src, dst, e.getMessage()});
            throw e;
        }
    }

    /**
     * Produces one line, preceded by a newline, for a rollback script, based on what
     * backupForRollback left in the rollback area. A backup copy gives a copy command from the
     * backup to the target. The marker alone gives a delete command for the target.
     */
    public String getRollbackScriptEntry(String oracleHomePath, String cookedPatchID) throws NullPointerException {
        StringBuffer buff= new StringBuffer ("CopyAction::getRollbackScriptEntry()");
        OLogger.debug(buff);

        String source = getParentFilePath(oracleHomePath);
        StringBuffer path = new StringBuffer (OPatchEnv.getRollbackDirectoryPath(oracleHomePath,cookedPatchID));
        path.append(File.separator);
        path.append(this.fileName);
        String dst = path.toString();

        boolean isWindow = OPatchEnv.isWindows();
        StringBuffer rollbackStr = new StringBuffer("\n");
        File dstFile = new File(dst);
        if (!dstFile.exists()) {
            buff = new StringBuffer(dst);
            buff.append("_opatch_");
            buff.append(cookedPatchID);
            File dstNewFile = new File(buff.toString());
            if (dstNewFile.exists()) {
                if (isWindow) {
                    rollbackStr.append("del ");
                } else {
                    // The leading backslash stops the shell from using an alias for rm, and
                    // likewise for cp below.
                    rollbackStr.append("\\rm -f ");
                }
                rollbackStr.append(source);
            } else {
                rollbackStr.append(source);
            }
        } else {
            if (isWindow) {
                rollbackStr.append("copy /Y ");
            } else {
                // For example, on Unix this yields "\n\cp -f <rollbackDir>/lib/a.o /oh/lib/a.o".
                rollbackStr.append("\\cp -f ");
            }

            rollbackStr.append(dst);
            rollbackStr.append(" ");
            rollbackStr.append(source);
        }
        return rollbackStr.toString();
    }

    /**
     * Rollback.
     * Restores the file from the rollback area if a backup exists, deletes it
     * if the _opatch_ marker shows it was a new file, and otherwise renames it aside.
     */
    public void rollback(String oracleHomePath, String cookedPatchID) throws RuntimeException {
        StringBuffer buff= new StringBuffer ("CopyAction::rollback()");
        OLogger.debug(buff);
        buff = new StringBuffer(OPatchEnv.getRollbackDirectoryPath(oracleHomePath,cookedPatchID));
        buff.append(File.separator);
        buff.append(this.fileName);
        String src = buff.toString();
        String dst = getParentFilePath(oracleHomePath);
        File srcFile = new File(src);
        File dstFile = new File(dst);
        // One decision, taken up front, gates every file-system write below: the copy, the delete
        // and the rename. When it is false, the method only logs.
        boolean cont = Rules.SystemWrite_continue();
        buff = new StringBuffer(" CopyAction: ");
        buff.append("src=\"");
        buff.append(src);
        buff.append("\", dst=\"");
        buff.append(dst);
        buff.append("\"");
        OLogger.verbose(this, buff);
        try {
            buff = new StringBuffer("CopyAction::rollback(): ");
            buff.append("restore file from \"");
            buff.append(src);
            buff.append("\" to \"");
            buff.append(dst);
            buff.append("\"");
            OLogger.debug(buff);
            // A readable plain backup takes precedence. The marker is consulted only when that
            // backup is missing or unreadable.
            if (!srcFile.exists() || !srcFile.canRead()) {
                //when the source file is not present we check if the _opatch_ marker
                //was created by opatch in the backup phase
                StringBuffer srcFileName = new StringBuffer(src);
                srcFileName.append("_opatch_");
                srcFileName.append(cookedPatchID);
                File srcNewFile = new File(srcFileName.toString());
                if (srcNewFile.exists()) {
                    OLogger.log(OLogger.INFO, "Deleting file \"" + dst + "\""); // i18n off
                    // The target is deleted because it did not exist before the patch. A failed
                    // delete is logged and does not raise an error.
                    if (cont && !dstFile.delete()) {
                        buff = new StringBuffer("Unable to delete the file, so doing nothing.");
                        OLogger.printlnOnLog(buff.toString());
                    }
                } else {
                    // no backup: move the destination file aside
                    if (cont) {
                        // For example, dst "/oh/lib/a.o" and ID "123" give
                        // "/oh/lib/a.o_removed_123". The patched file is moved aside, not deleted.
                        StringBuffer newDstFileName = new StringBuffer(dst);
                        newDstFileName.append("_removed_");
                        newDstFileName.append(cookedPatchID);
                        File removedFile = new File(newDstFileName.toString());
                        dstFile.renameTo(removedFile);
                        buff = new StringBuffer ("CopyAction::rollback() failed: File not found in the backup area");
                        buff.append(dst);
                        buff.append(" has been renamed as ");
                        buff.append(newDstFileName);
                        OLogger.log(OLogger.FINER, buff.toString());
                    }
                }
            } else {
                OLogger.info("OUI-67047" , new Object[] {dst});
                if (cont) {
                    // The restore uses performCopyOperation, so an action with updateTimeStamp set
                    // also refreshes timestamps when the old file is copied back.
                    performCopyOperation(oracleHomePath, srcFile, dstFile);
                }
            }

        } catch (RuntimeException e) {
            OLogger.printStackTrace(e);
            // Callers see only the OUI-67008 message, built from the backup and target paths. The
            // original message is written to the debug log, and its stack trace is carried over.
            String warnMsg = OLogger.getString("OUI-67008", new Object[] {src, dst, ""});

            buff = new StringBuffer("CopyAction::rollback() failed: \"");
            buff.append(e.getMessage());
            buff.append("\"");
            OLogger.debug(buff);
            RuntimeException re = new RuntimeException(warnMsg);
            re.setStackTrace(e.getStackTrace());
            throw re;
        }
        buff = new StringBuffer(" CopyAction done");
        OLogger.verbose(this, buff);
    }

    /////////////////////////////////
    // Applicable methods
    /////////////////////////////////
    public boolean applicable (String oracleHomePath, String patchLocation) {
        StringBuffer buff= new StringBuffer ("CopyAction::applicable()");
        OLogger.debug(buff);
        String src = getSourceFile(patchLocation);
        String dst = getParentFilePath(oracleHomePath);
        buff = new StringBuffer ("  Action details: ");
        buff.append("src = \"");
        buff.append(src);
        buff.append("\", dst = \"");
        buff.append(dst);
        buff.append("\"");
        OLogger.debug(buff);

        File srcFile = new File(src);
        File dstFile = new File(dst);

        // The patch source must exist and be readable. Nothing can be applied otherwise.
        if ((!srcFile.exists()) || (!srcFile.canRead())) {
            buff = new StringBuffer ("Copy Action: ");
            buff.append("Source File \"");
            buff.append(src);
            buff.append("\" does not exists or is not readable");
            this.nonApplicableDesc = buff.toString();
            return false;
        }

        File parentFile = dstFile.getParentFile();
        // The conditions on the directory apply only when it already exists. A missing directory
        // is accepted because apply creates it with mkdirs.
        if (parentFile.exists() && !parentFile.canRead() ) {
            buff = new StringBuffer ("Copy Action: ");
            buff.append("Directory is not readable: \"");
            buff.append(parentFile.getPath());
            buff.append("\"");
            this.nonApplicableDesc = buff.toString();
            return false;
        }
        // An existing target must be writable so that it can be overwritten.
        if (dstFile.exists() && !dstFile.canWrite()) {
            buff = new StringBuffer ("Copy Action: ");
            buff.append("Desctination File \"");
            buff.append(dst);
            buff.append("\" is not writeable.");
            this.nonApplicableDesc = buff.toString();
            return false;
        }
        if (!dstFile.exists()) {
            // A target that does not exist yet must be created, so its existing directory must be
            // writable.
            if (parentFile.exists() && !parentFile.canWrite()) {
                buff = new StringBuffer ("Copy Action: ");
                buff.append("Directory is not writeable: \"");
                buff.append(parentFile.getPath());
                buff.append("\"");
                this.nonApplicableDesc = buff.toString();
                return false;
            }
        }
        return true;
    }

    /////////////////////////////////
    // Verifiable methods
    /////////////////////////////////
    public boolean verify (String oracleHomePath, String patchLocation) throws IOException {
        StringBuffer buff= new StringBuffer ("CopyAction::verify()");
        OLogger.debug(buff);
        String src = getSourceFile(patchLocation);
        String dst = getParentFilePath(oracleHomePath);

        buff = new StringBuffer ("\n(C)");
        buff.append(": Comparing file \"");
        buff.append(src);
        buff.append("\" and \"");
        buff.append(dst);
        buff.append("\"");
        OLogger.log(OLogger.FINE, buff.toString());

        File srcFile = new File(src);
        File dstFile = new File(dst);

        // Both files must exist. A missing file gives false and is logged as a warning, rather
        // than raising an exception.
        if (!srcFile.exists()) {
            buff = new StringBuffer ("Source file \"");
            buff.append(src);
            buff.append("\" does not exist.  Can't verify.");
            OLogger.log(OLogger.WARNING, buff.toString());
            return false;
        }
        if (!dstFile.exists()) {
            buff = new StringBuffer ("Destination file \"");
            buff.append(dst);
            buff.append("\" does not exist.  Can't verify.");
            OLogger.log(OLogger.WARNING, buff.toString());
            return false;
        }
        // Both streams are opened even when the comparison is skipped, so an unopenable file still
        // causes an IOException. The null check in finally covers the case where opening the
        // second file throws after the first is open.
        InputStream srcStream = new FileInputStream(src);
        InputStream dstStream = null;
        boolean identical;
        try {
            dstStream = new FileInputStream(dst);
            // comparison is skipped when the timestamp is updated
            identical = this.updateTimeStamp ? true : fileCompare(srcStream, dstStream);
        } finally {
            srcStream.close();
            if (dstStream != null) {
                dstStream.close();
            }
        }
        if(this.updateTimeStamp){
            OLogger.printlnOnLogAndVerbose("Verification is skipped as timestamp is updated for this action");
        }
        buff = new StringBuffer("  2 files are identical? ");
        buff.append(String.valueOf(identical).toUpperCase());
        OLogger.log(OLogger.FINE, buff.toString());
        // On a mismatch, both paths and sizes are logged. An error while logging the sizes is
        // caught so that it cannot change the false result.
        if(!identical){
            // print the Failed verification
            CopyAction.printVerificationFailure(this,src,dst);

            OLogger.printlnOnLog(OLogger.INFO,"Failed file pair information (copy)::");
            try{
                StringBuffer srcBuffer = new StringBuffer("Source file name is : " + src);
                srcBuffer.append(",  size is : ");
                srcBuffer.append(String.valueOf(srcFile.length()));
                OLogger.printlnOnLog(OLogger.INFO,srcBuffer.toString());

                StringBuffer destBuffer = new StringBuffer("Destination file name is : " + dst);
                destBuffer.append(",  size is : ");
                destBuffer.append(String.valueOf(dstFile.length()));
                OLogger.printlnOnLog(OLogger.INFO,destBuffer.toString());
            } catch (Exception e){
                OLogger.printlnOnLog(OLogger.INFO,"Some error in recording this file size pair");
            }

        }
        return identical;
    }

    /**
     * Performs the Copy Operation
     */
    public void performCopyOperation (String oracleHomePath, File srcFile, File dstFile){
        try{
            // There are three routes. Without the timestamp flag, the file is copied directly.
            // With the flag and an archive copyName, a timestamp-updated copy is made in a scratch
            // directory and installed. Otherwise the file is copied with the flag passed on.
            if(updateTimeStamp){
                if (UpdateTimeStamp.isArchive(copyName)){
                    long time = System.currentTimeMillis();
                    String sessionID = OPatchEnv.getCookedPatchID();
                    // get temp directory
                    String tmp = OPatchEnv.getPatchScratchDirectoryPath(oracleHomePath, sessionID);

                    String mySrc = new StringBuffer().append(tmp).append(File.separator).append(copyName).toString();
                    OLogger.logTime(new StringBuffer("Updating TimeStamp of all entries recursively for --> \"" + mySrc + "\" at --> "));
                    // All entries are stamped with one time value, taken once above. The scratch
                    // copy at <scratch>/<copyName> is what gets copied to the target.
                    UpdateTimeStamp.updateTime(srcFile.getPath(), mySrc, time);
                    OLogger.logTime(new StringBuffer("TimeStamp of all entries updated for --> \"" + mySrc + "\" at --> "));
                    SystemCall.copyFile(new File(mySrc), dstFile, updateTimeStamp);
                    // delete temp directory
                    OPatchSessionHelper.deleteRecurse(mySrc);
                }
                else{
                    SystemCall.copyFile(srcFile, dstFile, updateTimeStamp);
                }

            }
            else{
                SystemCall.copyFile(srcFile, dstFile);
            }
        } catch (RuntimeException e) {
            throw e;
        }
    }

    /////////////////////////////////
    // Applicable methods
    /////////////////////////////////
    public void apply (String oracleHomePath, String patchLocation) throws RuntimeException {
        StringBuffer buff= new StringBuffer ("CopyAction::apply()");
        OLogger.debug(buff);
        String src = getSourceFile(patchLocation);
        String dst = getParentFilePath(oracleHomePath);
        buff = new StringBuffer (" CopyAction: ");
        buff.append("src=\"");
        buff.append(src);
        buff.append("\", dst=\"");
        buff.append(dst);
        buff.append("\"");
        OLogger.verbose(this, buff);

        File srcFile = new File(src);
        File dstFile = new File(dst);

        File parentFile = dstFile.getParentFile();
        // The destination directory is created before anything else, so a new file can be written
        // to a directory that does not exist yet, as applicable permits.
        if (!parentFile.exists()) {
            parentFile.mkdirs();
        }

        if (!parentFile.exists()) {
            buff = new StringBuffer("CopyAction::apply(): ");
            buff.append("cannot mkdirs on parent directory ");
            try {
                buff.append(parentFile.getCanonicalPath());
            } catch (Exception e) {
            }
            OLogger.debug(buff);
            throw new RuntimeException(buff.toString());
        }

        // applicable should already have rejected a missing source. This guard gives a direct
        // error if apply is called without that check.
        if (!srcFile.exists()) {
            buff = new StringBuffer ("CopyAction::apply()");
            buff.append(": the src file is not there.  This should not happen because ");
            buff.append("caller has certified that this CopyAction is applicable. src = ");
            buff.append(src);
            OLogger.debug(buff);
            throw new RuntimeException(buff.toString());
        }

        try {
            // copy only when system writes are allowed
            boolean cont = Rules.SystemWrite_continue();
            // If system writes are not allowed, the copy is skipped with only a debug message, and
            // the method still completes normally.
            if (cont) {
                StringBuffer ts = new StringBuffer("Start Copy Action at ");
                OLogger.logTime(ts);
                performCopyOperation(oracleHomePath, srcFile, dstFile);
                ts = new StringBuffer("Finish Copy Action at ");
                OLogger.logTime(ts);
            } else {
                buff = new StringBuffer ("CopyAction::apply() ");
                buff.append("skips copying the file from ");
                buff.append(srcFile);
                buff.append(" to ");
                buff.append(dstFile);
                OLogger.debug(buff);
            }

        } catch (RuntimeException e) {
            OLogger.printStackTrace(e);
            String warnMsg = OLogger.getString("OUI-67008", new Object [] {src, dst, ""});
            String retry = OLogger.getString("OUI-67621", new Object[] {oracleHomePath});
            String retryMessage = new StringBuffer().append("\n").append(warnMsg).append(" ").append(retry).toString();
            OLogger.println(retryMessage);
            String question = OLogger.getString("OUI-67622");
            buff = new StringBuffer("CopyAction::apply() failed: \"");
            buff.append(e.getMessage());
            buff.append("\"");
            OLogger.debug(buff);

            // The user is asked whether to retry, with no as the default. Declining rethrows the
            // OUI-67008 message with the original stack trace.
            if (!OPatchEnv.proceedWithOperationDefaultNo(question)) {
                RuntimeException re = new RuntimeException(warnMsg);
                re.setStackTrace(e.getStackTrace());
                throw re;
            }
            try {
                retry = OLogger.getString("OUI-67623", new Object [] {dst});
                OLogger.println(retry);
                StringBuffer ts = new StringBuffer("Retry Copy Action at ");
                OLogger.logTime(ts);
                // The retry calls SystemCall.copyFile directly with the flag, not
                // performCopyOperation, so the archive scratch step is not repeated. A second
                // failure ends the apply.
                SystemCall.copyFile(srcFile, dstFile, updateTimeStamp);
                ts = new StringBuffer("Finish Copy Action at ");
                OLogger.logTime(ts);
            } catch (RuntimeException ex) {
                RuntimeException re = new RuntimeException(warnMsg);
                re.setStackTrace(ex.getStackTrace());
                throw re;
            }
        }
        buff = new StringBuffer(" CopyAction done");
        OLogger.verbose(this, buff);
    }

    //////////////////////////////////////////
    // Verifiable and Applicable methods
    //////////////////////////////////////////
    public String getActionName() {
        return "CopyAction";
    }

    public String getActionDesc() {
        return "Copy a file from source to destination.";
    }

    public String getApplyDescription(String oracleHomePath) {
        return "Copy the file to ORACLE_HOME from the patch.";
    }

    /**
     * A copy action has no child path, so it returns the empty string.
     */
    public String getChildPath() {
        return "";
    }

    /**
     * Combines the reason stored by applicable with the OUI-67152 message, which names the
     * component, copyName and target. It is meaningful only after applicable has returned false.
     */
    public String getApplicableDesc(String oracleHomePath, String owningComp) {
        String src = getSourceFile();
        String dst = getParentFilePath(oracleHomePath);
        return new StringBuffer().append(this.nonApplicableDesc).append("\n").append(OLogger.getString("OUI-67152", new Object[] {owningComp, src, dst})).toString();
    }

    /**
     * The same form as getApplicableDesc, but built from the reason stored by rollbackable.
     */
    public String getRollbackableDesc(String oracleHomePath, String owningComp) {
        String src = getSourceFile();
        String dst = getParentFilePath(oracleHomePath);
        return new StringBuffer().append(this.nonRollbackableDesc).append("\n").append(OLogger.getString("OUI-67152", new Object[] {owningComp, src, dst})).toString();
    }
    /**
     * Returns whatever the last failed backupForRollback recorded, which is null if none failed.
     */
    public String getBackupForRollbackDesc(String oracleHomePath) {
        return this.backupForRollbackFailureDesc;
    }

    public String getRollbackDescription(String oracleHomePath) {
        return "Copy the file from backup to ORACLE_HOME.";
    }

    /////////////////////////////////
    // RemoteShellPropagate method
    /////////////////////////////////
    public String getFilePathToPropagate(String oracleHomePath) throws RuntimeException {
        return getParentFilePath(oracleHomePath);
    }

    /////////////////////////////////
    // ConflictDetectable methods
    /////////////////////////////////
    public boolean conflictDetectable(String oracleHomePath) {
        StringBuffer buff = new StringBuffer("CopyAction::conflictDetectable()  ");
        String dst = getParentFilePath(oracleHomePath);
        // getParentDirPath always inserts a separator, so the path is never null or empty, and
        // every constructed action reports true.
        boolean tmpB = ( (dst != null) && (! dst.equals("")) );
        buff.append(tmpB);
        OLogger.debug(buff);
        return tmpB;
    }

    /**
     * Lists only the home target. The patch-side source is not included, so conflicts are found by
     * destination path alone.
     */
    public String[] filesTouched(String oracleHomePath) throws RuntimeException{
        //Elements in this array will be unique, we are adding only one element in the array so no
        //question of duplicates
        String[] filesList = new String[1];
        String dst = getParentFilePath(oracleHomePath);
        filesList[0] = dst;
        return filesList;
    }

    public String checkConflict(String oracleHomePath, OneOffEntry[] oneoffs) throws RuntimeException {
        // The conflict test is passed to ConflictHandler.checkCommonConflict with this action,
        // which supplies its target through filesTouched.
        return ConflictHandler.checkCommonConflict(oracleHomePath, oneoffs, this);
    }

    public boolean equals(Object o){
        if(o instanceof CopyAction){
            String myFileName = this.getFilename();
            String myPath = this.getPath();
            String myCopyName = this.getCopyName();
            CopyAction it = (CopyAction) o;
            String itFileName = it.getFilename();
            String itPath = it.getPath();
            String itCopyName = it.getCopyName();
            // The constructor guarantees all three values are non-null, so these calls cannot
            // throw a NullPointerException for a constructed action.
            if(myFileName.equals(itFileName) && myPath.equals(itPath) && myCopyName.equals(itCopyName))
                return true;
        }
        return false;
    }

    /**
     * The hash uses only the lengths of the three strings. That keeps it consistent with equals,
     * since equal strings have equal lengths. For example, lengths 7, 3 and 3 give
     * ((17*37+7)*37+3)*37+3 = 870798.
     */
    public int hashCode(){
        int result = 17;
        result = 37*result + this.fileName.length();
        result = 37*result + this.copyName.length();
        result = 37*result + this.path.length();
        return result;
    }
}
