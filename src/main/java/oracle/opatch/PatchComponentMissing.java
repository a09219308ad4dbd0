package oracle.opatch;

/**
 * Marks a patch component that the home's inventory does not have.
 */
public class PatchComponentMissing extends PatchComponent {

    PatchComponentMissing(String name, String version) {
        // Never optional; it has no actions unless some are added.
        super(name, version, false);
    }
}
