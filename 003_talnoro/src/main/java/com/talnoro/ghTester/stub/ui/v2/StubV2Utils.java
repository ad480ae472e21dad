/*
 * Static helpers that let the stub editor turn event handlers into switch and case actions in a
 * stub's action tree, and back out of them. An event handler is either an operation transition or
 * a behaviour event. createCase picks the matching CaseAttacher, whose createSwitch and createCase
 * build definitions from recordable schemas or behaviour schemas. removeCase deletes a case and
 * prunes a switch left with only an empty child. createResponse then adds a reply or publish under
 * an attached case, based on the recordable's MEP type. Other helpers validate behaviour names,
 * parse derived stub ids, detect default-case transitions and test whether a stub's database is on
 * z/OS.
 */
package com.talnoro.ghTester.stub.ui.v2;

import com.talnoro.a3.a3utils.DataModelSchemaRulesMessageFieldNodeSettings;
import com.talnoro.a3.a3utils.DefaultMessageFieldNodeSettings;
import com.talnoro.a3.a3utils.Envelope;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessagingInteraction;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.behaviour.Behaviour;
import com.talnoro.ghTester.component.model.EditablePayload;
import com.talnoro.ghTester.component.model.MEPProperties;
import com.talnoro.ghTester.component.model.MEPType;
import com.talnoro.ghTester.component.model.Recordable;
import com.talnoro.ghTester.component.model.testgeneration.MessageActionPopulator;
import com.talnoro.ghTester.component.model.testgeneration.PopulatorBuilder;
import com.talnoro.ghTester.component.model.testgeneration.StubPopulationStrategy;
import com.talnoro.ghTester.component.model.testgeneration.TestGenerationUtils;
import com.talnoro.ghTester.gui.ActionDefinition;
import com.talnoro.ghTester.gui.MessageActionDefinition;
import com.talnoro.ghTester.gui.PublishActionDefinition;
import com.talnoro.ghTester.gui.SendReplyActionDefintion;
import com.talnoro.ghTester.gui.StubDefinition;
import com.talnoro.ghTester.gui.TestDefinition;
import com.talnoro.ghTester.gui.TestNode;
import com.talnoro.ghTester.gui.TestNodeResource;
import com.talnoro.ghTester.gui.messagecomparison.ExpectedHandler;
import com.talnoro.ghTester.gui.messagecomparison.ExpectedHandlerProvider;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.proxy.JDBCProxyHelper;
import com.talnoro.ghTester.resources.gui.messageactioneditor.SchemaBasedMessageNodeSettings;
import com.talnoro.ghTester.resources.gui.messageactioneditor.WorkspaceSettings;
import com.talnoro.ghTester.stub.messageswitch.CaseActionDefinition;
import com.talnoro.ghTester.stub.messageswitch.DefaultCaseActionDefinition;
import com.talnoro.ghTester.stub.messageswitch.EventSwitchActionDefinition;
import com.talnoro.ghTester.stub.messageswitch.SwitchActionDefinition;
import com.talnoro.ghTester.stub.messageswitch.SwitchChildActionDefinition;
import com.talnoro.jdbc.DbConnectionPoolParameters;
import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaProperties;
import com.talnoro.schema.SchemaProvider;
import com.talnoro.schema.mapping.MessageFieldNodeSettings;
import com.talnoro.utils.FileUtilities;

import java.util.Collection;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;

public final class StubV2Utils {

    private StubV2Utils() { }

