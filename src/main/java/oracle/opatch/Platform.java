package oracle.opatch;

/**
 * A platform a patch supports: its ARU id and description (an inventory.xml {@code <platform>}).
 */
public class Platform {

    /**
     * May be null or padded; patchApplicableOnPlatform skips null and trims.
     */
    private String id;
    private String desc;

    Platform(String id, String desc) {
        this.id = id;
        this.desc = desc;
    }

    public String getID() {
        return id;
    }

    public String getDesc() {
        return desc;
    }
}
