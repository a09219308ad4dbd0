package oracle.opatch;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Does the jar work of JarAction: puts a class file into a (possibly nested) jar, backs the entry
 * up, puts it back and compares it, using a scratch area to unpack nested jars.
 */
public class JarActionHelper {

    /**
     * Puts classFileLoc into the innermost jar of jarList/jarPathList, the outermost being
     * parentFileCompletePath (jarFile in the home).
     */
    public static void apply(String jarFile, String[] jarList, String[] jarPathList,
                             String classFileLoc, String parentFileCompletePath,
                             String scratchArea) throws IOException {
        throw new UnsupportedOperationException("TODO");
    }

    /**
     * Saves the class entry of the (nested) jar to fileToBackupTo; returns whether the entry was
     * found and backed up.
     */
    public static boolean backupForRollBack(String[] jarList, String[] jarPathList,
                                            String fileToBackupTo, String parentFileCompletePath,
                                            String scratchArea) throws IOException {
        throw new UnsupportedOperationException("TODO");
    }

    /**
     * Backs up, for rollback, the entries of all the clubbed jar actions on one jar; returns the
     * absolute paths whose backup failed.
     */
    public static ArrayList backupForRollback(String oracleHome, String jarPath,
                                              ArrayList jarActions, String cookedPatchID) {
        throw new UnsupportedOperationException("TODO");
    }

    /**
     * Puts the saved class fileToRollbackFrom back into the (nested) jar.
     */
    public static void rollback(String jarFile, String[] jarList, String[] jarPathList,
                                String fileToRollbackFrom, String parentFileCompletePath,
                                String scratchArea) throws IOException {
        throw new UnsupportedOperationException("TODO");
    }

    /**
     * Compares classFileLoc with the class entry of the (nested) jar; throws IOException when they
     * differ or cannot be read.
     */
    public static void verify(String[] jarList, String[] jarPathList, String classFileLoc,
                              String parentFileCompletePath, String scratchArea) throws IOException {
        throw new UnsupportedOperationException("TODO");
    }

    /**
     * Updates one single-level jar with all the clubbed jar actions at once, taking the class files
     * from patchLocation (apply) or from the rollback area (rollback).
     */
    public static void updateOneLevelJarFile(String jarPath, ArrayList jarActions,
                                             String patchLocation, boolean apply) {
        throw new UnsupportedOperationException("TODO");
    }
}
