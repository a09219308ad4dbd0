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
 * Maps the "readme" type. FIELD access makes JAXB bind the fields directly, so the getters and
 * setters play no part in XML binding. The propOrder fixes the element order as title, message,
 * troubleshoot, then the parameter entries.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "readme", propOrder = { "title", "message", "troubleshoot", "parameter" })
public class Readme implements Serializable, Cloneable
{

    // This static field is also returned by getDeclaredFields, so clone() visits it. Long has no
    // public clone method and the field is final, so the lookup fails, the exception is swallowed,
    // and the field is left alone.
    private final static long serialVersionUID = 1L;
    protected UserMessage title;
    protected UserMessage message;
    protected UserMessage troubleshoot;
    // Stays null until getParameter() is first called, so an instance read from XML with no
    // parameter elements may hold null here.
    protected List<Parameter> parameter;

    /**
     * Gets the value of the title property.
     * 
     * @return
     *     possible object is
     *     {@link UserMessage }
     *     
     */
    public UserMessage getTitle() {
        return title;
    }

    /**
     * Sets the value of the title property.
     * 
     * @param value
     *     allowed object is
     *     {@link UserMessage }
     *     
     */
    public void setTitle(UserMessage value) {
        this.title = value;
    }

    /**
     * Gets the value of the message property.
     * 
     * @return
     *     possible object is
     *     {@link UserMessage }
     *     
     */
    public UserMessage getMessage() {
        return message;
    }

    /**
     * Sets the value of the message property.
     * 
     * @param value
     *     allowed object is
     *     {@link UserMessage }
     *     
     */
    public void setMessage(UserMessage value) {
        this.message = value;
    }

    /**
     * Gets the value of the troubleshoot property.
     * 
     * @return
     *     possible object is
     *     {@link UserMessage }
     *     
     */
    public UserMessage getTroubleshoot() {
        return troubleshoot;
    }

    /**
     * Sets the value of the troubleshoot property.
     * 
     * @param value
     *     allowed object is
     *     {@link UserMessage }
     *     
     */
    public void setTroubleshoot(UserMessage value) {
        this.troubleshoot = value;
    }

    /**
     * Gets the value of the parameter property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the parameter property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getParameter().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Readme.Parameter }
     * 
     * 
     */
    public List<Parameter> getParameter() {
        // Lazy creation means this getter never returns null. clone() relies on this: it nulls the
        // field on the copy and then calls this getter to get a fresh, empty list.
        if (parameter == null) {
            parameter = new ArrayList<Parameter>();
        }
        return this.parameter;
    }
    
