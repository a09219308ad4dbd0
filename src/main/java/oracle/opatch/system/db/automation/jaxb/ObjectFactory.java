/*
 * Registers the element declarations of the Automation schema namespace with JAXB and supplies a
 * factory method for each bound class, including nested ones such as
 * SqlCommand.ErrorHandling.FatalError. The no-argument create methods return new objects; the
 * one-argument create methods wrap a given value in a JAXBElement carrying one of the static
 * QNames, which fixes the element name it is written under. Apart from action itself, every
 * declared element names action as its substitution head, so each can appear in a document
 * wherever action is expected. The class keeps no state besides the constant QNames, so calls need
 * no order.
 */
package oracle.opatch.system.db.automation.jaxb;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * XmlRegistry marks this class for JAXB, which reads the XmlElementDecl methods below to learn the
 * global elements; a JAXBContext built from this package name looks the class up by the name
 * ObjectFactory, so renaming or moving it breaks that lookup.
 */
@XmlRegistry
public class ObjectFactory {
	/**
	 * Each QName pairs the schema namespace with an element's local name; the namespace string
	 * must stay identical to the one in the matching XmlElementDecl, or the element a create
	 * method produces and the element JAXB declared would no longer agree.
	 */
	private static final QName _Action_QNAME = new QName("http://oracle.com/schema/opatch/Automation", "action");
	
	private static final QName _ArtifactAction_QNAME = new QName("http://oracle.com/schema/opatch/Automation","artifact-action");
	private static final QName _ManualAction_QNAME = new QName("http://oracle.com/schema/opatch/Automation","manual-action");
	private static final QName _RcuApply_QNAME = new QName("http://oracle.com/schema/opatch/Automation","rcu-apply");
	private static final QName _RcuRollback_QNAME = new QName("http://oracle.com/schema/opatch/Automation","rcu-rollback");
	private static final QName _OmsLifecycleAction_QNAME = new QName("http://oracle.com/schema/opatch/Automation","oms-lifecycle-action");
	private static final QName _AgentLifecycleAction_QNAME = new QName("http://oracle.com/schema/opatch/Automation","agent-lifecycle-action");
	private static final QName _AgentBlackout_QNAME = new QName("http://oracle.com/schema/opatch/Automation","agent-blackout");
	private static final QName _OmsRegister_QNAME = new QName("http://oracle.com/schema/opatch/Automation","oms-register");
	private static final QName _OmsDeregister_QNAME = new QName("http://oracle.com/schema/opatch/Automation","oms-deregister");
	private static final QName _CommandAction_QNAME = new QName("http://oracle.com/schema/opatch/Automation","command-action");
	private static final QName _LifecycleAction_QNAME = new QName("http://oracle.com/schema/opatch/Automation","lifecycle-action");
	private static final QName _ApplySqlAction_QNAME = new QName("http://oracle.com/schema/opatch/Automation","apply-sql-action");
	private static final QName _OpatchAction_QNAME = new QName("http://oracle.com/schema/opatch/Automation","opatch-action");
	private static final QName _DeployAction_QNAME = new QName("http://oracle.com/schema/opatch/Automation","deploy-action");
	/**
	 * XML names are case-sensitive, so the upper-case J2EE prefix must match the schema and the
	 * annotation on createJ2EELifecycleAction exactly.
	 */
	private static final QName _J2EELifecycleAction_QNAME = new QName("http://oracle.com/schema/opatch/Automation","J2EE-lifecycle-action");
	private static final QName _OmsRepManager_QNAME = new QName("http://oracle.com/schema/opatch/Automation","oms-rep-manager");

	/**
	 * Holds no instance state, so one instance can be reused for every call.
	 */
	public ObjectFactory() {
	}

	/**
	 * Each plain create method just calls the public no-argument constructor and returns a
	 * distinct new object, for code that builds an automation tree by hand before marshalling it.
	 */
	public Command createCommand() {
		return new Command();
	}
	
	public SqlCommand createSqlCommand() {
		return new SqlCommand();
	}

	public Readme createReadme() {
		return new Readme();
	}

