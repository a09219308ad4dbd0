package oracle.opatch.system.db.automation;

/**
 * Exception thrown during unmarshalling of the automation XML
 */
public class AutomationXMLValidationException extends Exception {
  /**
   * Checked, used for unreadable, invalid or unparsable automation content.
   */
  public AutomationXMLValidationException(final String message, final Exception t) {
    super(message, t);
  }
}
