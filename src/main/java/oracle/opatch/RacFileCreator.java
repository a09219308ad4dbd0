package oracle.opatch;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Writes the listed files under the patch storage's rac folder that carry a change to the remote
 * nodes. Each list is plain text, one entry a line: FP files and DP folders to copy to the node,
 * FR files and DR folders to remove from it (paths as PatchObject writes them), RC commands and MP
 * make commands ("cd <dir>;<command>") to run there. PatchObject writes the lists of one patch
 * (<KIND>_<patch ID>.txt, autoFP_... etc. for a patch rolled back by an apply); this class merges
 * them into the final lists (<KIND>_final.txt) and writes the mode file.
 */
public class RacFileCreator
{
    /**
     * Checks (and creates) the rac folder of the patch storage.
     */
    public static void checkPsRac(String patchStorageRac)
        throws IOException
    {
        File dir = new File(patchStorageRac);
        // Either test passing is enough; mkdirs() returns false for a folder that already exists,
        // so it is only reached when the folder is missing. A plain file at this path makes both
        // fail and gives the IOException.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Cannot create the folder \"" + patchStorageRac + "\".");
        }
    }

    public static String getFPFinalName(String patchStorageRac)
    {
        return finalName(patchStorageRac, "FP");
    }

    public static String getDPFinalName(String patchStorageRac)
    {
        return finalName(patchStorageRac, "DP");
    }

    public static String getFRFinalName(String patchStorageRac)
    {
        return finalName(patchStorageRac, "FR");
    }

    public static String getDRFinalName(String patchStorageRac)
    {
        return finalName(patchStorageRac, "DR");
    }

    public static String getMPFinalName(String patchStorageRac)
    {
        return finalName(patchStorageRac, "MP");
    }

    public static String getRCFinalName(String patchStorageRac)
    {
        return finalName(patchStorageRac, "RC");
    }

    /**
     * Writes the RAC mode file (which of apply, rollback and auto-rollback the lists carry), as
     * lines "apply=true" etc.
     */
    public static void createRacModeFile(String oracleHomePath, String cookedPatchID,
                                         boolean apply, boolean rollback, boolean autoRollback)
        throws IOException
    {
        String rac = OPatchEnv.getPatchStorageRacDirectoryPath(oracleHomePath, cookedPatchID);
        checkPsRac(rac);
        ArrayList lines = new ArrayList();
        lines.add("apply=" + apply);
        lines.add("rollback=" + rollback);
        lines.add("auto_rollback=" + autoRollback);
        write(OPatchEnv.getPatchStorageRacModeFile(rac), lines);
    }

    /**
     * Writes the final FP, DP and RC files of a single apply: the patch's own lists.
     */
    public static void createFpDpRcFinal(String oracleHomePath, String cookedPatchID, String patchID)
        throws IOException
    {
        String rac = OPatchEnv.getPatchStorageRacDirectoryPath(oracleHomePath, cookedPatchID);
        String[] kinds = { "FP", "DP", "RC" };
        for (int i = 0; i < kinds.length; i++) {
            // A missing per-patch list reads as empty, so the final file is still written, then
            // empty, and never keeps lines from an earlier run.
            write(finalName(rac, kinds[i]), read(listName(rac, kinds[i], patchID)));
        }
    }

    /**
     * Writes the final FP, DP, FR, DR and RC files of a rollback: the patch's own lists.
     */
    public static void createFpDpFrDrRcFinal(String oracleHomePath, String cookedPatchID, String patchID)
        throws IOException
    {
        String rac = OPatchEnv.getPatchStorageRacDirectoryPath(oracleHomePath, cookedPatchID);
        String[] kinds = { "FP", "DP", "FR", "DR", "RC" };
        for (int i = 0; i < kinds.length; i++) {
            write(finalName(rac, kinds[i]), read(listName(rac, kinds[i], patchID)));
        }
    }

    /**
     * Merges the lists of an apply and of the patches it rolls back into the final files: what
     * the rolled-back patches' lists and the apply's lists copy (FP, DP), what the rolled-back
     * patches remove and the apply does not bring back (FR, DR), and the commands of the
     * rollbacks, then of the apply (RC).
     */
    public static void mergeToFpDpFrDrRcFinal(String oracleHomePath, String cookedPatchID,
                                              String applyPatchID, PatchObject[] autoRolledBackPatches)
        throws IOException
    {
        String rac = OPatchEnv.getPatchStorageRacDirectoryPath(oracleHomePath, cookedPatchID);
        ArrayList fp = new ArrayList();
        ArrayList dp = new ArrayList();
        ArrayList fr = new ArrayList();
        ArrayList dr = new ArrayList();
        ArrayList rc = new ArrayList();
        // A null array means no rolled-back patches. Their lists are read before the apply's, so
        // an entry keeps the position of its first appearance.
        for (int i = 0; autoRolledBackPatches != null && i < autoRolledBackPatches.length; i++) {
            String id = autoRolledBackPatches[i].getPatchID();
            addAll(fp, read(listName(rac, "autoFP", id)));
            addAll(fr, read(listName(rac, "autoFR", id)));
            addAll(dr, read(listName(rac, "autoDR", id)));
            addAll(rc, read(listName(rac, "autoRC", id)));
        }
        addAll(fp, read(listName(rac, "FP", applyPatchID)));
        addAll(dp, read(listName(rac, "DP", applyPatchID)));
        addAll(rc, read(listName(rac, "RC", applyPatchID)));
        // A file copied by the apply or by any rolled-back patch is not also removed. Entries
        // match only as identical strings, so "a/b" and "./a/b" count as different.
        fr.removeAll(fp);
        // Only the apply's DP list is read, so a folder is kept off DR only when the apply copies
        // it.
        dr.removeAll(dp);
        write(finalName(rac, "FP"), fp);
        write(finalName(rac, "DP"), dp);
        write(finalName(rac, "FR"), fr);
        write(finalName(rac, "DR"), dr);
        write(finalName(rac, "RC"), rc);
    }

    /**
     * Writes the make commands of the given patches' make actions into the MP final file, one
     * "cd <dir>;<command>" a line as in make.txt.
     */
    public static void mergeMakeActions(String oracleHomePath, String cookedPatchID,
                                        PatchObject[] patchObjects)
        throws IOException
    {
        String rac = OPatchEnv.getPatchStorageRacDirectoryPath(oracleHomePath, cookedPatchID);
        checkPsRac(rac);
        MakeAction[] mas = OPatchSessionHelper.getIncludedMakeActions(oracleHomePath, patchObjects);
        ArrayList lines = new ArrayList();
        for (int i = 0; i < mas.length; i++) {
            // Element 0 is the command and element 1 its folder; the line becomes "cd
            // <folder>;<command>", which patchNode splits again at the first ';'.
            String[] cmdAndDir = mas[i].getLocalMakeCommandEntryForMakeTxt(oracleHomePath);
            // Going through addAll means two make actions giving the same folder and command are
            // written once.
            addAll(lines, new String[] { "cd " + cmdAndDir[1] + ";" + cmdAndDir[0] });
        }
        write(finalName(rac, "MP"), lines);
    }

    private static String finalName(String patchStorageRac, String kind)
    {
        return patchStorageRac + File.separator + kind + "_final.txt";
    }

    /** The list of one kind (FP, DP, FR, DR, RC, autoFP, autoFR, autoDR, autoRC) of one patch. */
    static String listName(String patchStorageRac, String kind, String patchID)
    {
        // For example, ("/ps/rac", "autoFP", "123") gives "/ps/rac/autoFP_123.txt" with the '/'
        // separator.
        return patchStorageRac + File.separator + kind + "_" + patchID + ".txt";
    }

    /** The lines of a list (blank lines left out); none when file is null or does not exist. */
    static String[] read(String file)
        throws IOException
    {
        ArrayList lines = new ArrayList();
        if (file != null && new File(file).isFile()) {
            BufferedReader br = new BufferedReader(new FileReader(file));
            String line;
            while ((line = br.readLine()) != null) {
                // Whitespace-only lines are dropped, but kept lines are not trimmed. Leading or
                // trailing blanks stay part of the entry.
                if (!line.trim().equals("")) {
                    lines.add(line);
                }
            }
            br.close();
        }
        return (String[]) lines.toArray(new String[lines.size()]);
    }

    /** Adds the lines not yet in the list, in order. */
    private static void addAll(ArrayList list, String[] lines)
    {
        for (int i = 0; i < lines.length; i++) {
            // Linear search on each add: duplicates are dropped and the first occurrence keeps its
            // place.
            if (!list.contains(lines[i])) {
                list.add(lines[i]);
            }
        }
    }

    private static void write(String file, String[] lines)
        throws IOException
    {
        ArrayList list = new ArrayList();
        // The array form also drops duplicate lines before writing.
        addAll(list, lines);
        write(file, list);
    }

    /** Writes the lines to file, one a line, making its folder when it is missing. */
    static void write(String file, ArrayList lines)
        throws IOException
    {
        // The lists are created here even when checkPsRac was not called first.
        checkPsRac(new File(file).getParent());
        FileWriter w = new FileWriter(file);
        for (int i = 0; i < lines.size(); i++) {
            w.write((String) lines.get(i));
            // "\n" on every platform; read() splits on any line end, so the files read back the
            // same.
            w.write("\n");
        }
        w.close();
    }
}
