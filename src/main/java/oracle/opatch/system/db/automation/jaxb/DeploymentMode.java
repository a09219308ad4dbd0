/*
 * Maps the deployment-mode XML literals rolling and non-rolling to enum constants, each keeping
 * its literal so it can be turned back into text.
 */
package oracle.opatch.system.db.automation.jaxb;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for deployment-mode.
 * 
 */
@XmlType(name = "deployment-mode")
@XmlEnum
public enum DeploymentMode {

    @XmlEnumValue("rolling")
    ROLLING("rolling"),
    @XmlEnumValue("non-rolling")
    NON_ROLLING("non-rolling");
    private final String value;

    DeploymentMode(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Exact, case-sensitive match over the stored literals; null or any other text, such as
     * "Rolling", ends in IllegalArgumentException.
     */
    public static DeploymentMode fromValue(String v) {
        for (DeploymentMode c: DeploymentMode.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
