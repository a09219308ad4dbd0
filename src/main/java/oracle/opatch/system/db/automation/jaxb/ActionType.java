package oracle.opatch.system.db.automation.jaxb;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collection;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Base type of every action; the subclasses listed below must be named here so JAXB can bind them
 * from the same context.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "action-type", propOrder = {
  "readme",
  "stripe"
})
@XmlSeeAlso({
        ArtifactAction.class,
        ManualAction.class,
        RcuApply.class,
        RcuRollback.class,
        OmsLifecycleAction.class,
        AgentLifecycleAction.class,
        AgentBlackout.class,
        OmsRegister.class,
        OmsDeregister.class,
        CommandAction.class,
        ApplySqlAction.class,
        DeployAction.class,
        LifecycleAction.class,
        OmsRepManager.class,
        OracleHomeAction.class
})
public class ActionType implements Serializable, Cloneable {

  private static final long serialVersionUID = 1L;
  protected Readme readme;
  protected Stripe stripe;
  @XmlAttribute(name = "type")
  protected String type;
  @XmlAttribute(name = "on-error")
  protected OnErrorType onError;
  @XmlAttribute(name = "acts-on")
  protected String actsOn;
  @XmlAttribute(name = "acts-on-clone")
  protected Boolean actsOnClone;
  @XmlAttribute(name = "run-as")
  protected String runAs;
  @XmlAttribute(name = "while-patching")
  protected String whilePatching;
  @XmlAttribute(name = "service-status")
  protected ServiceStatus serviceStatus;
  @XmlAttribute(name = "tag")
  protected String tag;
  @XmlAttribute(name = "cmd-requires-password")
  protected Boolean cmdRequiresPassword;

  /**
   * Gets the value of the readme property.
   *
   * @return
   *     possible object is
   *     {@link Readme }
   *
   */
  public Readme getReadme() {
    return readme;
  }

  /**
   * Sets the value of the readme property.
   *
   * @param value
   *     allowed object is
   *     {@link Readme }
   *
   */
  public void setReadme(Readme value) {
    this.readme = value;
  }

  /**
   * Gets the value of the stripe property.
   *
   * @return
   *     possible object is
   *     {@link Stripe }
   *
   */
  public Stripe getStripe() {
    return stripe;
  }

  /**
   * Sets the value of the stripe property.
   *
   * @param value
   *     allowed object is
   *     {@link Stripe }
   *
   */
  public void setStripe(Stripe value) {
    this.stripe = value;
  }

  /**
   * Gets the value of the type property.
   *
   * @return
   *     possible object is
   *     {@link String }
   *
   */
  public String getType() {
    return type;
  }

  /**
   * Sets the value of the type property.
   *
   * @param value
   *     allowed object is
   *     {@link String }
   *
   */
  public void setType(String value) {
    this.type = value;
  }

  /**
   * Gets the value of the onError property.
   *
   * @return
   *     possible object is
   *     {@link OnErrorType }
   *
   */
  public OnErrorType getOnError() {
    return onError;
  }

  /**
   * Sets the value of the onError property.
   *
   * @param value
   *     allowed object is
   *     {@link OnErrorType }
   *
   */
  public void setOnError(OnErrorType value) {
    this.onError = value;
  }

  /**
   * Gets the value of the actsOn property.
   *
   * @return
   *     possible object is
   *     {@link String }
   *
   */
  public String getActsOn() {
    // Absent attribute defaults to "OracleHome"; the field itself stays null, so a later marshal
    // omits the attribute.
    if (actsOn == null) {
      return "OracleHome";
    } else {
      return actsOn;
    }
  }

  /**
   * Sets the value of the actsOn property.
   *
   * @param value
   *     allowed object is
   *     {@link String }
   *
   */
  public void setActsOn(String value) {
    this.actsOn = value;
  }

  /**
   * Gets the value of the actsOnClone property.
   *
   * @return
   *     possible object is
   *     {@link Boolean }
   *
   */
  public boolean isActsOnClone() {
    // A missing attribute reads as false.
    if (actsOnClone == null) {
      return false;
    } else {
      return actsOnClone;
    }
  }

  /**
   * Sets the value of the actsOnClone property.
   *
   * @param value
   *     allowed object is
   *     {@link Boolean }
   *
   */
  public void setActsOnClone(Boolean value) {
    this.actsOnClone = value;
  }

