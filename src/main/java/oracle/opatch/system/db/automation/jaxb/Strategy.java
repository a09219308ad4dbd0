/*
 * Maps the three XML strategy strings to enum constants and back through value() and fromValue().
 */
package oracle.opatch.system.db.automation.jaxb;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "strategy")
@XmlEnum
public enum Strategy {

    @XmlEnumValue("auto-patch")
    AUTO_PATCH("auto-patch"),
    @XmlEnumValue("manual")
    MANUAL("manual"),
    @XmlEnumValue("dcli")
    DCLI("dcli");
    private final String value;

    Strategy(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Returns the constant whose text equals v exactly, so "auto-patch" gives AUTO_PATCH; any
     * other string, null included, throws IllegalArgumentException.
     */
    public static Strategy fromValue(String v) {
        for (Strategy c: Strategy.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
