/*
 * Holds the four text values of an oms-deregister action for JAXB, which reads and writes the
 * protected fields directly rather than through the accessors, in the order register,
 * registerList, plugin_id, service. The getters and setters store and return the values unchanged,
 * and clone builds a copy by walking this class's declared fields through reflection.
 */
package oracle.opatch.system.db.automation.jaxb;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Iterator;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "oms-deregister", propOrder = { "register", "registerList", "pluginId", "service" })
public class OmsDeregister extends ActionType implements Serializable, Cloneable{
	private static final long serialVersionUID = 1L;

	protected String register;
	protected String registerList;
	// The element is named plugin_id with an underscore, unlike the Java field; propOrder still
	// lists the field name pluginId.
	@XmlElement(name = "plugin_id")
	protected String pluginId;
	// required = true marks service as mandatory in the schema view of this type; the other three
	// elements are optional and stay null when absent.
	@XmlElement(required = true)
	protected String service;

	public OmsDeregister() {
	}

	public String getRegister() {
		return register;
	}

	public void setRegister(String value) {
		this.register = value;
	}

	public String getRegisterList() {
		return registerList;
	}

	public void setRegisterList(String value) {
		this.registerList = value;
	}

	public String getPluginId() {
		return pluginId;
	}

	public void setPluginId(String value) {
		this.pluginId = value;
	}

	public String getService() {
		return service;
	}

	public void setService(String value) {
		this.service = value;
	}

	// Reflective deep copy: collections are rebuilt item by item, other fields are cloned where possible.
	public Object clone() throws CloneNotSupportedException {
		Object obj = super.clone();
		// getDeclaredFields also returns the static serialVersionUID; reading it yields a Long,
		// which has no public clone, so it ends in the ignored exception and is never written.
		Field[] flds = OmsDeregister.class.getDeclaredFields();
		if (flds != null && flds.length > 0) {
			try {
				for (Field fld : flds) {
					Object srcObj;
					Class<?> fldCls = fld.getType();
					// No field here is a Collection, so this branch is skipped; a field named
					// items would be read back through a getter named getItems.
					if (Collection.class.isAssignableFrom(fldCls)) {
						String fldName = fld.getName();
						try {
							Method m = OmsDeregister.class.getMethod(
									"get" + fldName.substring(0, 1).toUpperCase()
											+ fldName.substring(1));
							srcObj = fld.get(this);
							if (srcObj != null) {
								Collection srcColl = (Collection) srcObj;
								fld.set(obj, null);
								Collection tgtColl = (Collection) m.invoke(obj);
								Iterator it = srcColl.iterator();
								while (it.hasNext()) {
									Object srcItem = it.next();
									try {
										if (srcItem instanceof XMLGregorianCalendar) {
											tgtColl.add(((XMLGregorianCalendar) srcItem).clone());
											continue;
										}
										Method methodClone = srcItem.getClass().getMethod("clone", new Class[0]);
										tgtColl.add(methodClone.invoke(srcItem, new Object[]{}));
									} catch (Exception clone) {
										/*
										 * ignore any exception while clone is performed for collection items
										 */
										tgtColl.add(srcItem);
									}
								}
							}
						} catch (NoSuchMethodException nsme) {
							/*
							 * no clone operation is performed for the field
							 */
						}
					} else {
						try {
							srcObj = fld.get(this);
							if (srcObj != null) {
								if (srcObj instanceof XMLGregorianCalendar)
									fld.set(obj, ((XMLGregorianCalendar) srcObj).clone());
								else {
									// String has no public clone method, so getMethod throws for
									// each of the four String fields and the copy keeps the same
									// String references; Strings are immutable, so the two objects
									// cannot change each other's values through them.
									Method methodClone = srcObj.getClass().getMethod("clone", new Class[0]);
									fld.set(obj, methodClone.invoke(srcObj, new Object[]{}));
								}
							}
						} catch (Exception clone) {
							/*
							 * ignore any exception while clone is performed for field
							 */
						}
					}
				}
			} catch (Exception e) {
				// Only exceptions escaping the inner handlers reach here, such as a failing
				// collection getter; the cause is reduced to its message.
				throw new CloneNotSupportedException(e.getMessage());
			}
		}
		return obj;
	}
}
