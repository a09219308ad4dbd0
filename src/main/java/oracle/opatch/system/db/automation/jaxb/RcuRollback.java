package oracle.opatch.system.db.automation.jaxb;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collection;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for rcu-rollback complex type.
 * <p/>
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p/>
 * <pre>
 * &lt;complexType name="rcu-rollback">
 *   &lt;complexContent>
 *     &lt;extension base="{http://oracle.com/schema/opatch/Automation}action-type">
 *       &lt;sequence>
 *         &lt;element name="rcu-reference" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="plugin_home" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "rcu-rollback", propOrder = {
        "rcuReference",
        "pluginHome"
})
public class RcuRollback extends ActionType implements Serializable, Cloneable {

    // Same shape as RcuApply. Both elements are optional, so either field can be null.
    private final static long serialVersionUID = 1L;
    // The XML element name "rcu-reference" differs from the Java field name.
    @XmlElement(name = "rcu-reference")
    protected String rcuReference;
    // The XML element name is "plugin_home", with an underscore.
    @XmlElement(name = "plugin_home")
    protected String pluginHome;

    /**
     * Gets the value of the rcuReference property.
     *
     * @return possible object is
     *         {@link String }
     */
    public String getRcuReference() {
        return rcuReference;
    }

    /**
     * Sets the value of the rcuReference property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setRcuReference(String value) {
        this.rcuReference = value;
    }

    /**
     * Gets the value of the pluginHome property.
     *
     * @return possible object is
     *         {@link String }
     */
    public String getPluginHome() {
        return pluginHome;
    }

    /**
     * Sets the value of the pluginHome property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setPluginHome(String value) {
        this.pluginHome = value;
    }

    // RcuRollback declares no collection fields. The String fields cannot be cloned reflectively
    // and keep the references set by super.clone(), so the copy shares them with the original.
    @Override
    public Object clone() throws CloneNotSupportedException {
        Object o = super.clone();
        Field[] fields = RcuRollback.class.getDeclaredFields();
        if (fields != null && fields.length > 0) {
            try {
                for (Field field : fields) {
                    // A collection field is deep-copied only when a public getter named "get" plus
                    // the capitalized field name exists.
                    if (Collection.class.isAssignableFrom(field.getType())) {
                        String fieldName = field.getName();
                        try {
                            Method getMethod = RcuRollback.class.getMethod("get" + fieldName.substring(0, 1).toUpperCase() + fieldName.substring(1));
                            Collection thisCollection = (Collection) field.get(this);
                            if (thisCollection != null) {
                                // copy the collection from this Obj; must be deep copy
                                field.set(o, null);

                                // the getter recreates the collection on the clone
                                Collection collection = (Collection) getMethod.invoke(o);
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
                        // Per-field failures, such as the missing clone() on String or the final
                        // serialVersionUID, are swallowed and leave the shallow value in place.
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
                // Only failures outside the per-field handlers abort the clone, and only their
                // message is kept.
                throw new CloneNotSupportedException(ex.getMessage());
            }
        }

        return o;
    }
}
