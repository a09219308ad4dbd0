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
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * <p>Java class for anonymous complex type.
 *
 * <p>The following schema fragment specifies the expected content contained within this class.
 *
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{}env-var" maxOccurs="unbounded" minOccurs="0"/>
 *         &lt;element ref="{}source"/>
 *         &lt;element ref="{}parameter" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *       &lt;attribute name="current-working-dir" type="{http://www.w3.org/2001/XMLSchema}anySimpleType" /&gt;
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "envVar",
    "source",
    "parameter"
})
@XmlRootElement(name = "command")
public class Command implements Serializable, Cloneable
{

    // Static, so it is not bound. clone() skips it.
    private final static long serialVersionUID = 1L;
    @XmlElement(name = "env-var")
    protected List<EnvVar> envVar;
    // Required by the schema, but it may still be null when built in code. clone() leaves a null
    // source as null.
    @XmlElement(required = true)
    protected Source source;
    // Plain strings in document order. clone() copies the list but shares each String, which has
    // no public clone().
    protected List<String> parameter;
    // Kept as a raw string with no type conversion, as declared by anySimpleType.
    @XmlAttribute(name = "current-working-dir")
    @XmlSchemaType(name = "anySimpleType")
    protected String currentWorkingDir;

    /**
     * Gets the value of the envVar property.
     *
     * <p>
     * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the envVar
     * property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     *
     * <pre>
     *    getEnvVar().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list {@link Command.EnvVar }
     *
     *
     */
    public List<Command.EnvVar> getEnvVar()
    {
        // Lazily created, so callers may add to it directly. The field itself can remain null.
        if (envVar == null)
        {
            envVar = new ArrayList<Command.EnvVar>();
        }
        return this.envVar;
    }

    /**
     * Gets the value of the source property.
     *
     * @return possible object is {@link Command.Source }
     *
     */
    public Command.Source getSource()
    {
        return source;
    }

    /**
     * Sets the value of the source property.
     *
     * @param value
     *            allowed object is {@link Command.Source }
     *
     */
    public void setSource(Command.Source value)
    {
        this.source = value;
    }

    /**
     * Gets the value of the parameter property.
     *
     * <p>
     * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the parameter
     * property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     *
     * <pre>
     *    getParameter().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list {@link String }
     *
     *
     */
    public List<String> getParameter()
    {
        if (parameter == null)
        {
            parameter = new ArrayList<String>();
        }
        return this.parameter;
    }

    /**
     * Gets the value of the currentWorkingDir property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getCurrentWorkingDir()
    {
        return currentWorkingDir;
    }

    /**
     * Sets the value of the currentWorkingDir property.
     *
     * @param value
     *            allowed object is {@link String }
     *
     */
    public void setCurrentWorkingDir(String value)
    {
        this.currentWorkingDir = value;
    }

    // Gives the copy its own envVar and parameter lists and a cloned Source. EnvVar items are
    // cloned, String parameters are shared, and currentWorkingDir is shared.
    @Override
    public Object clone() throws CloneNotSupportedException
    {
        Object clone = super.clone();
        Field[] fields = Command.class.getDeclaredFields();
        if (fields != null && fields.length > 0)
        {
            try
            {
                for (Field field : fields)
                {
                    if (Collection.class.isAssignableFrom(field.getType()))
                    {
                        String name = field.getName();
                        try
                        {
                            // "envVar" becomes "getEnvVar" and "parameter" becomes "getParameter".
                            // Each list field needs such a public getter to be deep-copied.
                            Method getMethod = Command.class.getMethod("get" + name.substring(0, 1).toUpperCase()
                                    + name.substring(1));
                            Collection thisCollection = (Collection) field.get(this);
                            if (thisCollection == null)
                            {
                                continue;
                            }
                            // Forces the copy's getter to build a new list, so the original's
                            // lists are never appended to.
                            field.set(clone, null);
                            Collection collection = (Collection) getMethod.invoke(clone);
                            for (Object o : thisCollection)
                            {
                                try
                                {
                                    if (o instanceof XMLGregorianCalendar)
                                    {
                                        collection.add(((XMLGregorianCalendar) o).clone());
                                    }
                                    else
                                    {
                                        collection.add(o.getClass().getMethod("clone").invoke(o));
                                    }
                                }
                                catch (Exception e)
                                {
                                    // Parameter Strings always take this path, so they are shared
                                    // by reference.
                                    collection.add(o);
                                }
                            }
                        }
                        catch (NoSuchMethodException e)
                        {
                            // execution should never reach this location
                            // continue and leave the old value in the collection
                            continue;
                        }
                    }
                    else
                    {
                        try
                        {
                            Object o = field.get(this);
                            if (o == null)
                            {
                                continue;
                            }
                            if (o instanceof XMLGregorianCalendar)
                            {
                                field.set(clone, ((XMLGregorianCalendar) o).clone());
                            }
                            else
                            {
                                // Source has a public clone(), so the copy gets its own Source. A
                                // String currentWorkingDir fails here and stays shared.
                                field.set(clone, o.getClass().getMethod("clone").invoke(o));
                            }
                        }
                        catch (Exception e)
                        {
                            // continue and leave the old value in the property
                            continue;
                        }
                    }
                }
            }
            catch (Exception e)
            {
                throw new CloneNotSupportedException(e.getMessage());
            }
        }
        return clone;
    }

