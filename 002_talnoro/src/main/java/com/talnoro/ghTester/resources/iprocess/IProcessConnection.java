/*
 * Connects to an iProcess node: it builds a BPM node model from a named schema and compiles BPM
 * action definitions into runtime actions. The model is built on the first getModel call. rebuild
 * runs a schema refresh job, then builds the model from the refreshed schema, or uses an empty
 * model if there is no schema. appendDefinitionActions picks a private compile method by
 * definition type. Each compile method gets a fresh connection from getProvider and adds runtime
 * action nodes, often followed by a ValidateAction, to the parent. It records failures on the
 * CompileContext and returns false. Equality and hashing use only the connection info.
 */
package com.talnoro.ghTester.resources.iprocess;

import com.talnoro.a3.a3utils.MessageCompilationUtils;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.messagetype.MessageType;
import com.talnoro.ghTester.bpm.action.BpmValidationConsoleEventFactory;
import com.talnoro.ghTester.bpm.action.CloseCaseActionDefinition;
import com.talnoro.ghTester.bpm.action.CloseCaseProperties;
import com.talnoro.ghTester.bpm.action.ProcessTaskActionDefinition;
import com.talnoro.ghTester.bpm.action.ProcessTaskProperties;
import com.talnoro.ghTester.bpm.action.RetrieveCaseActionDefinition;
import com.talnoro.ghTester.bpm.action.RetrieveCaseConsoleEventFactory;
import com.talnoro.ghTester.bpm.action.RetrieveCaseProperties;
import com.talnoro.ghTester.bpm.action.RetrieveTaskActionDefinition;
import com.talnoro.ghTester.bpm.action.RetrieveTaskConsoleEventFactory;
import com.talnoro.ghTester.bpm.action.RetrieveTaskProperties;
import com.talnoro.ghTester.bpm.action.StartCaseActionDefinition;
import com.talnoro.ghTester.bpm.action.StartCaseConsoleEventFactory;
import com.talnoro.ghTester.bpm.action.StartCaseProperties;
import com.talnoro.ghTester.bpm.action.TriggerEventActionDefinition;
import com.talnoro.ghTester.bpm.action.TriggerEventProperties;
import com.talnoro.ghTester.bpm.core.BPMActionDefinition;
import com.talnoro.ghTester.bpm.model.BPMFactory;
import com.talnoro.ghTester.bpm.model.BPMNodeInfo;
import com.talnoro.ghTester.bpm.model.BPMNodeModel;
import com.talnoro.ghTester.bpm.model.BPMNodeModelProvider;
import com.talnoro.ghTester.bpm.runtime.BPMActionUtils;
import com.talnoro.ghTester.domainmodel.utils.DomainModelUtils;
import com.talnoro.ghTester.engine.Action;
import com.talnoro.ghTester.engine.Node;
import com.talnoro.ghTester.environment.model.EnvironmentUtils;
import com.talnoro.ghTester.gui.CompileContext;
import com.talnoro.ghTester.project.ProjectTagDataStore;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.project.registries.IProcessConnectionRegistry;
import com.talnoro.ghTester.resources.iprocess.schema.IProcessSystemFieldsSchemaSource;
import com.talnoro.ghTester.runtime.actions.ValidateAction;
import com.talnoro.ghTester.runtime.actions.iprocess.IProcessCloseCaseAction;
import com.talnoro.ghTester.runtime.actions.iprocess.IProcessProcessWorkItemAction;
import com.talnoro.ghTester.runtime.actions.iprocess.IProcessRetrieveCaseAction;
import com.talnoro.ghTester.runtime.actions.iprocess.IProcessRetrieveWorkItemAction;
import com.talnoro.ghTester.runtime.actions.iprocess.IProcessStartCaseAction;
import com.talnoro.ghTester.runtime.actions.iprocess.IProcessTriggerEventAction;
import com.talnoro.iprocess.nls.GHMessages;
import com.talnoro.schema.AssocDef;
import com.talnoro.schema.Definition;
import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaProvider;
import com.talnoro.schema.StaticSchemaProvider;
import com.talnoro.schema.refresh.SchemaRefreshJob;
import com.talnoro.tags.TagDataStoreTagReplacer;
import com.talnoro.tags.TagNotFoundException;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.logging.Logger;

