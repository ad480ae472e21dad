/*
 * Builds TestRepairCommand objects that wrap a console action made from a FieldUpdateContext
 * together with the factory's parent frame, workbench window and workspace project. The frame and
 * window are read when a command is created, so they must be set through setParent and
 * setWorkbenchWindow before then; otherwise null is passed to the action. Disable validation and
 * replace with regex each build two actions, one plain and one that uses the rule cache, and pick
 * between them by the user's confirmation when the command runs. Running a command passes the
 * event and a RepairCallback to the chosen action.
 */
package com.talnoro.ghTester.gui.messagecomparison;

import com.talnoro.a3.a3utils.Part;
import com.talnoro.a3.a3utils.Parts;
import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.ghTester.gui.messagecomparison.commands.UserConfirmation;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.ghTester.gui.workspace.ui.actions.AbstractConsoleAction;
import com.talnoro.ghTester.gui.workspace.ui.actions.FieldUpdateAction;
import com.talnoro.ghTester.gui.workspace.ui.actions.OverwriteExpectedFieldAction;
import com.talnoro.ghTester.gui.workspace.ui.actions.OverwriteExpectedMessageAction;
import com.talnoro.ghTester.runtime.FieldUpdateContext;
import com.talnoro.lang.Provider;

import java.awt.event.ActionEvent;

import javax.swing.JFrame;

public class TestRepairCommandFactory {

    /**
     * Null until setWorkbenchWindow is called; commands created earlier keep the value that was
     * current when they were built.
     */
    private IWorkbenchWindow m_workbenchWindow = null;
    private final GHTesterWorkspace m_workspace;
    private JFrame m_parent = null;

    public TestRepairCommandFactory(GHTesterWorkspace workspace) {
        m_workspace = workspace;
    }

    protected final IWorkbenchWindow getWorkbenchWindow() {
        return m_workbenchWindow;
    }

    public final void setWorkbenchWindow(IWorkbenchWindow window) {
        m_workbenchWindow = window;
    }

    protected final GHTesterWorkspace getWorkspace() {
        return m_workspace;
    }

    protected final JFrame getParent() {
        return m_parent;
    }

    public final void setParent(JFrame parent) {
        m_parent = parent;
    }

    /**
     * userConfirmationSupport.get() is called once, at creation; the UserConfirmation it returns
     * is checked later, each time the command looks up its action or description.
     */
    public TestRepairCommand createDisableFieldValidationCommand(FieldUpdateContext context, Provider<UserConfirmation> userConfirmationSupport) {

        FieldUpdateAction actionToInvoke = FieldUpdateAction.newDisableValidationFieldAction(m_parent, context, m_workbenchWindow, m_workspace.getProject());
        FieldUpdateAction actionToInvokeSupportRuleCache = FieldUpdateAction.newDisableValidationFieldActionCache(m_parent, context, m_workbenchWindow, m_workspace.getProject());
        // The plain action is passed as the "no" choice and the rule-cache action as the "yes"
        // choice.
        return new FieldRepairCommandWithUserPromptSupport(context.getFieldPath(), userConfirmationSupport.get(), actionToInvoke, "Validation disabled", actionToInvokeSupportRuleCache, "Validation disabled with creation of a rule in the rule cache", context.getMessagePart());
    }

    public TestRepairCommand createEnableFieldValidationCommand(FieldUpdateContext fieldUpdateContext) {
        FieldUpdateAction action = FieldUpdateAction.newEnableValidationFieldAction(m_parent, fieldUpdateContext, m_workbenchWindow, m_workspace.getProject());
        return new FieldRepairCommand(fieldUpdateContext.getFieldPath(), "Validation enabled", action, fieldUpdateContext.getMessagePart());
    }

    public TestRepairCommand createOverwriteExpectedFieldCommand(FieldUpdateContext context) {

        OverwriteExpectedFieldAction action = new OverwriteExpectedFieldAction(m_parent, context, m_workbenchWindow, m_workspace.getProject());
        return new FieldRepairCommand(context.getFieldPath(), "Expected value updated", action, context.getMessagePart());
    }

    public TestRepairCommand createReplaceWithRegexMatchCommand(FieldUpdateContext context, Provider<UserConfirmation> userConfirmationSupport) {

        FieldUpdateAction actionToInvoke = FieldUpdateAction.newReplaceEqualityWithRegexFieldAction(m_parent, context, m_workbenchWindow, m_workspace.getProject());
        FieldUpdateAction actionToInvokeSupportRuleCache = FieldUpdateAction.newReplaceEqualityWithRegexFieldActionCache(m_parent, context, m_workbenchWindow, m_workspace.getProject());
        return new FieldRepairCommandWithUserPromptSupport(context.getFieldPath(), userConfirmationSupport.get(), actionToInvoke, "Expected value replaced with regular expression", actionToInvokeSupportRuleCache, "Expected value replaced with regular expression defined as a rule in the rule cache", context.getMessagePart());
    }

