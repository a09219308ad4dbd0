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
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Root element "sql-command". The child elements must come as command, then error-handling; the
 * type is an attribute.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "command", "errorHandling" })
@XmlRootElement(name = "sql-command")
public class SqlCommand implements Serializable, Cloneable
{

    private final static long serialVersionUID = 1L;
    // Marked required in the schema mapping, but JAXB does not enforce this when reading, so
    // command can still be null after unmarshalling.
    @XmlElement(required = true)
    protected String command;
    @XmlElement(name = "error-handling")
    protected ErrorHandling errorHandling;
    // Left null when the attribute is absent. getType() substitutes a default without storing it,
    // so marshalling a default instance writes no type attribute.
    @XmlAttribute(name = "type")
    protected SqlCommandType type;

    /**
     * Gets the value of the command property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCommand() {
        return command;
    }

    /**
     * Sets the value of the command property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCommand(String value) {
        this.command = value;
    }

    /**
     * Gets the value of the errorHandling property.
     * 
     * @return
     *     possible object is
     *     {@link ErrorHandling }
     *     
     */
    public ErrorHandling getErrorHandling() {
        return errorHandling;
    }

    /**
     * Sets the value of the errorHandling property.
     * 
     * @param value
     *     allowed object is
     *     {@link ErrorHandling }
     *     
     */
    public void setErrorHandling(ErrorHandling value) {
        this.errorHandling = value;
    }

    /**
     * Gets the value of the type property.
     * 
     * @return
     *     possible object is
     *     {@link SqlCommandType }
     *     
     */
    public SqlCommandType getType() {
        // A missing attribute is read as SCRIPT_IN_ORACLE_HOME. Callers therefore cannot tell an
        // absent attribute from an explicit one through this getter.
        if (type == null) {
            return SqlCommandType.SCRIPT_IN_ORACLE_HOME;
        } else {
            return type;
        }
    }

