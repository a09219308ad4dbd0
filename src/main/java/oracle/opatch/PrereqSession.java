package oracle.opatch;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

import oracle.opatch.opatchprereq.PQSession;
import oracle.opatch.opatchprereq.PrereqResult;

/**
 * Session of the "prereq" command: runs the one named prerequisite check through PrereqAPI and
 * prints its result and details; a check that does not pass fails the run.
 */
public class PrereqSession extends OPatchSession
{
    protected PrereqSession(String name, boolean readOnly)
    {
        super(name, readOnly);
    }

    /**
     * Tells whether the given word names a prerequisite check (any case).
     */
    public static boolean isPrereqOptionValid(String option)
    {
        return PQSession.getCheck(option) != null;
    }

    /**
     * Runs the check CmdLineParser recorded, on the home and the patch given with -ph (else the
     * current folder).
     */
    protected void process(String patchLocation, String oracleHomePath)
        throws RuntimeException
    {
        String check = PQSession.getCheck(OPatchEnv.getPrereqOption());
        OLogger.debug(new StringBuffer("PrereqSession::process() ").append(check));
        // getCheck gives null for an unknown or absent name; stop before touching the home or the
        // patch.
        if (check == null) {
            throw new RuntimeException("Please name the prerequisite check to run: "
                                       + "CheckStandAloneHome or CheckApplicableProduct.");
        }
        // An empty location means no -ph was given; the current folder is used instead.
        if (patchLocation.equals("")) {
            try {
                patchLocation = new File(".").getCanonicalPath();
            } catch (IOException e) {
                // getCanonicalPath can fail on I/O; the absolute path needs no file system access.
                patchLocation = new File(".").getAbsolutePath();
            }
        }

        OLogger.println("Invoking prereq \"" + check + "\"");
        PrereqResult result = PQSession.runCheck(check, oracleHomePath, patchLocation);
        Vector details = result.getResultDetails();
        for (int i = 0; i < details.size(); i++) {
            Object d = details.get(i);
            // Details may be exceptions, of which only the message is printed; a null detail
            // prints "null".
            OLogger.println(d instanceof Throwable ? ((Throwable) d).getMessage() : String.valueOf(d));
        }
        StringBuffer msg = new StringBuffer("Prereq \"").append(check).append("\" ");
        if (result.getResult() == PrereqResult.ExecuteStatus.PASSED) {
            OLogger.println(msg.append("passed.").toString());
        } else if (result.getResult() == PrereqResult.ExecuteStatus.FAILED) {
            throw new PrereqFailedException(msg.append("failed.").toString());
        } else {
            throw new PrereqFailedException(msg.append("was not executed.").toString());
        }
    }
}
