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
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * <p>Java class for artifact-vars complex type.
 *
 *
 * <pre>
 * &lt;complexType name="artifact-vars">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="var" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "artifact-vars", propOrder = {
    "var"
})
public class ArtifactVars implements Serializable, Cloneable
{

    // Static, so JAXB never binds it, and the clone loop sees it only as a boxed Long with no
    // public clone method, which it skips.
    private final static long serialVersionUID = 1L;
    // Stays null until getVar() is first called or JAXB fills it from input. clone() relies on
    // that null state to give the copy its own list.
    protected List<ArtifactVars.Var> var;

    /**
     * Gets the value of the var property.
     *
     * <p>
     * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the var
     * property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     *
     * <pre>
     *    getVar().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list {@link ArtifactVars.Var }
     *
     *
     */
    public List<ArtifactVars.Var> getVar()
    {
        // Creates the list lazily, so callers never get null. An unread or empty element costs
        // nothing until something asks for the list.
        if (var == null)
        {
            var = new ArrayList<ArtifactVars.Var>();
        }
        return this.var;
    }

    // Deep-copies by reflection over the fields this class declares. Each list gets a fresh list
    // of cloned items, and each other non-null field is replaced by the result of its public
    // clone(). Values with no public clone(), such as Strings, the Long serialVersionUID or enums,
    // stay shared with the original.
    @Override
    public Object clone() throws CloneNotSupportedException
    {
        // Starts from the shallow copy, so any field the loop skips or fails on keeps the
        // original's reference.
        Object clone = super.clone();
        // Declared fields only: fields inherited from a superclass are not visited here.
        Field[] fields = ArtifactVars.class.getDeclaredFields();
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
                            // Derives the getter from the field name, for example "var" becomes
                            // "getVar". Renaming a list field without a matching public getter
                            // sends it to the NoSuchMethodException branch, and the copy then
                            // shares the original list.
                            Method getMethod = ArtifactVars.class.getMethod("get" + name.substring(0, 1).toUpperCase()
                                    + name.substring(1));
                            // A null list has nothing to copy, and the shallow copy already holds
                            // null.
                            Collection thisCollection = (Collection) field.get(this);
                            if (thisCollection == null)
                            {
                                continue;
                            }
                            // Clears the shared reference first so the getter below builds a new
                            // empty list on the copy. Without this step the items would be
                            // appended to the original's own list, doubling it.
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
                                        // Only public clone() methods are found. An item without
                                        // one lands in the catch and is added by reference.
                                        collection.add(o.getClass().getMethod("clone").invoke(o));
                                    }
                                }
                                catch (Exception e)
                                {
                                    // Keeps the item shared rather than dropping it, so the copy
                                    // always has the same size and order as the original.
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
                            // Private fields are readable here because the reflective call comes
                            // from the declaring class itself.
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
                                // For the Long serialVersionUID this always fails, since Long has no
                                // public clone(), so the copy keeps the same immutable instance.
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
                // Only reflection failures outside the per-field catches reach this point. They
                // are reported as a failed clone, and the partly built copy is thrown away.
                throw new CloneNotSupportedException(e.getMessage());
            }
        }
        // The copy shares nothing mutable that has a public clone(). Everything else is shared.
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
    public static class Var implements Serializable, Cloneable
    {

        // Static, so it is not bound and is skipped by clone().
        private final static long serialVersionUID = 1L;
        // The element's text content, for example "x" from a var element whose text is x.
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

        // Same reflective copy as the outer class. Both fields are Strings, so in practice the
        // copy shares both values.
        @Override
        public Object clone() throws CloneNotSupportedException
        {
            Object clone = super.clone();
            Field[] fields = ArtifactVars.Var.class.getDeclaredFields();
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
                                Method getMethod = ArtifactVars.Var.class.getMethod("get" + name.substring(0, 1).toUpperCase()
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
