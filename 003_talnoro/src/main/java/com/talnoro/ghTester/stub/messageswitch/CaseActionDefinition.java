/*
 * Defines one case of a message switch: header and body filter trees, optional decision
 * expressions, stub session properties, and the child actions that run when the case matches. At
 * compile time appendDefinitionActions first checks session keys. It then builds a chain of
 * runtime nodes: an optional session tag data store switch, an optional start-state check, a
 * FilterCaseAction with an optional lookup or decision guard, an optional finish-state wrapper,
 * and a ValidateAction. Finally it appends the child actions and a PassThroughContextAction. The
 * body tree used at runtime comes from BodyOptimiser, which strips and collapses a clone, while
 * saveActionState and restoreActionState persist the same parts under fixed config names.
 */
package com.talnoro.ghTester.stub.messageswitch;

import com.talnoro.a3.a3core.MessageFormatter;
import com.talnoro.a3.a3utils.ActionsToXPath;
import com.talnoro.a3.a3utils.FilterMessageFieldNode;
import com.talnoro.a3.a3utils.FormattedEnvelope;
import com.talnoro.a3.a3utils.MessageActionUtils;
import com.talnoro.a3.a3utils.MessageCompilationUtils;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.a3.a3utils.MessageFormatterManager;
import com.talnoro.a3.a3utils.Part;
import com.talnoro.a3.a3utils.Parts;
import com.talnoro.a3.a3utils.compiletypes.ContentType;
import com.talnoro.a3.a3utils.fieldexpander.CollapsedActions;
import com.talnoro.a3.a3utils.fieldexpander.DefaultCollapseSettings;
import com.talnoro.a3.a3utils.fieldexpander.FieldExpanderUtils;
import com.talnoro.a3.a3utils.nodeformatters.api.FormatterException;
import com.talnoro.a3.a3utils.serialisation.DeserialisationContext;
import com.talnoro.a3.a3utils.serialisation.DeserialisationContextFactory;
import com.talnoro.a3.a3utils.serialisation.MessageFieldNodeConfigSerializer;
import com.talnoro.config.Config;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.MessageActionProcessor;
import com.talnoro.fieldactions.validate.contract.ContractValidateAction;
import com.talnoro.ghTester.engine.Action;
import com.talnoro.ghTester.engine.Node;
import com.talnoro.ghTester.engine.TaskControl;
import com.talnoro.ghTester.gui.ActionDefinition;
import com.talnoro.ghTester.gui.ActionTreeNode;
import com.talnoro.ghTester.gui.CompileContext;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.FailurePathDefinition;
import com.talnoro.ghTester.gui.ResourceDeserialisationContext;
import com.talnoro.ghTester.gui.SendReplyActionDefintion;
import com.talnoro.ghTester.gui.StubDefinition;
import com.talnoro.ghTester.gui.StubProperties;
import com.talnoro.ghTester.gui.TestDataLookupDefinition;
import com.talnoro.ghTester.gui.TestDefinition;
import com.talnoro.ghTester.gui.TestNode;
import com.talnoro.ghTester.gui.TestNodeFilter;
import com.talnoro.ghTester.gui.TransportHeaderSchemaNameSuffix;
import com.talnoro.ghTester.gui.actionconverter.ActionHeaderMigrator;
import com.talnoro.ghTester.gui.decision.DecisionProperties;
import com.talnoro.ghTester.gui.messagecomparison.CaseActionExpectedHandler;
import com.talnoro.ghTester.gui.messagecomparison.ExpectedHandler;
import com.talnoro.ghTester.gui.messagecomparison.ExpectedHandlerProvider;
import com.talnoro.ghTester.gui.resourceviewer.testeditor.ActionDefinitionUtils;
import com.talnoro.ghTester.gui.resourceviewer.testeditor.MessageActionTechnicalViewPartRegistry;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.passthrough.PassThroughContextAction;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.resources.gui.messageactioneditor.MessageDefinition;
import com.talnoro.ghTester.runtime.actions.ActionDefinitionDescriptor;
import com.talnoro.ghTester.runtime.actions.ForwardingActionDefinitionDescriptor;
import com.talnoro.ghTester.runtime.actions.TestDataLookupAction;
import com.talnoro.ghTester.runtime.actions.ValidateAction;
import com.talnoro.ghTester.schema.SchemaUtils;
import com.talnoro.ghTester.stub.session.StubSessionProperties;
import com.talnoro.ghTester.stub.ui.v2.EventHandler;
import com.talnoro.lang.Visitor;
import com.talnoro.rule.RuleCacheRegistry;
import com.talnoro.schema.SchemaProvider;
import com.talnoro.type.NativeTypes;
import com.talnoro.type.Type;
import com.talnoro.utils.throwable.ExceptionUtils;
import com.talnoro.utils.throwable.GHException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang.StringUtils;

/**
 * Serves both as the editable resource shown in the editor and as the compile-time source of
 * runtime actions; its header and body trees are the envelope exposed through getHeader and
 * getBody.
 */
