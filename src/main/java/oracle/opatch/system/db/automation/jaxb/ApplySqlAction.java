/*
 * Binds the apply-sql-action XML type: an optional connect-as string and a required, repeatable
 * sql-command element, on top of the inherited ActionType attributes. The command list is created
 * lazily by its getter. Clone relies on that getter to give the copy its own list, while
 * ActionType.clone handles the inherited fields.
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
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "apply-sql-action", propOrder = {
  "connectAs",
  "sqlCommand"
})
public class ApplySqlAction extends ActionType implements Serializable, Cloneable {

  private static final long serialVersionUID = 1L;
  @XmlElement(name = "connect-as")
  protected String connectAs;
  @XmlElement(name = "sql-command", required = true)
  protected List<SqlCommand> sqlCommand;

  public String getConnectAs() {
    return connectAs;
  }

  public void setConnectAs(String value) {
    this.connectAs = value;
  }

  // Never returns null, because the first call installs an empty ArrayList. The returned list is
  // the live field, so callers add commands to it directly.
  public List<SqlCommand> getSqlCommand() {
    if (sqlCommand == null) {
      sqlCommand = new ArrayList<>();
    }
    return this.sqlCommand;
  }

  @Override
  public Object clone() throws CloneNotSupportedException {
    Object clone = super.clone();
    Field[] fields = ApplySqlAction.class.getDeclaredFields();
    if (fields != null && fields.length > 0) {
      try {
        for (Field field : fields) {
          if (Collection.class.isAssignableFrom(field.getType())) {
            String name = field.getName();
            try {
              Method getMethod = ApplySqlAction.class.getMethod("get" + name.substring(0, 1).toUpperCase() + name.substring(1));
              Collection thisCollection = (Collection) field.get(this);
              if (thisCollection != null) {
                // Clearing the copy's field first makes getSqlCommand build a new list for it.
                // Without this step the copy would fill the very list that super.clone left shared
                // with the original.
                field.set(clone, null);
                Collection collection = (Collection) getMethod.invoke(clone);
                for (Object o : thisCollection) {
                  try {
                    if (o instanceof XMLGregorianCalendar) {
                      collection.add(((XMLGregorianCalendar) o).clone());
                    } else {
                      // Each command is replaced by its copy when its class has a public clone. If
                      // it has none, or that call fails, the same SqlCommand object is added, so
                      // the original and the copy share it.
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
              // connectAs is a String, which has no public clone, so the lookup throws, the catch
              // ignores it, and the copy keeps the shared reference.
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
        throw new CloneNotSupportedException(e.getMessage());
      }
    }
    return clone;
  }
}