    /**
     * Scans only the direct children of the action tree root and returns the first match, or null.
     * Operation transitions match a "message_switch_action" whose generated-from id equals the
     * operation. Other transitions match an "event_switch_action" whose event source equals the
     * actor and whose callback name equals the event. ObjectUtils.equals treats two nulls as
     * equal.
     */
    static SwitchActionDefinition findSwitchActionFor(StubDefinition stub, EventHandler transition) {
        for (TestNode switchNode : stub.getActionTree().getChildArray()) {
            boolean isOperationTransition = transition.isOperationTransition();
            String switchType = switchNode.getResource().getType();
            if (isOperationTransition) {
                if ("message_switch_action".equals(switchType)) {
                    String operationId = ((ActionDefinition)switchNode.getResource()).getGeneratedFrom();
                    if (ObjectUtils.equals(transition.getOperation(), operationId)) {
                        return (SwitchActionDefinition)switchNode.getResource();
                    }
                }
            } else if ("event_switch_action".equals(switchType)) {
                EventSwitchActionDefinition event = (EventSwitchActionDefinition)switchNode.getResource();
                if (ObjectUtils.equals(transition.getActor(), event.getEventSource())
                        && ObjectUtils.equals(transition.getEvent(), event.getCallbackName())) {
                    return (EventSwitchActionDefinition)switchNode.getResource();
                }
            }
        }
        return null;
    }

    /**
     * Builds a detached event switch on the "Behaviour" transport. Its formatter is the type of
     * the behaviour named after the transition's actor, or null when no behaviour has that name.
     */
    private static EventSwitchActionDefinition createEventSwitchAction(StubEditorV2Model model, EventHandler stateTransition) {
        EventSwitchActionDefinition switchAction = new EventSwitchActionDefinition(model.getResource().getProject());
        switchAction.setTransportID("Behaviour");
        switchAction.setFormatterID(getBehaviourEventHandlerType(model.getResource().getBehaviours(), stateTransition));
        switchAction.setEventSource(stateTransition.getActor());
        switchAction.setCallbackName(stateTransition.getEvent());
        return switchAction;
    }

    /**
     * Returns the type of the first behaviour whose name equals the actor, or null if none
     * matches.
     */
    private static String getBehaviourEventHandlerType(Collection<Behaviour> behaviours, EventHandler stateTransition) {
        for (Behaviour behaviour : behaviours) {
            if (behaviour.getName().equals(stateTransition.getActor())) {
                return behaviour.getType();
            }
        }
        return null;
    }

    /**
     * The only reason ever reported is NO_TRANSPORT_CONFIGURED. It applies when the recordable
     * exists and its first stub endpoint has a null transport ID. A null operation id gives a null
     * recordable, so the result is an empty set.
     */
    public static Set<NonVirtualisedOperationReason> getNonVirtualisedReason(Project project, String operationId) {
        final Recordable recordable = getRecordable(project, operationId);

        final MEPProperties props = recordable == null ? null : recordable.getProperties();
        if (props != null && props.getStubEndpointGetter(0).getTransportID() == null) {
            return EnumSet.of(NonVirtualisedOperationReason.NO_TRANSPORT_CONFIGURED);
        }
        return EnumSet.noneOf(NonVirtualisedOperationReason.class);
    }

    /**
     * Behaviour transitions always get an attacher. An operation transition with a null operation
     * gets null, so callers must be ready for that.
     */
    public static CaseAttacher createCase(StubDefinition stub, EventHandler transition, final StubEditorV2Model model) {
        if (!transition.isOperationTransition()) {
            return createBehaviourCase(stub, transition, model);
        } else if (transition.getOperation() != null) {
            return createOperationCase(stub, transition);
        }
        return null;
    }

    /**
     * The recordable and populator are resolved once, when the attacher is constructed. The
     * operation id must therefore resolve to a Recordable with at least two payloads, because
     * createPopulator reads both.
     */
    private static CaseAttacher createOperationCase(final StubDefinition stub, final EventHandler transition) {
        return new CaseAttacher.Default() {
        	
        	Recordable recordable = getRecordable(stub.getProject(), transition.getOperation());
            MessageActionPopulator populator = createPopulator(recordable).build();
        	
            @Override
            public ActionDefinition createSwitch() {
                // The switch is built from the recordable's MEP properties for this stub.
                return populator.createSwitch(stub, recordable.getProperties());
            }

            @Override
            public ActionDefinition createCase() {
                return populator.createCase(recordable.getProperties());
            }

            @Override
            public TestDefinition getContainer() {
                return stub;
            }
        };
    }

