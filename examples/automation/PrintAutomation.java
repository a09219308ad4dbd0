import java.io.File;

import oracle.opatch.system.db.automation.AutomationHelper;
import oracle.opatch.system.db.automation.jaxb.ActionType;
import oracle.opatch.system.db.automation.jaxb.Automation;
import oracle.opatch.system.db.automation.jaxb.PatchingPhase;

/** Reads an automation XML file, validating it, and prints each phase's actions. */
public class PrintAutomation {
  public static void main(String[] args) throws Exception {
    // args[0] must name the automation file; with no argument this throws
    // ArrayIndexOutOfBoundsException before anything is printed.
    Automation a = AutomationHelper.getInstance().readAutomation(new File(args[0]), true);
    print("patch-analysis", a.getPatchAnalysis());
    print("pre-patch-application", a.getPrePatchApplication());
    print("patch-application", a.getPatchApplication());
    print("post-patch-application", a.getPostPatchApplication());
    print("post-patch-gi-application", a.getPostPatchGiApplication());
    print("post-patch-rac-application", a.getPostPatchRacApplication());
    // The named phases print after the six fixed ones, in the order getPhase() returns them.
    for (PatchingPhase p : a.getPhase()) {
      print("phase " + p.getName(), p);
    }
  }

  private static void print(String name, PatchingPhase phase) {
    // A phase the file does not have prints nothing, not even its heading.
    if (phase == null) {
      return;
    }
    System.out.println(name + ":");
    for (ActionType action : AutomationHelper.getActions(phase)) {
      System.out.println("  " + action.getClass().getSimpleName() + " (run-as " + action.getRunAs() + ")");
    }
  }
}
