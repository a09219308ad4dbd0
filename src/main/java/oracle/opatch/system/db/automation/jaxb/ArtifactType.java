/*
 * Maps the three artifact-type attribute strings to constants. fromValue does a case-sensitive
 * linear search, so "rcu" gives RCU, while "RCU" or null throws IllegalArgumentException.
 */
package oracle.opatch.system.db.automation.jaxb;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "artifact-type")
@XmlEnum
public enum ArtifactType {

  @XmlEnumValue("mrs-deployment-procedure")
  MRS_DEPLOYMENT_PROCEDURE("mrs-deployment-procedure"),
  @XmlEnumValue("mrs-logmgmt")
  MRS_LOGMGMT("mrs-logmgmt"),
  @XmlEnumValue("rcu")
  RCU("rcu");
  private final String value;

  ArtifactType(String v) {
    value = v;
  }

  public String value() {
    return value;
  }

  public static ArtifactType fromValue(String v) {
    for (ArtifactType c: ArtifactType.values()) {
      if (c.value.equals(v)) {
        return c;
      }
    }
    throw new IllegalArgumentException(v);
  }

}