    private static CaseAttacher createBehaviourCase(final StubDefinition stub,
            final EventHandler transition,
            final StubEditorV2Model model) {
        // The event switch is located by actor and event, and a new one is built with the same
        // pair, so the lookup and the creation agree.
        return new CaseAttacher.Default() {
            @Override
            public ActionDefinition getSwitch() {
                return findSwitchActionFor(stub, transition);
            }

            @Override
            public ActionDefinition createSwitch() {
                return createEventSwitchAction(model, transition);
            }

            @Override
            public ActionDefinition createCase() {
                // The behaviour's type is used as schema id, payload type and formatter. The
                // payload starts at the schema root child keyed by the event name.
                String type = getBehaviourEventHandlerType(model.getResource().getBehaviours(), transition);
                String startSchemaRootId = stub.getProject().getSchemaProvider().getSchema(type).getRoots().getChild(transition.getEvent()).getID();

                MessageFieldNodeSettings mfnSettings = new DefaultMessageFieldNodeSettings(false, false, false, false, false, false);
                return createEventSwitchCase(stub.getProject(),
                        mfnSettings,
                        new EditablePayload(type, type, startSchemaRootId),
                        null,
                        type);

            }

            // Creates an empty case and fills its header and body as an inbound message on the
            // "Behaviour" transport. createCase passes null schema properties.
            private CaseActionDefinition createEventSwitchCase(Project proj, MessageFieldNodeSettings startSettings, EditablePayload startPL, SchemaProperties startProps, String messageBodyFormatterID) {
                CaseActionDefinition caseAction = new CaseActionDefinition(proj);
                
                TestGenerationUtils.populateBody(null, proj, startSettings, "Behaviour", messageBodyFormatterID, startProps, caseAction.getHeader(), caseAction.getBody(), startPL, MessagingInteraction.INBOUND);
                
                return caseAction;
            }

            @Override
            public TestDefinition getContainer() {
                return stub;
            }
        };
    }

    /**
     * A null stub or an unknown case id makes this a no-op.
     */
    public static void removeCase(StubDefinition stub, String caseId) {
        if (stub == null) {
            return;
        }
        TestNode caseNode = stub.getTestNodeFromID(caseId);
        if (caseNode == null) {
            return;
        }
        // Read before the case is detached, so the former switch can still be checked afterwards.
        TestNode switchNode = caseNode.getParent();
        if (caseNode.getResource() instanceof CaseActionDefinition) {
            caseNode.removeFromParent();
        } else if (caseNode.getResource() instanceof DefaultCaseActionDefinition) {
            // the switch action has a default case - reset it back to its 'initial' state.
            SwitchActionDefinition switchActionDef = (SwitchActionDefinition)switchNode.getResource();
            switchActionDef.renewDefaultPath();
        }
        // Prunes a switch left with exactly one childless child. Example: the switch holds an
        // empty default case and its last message case is removed, so the child count is 1 and the
        // default has 0 children, and the switch is removed too.
        if (switchNode != null &&
                switchNode.getChildCount() == 1 &&
                switchNode.getChild(0).getChildCount() == 0) {
            switchNode.removeFromParent();
        }
    }

    /**
     * Resolves the recordable from the operation id. A null id leads to a null return from the
     * overload below.
     */
    public static MessageActionDefinition createResponse(StubDefinition stub, ActionDefinition caseAction,
            String operationId, Envelope<MessageFieldNode> recorded) {
        return createResponse(stub, caseAction, getRecordable(stub.getProject(), operationId), recorded);
    }

