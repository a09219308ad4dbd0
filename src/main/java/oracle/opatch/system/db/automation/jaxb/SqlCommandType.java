/*
 * Maps the three XML sql-command-type strings to enum constants and back, with value() and
 * fromValue() acting as inverse conversions.
 */
package oracle.opatch.system.db.automation.jaxb;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "sql-command-type")
@XmlEnum
public enum SqlCommandType {

    /**
     * SqlCommand.getType falls back to this constant whenever its type attribute is null.
     */
    @XmlEnumValue("script-in-oracle-home")
    SCRIPT_IN_ORACLE_HOME("script-in-oracle-home"),
    @XmlEnumValue("script-in-cloned-oracle-home")
    SCRIPT_IN_CLONED_ORACLE_HOME("script-in-cloned-oracle-home"),
    @XmlEnumValue("inline-source")
    INLINE_SOURCE("inline-source");
    private final String value;

    SqlCommandType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Exact, case-sensitive match against each constant's text; unknown or null input throws
     * IllegalArgumentException.
     */
    public static SqlCommandType fromValue(String v) {
        for (SqlCommandType c: SqlCommandType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
