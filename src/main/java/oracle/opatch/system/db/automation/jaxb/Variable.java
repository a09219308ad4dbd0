package oracle.opatch.system.db.automation.jaxb;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collection;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * <p>Java class for variable complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "variable", propOrder = {
    "defaultValue",
    "promptUser"
})
public class Variable
	implements Serializable, Cloneable
{

    private final static long serialVersionUID = 1L;
    @XmlElement(name = "default-value")
    protected String defaultValue;
    @XmlElement(name = "prompt-user")
    protected UserMessage promptUser;
    @XmlAttribute(name = "name", required = true)
    protected String name;
    @XmlAttribute(name = "required")
    protected Boolean required;
    @XmlAttribute(name = "secured")
    protected Boolean secured;

    /**
     * Gets the value of the defaultValue property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDefaultValue() {
        return defaultValue;
    }

    /**
     * Sets the value of the defaultValue property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDefaultValue(String value) {
        this.defaultValue = value;
    }

    /**
     * Gets the value of the promptUser property.
     * 
     * @return
     *     possible object is
     *     {@link UserMessage }
     *     
     */
    public UserMessage getPromptUser() {
        return promptUser;
    }

    /**
     * Sets the value of the promptUser property.
     * 
     * @param value
     *     allowed object is
     *     {@link UserMessage }
     *     
     */
    public void setPromptUser(UserMessage value) {
        this.promptUser = value;
    }

    /**
     * Gets the value of the name property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the value of the name property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setName(String value) {
        this.name = value;
    }

    /**
     * Gets the value of the required property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public boolean isRequired() {
        // An absent "required" attribute means the variable is required, so null reads as true.
        if (required == null) {
            return true;
        } else {
            return required;
        }
    }

    /**
     * Sets the value of the required property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setRequired(Boolean value) {
        this.required = value;
    }

    /**
     * Gets the value of the secured property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public boolean isSecured() {
        // An absent "secured" attribute reads as false, unlike "required", which defaults to true.
        if (secured == null) {
            return false;
        } else {
            return secured;
        }
    }

    /**
     * Sets the value of the secured property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setSecured(Boolean value) {
        this.secured = value;
    }

    @Override
    public Object clone() 
    		throws CloneNotSupportedException 
    {
    	// Object.clone gives a shallow copy first, so every field already refers to the original's
    	// values; the loop below only replaces those it can copy deeper.
    	Object
    		clonedObject = 
    			super.clone();
    	// getDeclaredFields also returns the static serialVersionUID. Long has no public clone, so
    	// that field falls into the catch below and is left as it is.
    	Field[] fields = Variable.class.getDeclaredFields();
    	if ( fields != null && fields.length > 0 )
    	{
    		try
    		{
    			for ( Field field : fields )
    			{
	    			if ( 
	    				Collection.class.isAssignableFrom(field.getType())
	    			)
	    			{
	    				String fieldName = field.getName();
	                    try {
							// The getter name is built from the field name, so a field "items"
							// needs a public getItems. Without one the field keeps the shallow
							// copy.
							Method method = Variable.class.getMethod("get" + fieldName.substring(0, 1).toUpperCase() + fieldName.substring(1));
							Collection thisValue = (Collection)field.get(this);
							if ( thisValue != null )
							{
								// The clone's reference is cleared before the getter is called on
								// it. Otherwise the copied elements would be added to the
								// collection the original still holds.
								field.set(clonedObject, null);
								Collection copyValue = (Collection)method.invoke(clonedObject);
								for ( Object obj : thisValue )
								{
					        		try 
					        		{
					        			// XMLGregorianCalendar declares a public clone, so it is
					        			// called directly rather than looked up by reflection.
					        			if ( obj instanceof XMLGregorianCalendar )
					        				copyValue.add(((XMLGregorianCalendar)obj).clone());
					        			else
					        				copyValue.add(obj.getClass().getMethod("clone").invoke(obj));
									} catch (Exception e) 
									{
										// Not much we can do, just add it.
										copyValue.add(obj);
									}
								}
							}	                    	
						} catch(NoSuchMethodException nsme) 
						{
							// Not much we can do.
						}
	    			} else
	    			{
			        	// String and Boolean have no public clone, so getMethod throws here and
			        	// the clone keeps sharing them. Both types are immutable, so sharing is
			        	// harmless. Only promptUser is replaced, and only if UserMessage exposes a
			        	// public clone.
			        	try
			        	{
		        			Object
		        				object = field.get(this);
		        			if ( object != null )
		        			{
			        			if ( object instanceof XMLGregorianCalendar )
			        				field.set(clonedObject, ((XMLGregorianCalendar)object).clone());
			        			else
			        				field.set(clonedObject, object.getClass().getMethod("clone").invoke(object));
		        			}
		        		} catch (Exception e)
		        		{
		        			// Values without a public clone method keep the shallow copy.
		        		}
	    			}
    			}
    		} catch (Exception e)
    		{
    			// Only reflection failures outside the per-field handlers reach this point. They
    			// surface as CloneNotSupportedException, which carries the original message but
    			// not the cause.
    			throw
    				new CloneNotSupportedException(e.getMessage());
    		}
    	}
    	
    	return 
    		clonedObject;
    }
}