	public ArtifactVars createArtifactVars() {
		return new ArtifactVars();
	}

	public LifecycleAction createLifecycleAction() {
		return new LifecycleAction();
	}

	public OpatchAction createOpatchAction() {
		return new OpatchAction();
	}

	/**
	 * Nested classes get a method named from the outer and inner class names joined, so
	 * SqlCommand.ErrorHandling becomes createSqlCommandErrorHandling; keep that pattern when
	 * adding nested types so the names stay unique.
	 */
	public SqlCommand.ErrorHandling createSqlCommandErrorHandling() {
		return new SqlCommand.ErrorHandling();
	}

	public Automation createAutomation() {
		return new Automation();
	}

	public AutomationVariables createAutomationVariables() {
		return new AutomationVariables();
	}

	public PatchingPhase createPatchingPhase() {
		return new PatchingPhase();
	}

	public ActionType createActionType() {
		return new ActionType();
	}

	/**
	 * This no-argument method and the one-argument createArtifactAction further down share a name;
	 * Java picks between them by argument count, returning a bare object here and a JAXBElement
	 * there.
	 */
	public ArtifactAction createArtifactAction() {
		return new ArtifactAction();
	}

	public ManualAction createManualAction() {
		return new ManualAction();
	}

	public RcuApply createRcuApply() {
		return new RcuApply();
	}

	public RcuRollback createRcuRollback() {
		return new RcuRollback();
	}

	public OmsLifecycleAction createOmsLifecycleAction() {
		return new OmsLifecycleAction();
	}

	public AgentLifecycleAction createAgentLifecycleAction() {
		return new AgentLifecycleAction();
	}

	public AgentBlackout createAgentBlackout() {
		return new AgentBlackout();
	}

	public OmsRegister createOmsRegister() {
		return new OmsRegister();
	}

	public OmsDeregister createOmsDeregister() {
		return new OmsDeregister();
	}

	public CommandAction createCommandAction() {
		return new CommandAction();
	}

	public Command.EnvVar createCommandEnvVar() {
		return new Command.EnvVar();
	}
	
	public Command.Source createCommandSource() {
		return new Command.Source();
	}

	public ApplySqlAction createApplySqlAction() {
		return new ApplySqlAction();
	}

	public DeployAction createDeployAction() {
		return new DeployAction();
	}

	public J2EELifecycleAction createJ2EELifecycleAction() {
		return new J2EELifecycleAction();
	}

	public OmsRepManager createOmsRepManager() {
		return new OmsRepManager();
	}

	public OracleHomeAction createOracleHomeAction() {
		return new OracleHomeAction();
	}

	public UserMessage createUserMessage() {
		return new UserMessage();
	}

	public DeployArtifact createDeployArtifact() {
		return new DeployArtifact();
	}
	
	public Variable createVariable() {
		return new Variable();
	}

	public Stripe createStripe() {
		return new Stripe();
	}

	/**
	 * Readme.Parameter and OpatchAction.Parameter share the simple name Parameter, which is why
	 * the outer class name is part of each method name.
	 */
	public Readme.Parameter createReadmeParameter() {
		return new Readme.Parameter();
	}

	public ArtifactVars.Var createArtifactVarsVar() {
		return new ArtifactVars.Var();
	}

	public LifecycleAction.Dependency createLifecycleActionDependency() {
		return new LifecycleAction.Dependency();
	}

	public OpatchAction.Parameter createOpatchActionParameter() {
		return new OpatchAction.Parameter();
	}

	/**
	 * Two levels of nesting add both outer names, giving createSqlCommandErrorHandlingFatalError
	 * for SqlCommand.ErrorHandling.FatalError.
	 */
	public SqlCommand.ErrorHandling.FatalError createSqlCommandErrorHandlingFatalError() {
		return new SqlCommand.ErrorHandling.FatalError();
	}

	public SqlCommand.ErrorHandling.IgnorableError createSqlCommandErrorHandlingIgnorableError() {
		return new SqlCommand.ErrorHandling.IgnorableError();
	}

