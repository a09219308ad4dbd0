/*
 * JAXB binding of a patching-phase element: an optional readme, an ordered list of action
 * elements, and attributes describing the phase such as its name, phase type, service status,
 * targets and deployment mode. getAction() creates the action list lazily and is the only way to
 * add actions. When an attribute is absent, getServiceStatus() falls back to UP, the schema
 * default, and isLocalOnly() falls back to false. clone() starts from Object's shallow copy and
 * gives the copy its own action list. It also replaces any other field whose value has a public
 * clone() with that clone; Strings, Booleans and the PhaseType enum stay shared.
 */
package oracle.opatch.system.db.automation.jaxb;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for patching-phase complex type.
 * <p/>
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p/>
 * <pre>
 * &lt;complexType name="patching-phase">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{http://oracle.com/schema/opatch/Automation}readme" minOccurs="0"/>
 *         &lt;element ref="{http://oracle.com/schema/opatch/Automation}action" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *       &lt;attribute name="localOnly" type="{http://www.w3.org/2001/XMLSchema}boolean" />
 *       &lt;attribute name="name" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="service-status" type="{http://oracle.com/schema/opatch/Automation}service-status" default="up" />
 *       &lt;attribute name="phase-type" type="{http://oracle.com/schema/opatch/Automation}phase-type" />
 *       &lt;attribute name="acts-on-home-type" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="acts-on-target-type" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="deployment-mode" type="{http://oracle.com/schema/opatch/Automation}deployment-mode" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "patching-phase", propOrder = {
        "readme",
        "action"
})
public class PatchingPhase implements Serializable, Cloneable {

    private final static long serialVersionUID = 1L;
    // clone() copies this only if the Readme class has a public clone(); otherwise the copy shares
    // this reference.
    protected Readme readme;
    // Entries are JAXBElement wrappers that keep the XML element name with its ActionType value,
    // so values of ActionType subclasses such as OpatchAction or RcuApply sit in one list in
    // document order.
    @XmlElementRef(name = "action", namespace = "http://oracle.com/schema/opatch/Automation", type = JAXBElement.class)
    protected List<JAXBElement<? extends ActionType>> action;
    // The attribute is spelled localOnly here, unlike local-only on opatch-action; null means the
    // attribute is absent.
    @XmlAttribute(name = "localOnly")
    protected Boolean localOnly;
    @XmlAttribute(name = "name")
    protected String name;
    @XmlAttribute(name = "service-status")
    protected ServiceStatus serviceStatus;
    @XmlAttribute(name = "phase-type")
    protected PhaseType phaseType;
    @XmlAttribute(name = "acts-on-home-type")
    protected String actsOnHomeType;
    @XmlAttribute(name = "acts-on-target-type")
    protected String actsOnTargetType;
    @XmlAttribute(name = "deployment-mode")
    protected DeploymentMode deploymentMode;

    /**
     * Gets the value of the readme property.
     *
     * @return possible object is
     *         {@link Readme }
     */
    public Readme getReadme() {
        return readme;
    }

    /**
     * Sets the value of the readme property.
     *
     * @param value allowed object is
     *              {@link Readme }
     */
    public void setReadme(Readme value) {
        this.readme = value;
    }

    // Lazily creates and returns the live list, which is never null; since there is no setter,
    // callers add JAXBElement entries to it directly.
    public List<JAXBElement<? extends ActionType>> getAction() {
        if (action == null) {
            action = new ArrayList<JAXBElement<? extends ActionType>>();
        }
        return this.action;
    }

    public boolean isLocalOnly() {
        if (localOnly == null) {
            return false;
        } else {
            return localOnly;
        }
    }

    public void setLocalOnly(Boolean value) {
        this.localOnly = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    // An absent attribute (null field) reads as UP, matching the schema default, so this getter
    // cannot tell an explicit up from a missing one.
    public ServiceStatus getServiceStatus() {
        if (serviceStatus == null) {
            return ServiceStatus.UP;
        } else {
            return serviceStatus;
        }
    }

    // Setting null makes getServiceStatus() report UP again and leaves the attribute out on
    // marshal.
    public void setServiceStatus(ServiceStatus value) {
        this.serviceStatus = value;
    }

    // Unlike serviceStatus, no default applies here, so this returns null when phase-type is
    // absent.
    public PhaseType getPhaseType() {
        return phaseType;
    }

    public void setPhaseType(PhaseType value) {
        this.phaseType = value;
    }

    public String getActsOnHomeType() {
        return actsOnHomeType;
    }

    public void setActsOnHomeType(String value) {
        this.actsOnHomeType = value;
    }

    public String getActsOnTargetType() {
        return actsOnTargetType;
    }

    public void setActsOnTargetType(String value) {
        this.actsOnTargetType = value;
    }

    public DeploymentMode getDeploymentMode() {
        return deploymentMode;
    }

    public void setDeploymentMode(DeploymentMode value) {
        this.deploymentMode = value;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // PatchingPhase extends Object, so this is Object's shallow copy; the loop below then
        // deepens only the action list and any field whose object has a public clone().
        Object o = super.clone();

        // Of the declared fields, only action is a Collection; serialVersionUID, the Strings,
        // localOnly and the PhaseType value have no public clone and keep their copied references.
        Field[] fields = PatchingPhase.class.getDeclaredFields();
        if (fields != null && fields.length > 0) {
            try {
                for (Field field : fields) {
                    if (Collection.class.isAssignableFrom(field.getType())) {
                        String fieldName = field.getName();
                        try {
                            // For action this resolves getAction, which builds a fresh list on the
                            // copy once the copy's field has been nulled.
                            Method getMethod = PatchingPhase.class.getMethod("get" + fieldName.substring(0, 1).toUpperCase() + fieldName.substring(1));
                            Collection thisCollection = (Collection) field.get(this);
                            if (thisCollection != null) {
                                // copy the collection from this Obj; must be deep copy
                                field.set(o, null);

                                // the getter recreates the collection on the clone
                                Collection collection = (Collection) getMethod.invoke(o);
                                // Each JAXBElement is cloned only if its class has a public
                                // clone(); otherwise the fallback adds the same element, so the
                                // copy's list is new but may hold shared elements.
                                for (Object obj : thisCollection) {
                                    // treat cloned elements
                                    try {
                                        if (obj instanceof javax.xml.datatype.XMLGregorianCalendar) {
                                            collection.add(((javax.xml.datatype.XMLGregorianCalendar) obj).clone());
                                        } else {
                                            collection.add(obj.getClass().getMethod("clone").invoke(obj));
                                        }
                                    } catch (Exception e) {
                                        // could not clone, so just use reference instead
                                        collection.add(obj);
                                    }
                                }
                            }
                        } catch (NoSuchMethodException nsmex) {
                            // just don't copy it
                        }
                    } else {
                        // Exceptions here, including NoSuchMethodException for types without a
                        // public clone, are swallowed, so the field keeps its shallow-copied
                        // value.
                        try {
                            // treat the cloning
                            Object obj = field.get(this);
                            if (obj != null) {
                                if (obj instanceof javax.xml.datatype.XMLGregorianCalendar) {
                                    field.set(o, ((javax.xml.datatype.XMLGregorianCalendar) obj).clone());
                                } else {
                                    field.set(o, obj.getClass().getMethod("clone").invoke(obj));
                                }
                            }
                        } catch (Exception e) {
                            // just don't copy it
                        }
                    }
                }
            } catch (Exception ex) {
                // Only access or invocation errors from the action branch reach here, and they
                // abort the whole clone.
                throw new CloneNotSupportedException(ex.getMessage());
            }
        }

        return o;
    }
}