    public TestRepairCommand createOverwriteExpectedMessageCommand(FieldUpdateContext context) {
        // Unlike the field actions, this action is not given the parent frame.
        OverwriteExpectedMessageAction action = new OverwriteExpectedMessageAction(context, m_workbenchWindow, m_workspace.getProject());
        // The command has no field path and always targets the message body.
        return new OverwriteExpectedMessageRepairCommand(action);
    }

    /**
     * Holds the action, field path and message part shared by every command here. actionPerformed
     * is final and always goes through getAction(), so a subclass changes behaviour only by
     * overriding getAction; when that returns null, the command does nothing.
     */
    private static abstract class AbstractFieldRepairCommand implements TestRepairCommand {
        private final AbstractConsoleAction m_action;
        private final String m_fieldName;
        private final Part m_messagePart;

        public AbstractFieldRepairCommand(AbstractConsoleAction action, String fieldName, Part messagePart) {
            m_action = action;
            m_fieldName = fieldName;
            m_messagePart = messagePart;
        }

        @Override
        public final String getFieldPath() {
            return m_fieldName;
        }

        @Override
        public final Part getMessagePart() {
            return m_messagePart;
        }

        @Override
        public final void actionPerformed(ActionEvent context, RepairCallback callback) {

            // A null action, as with an unanswered confirmation, makes the call do nothing.
            if (getAction() != null) {
                getAction().actionPerformed(context, callback);
            }
        }

        protected AbstractConsoleAction getAction() {
            return m_action;
        }
    }

    /**
     * A command with one fixed action and one fixed description.
     */
    public static class FieldRepairCommand extends AbstractFieldRepairCommand {
        private final String m_description;

        public FieldRepairCommand(String fieldName, String description, AbstractConsoleAction action, Part messagePart) {
            super(action, fieldName, messagePart);
            m_description = description;
        }

        @Override
        public String getDescription() {
            return m_description;
        }

    }

    /**
     * Chooses between two actions and two descriptions according to the user's confirmation,
     * checked at call time.
     */
    protected class FieldRepairCommandWithUserPromptSupport extends AbstractFieldRepairCommand {
        private final UserConfirmation m_confirmation;
        private final FieldUpdateAction m_actionForNo;
        private final FieldUpdateAction m_actionForYes;
        private final String m_descForNo;
        private final String m_descForYes;

        public FieldRepairCommandWithUserPromptSupport(String fieldName, UserConfirmation confirmationSupport, FieldUpdateAction actionToInvoke, String descriptionForAction, FieldUpdateAction actionToInvokeOtherwise, String descForActionOtherwise, Part messagePart) {
            // Passes a null action to the base class because getAction is overridden to pick one
            // of the two actions stored here.
            super(null, fieldName, messagePart);

            if (confirmationSupport == null) {
                throw new IllegalArgumentException("@param confirmation cannot be null");
            }
            // Both actions are required, since either may be chosen when the command runs.
            if (actionToInvoke == null || actionToInvokeOtherwise == null) {
                throw new IllegalAccessError("neither @param actionToInvoke or @param actionToInvokeOtherwise can be null");
            }
            m_confirmation = confirmationSupport;
            // actionToInvoke runs on a "no" answer and actionToInvokeOtherwise runs on a "yes"
            // answer.
            m_actionForNo = actionToInvoke;
            m_actionForYes = actionToInvokeOtherwise;
            m_descForNo = descriptionForAction;
            m_descForYes = descForActionOtherwise;
        }

        @Override
        public AbstractConsoleAction getAction() {
            // "Yes" is checked first; if the confirmation is neither yes nor no, null is returned
            // and the base actionPerformed does nothing.
            if (m_confirmation.isYes()) {
                return m_actionForYes;
            } else if (m_confirmation.isNo()) {
                return m_actionForNo;
            }
            return null;
        }

        @Override
        public String getDescription() {
            if (m_confirmation.isYes()) {
                return m_descForYes;
            } else if (m_confirmation.isNo()) {
                return m_descForNo;
            }
            // An empty description goes with the null action when there is no answer yet.
            return "";
        }

    }

    /**
     * Replaces the whole expected message instead of a single field.
     */
    public class OverwriteExpectedMessageRepairCommand extends AbstractFieldRepairCommand {

        public OverwriteExpectedMessageRepairCommand(AbstractConsoleAction action) {
            // The field path is null, so getFieldPath returns null for this command; the part is
            // always the body.
            super(action, null, Parts.BODY);
        }

        @Override
        public String getDescription() {
            return "Whole message replaced";
        }

    }
}
