package oracle.opatch;

/**
 * A platform a patch supports: its ARU id and description.
 */
public class Platform {

    public String getID() {
        throw new UnsupportedOperationException("TODO");
    }

    public String getDesc() {
        throw new UnsupportedOperationException("TODO");
    }
}