    /**
     * Copies this instance. Each field value is replaced by its clone where
     * the value offers a public clone method; collections are rebuilt through
     * their getters with cloned entries.
     * 
     * @return the copy of the current instance
     * @throws CloneNotSupportedException if the copy cannot be made
     */
    @Override
    public Object clone() throws CloneNotSupportedException {

        // / Initially, the clone is just a bitwise copy of this object.
        Object clone = super.clone();

        // / The class whose declared fields are copied.
        Class clazz = Readme.class;

        // Only fields declared in this class are copied; inherited fields keep the bitwise copy
        // from super.clone(). The array can be empty but is never null, so the null check only
        // guards against that empty case.
        Field[] fields = clazz.getDeclaredFields();
        if (fields != null && fields.length > 0)
        {

            // Any exception that escapes the per-field handling, such as a failed getter call, is
            // rethrown as CloneNotSupportedException. Only the message is carried over, not the
            // original cause.
            try
            {
                // / Iterating though all fields available.
                for (Field field : fields)
                {

                    // / Collections are rebuilt entry by entry.
                    if (Collection.class.isAssignableFrom(field.getType()))
                    {
                        // / Read the name of the field.
                        String fieldName = field.getName();

                        // The getter name is built from the field name. For example, "parameter"
                        // becomes "getParameter". A collection field whose getter does not follow
                        // this pattern is skipped, so the copy shares the original collection.
                        Method getMethod = null;
                        try
                        {
                            // / Retrieve the getter for the current field.
                            getMethod =
                                clazz.getMethod("get" + fieldName.substring(0, 1).toUpperCase()
                                                + fieldName.substring(1));
                        }
                        catch (NoSuchMethodException e)
                        {
                            // / Fields without a getter are skipped.
                            continue;
                        }

                        // / Retrieve the current collection attached to this
                        // instance
                        Collection thisCollection = (Collection)field.get(this);

                        // / If there is value in current field then process
                        // the collection.
                        if (thisCollection != null)
                        {
                            // / Clear the copied reference so that the getter
                            // creates a new list for the clone.
                            field.set(clone, null);

                            // / Get the collection attached to the cloned
                            // instance.
                            Collection collection = (Collection)getMethod.invoke(clone);

                            // / Clone all entries; entries that cannot be
                            // cloned are shared.
                            for (Object o : thisCollection)
                            {
                                // Each entry is copied on its own, so one entry that cannot be
                                // cloned does not stop the rest. Entry order follows the iteration
                                // order of the source list.
                                try
                                {
                                    // XMLGregorianCalendar declares a public clone, so it is
                                    // called directly rather than found through reflection.
                                    if (o instanceof XMLGregorianCalendar)
                                    {
                                        collection.add(((XMLGregorianCalendar)o).clone());
                                    }
                                    else
                                    {
                                        // Parameter entries expose a public clone(), so they are
                                        // copied deeply. Types whose clone() is only the protected
                                        // Object version fail this lookup and are shared instead.
                                        Method clone0 = o.getClass().getMethod("clone");
                                        collection.add(clone0.invoke(o));
                                    }
                                }
                                catch (Exception e)
                                {
                                    // When cloning fails, the same entry object is placed in both
                                    // lists, so later changes to it show up in both instances.
                                    collection.add(o);
                                }
                            }
                        }
                    }
                    else
                    {
                        // Each scalar field is handled in its own try block, so a field that
                        // cannot be cloned keeps the reference copied by super.clone(). The other
                        // fields are still processed.
                        try
                        {
                            // / Obtain the current field attached to this
                            // instance.
                            Object value = field.get(this);

                            // / If the current field is not null then clone it
                            // and set the value to the new instance.
                            if (value != null)
                            {

                                // UserMessage fields such as title, message and troubleshoot have
                                // a public clone(), so the copy gets its own UserMessage objects.
                                // A null field stays null.
                                if (value instanceof XMLGregorianCalendar)
                                {
                                    field.set(clone, ((XMLGregorianCalendar)value).clone());
                                }
                                else
                                {
                                    // / Look up the public clone method of the value.
                                    Method clone0 = value.getClass().getMethod("clone");

                                    // / Clone the current value and set it to
                                    // the field.
                                    field.set(clone, clone0.invoke(value));
                                }
                            }
                        }
                        catch (Exception e)
                        {
                            // / Values that cannot be cloned stay shared.
                        }
                    }
                }
            }
            catch (Exception e)
            {
                // A collection getter that throws, or that returns something other than a
                // Collection, ends the whole copy here. Fields visited earlier have already been
                // changed on the partial copy, but that copy is discarded.
                throw new CloneNotSupportedException(e.getMessage());
            }
        }

        // The returned object has the runtime class of this instance, because super.clone() keeps
        // the class. Callers must cast it.
        return clone;
    }