	/**
	 * action is the head element: it names no substitution head of its own, and its value type
	 * ActionType is the declared type that the substitute elements below stand in for.
	 */
	@XmlElementDecl(namespace = "http://oracle.com/schema/opatch/Automation", name = "action")
	public JAXBElement<ActionType> createAction(ActionType value) {
		// The null scope makes this a global element rather than one local to an enclosing class.
		// Example: createAction(new OmsRegister()) still carries the name action, while
		// createOmsRegister with the same object carries oms-register, because the QName, not the
		// value's class, decides the element name.
		return new JAXBElement<ActionType>(_Action_QNAME, ActionType.class, null, value);
	}

	/**
	 * substitutionHeadName ties artifact-action to the action head, so an artifact-action element
	 * may appear wherever the schema allows action.
	 */
	@XmlElementDecl(namespace = "http://oracle.com/schema/opatch/Automation", name = "artifact-action", substitutionHeadNamespace = "http://oracle.com/schema/opatch/Automation", substitutionHeadName = "action")
	public JAXBElement<ArtifactAction> createArtifactAction(ArtifactAction value) {
		return new JAXBElement<ArtifactAction>(_ArtifactAction_QNAME,
				ArtifactAction.class, null, value);
	}

	@XmlElementDecl(namespace = "http://oracle.com/schema/opatch/Automation", name = "manual-action", substitutionHeadNamespace = "http://oracle.com/schema/opatch/Automation", substitutionHeadName = "action")
	public JAXBElement<ManualAction> createManualAction(ManualAction value) {
		return new JAXBElement<ManualAction>(_ManualAction_QNAME,
				ManualAction.class, null, value);
	}

	@XmlElementDecl(namespace = "http://oracle.com/schema/opatch/Automation", name = "rcu-apply", substitutionHeadNamespace = "http://oracle.com/schema/opatch/Automation", substitutionHeadName = "action")
	public JAXBElement<RcuApply> createRcuApply(RcuApply value) {
		return new JAXBElement<RcuApply>(_RcuApply_QNAME, RcuApply.class, null,value);
	}

	@XmlElementDecl(namespace = "http://oracle.com/schema/opatch/Automation", name = "rcu-rollback", substitutionHeadNamespace = "http://oracle.com/schema/opatch/Automation", substitutionHeadName = "action")
	public JAXBElement<RcuRollback> createRcuRollback(RcuRollback value) {
		return new JAXBElement<RcuRollback>(_RcuRollback_QNAME, RcuRollback.class, null, value);
	}

	@XmlElementDecl(namespace = "http://oracle.com/schema/opatch/Automation", name = "oms-lifecycle-action", substitutionHeadNamespace = "http://oracle.com/schema/opatch/Automation", substitutionHeadName = "action")
	public JAXBElement<OmsLifecycleAction> createOmsLifecycleAction(OmsLifecycleAction value) {
		return new JAXBElement<OmsLifecycleAction>(_OmsLifecycleAction_QNAME,OmsLifecycleAction.class, null, value);
	}

	@XmlElementDecl(namespace = "http://oracle.com/schema/opatch/Automation", name = "agent-lifecycle-action", substitutionHeadNamespace = "http://oracle.com/schema/opatch/Automation", substitutionHeadName = "action")
	public JAXBElement<AgentLifecycleAction> createAgentLifecycleAction(AgentLifecycleAction value) {
		return new JAXBElement<AgentLifecycleAction>(_AgentLifecycleAction_QNAME, AgentLifecycleAction.class, null, value);
	}

	@XmlElementDecl(namespace = "http://oracle.com/schema/opatch/Automation", name = "agent-blackout", substitutionHeadNamespace = "http://oracle.com/schema/opatch/Automation", substitutionHeadName = "action")
	public JAXBElement<AgentBlackout> createAgentBlackout(AgentBlackout value) {
		return new JAXBElement<AgentBlackout>(_AgentBlackout_QNAME, AgentBlackout.class, null, value);
	}