    /**
     * <p>Java class for anonymous complex type.
     *
     * <p>The following schema fragment specifies the expected content contained within this class.
     *
     * <pre>
     * &lt;complexType>
     *   &lt;simpleContent>
     *     &lt;extension base="&lt;http://www.w3.org/2001/XMLSchema>string">
     *       &lt;attribute name="name" type="{http://www.w3.org/2001/XMLSchema}string" />
     *     &lt;/extension>
     *   &lt;/simpleContent>
     * &lt;/complexType>
     * </pre>
     *
     *
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "value"
    })
    public static class EnvVar implements Serializable, Cloneable
    {

        // Static, so it is not bound and is skipped by clone().
        private final static long serialVersionUID = 1L;
        // Element text content, paired with the name attribute below.
        @XmlValue
        protected String value;
        @XmlAttribute(name = "name")
        protected String name;

        /**
         * Gets the value of the value property.
         *
         * @return possible object is {@link String }
         *
         */
        public String getValue()
        {
            return value;
        }

        /**
         * Sets the value of the value property.
         *
         * @param value
         *            allowed object is {@link String }
         *
         */
        public void setValue(String value)
        {
            this.value = value;
        }

        /**
         * Gets the value of the name property.
         *
         * @return possible object is {@link String }
         *
         */
        public String getName()
        {
            return name;
        }

        /**
         * Sets the value of the name property.
         *
         * @param value
         *            allowed object is {@link String }
         *
         */
        public void setName(String value)
        {
            this.name = value;
        }

