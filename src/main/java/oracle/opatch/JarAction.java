/*
 * Models one jar-patching step that replaces a class entry inside a jar, possibly nested several
 * jars deep, under an ORACLE_HOME. It carries that step through prerequisite checks, backup,
 * apply, rollback, restore, verification, conflict detection and remote propagation. Nearly every
 * operation first calls initializeJarListJarPathList, which splits the colon-separated jar name
 * and the class path into the parallel arrays jarList, jarPathList and jarAbsPathList held on the
 * instance; the later steps read those arrays, so a parse must succeed before they are used. The
 * jar work itself is done by JarActionHelper, while this class builds the source, destination,
 * backup and scratch paths through OPatchEnv. When Rules reports a consolidated case, apply,
 * backupForRollback and rollback pass all actions on the same jar, looked up in the patch object's
 * clubbedJars map, to the helper at once. Failure reasons are kept in description fields and
 * returned by the matching get...Desc methods.
 */
package oracle.opatch;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import oracle.opatch.opatchprereq.ConflictHandler;

/**
 *  This class describes all attributes of a jar action in a patch.
 *  For example, the JarAction is like:
 *       jn="servlet.jar" op="cr" pa="bin" cn="bin/testjar.class"
 */
public class JarAction extends PatchAction
        implements Applicable,
        Restorable,
        Rollbackable,
        RemoteShellPropagate,
        ConflictDetectable,
        Verifiable {
    public String getActionName() {
        return "JarAction";
    }

    public String getActionDesc() {
        return "Jar a file into jar/ear/war.";
    }

    /**
     * Returns fixed text; the oracleHome argument is not used here or in getRollbackDescription
     * below.
     */
    public String getApplyDescription(String oracleHome) {
        return "Jar the given class file into the jar inside ORACLE_HOME.";
    }

    public String getRollbackDescription(String oracleHome) {
        return "Jar the backup file into the jar inside ORACLE_HOME.";
    }

    /**
     * Raw jn attribute, kept exactly as given; a colon separates the levels of a nested jar, and
     * both isMultiLevel and the parser rely on that.
     */
    private String jarName;  // For example, the jar file is: servlet.jar
    /**
     * Passed through PatchObjectUtil.filterString in the constructor; getParentDirPath joins it
     * after the home to form the directory of the root jar.
     */
    private String jarPath;   // For example, the jarPath is: lib
    /**
     * Converted to the platform's separator in the constructor; the parser expects each jar name,
     * followed by a separator, to appear in it, for example bin/servlet.jar/cn/Test.class.
     */
    private String className; // For example, the className is: bin/testjar.class
    /**
     * Reason for the last failed applicable() check, read by getApplicableDesc.
     */
    private String nonApplicableDesc;
    /**
     * Reason for the last failed rollbackable() check, read by getRollbackableDesc.
     */
    private String nonRollbackableDesc;
    /**
     * Message of the last backup-for-rollback failure; set by backupForRollback and
     * setBackupForRollbackDesc, and returned by getBackupForRollbackDesc.
     */
    private String backupForRollbackFailureDesc;
    /**
     * When true, rollbackable() checks the _pre_ and _opatch_new_ files under .patch_storage
     * instead of the copy in the rollback directory.
     */
    private boolean builtFrom101 = false;
    /**
     * Set once a single-action apply or rollback finishes; rollback with a patch object then takes
     * the per-action path instead of the clubbed update.
     */
    private boolean isAlreadyPatched = false;
    /**
     * Only stored and returned here; no method in this class reads it.
     */
    private boolean isDuplicate = false;
    /**
     * Set in the finally block of backupForRollback, so it is true after any attempt, whether the
     * backup succeeded or threw.
     */
    private boolean isTriedToBackUp = false;
    /**
     * This is for multi-level jar action: jar1.jar:jar2.jar:jar3.jar
     * For example: jn="jar1.jar:jar2.jar:jar3.jar" pa="bin" cn="bin/testjar.class"
     * The upper example means to find testjar.class from jar1.jar first. And then to
     * find testjar.class from jar2.jar, and final to find/patch testjar.class from jar3.jar itself.
     * jarList[0]="jar1.jar"; jarList[1]="jar2.jar"; jarList[2]="jar3.jar". The last element
     * always is the most inner level.
     */
    private String[] jarList;
    /**
     * This is jar path that only jar root path is included, such as lib,
     * modules/oracle.oui, lib/service, etc. The root path for jar1.jar is always the
     * JARACTION_PA.
     */
    private String[] jarPathList;
    /**
     * Full paths for the entries of jarList, such as OUI_LOC/lib
     */
    private String[] jarAbsPathList;

    /**
     * The constructor
     *
     * @param pc            - owning patch component
     * @param jarName       - jar name attribute
     * @param jarPath       - jar path attribute
     * @param className     - class name attribute
     * @param lineNumber
     * @throws NullPointerException
     * @throws Exception
     */
    public JarAction(PatchComponent pc, String jarName, String jarPath, String className, int lineNumber)
            throws NullPointerException, Exception {
        super(pc, lineNumber);
        // All three attributes must be non-null; when any is missing, the message names each null
        // one, appended without separators, and a NullPointerException is thrown before any field
        // is set.
        if (jarName == null || jarPath == null || className == null) {
            String errMsg = "The jar action is null";
            if (jarName == null) {
                errMsg += "The jar name is null";
            }
            if (jarPath == null) {
                errMsg += "The file path is null";
            }
            if (className == null) {
                errMsg += "The file name is null";
            }
            throw new NullPointerException(errMsg);
        }
        try {
            // jarName keeps its colons untouched, while the path is filtered and the class name
            // gets the platform separator, because the parser searches className for jar names
            // followed by File.separator.
            this.jarName = jarName;
            this.jarPath = PatchObjectUtil.filterString(jarPath);
            this.className = PatchObjectUtil.getPlatformDependentPath(className);

        }
        catch (Exception e) {
            throw e;
        }
    }

    public String getJarName() {
        return this.jarName;
    }

    public void setDuplicate(boolean value) {
        this.isDuplicate = value;
    }

    public boolean isDuplicate() {
        return this.isDuplicate;
    }

    public String getJarPath() {
        return this.jarPath;
    }

    public String getClassName() {
        return this.className;
    }

    /**
     * A colon in jn marks a nested jar, as in jar1.jar:jar2.jar; a plain name such as servlet.jar
     * is single-level.
     */
    public boolean isMultiLevel() {
        if (this.jarName.indexOf(":") == -1) {
            return false;
        }
        else {
            return true;
        }
    }

    protected boolean isBuiltFrom101Home() {
        return this.builtFrom101;
    }

    /**
     * Chooses which file layout rollbackable() checks.
     */
    protected void setBuiltFrom101Home(boolean value) {
        this.builtFrom101 = value;
    }

    /**
     * Called after a successful single-action apply or rollback; marks the action as already
     * patched.
     */
    protected void setAlreadyPatched(boolean value) {
        this.isAlreadyPatched = true;
    }

    protected boolean isAlreadyPatched() {
        return this.isAlreadyPatched;
    }

    /**
     * Called from the finally block of backupForRollback; marks that a backup was attempted.
     */
    protected void setTriedToBackUp(boolean value) {
        this.isTriedToBackUp = true;
    }

    protected boolean isTriedToBackUp() {
        return this.isTriedToBackUp;
    }

    /**
     * Returns the outermost jar from the last successful parse, or an empty string if no parse has
     * succeeded yet; in that case path builders such as getParentFilePath return a directory path
     * ending in a separator.
     */
    protected String getRootJarName() {
        if (this.jarList == null ||
                this.jarList[0] == null) {
            return "";
        }
        else {
            return this.jarList[0];
        }
    }

    /**
     * A jar action never reports a new file.
     */
    public boolean isNewFile(String oracleHomePath, String cookedPatchID,
                             boolean beforeApply) {
        // Returns false for every home, patch ID and phase.
        return false;
    }

    /**
     * To get the parent jar and path list
     * For example, testjar.class is inside servlet.jar.
     * jarPathList[0] always is JARACTION_PA
     *
     * @param oracleHome
     * @param jarName
     * @param jarPathValue
     * @param jarCName -
     *                 class name
     * @return
     */
    private boolean initializeJarListJarPathList(String oracleHome,
                                                 String jarName,
                                                 String jarPathValue,
                                                 String jarCName) {
        // Splits jarName on colons and walks className to find each jar in turn, filling jarList,
        // jarPathList and jarAbsPathList with one slot per jar plus one for the class file.
        // Example with home /oh, jarPath bin, jarName servlet.jar and className
        // bin/servlet.jar/cn/Test.class: jarList becomes [servlet.jar, Test.class], jarPathList
        // becomes [/oh/bin, cn] and jarAbsPathList becomes [/oh/bin, /oh/bin/cn]. The fields are
        // replaced only on success; on failure the method returns false and the earlier arrays, or
        // null, stay in place.
        StringBuffer buff = new StringBuffer("JarAction::processJarActionPaths()");
        OLogger.debug(buff);
        String[] tempJarList = jarName.split(":");
        String[] tempPathList = new String[tempJarList.length];
        String[] tempAbsPathList = new String[tempJarList.length];

        StringBuffer tmpB = null;
        if ((tempJarList != null) && (tempJarList.length != 0)) {
            if (tempJarList.length > 0) {
                // For example: AU_TOP/jar1.jar/jar2.jar/jar3.jar
                tempPathList[0] = getParentDirPath(oracleHome);
                tempAbsPathList[0] = getParentDirPath(oracleHome);
                // tmpClass is the part of className still to be matched; each iteration cuts it
                // just after the jar it finds.
                String tmpClass = jarCName;
                for (int i = 0; i < tempJarList.length; i++) {
                    tmpB = new StringBuffer(tempJarList[i]);
                    tmpB.append(File.separator);
                    // indexOf takes the first occurrence of the name plus separator, so in
                    // bin/servlet.jar/cn/Test.class the match for servlet.jar/ is at index 4.
                    int lindex = tmpClass.indexOf(tmpB.toString());
                    // If a jar name is not followed by a separator anywhere in the remaining class
                    // path, the whole action cannot be parsed; the caller decides whether that is
                    // fatal.
                    if (lindex == -1) { //can't find the substring
                        buff = new StringBuffer("JarAction::processJarActionPaths(): Can't find substring \"");
                        buff.append(tmpB.toString()).append("\" inside \"").append(tmpClass).append("\"");
                        OLogger.debug(buff);
                        return false;
                    }
                    String[] tmpPath = new String[2];
                    // The text before the jar name is the directory of this jar inside its parent.
                    // A trailing separator is dropped, so x/ gives x, and a lone separator becomes
                    // empty.
                    tmpPath[0] = tmpClass.substring(0, lindex);
                    if (tmpPath[0].endsWith(File.separator)) {
                        if (tmpPath[0].length() > 1) {
                            tmpPath[0] = tmpPath[0].substring(0, tmpPath[0].length() - 1);
                        }
                        else { //This is the root of filesystem
                            tmpPath[0] = "";
                        }
                    }
                    // The text after the jar name and its separator is what lies inside this jar,
                    // for example cn/Test.class.
                    tmpPath[1] = tmpClass.substring(lindex + tmpB.toString().length());
                    if (tmpPath.length <= 1) {
                        buff = new StringBuffer("JarAction::processJarActionPaths(): tmpPath length is <= 1, return false");
                        OLogger.debug(buff);
                        return false; // index is off
                    }
                    // For the root jar the prefix repeats jarPath, which slot 0 already covers, so
                    // only the remainder is kept.
                    if (i == 0) { //It is jarAction_pa
                        tmpClass = tmpPath[1];
                    }
                    else {
                        // Inner jars record their directory inside the parent and an absolute path
                        // built on the previous level. With jar2.jar found after x/ under /oh/bin,
                        // slot 1 gets x and /oh/bin/x.
                        tempPathList[i] = tmpPath[0];
                        StringBuffer ap = new StringBuffer(tempAbsPathList[i - 1]).append(File.separator).append(tempPathList[i]);
                        tempAbsPathList[i] = ap.toString();
                        tmpClass = tmpPath[1];
                    }
                }
                // Now set class for outmost level.
                jarList = new String[tempJarList.length + 1];
                jarPathList = new String[tempJarList.length + 1];
                jarAbsPathList = new String[tempJarList.length + 1];
                for (int i = 0; i < tempJarList.length; i++) {
                    jarList[i] = tempJarList[i];
                    jarPathList[i] = tempPathList[i];
                    jarAbsPathList[i] = tempAbsPathList[i];
                }
                // The last separator splits the remainder into the entry's directory and its file
                // name: cn/Test.class gives Test.class and cn, while a bare Test.class gives an
                // empty directory.
                int lindex = tmpClass.lastIndexOf(File.separator);
                jarList[tempJarList.length] = tmpClass.substring(lindex + 1);
                //tmpClass subtract from the last File Separator, such as "<jar-path>/cn/test/testInstance.class"
                if (lindex >= 0) { // Has File.Separator
                    jarPathList[tempJarList.length] = tmpClass.substring(0, lindex);
                }
                else {//there is no File separator, declared entry in jar class
                    jarPathList[tempJarList.length] = "";
                }
                // The class's absolute path extends the innermost jar's absolute path; the
                // separator is skipped when the entry sits at the jar's top level.
                StringBuffer ap = new StringBuffer(jarAbsPathList[tempJarList.length - 1]);
                if (!jarPathList[tempJarList.length].equals("")) {
                    ap.append(File.separator).append(jarPathList[tempJarList.length]);
                }
                jarAbsPathList[tempJarList.length] = ap.toString();
                buff = new StringBuffer("JarAction::processJarActionPaths(): return true for successful parsing Jar path");
                OLogger.debug(buff);
                return true;
            }
            buff = new StringBuffer("JarAction::processJarActionPaths(): tempJarList is <= zero, return false");
            OLogger.debug(buff);
            return false;
        }
        buff = new StringBuffer("JarAction::processJarActionPaths(): tempJarList is NULL or zero, return false");
        OLogger.debug(buff);
        return false;
    }

    /**
     * For jar inside jar, for example:
     * For example: <JarAction jn="jar1.jar:jar2.jar::jar4.jar:jar5.jar" pa="oui/lib" cn="oui/lib/jar30.class"/>
     * It will return: /oui/lib/jar30.class
     *
     * @return
     */

    public String getChildPath() {
        //here tempJarList is the jar name list which can get from jarName attribute of patch XML
        String[] tempJarList = jarName.split(":");
        // The last jar name is split on as plain text. The last piece after it is taken as the
        // child path, for example "/testjar.class".
        String[] tempChildClass = className.split(java.util.regex.Pattern.quote(tempJarList[tempJarList.length - 1]));
        // With className bin/servlet.jar/cn/Test.class and last jar servlet.jar, the split yields
        // bin/ and /cn/Test.class, so /cn/Test.class is returned. Only the piece after the last
        // occurrence is used, and if the name is absent the whole className comes back.
        return tempChildClass[tempChildClass.length - 1];
    }

    /**
     * Only for multi-level case.
     * Get all jars inside jar from absolute line for example:
     * For example: <JarAction jn="jar1.jar:jar2.jar::jar4.jar:jar5.jar" pa="oui/lib" cn="oui/lib/jar30.class"/>
     * It will return: AUTop/oui/lib/jar1.jar/jar2.jar::jar4.jar/jar5.jar
     *
     * @param oracleHome
     * @return
     */
    public String getCompleteFileListPath(String oracleHome) {
        // Parses first; a failed parse returns an empty string rather than a partial path.
        if (!initializeJarListJarPathList(oracleHome,
                jarName,
                jarPath,
                className)) {
            StringBuffer buff = new StringBuffer("ProcessJarActionPaths() returned false");
            OLogger.debug(buff);
            return "";
        }
        // Starts with the root jar's full path and appends each middle jar as :dir/name, leaving
        // out the class slot. With jarList [jar1.jar, jar2.jar, jar3.jar, Test.class] and
        // jarPathList [/oh/bin, x, empty, cn], the result is
        // /oh/bin/jar1.jar:/x/jar2.jar:/jar3.jar; a single-level action gives just
        // /oh/bin/servlet.jar.
        StringBuffer buff = new StringBuffer(getParentFilePath(oracleHome));
        for (int i = 1; i < jarList.length - 1; i++) {
            buff.append(":");
            // Each inner segment starts with a separator, added unless the directory is empty or
            // already starts with one; an empty directory still gets one separator before the jar
            // name.
            if (!jarPathList[i].equals("") && !jarPathList[i].startsWith(File.separator)) {
                buff.append(File.separator);
            }
            buff.append(jarPathList[i]);
            if (!jarList[i].startsWith(File.separator)) {
                if (jarPathList[i].equals("") || (!jarPathList[i].endsWith(File.separator))) {
                    buff.append(File.separator);
                }
            }
            buff.append(jarList[i]);
        }
        OLogger.debug(new StringBuffer("JarAction::getCompleteFileListPath() returns :").append(buff.toString()));
        return buff.toString();
    }

    public String getParentFilePath(String oracleHome) {
        // Re-parses so that jarList reflects this home, then returns the root jar's full path,
        // such as /oh/bin/servlet.jar. A failed parse is only logged, and the root jar name then
        // comes from an earlier parse or is empty.
        if (!initializeJarListJarPathList(oracleHome,
                jarName,
                jarPath,
                className)) {
            //if false, we don't set jarPathList
            StringBuffer buff = new StringBuffer("ProcessJarActionPaths() returned false");
            OLogger.debug(buff);
        }
        StringBuffer buff = new StringBuffer(getParentDirPath(oracleHome));
        buff.append(File.separator).append(getRootJarName());
        return buff.toString();
    }

    /**
     * For inside jar, parent path is JARACTION_PA
     *
     * @return The parent path is like: /scratch/opatch/lib
     */
    public String getParentDirPath(String oracleHome) {
        // Joins the home and jarPath, adding one separator only when jarPath lacks a leading one:
        // /oh and bin give /oh/bin, and a null or empty home with bin gives /bin. The result
        // depends only on the argument and jarPath, not on parsed state.
        StringBuffer tmpB = new StringBuffer();
        if (oracleHome == null) {
            oracleHome = "";
        }
        if (oracleHome.equals("") || !oracleHome.endsWith(File.separator))
            tmpB.append(oracleHome);
        if (oracleHome.endsWith(File.separator))
            tmpB.append(oracleHome.substring(0, oracleHome.length()));
        if (!jarPath.startsWith(File.separator)) {
            tmpB.append(File.separator).append(jarPath);
        }
        else {
            tmpB.append(jarPath);
        }
        return tmpB.toString();

    }

    /**
     * Returns a list holding one two-element array: the child path inside the innermost jar, such
     * as /cn/Test.class, and the chain from getCompleteFileListPath. The second call re-parses the
     * lists for this home.
     */
    public ArrayList getFilesTouched(String oracleHome) {
        String touched[] = {getChildPath(), getCompleteFileListPath(oracleHome)};
        ArrayList filesTouched = new ArrayList();
        filesTouched.add(touched);
        return filesTouched;
    }

    /**
     * Return from an action, for the last jar,
     * For example:  jn="servlet.jar"   pa="bin"  cn="bin/testjar.class"
     * this should return testjar.class
     */
    public String getClassPath() {
        // Drops the leading separator of the child path, so /cn/Test.class becomes cn/Test.class;
        // apply and verifyMultiLevel log this entry name.
        String classPath = getChildPath();
        if (classPath != null) {
            //it should be something like as the following: /oui/lib/jar30.class
            //since the child path is always ready, we want to keep left part only
            classPath = classPath.substring(1);

            // Jar entry names use forward slashes, so on Windows the backslashes that come from
            // the platform-dependent class name are converted.
            if (File.separator.equals("\\")) {
                // For windows system, it will replace file separator to "/"
                classPath = classPath.replace(File.separatorChar, '/');

            }
        }
        else {
            classPath = "";
        }
        return classPath;
    }

    /**
     * Get full path of the class under JAR_ACTION_PA, such as files/oui/lib/jar30.class
     *
     * @param patchPath
     * @return
     */
    public String getSourceFile(String patchPath) {
        // The patched class ships under the patch's files directory at its full className: patch
        // /p with className bin/servlet.jar/cn/Test.class gives
        // /p/files/bin/servlet.jar/cn/Test.class. A null patch path is replaced by a single
        // separator.
        if (patchPath == null)
            patchPath = File.separator;

        // Concatenate the constituents obtained above
        StringBuffer buff = new StringBuffer(patchPath);
        buff.append(File.separator).append("files").append(File.separator).append(className);
        return buff.toString();
    }

    /**
     * Returns the space need for this action in order
     * for it to be successfully applied. Used in the pre-patch
     * checking engine.
     *
     * @param patchLocation
     *            the folder in which the classes are stored.
     * @return the size in bytes of the source file, or 0 if it does not exist.
     */
    public long getSpaceNeeded(String patchLocation) {
        // Size in bytes of the shipped class file from getSourceFile; a missing file counts as 0.
        long needSpace = 0;
        File f = new File(getSourceFile(patchLocation));
        if (f.exists()) {
            needSpace = f.length();
        }
        return needSpace;
    }

    public String toString() {
        // getParentFilePath with the %ORACLE_HOME% placeholder re-parses, so after this call
        // jarPathList[0] and jarAbsPathList hold placeholder-based paths until another method
        // parses again with the real home.
        StringBuffer buff = new StringBuffer();

        buff.append("[JarAction: ")
                .append("jarName=\"").append(jarName)
                .append("\", path=\"").append(jarPath)
                .append("\", className=\"").append(className)
                .append("\", lineNumer=\"").append(lineNumber)
                .append("\", parentPath=\"").append(getParentFilePath("%ORACLE_HOME%"))
                .append("\", childPath=\"").append(getChildPath())
                .append("\", classPath=").append(getClassPath())
                .append("\", jarList=\"");
        // The arrays are printed as they stand after that re-parse, or as NULL when no parse has
        // ever succeeded.
        if (this.jarList == null) {
            buff.append("NULL jarList");
        }
        else {
            for (int i = 0; i < jarList.length; i++) {
                buff.append("'").append(jarList[i]).append("', ");
            }
        }
        buff.append("\", jarAbsPathList=\"");
        // For jar absolute path list
        if (this.jarAbsPathList == null) {
            buff.append("NULL jarAbsPathList");
        }
        else {
            for (int i = 0; i < jarAbsPathList.length; i++) {
                buff.append("'").append(jarAbsPathList[i]).append("', ");
            }
        }
        buff.append("\", jarPathList=\"");
        // For jar path list
        if (this.jarPathList == null) {
            buff.append("NULL jarPathList");
        }
        else {
            for (int i = 0; i < jarPathList.length; i++) {
                buff.append("'").append(jarPathList[i]).append("', ");
            }
        }
        buff.append("\", sourcePath=\"").append(getSourceFile("%patch_path%"));
        buff.append("\" rawJarAction=\" ").append(getRawActionEntry());
        buff.append("\"]");

        return buff.toString();
    }

    /**
     * Check whether the action is restorable.  It will try to make the directory.
     *
     * @param oracleHome
     * @param cookedPatchID
     * @return true if it is restorable, otherwise, it is false.
     */
    public boolean restorable(String oracleHome, String cookedPatchID) {
        // Checks that the root jar can be backed up. It returns false if parsing fails, if the
        // root jar exists but is unreadable, or if the root jar is a directory; a missing root jar
        // passes. It then creates the parent directory of the backup target and requires that
        // directory to exist and be writable. No failure here sets a description.
        StringBuffer buff = new StringBuffer("JarAction::restorable()");
        OLogger.debug(buff);
        buff = new StringBuffer("  Action details: jarName = \"");
        buff.append(jarName).append("\", jarPath = \"").append(jarPath);
        buff.append("\", className = \"").append(className).append("\"");
        OLogger.debug(buff);
        if (!initializeJarListJarPathList(oracleHome,
                jarName,
                jarPath,
                className)) {
            buff = new StringBuffer("JarAction::restorable(): jarName = \"");
            buff.append(jarName).append("\", jarPath = \"").append(jarPath).append("\", className = \"");
            buff.append(className).append("\", return false.");
            OLogger.debug(buff);
            return false;
        }
        StringBuffer path = new StringBuffer(getParentDirPath(oracleHome));
        path.append(File.separator).append(jarList[0]);
        String src = path.toString();
        // The target path is built from jarPath and the whole jn attribute; only its parent
        // directory is created and checked here.
        path = new StringBuffer(OPatchEnv.getBackupDirectoryPath(oracleHome, cookedPatchID));
        path.append(File.separator).append(jarPath).append(File.separator).append(jarName);
        String dst = path.toString();
        File srcFile = new File(src);
        File dstFile = new File(dst);
        if ((srcFile.exists() && !srcFile.canRead()) ||
                srcFile.isDirectory()) {
            return false;
        }
        File parentFile = dstFile.getParentFile();
        // A failed mkdirs is not reported directly; the exists check that follows catches it.
        if (!parentFile.exists()) {
            parentFile.mkdirs();
        }
        if (!parentFile.exists() || (!parentFile.canWrite())) {
            return false;
        }
        return true;
    }

    /**
     * Back up the root jar into the backup directory of the session.
     *
     * @param oracleHome
     * @param cookedPatchID
     * @throws RuntimeException
     */
    public void backupForRestore(String oracleHome,
                                 String cookedPatchID) throws RuntimeException {
        // Copies the root jar, the outermost file a nested action touches, into the session backup
        // directory under jarPath, for example /oh/bin/servlet.jar to <backup>/bin/servlet.jar. An
        // action that cannot be parsed, or a missing or unreadable source, throws
        // RuntimeException.
        StringBuffer buff = new StringBuffer("JarAction::backupForRestore()");
        OLogger.debug(buff);
        buff = new StringBuffer("JarAction::backupForRestore(): ");
        buff.append("jarName=\"").append(jarName).append("\", jarPath=\"");
        buff.append(jarPath).append("\", className=\"").append(className).append("\"");
        OLogger.debug(buff);
        if (!initializeJarListJarPathList(oracleHome,
                jarName,
                jarPath,
                className)) {
            buff = new StringBuffer("JarAction::backupForRestore(): ");
            buff.append("Cannot parse the Jar path, ");
            buff.append("jarName=\"").append(jarName).append("\", jarPath=\"");
            buff.append(jarPath).append("\", className=\"").append(className).append("\"");
            OLogger.debug(buff);
            throw new RuntimeException(buff.toString());
        }
        StringBuffer path = new StringBuffer(getParentDirPath(oracleHome));
        path.append(File.separator).append(jarList[0]);
        String src = path.toString();
        // restore builds its source path the same way, from its sessionID argument, and copies in
        // the opposite direction.
        path = new StringBuffer(OPatchEnv.getBackupDirectoryPath(oracleHome, cookedPatchID));
        path.append(File.separator).append(jarPath).append(File.separator).append(jarList[0]);
        String dst = path.toString();
        File srcFile = new File(src);
        File dstFile = new File(dst);

        if (srcFile.exists() && srcFile.canRead()) {
            // copy file
            try {
                buff = new StringBuffer("JarAction::backupForRestore(): copy file from \"");
                buff.append(src).append("\" to \"").append(dst).append("\"");
                OLogger.debug(buff);
                SystemCall.backupFile(srcFile, dstFile);
            }
            catch (RuntimeException e) {
                throw e;
            }
        }
        else {
            buff = new StringBuffer("JarAction::backupForRestore(): source file \"");
            buff.append(src).append("\" not exist, do not back up");
            OLogger.debug(buff);
            throw new RuntimeException(buff.toString());
        }
    }

    /*
     * Restore from the backup
     */
    public void restore(String oracleHome,
                        String sessionID,
                        boolean apply,
                        boolean rollback,
                        String cookedPatchID)
            throws RuntimeException {
        // Copies the backed-up root jar back over the one in the home. A parse failure returns
        // silently and a missing or unreadable backup copy is skipped. A RuntimeException from the
        // copy is logged as warning OUI-67004 with the destination, source and cause, and is not
        // rethrown.
        if (!initializeJarListJarPathList(oracleHome,
                jarName,
                jarPath,
                className)) {
            return;
        }
        StringBuffer buff = new StringBuffer(OPatchEnv.getBackupDirectoryPath(oracleHome, sessionID));
        buff.append(File.separator).append(jarPath).append(File.separator);
        buff.append(getRootJarName());
        String src = buff.toString();
        buff = new StringBuffer(getParentDirPath(oracleHome));
        buff.append(File.separator).append(getRootJarName());
        String dst = buff.toString();
        File srcFile = new File(src);
        File dstFile = new File(dst);

        try {
            if (srcFile.exists() && srcFile.canRead()) {
                SystemCall.backupFile(srcFile, dstFile);
            }
        }
        catch (RuntimeException e) {
            OLogger.warn
                    ("OUI-67004", new Object[]{dstFile.toString(), srcFile.toString(), e.getMessage()});
        }
    }

    public String getBackupForRestoreDesc(String oracleHome,
                                          String cookedPatchID) {
        // Describes the file that backupForRestore copies: the parent directory plus the root jar,
        // such as /oh/bin/servlet.jar. A parse failure is only logged, and the description then
        // uses jarList from an earlier parse.
        StringBuffer buff = new StringBuffer();
        if (!initializeJarListJarPathList(oracleHome,
                jarName,
                jarPath,
                className)) {
            buff = new StringBuffer("JarAction::getBackupForRestoreDesc: jarName = \"");
            buff.append(jarName).append("\", jarPath = \"").append(jarPath).append("\", className = \"");
            buff.append(className).append("\", return false.");
            OLogger.debug(buff);
        }
        buff.append(getParentDirPath(oracleHome)).append(File.separator).append(jarList[0]);
        return buff.toString();
    }

    /**
     * Check whether the action is rollbackable.  It will try to make the directory.
     *
     * @param oracleHome
     * @param cookedPatchID
     * @return true if it is rollbackable, otherwise, it is false.
     */
    public boolean rollbackable(String oracleHome, String cookedPatchID) {
        // Checks before rollback that the saved class and the root jar are usable, storing a
        // reason in nonRollbackableDesc for each failure. Homes flagged by setBuiltFrom101Home
        // look for files named after the class and jar under .patch_storage; other homes use the
        // copy in the rollback directory made by backupForRollback.
        StringBuffer buff = new StringBuffer("JarAction::rollbackable()");
        OLogger.debug(buff);
        buff = new StringBuffer("  Action details: jarName = \"");
        // These null checks only guard the log text; the constructor already rejects null
        // attributes.
        if (jarName != null) {
            buff.append(jarName);
        }
        buff.append("\", jarPath = \"");
        if (jarPath != null) {
            buff.append(jarPath);
        }
        buff.append("\", className = \"");
        if (className != null) {
            buff.append(className);
        }
        buff.append("\"");
        OLogger.debug(buff);
        if (!initializeJarListJarPathList(oracleHome,
                jarName,
                jarPath,
                className)) {
            buff = new StringBuffer("JarAction::rollbackable(): jarName = \"");
            buff.append(jarName).append("\", jarPath = \"").append(jarPath).append("\", className = \"");
            buff.append(className).append("\", return false.");
            OLogger.debug(buff);
            return false;
        }

        // Example for this branch: jarPath bin, jarName servlet.jar and className
        // bin/servlet.jar/cn/Test.class give a prefix of length 15 and justClassName
        // /cn/Test.class. That name is joined with _servlet.jar under .patch_storage, then the
        // patch ID, then bin.
        if (isBuiltFrom101Home()) {
            String pathJarName = new StringBuffer()
                    .append(jarPath).append(File.separator).append(jarName).toString();
            String justClassName = className.substring(pathJarName.length());
            StringBuffer path = new StringBuffer(oracleHome);
            path.append(File.separator).append(".patch_storage").
                    append(File.separator).append(cookedPatchID).
                    append(File.separator).append(jarPath).
                    append(File.separator).append(justClassName).append("_").
                    append(jarName);
            String preFileName = new StringBuffer().
                    append(path.toString()).append("_pre_").append(cookedPatchID).toString();
            File preF = new File(preFileName);
            // A _pre_ copy must be readable and a regular file. If there is none, an _opatch_new_
            // file must exist instead; otherwise rollback is refused.
            if (preF.exists()) {
                if (!preF.canRead()) {
                    buff = new StringBuffer("Jar Action: Source file \"");
                    buff.append(preF.getAbsolutePath()).append("\" is not readable.");
                    nonRollbackableDesc = buff.toString();
                    return false;
                }
                if (preF.isDirectory()) {
                    buff = new StringBuffer("Jar Action: Source file \"");
                    buff.append(preF.getAbsolutePath()).append("\" is a directory.");
                    nonRollbackableDesc = buff.toString();
                    return false;
                }
            }
            else {
                String newFileName = new StringBuffer().
                        append(path.toString()).append("_opatch_new_").append(cookedPatchID).toString();
                File newF = new File(newFileName);
                if (!newF.exists()) {
                    buff = new StringBuffer("Jar Action: Source file \"");
                    buff.append(preF.getAbsolutePath()).append("\" does not exists.");
                    nonRollbackableDesc = buff.toString();
                    return false;
                }
            }
            return true;
        }

        buff = new StringBuffer("JarAction::rollbackble() : calling OPatchEnv.getRollbackDirectoryPath()");
        OLogger.debug(buff);
        // Otherwise the source is the class saved by backupForRollback, at the rollback directory
        // plus className, and the destination is the root jar, such as /oh/bin/servlet.jar.
        StringBuffer path = new StringBuffer(OPatchEnv.getRollbackDirectoryPath(oracleHome, cookedPatchID));
        path.append(File.separator).append(className);
        buff = new StringBuffer("JarAction::rollbackable() : path = \"");
        buff.append(path).append("\"");
        OLogger.debug(buff);
        String src = path.toString();
        String parentPath = getParentDirPath(oracleHome);
        buff = new StringBuffer("JarAction::rollbackable() : parentPath = \"");
        buff.append(parentPath).append("\"");
        OLogger.debug(buff);
        path = new StringBuffer(parentPath);
        path.append(File.separator).append(jarList[0]);
        buff = new StringBuffer("JarAction::rollbackable() : parentPath changes to \"");
        buff.append(parentPath).append("\"");
        OLogger.debug(buff);
        String dst = path.toString();
        File srcFile = new File(src);
        File dstFile = new File(dst);
        // The checks run in order: destination readable and not a directory; then source readable
        // and not a directory; then the source's parent directory, created if absent, must exist
        // and be readable. The first failure sets the reason and returns false.
        if (dstFile.exists() && dstFile.canRead()) {
            if (dstFile.exists() && (dstFile.isDirectory())) {
                buff = new StringBuffer("Jar Action: Destination file \"");
                buff.append(dstFile.getAbsolutePath()).append("\" is a directory.");
                nonRollbackableDesc = buff.toString();
                return false;
            }
            if (srcFile.exists() && srcFile.canRead()) {
                if (srcFile.isDirectory()) {
                    buff = new StringBuffer("Jar Action: Source file \"");
                    buff.append(srcFile.getAbsolutePath()).append("\" is a directory.");
                    nonRollbackableDesc = buff.toString();
                    return false;
                }
                File parentFile = srcFile.getParentFile();
                if (!parentFile.exists()) {
                    parentFile.mkdirs();
                }
                if (!parentFile.exists() || (!parentFile.canRead())) {
                    buff = new StringBuffer("Jar Action: Cannot mkdirs on \"");
                    // getCanonicalPath can throw IOException; the reason is then still recorded,
                    // without the path.
                    try {
                        buff.append(parentFile.getCanonicalPath());
                    }
                    catch (Exception e) {
                    }
                    buff.append("\".");
                    nonRollbackableDesc = buff.toString();
                    return false;
                }
                buff = new StringBuffer("JarAction::rollbackable() return true");
                OLogger.debug(buff);
                return true;
            }
            else {
                buff = new StringBuffer("Jar Action: Source file \"");
                buff.append(src).append("\", does not exist or is not readable.");
                nonRollbackableDesc = buff.toString();
                return false;
            }
        }
        else {
            buff = new StringBuffer("Jar Action: Destination file \"");
            buff.append(dst).append("\", does not exist or is not readable.");
            nonRollbackableDesc = buff.toString();
            return false;
        }

    }

    /**
     * Builds shell text that redoes the rollback by hand: extract each nested jar from its parent,
     * copy the saved class over the extracted one, then update the jars from innermost to
     * outermost. For a single-level action under /oh/bin the text is: cd /oh/bin; the extract
     * command on /oh/bin/servlet.jar for cn/Test.class; a copy from the rollback directory to
     * /oh/bin/cn/Test.class; then cd /oh/bin and the update command on /oh/bin/servlet.jar with -C
     * /oh/bin cn/Test.class.
     */
    public String getRollbackScriptEntry(String oracleHome,
                                         String cookedPatchID)
            throws NullPointerException {
        StringBuffer buff = new StringBuffer("JarAction::getRollbackScriptEntry()");
        OLogger.debug(buff);
        buff = new StringBuffer("JarAction::getRollbackScriptEntry(): ");
        buff.append("jarName=\"").append(jarName).append("\", jarPath=\"");
        buff.append(jarPath).append("\", className=\"").append(className).append("\"");
        OLogger.debug(buff);
        StringBuffer rollbackStr = new StringBuffer("\n");
        // A parse failure yields only a newline, so this action contributes no commands.
        if (!initializeJarListJarPathList(oracleHome,
                jarName,
                jarPath,
                className)) {
            buff = new StringBuffer("JarAction::getRollbackScriptEntry(): ");
            buff.append("Cannot parse the Jar path, ");
            buff.append("jarName=\"").append(jarName).append("\", jarPath=\"");
            buff.append(jarPath).append("\", className=\"").append(className).append("\"");
            OLogger.debug(buff);
            return rollbackStr.toString();
        }
        boolean isWindow = OPatchEnv.isWindows();
        /*should not use source from PATCH_TOP, but from the rollback part*/
        StringBuffer jarCommand = null;
        String[] systemCommand = null;
        File dstClassFile = null;

        StringBuffer path = new StringBuffer(OPatchEnv.getRollbackDirectoryPath(oracleHome, cookedPatchID));
        path.append(File.separator).append(className);
        String src = path.toString();
        path = new StringBuffer(getParentDirPath(oracleHome));
        path.append(File.separator).append(jarList[0]);
        String dst = path.toString();
        File srcFile = new File(src);
        StringBuffer tmp = new StringBuffer("JarAction::getRollbackScriptEntry() extract file \"");
        tmp.append(src).append("\" to jar file ").append(dst).append("\"");
        OLogger.debug(tmp);
        systemCommand = new String[2];
        try {
            // For Unzip and create directory
            for (int i = 0; i < jarList.length - 1; i++) {
                jarCommand = new StringBuffer(OPatchEnv.getJarCommand_ExtractOption());
                if (!jarAbsPathList[i].equals("")) {
                    jarCommand.append(jarAbsPathList[i]);
                    jarCommand.append(File.separator);
                }
                jarCommand.append(jarList[i]).append(" ");
                if (!jarPathList[i + 1].equals("")) {
                    jarCommand.append(jarPathList[i + 1]).append(File.separator);
                }
                jarCommand.append(jarList[i + 1]);
                systemCommand[0] = jarCommand.toString();
                String runDir = jarAbsPathList[i];
                rollbackStr.append("cd ").append(runDir).append("\n");
                rollbackStr.append(systemCommand[0]).append("\n");
            }

            // For copy rollback class back to jar action source
            StringBuffer tmpJarPath = new StringBuffer(jarAbsPathList[jarList.length - 1]).append(File.separator).
                    append(jarList[jarList.length - 1]);
            dstClassFile = new File(tmpJarPath.toString());

            // Windows uses copy /Y. Elsewhere the command is \cp -f, whose leading backslash makes
            // the shell bypass any alias named cp.
            if (isWindow) {
                rollbackStr.append("copy /Y ");
            }
            else {
                rollbackStr.append("\\cp -f ");
            }
            rollbackStr.append(srcFile.toString()).append(" ").
                    append(dstClassFile.toString());

            //For update jar
            for (int i = jarList.length - 1; i > 0; i--) {
                jarCommand = new StringBuffer(OPatchEnv.getJarCommand_UpdateOption());
                if (!jarAbsPathList[i - 1].equals("")) {
                    jarCommand.append(jarAbsPathList[i - 1]).append(File.separator);
                }
                jarCommand.append(jarList[i - 1]).append(" -C ");
                jarCommand.append(jarAbsPathList[i - 1]).append(" ");
                if (!jarPathList[i].equals("")) {
                    jarCommand.append(jarPathList[i]).append(File.separator);
                }
                jarCommand.append(jarList[i]);
                systemCommand[0] = jarCommand.toString();
                String runDir = jarAbsPathList[i - 1];
                rollbackStr.append("\n");
                rollbackStr.append("cd ").append(runDir).append("\n");
                rollbackStr.append(systemCommand[0]);
            }
        }
        catch (Exception e) {
            // Any exception stops the building, and the commands gathered so far are still
            // returned.
            ;
        }
        OLogger.debug(new StringBuffer("JarAction::getRollbackScriptEntry() done"));
        return rollbackStr.toString();
    }

    /**
     * This API is used for patch rollback running case
     *
     * @param oracleHome
     * @param cookedPatchID
     * @param patchObject
     * @return FailedJars, a list of jars failed for rollback backup. Each
     *         list element is the absolute path of the jar to backup on IO
     *         exception.
     * @throws  RuntimeException
     */
    public ArrayList backupForRollback(String oracleHome,
                                       String cookedPatchID,
                                       PatchObject patchObject)
            throws RuntimeException {
        // Find out all Jar Actions under the same JarPath
        if (Rules.isPatchingDiffForJarAction(patchObject, this, oracleHome)) {
            // In consolidated mode all actions on this jar are backed up together by the helper,
            // which returns the paths that failed. The normal branch throws on failure and
            // otherwise returns an empty list.
            OLogger.printlnOnLogAndVerbose("Going to backup for rollback Jar Action(s) in a consolidated mode.");

            // get this particular jar being manipulated
            StringBuffer dst = new StringBuffer(oracleHome);
            // The key is the home, jarPath and jn joined by separators, such as
            // /oh/bin/servlet.jar; apply and rollback build the same key to read clubbedJars.
            dst.append(File.separator).append(getJarPath()).
                    append(File.separator).append(getJarName());

            OLogger.printlnOnLogAndVerbose(new StringBuffer().append("Jar Path -> ").append(dst.toString()).toString());
            // get all jar actions which want to make changes to this jar
            ArrayList myList = (ArrayList) patchObject.clubbedJars.get(dst.toString());
            OLogger.printlnOnLogAndVerbose("--- Clubbed Actions for this Jar Path to backup for rollback NOW -> ");
            // This loop only logs each clubbed action's child path.
            for (int i = 0; i < myList.size(); i++) {
                JarAction ja = (JarAction) myList.get(i);
                OLogger.log(OLogger.FINE, ja.getChildPath());
            }
            // update all the actions together, backup for rollback all the "changes" first
            OLogger.logTime(new StringBuffer("Backup For Rollback starts for the clubbed jars at --> "));
            ArrayList failedBackUp = JarActionHelper.backupForRollback(oracleHome, dst.toString(), myList, cookedPatchID);
            OLogger.logTime(new StringBuffer("Backup For Rollback ends for the clubbed jars at ---> "));
            return failedBackUp;
        }
        else {
            OLogger.printlnOnLogAndVerbose("Going to back up for rollback Jar Action in normal mode.");
            OLogger.logTime(new StringBuffer("Backup For Rollback starts at ---> "));
            backupForRollback(oracleHome, cookedPatchID);
            OLogger.logTime(new StringBuffer("Backup For Rollback ends at ---> "));
        }

        // if failure is critical then throws RuntimeException in the above functions
        //else, do not throw any exception
        return new ArrayList();
    }

    /**
     * This API is used for patch rollback running case
     * Backs up $ORACLE_HOME/Compball.jar/yy/zz/xxJ1.jar to
     *   $ORACLE_HOME/.patch_storage/cookedPatchID/yy/zz/xxJ1.jar
     *
     * @param oracleHome
     * @param cookedPatchID
     */
    public void backupForRollback(String oracleHome,
                                  String cookedPatchID)
            throws RuntimeException {
        // Saves the current class entry from the nested jar into the rollback directory at
        // className, such as <rollback>/bin/servlet.jar/cn/Test.class; rollback, rollbackable and
        // the rollback script read it from there later. Parse failures and IO failures both record
        // backupForRollbackFailureDesc and throw RuntimeException.
        StringBuffer buff = new StringBuffer("JarAction::backupForRollback()");
        OLogger.debug(buff);
        StringBuffer fileToBackupTo =
                new StringBuffer(OPatchEnv.getRollbackDirectoryPath(oracleHome, cookedPatchID));
        fileToBackupTo.append(File.separator).append(className);
        buff = new StringBuffer("JarAction::backupForRollback(): ");
        buff.append("jarName=\"").append(jarName).append("\", jarPath=\"");
        buff.append(jarPath).append("\", className=\"").append(className);
        buff.append("\", backed up to \"").append(fileToBackupTo.toString()).append("\"");
        OLogger.log(OLogger.FINE, buff.toString());

        if (!initializeJarListJarPathList(oracleHome, jarName, jarPath, className)) {
            buff = new StringBuffer("JarAction::backupForRollback(): ");
            buff.append("fail to parse Jar path.  jarName=\"").append(jarName).append("\", jarPath=\"");
            buff.append(jarPath).append("\", className=\"").append(className).append("\"");
            OLogger.debug(buff);
            this.backupForRollbackFailureDesc = buff.toString();

            throw new RuntimeException(buff.toString());
        }

        /*
         * For example, given the action, get parentFileCompletePath,
         *          name order:         1,          2,      3
         * <JarAction jn="jar1.jar:jar2.jar:jar3.jar" pa="bin" cn="bin/testjar.class"/>
         */
        //a.  get "scratchArea"
        String scratchArea = OPatchEnv.getPatchScratchDirectoryPath(oracleHome, cookedPatchID);
        //b.  this is to get "parentFileCompletePath"
        String path = this.jarPathList[0];
        // jarPathList[0] already holds the absolute root directory, so buildEntry gives the root
        // jar's full path, such as /oh/bin/servlet.jar.
        String parentName = this.jarList[0];
        String parentFileCompletePath = buildEntry(path, parentName);

        //c. back up the class entry from the jar into the rollback area
        boolean ok = false;
        String msg = "Back up for roll-back failure.";
        try {
            // The helper's boolean result is only logged; only an IOException is treated as a
            // failure.
            ok = JarActionHelper.backupForRollBack(
                    jarList,
                    jarPathList,
                    fileToBackupTo.toString(),
                    parentFileCompletePath,
                    scratchArea);
            //there is no need to backup the entry itself in a separated file
            buff = new StringBuffer("backupForRollback returned FOUND_AND_BACKED_UP: ");
            buff.append("ok is ").append(ok);
            OLogger.debug(buff);
        }
        catch (IOException e) {
            msg = e.getMessage();
            backupForRollbackFailureDesc = msg;
            // The wrapper keeps the IOException's stack trace, so the log points at the helper's
            // failure.
            RuntimeException re = new RuntimeException(backupForRollbackFailureDesc);
            re.setStackTrace(e.getStackTrace());
            throw re;
        }
        finally {
            // The finally block marks the attempt even when the backup throws.
            setTriedToBackUp(true);
        }
    }

    /**
     * This API is used for patch rollback running case
     * Rollback a file from his backup.
     *
     * @param oracleHome    the ORACLE_HOME of the active Home
     * @param cookedPatchID the patchID that drove the backup
     */
    public void rollback(String oracleHome,
                         String cookedPatchID,
                         PatchObject patchObject)
            throws RuntimeException {
        // Consolidated rollback pushes every clubbed action's saved entry into this jar at once,
        // reading from the patch storage location and passing false as the final flag where apply
        // passes true. A non-consolidated action, or one already applied or rolled back on its own
        // in this object, uses the per-action rollback.
        StringBuffer dst = new StringBuffer("");
        if (Rules.isPatchingDiffForJarAction(patchObject, this, oracleHome)) {
            if (isAlreadyPatched()) {
                rollback(oracleHome, cookedPatchID);
            }
            else {
                // get this particular jar being manipulated
                dst = new StringBuffer(oracleHome);
                dst.append(File.separator).append(getJarPath()).
                        append(File.separator).append(getJarName());

                OLogger.printlnOnLogAndVerbose(new StringBuffer().append("Jar Path -> ").append(dst.toString()).toString());
                // get all jar actions which want to make changes to this jar
                ArrayList myList = (ArrayList) patchObject.clubbedJars.get(dst.toString());
                OLogger.printlnOnLogAndVerbose("--- Clubbed Actions for this Jar Path to patch NOW -> ");
                for (int i = 0; i < myList.size(); i++) {
                    JarAction ja = (JarAction) myList.get(i);
                    OLogger.log(OLogger.FINE, ja.getChildPath());
                }
                // Saved entries for the clubbed rollback are read from the patch storage
                // directory, which takes the place of the patch location that apply passes.
                String rollbackPatchLocation = OPatchEnv.getPatchStorageDirectoryPath(oracleHome, cookedPatchID);
                // update all the actions together
                OLogger.logTime(new StringBuffer("Rollback starts for the clubbed jars at --> "));

                StringBuffer fileToRollbackFrom =
                        new StringBuffer(OPatchEnv.getRollbackDirectoryPath(oracleHome, cookedPatchID));
                fileToRollbackFrom.append(File.separator).append(getClassName());
                // The info message names only this action's root jar and saved file, not each
                // clubbed action.
                OLogger.info("OUI-67048",
                        new Object[]{this.getParentFilePath(oracleHome), fileToRollbackFrom.toString()});

                JarActionHelper.updateOneLevelJarFile(dst.toString(), myList, rollbackPatchLocation, false);
                OLogger.logTime(new StringBuffer("Rollback ends for the clubbed jars at --> "));
            }
        }
        else {
            rollback(oracleHome, cookedPatchID);
        }
    }

    /**
     * Writes the class saved in the rollback directory back into the nested jar through
     * JarActionHelper.rollback, and marks the action patched on success. A parse failure or an
     * IOException throws RuntimeException; the IOException case also calls setRollbackFailed.
     */
    public void rollback(String oracleHome, String cookedPatchID)
            throws RuntimeException {
        //Here rollback() is to push class file from rollback space to destination jar
        String msg = "Roll-back failure.";
        StringBuffer buff = new StringBuffer("JarAction::rollback()");
        OLogger.debug(buff);

        // getParentFilePath parses the lists for this home before the jar path is read.
        String jarFile = getParentFilePath(oracleHome);
        StringBuffer fileToRollbackFrom =
                new StringBuffer(OPatchEnv.getRollbackDirectoryPath(oracleHome, cookedPatchID));
        fileToRollbackFrom.append(File.separator);
        fileToRollbackFrom.append(className);

        buff = new StringBuffer("JarAction::rollback(): ");
        buff.append("jarName=\"").append(jarName).append("\", jarPath=\"");
        buff.append(jarPath).append("\", className=\"").append(className);
        buff.append("\", rolled back from \"").append(fileToRollbackFrom.toString());
        buff.append("\" to \"").append(jarFile).append("\"");
        OLogger.debug(buff);

        {
            buff = new StringBuffer("JarAction::rollback(): ");
            buff.append("skip if file to roll back from has zero size.\n");
            OLogger.debug(buff);

            File rbFile = new File
                    (fileToRollbackFrom.toString());
            // File.length returns 0 for a missing file too, so both a missing and an empty saved
            // file are reported here. This step only logs and does not stop the rollback.
            long rbFileLen = rbFile.length();

            if (rbFileLen <= 0) {
                buff = new StringBuffer(" ");
                buff.append("Rolling back zero-byte file. File is \"");
                buff.append(fileToRollbackFrom.toString()).append("\". ");
                buff.append("No jar-entry" + "will be created for this file in next step.\n");
                OLogger.verbose(this, buff);
            }
        }

        // The action is parsed again so that a failure can be raised as an error; the earlier
        // getParentFilePath call only logs it.
        if (!initializeJarListJarPathList(oracleHome, jarName,
                jarPath, className)) {
            buff = new StringBuffer("JarAction::rollback(): ");
            buff.append("fail to parse Jar path.  jarName=\"").append(jarName).append("\", jarPath=\"");
            buff.append(jarPath).append("\", className=\"").append(className).append("\"");
            OLogger.debug(buff);
            msg = buff.toString();
            throw new RuntimeException(buff.toString());
        }

        buff = new StringBuffer(getParentFilePath(oracleHome));
        OLogger.info("OUI-67048",
                new Object[]{buff.toString(), fileToRollbackFrom.toString()});

        buff = new StringBuffer("  JarAction: ");
        buff.append("jarName = \"").append(jarName).append("\", jarPath = \"");
        buff.append(jarPath).append("\", className = \"").append(className).append("\"");
        OLogger.verbose(this, buff);

        String scratchArea = OPatchEnv.getPatchScratchDirectoryPath(oracleHome, cookedPatchID);

        //a.  this is to get "parentFileCompletePath", which is based on children's info
        String path = this.jarPathList[0];
        String parentName = this.jarList[0];
        String parentFileCompletePath = buildEntry(path, parentName);

        try {
            OLogger.printlnOnLogAndVerbose("Going to Patch Jar Action in normal mode.");
            OLogger.logTime(new StringBuffer("Rollback starts for this jar action at --> "));
            JarActionHelper.rollback(
                    jarFile,
                    jarList,
                    jarPathList,
                    fileToRollbackFrom.toString(),
                    parentFileCompletePath,
                    scratchArea);
            OLogger.logTime(new StringBuffer("Rollback ends for this jar action at --> "));
            buff = new StringBuffer("JarAction::rollback() ");
            buff.append("done calling JarActionHelper::rollback().");
            OLogger.debug(buff);
            setAlreadyPatched(true);
        }
        catch (IOException e) {
            OLogger.printStackTrace(e);
            // The failure text, from message OUI-67006, carries the saved file, the jar and the
            // cause.
            msg = OLogger.getString("OUI-67006",
                    new Object[]{
                            fileToRollbackFrom.toString(),
                            jarFile,
                            e.getMessage()
                    }
            );
            buff = new StringBuffer(msg);
            OLogger.debug(buff);
            this.setRollbackFailed();
            throw new RuntimeException(buff.toString());
        }
        buff = new StringBuffer(" JarAction done.");
        OLogger.verbose(this, buff);
    }

    /**
     * This API is used for patch apply running case
     * Check if the action is OK and can be applied.
     *
     * @param oracleHome
     * @param patchLocation
     * @return true if the action is applicable otherwise false
     */
    public boolean applicable(String oracleHome, String patchLocation) {
        // Prerequisite check for apply: the shipped class must exist and be readable in the patch,
        // and the root jar must exist and be writable in the home. Each failure stores a reason in
        // nonApplicableDesc for getApplicableDesc.
        StringBuffer buff = new StringBuffer("JarAction::applicable() ");
        OLogger.debug(buff);
        buff = new StringBuffer("  class name = \"").append(className).append("\"");
        OLogger.debug(buff);
        // A parse failure stops the check first, since jarList[0] is needed to build the
        // destination.
        if (!initializeJarListJarPathList(oracleHome, jarName,
                jarPath, className)) {
            buff = new StringBuffer("  processJarActionPaths() returns false");
            OLogger.debug(buff);
            buff = new StringBuffer("Jar action could not be processed, ");
            buff.append("hence the action is not applicable.");
            this.nonApplicableDesc = buff.toString();
            return false;
        }
        String src = getSourceFile(patchLocation);
        StringBuffer tmpB = new StringBuffer(getParentDirPath(oracleHome));
        // Only the outermost jar is checked; the nested jars are inside it and are not examined
        // here.
        tmpB.append(File.separator).append(jarList[0]);
        String dst = tmpB.toString();
        buff = new StringBuffer("  Action details: src = \"");
        buff.append(src).append("\", dst = \"");
        buff.append(dst).append("\"");
        OLogger.debug(buff);
        File srcFile = new File(src);
        File dstFile = new File(dst);

        buff = new StringBuffer("  checking on source ").append(src);
        OLogger.debug(buff);
        //1).  Check whether this file exists and is readable
        if (!(srcFile.exists()) || (!srcFile.canRead())) {
            buff = new StringBuffer("Jar Action: Source File \"");
            buff.append(src).append("\" does not exists or is not readable");
            this.nonApplicableDesc = buff.toString();
            return false;
        }
        buff = new StringBuffer("  checking on destination ").append(dst);
        OLogger.debug(buff);
        //2).  Check whether this file exists and is writeable
        if (!(dstFile.exists()) || (!dstFile.canWrite())) {
            buff = new StringBuffer("Jar Action: Destination File \"");
            buff.append(dst).append("\" does not exists or is not writeable");
            this.nonApplicableDesc = buff.toString();
            return false;
        }
        return true;
    }

    public boolean verify(String oracleHome, String patchLocation)
            throws IOException {
        // Maps an IOException from verifyMultiLevel to false; unchecked exceptions still
        // propagate.
        boolean result;
        try {
            verifyMultiLevel(oracleHome, patchLocation);
            result = true;
        }
        catch (IOException e) {
            result = false;
        }
        return result;
    }

    /*
     * Joins a directory path and a file name; on non-Windows systems
     * the result always starts with "/".
     */
    protected String buildEntry(String path, String file) {
        // On Windows, C:\oh\bin and servlet.jar give C:\oh\bin\servlet.jar. Elsewhere, bin gives
        // /bin/servlet.jar and /oh/bin/ gives /oh/bin/servlet.jar; a separator is added only when
        // the path lacks a trailing one.
        StringBuffer completeFile;
        if (OPatchEnv.isWindows()) {
            completeFile = new StringBuffer(path);
            if (!path.endsWith(File.separator)) {
                completeFile.append(File.separator);
            }
            completeFile.append(file);
        }
        else {
            if (path.startsWith("/")) {
                completeFile = new StringBuffer(path);
            }
            else {
                completeFile = new StringBuffer("/");
                completeFile.append(path);
            }
            if (!path.endsWith("/")) {
                completeFile = completeFile.append("/");
            }
            completeFile.append(file);
        }
        return completeFile.toString();
    }

    /*
     * Verifies through the helper whether the class file of the patch is
     * actually inside the (nested) jar in the ORACLE_HOME.
     */
    public void verifyMultiLevel(String oracleHome, String patchLocation) throws IOException {
        // getParentFilePath comes first because it parses jarList and jarPathList, which the
        // following lines read. The scratch area uses the patch ID from OPatchEnv rather than an
        // argument.
        String jarFile = getParentFilePath(oracleHome);

        String classFileLoc = getSourceFile(patchLocation);
        String classFile = getClassPath();

        String path = this.jarPathList[0];
        String parentName = this.jarList[0];
        String parentFileCompletePath = buildEntry(path, parentName);

        String scratchArea = OPatchEnv.getPatchScratchDirectoryPath(oracleHome, OPatchEnv.getCookedPatchID());
        StringBuffer buff = new StringBuffer("\n(J+): Comparing nested file \"");
        buff.append(classFileLoc).append("\" to the class entry ");
        buff.append("\"").append(classFile).append("\" inside the jar file ");
        buff.append("\"").append(jarFile).append("\"").append(" using scratch area \"");
        buff.append(scratchArea).append("\"");
        OLogger.log(OLogger.FINE, buff.toString());

        /*
         * For example, given the action, get parentFileCompletePath,
         *          name order:         1,          2,      3
         * <JarAction jn="jar1.jar:jar2.jar:jar3.jar" pa="bin" cn="bin/testjar.class"/>
         */

        // call the helper for comparison
        try {
            // Any IOException from the helper is rethrown unchanged, and verify turns it into
            // false.
            JarActionHelper.verify(
                    this.jarList,
                    this.jarPathList,
                    classFileLoc,
                    parentFileCompletePath,
                    scratchArea);
        }
        catch (IOException e) {
            throw e;
        }
    }

    public static void dumpJarEntry(JarFile f) {
        // Logs the jar's name and then every entry name at INFO level, one per line; a null jar
        // logs nothing.
        if (f != null) {
            StringBuffer buff = new StringBuffer("JarFile ").append("\"").append(f.getName()).append("\":");
            OLogger.printlnOnLog(OLogger.INFO, buff.toString());
            Enumeration entries = f.entries();
            while (entries.hasMoreElements()) {
                Object entry = entries.nextElement();
                if (entry instanceof JarEntry) {
                    JarEntry je = (JarEntry) entry;
                    String name = je.getName();
                    buff = new StringBuffer(" \"").append(name).append("\"");
                    OLogger.printlnOnLog(OLogger.INFO, buff.toString());
                }
            }
        }
    }

    public void apply(String oracleHome,
                      String patchLocation,
                      PatchObject patchObject)
            throws RuntimeException {
        // Find out all Jar Actions under the same JarPath
        if (Rules.isPatchingDiffForJarAction(patchObject, this, oracleHome)) {
            // Consolidated mode updates this jar once for every clubbed action from the patch
            // location, with the final flag true; otherwise the per-action apply below runs.
            OLogger.log(OLogger.FINE, "Going to patch Jar Action(s) in a consolidated mode.");

            // get this particular jar being manipulated
            StringBuffer dst = new StringBuffer(oracleHome);
            dst.append(File.separator).append(getJarPath()).
                    append(File.separator).append(getJarName());

            OLogger.printlnOnLogAndVerbose(new StringBuffer().append("Jar Path -> ").append(dst.toString()).toString());
            // get all jar actions which want to make changes to this jar
            ArrayList myList = (ArrayList) patchObject.clubbedJars.get(dst.toString());
            OLogger.printlnOnLogAndVerbose("--- Clubbed Actions for this Jar Path to patch NOW -> ");
            for (int i = 0; i < myList.size(); i++) {
                JarAction ja = (JarAction) myList.get(i);
                OLogger.log(OLogger.FINE, ja.getChildPath());
            }
            // update all the actions together
            OLogger.logTime(new StringBuffer("Apply starts for the clubbed jars at --> "));
            JarActionHelper.updateOneLevelJarFile(dst.toString(), myList, patchLocation, true);
            OLogger.logTime(new StringBuffer("Apply ends for the clubbed jars at --> "));
        }
        else {
            OLogger.printlnOnLogAndVerbose("Going to Patch Jar Action in normal mode.");
            OLogger.logTime(new StringBuffer("Apply starts for this jar action at --> "));
            apply(oracleHome, patchLocation);
            OLogger.logTime(new StringBuffer("Apply ends for this jar action  at --> "));
        }
    }


    public void apply(String oracleHome, String patchLocation) throws RuntimeException {
        // getParentFilePath is called first so that the parsed lists exist for this home before
        // jarPathList[0] and jarList[0] are read. The root jar path (such as /oh/bin/servlet.jar)
        // and the shipped class path then go to JarActionHelper.apply together with a scratch
        // area.
        String jarFile = getParentFilePath(oracleHome);

        String classFileLoc = getSourceFile(patchLocation);
        String classFile = getClassPath();

        String path = this.jarPathList[0];
        String parentName = this.jarList[0];
        String parentFileCompletePath = buildEntry(path, parentName);

        String scratchArea = OPatchEnv.getPatchScratchDirectoryPath(oracleHome, OPatchEnv.getCookedPatchID());
        StringBuffer buff = new StringBuffer("\n(J+): Patching file \"");
        buff.append(classFileLoc).append("\" to the class entry ");
        buff.append("\"").append(classFile).append("\" inside the jar file ");
        buff.append("\"").append(jarFile).append("\"").append(" using scratch area \"");
        buff.append(scratchArea).append("\"");
        OLogger.log(OLogger.FINE, buff.toString());

        // For example, given the action, get parentFileCompletePath,
        //   name order:         1,          2,      3
        //  <JarAction jn="jar1.jar:jar2.jar:jar3.jar" pa="bin" cn="bin/testjar.class"/>
        try {
            JarActionHelper.apply(
                    jarFile,
                    this.jarList,
                    this.jarPathList,
                    classFileLoc,
                    parentFileCompletePath,
                    scratchArea);
            setAlreadyPatched(true);
        }
        catch (Exception e) {
            // Any exception becomes a RuntimeException with text from message OUI-67007, naming
            // the class file, the root jar and the cause. setApplyFailed marks the action first,
            // and the original stack trace is kept.
            String warnMsg = OLogger.getString("OUI-67007",
                    new Object[]{classFileLoc,
                            parentFileCompletePath,
                            e.getMessage()}
            );
            setApplyFailed();
            buff = new StringBuffer(warnMsg);
            OLogger.debug(buff);
            RuntimeException re = new RuntimeException(warnMsg);
            re.setStackTrace(e.getStackTrace());
            throw re;
        }
    }


    /**
     * This API is used for patch apply running case
     * it will return Applicable check message
     *
     * @param oracleHome
     * @param owningComp
     */
    public String getApplicableDesc(String oracleHome,
                                    String owningComp) {
        // Combines the reason stored by applicable() with message OUI-67153, filled with the
        // component, the jar at home/jarPath/jn and the child path. If applicable() never stored a
        // reason, StringBuffer appends the text null.
        StringBuffer dst = new StringBuffer(oracleHome);
        dst.append(File.separator).append(getJarPath()).
                append(File.separator).append(getJarName());
        String src = getChildPath();
        return new StringBuffer().append(nonApplicableDesc).append("\n").
                append(OLogger.getString("OUI-67153",
                        new Object[]{owningComp, dst, src}
                )).toString();
    }

    /**
     * This API is used for patch rollback running case
     * it will return Rollbackable check message
     *
     * @param oracleHome
     * @param owningComp
     */
    public String getRollbackableDesc(String oracleHome,
                                      String owningComp) {
        // Same layout as getApplicableDesc, but the leading text is the reason stored by
        // rollbackable().
        StringBuffer dst = new StringBuffer(oracleHome);
        dst.append(File.separator).append(getJarPath()).
                append(File.separator).append(getJarName());

        String src = getChildPath();
        return new StringBuffer().append(nonRollbackableDesc).append("\n").
                append(OLogger.getString("OUI-67153",
                        new Object[]{owningComp, dst, src}
                )).toString();
    }

    /**
     * This API is used for patch rollback running case
     * Get backup for rollback error message
     */
    public String getBackupForRollbackDesc(String oracleHome) {
        // Null until a backup-for-rollback failure or setBackupForRollbackDesc stores a message;
        // the home argument is not used.
        return this.backupForRollbackFailureDesc;
    }

    public void setBackupForRollbackDesc(String msg) {
        backupForRollbackFailureDesc = msg;
    }

    /**
     * This API is used for Remote propagation
     *
     * @param oracleHome -
     *                      It is the oracle_home
     * @return returns the path of the root jar file to propagate.
     */
    public String getFilePathToPropagate(String oracleHome)
            throws RuntimeException {
        // The whole root jar is propagated, since the nested entries live inside it; for example
        // /oh/bin/servlet.jar.
        return getParentFilePath(oracleHome);
    }

    /**
     * This API is used for Conflict detection
     *
     * @return
     */
    public boolean conflictDetectable(String oracleHome) {
        StringBuffer buff = new StringBuffer("JarAction::conflictDetectable()  ");
        // Conflict detection is possible only when the paths parse; as a side effect the lists are
        // refreshed for this home.
        boolean parsed = initializeJarListJarPathList(oracleHome, jarName,
                jarPath, className);
        buff.append(parsed);
        OLogger.debug(buff);

        return parsed;
    }

    /**
     * This API is used for Conflict detection
     * return Destination file list
     *
     * @param oracleHome
     * @return
     */
    public String[] filesTouched(String oracleHome) throws RuntimeException {
        // Lists one path per level, jarPathList[i] joined with jarList[i]; the single-level
        // example gives /oh/bin/servlet.jar and cn/Test.class. A failed parse gives an empty
        // array.
        String filesList[] = {};
        if (!initializeJarListJarPathList(oracleHome, jarName,
                jarPath, className)) {
            return filesList;
        }
        if (this.jarPathList.length > 0) {
            filesList = new String[this.jarPathList.length];
            for (int i = 0; i < jarPathList.length; i++) {
                StringBuffer tmpS = new StringBuffer(jarPathList[i]).
                        append(File.separator).append(jarList[i]);
                filesList[i] = tmpS.toString();
            }
        }
        return filesList;
    }

    /**
     * This API is used for Conflict detection
     *
     * @param oraHome
     * @param oneoffs
     * @return conflicted Patches
     */
    public String checkConflict(String oraHome, OneOffEntry oneoffs[])
            throws RuntimeException {
        // Delegates to ConflictHandler.checkCommonConflict, passing this action.
        return ConflictHandler.checkCommonConflict(oraHome, oneoffs, this);
    }

    public boolean equals(Object o) {
        // Two actions are equal when jn, pa and cn all match, as stored after the constructor's
        // filtering; the constructor guarantees they are non-null.
        if (o instanceof JarAction) {
            String myName = getJarName();
            String myPath = getJarPath();
            String myClass = getClassName();
            JarAction ja = (JarAction) o;
            String itName = ja.getJarName();
            String itPath = ja.getJarPath();
            String itClass = ja.getClassName();
            if ((myName.equals(itName)) && (myPath.equals(itPath)) &&
                    (myClass.equals(itClass)))
                return true;
            else return false;
        }
        return false;
    }

    public int hashCode() {
        // Hashes the lengths of the same three attributes that equals compares, so equal actions
        // hash alike. For jarName servlet.jar (11), className bin/servlet.jar/cn/Test.class (29)
        // and jarPath bin (3): 17*37+11 = 640, 640*37+29 = 23709, 23709*37+3 = 877236.
        int result = 17;
        result = 37 * result + jarName.length();
        result = 37 * result + className.length();
        result = 37 * result + jarPath.length();
        return result;
    }
}
