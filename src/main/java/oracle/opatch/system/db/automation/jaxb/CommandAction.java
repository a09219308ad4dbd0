package oracle.opatch.system.db.automation.jaxb;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * <p>Java class for command-action complex type.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "command-action", propOrder = {
    "command"
})
public class CommandAction extends ActionType implements Serializable, Cloneable
{

    // Static, so it is not bound and is skipped by clone().
    private final static long serialVersionUID = 1L;
    // The type of this element list comes from the generic parameter, so JAXB binds elements named
    // "command".
    protected List<Command> command;

    /**
     * Gets the value of the command property.
     *
     * <p>
     * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the command
     * property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     *
     * <pre>
     *    getCommand().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list {@link Command }
     *
     *
     */
    public List<Command> getCommand()
    {
        // Lazily created, so getCommand() never returns null. The field can still be null, which
        // clone() treats as "nothing to copy".
        if (command == null)
        {
            command = new ArrayList<Command>();
        }
        return this.command;
    }

    // Copies only the command list declared here. Fields inherited from ActionType come from
    // super.clone() unchanged.
    @Override
    public Object clone() throws CloneNotSupportedException
    {
        // This delegates to ActionType's clone(). What it copies is decided there.
        Object clone = super.clone();
        Field[] fields = CommandAction.class.getDeclaredFields();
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
                            // "command" becomes "getCommand". A renamed list field without that
                            // getter would stay shared.
                            Method getMethod = CommandAction.class.getMethod("get" + name.substring(0, 1).toUpperCase()
                                    + name.substring(1));
                            Collection thisCollection = (Collection) field.get(this);
                            if (thisCollection == null)
                            {
                                continue;
                            }
                            // Resetting the field makes getCommand() on the copy create a new
                            // list, instead of returning the original and appending the cloned
                            // items to it.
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
                                    // A Command whose clone fails is kept by reference, so the
                                    // list length and order always match the original.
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
                // Reflection failures not caught per field are turned into a failed clone.
                throw new CloneNotSupportedException(e.getMessage());
            }
        }
        return clone;
    }

}
