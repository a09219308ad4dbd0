package oracle.opatch;

/**
 * Marks a patch component that the home's inventory does not have.
 */
public class PatchComponentMissing extends PatchComponent {
}
