/*
 * Maps the four deployment-sub-type XML literals to enum constants; each constant keeps its
 * literal, which value() returns and fromValue reads back.
 */
package oracle.opatch.system.db.automation.jaxb;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for deployment-sub-type.
 * 
 */
@XmlType(name = "deployment-sub-type")
@XmlEnum
public enum DeploymentSubType {

    @XmlEnumValue("rolling-upgrade")
    ROLLING_UPGRADE("rolling-upgrade"),
    @XmlEnumValue("non-rolling-upgrade")
    NON_ROLLING_UPGRADE("non-rolling-upgrade"),
    @XmlEnumValue("fapps-artifacts")
    FAPPS_ARTIFACTS("fapps-artifacts"),
    @XmlEnumValue("default")
    DEFAULT("default");
    private final String value;

    DeploymentSubType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Scans the constants in declaration order and returns the one whose literal equals v exactly,
     * so "fapps-artifacts" gives FAPPS_ARTIFACTS; unmatched or null input throws
     * IllegalArgumentException.
     */
    public static DeploymentSubType fromValue(String v) {
        for (DeploymentSubType c: DeploymentSubType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
