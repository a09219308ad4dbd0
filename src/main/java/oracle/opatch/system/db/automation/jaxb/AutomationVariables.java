package oracle.opatch.system.db.automation.jaxb;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * <p>Java class for automation-variables complex type.
 *
 * <p>The following schema fragment specifies the expected content contained within this class.
 *
 * <pre>
 * &lt;complexType name="automation-variables">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="variable" type="{}variable" maxOccurs="unbounded"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "automation-variables", propOrder = {
    "variable"
})
public class AutomationVariables implements Serializable, Cloneable
{

    // Static, so it is not bound and is skipped by clone().
    private final static long serialVersionUID = 1L;

    // The schema requires at least one variable, but nothing here enforces it: the list may be
    // empty or never created.
    @XmlElement(required = true)
    protected List<Variable> variable;

    /**
     * Gets the value of the variable property.
     *
     * <p>
     * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the variable
     * property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     *
     * <pre>
     *    getVariable().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list {@link Variable }
     *
     *
     */
    public List<Variable> getVariable()
    {
        // Created on first access, so an unmarshalled object with no variable elements still
        // returns an empty list rather than null.
        if (variable == null)
        {
            variable = new ArrayList<Variable>();
        }
        return this.variable;
    }

    // Rebuilds the variable list on the copy with each Variable's public clone(). Items whose
    // clone fails are shared.
    @Override
    public Object clone() throws CloneNotSupportedException
    {
        Object clone = super.clone();
        Field[] fields = AutomationVariables.class.getDeclaredFields();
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
                            // "variable" becomes "getVariable". Renaming the field without the
                            // getter leaves the list shared.
                            Method getMethod = AutomationVariables.class.getMethod("get"
                                    + name.substring(0, 1).toUpperCase() + name.substring(1));
                            Collection thisCollection = (Collection) field.get(this);
                            if (thisCollection == null)
                            {
                                continue;
                            }
                            // Without this reset, getVariable() on the copy would return the
                            // original's list and the clones would be appended to it.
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
