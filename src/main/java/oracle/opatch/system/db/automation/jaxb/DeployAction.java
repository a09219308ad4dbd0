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
 * <p>Java class for deploy-action complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "deploy-action", propOrder = {
    "deployArtifact"
})
public class DeployAction
    extends ActionType
    implements Serializable, Cloneable
{

    private final static long serialVersionUID = 1L;
    @XmlElement(name = "deploy-artifact", required = true)
    protected List<DeployArtifact> deployArtifact;
    @XmlAttribute(name = "domain")
    protected String domain;

    /**
     * Gets the value of the deployArtifact property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the deployArtifact property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getDeployArtifact().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link DeployArtifact }
     * 
     * 
     */
    public List<DeployArtifact> getDeployArtifact() {
        // A list that is absent after unmarshalling, or never set, is created on first access, so
        // this method never returns null.
        if (deployArtifact == null) {
            deployArtifact = new ArrayList<DeployArtifact>();
        }
        return this.deployArtifact;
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
        // The copy starts as a shallow copy, so every field below is first shared with this object
        // and is only replaced when a deep copy succeeds.
        Object clone = super.clone();
        // Only fields declared in this class are visited; fields inherited from ActionType are
        // left as super.clone produced them.
        Field[] fields = DeployAction.class.getDeclaredFields();
        if ((fields!= null)&&(fields.length > 0)) {
            try {
                for (Field field: fields) {
                    if (Collection.class.isAssignableFrom(field.getType())) {
                        String name = field.getName();
                        Method getMethod;
                        try {
                            // The getter name is built from the field name, so deployArtifact maps
                            // to getDeployArtifact; renaming either one makes the lookup fail and
                            // the list stays shared.
                            getMethod = DeployAction.class.getMethod(("get"+ name.substring(0, 1).toUpperCase())+ name.substring(1));
                            Collection thiscollection = ((Collection) field.get(this));
                            if (thiscollection!= null) {
                                // Clearing the field first makes the lazy getter on the copy
                                // create a fresh empty list, so the two objects never share one
                                // list.
                                field.set(clone, null);
                                Collection clonecollection = ((Collection) getMethod.invoke(clone));
                                for (Object element: thiscollection) {
                                    try {
                                        if (element instanceof XMLGregorianCalendar) {
                                            clonecollection.add(((XMLGregorianCalendar) XMLGregorianCalendar.class.cast(element).clone()));
                                        } else {
                                            // Each element is copied through its own public clone
                                            // method, if it has one.
                                            clonecollection.add(element.getClass().getMethod("clone").invoke(element));
                                        }
                                    } catch (Exception e) {
                                        // An element that cannot be cloned is added by reference,
                                        // so the copy and this object then share that element.
                                        clonecollection.add(element);
                                    }
                                }
                            }
                        } catch (NoSuchMethodException e) {
                            ;
                        }
                    } else {
                        try {
                            // The domain String has no public clone method, so this copy fails
                            // quietly and the copy keeps the same String reference, which is
                            // harmless because strings are immutable.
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
                // Only failures outside the per-field and per-element handlers reach this point,
                // for example a getter that throws when it is called on the copy.
                throw new CloneNotSupportedException(e.getMessage());
            }
        }
        return clone;
    }

}