public class CaseActionDefinition extends SwitchChildActionDefinition implements FormattedEnvelope, TransportHeaderSchemaNameSuffix, ExpectedHandlerProvider<CaseActionDefinition> {

	@Override
	public String toString() {
		// Describes the case by its body filter tree alone, so header filters, expressions and
		// session states do not show here.
		return m_bodyFilters.toString();
	}
	/**
	 * Supplies the body tree for getRuntimeObject. The non-optimised form is the live tree. The
	 * optimised form is a clone whose actions are removed or disabled and whose first suitable
	 * subtree is collapsed so its actions run as XPaths.
	 */
	private static final ActionDefinition.ActionOptimiser<MessageFieldNode> BodyOptimiser = new ActionDefinition.ActionOptimiser<MessageFieldNode>() {

		@Override
		public MessageFieldNode getNonOptimisedObject(ActionDefinition def) {
			MessageFieldNode ret = ((CaseActionDefinition)def).m_bodyFilters;
			// Rules from the registry are applied to the live tree itself, so the clone made in
			// getOptimisedObject inherits them.
			RuleCacheRegistry.getInstance().apply(ret, true);
			return ret;
		}

		@Override
		public MessageFieldNode getOptimisedObject(ActionDefinition def, CompileContext cxt) {
			// Cloning keeps the removal, disabling and collapsing below from changing the tree
			// that the editor shows and that saveActionState writes.
			final MessageFieldNode ret = getNonOptimisedObject(def).cloneNode();

			// An AtomicInteger is used because the anonymous visitor can only capture effectively
			// final locals; only whether it is non-zero matters.
			final AtomicInteger validationChangeCount = new AtomicInteger(0);
			// 1. strip assert actions from body
			MessageFieldNodes.doBreadthFirstWalk(ret, new Visitor<MessageFieldNode>(){
				@Override
				public void visit(MessageFieldNode visited) {
					// Removal goes through the iterator so the group can be changed while it is
					// being walked.
					Iterator<FieldAction> faIter = visited.getFieldActionGroup().iterator();
					while(faIter.hasNext()) {
						FieldAction fa = faIter.next();
						// the primary action is kept, but disabled below like the other non-store actions
						if (fa.getOuterType() == 1 && visited.getPrimaryAction() != fa) {
							faIter.remove();
							validationChangeCount.getAndIncrement();
						} else if ( fa.getOuterType() != 2 && fa.isEnabled()) {
							validationChangeCount.getAndIncrement();
							fa.setEnabled(false);
						}
					}
				}});

			// Logs one information line per definition, not per action, when anything was removed
			// or disabled.
			if (validationChangeCount.intValue() != 0) {
				cxt.getCompilationLogger().logInformation(GHMessages.CaseActionDefinition_disabledAssertActionsIn, new Object[]{def.getTechnicalDescription()});
			}

			// look for nodes that can be optimised
			MessageFieldNode root = MessageFieldNodes.doBreadthFirstSearch(ret, node -> (!node.isLeaf() && node.getNodeFormatter()!=null && ActionsToXPath.canGenerateXPaths(node)));
			// Only the first match of the breadth-first search is collapsed: the shallowest
			// non-leaf node that has a node formatter and whose actions can become XPaths. If no
			// node matches, the clone is returned uncollapsed.
			if (root != null) {
				// Enabled actions are gathered before the collapse removes the descendants that
				// hold them, and are re-attached to the collapsed node afterwards.
				CollapsedActions actionsToXPath = ActionsToXPath.collapseEnabledActions(root, cxt.getCompiledTagDataStore());
				// get rid of any actions on descendants of collapsed node
				try {
					// The action and filter counts taken before the collapse are compared
					// afterwards, so the message is logged only when the node's groups actually
					// changed size.
					int actions = root.getFieldActionGroup().size();
					int filters = root.getFilterActionGroup().size();
					FieldExpanderUtils.collapseField(root, new DefaultCollapseSettings(false, false, true, false));
					// After collapsing, the node's content type is set from the collapsed type
					// that MessageFieldNodes reports for it.
					root.setContentType(ContentType.valueOf(MessageFieldNodes.getCollapsedType(root)));
					actionsToXPath.addCollapsedActionsToNode(root);
					if (root.getFieldActionGroup().size() != actions ||
							root.getFilterActionGroup().size() != filters) {
						cxt.getCompilationLogger().logInformation(GHMessages.CaseActionDefinition_convertedActionsToXPathsIn, new Object[]{def.getTechnicalDescription()});
					}
				} catch (FormatterException e) {
					// Whatever happened don't worry: just run uncollapsed actions
					Logger.getLogger(getClass().getName()).log(Level.WARNING, null, e);
					// Besides the JDK log, a compilation warning carries the exception's localized
					// message so the user sees it in the compile output.
					cxt.getCompilationLogger().logWarning(GHMessages.CaseActionDefinition_failedToCollapseNodes, new Object[]{e.getLocalizedMessage()});
				}
			}

			// This clone is what X_addFilterCaseNode and X_createValidateNode receive through
			// getRuntimeObject.
			return ret;
		}};

