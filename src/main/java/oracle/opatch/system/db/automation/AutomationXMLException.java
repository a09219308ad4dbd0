package oracle.opatch.system.db.automation;

/**
 * Exception thrown during unmarshalling of the automation XML
 */
public class AutomationXMLException extends RuntimeException {
  /**
   * Unchecked, used for setup and binding errors rather than bad input.
   */
  public AutomationXMLException(final String message, final Throwable t) {
    super(message, t);
  }
}
