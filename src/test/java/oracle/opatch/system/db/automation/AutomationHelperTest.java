/*
 * Checks that AutomationHelper.readAutomation parses an automation XML string into an Automation
 * whose patch-application actions come back in document order, and that it rejects invalid
 * documents with AutomationXMLValidationException. Each test builds its input from doc and
 * ACTIONS, varying only the phase attributes or adding an extra element.
 */
package oracle.opatch.system.db.automation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.List;

import oracle.opatch.system.db.automation.jaxb.ActionType;
import oracle.opatch.system.db.automation.jaxb.Automation;
import oracle.opatch.system.db.automation.jaxb.OpatchAction;

import org.junit.Test;

public class AutomationHelperTest {
  /**
   * phaseAttrs must be empty or start with a space; the prefix a binds the action elements to the
   * automation namespace.
   */
  private static String doc(String phaseAttrs, String actions) {
    return "<automation xmlns:a=\"http://oracle.com/schema/opatch/Automation\" operation=\"apply\">"
        + "<patch-application" + phaseAttrs + ">" + actions + "</patch-application></automation>";
  }

  /**
   * Two actions in order: a root opatch-action with one parameter, then an agent-blackout.
   */
  private static final String ACTIONS = "<a:opatch-action run-as=\"root\"><parameter name=\"c\">apply</parameter>"
      + "</a:opatch-action><a:agent-blackout on-error=\"restore,abort\"/>";

  @Test
  public void validDocumentGivesThePhaseActions() throws Exception {
    Automation a = AutomationHelper.getInstance().readAutomation(doc(" phase-type=\"apply\"", ACTIONS), true);
    List<ActionType> actions = AutomationHelper.getActions(a.getPatchApplication());
    assertEquals(2, actions.size());
    assertTrue(actions.get(0) instanceof OpatchAction);
    assertEquals("root", actions.get(0).getRunAs());
    assertEquals("apply", ((OpatchAction) actions.get(0)).getParameter().get(0).getValue());
    // Checked by simple name since AgentBlackout is not imported here.
    assertEquals("AgentBlackout", actions.get(1).getClass().getSimpleName());
  }

  @Test
  public void unknownElementIsRefused() {
    assertRefused(doc("", ACTIONS + "<a:reboot/>"));
  }

  @Test
  public void badEnumerationValueIsRefused() {
    // sometimes is outside the values phase-type allows.
    assertRefused(doc(" phase-type=\"sometimes\"", ACTIONS));
  }

  private static void assertRefused(String xml) {
    try {
      AutomationHelper.getInstance().readAutomation(xml, true);
      fail("validation should have failed");
    } catch (AutomationXMLValidationException expected) {
      assertEquals("Error validating automation", expected.getMessage());
    }
  }
}