	/** type of action for the resource factory */
	private static final String ACTION_TYPE = "message_case_action";
	public static final String ICON_URL = "com/talnoro/ghTester/images/caseaction.gif";
	/**
	 * These config names are shared by saveActionState and restoreActionState; renaming one would
	 * stop configs saved under the old name from being read back.
	 */
	private static final String BODY_FILTERS_CONFIG_NAME = "bodyfilters";
	private static final String HEADER_FILTERS_CONFIG_NAME = "headerfilters";
	private static final String ACTIONS_CONFIG_NAME = "childActions";

	/**
	 * Config child name under which the decision properties are saved and looked up.
	 */
	private static final String ELEMENT_FILTER_EXPRESSIONS = "FilterExpressions";
	/**
	 * Header filter tree; stays null when the definition is constructed with a null project.
	 */
	private MessageFieldNode m_headerFilters;
	MessageFieldNode m_bodyFilters; //This is where validation takes place.

	/**
	 * Final and always set, so restoreActionState fills this same instance; an empty set of
	 * expressions means no decision guard.
	 */
	private final DecisionProperties m_filterExpressions = new DecisionProperties();

	/** can be <code>null</code> */
	private StubSessionCaseProperties m_sessionProperties = new StubSessionCaseProperties();

	/**
	 * With a project, both trees are FilterMessageFieldNodes of the native message type. Each is
	 * tagged in its tree context with the project's schema provider and its part, header or body.
	 * With a null project the trees are never created, which is why the save and reference code
	 * checks them for null.
	 */
	public CaseActionDefinition(Project project) {
		super(project);
                if (project != null){
                    m_headerFilters = new FilterMessageFieldNode(null, NativeTypes.MESSAGE.getInstance());
                    m_headerFilters.getTreeContext().put(SchemaProvider.class, project.getSchemaProvider());
                    m_headerFilters.getTreeContext().put(Part.class, Parts.HEADER);
                    m_bodyFilters = new FilterMessageFieldNode(null, NativeTypes.MESSAGE.getInstance());
                    m_bodyFilters.getTreeContext().put(SchemaProvider.class, project.getSchemaProvider());
                    m_bodyFilters.getTreeContext().put(Part.class, Parts.BODY);
                }
	}

	/**
	 * Build a MessageFieldNodes for RIT report type
	 */
	private void buildRITMessageHeader (MessageFieldNode ritMessageHeader) {
		// Adds three string children named MessageType, StatusCode and ReasonPhrase with fixed
		// values; used only for the failure-path reply built in addFailurePathIfConfigured.
		buildMessageFieldNodeChild(ritMessageHeader, NativeTypes.STRING.getInstance(), "MessageType", "http.text.message.type");
		buildMessageFieldNodeChild(ritMessageHeader, NativeTypes.STRING.getInstance(), "StatusCode", "400");
		buildMessageFieldNodeChild(ritMessageHeader, NativeTypes.STRING.getInstance(), "ReasonPhrase",GHMessages.FailurePath_ReasonPhrase);
	}

	private MessageFieldNode buildMessageFieldNodeChild(MessageFieldNode ritMessageHeader, Type type, String childNodeName, String value) {
		// The child is created by the parent so it is of the parent's node kind, then named, given
		// its expression and type, and appended last; the caller ignores the returned node.
		MessageFieldNode childNode = ritMessageHeader.createNewNode();
		childNode.setName(childNodeName);
		childNode.setExpression(value, type);
		ritMessageHeader.addChild(childNode);
		return childNode;
	}

	@SuppressWarnings("unchecked")
    @Override
	protected boolean appendDefinitionActions(Node<Action> parent, CompileContext context) {

		// The session-key check runs first; on failure the error is already recorded in the
		// context and nothing is appended.
		if (!X_isValidSessionKeyTags(context)) {
			return false;
		}

		// Each optional step replaces parent with the node it just created, so later nodes nest
		// under earlier ones and form a chain rather than siblings.
		parent = X_appendSessionTagDataStore(parent);

		final Collection<String> startStates = getStubSessionProperties().getStartStates();
		// A start-state check is added only when start states exist and the case belongs to a
		// stub; inside a plain test, start states are not enforced here.
		final boolean isStartStub = !startStates.isEmpty() && getContainingTest() instanceof StubDefinition;
		if( isStartStub ) {
			parent = parent.createNode(new StartStateAction(this, null, TaskControl.BREAK, startStates));
		}

		final SwitchActionDefinition switchAd = getParent();
		// The switch's ID names the variable holding the incoming message; both the filter and the
		// validate actions receive it.
		final String msgVar = switchAd.getID();
		final MessageFormatter formatter = MessageFormatterManager.getFormatter(getFormatter());

		// A one-element array used as an out parameter: X_addFilterCaseNode sets it when a guard
		// is present, and the value then picks the validate phaser.
		final boolean[] storesRunAlready = new boolean[1];
		// Copied into a new list because X_addFilterCaseNode may swap its contents for a lookup's
		// found or not-found path.
		final List<TestNode> childActions = new ArrayList<TestNode>(getRoot().getChildArray());
		parent = X_addFilterCaseNode(context, parent, msgVar, formatter, childActions, storesRunAlready);
		// A null result means the guarding lookup action failed to compile.
		if(parent == null) {
			return false;
		}

		// With a finish state, the validate action and all child actions nest under
		// ExecuteCaseSubTreeAndFinalStateAction.
		final String finish = getStubSessionProperties().getFinishState();
		if( finish != null ) {
			parent = parent.createNode(new ExecuteCaseSubTreeAndFinalStateAction(finish));
		}

		try {
			final ValidateAction validateAction = X_createValidateNode(context, msgVar, formatter, storesRunAlready[0]);
			/**
			 * If a Stub is selected, its "Include contract validation" option is set and
			 * validation is not disabled, a Contract Validation action is added to the body.
			 */
			addContractValidateActionIfConfigured(validateAction.isOnlyStoreActions());
			// The validate node is created under the current node but not assigned to parent, so
			// the child actions become its siblings, not its children.
			parent.createNode(validateAction);
		} catch (final GHException e) {
			// A GHException, such as the one for SOAP header actions in the body, becomes a
			// compile error on this definition and stops compilation of the case.
			context.addCompileError(this, ExceptionUtils.throwableToString(e), e);
			return false;
		}

		return X_addChildNodes(parent, childActions, context);
	}

