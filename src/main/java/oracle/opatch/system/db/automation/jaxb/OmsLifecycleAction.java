package oracle.opatch.system.db.automation.jaxb;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Iterator;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Declares no fields of its own, so it has the same XML content as ActionType and differs only by
 * its type name.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "oms-lifecycle-action")
public class OmsLifecycleAction extends ActionType implements Serializable, Cloneable {
	private static final long serialVersionUID = 1L;

	public OmsLifecycleAction() {
	}

	// Reflective deep copy: collections are rebuilt item by item, other fields are cloned where possible.
	public Object clone() throws CloneNotSupportedException {
		// The shallow copy from the superclass is the whole result, because this class declares
		// only the static serialVersionUID, so the loop finds nothing to copy.
		Object obj = super.clone();
		// getDeclaredFields covers this class only; any fields added here later will be copied by
		// the loop below.
		Field[] flds = OmsLifecycleAction.class.getDeclaredFields();
		// The length check leaves the shallow copy unchanged when there are no fields.
		if (flds != null && flds.length > 0) {
			try {
				for (Field fld : flds) {
					Object srcObj;
					Class<?> fldCls = fld.getType();
					if (Collection.class.isAssignableFrom(fldCls)) {
						String fldName = fld.getName();
						try {
							Method m = OmsLifecycleAction.class.getMethod(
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
