/*
 * Binds the thirteen phase-type schema strings to enum constants, with value() and fromValue()
 * converting in each direction. The strings are pre-req plus the pre-, main and post- forms of
 * apply, rollback, migrate and switchback.
 */
package oracle.opatch.system.db.automation.jaxb;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "phase-type")
@XmlEnum
public enum PhaseType {

    @XmlEnumValue("pre-req")
    PRE_REQ("pre-req"),
    @XmlEnumValue("pre-apply")
    PRE_APPLY("pre-apply"),
    @XmlEnumValue("pre-rollback")
    PRE_ROLLBACK("pre-rollback"),
    @XmlEnumValue("pre-migrate")
    PRE_MIGRATE("pre-migrate"),
    @XmlEnumValue("pre-switchback")
    PRE_SWITCHBACK("pre-switchback"),
    @XmlEnumValue("apply")
    APPLY("apply"),
    @XmlEnumValue("rollback")
    ROLLBACK("rollback"),
    @XmlEnumValue("migrate")
    MIGRATE("migrate"),
    @XmlEnumValue("switchback")
    SWITCHBACK("switchback"),
    @XmlEnumValue("post-apply")
    POST_APPLY("post-apply"),
    @XmlEnumValue("post-rollback")
    POST_ROLLBACK("post-rollback"),
    @XmlEnumValue("post-migrate")
    POST_MIGRATE("post-migrate"),
    @XmlEnumValue("post-switchback")
    POST_SWITCHBACK("post-switchback");
    /**
     * Holds the exact XML text for each constant, which differs from name() in case and in its
     * hyphens; e.g. PRE_REQ holds "pre-req".
     */
    private final String value;

    PhaseType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Scans values() in declaration order using equals, so matching is case-sensitive:
     * "post-migrate" returns POST_MIGRATE, and anything else, including null, throws
     * IllegalArgumentException.
     */
    public static PhaseType fromValue(String v) {
        for (PhaseType c: PhaseType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
