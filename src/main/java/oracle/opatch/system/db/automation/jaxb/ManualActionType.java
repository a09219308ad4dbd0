/*
 * Maps the manual-action-type XML literals to enum constants; each constant stores the exact text
 * of its @XmlEnumValue so value() and fromValue convert between the two.
 */
package oracle.opatch.system.db.automation.jaxb;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for manual-action-type.
 * 
 */
@XmlType(name = "manual-action-type")
@XmlEnum
public enum ManualActionType {

    @XmlEnumValue("edit-oratab")
    EDIT_ORATAB("edit-oratab"),
    @XmlEnumValue("fix-dependent-scripts")
    FIX_DEPENDENT_SCRIPTS("fix-dependent-scripts"),
    @XmlEnumValue("check-space-availaility")
    CHECK_SPACE_AVAILAILITY("check-space-availaility"),
    @XmlEnumValue("update-RMAN-catalog")
    UPDATE_RMAN_CATALOG("update-RMAN-catalog"),
    @XmlEnumValue("reconfig-db-console")
    RECONFIG_DB_CONSOLE("reconfig-db-console"),
    @XmlEnumValue("copy-patch")
    COPY_PATCH("copy-patch");
    private final String value;

    ManualActionType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Walks values() and compares each stored literal with v using equals, so the match is exact
     * and case-sensitive; "update-RMAN-catalog" gives UPDATE_RMAN_CATALOG, while
     * "update-rman-catalog" or null throws IllegalArgumentException.
     */
    public static ManualActionType fromValue(String v) {
        for (ManualActionType c: ManualActionType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
