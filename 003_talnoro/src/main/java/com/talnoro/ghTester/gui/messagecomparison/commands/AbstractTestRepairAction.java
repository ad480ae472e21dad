/*
 * Base Swing action for the repair commands of the message comparison view. The constructor
 * subscribes to path selection changes and forwards each change that comes from a
 * MessageComparatorTreeTable with a selected stem node to pathSelectionChangedTemplate, where
 * subclasses set the enabled state. Triggering the action asks the subclass for a fresh command
 * and runs it. On a PASSED result it notifies the QuickFixListener with a subclass-built event and
 * logs success; any other result is logged as a failure. The post-processing action runs only if
 * the listener invokes the success callback carried by that event.
 */
package com.talnoro.ghTester.gui.messagecomparison.commands;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.message.repair.ConsoleActionResult;
import com.talnoro.ghTester.gui.messagecomparison.MergedMessageNode;
import com.talnoro.ghTester.gui.messagecomparison.MessageComparatorTreeTable;
import com.talnoro.ghTester.gui.messagecomparison.PathSelectionProvider;
import com.talnoro.ghTester.gui.messagecomparison.QuickFixEvent;
import com.talnoro.ghTester.gui.messagecomparison.QuickFixListener;
import com.talnoro.ghTester.gui.messagecomparison.RepairCallback;
import com.talnoro.ghTester.gui.messagecomparison.SelectionListener;
import com.talnoro.ghTester.gui.messagecomparison.TestRepairCommand;
import com.talnoro.ghTester.gui.messagecomparison.TestRepairCommandFactory;
import com.talnoro.ghTester.runtime.FieldUpdateContext;

import java.awt.event.ActionEvent;
import java.util.EventObject;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;

public abstract class AbstractTestRepairAction extends AbstractAction {

    private static final long serialVersionUID = 1L;

    /**
     * Returns true only when the event came from a MessageComparatorTreeTable whose selected stem
     * node exists and has validation enabled. Any other source, or no selection, also yields
     * false, so callers cannot tell "validation off" from "nothing selected".
     */
    protected static final boolean isEnableFieldValidation(EventObject e) {
        boolean isEndbled = false;

        Object source = e.getSource();
        if (source instanceof MessageComparatorTreeTable) {
            MessageComparatorTreeTable treeTable = (MessageComparatorTreeTable) source;

            MergedMessageNode stemNode = treeTable.getSelectedStemNode();
            if (stemNode != null) {
                isEndbled = stemNode.isValidationEnabled();
            }
        }

        return isEndbled;
    }

    private final TestRepairCommandFactory m_commandFactory;
    private final PathSelectionProvider m_selectionProvider;
    private final FieldUpdateContext m_context;
    private final QuickFixListener m_listener;
    /**
     * Optional and replaceable at any time; null means nothing extra runs after a successful
     * repair.
     */
    private Action m_postProcessingAction;

    public AbstractTestRepairAction(String actionName, Icon icon, PathSelectionProvider selectionProvider,
            FieldUpdateContext context, QuickFixListener listener, TestRepairCommandFactory commandFactory) {
        super(actionName, icon);

        m_selectionProvider = selectionProvider;
        m_commandFactory = commandFactory;
        m_context = context;
        m_listener = listener;

        // The listener stays registered for the action's lifetime. Events from other sources or
        // with no selected stem node are dropped, so subclass hooks always receive a non-null
        // node.
        m_selectionProvider.addPathSelectionListener(new SelectionListener() {

            @Override
            public void selectionChanged(EventObject e) {
                Object source = e.getSource();

                if (source instanceof MessageComparatorTreeTable) {
                    MessageComparatorTreeTable treeTable = (MessageComparatorTreeTable) source;
                    MergedMessageNode selectedNode = treeTable.getSelectedStemNode();

                    if (selectedNode != null) {
                        pathSelectionChangedTemplate(e, selectedNode);
                    }
                }
            }
        });
    }

    protected abstract TestRepairCommand createCommand(TestRepairCommandFactory commandFactory, FieldUpdateContext fieldUpdateContext);

    protected abstract QuickFixEvent createEvent(TestRepairCommand command, MessageFieldNode affectedNode, Runnable onSuccess);

    @Override
    public void actionPerformed(ActionEvent ev) {
        // The guard also covers direct calls to actionPerformed that do not go through a button.
        if (isEnabled()) {

            // A new command is built on every invocation from the shared factory and context, so
            // no command state carries over between runs.
            final TestRepairCommand command = createCommand(m_commandFactory, m_context);

            command.actionPerformed(ev, new RepairCallback() {

                @Override
                public void onResult(ConsoleActionResult.ResultSummary executionState) {
                    // Only PASSED counts as success; every other result goes to the failure log
                    // with its detail message.
                    if (executionState.getResult() == ConsoleActionResult.PASSED) {
                        X_onExecutionSuccess(command, executionState.getAffectedNode(), executionState.getResult(), executionState.getDetailMessage());
                    } else {
                        m_selectionProvider.logRepairFailureMessage(executionState.getDetailMessage());
                    }
                }

            });

        }
    }

    /**
     * Hook called for each qualifying selection change. The default does nothing, which leaves the
     * enabled state unchanged.
     */
    protected void pathSelectionChangedTemplate(EventObject ev, MergedMessageNode selectedNode) { }

    /**
     * The listener is notified before the success message is logged. With no listener, no event is
     * built, so the post-processing action never runs.
     */
    private void X_onExecutionSuccess(TestRepairCommand command, MessageFieldNode changed, ConsoleActionResult result, String message) {
        if (m_listener != null) {
            m_listener.repairCommandPerformed(createEvent(command, changed, /* onSuccess */new Runnable() {
                @Override
                public void run() {
                    X_doPostActionProcessing();
                }
            }));
        }

        m_selectionProvider.logRepairSuccessMessage(message);
    }

    private void X_doPostActionProcessing() {
        if (m_postProcessingAction != null) {
            // The action receives a null event, so any post-processing action must not read its
            // ActionEvent.
            m_postProcessingAction.actionPerformed(null);
        }
    }

    /**
     * The value read when the listener runs the success callback is the one used, so setting it
     * after the action has started still takes effect.
     */
    public void setPostProcessingAction(Action postProcessingAction) {
        this.m_postProcessingAction = postProcessingAction;
    }

}
