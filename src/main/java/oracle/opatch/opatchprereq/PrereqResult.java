package oracle.opatch.opatchprereq;

import java.util.Vector;

/**
 * The outcome of one prerequisite check: its status and the detail lines it produced.
 */
public class PrereqResult {

    /**
     * Whether a check passed, failed or could not be run (enum-like).
     */
    public static class ExecuteStatus {

        public static final ExecuteStatus PASSED = new ExecuteStatus("PASSED");
        public static final ExecuteStatus FAILED = new ExecuteStatus("FAILED");
        public static final ExecuteStatus NOT_EXECUTED = new ExecuteStatus("NOT_EXECUTED");

        private String name;

        private ExecuteStatus(String name)
        {
            this.name = name;
        }

        public String toString()
        {
            return name;
        }
    }

    private ExecuteStatus result;

    /** the detail lines, as Strings */
    private Vector resultDetails;

    /** @return the status of the check */
    public ExecuteStatus getResult()
    {
        return result;
    }

    /** @return the detail lines of the check, as Strings */
    public Vector getResultDetails()
    {
        return resultDetails;
    }
}