	/**
	 * Acts only in stubs that ask for contract validation, and only when validation is not limited
	 * to store actions. It starts at the right-most leaf of the payload and climbs to the nearest
	 * node with a formatter. It then enables primary actions from that node's first child up to
	 * the top, and adds a ContractValidateAction for that child's associated definition ID. It
	 * edits the tree returned by getBody.
	 */
	private void addContractValidateActionIfConfigured(final boolean isOnlyStoreActions) {
		if (getContainingTest() instanceof StubDefinition) {
			final StubProperties stubProperties = ((StubDefinition) getContainingTest()).getProperties();

			if (!isOnlyStoreActions && stubProperties.isIncludeContractValidationOption()) {
				final ContractValidateAction contractValidationAction = new ContractValidateAction();
				final MessageFieldNode nodeToApplyContactValidations = MessageFormatterManager.getPayload(getBody());
				nodeToApplyContactValidations.getPrimaryAction().setEnabled(true);

				MessageFieldNode lastNodeFormatterNode = getRightMostChildNode(nodeToApplyContactValidations);
				while (lastNodeFormatterNode != null && lastNodeFormatterNode.getNodeFormatter() == null) {
					lastNodeFormatterNode = lastNodeFormatterNode.getParent();
				}
				if (lastNodeFormatterNode == null) {
					// No node on the path up from the right-most leaf has a formatter, so there is
					// nothing to attach the action to.
					return;
				}

				// Adding is skipped when the first child's group already contains an action equal
				// to the fresh instance, as judged by the group's contains test.
				if (lastNodeFormatterNode.getChild(0) != null &&
						lastNodeFormatterNode.getChild(0).getFieldActionGroup().contains(contractValidationAction)) {
					return;
				}

				// Walks upwards from the first child, enabling every primary action up to and
				// including the topmost node.
				MessageFieldNode nodesToEnablePrimaryAction = lastNodeFormatterNode.getChild(0);
				while (nodesToEnablePrimaryAction != null) {
					nodesToEnablePrimaryAction.getPrimaryAction().setEnabled(true);
					nodesToEnablePrimaryAction = nodesToEnablePrimaryAction.getParent();
				}

				contractValidationAction.setSelectedRootIDs(new HashSet<>(Arrays.asList(
						lastNodeFormatterNode.getChild(0).getAssocDefID())
				));

				lastNodeFormatterNode.getChild(0).getFieldActionGroup().add(contractValidationAction);
			}
		}
	}

	/**
	 * Follows the last child at each level down to a leaf; returns the given node itself when it
	 * has no children.
	 */
	private MessageFieldNode getRightMostChildNode(MessageFieldNode parentNode) {
		MessageFieldNode rightMostChild = parentNode;
		while (rightMostChild.getChildCount() > 0) {
			rightMostChild = rightMostChild.getChild(rightMostChild.getChildCount() - 1);
		}
		return rightMostChild;
	}

	/**
	 * Compiles the children in order and stops at the first failure, leaving earlier children
	 * appended. On success a PassThroughContextAction is added under the parent of the nearest
	 * FilterCaseAction node, so it sits beside the filter rather than inside its chain.
	 */
	protected boolean X_addChildNodes(final Node<Action> parent, final List<TestNode> childActions, CompileContext context) {
		for (TestNode child : childActions) {
			final ActionDefinition ad = (ActionDefinition) child.getResource();
			if (!ad.appendActions(parent, context)) {
				return false;
			}
		}
		parent.getAncestorOrSelf(FilterCaseAction.class).getParent().addNode(new PassThroughContextAction(this));
		// Runs only after every child compiled, and may create a failure path on this definition
		// as a side effect of compiling.
		addFailurePathIfConfigured();
		return true;
	}

