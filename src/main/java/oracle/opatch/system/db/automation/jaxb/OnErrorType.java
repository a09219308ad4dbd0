/*
 * Binds the three on-error-type schema strings to enum constants, with value() and fromValue()
 * converting in each direction.
 */
package oracle.opatch.system.db.automation.jaxb;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "on-error-type")
@XmlEnum
public enum OnErrorType {

    @XmlEnumValue("abort")
    ABORT("abort"),
    @XmlEnumValue("restore,abort")
    RESTORE_ABORT("restore,abort"),
    @XmlEnumValue("continue")
    CONTINUE("continue");
    private final String value;

    OnErrorType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * The scan is linear and case-sensitive, so "restore,abort" gives RESTORE_ABORT, while
     * "Abort", null or any unknown text throws IllegalArgumentException.
     */
    public static OnErrorType fromValue(String v) {
        for (OnErrorType c: OnErrorType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
