package oracle.opatch.opatchprereq;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Vector;

import oracle.opatch.OLogger;
import oracle.opatch.OneOffEntry;

/**
 * The result of checking patches to apply (rows) against the patches installed in the home
 * (columns): the conflict type of each pair and the patches sorted by what must happen to them.
 * Result PASSED when no pair is related, FAILED when some are (the lists then say what to do),
 * NOT_EXECUTED when the check could not run (the details then hold the Exception).
 */
public class ConflictMatrixOutput extends PrereqResult {

    /**
     * How a patch to apply (row) relates to an installed patch (column) (enum-like).
     */
    public static class ConflictType {

        /** no bug in common relation and no file in common */
        public static final ConflictType NO_CONFLICT = new ConflictType("NO_CONFLICT");

        /** both touch a file, and neither fixes all the bugs of the other */
        public static final ConflictType FILE_CONFLICT = new ConflictType("FILE_CONFLICT");

        /** the patch to apply fixes a subset of the bugs the installed patch fixes: not needed */
        public static final ConflictType BUG_SUBSET = new ConflictType("BUG_SUBSET");

        /** the patch to apply fixes all the bugs of the installed patch: that one is rolled back */
        public static final ConflictType BUG_SUPERSET = new ConflictType("BUG_SUPERSET");

        /** the same patch ID or the same bugs: the installed patch is rolled back and replaced */
        public static final ConflictType DUPLICATE = new ConflictType("DUPLICATE");

        private String name;

        private ConflictType(String name)
        {
            this.name = name;
        }

        public String toString()
        {
            return name;
        }
    }

    private OneOffEntry[] rows = new OneOffEntry[0];
    private OneOffEntry[] columns = new OneOffEntry[0];
    private ConflictType[][] types = new ConflictType[0][0];

    private PrereqSet toBeMerged = new PrereqSet();
    private PrereqSet notNeeded = new PrereqSet();
    private PrereqSet canGoNow = new PrereqSet();
    private PrereqSet toBeRolledBack = new PrereqSet();

    private StringBuffer conflictDetails = new StringBuffer();

    /** A check that could not run: NOT_EXECUTED, with the failure as its detail. */
    ConflictMatrixOutput(Throwable failure)
    {
        super(ExecuteStatus.NOT_EXECUTED, new Vector());
        getResultDetails().add(failure);
        conflictDetails.append(failure.getMessage());
    }

    /**
     * Classifies each patch to apply against each installed patch. A patch to apply that is a bug
     * subset of an installed patch is not needed; otherwise the installed patches it supersets or
     * duplicates are not needed and rolled back, the ones it conflicts with on a file are to be
     * merged and rolled back (the patch itself is then in the merge list), and a patch without
     * file conflicts can go now. An installed patch the patch to apply names as its overlay base
     * is not in conflict with it.
     */
    ConflictMatrixOutput(OneOffEntry[] toApply, OneOffEntry[] installed)
    {
        super(ExecuteStatus.PASSED, new Vector());
        rows = toApply;
        columns = installed;
        types = new ConflictType[rows.length][columns.length];
        boolean related = false;

        for (int r = 0; r < rows.length; r++) {
            for (int c = 0; c < columns.length; c++) {
                types[r][c] = classify(rows[r], columns[c]);
                if (types[r][c] != ConflictType.NO_CONFLICT) {
                    related = true;
                    addDetail(new StringBuffer("Patch ").append(rows[r].getID()).append(" vs installed patch ")
                              .append(columns[c].getID()).append(": ").append(describe(types[r][c])).toString());
                }
            }
            sortRow(r);
        }
        if (related) {
            setResult(ExecuteStatus.FAILED);
        }
        OLogger.debug(new StringBuffer("ConflictMatrixOutput: ").append(getResult())
                      .append(conflictDetails.toString()));
    }