	/**
	 * oms-register and oms-deregister use different QNames but classes with the same four fields
	 * in the same order, so only the element name tells the two apart in XML.
	 */
	@XmlElementDecl(namespace = "http://oracle.com/schema/opatch/Automation", name = "oms-register", substitutionHeadNamespace = "http://oracle.com/schema/opatch/Automation", substitutionHeadName = "action")
	public JAXBElement<OmsRegister> createOmsRegister(OmsRegister value) {
		return new JAXBElement<OmsRegister>(_OmsRegister_QNAME, OmsRegister.class, null, value);
	}

	@XmlElementDecl(namespace = "http://oracle.com/schema/opatch/Automation", name = "oms-deregister", substitutionHeadNamespace = "http://oracle.com/schema/opatch/Automation", substitutionHeadName = "action")
	public JAXBElement<OmsDeregister> createOmsDeregister(OmsDeregister value) {
		return new JAXBElement<OmsDeregister>(_OmsDeregister_QNAME,OmsDeregister.class, null,value);
	}

	@XmlElementDecl(namespace = "http://oracle.com/schema/opatch/Automation", name = "command-action", substitutionHeadNamespace = "http://oracle.com/schema/opatch/Automation", substitutionHeadName = "action")
	public JAXBElement<CommandAction> createCommandAction(CommandAction value) {
		return new JAXBElement<CommandAction>(_CommandAction_QNAME,CommandAction.class, null,value);
	}

	@XmlElementDecl(namespace = "http://oracle.com/schema/opatch/Automation", name = "lifecycle-action", substitutionHeadNamespace = "http://oracle.com/schema/opatch/Automation", substitutionHeadName = "action")
	public JAXBElement<LifecycleAction> createLifecycleAction(LifecycleAction value) {
		return new JAXBElement<LifecycleAction>(_LifecycleAction_QNAME, LifecycleAction.class, null, value);
	}

	@XmlElementDecl(namespace = "http://oracle.com/schema/opatch/Automation", name = "apply-sql-action", substitutionHeadNamespace = "http://oracle.com/schema/opatch/Automation", substitutionHeadName = "action")
	public JAXBElement<ApplySqlAction> createApplySqlAction(ApplySqlAction value) {
		return new JAXBElement<ApplySqlAction>(_ApplySqlAction_QNAME,ApplySqlAction.class, null, value);
	}

	@XmlElementDecl(namespace = "http://oracle.com/schema/opatch/Automation", name = "opatch-action", substitutionHeadNamespace = "http://oracle.com/schema/opatch/Automation", substitutionHeadName = "action")
	public JAXBElement<OpatchAction> createOpatchAction(OpatchAction value) {
		return new JAXBElement<OpatchAction>(_OpatchAction_QNAME,OpatchAction.class, null, value);
	}

	@XmlElementDecl(namespace = "http://oracle.com/schema/opatch/Automation", name = "deploy-action", substitutionHeadNamespace = "http://oracle.com/schema/opatch/Automation", substitutionHeadName = "action")
	public JAXBElement<DeployAction> createDeployAction(DeployAction value) {
		return new JAXBElement<DeployAction>(_DeployAction_QNAME,DeployAction.class, null, value);
	}

	@XmlElementDecl(namespace = "http://oracle.com/schema/opatch/Automation", name = "J2EE-lifecycle-action", substitutionHeadNamespace = "http://oracle.com/schema/opatch/Automation", substitutionHeadName = "action")
	public JAXBElement<J2EELifecycleAction> createJ2EELifecycleAction(J2EELifecycleAction value) {
		return new JAXBElement<J2EELifecycleAction>(_J2EELifecycleAction_QNAME, J2EELifecycleAction.class, null, value);
	}

	/**
	 * A new action element follows the same three-part pattern seen here: a QName constant, a
	 * no-argument factory method, and an annotated one-argument method naming action as its
	 * substitution head.
	 */
	@XmlElementDecl(namespace = "http://oracle.com/schema/opatch/Automation", name = "oms-rep-manager", substitutionHeadNamespace = "http://oracle.com/schema/opatch/Automation", substitutionHeadName = "action")
	public JAXBElement<OmsRepManager> createOmsRepManager(OmsRepManager value) {
		return new JAXBElement<OmsRepManager>(_OmsRepManager_QNAME, OmsRepManager.class, null, value);
	}
}
