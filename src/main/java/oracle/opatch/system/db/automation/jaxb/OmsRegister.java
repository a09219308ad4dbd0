/*
 * Carries the register, registerList, plugin_id and service text values of an oms-register action;
 * JAXB binds the protected fields directly and writes them in that order, with service required.
 * The accessors only get and set the fields, and clone copies the object by walking this class's
 * declared fields reflectively.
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
@XmlType(name = "oms-register", propOrder = { "register", "registerList", "pluginId", "service" })
public class OmsRegister extends ActionType implements Serializable, Cloneable{
	private static final long serialVersionUID = 1L;
	protected String register;
	protected String registerList;
	// Maps pluginId to the element plugin_id, the same mapping OmsDeregister uses for its matching
	// field.
	@XmlElement(name = "plugin_id")
	protected String pluginId;
	@XmlElement(required = true)
	protected String service;

	public OmsRegister() {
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
		Field[] flds = OmsRegister.class.getDeclaredFields();
		if (flds != null && flds.length > 0) {
			try {
				for (Field fld : flds) {
					Object srcObj;
					Class<?> fldCls = fld.getType();
					// registerList ends in List but is a String, so it takes the else branch, not
					// this Collection branch.
					if (Collection.class.isAssignableFrom(fldCls)) {
						String fldName = fld.getName();
						try {
							Method m = OmsRegister.class.getMethod(
									"get" + fldName.substring(0, 1).toUpperCase()
											+ fldName.substring(1));
							srcObj = fld.get(this);
							if (srcObj != null) {
								Collection srcColl = (Collection) srcObj;
								// Clearing the copy's field before calling the getter keeps the
								// copy from holding the source's collection, so the items added
								// next go to the collection the getter supplies.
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
										// A collection item whose clone cannot be looked up or
										// fails is added as the same reference, so the copy then
										// shares that item with the source.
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
							// Reading serialVersionUID returns a boxed Long and each String field
							// returns itself; neither has a public clone, so each ends in the
							// ignored exception and the object from super.clone() is returned with
							// those fields untouched.
							srcObj = fld.get(this);
							if (srcObj != null) {
								if (srcObj instanceof XMLGregorianCalendar)
									fld.set(obj, ((XMLGregorianCalendar) srcObj).clone());
								else {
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
				throw new CloneNotSupportedException(e.getMessage());
			}
		}
		return obj;
	}
}