	/**
	 * For a stub, the stub's send-error-response option must be set; when the container is not a
	 * stub, that check is skipped. A failure path is created only when none exists. It receives a
	 * new ID, is enabled, and gets a send-reply whose header is filled by buildRITMessageHeader
	 * and whose body is one text field with the expression %%SYSTEM/FAILURE%%.
	 */
	private void addFailurePathIfConfigured() {
		if (getContainingTest() instanceof StubDefinition) {
			final StubProperties stubProperties = ((StubDefinition) getContainingTest()).getProperties();
			if (!stubProperties.isSendErrorResponseOption()) {
				return;
			}
		}

		FailurePathDefinition failurePathDefinition = getFailurePath();
		if (failurePathDefinition == null) {
			failurePathDefinition = getFailurePathsInstance();
			setFailurePath(failurePathDefinition);
			failurePathDefinition.setEnabled(true);
			failurePathDefinition.setID(createId());
			final SendReplyActionDefintion sendReplyActionDefinition = new SendReplyActionDefintion(getProject());
			// The reply's nodes are attached under the failure path's root before its header and
			// body are filled in.
			sendReplyActionDefinition.appendNodes(failurePathDefinition.getRoot());
			buildRITMessageHeader(sendReplyActionDefinition.getDefinitionProperties().getHeader());
			final MessageFieldNode sendReplyBody = sendReplyActionDefinition.getDefinitionProperties().getBody();
			final MessageFieldNode bodyNode = sendReplyBody.createNewNode();
			bodyNode.setName("text");
			bodyNode.setExpression("%%SYSTEM/FAILURE%%", NativeTypes.STRING.getInstance());
			sendReplyBody.addChild(bodyNode);
			// Set the target ID of the SendReplyActionDefintion to the ID of the parent SwitchActionDefinition.
			sendReplyActionDefinition.setLinkedActionId(getParent().getID());
			sendReplyActionDefinition.setContainingTest(getContainingTest());

		}
	}

	@Override
	public String getDisplayDescription() {
		return GHMessages.CaseActionDefinition_configureFilteringAndValidation;
	}

	@Override
	public String getIconURL() {
		return ICON_URL;

	}

	@Override
	public String getXSLFilename()  {
		return null;
	}

	@Override
	public String getLogType()  {
		return "case";
	}

	@Override
	public String getGroupName()  {
		return ActionDefinition.GROUP_NAME_MESSAGING;
	}

	@Override
	public String getDisplayType()  {
		return GHMessages.CaseActionDefinition_displayType;
	}

	@Override
	public String getNewItemText()  {
		return GHMessages.CaseActionDefinition_newItemText;
	}

	@Override
	public String getType()
	{
		return ACTION_TYPE;
	}
	@Override
	public boolean isUserCreatable()
	{
		return false;
	}

	@Override
	public EditableResource create(Project project)
	{
		return new CaseActionDefinition(project);
	}

	@Override
	protected TestNode createRootNodeInstance()
	{
		return new CaseActionTestNode(this);
	}

	@Override
	public String getVersion()
	{
		return "1.0";
	}

	@Override
	public boolean hasResourceViewer()
	{
		return true;
	}

	@Override
	public CaseActionDefinitionEditor getResourceViewer(String editorId)
	{
	    // Only the editor ID stub_resource selects the stub variant; the no-argument overload
	    // passes test_resource and so always gets the test variant.
	    return new CaseActionDefinitionEditor(this, "stub_resource".equals(editorId));
	}

	@Override
	public CaseActionDefinitionEditor getResourceViewer()
	{
	    return getResourceViewer("test_resource");
	}

	@Override
	public MessageFieldNode getHeader() {
		return m_headerFilters;
	}

        /**
         * Replaces the tree as given; the schema-provider and part entries that the constructor
         * puts in the tree context are not added here.
         */
        public void setHeader(MessageFieldNode headerFilters) {
            m_headerFilters = headerFilters;
        }

	@Override
	public MessageFieldNode getBody() {
		return m_bodyFilters;
	}

        public void setBody(MessageFieldNode bodyFilters) {
            m_bodyFilters = bodyFilters;
        }

	@Override
	public String getFormatter() {
		// The formatter belongs to the parent switch; null is returned when the case has no parent
		// switch.
		final SwitchActionDefinition switchAd = getParent();
		if (switchAd != null) {
			return switchAd.getFormatterID();
		}
		return null;
	}