    private void sortRow(int r)
    {
        for (int c = 0; c < columns.length; c++) {
            if (types[r][c] == ConflictType.BUG_SUBSET) {
                notNeeded.add(rows[r]);
                return;
            }
        }
        boolean fileConflict = false;
        for (int c = 0; c < columns.length; c++) {
            if (types[r][c] == ConflictType.BUG_SUPERSET || types[r][c] == ConflictType.DUPLICATE) {
                notNeeded.add(columns[c]);
                toBeRolledBack.add(columns[c]);
            } else if (types[r][c] == ConflictType.FILE_CONFLICT) {
                fileConflict = true;
                toBeMerged.add(columns[c]);
                toBeRolledBack.add(columns[c]);
            }
        }
        if (fileConflict) {
            toBeMerged.add(rows[r]);
        } else {
            canGoNow.add(rows[r]);
        }
    }

    private static ConflictType classify(OneOffEntry row, OneOffEntry col)
    {
        if (row.getID() != null && row.getID().equals(col.getID())) {
            return ConflictType.DUPLICATE;
        }
        if (contains(row.getOverLayPatchIDs(), col.getID())) {
            return ConflictType.NO_CONFLICT;
        }
        HashSet rowBugs = toSet(row.getBugIDsFixed());
        HashSet colBugs = toSet(col.getBugIDsFixed());
        if (!rowBugs.isEmpty() && !colBugs.isEmpty()) {
            boolean rowInCol = colBugs.containsAll(rowBugs);
            boolean colInRow = rowBugs.containsAll(colBugs);
            if (rowInCol && colInRow) {
                return ConflictType.DUPLICATE;
            } else if (rowInCol) {
                return ConflictType.BUG_SUBSET;
            } else if (colInRow) {
                return ConflictType.BUG_SUPERSET;
            }
        }
        HashSet colFiles = toSet(col.getFilesTouched());
        String[] rowFiles = row.getFilesTouched();
        for (int i = 0; rowFiles != null && i < rowFiles.length; i++) {
            if (colFiles.contains(rowFiles[i])) {
                return ConflictType.FILE_CONFLICT;
            }
        }
        return ConflictType.NO_CONFLICT;
    }

    private static String describe(ConflictType type)
    {
        if (type == ConflictType.BUG_SUBSET) {
            return "its bugs are all fixed by the installed patch (subset)";
        } else if (type == ConflictType.BUG_SUPERSET) {
            return "it fixes all the bugs of the installed patch (superset)";
        } else if (type == ConflictType.DUPLICATE) {
            return "same patch or same bugs (duplicate)";
        }
        return "both change the same file (conflict)";
    }

    private void addDetail(String line)
    {
        getResultDetails().add(line);
        conflictDetails.append("\n").append(line);
    }

    static boolean contains(String[] list, String s)
    {
        return list != null && s != null && Arrays.asList(list).contains(s);
    }

    private static HashSet toSet(String[] list)
    {
        HashSet set = new HashSet();
        if (list != null) {
            set.addAll(Arrays.asList(list));
        }
        return set;
    }

    /** @return the number of columns (installed patches) */
    public int getColumnLength()
    {
        return columns.length;
    }

    /** @return the ID of the installed patch in column col, seen from row row */
    public String getColumnPatchID(int row, int col)
    {
        return columns[col].getID();
    }

    /** @return the conflict type between the patch of row row and the patch of column col */
    public ConflictType getConflictType(int row, int col)
    {
        return types[row][col];
    }

    /** @return a readable description of all relations found, one per line */
    public String getConflictDetailsString()
    {
        return conflictDetails.toString();
    }

    /** @return the patches in file conflict: the installed ones and the patches to apply */
    public OneOffEntry[] getListOfPatchesToBeMerged()
    {
        return toBeMerged.getAllElements();
    }

    /** @return the patches not needed: subset patches to apply, and installed patches they replace */
    public OneOffEntry[] getListOfPatchesNotNeeded()
    {
        return notNeeded.getAllElements();
    }

    /** @return the patches to apply that have no file conflict and are needed */
    public OneOffEntry[] getListOfPatchesThatCanGoNow()
    {
        return canGoNow.getAllElements();
    }

    /** @return the installed patches to roll back: the replaced and the conflicting ones */
    public OneOffEntry[] getListOfPatchesThatNeedToBeRollback()
    {
        return toBeRolledBack.getAllElements();
    }
}