        // Both fields are Strings without a public clone(), so the copy shares them. It is still a
        // separate EnvVar, so setters on one do not affect the other.
        @Override
        public Object clone() throws CloneNotSupportedException
        {
            Object clone = super.clone();
            Field[] fields = Command.EnvVar.class.getDeclaredFields();
            if (fields != null && fields.length > 0)
            {
                try
                {
                    for (Field field : fields)
                    {
                        if (Collection.class.isAssignableFrom(field.getType()))
                        {
                            String name = field.getName();
                            try
                            {
                                Method getMethod = Command.EnvVar.class.getMethod("get" + name.substring(0, 1).toUpperCase()
                                        + name.substring(1));
                                Collection thisCollection = (Collection) field.get(this);
                                if (thisCollection == null)
                                {
                                    continue;
                                }
                                field.set(clone, null);
                                Collection collection = (Collection) getMethod.invoke(clone);
                                for (Object o : thisCollection)
                                {
                                    try
                                    {
                                        if (o instanceof XMLGregorianCalendar)
                                        {
                                            collection.add(((XMLGregorianCalendar) o).clone());
                                        }
                                        else
                                        {
                                            collection.add(o.getClass().getMethod("clone").invoke(o));
                                        }
                                    }
                                    catch (Exception e)
                                    {
                                        collection.add(o);
                                    }
                                }
                            }
                            catch (NoSuchMethodException e)
                            {
                                // execution should never reach this location
                                // continue and leave the old value in the collection
                                continue;
                            }
                        }
                        else
                        {
                            try
                            {
                                Object o = field.get(this);
                                if (o == null)
                                {
                                    continue;
                                }
                                if (o instanceof XMLGregorianCalendar)
                                {
                                    field.set(clone, ((XMLGregorianCalendar) o).clone());
                                }
                                else
                                {
                                    field.set(clone, o.getClass().getMethod("clone").invoke(o));
                                }
                            }
                            catch (Exception e)
                            {
                                // continue and leave the old value in the property
                                continue;
                            }
                        }
                    }
                }
                catch (Exception e)
                {
                    throw new CloneNotSupportedException(e.getMessage());
                }
            }
            return clone;
        }

    }


    /**
     * <p>Java class for anonymous complex type.
     *
     * <p>The following schema fragment specifies the expected content contained within this class.
     *
     * <pre>
     * &lt;complexType>
     *   &lt;simpleContent>
     *     &lt;extension base="&lt;http://www.w3.org/2001/XMLSchema>string">
     *       &lt;attribute name="type" type="{http://www.w3.org/2001/XMLSchema}string" />
     *     &lt;/extension>
     *   &lt;/simpleContent>
     * &lt;/complexType>
     * </pre>
     *
     *
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "value"
    })
    public static class Source implements Serializable, Cloneable
    {

        // Static, so it is not bound and is skipped by clone().
        private final static long serialVersionUID = 1L;
        @XmlValue
        protected String value;
        // Free-form string. No check limits its values here.
        @XmlAttribute(name = "type")
        protected String type;

        /**
         * Gets the value of the value property.
         *
         * @return possible object is {@link String }
         *
         */
        public String getValue()
        {
            return value;
        }

        /**
         * Sets the value of the value property.
         *
         * @param value
         *            allowed object is {@link String }
         *
         */
        public void setValue(String value)
        {
            this.value = value;
        }

        /**
         * Gets the value of the type property.
         *
         * @return possible object is {@link String }
         *
         */
        public String getType()
        {
            return type;
        }

        /**
         * Sets the value of the type property.
         *
         * @param value
         *            allowed object is {@link String }
         *
         */
        public void setType(String value)
        {
            this.type = value;
        }

        // Produces a separate Source whose value and type Strings are shared with the original.
        @Override
        public Object clone() throws CloneNotSupportedException
        {
            Object clone = super.clone();
            Field[] fields = Command.Source.class.getDeclaredFields();
            if (fields != null && fields.length > 0)
            {
                try
                {
                    for (Field field : fields)
                    {
                        if (Collection.class.isAssignableFrom(field.getType()))
                        {
                            String name = field.getName();
                            try
                            {
                                Method getMethod = Command.Source.class.getMethod("get" + name.substring(0, 1).toUpperCase()
                                        + name.substring(1));
                                Collection thisCollection = (Collection) field.get(this);
                                if (thisCollection == null)
                                {
                                    continue;
                                }
                                field.set(clone, null);
                                Collection collection = (Collection) getMethod.invoke(clone);
                                for (Object o : thisCollection)
                                {
                                    try
                                    {
                                        if (o instanceof XMLGregorianCalendar)
                                        {
                                            collection.add(((XMLGregorianCalendar) o).clone());
                                        }
                                        else
                                        {
                                            collection.add(o.getClass().getMethod("clone").invoke(o));
                                        }
                                    }
                                    catch (Exception e)
                                    {
                                        collection.add(o);
                                    }
                                }
                            }
                            catch (NoSuchMethodException e)
                            {
                                // execution should never reach this location
                                // continue and leave the old value in the collection
                                continue;
                            }
                        }
                        else
                        {
                            try
                            {
                                Object o = field.get(this);
                                if (o == null)
                                {
                                    continue;
                                }
                                if (o instanceof XMLGregorianCalendar)
                                {
                                    field.set(clone, ((XMLGregorianCalendar) o).clone());
                                }
                                else
                                {
                                    field.set(clone, o.getClass().getMethod("clone").invoke(o));
                                }
                            }
                            catch (Exception e)
                            {
                                // continue and leave the old value in the property
                                continue;
                            }
                        }
                    }
                }
                catch (Exception e)
                {
                    throw new CloneNotSupportedException(e.getMessage());
                }
            }
            return clone;
        }

    }

}