	@Override
	protected void saveActionState(Config config) {

		// Writes up to five children: filter expressions, session properties, body tree, header
		// tree, and the child action tree. Session properties and the trees are skipped when null.
		// The child action element is always written, even when the case has no children.
		final Config filterExpressions = config.createNew();
		if (m_filterExpressions != null) {
			m_filterExpressions.saveState(filterExpressions);
			filterExpressions.setName(ELEMENT_FILTER_EXPRESSIONS);
			config.addChild(filterExpressions);
		}

		if (m_sessionProperties != null) {
			// StubSessionCaseProperties.save builds the child element from config, and it is
			// attached here.
			config.addChild(StubSessionCaseProperties.save(m_sessionProperties, config));
		}

		final Config bodyMessageConfig = config.createNew();

		if (m_bodyFilters != null) {
			MessageFieldNodeConfigSerializer.saveState(m_bodyFilters, bodyMessageConfig);
			bodyMessageConfig.setName(BODY_FILTERS_CONFIG_NAME);
			config.addChild(bodyMessageConfig);
		}

		final Config headerMessageConfig = config.createNew();
		if (m_headerFilters != null) {
			MessageFieldNodeConfigSerializer.saveState(m_headerFilters, headerMessageConfig);
			headerMessageConfig.setName(HEADER_FILTERS_CONFIG_NAME);
			config.addChild(headerMessageConfig);
		}

		final Config childActions = config.createNew();
		childActions.setName(ACTIONS_CONFIG_NAME);
		config.addChild(childActions);

		TestDefinition.serialiseTree(childActions, getRoot(), TestNodeFilter.TestNodeFilters.NO_FAILURE_PATHS_FILTER);
	}

	@Override
	protected void restoreActionState(Config config, ResourceDeserialisationContext rcontext)
	{

		// Expressions and both trees are restored into the existing objects, and a missing child
		// element leaves that part untouched.
		final Config filterExpressions = config.getChild(ELEMENT_FILTER_EXPRESSIONS);
		if (filterExpressions != null) {
			getFilterExpresions().restoreState(filterExpressions);
		}

		// Assigned unconditionally, unlike the other parts, so session properties held before the
		// restore never survive it.
		m_sessionProperties = StubSessionCaseProperties.load(config);

		final Config bodyConfig = config.getChild(BODY_FILTERS_CONFIG_NAME);
		if (bodyConfig != null) {
			// A fresh default deserialisation context is created for each tree.
			DeserialisationContext context = DeserialisationContextFactory.createDefaultContext();
			MessageFieldNodeConfigSerializer.restoreState(m_bodyFilters, bodyConfig, context);
		}

		final Config headerConfig = config.getChild(HEADER_FILTERS_CONFIG_NAME);
		if (headerConfig != null) {
			// The header config is passed through ActionHeaderMigrator before it is read into the
			// header tree.
			ActionHeaderMigrator.migrateSubscribeHeaderConfig(headerConfig);
			DeserialisationContext context = DeserialisationContextFactory.createDefaultContext();
			MessageFieldNodeConfigSerializer.restoreState(m_headerFilters, headerConfig, context);
		}

		final Config actionConfig = config.getChild(ACTIONS_CONFIG_NAME);
		if (actionConfig != null) {
			// In overwrite mode the existing child tree is updated through ActionDefinitionUtils;
			// otherwise the saved tree is deserialised into the root.
			if (rcontext.getMode() == ResourceDeserialisationContext.Mode.OVERWRITE) {
				ActionDefinitionUtils.overwriteConfig(actionConfig, getRoot(), rcontext);
			} else {
				TestDefinition.deserialiseTree(actionConfig, getRoot(), rcontext, getProject());
			}
		}
	}

	@Override
	public String[] getTags(boolean includeStoreActions)
	{
		// Tags are gathered from the header and body trees together; store-action tags are
		// included only when requested.
		return MessageActionUtils.getTags(includeStoreActions, new MessageFieldNode[]{getHeader(),getBody()});
	}

	@Override
	public String[] getStoreTags()
	{
		return MessageActionUtils.getStoreTags(new MessageFieldNode[]{getHeader(),getBody()});
	}

	@Override
	public String generateTechnicalDescription()
	{
	    // Builds a one-line summary of the case. For example, start states A and B, no
	    // expressions, message name part X, no schema part and finish state F give "STATE = (A OR
	    // B) AND X, Finish STATE -> F". With a single state the parentheses are left out.
	    final StringBuilder b = new StringBuilder();

	    if( m_sessionProperties != null && !m_sessionProperties.getStartStates().isEmpty() ) {
	    	b.append("STATE = ");
	    	if( m_sessionProperties.getStartStates().size() > 1 ) b.append("(");
	        b.append(StringUtils.join(m_sessionProperties.getStartStates().iterator(), " OR "));
	    	if( m_sessionProperties.getStartStates().size() > 1 ) b.append(")");
	        b.append(" AND ");
	    }

	    if (m_filterExpressions != null && !m_filterExpressions.isEmpty() ) {
	        b.append(m_filterExpressions.getTechnicalDescription());
	        b.append(" AND ");
	    }

	    final MessageDefinition props = new MessageDefinition(null, null, getHeader(), getBody());
	    final MessageActionTechnicalViewPartRegistry.MessageActionTechnicalViewPartProvider instance = MessageActionTechnicalViewPartRegistry.getDefaultProvider();
	    final String msgNamePart =instance.getMessageNamePart(getProject(), props);
	    final String schemaPart =instance. getSchemaPart(getProject() , props);
	    if( msgNamePart != null )
	    {
	        b.append(msgNamePart);
	    }

	    if( schemaPart != null )
	    {
	        if( b.length() != 0 )
	        {
	            b.append(' ');
	        }
	        b.append(schemaPart);
	    }

	    // Shown when the provider returned neither a message name nor a schema part, so the
	    // summary never ends after a dangling AND.
	    if( msgNamePart == null &&  schemaPart == null )
	    {
	        b.append("-NO MESSAGE SET-");
	    }

		if( m_sessionProperties != null && StringUtils.isNotEmpty(m_sessionProperties.getFinishState()) ) {
			b.append(", Finish STATE -> ");
			b.append(m_sessionProperties.getFinishState());
		}

	    return b.toString();
	}

