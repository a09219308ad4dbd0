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
 * <p>Java class for rcu-apply complex type.
 * <p/>
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p/>
 * <pre>
 * &lt;complexType name="rcu-apply">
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
@XmlType(name = "rcu-apply", propOrder = {
        "rcuReference",
        "pluginHome"
})
public class RcuApply extends ActionType implements Serializable, Cloneable {

    // Both elements are optional in the schema, so either field can be null after unmarshalling.
    private final static long serialVersionUID = 1L;
    // The XML element name "rcu-reference" differs from the Java field name.
    @XmlElement(name = "rcu-reference")
    protected String rcuReference;
    // The XML element name uses an underscore, "plugin_home", unlike the hyphenated names
    // elsewhere.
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

    // RcuApply declares no collection fields. Its two String fields have no public clone(), so
    // those attempts are swallowed and the copy shares the strings. In practice the result is the
    // shallow copy from ActionType's clone().
    @Override
    public Object clone() throws CloneNotSupportedException {
        Object o = super.clone();
        Field[] fields = RcuApply.class.getDeclaredFields();
        if (fields != null && fields.length > 0) {
            try {
                for (Field field : fields) {
                    // Unreachable for the current fields but kept generic. A collection field
                    // added later would be deep-copied only if it has a matching "get" plus
                    // capitalized-name getter.
                    if (Collection.class.isAssignableFrom(field.getType())) {
                        String fieldName = field.getName();
                        try {
                            Method getMethod = RcuApply.class.getMethod("get" + fieldName.substring(0, 1).toUpperCase() + fieldName.substring(1));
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
                        // Any per-field reflective failure, including writing the static final
                        // serialVersionUID, is ignored so that one field cannot stop the rest of
                        // the copy.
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
                // Failures outside the per-field handlers are converted to
                // CloneNotSupportedException. Only the message is kept.
                throw new CloneNotSupportedException(ex.getMessage());
            }
        }

        return o;
    }
}
