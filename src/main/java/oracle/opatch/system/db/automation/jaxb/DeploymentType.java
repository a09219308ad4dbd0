/*
 * Maps the deployment-type XML literals in-place, out-of-place, fapps and default to enum
 * constants, keeping each literal for conversion back to text.
 */
package oracle.opatch.system.db.automation.jaxb;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for deployment-type.
 * 
 */
@XmlType(name = "deployment-type")
@XmlEnum
public enum DeploymentType {

    @XmlEnumValue("in-place")
    IN_PLACE("in-place"),
    @XmlEnumValue("out-of-place")
    OUT_OF_PLACE("out-of-place"),
    @XmlEnumValue("fapps")
    FAPPS("fapps"),
    @XmlEnumValue("default")
    DEFAULT("default");
    private final String value;

    DeploymentType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Case-sensitive lookup by literal: "in-place" gives IN_PLACE, while "IN-PLACE" or null throws
     * IllegalArgumentException carrying the input.
     */
    public static DeploymentType fromValue(String v) {
        for (DeploymentType c: DeploymentType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
