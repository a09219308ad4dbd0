/*
 * Binds the manual-action XML type: a message prompt element, an optional command element and a
 * manual-action-type attribute that JAXB converts through ManualActionType. Plain getters and
 * setters expose the three fields with no checks, so a null prompt is accepted in memory. clone
 * copies the superclass state and then revisits the fields declared here by reflection, trying
 * each value's public clone().
 */
package oracle.opatch.system.db.automation.jaxb;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collection;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * <p>Java class for manual-action complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "manual-action", propOrder = {
    "messagePrompt",
    "command"
})
public class ManualAction
    extends ActionType
    implements Serializable, Cloneable
{

    private final static long serialVersionUID = 1L;
    @XmlElement(name = "message-prompt", required = true)
    protected String messagePrompt;
    // With no @XmlElement, JAXB's default element name for this field is command.
    protected Command command;
    // Read and written as the ManualActionType literal, e.g. edit-oratab maps to EDIT_ORATAB.
    @XmlAttribute(name = "manual-action-type")
    protected ManualActionType manualActionType;

    /**
     * Gets the value of the messagePrompt property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getMessagePrompt() {
        return messagePrompt;
    }

    /**
     * Sets the value of the messagePrompt property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setMessagePrompt(String value) {
        this.messagePrompt = value;
    }

    /**
     * Gets the value of the command property.
     * 
     * @return
     *     possible object is
     *     {@link Command }
     *     
     */
    public Command getCommand() {
        return command;
    }

    /**
     * Sets the value of the command property.
     * 
     * @param value
     *     allowed object is
     *     {@link Command }
     *     
     */
    public void setCommand(Command value) {
        this.command = value;
    }

    /**
     * Gets the value of the manualActionType property.
     * 
     * @return
     *     possible object is
     *     {@link ManualActionType }
     *     
     */
    public ManualActionType getManualActionType() {
        return manualActionType;
    }

    /**
     * Sets the value of the manualActionType property.
     * 
     * @param value
     *     allowed object is
     *     {@link ManualActionType }
     *     
     */
    public void setManualActionType(ManualActionType value) {
        this.manualActionType = value;
    }

    public Object clone()
        throws CloneNotSupportedException
    {
        // Fields of ActionType are not revisited below, since getDeclaredFields lists only those
        // declared in ManualAction.
        Object clone = super.clone();
        Field[] fields = ManualAction.class.getDeclaredFields();
        if ((fields!= null)&&(fields.length > 0)) {
            try {
                for (Field field: fields) {
                    // Applies only to fields whose type is a Collection; messagePrompt,
                    // manualActionType and the long serialVersionUID are not, so they take the
                    // else branch.
                    if (Collection.class.isAssignableFrom(field.getType())) {
                        String name = field.getName();
                        Method getMethod;
                        try {
                            getMethod = ManualAction.class.getMethod(("get"+ name.substring(0, 1).toUpperCase())+ name.substring(1));
                            Collection thiscollection = ((Collection) field.get(this));
                            if (thiscollection!= null) {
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
                                        // A failed element copy falls back to sharing the element.
                                        clonecollection.add(element);
                                    }
                                }
                            }
                        } catch (NoSuchMethodException e) {
                            ;
                        }
                    } else {
                        try {
                            // A null field is left as is; exceptions here are swallowed, so a
                            // failed field copy leaves the clone's field as super.clone() returned
                            // it instead of aborting the clone.
                            Object value = field.get(this);
                            if (value!= null) {
                                if (value instanceof XMLGregorianCalendar) {
                                    field.set(clone, XMLGregorianCalendar.class.cast(value).clone());
                                } else {
                                    // messagePrompt is a String and manualActionType an enum,
                                    // neither with a public clone(), so getMethod throws and the
                                    // copy shares them; command is copied only if Command exposes
                                    // a public clone().
                                    field.set(clone, value.getClass().getMethod("clone").invoke(value));
                                }
                            }
                        } catch (Exception ce) {
                            ;
                        }
                    }
                }
            } catch (Exception e) {
                // Wraps failures from the collection branch other than NoSuchMethodException,
                // keeping only the cause's message.
                throw new CloneNotSupportedException(e.getMessage());
            }
        }
        return clone;
    }

}