	@Override
	public Set<String> getDirectReferences()
	{
		// Adds the external schema sources for the schema names referenced in the body tree to the
		// set returned by the superclass.
		Set<String> ret = super.getDirectReferences();

		if (m_bodyFilters != null) {
			ret.addAll(SchemaUtils.getExternalSchemaSources(getProject(),
					MessageFieldNodes.getReferencedSchemaNames(m_bodyFilters)));
		}

		return ret;
	}

	@Override
	public void saveState(Config config) {
		super.saveState(config);
	}

	public StubSessionCaseProperties getStubSessionProperties() {
		return m_sessionProperties;
	}

	public void setStubSessionCaseProperties(StubSessionCaseProperties value) {
		m_sessionProperties = value;
	}

	public DecisionProperties getFilterExpresions() {
		return m_filterExpressions;
	}

	/**
	 * Creates the FilterCaseAction under parent and returns the node under which the rest of the
	 * chain hangs. A stub input case may get a lookup guard; failing that, non-empty filter
	 * expressions give a decision guard. With either guard, a store-tag set is created and
	 * storesRunAlready is set to true; without one, the set stays null.
	 */
	private Node<Action> X_addFilterCaseNode(final CompileContext cxt, final Node<Action> parent, final String msgVar, final MessageFormatter formatter, final List<TestNode> childActions, final boolean[] storesRunAlready) {
		// The body comes from BodyOptimiser through getRuntimeObject; the header has no optimiser,
		// so its rules are applied to the live tree in place.
		final MessageFieldNode bodyFilters = getRuntimeObject(cxt, BodyOptimiser);
		RuleCacheRegistry.getInstance().apply(m_headerFilters, true);


		final boolean isStubInputAction = isStubInputAction();
		// If the AD contains a 'with' group decision, then this hasLookupGuard will remove all the
		// post leaf nodes that are testdatalookupdefinitions.
		final DecisionProperties.Option lookupGuardOption = isStubInputAction ? hasLookupGuard() : null;

		final boolean hasLookupGuard = lookupGuardOption != null;
		// The lookup guard takes precedence; the decision guard is checked only when there is no
		// lookup guard.
		final boolean hasDecisionGuard = hasLookupGuard ? false : hasDecisionGuard();

		Set<String> referencedStoreActions = null;
		if (hasDecisionGuard || hasLookupGuard) {
			referencedStoreActions = new HashSet<String>();
			storesRunAlready[0] = true;
		}

		final FilterCaseAction filterCaseAction = new FilterCaseAction(this, msgVar, m_headerFilters, bodyFilters, formatter, MessageActionProcessor.newPhaserForCaseFilter(referencedStoreActions), referencedStoreActions, isStubInputAction) ;

		Node<Action> retval = parent.createNode(filterCaseAction);
		if (hasLookupGuard) {
			// The lookup guard adds a node only when the sole child is a TestDataLookupDefinition;
			// otherwise the filter node is returned as is, although storesRunAlready is already
			// set.
			if(childActions.size() == 1 && childActions.get(0).getResource() instanceof TestDataLookupDefinition) {
				final TestDataLookupDefinition action = (TestDataLookupDefinition) childActions.get(0).getResource();
				// The lookup is replaced by the children of its found path for EXISTS, or of its
				// not-found path for any other option; those children then compile under the
				// lookup action.
				childActions.clear();
				if (DecisionProperties.Option.EXISTS == lookupGuardOption) {
					childActions.addAll(action.getFoundPath().getChildArray());
				} else {
					childActions.addAll(action.getNotFoundPath().getChildArray());
				}
				// The final argument is true only when the guard option is DOES_NOT_EXIST.
				final TestDataLookupAction compileAction = action.compileAction(cxt, action, action.getProperties(), false, DecisionProperties.Option.DOES_NOT_EXIST == lookupGuardOption);
				if (compileAction == null) {
					return null;
				}
				retval = retval.createNode(compileAction);
			}
		} else if (hasDecisionGuard) {
			final DecisionProperties properties = getFilterExpresions();
			// The decision action describes itself as this definition but logs with the type
			// decision instead of case.
			final CaseDecisionAction decide = new CaseDecisionAction(new ForwardingActionDefinitionDescriptor(){

				@Override
				protected ActionDefinitionDescriptor delegate () {
					return CaseActionDefinition.this;
				}

				@Override
				public String getLogType() {
					return "decision";
				}}, properties, isStubInputAction);
			retval = retval.createNode(decide);
		}

		return retval;
	}

