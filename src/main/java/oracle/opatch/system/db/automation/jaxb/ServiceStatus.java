/*
 * Maps the three XML service-status strings to enum constants and back: value() gives a constant's
 * XML text and fromValue() does the reverse lookup.
 */
package oracle.opatch.system.db.automation.jaxb;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "service-status")
@XmlEnum
public enum ServiceStatus {

    @XmlEnumValue("up")
    UP("up"),
    @XmlEnumValue("limited")
    LIMITED("limited"),
    @XmlEnumValue("down")
    DOWN("down");
    private final String value;

    ServiceStatus(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Scans the constants with case-sensitive equals, so "Up" or null matches nothing and throws
     * IllegalArgumentException carrying the input.
     */
    public static ServiceStatus fromValue(String v) {
        for (ServiceStatus c: ServiceStatus.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
