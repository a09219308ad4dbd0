/*
 * Binds the artifact-action XML type: optional artifact-tag and artifact-vars elements, a
 * repeatable command list and an artifact-type attribute, on top of the inherited ActionType
 * settings. Clone copies the inherited part through ActionType.clone and then copies this class's
 * own fields. The copy gets a separate command list that is built through getCommand.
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
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "artifact-action", propOrder = {
  "artifactTag",
  "artifactVars",
  "command"
})
public class ArtifactAction extends ActionType implements Serializable, Cloneable {

  private static final long serialVersionUID = 1L;
  @XmlElement(name = "artifact-tag")
  protected String artifactTag;
  @XmlElement(name = "artifact-vars")
  protected ArtifactVars artifactVars;
  // With field access and no @XmlElement, this list binds to elements named after the field,
  // command, in the position propOrder gives it.
  protected List<Command> command;
  @XmlAttribute(name = "artifact-type")
  protected ArtifactType artifactType;

  public String getArtifactTag() {
    return artifactTag;
  }

  public void setArtifactTag(String value) {
    this.artifactTag = value;
  }

  public ArtifactVars getArtifactVars() {
    return artifactVars;
  }

  public void setArtifactVars(ArtifactVars value) {
    this.artifactVars = value;
  }

  // Lazily creates the list so callers never get null, and the list returned is the field itself
  // rather than a copy.
  public List<Command> getCommand() {
    if (command == null) {
      command = new ArrayList<>();
    }
    return this.command;
  }

  public ArtifactType getArtifactType() {
    return artifactType;
  }

  public void setArtifactType(ArtifactType value) {
    this.artifactType = value;
  }

  @Override
  public Object clone() throws CloneNotSupportedException {
    Object clone = super.clone();
    Field[] fields = ArtifactAction.class.getDeclaredFields();
    if (fields != null && fields.length > 0) {
      try {
        for (Field field : fields) {
          if (Collection.class.isAssignableFrom(field.getType())) {
            String name = field.getName();
            try {
              Method getMethod = ArtifactAction.class.getMethod("get" + name.substring(0, 1).toUpperCase() + name.substring(1));
              Collection thisCollection = (Collection) field.get(this);
              if (thisCollection != null) {
                // Setting the copy's field to null forces getCommand to allocate a new list for it
                // instead of appending to the one super.clone left shared with the original.
                field.set(clone, null);
                Collection collection = (Collection) getMethod.invoke(clone);
                for (Object o: thisCollection) {
                  try {
                    if (o instanceof XMLGregorianCalendar) {
                      collection.add(((XMLGregorianCalendar)o).clone());
                    } else {
                      collection.add(o.getClass().getMethod("clone").invoke(o));
                    }
                  } catch (Exception e) {
                    // A command with no public clone, or whose clone throws, is added as the same
                    // object.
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
                  field.set(clone, ((XMLGregorianCalendar)o).clone());
                } else {
                  // artifactVars is cloned only if its class has a public clone. artifactType is
                  // an enum, whose clone is not public, so like the String tag it stays the shared
                  // reference.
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
