/*
 * Turns one recorded message and its wizard item into a configured action definition for a test or
 * a stub. createAction looks up a factory for the action type, which is switched to the
 * complementary type when building a stub, and creates the action. It then builds a reusable copy
 * of the message with header filters disabled and the header transformed for reuse, and hands it
 * to the item's source resource to fill in the action. Subclasses hook in through getActionType
 * and actionConfigured. Integration-test steps turn items from other operations into watching
 * subscribe actions or disabled actions, and the StepFactory implementations choose which kind of
 * step is built.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.resourcefactories;

import com.talnoro.a3.a3core.TransportTemplate;
import com.talnoro.a3.a3utils.A3MsgNode;
import com.talnoro.a3.a3utils.Envelope;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.ghTester.component.model.MEPType;
import com.talnoro.ghTester.component.model.Recordable;
import com.talnoro.ghTester.component.model.testgeneration.TestGenerationUtils;
import com.talnoro.ghTester.gui.ActionDefinition;
import com.talnoro.ghTester.gui.CommentActionDefinition;
import com.talnoro.ghTester.gui.MessageActionDefinition;
import com.talnoro.ghTester.gui.SendReplyActionDefintion;
import com.talnoro.ghTester.gui.SubscribeActionDefinition;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.RecordingStudioWizardItem;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.exceptions.StepCreationException;
import com.talnoro.ghTester.resources.gui.messageactioneditor.MessageDefinition;
import com.talnoro.ghTester.tests.actions.model.ActionDefinitionRegistry;
import com.talnoro.ghTester.utils.TransportUtils;
import com.talnoro.lang.Visitor;
import com.talnoro.utils.throwable.GHException;

/**
 * Represents a single operation and the event from which it was derived
 */
public class Step {

    private final A3MsgNode message;

    private final RecordingStudioWizardItem item;

    private Step(A3MsgNode message, RecordingStudioWizardItem item) {
        // Both fields are required, so a null message or item fails at construction with
        // IllegalArgumentException and later code never checks them for null.
        if (message == null || item == null) {
            throw new IllegalArgumentException();
        }

        this.message = message;
        this.item = item;
    }

    public ActionDefinition createAction(Project owningProject, boolean forStub) throws StepCreationException {
        // The registry is keyed by the type id from getActionType, which subclasses may override,
        // and it may return null.
        ActionDefinition factory = ActionDefinitionRegistry.getInstance().getFactory(getActionType(forStub));

        if (factory != null) {
            ActionDefinition actionDefinition = (ActionDefinition) factory.create(owningProject);

            try {
                configureAction(actionDefinition, forStub, owningProject);
                // actionConfigured runs only after configureAction has succeeded; a GHException
                // from either is wrapped with the item and message so the caller can tell which
                // step failed.
                actionConfigured(actionDefinition);
            } catch (GHException e) {
                throw new StepCreationException(item, message, e);
            }

            return actionDefinition;
        } else {
            // With no factory registered for the type, the step falls back to a comment action
            // holding the event description instead of failing.
            return createCommentDefinition(item.getEvent().getDescription(), owningProject);
        }
    }

    /**
     * Hook that subclasses override; it is called after the action is fully configured and before
     * it is returned.
     */
    protected void actionConfigured(ActionDefinition actionDefinition) {
        // Do nothing by default
    }

    protected String getActionType(boolean forStub) {
        if (forStub) {
            // A stub plays the opposite side of the recorded exchange, so its action is the
            // complement of the item's type; if the item's type has no matching MEPType.Action,
            // the item's own type is used.
            MEPType.Action itemsType = MEPType.Action.getActionForTypeId(item.getType());
            if (itemsType != null) {
                MEPType.Action compliment = itemsType.getCompliment();
                String complimentTypeID = compliment.getActionTypeID();

                return complimentTypeID;
            }
        }

        // Default to do what the item says
        return item.getType();
    }

    RecordingStudioWizardItem getItem() {
        return item;
    }

    private static ActionDefinition createCommentDefinition(String comment, Project owningProject) {
        ActionDefinition def = new CommentActionDefinition(owningProject);

        def.setBusinessDescription(comment);

        return def;
    }

    private void configureAction(ActionDefinition actionDefinition, boolean forStub, Project owningProject) throws GHException {

        A3MsgNode reusableMessage = getReusableMessage(owningProject, actionDefinition);
        // Only a stub that sends a reply gets the transport's default reply header fields, and
        // nothing is added when the project has no template for the message's transport id.
        if(forStub && (actionDefinition instanceof SendReplyActionDefintion)) {
            TransportTemplate transportTemplate = TransportUtils.getTransportTemplate(owningProject, reusableMessage.getTransportID());
            if(transportTemplate != null) {
                transportTemplate.addDefaultReplyHeaderFields(reusableMessage.getHeader());
            }
        }

        // The item's source resource must be Recordable; the cast throws ClassCastException
        // otherwise.
        Recordable source = (Recordable) owningProject.getApplicationModel().getEditableResource(item.getSource());
        source.populateAction(actionDefinition, reusableMessage, forStub, item.getEvent().getProperties());
    }

