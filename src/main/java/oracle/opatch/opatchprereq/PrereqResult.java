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

    /** the detail lines, as Strings (an Exception where a check could not run) */
    private Vector resultDetails;

    PrereqResult(ExecuteStatus result, Vector details)
    {
        this.result = result;
        // A null details Vector becomes an empty one, so getResultDetails and toString never meet
        // null. A given Vector is kept as it is, not copied, so later changes by the caller show
        // here.
        this.resultDetails = (details == null) ? new Vector() : details;
    }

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

    void setResult(ExecuteStatus result)
    {
        this.result = result;
    }

    /** @return the status, then each detail line on its own line */
    public String toString()
    {
        // The text starts with a newline, e.g. "\nResult: FAILED\nfirst line\nsecond line".
        StringBuffer buff = new StringBuffer("\nResult: ");
        buff.append(result);
        for (int i = 0; i < resultDetails.size(); i++) {
            Object o = resultDetails.get(i);
            buff.append("\n");
            // An exception detail prints only its message, not the class name String.valueOf would
            // add.
            buff.append((o instanceof Throwable) ? ((Throwable) o).getMessage() : String.valueOf(o));
        }
        return buff.toString();
    }
}
