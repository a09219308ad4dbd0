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
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * <p>Java class for anonymous complex type.
 *
 * <p>The following schema fragment specifies the expected content contained within this class.
 *
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{}automation-variables" minOccurs="0"/>
 *         &lt;element ref="{}patch-analysis" minOccurs="0"/>
 *         &lt;element ref="{}pre-patch-application" minOccurs="0"/>
 *         &lt;element ref="{}patch-application" minOccurs="0"/>
 *         &lt;element ref="{}post-patch-application" minOccurs="0"/>
 *         &lt;element ref="{}post-patch-gi-application" minOccurs="0"/>
 *         &lt;element ref="{}post-patch-rac-application" minOccurs="0"/>
 *         &lt;element ref="{}phase" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *       &lt;attribute name="opatch-version" type="{http://www.w3.org/2001/XMLSchema}string" /&gt;
 *       &lt;attribute name="version" type="{http://www.w3.org/2001/XMLSchema}string" /&gt;
 *       &lt;attribute name="deployment-type" type="{}deployment-type" /&gt;
 *       &lt;attribute name="deployment-sub-type" type="{}deployment-sub-type" /&gt;
 *       &lt;attribute name="operation" type="{}operation" /&gt;
 *       &lt;attribute name="strategy" type="{}strategy" /&gt;
 *       &lt;attribute name="bundle-file" type="{http://www.w3.org/2001/XMLSchema}string" /&gt;
 *       &lt;attribute name="group-steps-by-actsontarget" type="{http://www.w3.org/2001/XMLSchema}string" /&gt;
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "automationVariables",
    "patchAnalysis",
    "prePatchApplication",
    "patchApplication",
    "postPatchApplication",
    "postPatchGiApplication",
    "postPatchRacApplication",
    "phase"
})
@XmlRootElement(name = "automation")
public class Automation implements Serializable, Cloneable
{

    // Static, so it is not bound. clone() skips it because Long has no public clone().
    private final static long serialVersionUID = 1L;
    @XmlElement(name = "automation-variables")
    protected AutomationVariables automationVariables;
    @XmlElement(name = "patch-analysis")
    protected PatchingPhase patchAnalysis;
    @XmlElement(name = "pre-patch-application")
    protected PatchingPhase prePatchApplication;
    @XmlElement(name = "patch-application")
    protected PatchingPhase patchApplication;
    @XmlElement(name = "post-patch-application")
    protected PatchingPhase postPatchApplication;
    @XmlElement(name = "post-patch-gi-application")
    protected PatchingPhase postPatchGiApplication;
    @XmlElement(name = "post-patch-rac-application")
    protected PatchingPhase postPatchRacApplication;
    // No @XmlElement, so it binds to elements named "phase" and keeps their document order.
    protected List<PatchingPhase> phase;
    // Attribute fields stay null when the attribute is absent. Because access is by field, a null
    // here means the attribute is left out when marshalled, even where the getter reports a
    // default.
    @XmlAttribute(name = "opatch-version")
    protected String opatchVersion;
    @XmlAttribute(name = "version")
    protected String version;
    @XmlAttribute(name = "deployment-type")
    protected DeploymentType deploymentType;
    @XmlAttribute(name = "deployment-sub-type")
    protected DeploymentSubType deploymentSubType;
    @XmlAttribute(name = "operation")
    protected Operation operation;
    @XmlAttribute(name = "strategy")
    protected Strategy strategy;
    @XmlAttribute(name = "bundle-file")
    protected String bundleFile;
    @XmlAttribute(name = "group-steps-by-actsontarget")
    protected String groupStepsByActsontarget;

    /**
     * Gets the value of the automationVariables property.
     *
     * @return possible object is {@link AutomationVariables }
     *
     */
    public AutomationVariables getAutomationVariables()
    {
        return this.automationVariables;
    }

    /**
     * Sets the value of the automationVariables property.
     *
     * @param value
     *            allowed object is {@link AutomationVariables }
     *
     */
    public void setAutomationVariables(AutomationVariables value)
    {
        this.automationVariables = value;
    }

    /**
     * Gets the value of the patchAnalysis property.
     *
     * @return possible object is {@link PatchingPhase }
     *
     */
    public PatchingPhase getPatchAnalysis()
    {
        return this.patchAnalysis;
    }

    /**
     * Sets the value of the patchAnalysis property.
     *
     * @param value
     *            allowed object is {@link PatchingPhase }
     *
     */
    public void setPatchAnalysis(PatchingPhase value)
    {
        this.patchAnalysis = value;
    }