/**
 * An iProcess to which a connection can be made - it provides the model schema
 */
public class IProcessConnection implements BPMNodeModelProvider {
	/**
	 * Connection details; the only field that equals and hashCode compare.
	 */
	private final BPMNodeInfo          m_info;
	/**
	 * Name of the schema that rebuild refreshes and then reads; getProvider sets it to the
	 * environment's physical binding of the logical resource.
	 */
	private final String               m_schemaName;
	/**
	 * Cached model, null until getModel or rebuild succeeds; as a transient field it is skipped by
	 * Java serialization, so a deserialized instance rebuilds it on first getModel.
	 */
	private transient BPMNodeModel     m_model;
	
	/**
	 * Stores both values as given and does no work; the model is built later, on first demand.
	 */
	public IProcessConnection(BPMNodeInfo info, String schemaName) {
		m_info = info;
		m_schemaName = schemaName;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		IProcessConnection other = (IProcessConnection) obj;
		if (m_info == null) {
			if (other.m_info != null) {
				return false;
			}
		} else if (!m_info.equals(other.m_info)) {
			return false;
		}
		return true;
	}

	public BPMNodeInfo getConnectionInfo() {
		return m_info;
	}

	@Override
	public BPMNodeModel getModel() {
		if (m_model == null) {
			rebuild();
		}
		return m_model;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((m_info == null) ? 0 : m_info.hashCode());
		return result;
	}

	/**
	 * Non-forced rebuild; the force flag is passed unchanged to the refresh job.
	 */
	public void rebuild() {
		rebuild(false);
	}
	
	/**
	 * On success m_model is replaced. On any failure m_model keeps its previous value, which is
	 * null on a first attempt or the last good model otherwise.
	 */
	public void rebuild(boolean force) {
		try {
			// Lazy construct model for easy access.
			SchemaProvider provider = StaticSchemaProvider.getSchemaProvider();
			SchemaRefreshJob.Builder j = new SchemaRefreshJob.Builder(provider);
			j.schemaName(m_schemaName);
			j.force(force);
			j.execute();
			// Reads from the same provider instance the refresh job was built with, so it sees
			// whatever that job loaded.
			Schema schema = provider.getSchema(m_schemaName);
			// A missing schema gives an empty, non-null model rather than leaving m_model unset.
			if (schema != null) {
				m_model = IProcessUtilsFactory.getUtils().createModel(schema);
			} else {
				Logger.getLogger(IProcessConnection.class.getName()).warning(new StringBuilder().append("No schema available for ").append(m_schemaName).append(" using empty model.").toString()); //$NON-NLS-1$ //$NON-NLS-2$
				m_model = BPMFactory.getInstance().makeNodeModel();
			}
		} catch (Throwable t) {
			Logger.getLogger(IProcessConnection.class.getName()).warning("iProcess Exception whilst building model"); //$NON-NLS-1$
		}
	}

