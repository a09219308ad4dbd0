package oracle.opatch;

/**
 * A component a patch upgrades from one version to another.
 */
public class UpdateComponent {

    private String compName;
    private String fromVersion;
    private String toVersion;
    private boolean required;

    UpdateComponent(String compName, String fromVersion, String toVersion, boolean required) {
        this.compName = compName;
        this.fromVersion = fromVersion;
        this.toVersion = toVersion;
        this.required = required;
    }

    public String getCompName() {
        return compName;
    }

    public String getFromVersion() {
        return fromVersion;
    }

    public String getToVersion() {
        return toVersion;
    }

    public boolean isRequired() {
        return required;
    }
}