    /**
     * Gets the value of the prePatchApplication property.
     *
     * @return possible object is {@link PatchingPhase }
     *
     */
    public PatchingPhase getPrePatchApplication()
    {
        return this.prePatchApplication;
    }

    /**
     * Sets the value of the prePatchApplication property.
     *
     * @param value
     *            allowed object is {@link PatchingPhase }
     *
     */
    public void setPrePatchApplication(PatchingPhase value)
    {
        this.prePatchApplication = value;
    }

    /**
     * Gets the value of the patchApplication property.
     *
     * @return possible object is {@link PatchingPhase }
     *
     */
    public PatchingPhase getPatchApplication()
    {
        return this.patchApplication;
    }

    /**
     * Sets the value of the patchApplication property.
     *
     * @param value
     *            allowed object is {@link PatchingPhase }
     *
     */
    public void setPatchApplication(PatchingPhase value)
    {
        this.patchApplication = value;
    }

    /**
     * Gets the value of the postPatchApplication property.
     *
     * @return possible object is {@link PatchingPhase }
     *
     */
    public PatchingPhase getPostPatchApplication()
    {
        return this.postPatchApplication;
    }

    /**
     * Sets the value of the postPatchApplication property.
     *
     * @param value
     *            allowed object is {@link PatchingPhase }
     *
     */
    public void setPostPatchApplication(PatchingPhase value)
    {
        this.postPatchApplication = value;
    }

    /**
     * Gets the value of the postPatchGiApplication property.
     *
     * @return possible object is {@link PatchingPhase }
     *
     */
    public PatchingPhase getPostPatchGiApplication()
    {
        return this.postPatchGiApplication;
    }

    /**
     * Sets the value of the postPatchGiApplication property.
     *
     * @param value
     *            allowed object is {@link PatchingPhase }
     *
     */
    public void setPostPatchGiApplication(PatchingPhase value)
    {
        this.postPatchGiApplication = value;
    }

    /**
     * Gets the value of the postPatchRacApplication property.
     *
     * @return possible object is {@link PatchingPhase }
     *
     */
    public PatchingPhase getPostPatchRacApplication()
    {
        return this.postPatchRacApplication;
    }

    /**
     * Sets the value of the postPatchRacApplication property.
     *
     * @param value
     *            allowed object is {@link PatchingPhase }
     *
     */
    public void setPostPatchRacApplication(PatchingPhase value)
    {
        this.postPatchRacApplication = value;
    }

    /**
     * Gets the value of the phase property.
     *
     * <p>
     * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the phase
     * property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     *
     * <pre>
     *    getPhase().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list {@link PatchingPhase }
     *
     *
     */
    public List<PatchingPhase> getPhase()
    {
        // Lazily created, so getPhase() never returns null. The field can still be null, which
        // clone() treats as "nothing to copy".
        if (phase == null)
        {
            phase = new ArrayList<PatchingPhase>();
        }
        return this.phase;
    }

    /**
     * Gets the value of the opatchVersion property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getOpatchVersion()
    {
        return opatchVersion;
    }

    /**
     * Sets the value of the opatchVersion property.
     *
     * @param value
     *            allowed object is {@link String }
     *
     */
    public void setOpatchVersion(String value)
    {
        this.opatchVersion = value;
    }

    /**
     * Gets the value of the version property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getVersion()
    {
        return version;
    }

    /**
     * Sets the value of the version property.
     *
     * @param value
     *            allowed object is {@link String }
     *
     */
    public void setVersion(String value)
    {
        this.version = value;
    }

    /**
     * Gets the value of the deploymentType property.
     *
     * @return possible object is {@link DeploymentType }
     *
     */
    public DeploymentType getDeploymentType()
    {
        return deploymentType;
    }

    /**
     * Sets the value of the deploymentType property.
     *
     * @param value
     *            allowed object is {@link DeploymentType }
     *
     */
    public void setDeploymentType(DeploymentType value)
    {
        this.deploymentType = value;
    }

    /**
     * Gets the value of the deploymentSubType property.
     *
     * @return possible object is {@link DeploymentSubType }
     *
     */
    public DeploymentSubType getDeploymentSubType()
    {
        return deploymentSubType;
    }

    /**
     * Sets the value of the deploymentSubType property.
     *
     * @param value
     *            allowed object is {@link DeploymentSubType }
     *
     */
    public void setDeploymentSubType(DeploymentSubType value)
    {
        this.deploymentSubType = value;
    }