    private A3MsgNode getReusableMessage(Project proj, ActionDefinition actionDefinition) {
        A3MsgNode shiny;

        // For message actions, the definition's properties are filled from the recorded message
        // and the node is built from the definition's header and body, with the transport id and
        // formatter taken from the recorded message; other actions work on a clone rather than on
        // the step's own message.
        if(actionDefinition instanceof MessageActionDefinition) {
            MessageDefinition msgDefn  = ((MessageActionDefinition) actionDefinition).getDefinitionProperties();
            msgDefn.setFrom(message);

            shiny = new A3MsgNode(msgDefn.getHeader(), msgDefn.getBody());
            shiny.setTransportID(message.getTransportID());
            shiny.setFormatter(message.getFormatter());
        } else {
            shiny = message.clone();
        }

        // Headers are adjusted before the reuse transformation: every filter is disabled, and each
        // field's primary action is enabled only when the field is a publisher.
        ensureCorrectHeaderFieldActionEnabledState(shiny.getHeader());

        TestGenerationUtils.transformMessageHeaderForReuse(proj, shiny.getTransportID(), shiny.getHeader());

        return shiny;
    }

    private static void ensureCorrectHeaderFieldActionEnabledState(MessageFieldNode header) {
        MessageFieldNodes.doDepthFirstWalk(header, new Visitor<MessageFieldNode>() {
            @Override
            public void visit(MessageFieldNode visited) {
                for (FieldAction fa : visited.getFilterActionGroup()) {
                    fa.setEnabled(false);
                }
                visited.getPrimaryAction().setEnabled(visited.isPublisher());
            }
        });
    }

    /**
     * The anonymous subclass captures operationBeingTested and single, and its overrides decide
     * how items outside the tested operation are treated.
     */
    static Step createIntegrationTestStep(A3MsgNode message, RecordingStudioWizardItem item, final String operationBeingTested, final boolean single) {
        return new Step(message, item) {

            @Override
            protected String getActionType(boolean forStub) {
                // Use a subscribe action if:
                //
                // 1. The item does not belong to the operation being tested
                // 2. Not in single mode
                // 3. The item's monitor is an operation monitor

                if (!belongsToMonitor(item, operationBeingTested) && single == false &&
                        item.getMonitorData().getType() == RecordingStudioWizardItem.MonitorData.MonitorType.OPERATION) {
                    // The monitor-type condition applies only to choosing this subscribe type, not
                    // to the checks in actionConfigured.
                    return "subscribe_action";
                } else {
                    return super.getActionType(forStub);
                }
            }

            @Override
            protected void actionConfigured(ActionDefinition actionDefinition) {
                // Items outside the tested operation, when not in single mode, become watching
                // subscribe actions or are disabled, so they observe the run but do not drive it.
                if (!belongsToMonitor(item, operationBeingTested) && single == false) {
                    if (actionDefinition instanceof SubscribeActionDefinition) {
                        ((SubscribeActionDefinition)actionDefinition).setWatch(true);
                    } else {
                        actionDefinition.setEnabled(false);
                    }
                }
            }

            private boolean belongsToMonitor(RecordingStudioWizardItem item, String operationBeingTested) {
                // Membership means the item's monitor resource id equals the operation id; a null
                // monitor resource id would throw NullPointerException here.
                return item.getMonitorDataResourceId().equals(operationBeingTested);
            }
        };
    }

    /**
     * A default step has no overrides: the item's own type, or its complement for a stub, and no
     * post-configuration hook.
     */
    public static Step createDefaultStep(A3MsgNode message, RecordingStudioWizardItem item) {
        return new Step(message, item);
    }

    static interface StepFactory {
        Step createStep(A3MsgNode message, RecordingStudioWizardItem item);
    }

    static class UnitTestStepFactory implements StepFactory {
        @Override
        public Step createStep(A3MsgNode message, RecordingStudioWizardItem item) {
            return Step.createDefaultStep(message, item);
        }
    }

    static class IntegrationTestStepFactory implements StepFactory {
        private final String operationBeingTested;
        private final boolean single;

        public IntegrationTestStepFactory(String operationBeingTested) {
            // Single mode defaults to false, so out-of-operation items get the subscribe, watch or
            // disable treatment.
            this(operationBeingTested, false);
        }

        public IntegrationTestStepFactory(String operationBeingTested, boolean single) {
            this.operationBeingTested = operationBeingTested;
            this.single = single;
        }

        @Override
        public Step createStep(A3MsgNode message, RecordingStudioWizardItem item) {
            return Step.createIntegrationTestStep(message, item, operationBeingTested, single);
        }
    }
}
