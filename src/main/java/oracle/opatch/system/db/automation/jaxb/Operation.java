/*
 * Binds the three operation schema strings to enum constants, with value() and fromValue()
 * converting in each direction.
 */
package oracle.opatch.system.db.automation.jaxb;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "operation")
@XmlEnum
public enum Operation {

    @XmlEnumValue("apply")
    APPLY("apply"),
    @XmlEnumValue("rollback")
    ROLLBACK("rollback"),
    @XmlEnumValue("switchback")
    SWITCHBACK("switchback");
    private final String value;

    Operation(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * This is an exact, case-sensitive match over values(): "rollback" gives ROLLBACK, while
     * "Rollback", null or unknown text throws IllegalArgumentException with that text as its
     * message.
     */
    public static Operation fromValue(String v) {
        for (Operation c: Operation.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