    /**
     * Gets the value of the operation property.
     *
     */
    public Operation getOperation()
    {
        // An absent operation attribute reads as APPLY, but the field stays null. Comparisons
        // should go through this getter, not the field.
        if (null == operation)
        {
            return Operation.APPLY;
        }
        else
        {
            return operation;
        }
    }

    /**
     * Sets the value of the operation property.
     *
     */
    public void setOperation(Operation value)
    {
        this.operation = value;
    }

    /**
     * Gets the value of the strategy property.
     *
     */
    public Strategy getStrategy()
    {
        // An absent strategy reads as MANUAL. The field is left null, so writing the object back
        // out still omits the attribute.
        if (null == strategy)
        {
            return Strategy.MANUAL;
        }
        else
        {
            return strategy;
        }
    }

    /**
     * Sets the value of the strategy property.
     *
     */
    public void setStrategy(Strategy value)
    {
        this.strategy = value;
    }

    /**
     * Gets the value of the bundleFile property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getBundleFile()
    {
        return bundleFile;
    }

    /**
     * Sets the value of the bundleFile property.
     *
     * @param value
     *            allowed object is {@link String }
     *
     */
    public void setBundleFile(String value)
    {
        this.bundleFile = value;
    }

    /**
     * Gets the value of the groupStepsByActsontarget property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getGroupStepsByActsontarget()
    {
        // An absent attribute reads as the string "false", never null. Callers that parse it as a
        // boolean then get false.
        if (null == groupStepsByActsontarget)
        {
            return "false";
        }
        else
        {
            return groupStepsByActsontarget;
        }
    }

    /**
     * Sets the value of the groupStepsByActsontarget property.
     *
     * @param value
     *            allowed object is {@link String }
     *
     */
    public void setGroupStepsByActsontarget(String value)
    {
        this.groupStepsByActsontarget = value;
    }

    // Reflective deep copy. Each PatchingPhase field and AutomationVariables is replaced by its
    // own public clone(), and the phase list is rebuilt with cloned items. String and enum
    // attributes stay shared.
    @Override
    public Object clone() throws CloneNotSupportedException
    {
        // Fields the loop skips or cannot clone keep the original's reference from this shallow
        // copy.
        Object clone = super.clone();
        Field[] fields = Automation.class.getDeclaredFields();
        if (fields != null && fields.length > 0)
        {
            try
            {
                for (Field field : fields)
                {
                    if (Collection.class.isAssignableFrom(field.getType()))
                    {
                        String name = field.getName();
                        try
                        {
                            // "phase" becomes "getPhase". A list field without such a public
                            // getter keeps the shared list.
                            Method getMethod = Automation.class.getMethod("get" + name.substring(0, 1).toUpperCase()
                                    + name.substring(1));
                            Collection thisCollection = (Collection) field.get(this);
                            if (thisCollection == null)
                            {
                                continue;
                            }
                            // Nulling first makes getPhase() on the copy create a fresh list.
                            // Otherwise the cloned items would be appended to the original's list.
                            field.set(clone, null);
                            Collection collection = (Collection) getMethod.invoke(clone);
                            for (Object o : thisCollection)
                            {
                                try
                                {
                                    if (o instanceof XMLGregorianCalendar)
                                    {
                                        collection.add(((XMLGregorianCalendar) o).clone());
                                    }
                                    else
                                    {
                                        collection.add(o.getClass().getMethod("clone").invoke(o));
                                    }
                                }
                                catch (Exception e)
                                {
                                    // A failed item clone keeps the original item, so the list
                                    // length and order always match.
                                    collection.add(o);
                                }
                            }
                        }
                        catch (NoSuchMethodException e)
                        {
                            // execution should never reach this location
                            // continue and leave the old value in the collection
                            continue;
                        }
                    }
                    else
                    {
                        try
                        {
                            Object o = field.get(this);
                            if (o == null)
                            {
                                continue;
                            }
                            if (o instanceof XMLGregorianCalendar)
                            {
                                field.set(clone, ((XMLGregorianCalendar) o).clone());
                            }
                            else
                            {
                                // Enum attributes fail here, because Enum.clone is not public, and
                                // stay shared. For PatchingPhase fields the copy depends on that
                                // class's public clone().
                                field.set(clone, o.getClass().getMethod("clone").invoke(o));
                            }
                        }
                        catch (Exception e)
                        {
                            // continue and leave the old value in the property
                            continue;
                        }
                    }
                }
            }
            catch (Exception e)
            {
                // Wraps unexpected reflection failures. The per-field catches absorb the usual
                // cases.
                throw new CloneNotSupportedException(e.getMessage());
            }
        }
        return clone;
    }

}