  /**
   * Gets the value of the runAs property.
   *
   * @return
   *     possible object is
   *     {@link String }
   *
   */
  public String getRunAs() {
    // A missing attribute defaults to the placeholder "%OracleHome.owner%", left as it is for
    // later substitution.
    if (runAs == null) {
      return "%OracleHome.owner%";
    } else {
      return runAs;
    }
  }

  /**
   * Sets the value of the runAs property.
   *
   * @param value
   *     allowed object is
   *     {@link String }
   *
   */
  public void setRunAs(String value) {
    this.runAs = value;
  }

  /**
   * Gets the value of the whilePatching property.
   *
   * @return
   *     possible object is
   *     {@link String }
   *
   */
  public String getWhilePatching() {
    return whilePatching;
  }

  /**
   * Sets the value of the whilePatching property.
   *
   * @param value
   *     allowed object is
   *     {@link String }
   *
   */
  public void setWhilePatching(String value) {
    this.whilePatching = value;
  }

  /**
   * Gets the value of the serviceStatus property.
   *
   * @return
   *     possible object is
   *     {@link ServiceStatus }
   *
   */
  public ServiceStatus getServiceStatus() {
    return serviceStatus;
  }

  /**
   * Sets the value of the serviceStatus property.
   *
   * @param value
   *     allowed object is
   *     {@link ServiceStatus }
   *
   */
  public void setServiceStatus(ServiceStatus value) {
    this.serviceStatus = value;
  }

  /**
   * Gets the value of the tag property.
   *
   * @return
   *     possible object is
   *     {@link String }
   *
   */
  public String getTag() {
    return tag;
  }

  /**
   * Sets the value of the tag property.
   *
   * @param value
   *     allowed object is
   *     {@link String }
   *
   */
  public void setTag(String value) {
    this.tag = value;
  }

  /**
   * Gets the value of the cmdRequiresPassword property.
   *
   * @return
   *     possible object is
   *     {@link Boolean }
   *
   */
  public boolean isCmdRequiresPassword() {
    // A missing attribute reads as false.
    if (cmdRequiresPassword == null) {
      return false;
    } else {
      return cmdRequiresPassword;
    }
  }

  /**
   * Sets the value of the cmdRequiresPassword property.
   *
   * @param value
   *     allowed object is
   *     {@link Boolean }
   *
   */
  public void setCmdRequiresPassword(Boolean value) {
    this.cmdRequiresPassword = value;
  }

  // Deep-copies only the fields declared on ActionType; subclass clone methods then copy their own
  // fields over this result.
  @Override
  public Object clone() throws CloneNotSupportedException {
    Object clone = super.clone();
    Field[] fields = ActionType.class.getDeclaredFields();
    if (fields != null && fields.length > 0) {
      try {
        for (Field field : fields) {
          // Collection fields are rebuilt through their getter: the field is set to null on the
          // clone so the lazy getter creates a fresh list, then each element is cloned, or shared
          // when it cannot be.
          if (Collection.class.isAssignableFrom(field.getType())) {
            String name = field.getName();
            try {
              // Uses the "get" + capitalised field name convention; a collection with no such
              // getter is left shared with the original.
              Method getMethod = ActionType.class.getMethod("get" + name.substring(0, 1).toUpperCase() + name.substring(1));
              Collection thisCollection = (Collection) field.get(this);
              if (thisCollection != null) {
                field.set(clone, null);
                Collection collection = (Collection) getMethod.invoke(clone);
                for (Object o : thisCollection) {
                  try {
                    if (o instanceof XMLGregorianCalendar) {
                      collection.add(((XMLGregorianCalendar) o).clone());
                    } else {
                      collection.add(o.getClass().getMethod("clone").invoke(o));
                    }
                  } catch (Exception e) {
                    collection.add(o);
                  }
                }
              }
            } catch (NoSuchMethodException e) {
            }
          } else {
            // A non-collection value is cloned by its public clone method when it has one;
            // strings, enums and Boolean have none, so the exception is swallowed and the clone
            // keeps the same reference from super.clone.
            try {
              Object o = field.get(this);
              if (o != null) {
                if (o instanceof XMLGregorianCalendar) {
                  field.set(clone, ((XMLGregorianCalendar) o).clone());
                } else {
                  field.set(clone, o.getClass().getMethod("clone").invoke(o));
                }
              }
            } catch (Exception e) {
            }
          }
        }
      } catch (Exception e) {
        throw new CloneNotSupportedException(e.getMessage());
      }
    }
    return clone;
  }
}
