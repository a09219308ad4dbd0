/*
 * Binds the lifecycle-action XML type: an action holding an ordered, lazily created list of
 * Dependency entries, each with an optional readme and a type attribute. Callers add or read
 * dependencies through getDependency, which returns the live list. Both classes copy themselves
 * with a reflective clone. It starts from super.clone() and then walks the fields declared in its
 * own class. List fields get a new list of cloned elements, and other field values are replaced by
 * their own public clone() result where one exists.
 */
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
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * <p>Java class for lifecycle-action complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "lifecycle-action", propOrder = {
    "dependency"
})
@XmlSeeAlso({
    // Listing J2EELifecycleAction here makes a JAXB context built from this class also know that
    // subtype.
    oracle.opatch.system.db.automation.jaxb.J2EELifecycleAction.class
})
public class LifecycleAction
    extends ActionType
    implements Serializable, Cloneable
{

    private final static long serialVersionUID = 1L;
    // Null until getDependency first creates it; clone relies on that lazy creation to give the
    // copy its own list.
    protected List<Dependency> dependency;

    /**
     * Gets the value of the dependency property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the dependency property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getDependency().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link LifecycleAction.Dependency }
     * 
     * 
     */
    public List<Dependency> getDependency() {
        // Creating the list on first use means callers never get null; with no dependencies the
        // getter returns an empty list.
        if (dependency == null) {
            dependency = new ArrayList<Dependency>();
        }
        return this.dependency;
    }

    public Object clone()
        throws CloneNotSupportedException
    {
        // getDeclaredFields below yields only fields declared in LifecycleAction, so inherited
        // ActionType fields stay as super.clone() left them.
        Object clone = super.clone();
        Field[] fields = LifecycleAction.class.getDeclaredFields();
        if ((fields!= null)&&(fields.length > 0)) {
            try {
                for (Field field: fields) {
                    // Of the declared fields only dependency takes this branch; the primitive
                    // serialVersionUID goes to the else branch.
                    if (Collection.class.isAssignableFrom(field.getType())) {
                        String name = field.getName();
                        Method getMethod;
                        try {
                            // Builds the getter name from the field name, e.g. dependency gives
                            // getDependency; a collection field without such a public getter
                            // throws NoSuchMethodException and is skipped.
                            getMethod = LifecycleAction.class.getMethod(("get"+ name.substring(0, 1).toUpperCase())+ name.substring(1));
                            Collection thiscollection = ((Collection) field.get(this));
                            if (thiscollection!= null) {
                                // Nulling the copy's field makes the getter call on the clone
                                // create a fresh ArrayList, so the elements below go into a list
                                // this object does not share.
                                field.set(clone, null);
                                Collection clonecollection = ((Collection) getMethod.invoke(clone));
                                for (Object element: thiscollection) {
                                    try {
                                        if (element instanceof XMLGregorianCalendar) {
                                            clonecollection.add(((XMLGregorianCalendar) XMLGregorianCalendar.class.cast(element).clone()));
                                        } else {
                                            // Elements here are Dependency, whose public clone()
                                            // getMethod finds, so each dependency is copied rather
                                            // than shared; a null element throws here instead.
                                            clonecollection.add(element.getClass().getMethod("clone").invoke(element));
                                        }
                                    } catch (Exception e) {
                                        // Any failure to clone an element, including a null
                                        // element, keeps the same reference in the copy instead of
                                        // failing the whole clone.
                                        clonecollection.add(element);
                                    }
                                }
                            }
                        } catch (NoSuchMethodException e) {
                            ;
                        }
                    } else {
                        try {
                            // Non-collection fields, including the static serialVersionUID, are
                            // read here; any exception in this block is swallowed, leaving the
                            // clone's field as super.clone() set it.
                            Object value = field.get(this);
                            if (value!= null) {
                                if (value instanceof XMLGregorianCalendar) {
                                    field.set(clone, XMLGregorianCalendar.class.cast(value).clone());
                                } else {
                                    // Only a value whose runtime class has a public no-argument
                                    // clone() is replaced; a Long, String or enum has none, so
                                    // getMethod throws and the shared reference stays.
                                    field.set(clone, value.getClass().getMethod("clone").invoke(value));
                                }
                            }
                        } catch (Exception ce) {
                            ;
                        }
                    }
                }
            } catch (Exception e) {
                // Only exceptions from the collection branch other than NoSuchMethodException
                // reach here, such as an IllegalAccessException or an InvocationTargetException
                // from the getter, and they are rethrown with their message.
                throw new CloneNotSupportedException(e.getMessage());
            }
        }
        return clone;
    }


    /**
     * <p>Java class for anonymous complex type.
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "readme"
    })
    public static class Dependency
        implements Serializable, Cloneable
    {

        private final static long serialVersionUID = 1L;
        // Copied in clone by calling Readme's public clone() if it has one; otherwise the copy
        // shares the same Readme.
        protected Readme readme;
        @XmlAttribute(name = "type")
        protected String type;

        /**
         * Gets the value of the readme property.
         * 
         * @return
         *     possible object is
         *     {@link Readme }
         *     
         */
        public Readme getReadme() {
            return readme;
        }

        /**
         * Sets the value of the readme property.
         * 
         * @param value
         *     allowed object is
         *     {@link Readme }
         *     
         */
        public void setReadme(Readme value) {
            this.readme = value;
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

        public Object clone()
            throws CloneNotSupportedException
        {
            // Dependency extends Object, so super.clone() is the shallow field copy from
            // Object.clone, allowed because the class implements Cloneable.
            Object clone = super.clone();
            Field[] fields = Dependency.class.getDeclaredFields();
            if ((fields!= null)&&(fields.length > 0)) {
                try {
                    for (Field field: fields) {
                        if (Collection.class.isAssignableFrom(field.getType())) {
                            String name = field.getName();
                            Method getMethod;
                            try {
                                getMethod = Dependency.class.getMethod(("get"+ name.substring(0, 1).toUpperCase())+ name.substring(1));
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
                                            clonecollection.add(element);
                                        }
                                    }
                                }
                            } catch (NoSuchMethodException e) {
                                ;
                            }
                        } else {
                            try {
                                Object value = field.get(this);
                                if (value!= null) {
                                    if (value instanceof XMLGregorianCalendar) {
                                        field.set(clone, XMLGregorianCalendar.class.cast(value).clone());
                                    } else {
                                        // type is a String, which has no public clone(), so the
                                        // copy keeps the same string; for readme the result
                                        // depends on whether Readme exposes a public clone().
                                        field.set(clone, value.getClass().getMethod("clone").invoke(value));
                                    }
                                }
                            } catch (Exception ce) {
                                ;
                            }
                        }
                    }
                } catch (Exception e) {
                    throw new CloneNotSupportedException(e.getMessage());
                }
            }
            return clone;
        }

    }

}