    private static MessageActionDefinition createResponse(final StubDefinition stub, ActionDefinition caseAction,
            final Recordable recordable, Envelope<MessageFieldNode> payload) {
        if (recordable == null) {
            return null;
        }
        // The stub responds only for IN_OUT and IN_OUT_PUBLISH. IN_OUT gives a send-reply action;
        // IN_OUT_PUBLISH reaches the default branch and gives a publish action. Any other MEP type
        // gives no response action.
        final StubPopulationStrategy stubPopulationStrategy = new StubPopulationStrategy() {
            @Override
            public boolean isStubToRespond() {
                if (recordable.getProperties().getMEPType() == MEPType.IN_OUT
                        || recordable.getProperties().getMEPType() == MEPType.IN_OUT_PUBLISH) { return true; }
                return false;
            }

            @Override
            public MessageActionDefinition createResponseAction() {
                if (!isStubToRespond()) { return null; }
                switch (recordable.getProperties().getMEPType()) {
                case IN_OUT:
                    return new SendReplyActionDefintion(stub.getProject());
                default:
                    return new PublishActionDefinition(stub.getProject());
                }
            }
        };
        MessageActionPopulator populator = createPopulator(recordable)
                .stubPopulationStrategy(stubPopulationStrategy)
                .build();
        // The case must already sit under a switch, because the switch id comes from the case
        // node's parent.
        TestNode caseNode = caseAction.getRoot();
        TestNode switchNode = caseNode.getParent();
        String switchId = switchNode.getResource().getID();
        MessageActionDefinition ret = populator.createResponse(recordable.getProperties(), switchId, payload);
        // The response is attached under the case node only when the populator produced one.
        if (ret != null) {
            TestDefinition.addChildAction(stub, caseNode, ret);
        }
        return ret;
    }

    public static Recordable getRecordable(Project project, String recordableId) {
        // A null id yields null; any other id is cast to Recordable from the application model's
        // editable resources.
        return recordableId == null ? null :
            (Recordable)project.getApplicationModel().getEditableResource(recordableId);
    }

    /**
     * Payload 0 supplies the start schema and payload 1 the end schema. Each side gets
     * workspace-default field settings refined by its schema, plus that schema's properties.
     */
    private static PopulatorBuilder createPopulator(Recordable recordable) {
        MEPProperties props = recordable.getProperties();
        PopulatorBuilder b = new PopulatorBuilder(recordable);
        String startSchemaId = props.getPayload(0).getSchema();
        String endSchemaId = props.getPayload(1).getSchema();
        SchemaProvider provider = recordable.getProject().getSchemaProvider();
        b.startSettings(getSettingsForSchema(provider, startSchemaId));
        b.startProps(getPropsForSchema(provider, startSchemaId));
        b.endSettings(getSettingsForSchema(provider, endSchemaId));
        b.endProps(getPropsForSchema(provider, endSchemaId));
        return b;
    }

    private static MessageFieldNodeSettings getSettingsForSchema(SchemaProvider schemaProvider, String schemaId) {
        MessageFieldNodeSettings defaults = WorkspaceSettings.getInstance();
        Schema schema = schemaProvider.getSchema(schemaId);
        return new DataModelSchemaRulesMessageFieldNodeSettings(new SchemaBasedMessageNodeSettings(defaults, schema));
    }

    private static SchemaProperties getPropsForSchema(SchemaProvider schemaProvider, String schemaId) {
        Schema schema = schemaProvider.getSchema(schemaId);
        return Schema.toSchemaProperties(schema);
    }

    /**
     * The id counts as derived when it starts with the stub id followed by a colon. Example: stub
     * "S1" matches "S1:in" but not "S10:x".
     */
    public static boolean isDerivedStub(String stubId, String derivedId) {
        return derivedId.startsWith(stubId + ":");
    }

    public static String getInputSourceId(String stubId, String derivedId) {
        if (!isDerivedStub(stubId, derivedId)) {
            return null;
        }
        // Skips the stub id and the colon. Example: "S1:in" gives substring(3), which is "in".
        return derivedId.substring(stubId.length() + 1);
    }