    /**
     * <p>
     * Java class for anonymous complex type.
     * 
     * <p>
     * The following schema fragment specifies the expected content contained within this class.
     * 
     * <pre>
     * &lt;complexType>
     *   &lt;simpleContent>
     *     &lt;extension base="&lt;http://www.w3.org/2001/XMLSchema>string">
     *       &lt;attribute name="name" type="{http://www.w3.org/2001/XMLSchema}string" />
     *       &lt;attribute name="type" type="{http://www.w3.org/2001/XMLSchema}string" />
     *     &lt;/extension>
     *   &lt;/simpleContent>
     * &lt;/complexType>
     * </pre>
     * 
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = { "value" })
    public static class Parameter implements Serializable, Cloneable
    {

        // Like the outer class, this static field is visited by clone() and left unchanged.
        private final static long serialVersionUID = 1L;
        // The text content of the element binds to value; name and type come from attributes, and
        // either one may be absent, giving null.
        @XmlValue
        protected String value;
        @XmlAttribute(name = "name")
        protected String name;
        @XmlAttribute(name = "type")
        protected String type;

        /**
         * Gets the value of the value property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getValue() {
            return value;
        }

        /**
         * Sets the value of the value property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setValue(String value) {
            this.value = value;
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
         * Copies this instance. Each field value is replaced by its clone where
         * the value offers a public clone method; collections are rebuilt through
         * their getters with cloned entries.
         * 
         * @return the copy of the current instance
         * @throws CloneNotSupportedException if the copy cannot be made
         */
        @Override
        public Object clone() throws CloneNotSupportedException {

            // / Initially, the clone is just a bitwise copy of this object.
            Object clone = super.clone();

            // / The class whose declared fields are copied.
            Class clazz = Parameter.class;

            // Parameter has only String fields. String has no public clone, so the lookup always
            // fails for them and the copy shares the String references.
            Field[] fields = clazz.getDeclaredFields();
            if (fields != null && fields.length > 0)
            {

                // The same reflective copy as in Readme. With no collection fields here, the
                // collection branch never runs for this class.
                try
                {
                    // / Iterating though all fields available.
                    for (Field field : fields)
                    {

                        // / Collections are rebuilt entry by entry.
                        if (Collection.class.isAssignableFrom(field.getType()))
                        {
                            // / Read the name of the field.
                            String fieldName = field.getName();

                            // Reached only for collection fields, which this class does not
                            // declare.
                            Method getMethod = null;
                            try
                            {
                                // / Retrieve the getter for the current field.
                                getMethod =
                                    clazz.getMethod("get" + fieldName.substring(0, 1).toUpperCase()
                                                    + fieldName.substring(1));
                            }
                            catch (NoSuchMethodException e)
                            {
                                // / Fields without a getter are skipped.
                                continue;
                            }

                            // / Retrieve the current collection attached to this
                            // instance
                            Collection thisCollection = (Collection)field.get(this);

                            // / If there is value in current field then process
                            // the collection.
                            if (thisCollection != null)
                            {
                                // / Clear the copied reference so that the getter
                                // creates a new list for the clone.
                                field.set(clone, null);

                                // / Get the collection attached to the cloned
                                // instance.
                                Collection collection = (Collection)getMethod.invoke(clone);

                                // / Clone all entries; entries that cannot be
                                // cloned are shared.
                                for (Object o : thisCollection)
                                {
                                    // Entries that cannot be cloned are added to the copy as the
                                    // same object.
                                    try
                                    {
                                        if (o instanceof XMLGregorianCalendar)
                                        {
                                            collection.add(((XMLGregorianCalendar)o).clone());
                                        }
                                        else
                                        {
                                            Method clone0 = o.getClass().getMethod("clone");
                                            collection.add(clone0.invoke(o));
                                        }
                                    }
                                    catch (Exception e)
                                    {
                                        collection.add(o);
                                    }
                                }
                            }
                        }
                        else
                        {
                            // Null fields are skipped, so null stays null in the copy.
                            try
                            {
                                // / Obtain the current field attached to this
                                // instance.
                                Object value = field.get(this);

                                // / If the current field is not null then clone it
                                // and set the value to the new instance.
                                if (value != null)
                                {

                                    // XMLGregorianCalendar values are cloned directly; no field in
                                    // this class has that type.
                                    if (value instanceof XMLGregorianCalendar)
                                    {
                                        field.set(clone, ((XMLGregorianCalendar)value).clone());
                                    }
                                    else
                                    {
                                        // / Look up the public clone method of the value.
                                        Method clone0 = value.getClass().getMethod("clone");

                                        // / Clone the current value and set it to
                                        // the field.
                                        field.set(clone, clone0.invoke(value));
                                    }
                                }
                            }
                            catch (Exception e)
                            {
                                // / Values that cannot be cloned stay shared.
                            }
                        }
                    }
                }
                catch (Exception e)
                {
                    // Only the message of the cause is kept in the thrown exception.
                    throw new CloneNotSupportedException(e.getMessage());
                }
            }

            // The copy shares every String with the original.
            return clone;
        }        

    }
}