    /**
     * Returns null for non-stubs and for stubs with a data model set; otherwise it maps the option
     * of the filter expressions through EventHandler.
     */
    private DecisionProperties.Option hasLookupGuard() {
    	if (getContainingTest() instanceof StubDefinition) {
			StubDefinition stub = (StubDefinition) getContainingTest();
			if (stub.isDataModelSet()) {
				// Stub has a data model, so do not mark it as having a lookup guard.
				return null;
			} else {
				DecisionProperties.Option decisionGuardOption = getFilterExpresions().getOption();
				return EventHandler.getLookupGuardOption(decisionGuardOption);
			}
		}
    	return null;
	}

	/**
	 * True only in a stub whose parent switch has its root node directly under an ActionTreeNode.
	 */
	protected boolean isStubInputAction() {
		if (getContainingTest() instanceof StubDefinition) {
			final SwitchActionDefinition def = getParent();
			if (def != null) {
                return def.getRoot().getParent() instanceof ActionTreeNode;
            }
		}
		return false;
	}

    protected boolean hasDecisionGuard () {
		return !getFilterExpresions().isEmpty();
    }

	/**
	 * Compiles the header and the optimised body, rejecting a body that contains SOAP header
	 * actions. When the run profile disables validation, the action runs only store actions, which
	 * also prevents addContractValidateActionIfConfigured from acting. The phaser depends on
	 * whether stores already ran in the filter step.
	 */
	private ValidateAction X_createValidateNode(final CompileContext context, final String msgVar, final MessageFormatter formatter, final boolean storesRunAlready)  throws GHException {
		final MessageFieldNode bodyFilters = getRuntimeObject(context, BodyOptimiser);

		final MessageCompilationUtils.MessageCompilationResults headerPreCompile = MessageCompilationUtils.compileMessage(m_headerFilters);
		final MessageCompilationUtils.MessageCompilationResults messagePreCompile = MessageCompilationUtils.compileMessage(bodyFilters);
		if (messagePreCompile.containsSOAPHeaderActions()) {
			throw new GHException(GHMessages.SubscribeActionDefinition_SOAPHeaderActionError);
		}

		final ValidateAction valAction = new ValidateAction(this, msgVar, m_headerFilters, bodyFilters, formatter, false, headerPreCompile, messagePreCompile, false, MessageActionProcessor.newPhaserForCaseValidate(storesRunAlready));
		if (context.getRunProfileProperties() != null && context.getRunProfileProperties().isDisableValidation()) {
			valAction.setOnlyStoreActions(true);
		}
		return valAction;
	}

	/**
	 * Checks that session keys have matching SESSION/KEY/ store tags. For example, keys a and b
	 * with only the store tag SESSION/KEY/a leave b, and since one of two remains an error is
	 * reported. With no matching tags both keys remain, the count is unchanged, and the check
	 * passes, as it does when all keys match. Duplicate keys count once because of the set.
	 */
	private boolean X_isValidSessionKeyTags(final CompileContext context) {
		final Collection<String> keys = StubDefinition.getStubSessionKeys(this);
		if(!keys.isEmpty()) {
			final Set<String> keysSet = new HashSet<String>(keys);
			final int numOfKeys = keysSet.size();
			for(final String tag : getStoreTags()) {
				if(tag.startsWith("SESSION/KEY/")) {
					keysSet.remove(tag.substring("SESSION/KEY/".length()));
				}
			}
			if(!keysSet.isEmpty() && keysSet.size() != numOfKeys) {
				context.addCompileError(this, "Missing store action for session key(s): " + StringUtils.join(keysSet.iterator(), ", "));
				return false;
			}
		}
		return true;
	}

	private Node<Action> X_appendSessionTagDataStore(final Node<Action> parent) {
		final StubSessionProperties session = StubDefinition.getStubSession(this);
		// Active only when a stub session exists and its mode is not NONE; the strategy receives
		// clones of the header and body trees and the switch's message variable.
		if( session != null && session.getMode() != StubSessionProperties.Mode.NONE ) {
			final SwitchActionDefinition switchAd = getParent();
			final MessageFieldNode head = getHeader().cloneNode();
			final MessageFieldNode body = getBody().cloneNode();
			final SwitchToSessionTagDataStoreAction action = new SwitchToSessionTagDataStoreAction(
					StubDefinition.getStubSessionKeys(this),
					new FromCaseStrategy(switchAd.getID(), head, body)
			);
			return parent.createNode(action);
		}
		return parent;
	}
	
	@Override
	public String getTransportHeaderSchemaNameSuffix() {
		// Every case returns the same fixed suffix for transport header schema names.
		return ".subscribe";
	}

	@Override
	public ExpectedHandler<CaseActionDefinition> getExpectedHandler() {
		// Each call returns a new handler bound to this definition.
		return new CaseActionExpectedHandler(this);
	}
}
