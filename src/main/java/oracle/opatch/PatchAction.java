package oracle.opatch;

import java.io.IOException;
import java.io.InputStream;

/**
 * Base class of every action of a patch component (copy, jar, archive, make, scripts):
 * owning component, line in actions.xml, and the apply/rollback status flags.
 */
public abstract class PatchAction {

    protected PatchComponent owningComponent;
    protected int lineNumber;
    protected String rawActionEntry;

    private boolean appliedOK = true;
    private boolean rollbackOK = true;

    protected PatchAction(PatchComponent pc, int lineNumber) {
        this.owningComponent = pc;
        this.lineNumber = lineNumber;
    }

    public int getLineNumber() {
        return lineNumber;
    }

    public String getRawActionEntry() {
        return rawActionEntry;
    }

    public String getOwningComponentDesc() {
        throw new UnsupportedOperationException("TODO");
    }

    public boolean isAppliedOK() {
        return appliedOK;
    }

    public void setApplyFailed() {
        appliedOK = false;
    }

    public boolean isRollbackOK() {
        return rollbackOK;
    }

    public void setRollbackFailed() {
        rollbackOK = false;
    }

    protected boolean fileCompare(InputStream src, InputStream dst) throws IOException {
        throw new UnsupportedOperationException("TODO");
    }

    protected static void printVerificationFailure(PatchAction pa, String src, String dst) {
        throw new UnsupportedOperationException("TODO");
    }
}
