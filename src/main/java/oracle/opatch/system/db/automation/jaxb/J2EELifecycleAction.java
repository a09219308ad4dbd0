package oracle.opatch.system.db.automation.jaxb;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * <p>Java class for J2EE-lifecycle-action complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "J2EE-lifecycle-action", propOrder = {
    "applicableEntityName"
})
public class J2EELifecycleAction
    extends LifecycleAction
    implements Serializable, Cloneable
{

    private final static long serialVersionUID = 1L;
    @XmlElement(name = "applicable-entity-name")
    protected List<String> applicableEntityName;
    @XmlAttribute(name = "domain")
    protected String domain;

    /**
     * Gets the value of the applicableEntityName property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the applicableEntityName property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getApplicableEntityName().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link String }
     * 
     * 
     */
    public List<String> getApplicableEntityName() {
        // A missing list is created lazily, so callers always receive a non-null list that they
        // can modify.
        if (applicableEntityName == null) {
            applicableEntityName = new ArrayList<String>();
        }
        return this.applicableEntityName;
    }

    /**
     * Gets the value of the domain property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDomain() {
        return domain;
    }

    /**
     * Sets the value of the domain property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDomain(String value) {
        this.domain = value;
    }

    public Object clone()
        throws CloneNotSupportedException
    {
        // Starts as a shallow copy; the dependency list from LifecycleAction is already
        // deep-copied by super.clone.
        Object clone = super.clone();
        // Only fields declared in this class are visited, so inherited fields are left to the
        // superclass clone.
        Field[] fields = J2EELifecycleAction.class.getDeclaredFields();
        if ((fields!= null)&&(fields.length > 0)) {
            try {
                for (Field field: fields) {
                    if (Collection.class.isAssignableFrom(field.getType())) {
                        String name = field.getName();
                        Method getMethod;
                        try {
                            // For applicableEntityName this resolves to getApplicableEntityName,
                            // which recreates the list on the copy.
                            getMethod = J2EELifecycleAction.class.getMethod(("get"+ name.substring(0, 1).toUpperCase())+ name.substring(1));
                            Collection thiscollection = ((Collection) field.get(this));
                            if (thiscollection!= null) {
                                // Clearing the field makes the getter on the copy allocate its own
                                // list instead of sharing this one.
                                field.set(clone, null);
                                Collection clonecollection = ((Collection) getMethod.invoke(clone));
                                for (Object element: thiscollection) {
                                    try {
                                        if (element instanceof XMLGregorianCalendar) {
                                            clonecollection.add(((XMLGregorianCalendar) XMLGregorianCalendar.class.cast(element).clone()));
                                        } else {
                                            // String elements have no public clone method, so they
                                            // fall through to the catch block below and are
                                            // shared, which is harmless because strings are
                                            // immutable.
                                            clonecollection.add(element.getClass().getMethod("clone").invoke(element));
                                        }
                                    } catch (Exception e) {
                                        // The element is added to the copy's list by reference.
                                        clonecollection.add(element);
                                    }
                                }
                            }
                        } catch (NoSuchMethodException e) {
                            ;
                        }
                    } else {
                        try {
                            // The domain String is kept by reference when its clone lookup fails.
                            Object value = field.get(this);
                            if (value!= null) {
                                if (value instanceof XMLGregorianCalendar) {
                                    field.set(clone, XMLGregorianCalendar.class.cast(value).clone());
                                } else {
                                    field.set(clone, value.getClass().getMethod("clone").invoke(value));
                                }
                            }
                        } catch (Exception ce) {
                            ;
                        }
                    }
                }
            } catch (Exception e) {
                // Failures outside the per-field and per-element handlers abort the clone.
                throw new CloneNotSupportedException(e.getMessage());
            }
        }
        return clone;
    }

}