    /**
     * A name is valid when it is non-empty, has no leading or trailing whitespace, matches no
     * existing behaviour name exactly (case-sensitive), and is a valid file name. Example: " a"
     * fails the trim check.
     */
    public static boolean isBehaviourNameValid(Collection<Behaviour> behaviours, String name) {
        return StringUtils.isNotEmpty(name)
                && name.trim().equals(name)
                && isBehaviourInstanceNameUnique(behaviours, name)
                && FileUtilities.isValidFileName(name, true);
    }

    private static boolean isBehaviourInstanceNameUnique(Collection<Behaviour> behaviours, String name) {
        for (Behaviour existingBehaviourInstance : behaviours) {
            if (existingBehaviourInstance.getName().equals(name)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Appends an expected handler for every child of the switch's root node whose resource
     * provides one, including the given child itself. The unchecked cast assumes each provider's
     * type matches T.
     */
    public static <T extends ActionDefinition> void getStubsExpectedHandlers(SwitchChildActionDefinition switchChildDef, List<ExpectedHandler<T>> handlers, Project project) {
        SwitchActionDefinition switchDef = switchChildDef.getParent();

        for (TestNode child : switchDef.getRoot().getChildArray()) {
            TestNodeResource testNode = child.getResource();

            if(testNode instanceof ExpectedHandlerProvider) {
                @SuppressWarnings("unchecked")
                ExpectedHandler<T> handler = ((ExpectedHandlerProvider<T>)testNode).getExpectedHandler();
                handlers.add(handler);
            }
        }
    }

    /**
     * Acts only on guard-less transitions. A fresh message case is built through createCase. If an
     * old input action exists, its description is copied and its children are moved to the new
     * case. The new case then becomes the transition's input action.
     */
    public static void convertDefaultCaseToMessageCase(EventHandler transition, final StubDefinition stub) {
        if (isDefaultCaseTransition(transition)) {
            ActionDefinition defCase = transition.getInputAction();
            ActionDefinition msgCase = StubV2Utils.createCase(stub,
                    transition,
                    stub.getModel()).createCase();
            if (defCase != null) {
                msgCase.setBusinessDescription(defCase.getBusinessDescription());
                ActionDefinition.transferChildren(defCase, msgCase);
            }
            transition.setInputAction(msgCase);
        }
    }

    /**
     * A transition is a default case when it is non-null and has no guard; a null transition is
     * not.
     */
    public static boolean isDefaultCaseTransition(EventHandler transition){
        if(transition != null){
            if(transition.getGuard() == null){
                return true;
            }
        }
        return false;
    }

    /**
     * Checks every transition in the stub's model. StringUtils.equals treats two null events as
     * equal.
     */
    public static boolean hasDefaultCaseTransitionForEvent(String event, StubDefinition stub){
        for(EventHandler transition: stub.getModel().getTransitions()){
            if(StringUtils.equals(transition.getEvent(), event) && StubV2Utils.isDefaultCaseTransition(transition)){
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true only when the item exists, an ancestor of type
     * "infrastructure_component_resource" is found, its JDBC pool parameters resolve, and they
     * report the z/OS option. An unbound database is treated as false.
     */
    public static boolean isDB2zStub(Project project, String id) {
        IApplicationItem appItem = project.getApplicationModel().getItem(id);
        if (appItem == null) {
            return false;
        }
        
        // The search starts at the parent, so the item itself is never checked.
        IApplicationItem parentItem = appItem.getParent();
        while (parentItem != null && !parentItem.getType().equals("infrastructure_component_resource")) {
            parentItem = parentItem.getParent();
        }
        if (parentItem != null) {
            DbConnectionPoolParameters params;
            try {
                params = JDBCProxyHelper.resolveParameters(project, parentItem.getID());
                if (params == null) {
                    return false;
                }
                return params.isZosEnvOption();
            } catch (JDBCProxyHelper.UnboundDatabaseException e) {
                return false;
            }
        }
        return false;
    }
}
