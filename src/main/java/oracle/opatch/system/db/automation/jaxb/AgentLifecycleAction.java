/*
 * Binds the agent-lifecycle-action XML type as an ActionType subtype with no extra elements or
 * attributes. Its clone delegates the inherited fields to ActionType.clone and then applies the
 * same reflective copy to the fields declared here, which are limited to the static
 * serialVersionUID.
 */
package oracle.opatch.system.db.automation.jaxb;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collection;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "agent-lifecycle-action")
public class AgentLifecycleAction extends ActionType implements Serializable, Cloneable {

  private static final long serialVersionUID = 1L;

  @Override
  public Object clone() throws CloneNotSupportedException {
    Object clone = super.clone();
    // With no collection fields declared here, only the non-collection branch ever runs.
    Field[] fields = AgentLifecycleAction.class.getDeclaredFields();
    if (fields != null && fields.length > 0) {
      try {
        for (Field field : fields) {
          if (Collection.class.isAssignableFrom(field.getType())) {
            String name = field.getName();
            try {
              Method getMethod = AgentLifecycleAction.class.getMethod("get" + name.substring(0, 1).toUpperCase() + name.substring(1));
              Collection thisCollection = (Collection) field.get(this);
              if (thisCollection != null) {
                field.set(clone, null);
                Collection collection = (Collection) getMethod.invoke(clone);
                for (Object o : thisCollection) {
                  try {
                    if (o instanceof XMLGregorianCalendar) {
                      collection.add(((XMLGregorianCalendar) o).clone());
                    } else {
                      collection.add(o.getClass().getMethod("clone").invoke(o));
                    }
                  } catch (Exception e) {
                    collection.add(o);
                  }
                }
              }
            } catch (NoSuchMethodException e) {
            }
          } else {
            try {
              Object o = field.get(this);
              if (o != null) {
                if (o instanceof XMLGregorianCalendar) {
                  field.set(clone, ((XMLGregorianCalendar) o).clone());
                } else {
                  // A field value whose class has a public clone is replaced in the copy by its
                  // clone. Any lookup or invocation failure is swallowed, and the reference shared
                  // with the original stays in place.
                  field.set(clone, o.getClass().getMethod("clone").invoke(o));
                }
              }
            } catch (Exception e) {
            }
          }
        }
      } catch (Exception e) {
        // Only errors that escape the inner handlers reach this point, and they are turned into
        // CloneNotSupportedException with the same message.
        throw new CloneNotSupportedException(e.getMessage());
      }
    }
    return clone;
  }
}
