/*
 * JAXB binding of an opatch-action element: an OracleHomeAction carrying an ordered list of named
 * Parameter values and an optional local-only attribute. Callers read and fill the parameter list
 * through getParameter(), which creates the list on first use. isLocalOnly() treats an absent
 * attribute as false. When this object has a list, clone() gives the copy a new ArrayList of
 * cloned Parameter objects, so editing the copy's parameters leaves this object's parameters
 * unchanged. Parameter.clone() itself ends up a shallow copy, which is enough because its fields
 * are immutable Strings.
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
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "opatch-action", propOrder = {
        "parameter"
})
public class OpatchAction extends OracleHomeAction implements Serializable, Cloneable {

    private final static long serialVersionUID = 1L;
    // Null until getParameter() is first called or unmarshalling fills it; there is no setter, so
    // callers change the returned list directly.
    protected List<OpatchAction.Parameter> parameter;
    // This field has three states: null means the attribute was absent and is left out on marshal,
    // and isLocalOnly() turns null into false.
    @XmlAttribute(name = "local-only")
    protected Boolean localOnly;

    // Returns the live list, not a copy, so adds and removes change this object and what gets
    // marshalled; the result is never null.
    public List<OpatchAction.Parameter> getParameter() {
        if (parameter == null) {
            parameter = new ArrayList<OpatchAction.Parameter>();
        }
        return this.parameter;
    }

    public boolean isLocalOnly() {
        if (localOnly == null) {
            return false;
        } else {
            return localOnly;
        }
    }

    // Passing null restores the absent state, which isLocalOnly() reports as false.
    public void setLocalOnly(Boolean value) {
        this.localOnly = value;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // The OracleHomeAction and ActionType clone chain runs first; this method then overwrites
        // only fields declared directly in OpatchAction.
        Object o = super.clone();

        // The declared fields here are serialVersionUID, parameter and localOnly. Only parameter
        // is a Collection, and the other two hold boxed types with no public clone, so they keep
        // the values super.clone() gave them.
        Field[] fields = OpatchAction.class.getDeclaredFields();
        if (fields != null && fields.length > 0) {
            try {
                for (Field field : fields) {
                    if (Collection.class.isAssignableFrom(field.getType())) {
                        String fieldName = field.getName();
                        try {
                            // The getter name comes from the field name, e.g. parameter becomes
                            // getParameter; if no such public getter exists, the field is skipped.
                            Method getMethod = OpatchAction.class.getMethod("get" + fieldName.substring(0, 1).toUpperCase() + fieldName.substring(1));
                            Collection thisCollection = (Collection) field.get(this);
                            if (thisCollection != null) {
                                // copy the collection from this Obj; must be deep copy
                                field.set(o, null);

                                // the getter recreates the collection on the clone
                                Collection collection = (Collection) getMethod.invoke(o);
                                // Elements are Parameters, whose public clone() is invoked
                                // reflectively; a null element makes obj.getClass() throw, so the
                                // fallback adds it as null.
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
                        // Failures here are swallowed per field, so one field that cannot be
                        // cloned keeps the value super.clone() set, without aborting the whole
                        // clone.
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
                // Only the collection branch lets exceptions through, so only errors other than
                // NoSuchMethodException reach here, such as a failing getter call.
                throw new CloneNotSupportedException(ex.getMessage());
            }
        }

        return o;
    }


    // One name/value pair of an opatch-action: the element's text content binds to value and its
    // name attribute to name.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
            "value"
    })
    public static class Parameter implements Serializable, Cloneable {

        private final static long serialVersionUID = 1L;
        @XmlValue
        protected String value;
        @XmlAttribute(name = "name")
        protected String name;

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public String getName() {
            return name;
        }

        public void setName(String value) {
            this.name = value;
        }

        @Override
        public Object clone() throws CloneNotSupportedException {
            // The superclass is Object, so this is a field-by-field shallow copy. The loop below
            // finds only serialVersionUID, value and name, none of them a Collection, and neither
            // Long nor String has a public clone, so every field stays as copied.
            Object o = super.clone();

            Field[] fields = OpatchAction.Parameter.class.getDeclaredFields();
            if (fields != null && fields.length > 0) {
                try {
                    for (Field field : fields) {
                        if (Collection.class.isAssignableFrom(field.getType())) {
                            String fieldName = field.getName();
                            try {
                                Method getMethod = OpatchAction.Parameter.class.getMethod("get" + fieldName.substring(0, 1).toUpperCase() + fieldName.substring(1));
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
                    throw new CloneNotSupportedException(ex.getMessage());
                }
            }
            return o;
        }
    }
}
