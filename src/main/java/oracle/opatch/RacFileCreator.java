package oracle.opatch;

import java.io.IOException;

/**
 * Writes the listed files under the patch storage's rac directory (files to propagate, dirs to
 * create/remove, make commands, RAC mode) that carry a change to the remote nodes.
 */
public class RacFileCreator
{
    /**
     * Checks (and creates) the rac directory of the patch storage.
     */
    public static void checkPsRac(String patchStorageRac)
        throws IOException
    {
        throw new UnsupportedOperationException("TODO");
    }

    public static String getFPFinalName(String patchStorageRac)
    {
        throw new UnsupportedOperationException("TODO");
    }

    public static String getDPFinalName(String patchStorageRac)
    {
        throw new UnsupportedOperationException("TODO");
    }

    public static String getFRFinalName(String patchStorageRac)
    {
        throw new UnsupportedOperationException("TODO");
    }

    public static String getDRFinalName(String patchStorageRac)
    {
        throw new UnsupportedOperationException("TODO");
    }

    public static String getMPFinalName(String patchStorageRac)
    {
        throw new UnsupportedOperationException("TODO");
    }

    public static String getRCFinalName(String patchStorageRac)
    {
        throw new UnsupportedOperationException("TODO");
    }

    /**
     * Writes the RAC mode file (apply, rollback, auto-rollback).
     */
    public static void createRacModeFile(String oracleHomePath, String cookedPatchID,
                                         boolean apply, boolean rollback, boolean autoRollback)
        throws IOException
    {
        throw new UnsupportedOperationException("TODO");
    }

    /**
     * Writes the final FP, DP and RC files of a single apply.
     */
    public static void createFpDpRcFinal(String oracleHomePath, String cookedPatchID, String patchID)
        throws IOException
    {
        throw new UnsupportedOperationException("TODO");
    }

    /**
     * Writes the final FP, DP, FR, DR and RC files of a rollback.
     */
    public static void createFpDpFrDrRcFinal(String oracleHomePath, String cookedPatchID, String patchID)
        throws IOException
    {
        throw new UnsupportedOperationException("TODO");
    }

    /**
     * Merges the files of an apply and of the patches it rolls back into the final files.
     */
    public static void mergeToFpDpFrDrRcFinal(String oracleHomePath, String cookedPatchID,
                                              String applyPatchID, PatchObject[] autoRolledBackPatches)
        throws IOException
    {
        throw new UnsupportedOperationException("TODO");
    }

    /**
     * Merges the make commands of the given patches into the MP final file.
     */
    public static void mergeMakeActions(String oracleHomePath, String cookedPatchID,
                                        PatchObject[] patchObjects)
        throws IOException
    {
        throw new UnsupportedOperationException("TODO");
    }
}
