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
 * All three properties are attributes, so a stripe element carries no content. Any attribute that
 * is absent reads as null.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "stripe")
public class Stripe implements Serializable, Cloneable
{

    /**
     * Visited by clone() and left unchanged.
     */
    private final static long serialVersionUID = 1L;
    @XmlAttribute(name = "name")
    protected String name;
    @XmlAttribute(name = "target-home")
    protected String targetHome;
    @XmlAttribute(name = "home-type")
    protected String homeType;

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
     * Gets the value of the targetHome property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTargetHome() {
        return targetHome;
    }

    /**
     * Sets the value of the targetHome property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTargetHome(String value) {
        this.targetHome = value;
    }

    /**
     * Gets the value of the homeType property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getHomeType() {
        return homeType;
    }

    /**
     * Sets the value of the homeType property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setHomeType(String value) {
        this.homeType = value;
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
        Class clazz = Stripe.class;

        // Every instance field is a String with no public clone, so the lookup fails for each one.
        // The copy therefore shares all three Strings, which is harmless since Strings are
        // immutable.
        Field[] fields = clazz.getDeclaredFields();
        if (fields != null && fields.length > 0)
        {

            // Exceptions that escape are rethrown with their message only.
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

                        // Reached only for collection fields, which Stripe does not declare.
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
                                // Entries that cannot be cloned are shared.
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
                        // Each field is handled in its own try block, so a failure on one does not
                        // stop the others.
                        try
                        {
                            // / Obtain the current field attached to this
                            // instance.
                            Object value = field.get(this);

                            // / If the current field is not null then clone it
                            // and set the value to the new instance.
                            if (value != null)
                            {

                                // The XMLGregorianCalendar branch is never taken in this class.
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
                // Only the message of the cause is kept.
                throw new CloneNotSupportedException(e.getMessage());
            }
        }

        // The result matches the original field for field.
        return clone;
    }

}