    /**
     * Sets the value of the type property.
     * 
     * @param value
     *     allowed object is
     *     {@link SqlCommandType }
     *     
     */
    public void setType(SqlCommandType value) {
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
        Class clazz = SqlCommand.class;

        // Only the declared fields are visited: the static serialVersionUID, command,
        // errorHandling and type.
        Field[] fields = clazz.getDeclaredFields();
        if (fields != null && fields.length > 0)
        {

            // Failures in the collection branch are rethrown as CloneNotSupportedException,
            // keeping only the message.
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

                        // Reached only for collection fields, which SqlCommand does not declare.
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
                                // An entry that cannot be cloned is shared between both copies.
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
                        // For command, which is a String, and type, which is an enum, no public
                        // clone is found. The lookup throws, so both stay shared, which is
                        // harmless because both are immutable.
                        try
                        {
                            // / Obtain the current field attached to this
                            // instance.
                            Object value = field.get(this);

                            // / If the current field is not null then clone it
                            // and set the value to the new instance.
                            if (value != null)
                            {

                                // errorHandling has a public clone(), so the copy gets its own
                                // ErrorHandling, including its own ignorable-error list.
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

        // The raw type field is copied, not the getter's default, so a null type stays null in the
        // copy.
        return clone;
    }

    /**
     * Error handling of a SQL command: one required "fatal-error" element
     * followed by any number of "ignorable-error" elements.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = { "fatalError", "ignorableError" })
    public static class ErrorHandling implements Serializable, Cloneable
    {

        // Visited by clone() and left unchanged, because Long has no public clone.
        private final static long serialVersionUID = 1L;
        // Required in the mapping but not checked when reading, so fatalError may be null.
        @XmlElement(name = "fatal-error", required = true)
        protected FatalError fatalError;
        // Null until getIgnorableError() is first called. Repeated ignorable-error elements are
        // kept in document order.
        @XmlElement(name = "ignorable-error")
        protected List<IgnorableError> ignorableError;

        /**
         * Gets the value of the fatalError property.
         * 
         * @return
         *     possible object is
         *     {@link FatalError }
         *     
         */
        public FatalError getFatalError() {
            return fatalError;
        }

        /**
         * Sets the value of the fatalError property.
         * 
         * @param value
         *     allowed object is
         *     {@link FatalError }
         *     
         */
        public void setFatalError(FatalError value) {
            this.fatalError = value;
        }

        /**
         * Gets the value of the ignorableError property.
         * 
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the ignorableError property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getIgnorableError().add(newItem);
         * </pre>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link IgnorableError }
         * 
         * 
         */
        public List<IgnorableError> getIgnorableError() {
            // Lazy creation means the getter never returns null. clone() depends on this to give
            // the copy its own list.
            if (ignorableError == null) {
                ignorableError = new ArrayList<IgnorableError>();
            }
            return this.ignorableError;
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
            Class clazz = ErrorHandling.class;

            // Visits fatalError, which is cloned deeply through its public clone(), and the
            // ignorableError list, which is rebuilt entry by entry.
            Field[] fields = clazz.getDeclaredFields();
            if (fields != null && fields.length > 0)
            {

                // A getter invocation that fails ends the copy with CloneNotSupportedException.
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

                            // "ignorableError" becomes "getIgnorableError", which exists, so the
                            // list is always rebuilt rather than shared.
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
                                    // IgnorableError entries have a public clone(), so each is
                                    // copied deeply. Duplicate references in the source list
                                    // become separate copies.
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
                            // Handles fatalError and the static serialVersionUID. The static
                            // field's lookup fails and it is skipped.
                            try
                            {
                                // / Obtain the current field attached to this
                                // instance.
                                Object value = field.get(this);

                                // / If the current field is not null then clone it
                                // and set the value to the new instance.
                                if (value != null)
                                {

                                    // No field of this class is an XMLGregorianCalendar, so this
                                    // branch is never taken here.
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

            // The copy's list is a new ArrayList even when the source list was empty but already
            // created.
            return clone;
        }
        
        /**
         * Fatal error of a SQL command: a required "message" element and an
         * optional "type" attribute.
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = { "message" })
        public static class FatalError implements Serializable, Cloneable
        {

            // Visited by clone() and left unchanged.
            private final static long serialVersionUID = 1L;
            // Required in the mapping but not enforced on read, so message can be null.
            @XmlElement(required = true)
            protected UserMessage message;
            @XmlAttribute(name = "type")
            protected String type;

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
                Class clazz = FatalError.class;

                // Visits message, which is cloned through UserMessage.clone(), and type, a String
                // that stays shared.
                Field[] fields = clazz.getDeclaredFields();
                if (fields != null && fields.length > 0)
                {

                    // Exceptions that escape are rethrown as CloneNotSupportedException, keeping
                    // only the message.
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
                                // Each field gets its own try block, so a failure on one field
                                // does not affect the others.
                                try
                                {
                                    // / Obtain the current field attached to this
                                    // instance.
                                    Object value = field.get(this);

                                    // / If the current field is not null then clone it
                                    // and set the value to the new instance.
                                    if (value != null)
                                    {

                                        // The XMLGregorianCalendar branch is never taken in this
                                        // class.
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

                // The type String is shared with the original.
                return clone;
            }

        }


        /**
         * Ignorable error of a SQL command: a required "message" element and an
         * optional "type" attribute.
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = { "message" })
        public static class IgnorableError implements Serializable, Cloneable
        {

            // Visited by clone() and left unchanged.
            private final static long serialVersionUID = 1L;
            // Required in the mapping but not enforced on read.
            @XmlElement(required = true)
            protected UserMessage message;
            @XmlAttribute(name = "type")
            protected String type;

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
                Class clazz = IgnorableError.class;

                // Same field layout as FatalError: message is copied deeply and type is shared.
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
                                // A null message stays null in the copy.
                                try
                                {
                                    // / Obtain the current field attached to this
                                    // instance.
                                    Object value = field.get(this);

                                    // / If the current field is not null then clone it
                                    // and set the value to the new instance.
                                    if (value != null)
                                    {

                                        // The XMLGregorianCalendar branch is never taken in this
                                        // class.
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

                // The type String is shared with the original.
                return clone;
            }

        }

    }
}