	@Override
	public Collection<? extends Collection<String>> getSearchOperators() {
		return Arrays.asList( Arrays.asList( "=", "<>", ">","<","<=",">=","?" ), Arrays.asList( "AND", "OR" ) ); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public Collection<String> getTaskSearchParameters() {
		return getAssocDefNames("workItemSystemFields"); //$NON-NLS-1$
	}

	/**
	 * Collects the child AssocDef names of the named definition, in child order. A missing schema,
	 * a missing definition or any throwable returns the list as it stands: empty, or partly filled
	 * if the failure happens mid-loop.
	 */
	private Collection<String> getAssocDefNames(String definitionID) {
		List<String> fieldNames = new ArrayList<>();
		try {
			Schema schema = StaticSchemaProvider.getSchemaProvider().getSchema(IProcessSystemFieldsSchemaSource.SCHEMA_TYPE.text());
			if (schema != null) {
				Definition def = schema.getDefinitions().getChild(definitionID);
				if (def != null) {
					for (AssocDef ad : def.getChildrenRO()) {
						fieldNames.add(ad.getName());
					}
					// Same list the fall-through return gives; returning here just skips the rest.
					return fieldNames;
				}
			}
		} catch (Throwable t) {
		}
		return fieldNames;
	}

	@Override
	public MessageType getTaskHeader() {
		return BPMFactory.getInstance().makeMessageType(IProcessSystemFieldsSchemaSource.SCHEMA_TYPE.text(), "workItemHeaderFields"); //$NON-NLS-1$
	}
	
	@Override
	public MessageType getCaseHeader() {
		return BPMFactory.getInstance().makeMessageType(IProcessSystemFieldsSchemaSource.SCHEMA_TYPE.text(), "caseHeaderFields"); //$NON-NLS-1$
	}
	
	@Override
	public Collection<String> getCaseSearchParameters() {
		return getAssocDefNames("caseSystemFields"); //$NON-NLS-1$
	}
	
	@Override
	public boolean appendDefinitionActions(BPMActionDefinition<?, ?> actionDefintion, Node<Action> parent, final CompileContext context) {
		boolean success = true;
		if (actionDefintion instanceof CloseCaseActionDefinition) {
			CloseCaseActionDefinition def = (CloseCaseActionDefinition) actionDefintion;
			success = compileCloseCase(def, parent, context);
		} else if (actionDefintion instanceof RetrieveTaskActionDefinition) {
			RetrieveTaskActionDefinition def = (RetrieveTaskActionDefinition) actionDefintion;
			success = compileRetrieveTask(def, parent, context);
		} else if (actionDefintion instanceof ProcessTaskActionDefinition) {
			ProcessTaskActionDefinition def = (ProcessTaskActionDefinition) actionDefintion;
			success = compileProcessTask(def, parent, context);
		} else if (actionDefintion instanceof RetrieveCaseActionDefinition) {
			RetrieveCaseActionDefinition def = (RetrieveCaseActionDefinition) actionDefintion;
			success = compileRetrieveCase(def, parent, context);
		} else if (actionDefintion instanceof StartCaseActionDefinition) {
			StartCaseActionDefinition def = (StartCaseActionDefinition) actionDefintion;
			success = compileStartCase(def, parent, context);
		} else if (actionDefintion instanceof TriggerEventActionDefinition){
			 TriggerEventActionDefinition def= (TriggerEventActionDefinition)actionDefintion;
			 success = compileTriggerEvent(def, parent, context);
		} else {
			context.addCompileError(actionDefintion, GHMessages.IProcessConnection_runtimeSupportNotYetAvailableException);
			success = false;
		}
		return success;
	}
	
	/**
	 * <p>Compiles a Close Case action.<br>
	 * Add an action to parent that will execute the specified Close Case action on this connection.</p>
	 * @param def the closeCase action details
	 * @param parent the parent {@link Node}
	 */
	private boolean compileCloseCase(CloseCaseActionDefinition def, Node<Action> parent, CompileContext context) {
		// The resource ID may be null when no iProcess node is set; getProvider is still called
		// and the null case is reported in the else branch.
		final String iprocessNodeID = def.getProperties().getBPMDomainResourceID();
		IProcessConnection p = getProvider(def.getProject(), context, iprocessNodeID);
		
        if (p != null)
        {
        	String resolvedIdentity = null;
        	// An identity starting with "%" is treated as a tag expression and resolved against
        	// the compiled tag data store; appending "" converts the returned value to its String
        	// form.
        	if (def.getProperties().getIdentity().startsWith("%")) {
        		TagDataStoreTagReplacer replacer = new TagDataStoreTagReplacer(context.getCompiledTagDataStore());
        		try {
					resolvedIdentity = replacer.processTaggedString(def.getProperties().getIdentity()) + "";
        		} catch (TagNotFoundException tnfe) {
        			context.addCompileError(def, tnfe.getMessage(), tnfe);
				}
        	} else {
        		resolvedIdentity = def.getProperties().getIdentity();
        	}
            parent.addNode(new IProcessCloseCaseAction(def, p, resolvedIdentity, def.getProperties().getIdentityType(),
            		def.getProperties().getProcedure(), def.getProperties().getCaseId()));
            return true;
        }
        else
        {
        	// Two messages: no node configured (null ID), or a configured ID that matched no
        	// connection, which names the reference's last known resource path.
        	String msg = null;
        	if (iprocessNodeID == null) {
        		msg = GHMessages.IProcessConnection_noIProcessNodeDefined1;
        	} else {
        		msg = MessageFormat.format(GHMessages.IProcessConnection_invalidIProcessConn1,
	        		def.getProperties().getBPMDomainResourceReference().getLastKnownResourcePath());
        	}
        	context.addCompileError(def, msg);
            return false;
        }
	}

	/**
	 * <p>Compiles a Retrieve Task action.<br>
	 * Add an action to parent that will execute the specified Retrieve Task action on this
	 * connection.</p>
	 * @param def the retrieveTask action details
	 * @param parent the parent {@link Node}
	 */
	private boolean compileRetrieveTask(final RetrieveTaskActionDefinition def, Node<Action> parent, final CompileContext context) {
		// Defines two context variables, the message context ID and "workItem_" plus the
		// definition ID (ID "A1" gives "workItem_A1"); compileProcessTask builds the same name
		// from its linked action ID to reach this work item.
		final String iprocessNodeID = def.getProperties().getBPMDomainResourceID();
		try {
			final IProcessConnection p = getProvider(def.getProject(), context, iprocessNodeID);
			if (p != null) {
				final String workItemVar = new StringBuilder().append("workItem_").append(def.getID()).toString(); //$NON-NLS-1$
				final String msgVar = BPMActionUtils.createMessageContextID(context, def);
				// Returns false without adding its own compile error here.
				if (msgVar == null) {
					return false;
				}

				// Checked before either variable is defined, so a clash defines neither and adds
				// nothing to parent.
				if (context.isVarDefined(workItemVar)){
					context.addCompileError(def, MessageFormat.format(GHMessages.IProcessConnection_notUnique, workItemVar));
					return false;
				}
				
				context.defineVar(msgVar);
				context.defineVar(workItemVar);
				final String retryTimeout = def.getProperties().getRetryTimeout();

				final IProcessRetrieveWorkItemAction processWorkItemAction = new IProcessRetrieveWorkItemAction(
						def, p, def.getProperties().getIdentity(), def.getProperties().getIdentityType(),
						def.getProperties().getQueue(), def.getProperties().getProcedure(),
						def.getProperties().getStep(), def.getProperties().getStepShortDescription(),
						def.getProperties().getFilterExpression(),
						def.getProperties().isRetainLock(),
						def.getProperties().isRetry(),
						def.getProperties().getRetryInterval(),
						retryTimeout,
						msgVar,
						workItemVar);
				final MessageFieldNode head = def.getProperties().getHeader();
				final MessageFieldNode body = def.getProperties().getBody();
				
				// The retrieve action is not added to parent directly here; it goes to setupFilter
				// along with parent, the retry timeout, header and body.
				BPMActionUtils.setupFilter(parent, def, msgVar, retryTimeout, processWorkItemAction, head, body);
				
				ValidateAction valAction = BPMActionUtils.setupValidate(def, msgVar, head, body);
				// The event factory is wrapped for BPM validation console output, so the validate
				// step reports as a Retrieve Task.
				valAction.setEventFactory(BpmValidationConsoleEventFactory.create(new RetrieveTaskConsoleEventFactory()));
				
				// With validation disabled, the validate action is kept but switched to store-only
				// mode.
				if (BPMActionUtils.isDisableValidation(context)){
					valAction.setOnlyStoreActions(true);
				}
				
				// Added after setupFilter has run, so it comes after any nodes setupFilter added
				// to the same parent.
				parent.addNode(valAction);
				return true;
			}
			// Reached only when no connection was found; the error names the last known resource
			// path.
			context.addCompileError(def, MessageFormat.format(GHMessages.IProcessConnection_invalidIProcessConn2, def.getProperties().getBPMDomainResourceReference().getLastKnownResourcePath()));
		} catch (TagNotFoundException ex) {
			context.addCompileError(def, ex.getMessage(), ex);
		}
		return false;
	}
	
	/**
	 * <p>Compiles a Process Task action.<br>
	 * Add an action to parent that will execute the specified Process Task action on this
	 * connection.</p>
	 * @param def the processTask action details
	 * @param parent the parent {@link Node}
	 */
	private boolean compileProcessTask(final ProcessTaskActionDefinition def, Node<Action> parent, final CompileContext context) {
		// The connection node comes from the linked Retrieve Task, found by ID in the containing
		// test, not from this definition's own properties.
		String linkedActionID = def.getProperties().getLinkedRetrieveTaskActionDefinitionID();
		RetrieveTaskActionDefinition linkedAction = null;
		try {
		linkedAction = (RetrieveTaskActionDefinition) def.getContainingTest().getActionDefinitionFromID(linkedActionID);
		} catch (Exception e) {}
		final String iprocessNodeID = linkedAction.getProperties().getBPMDomainResourceID();
		
		try {
			IProcessConnection p = getProvider(def.getProject(), context, iprocessNodeID);
			// Unlike the other compile methods, a missing connection here returns false without a
			// compile error.
			if (p == null) {
				return false;
			}
			MessageFieldNode settings = def.getProperties().getTaskData();
			// Task data is compiled once at compile time, and the result goes to the runtime
			// action.
			MessageCompilationUtils.MessageCompilationResults caseDataPreCompile = MessageCompilationUtils.compileMessage(settings);
			
			final IProcessProcessWorkItemAction pwia = new IProcessProcessWorkItemAction(
					def,
					p,
					linkedAction,
					def.getProperties().getLockOption(),
					settings,
					new StringBuilder().append("workItem_").append(def.getProperties().getLinkedRetrieveTaskActionDefinitionID()).toString(), //$NON-NLS-1$
					caseDataPreCompile);
			parent.addNode(pwia);
			// Setting this after addNode still affects the added node, because pwia is the same
			// object reference.
			if (BPMActionUtils.isDisableValidation(context)){
				pwia.setValidateMessage(false);
			}
			
			return true;
		} catch (TagNotFoundException ex) {
			context.addCompileError(def, ex.getMessage(), ex);
		}
		return false;
	}
	


	/**
	 * <p>Compiles a Retrieve Case action.<br>
	 * Add an action to parent that will execute the specified Retrieve Case action on this
	 * connection.</p>
	 * @param def the retrieveCase action details
	 * @param parent the parent {@link Node}
	 */
	private boolean compileRetrieveCase(final RetrieveCaseActionDefinition def, Node<Action> parent, final CompileContext context) {
		// Like Retrieve Task but with no work-item variable; the action gets the top-level body
		// field names from getFieldNames.
		final String iprocessNodeID = def.getProperties().getBPMDomainResourceID();
		
		try {
			final IProcessConnection p = getProvider(def.getProject(), context, iprocessNodeID);
			if (p != null) {
				final String msgVar = BPMActionUtils.createMessageContextID(context, def);
				if (msgVar == null) {
					return false;
				}
					
				final String retryTimeout = def.getProperties().getRetryTimeout();
				
				final IProcessRetrieveCaseAction retrieveCaseAction = new IProcessRetrieveCaseAction(
						def, 
						p, 
						def.getProperties().getIdentity(), 
						def.getProperties().getIdentityType(), 
						def.getProperties().getProcedure(),
						def.getProperties().getFilterText(),
						def.getProperties().isRetry(),
						def.getProperties().getRetryInterval(),
						retryTimeout,
						msgVar,
						getFieldNames(def));
				
				final MessageFieldNode head = def.getProperties().getHeader();
				final MessageFieldNode body = def.getProperties().getBody();
				
				// As in compileRetrieveTask, the retrieve action goes to setupFilter rather than
				// being added to parent here.
				BPMActionUtils.setupFilter(parent, def, msgVar, retryTimeout, retrieveCaseAction, head, body);
				
				ValidateAction valAction = BPMActionUtils.setupValidate(def, msgVar, head, body);
				valAction.setEventFactory(BpmValidationConsoleEventFactory.create(new RetrieveCaseConsoleEventFactory()));
				
				if (BPMActionUtils.isDisableValidation(context)){
					valAction.setOnlyStoreActions(true);
				}
				
				parent.createNode(valAction); 
				return true;
			}
			context.addCompileError(def, MessageFormat.format(GHMessages.IProcessConnection_invalidIProcessConn3, def.getProperties().getBPMDomainResourceReference().getLastKnownResourcePath()));
		} catch (TagNotFoundException ex) {
			context.addCompileError(def, ex.getMessage(), ex);
		}
		return false;
	}

	/**
	 * <p>Compiles a Start Case action.<br>
	 * Add an action to parent that will execute the specified Start Case action on this
	 * connection.</p>
	 * @param def the startCase action details
	 * @param parent the parent {@link Node}
	 */
	private boolean compileStartCase(final StartCaseActionDefinition def, Node<Action> parent, final CompileContext context) {
		// Header and body are compiled once; the body result is shared by the start action and its
		// ValidateAction.
		final String iprocessNodeID = def.getProperties().getBPMDomainResourceID();

		try {
			final IProcessConnection p = getProvider(def.getProject(), context, iprocessNodeID);
			if (p != null) {
				final String msgVar = BPMActionUtils.createMessageContextID(context, def);
				if (msgVar == null) {
					return false;
				}

				MessageFieldNode settings = def.getProperties().getHeader();
				MessageFieldNode message = def.getProperties().getBody();
				
				MessageCompilationUtils.MessageCompilationResults headerPreCompile = MessageCompilationUtils.compileMessage(settings);
				MessageCompilationUtils.MessageCompilationResults caseDataPreCompile = MessageCompilationUtils.compileMessage(message);
				
				final IProcessStartCaseAction sca = new IProcessStartCaseAction(def, 
						p, 
						def.getProperties().getIdentity(), 
						def.getProperties().getIdentityType(), 
						def.getProperties().getProcedure(),
						def.getProperties().getInitialStep(), 
						def.getProperties().getStepShortDescription(),
						def.getProperties().getCaseDescription(),
						message,
						msgVar, 
						caseDataPreCompile);
				
				// The start action is added first and the ValidateAction after it, so both run in
				// that order under parent.
				parent.addNode(sca);
				// Disabling validation here only stops the start action from validating its
				// message; the ValidateAction below is store-only either way.
				if (BPMActionUtils.isDisableValidation(context)){
					sca.setValidateMessage(false);
				}
				
				// Gets the same header and body nodes and their precompiled results; the null and
				// false arguments are passed as fixed values.
				ValidateAction valAction = new ValidateAction(def, msgVar, settings, message, 
						null, false,
						headerPreCompile, caseDataPreCompile);
				valAction.setEventFactory(BpmValidationConsoleEventFactory.create(new StartCaseConsoleEventFactory()));
				// Both store-only flags are always set, so this step only stores values from the
				// header and body.
				valAction.setOnlyStoreActionsOnHeader(true);
				valAction.setOnlyStoreActions(true);
				
				parent.addNode(valAction);
				return true;
			}
			// Same two error forms as compileCloseCase: no node configured, or no connection for
			// the configured node.
			String msg = null;
			if (iprocessNodeID == null) {
				msg = GHMessages.IProcessConnection_noIProcessNodeDefined2;
			} else {
				msg = MessageFormat.format(GHMessages.IProcessConnection_invalidIProcessConn4,
				def.getProperties().getBPMDomainResourceReference().getLastKnownResourcePath());
			}
			context.addCompileError(def, msg);
		} catch (TagNotFoundException ex) {
			context.addCompileError(def, ex.getMessage(), ex);
		}
		return false;
	}
	
	/**
	 * <p>Compiles a Trigger Event  action.<br>
	 * Add an action to parent that will execute the specified Trigger Event action on this
	 * connection.</p>
	 * @param def the TriggerEvent action details
	 * @param parent the parent {@link Node}
	 */
	private boolean compileTriggerEvent(final TriggerEventActionDefinition def, Node<Action> parent, final CompileContext context) {
		
			// getProvider's connection is replaced by a second one: its already transformed info
			// is transformed again with a new project tag store, and the same physical binding is
			// used.
			final String iprocessNodeID = def.getProperties().getBPMDomainResourceID();
			try {
				IProcessConnection p = getProvider(def.getProject(), context, iprocessNodeID);
				if (p != null) {
					p = new IProcessConnection(IProcessAPIUtils.transform(p.getConnectionInfo(),
							new ProjectTagDataStore(def.getProject())),
							EnvironmentUtils.getPhysicalBinding(iprocessNodeID, context.getEnvironment())
							);
					final MessageFieldNode settings = def.getProperties().getBody();
					// The body is compiled once here and passed to the trigger action with the raw
					// body node.
					MessageCompilationUtils.MessageCompilationResults caseDataPreCompile = MessageCompilationUtils.compileMessage(settings);
				
					// An empty string is passed where the other compile methods pass a message
					// context ID, and no context variable is defined.
					final IProcessTriggerEventAction tea = new IProcessTriggerEventAction(def, p, def.getProperties().getIdentity(), def.getProperties().getIdentityType(), def.getProperties().getProcedure(), def.getProperties().getEventStep(), def.getProperties().getStepShortDescription(), def.getProperties().getFilterExpression(), settings, "", caseDataPreCompile); //$NON-NLS-1$
					parent.addNode(tea);
					return true;
				} 
				// This error names the last known resource name, where the other compile methods
				// use the resource path.
				context.addCompileError(def, MessageFormat.format(GHMessages.IProcessConnection_invalidIProcessConn5, def.getProperties().getBPMDomainResourceReference().getLastKnownResourceName()));
			} catch (TagNotFoundException ex) {
				context.addCompileError(def, ex.getMessage(), ex);
			}

		return false;
	}

	/**
	 * Resolves the logical resource ID through the project's "iprocess" registry for the current
	 * environment and application model, and returns null when no instance matches. Otherwise it
	 * returns a new connection whose info has been transformed with the project's tag data store
	 * and whose schema name is the environment's physical binding. That connection builds its
	 * model only on getModel.
	 */
	private IProcessConnection getProvider(Project project, CompileContext context, String logicalResourceID) {
		final IProcessConnectionRegistry registry = (IProcessConnectionRegistry) project.getRegistry("iprocess"); //$NON-NLS-1$
		// Any lookup failure in this call goes to the caller, not into the null return.
		final IProcessConnection builder = DomainModelUtils.getInstanceForLogical(registry, logicalResourceID, context.getEnvironment(), project.getApplicationModel()); 
		if (builder == null) {
			return null;
		}
		final BPMNodeInfo nodeInfo = IProcessAPIUtils.transform(builder.getConnectionInfo(), new ProjectTagDataStore(project));
		
		return new IProcessConnection(nodeInfo, EnvironmentUtils.getPhysicalBinding(logicalResourceID, context.getEnvironment()));
	}

	/**
	 * Top-level body field names in child order; a body with no children gives an empty array.
	 */
	private String[] getFieldNames(RetrieveCaseActionDefinition def) {
		List<String> fieldNames = new ArrayList<>();
		for (MessageFieldNode child : def.getProperties().getBody().getChildren()) {
			fieldNames.add(child.getName());
		}
		return fieldNames.toArray(new String[fieldNames.size()]);
	}

	@Override
	public boolean isProcedureSupported() {
		// Constant: procedures are always reported as supported.
		return true;
	}

	@Override
	public boolean isQueueSupported() {
		// Constant: queues are always reported as supported.
		return true;
	}

	public boolean isModelFromBoundEnv() {
		// Constant true; not an interface override, unlike the two support checks above.
		return true;
	}
}
