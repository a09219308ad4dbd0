package oracle.opatch.opatchprereq;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import oracle.opatch.CopyAction;
import oracle.opatch.JarAction;
import oracle.opatch.OLogger;
import oracle.opatch.OneOffEntry;

/**
 * Finds which installed patches touch the same file as a patch action: the action's files
 * (ConflictDetectable.filesTouched) against each installed patch's OneOffEntry.getFilesTouched().
 */
public class ConflictHandler {

    /** @return the IDs of the installed patches that touch the copied file, separated by spaces ("" if none) */
    public static String checkCommonConflict(String oracleHomePath, OneOffEntry[] oneoffs,
                                             CopyAction action)
    {
        return checkCommonConflict(oneoffs, action.filesTouched(oracleHomePath));
    }

    /** @return the IDs of the installed patches that touch the same class of the same jar, separated by spaces ("" if none) */
    public static String checkCommonConflict(String oracleHomePath, OneOffEntry[] oneoffs,
                                             JarAction action)
    {
        return checkCommonConflict(oneoffs, action.filesTouched(oracleHomePath));
    }

    /**
     * A patch touches the action's file when its files list the action's path, or, for a jar
     * action whose filesTouched gives the jar then the class inside it, the joined path
     * "<jar>/<class>" or every one of those entries.
     */
    private static String checkCommonConflict(OneOffEntry[] oneoffs, String[] files)
    {
        StringBuffer ids = new StringBuffer();
        if (files == null || files.length == 0 || oneoffs == null) {
            return "";
        }
        StringBuffer joined = new StringBuffer(files[0]);
        for (int i = 1; i < files.length; i++) {
            joined.append(File.separator).append(files[i]);
        }
        for (int i = 0; i < oneoffs.length; i++) {
            String[] touched = oneoffs[i].getFilesTouched();
            if (touched == null) {
                continue;
            }
            List list = Arrays.asList(touched);
            if (list.contains(joined.toString()) || list.containsAll(Arrays.asList(files))) {
                if (ids.length() > 0) {
                    ids.append(" ");
                }
                ids.append(oneoffs[i].getID());
            }
        }
        OLogger.debug(new StringBuffer("ConflictHandler::checkCommonConflict() ").append(joined)
                      .append(": [").append(ids).append("]"));
        return ids.toString();
    }
}
