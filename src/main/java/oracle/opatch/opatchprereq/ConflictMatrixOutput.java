package oracle.opatch.opatchprereq;

import oracle.opatch.OneOffEntry;

/**
 * The result of checking patches to apply (rows) against the patches installed in the home
 * (columns): the conflict type of each pair and the patches sorted by what must happen to them.
 */
public class ConflictMatrixOutput extends PrereqResult {

    /**
     * How a patch to apply relates to an installed patch (enum-like).
     */
    public static class ConflictType {

        /** the patch to apply fixes a subset of the bugs the installed patch fixes */
        public static final ConflictType BUG_SUBSET = new ConflictType("BUG_SUBSET");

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

    /** @return the number of columns (installed patches) */
    public int getColumnLength()
    {
        throw new UnsupportedOperationException("TODO");
    }

    /** @return the ID of the installed patch in column col, seen from row row */
    public String getColumnPatchID(int row, int col)
    {
        throw new UnsupportedOperationException("TODO");
    }

    /** @return the conflict type between the patch of row row and the patch of column col */
    public ConflictType getConflictType(int row, int col)
    {
        throw new UnsupportedOperationException("TODO");
    }

    /** @return a readable description of all conflicts found */
    public String getConflictDetailsString()
    {
        throw new UnsupportedOperationException("TODO");
    }

    /** @return the installed patches that conflict and need a merged patch */
    public OneOffEntry[] getListOfPatchesToBeMerged()
    {
        throw new UnsupportedOperationException("TODO");
    }

    /** @return the patches that are not needed (their bugs are already fixed) */
    public OneOffEntry[] getListOfPatchesNotNeeded()
    {
        throw new UnsupportedOperationException("TODO");
    }

    /** @return the patches that can be applied now */
    public OneOffEntry[] getListOfPatchesThatCanGoNow()
    {
        throw new UnsupportedOperationException("TODO");
    }

    /** @return the installed patches that must be rolled back first */
    public OneOffEntry[] getListOfPatchesThatNeedToBeRollback()
    {
        throw new UnsupportedOperationException("TODO");
    }
}
