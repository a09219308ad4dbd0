package oracle.opatch.system.db.automation.jaxb;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collection;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * <p>Java class for deploy-artifact complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "deploy-artifact")
public class DeployArtifact
    implements Serializable, Cloneable
{

    private final static long serialVersionUID = 1L;
    @XmlAttribute(name = "file-name", required = true)
    protected String fileName;
    @XmlAttribute(name = "name")
    protected String name;
    @XmlAttribute(name = "revision")
    protected String revision;
    @XmlAttribute(name = "destination-path", required = true)
    protected String destinationPath;
    @XmlAttribute(name = "base-composite-deployment")
    protected Boolean baseCompositeDeployment;

    /**
     * Gets the value of the fileName property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getFileName() {
        // The schema marks this attribute as required, but the getter may still return null if the
        // attribute was never set.
        return fileName;
    }

    /**
     * Sets the value of the fileName property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setFileName(String value) {
        this.fileName = value;
    }

    /**
     * Gets the value of the name property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the value of the name property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setName(String value) {
        this.name = value;
    }

    /**
     * Gets the value of the revision property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getRevision() {
        return revision;
    }

    /**
     * Sets the value of the revision property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setRevision(String value) {
        this.revision = value;
    }

    /**
     * Gets the value of the destinationPath property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDestinationPath() {
        return destinationPath;
    }

    /**
     * Sets the value of the destinationPath property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDestinationPath(String value) {
        this.destinationPath = value;
    }

    /**
     * Gets the value of the baseCompositeDeployment property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isBaseCompositeDeployment() {
        // The property is a Boolean rather than a boolean, so an absent attribute reads as null,
        // not false.
        return baseCompositeDeployment;
    }

    /**
     * Sets the value of the baseCompositeDeployment property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setBaseCompositeDeployment(Boolean value) {
        this.baseCompositeDeployment = value;
    }

    public Object clone()
        throws CloneNotSupportedException
    {
        // Starts as a shallow copy, and every field below is replaced only when a deep copy
        // succeeds.
        Object clone = super.clone();
        // Only fields declared here are visited, including the static serialVersionUID, which is
        // read as a Long and fails the clone lookup without effect.
        Field[] fields = DeployArtifact.class.getDeclaredFields();
        if ((fields!= null)&&(fields.length > 0)) {
            try {
                for (Field field: fields) {
                    // No field of this class is a collection, so only the non-collection branch
                    // runs.
                    if (Collection.class.isAssignableFrom(field.getType())) {
                        String name = field.getName();
                        Method getMethod;
                        try {
                            // The getter name is derived from the field name by capitalising its
                            // first letter.
                            getMethod = DeployArtifact.class.getMethod(("get"+ name.substring(0, 1).toUpperCase())+ name.substring(1));
                            Collection thiscollection = ((Collection) field.get(this));
                            if (thiscollection!= null) {
                                // Nulling the field lets the lazy getter on the copy create a new
                                // empty collection.
                                field.set(clone, null);
                                Collection clonecollection = ((Collection) getMethod.invoke(clone));
                                for (Object element: thiscollection) {
                                    try {
                                        if (element instanceof XMLGregorianCalendar) {
                                            clonecollection.add(((XMLGregorianCalendar) XMLGregorianCalendar.class.cast(element).clone()));
                                        } else {
                                            clonecollection.add(element.getClass().getMethod("clone").invoke(element));
                                        }
                                    } catch (Exception e) {
                                        // Elements without a usable clone method are shared by
                                        // reference.
                                        clonecollection.add(element);
                                    }
                                }
                            }
                        } catch (NoSuchMethodException e) {
                            ;
                        }
                    } else {
                        try {
                            // All fields are either Strings or a Boolean, and neither has a public
                            // clone method, so each one is kept by reference; both types are
                            // immutable, so sharing them is harmless.
                            Object value = field.get(this);
                            if (value!= null) {
                                if (value instanceof XMLGregorianCalendar) {
                                    field.set(clone, XMLGregorianCalendar.class.cast(value).clone());
                                } else {
                                    // This reflective lookup fails for String and Boolean, and the
                                    // exception is swallowed below.
                                    field.set(clone, value.getClass().getMethod("clone").invoke(value));
                                }
                            }
                        } catch (Exception ce) {
                            ;
                        }
                    }
                }
            } catch (Exception e) {
                // Only failures outside the per-field handlers are rethrown here, carrying the
                // message of the original exception.
                throw new CloneNotSupportedException(e.getMessage());
            }
        }
        return clone;
    }

}
