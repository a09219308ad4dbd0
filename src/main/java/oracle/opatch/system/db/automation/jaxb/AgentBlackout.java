/*
 * Binds the agent-blackout XML type as an ActionType subtype that adds no elements or attributes
 * of its own. Its clone first lets ActionType.clone make the shallow copy and deep-copy the
 * inherited fields. It then walks only the fields declared in this class, so each level of the
 * hierarchy copies just its own state.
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
@XmlType(name = "agent-blackout")
public class AgentBlackout extends ActionType implements Serializable, Cloneable {

  private static final long serialVersionUID = 1L;

  @Override
  public Object clone() throws CloneNotSupportedException {
    Object clone = super.clone();
    // getDeclaredFields returns only this class's fields, which here is just the static
    // serialVersionUID. Long has no public clone, so the lookup below throws and the inner catch
    // leaves the copy as super.clone produced it.
    Field[] fields = AgentBlackout.class.getDeclaredFields();
    if (fields != null && fields.length > 0) {
      try {
        for (Field field : fields) {
          if (Collection.class.isAssignableFrom(field.getType())) {
            String name = field.getName();
            try {
              Method getMethod = AgentBlackout.class.getMethod("get" + name.substring(0, 1).toUpperCase() + name.substring(1));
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
                  field.set(clone, o.getClass().getMethod("clone").invoke(o));
                }
              }
            } catch (Exception e) {
            }
          }
        }
      } catch (Exception e) {
        // Errors the inner handlers do not catch, such as a failed reflective get, set or getter
        // call, end the copy as a CloneNotSupportedException carrying the original message.
        throw new CloneNotSupportedException(e.getMessage());
      }
    }
    return clone;
  }
}
