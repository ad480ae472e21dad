/*
 * Collects event handler descriptors and then, in buildStub, turns each one into an event handler
 * on the stub model. For each descriptor a handler for its operation is created and added to the
 * model's transitions on the dispatch thread. Its input case action is filled from the
 * descriptor's input message, the descriptor decorates the handler, and the descriptor's actions
 * are added under its action root. Descriptors and the grouping column name must be supplied
 * before buildStub. If the stub started empty and has no data model, state management runs over
 * the new handlers using the grouping column and the hard-coded groupings.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.resourcefactories;

import com.talnoro.a3.a3utils.Envelope;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.ghTester.gui.ActionDefinition;
import com.talnoro.ghTester.gui.TestDefinition;
import com.talnoro.ghTester.stub.messageswitch.CaseActionDefinition;
import com.talnoro.ghTester.stub.ui.v2.EventHandler;
import com.talnoro.ghTester.stub.ui.v2.StubEditorV2Model;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Assists in the process of constructing a stub from event handler descriptors.
 */
public class StubBuilder {

    /**
     * Descriptors are processed in the order they were added, which sets the order of the created
     * handlers.
     */
    private final List<EventHandlerDescriptor> transitionDescriptors = new ArrayList<>();

    /**
     * Stays null unless set, and is passed as-is to state management.
     */
    private String groupingColumnName;

    public void addTransitionDescriptor(EventHandlerDescriptor transitionDesc) {
        transitionDescriptors.add(transitionDesc);
    }

    public void buildStub(StubEditorV2Model model) {

        // Measured before any handler is added, so it reflects the stub as it was passed in.
        boolean blannk = model.getResource().getActionTree().getChildCount() == 0;

        Map<EventHandler, String> hardCodedGrouping = new HashMap<>();

        for (EventHandlerDescriptor transitionDesc : transitionDescriptors) {
            EventHandler et = addTransition(model, transitionDesc);
            if (transitionDesc instanceof HardCodedEventHandlerDescriptor) {
                // Only hard-coded descriptors record a grouping, keyed by the handler created for
                // them.
                hardCodedGrouping.put(et, ((HardCodedEventHandlerDescriptor) transitionDesc).getGrouping());
            }
        }

        if (blannk && !model.getResource().isDataModelSet()) {
            new EventHandlerStateManagement(model, groupingColumnName, hardCodedGrouping).execute();
        }
    }

    private static EventHandler addTransition(StubEditorV2Model model, EventHandlerDescriptor transitionDesc) {

        EventHandler transition = createEventHandler(model, transitionDesc.getOperationId());

        CaseActionDefinition caseAction = createCase(transitionDesc, model, transition);

        transitionDesc.decorateTransition(transition);

        addActions(model.getResource(), transitionDesc, caseAction, transition);

        return transition;
    }

    private static CaseActionDefinition createCase(EventHandlerDescriptor transitionDesc, StubEditorV2Model model, EventHandler transition) {
        // The cast assumes the model's input action for a handler is a case action.
        CaseActionDefinition caseAction = (CaseActionDefinition) model.getOrCreateInputAction(transition, false);
        Envelope<MessageFieldNode> input = transitionDesc.createInputMessage();
        // A null input message leaves the case's header and body as the model created them.
        if(input != null) {
            caseAction.setHeader(input.getHeader());
            caseAction.setBody(input.getBody());
        }
        return caseAction;
    }

    private static void addActions(TestDefinition stub, EventHandlerDescriptor transitionDesc, CaseActionDefinition caseAction, EventHandler transition) {
        List<ActionDefinition> actions = transitionDesc.createActions(caseAction);
        for (ActionDefinition action : actions) {
            TestDefinition.addChildAction(stub, transitionDesc.getActionRoot(caseAction), action);
        }
    }

    private static EventHandler createEventHandler(final StubEditorV2Model model, String operationId) {
        EventHandler transition = model.createEventHandler();
        transition.setOperation(operationId);

        // Waits for the dispatch thread so the handler is in the model's transitions before its
        // case action is created.
        GeneralGUIUtils.executeInDispatchThreadAndWait(() -> model.getTransitions().add(transition));

        return transition;
    }

    public void setGroupingColumnName(String groupingColumnName) {
        this.groupingColumnName = groupingColumnName;
    }
}
