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

/**
 * Holds a single required action string, written as the one child element listed in propOrder.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "oms-rep-manager", propOrder = { "action" })
public class OmsRepManager extends ActionType implements Serializable, Cloneable{
	private static final long serialVersionUID = 1L;
	// required mirrors the schema, which rejects an oms-rep-manager that has no action child; the
	// value is kept as free text, not checked against a set of values.
	@XmlElement(required = true)
	protected String action;

	public OmsRepManager() {
	}

	public String getAction() {
		return action;
	}

	public void setAction(String value) {
		this.action = value;
	}

	// Reflective deep copy: collections are rebuilt item by item, other fields are cloned where possible.
	public Object clone() throws CloneNotSupportedException {
		// The shallow copy already shares the action String, which cannot be changed, so the field
		// loop changes nothing for this class.
		Object obj = super.clone();
		Field[] flds = OmsRepManager.class.getDeclaredFields();
		if (flds != null && flds.length > 0) {
			try {
				for (Field fld : flds) {
					Object srcObj;
					Class<?> fldCls = fld.getType();
					// No declared field here is a Collection, so only the else branch below ever
					// runs.
					if (Collection.class.isAssignableFrom(fldCls)) {
						String fldName = fld.getName();
						try {
							Method m = OmsRepManager.class.getMethod(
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
									// String has no public clone, so this lookup throws; the catch
									// below ignores it and leaves the shared value in place.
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
				// The inner catch handles every field error, so this exception is raised only by
				// failures outside it.
				throw new CloneNotSupportedException(e.getMessage());
			}
		}
		return obj;
	}
}
