/*
 * JAXB binding of the oracle-home-action type, an action that adds no content of its own to
 * ActionType and serves as the base of OpatchAction. Its clone() uses the same reflective
 * per-field copy as the other bound classes here. It starts from super.clone(), then replaces
 * collection fields with freshly filled lists and replaces other fields with clones where a public
 * clone() exists. The class declares only the static serialVersionUID, so that copy pass has
 * nothing to replace and the result is what ActionType's clone returns.
 */
package oracle.opatch.system.db.automation.jaxb;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collection;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for oracle-home-action complex type.
 * <p/>
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p/>
 * <pre>
 * &lt;complexType name="oracle-home-action">
 *   &lt;complexContent>
 *     &lt;extension base="{http://oracle.com/schema/opatch/Automation}action-type">
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "oracle-home-action")
@XmlSeeAlso({
        // Makes JAXB include OpatchAction whenever this class is bound, so that subclass can be
        // read and written where this type appears.
        OpatchAction.class
})
public class OracleHomeAction extends ActionType implements Serializable, Cloneable {

    private final static long serialVersionUID = 1L;

    @Override
    public Object clone() throws CloneNotSupportedException {
        Object o = super.clone();

        // getDeclaredFields lists only this class's own fields, static ones included, not
        // inherited ones; inherited state is left to super.clone().
        Field[] fields = OracleHomeAction.class.getDeclaredFields();
        if (fields != null && fields.length > 0) {
            try {
                for (Field field : fields) {
                    if (Collection.class.isAssignableFrom(field.getType())) {
                        String fieldName = field.getName();
                        try {
                            Method getMethod = OracleHomeAction.class.getMethod("get" + fieldName.substring(0, 1).toUpperCase() + fieldName.substring(1));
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
                                            // getMethod finds only public methods, so an element
                                            // whose class has only Object's protected clone goes
                                            // to the fallback below and is shared by reference.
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
                                    // For the static serialVersionUID, the boxed Long has no
                                    // public clone, so the NoSuchMethodException is swallowed
                                    // below and nothing is set.
                                    field.set(o, obj.getClass().getMethod("clone").invoke(obj));
                                }
                            }
                        } catch (Exception e) {
                            // just don't copy it
                        }
                    }
                }
            } catch (Exception ex) {
                // Only failures from the collection branch other than NoSuchMethodException get
                // here, such as an access error from field.get or field.set or an exception thrown
                // by the getter.
                throw new CloneNotSupportedException(ex.getMessage());
            }
        }

        return o;
    }
}
