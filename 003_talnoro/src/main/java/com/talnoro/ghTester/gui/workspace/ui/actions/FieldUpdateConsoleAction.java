/*
 * Console action that repairs one expected field of a test with a FieldRepairer. The constructor
 * wraps the repairer in a FieldUpdateRepairHandler, and the static factories pair each repairer
 * with its icon. The action's label is the repairer's repair name. Enabling is stricter than in
 * the base class. It also needs an expected envelope with a formatter built from the action
 * definition, and that envelope must hold a non-message node at the context's field path.
 */
package com.talnoro.ghTester.gui.workspace.ui.actions;

import com.talnoro.a3.a3GUI.MessageFieldNodePath;
import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3utils.Envelope;
import com.talnoro.a3.a3utils.FormattedEnvelope;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.path.ContextAwareNameProvider;
import com.talnoro.a3.path.NameProvider;
import com.talnoro.a3.path.PathNode;
import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.fieldactions.MessageProcessingUtils;
import com.talnoro.fieldactions.validate.element.ElementValidateAction;
import com.talnoro.fieldactions.validate.message.MessageValidateAction;
import com.talnoro.ghTester.gui.ActionDefinition;
import com.talnoro.ghTester.gui.messagecomparison.ComparatorUtils;
import com.talnoro.ghTester.gui.messagerepair.FieldUpdateRepairHandler;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.repair.action.RepairMessageProvider;
import com.talnoro.ghTester.repair.message.DisableFieldRuleRepairer;
import com.talnoro.ghTester.repair.message.DisableRepairer;
import com.talnoro.ghTester.repair.message.FieldRepairer;
import com.talnoro.ghTester.repair.message.RegexValidationRepairer;
import com.talnoro.ghTester.repair.message.RegexValidationRuleRepairer;
import com.talnoro.ghTester.repair.message.SQLOverwriteExpectedFieldRepairer;
import com.talnoro.ghTester.runtime.FieldUpdateContext;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import javax.swing.AbstractAction;

/**
 * Implements an action that repairs a specific expected field of the test
 * using a field repairer.
 */
public class FieldUpdateConsoleAction extends AbstractConsoleAction {

    protected FieldUpdateConsoleAction(FieldUpdateContext fieldUpdateContext,
            IWorkbenchWindow workbenchWindow, Project project, String icon, FieldRepairer repairer) {

        // The context's default field action is fetched once, here, and handed to the repair
        // handler together with the repairer and context.
        super(workbenchWindow, project, fieldUpdateContext, GeneralGUIUtils.getIcon(icon), new FieldUpdateRepairHandler(repairer, fieldUpdateContext, fieldUpdateContext.getDefaultFieldAction(project), project));

        // NAME is set after super because the base constructor passes a null name.
        putValue(AbstractAction.NAME, repairer.getRepairName());
    }

    public static FieldUpdateConsoleAction newDisableValidationFieldAction(FieldUpdateContext fieldUpdateContext,
            IWorkbenchWindow workbenchWindow, Project project) {

        return new FieldUpdateConsoleAction(fieldUpdateContext, workbenchWindow, project,
                "com/talnoro/a3/a3GUI/images/disabledvalue.gif", new DisableRepairer());
    }

    /**
     * The Cache variants differ from their plain counterparts only in using the rule repairer
     * classes and the star icons.
     */
    public static FieldUpdateConsoleAction newDisableValidationFieldActionCache(FieldUpdateContext fieldUpdateContext,
            IWorkbenchWindow workbenchWindow, Project project) {

        return new FieldUpdateConsoleAction(fieldUpdateContext, workbenchWindow, project, 
                "com/talnoro/a3/a3GUI/images/disabledvaluestar.gif", new DisableFieldRuleRepairer());
    }

    public static FieldUpdateConsoleAction newReplaceEqualityWithRegexFieldAction(FieldUpdateContext fieldUpdateContext,
            IWorkbenchWindow workbenchWindow, Project project) {

        return new FieldUpdateConsoleAction(fieldUpdateContext, workbenchWindow, project,
                "com/talnoro/ghTester/images/regexp.gif", new RegexValidationRepairer());
    }

    public static FieldUpdateConsoleAction newReplaceEqualityWithRegexFieldActionCache(FieldUpdateContext fieldUpdateContext,
            IWorkbenchWindow workbenchWindow, Project project) {

        final FieldUpdateConsoleAction action = new FieldUpdateConsoleAction(fieldUpdateContext, workbenchWindow, project,
                "com/talnoro/ghTester/images/regexpstar.gif", new RegexValidationRuleRepairer());
        
        return action;
    }

    public static FieldUpdateConsoleAction newSQLOverwriteExpectedFieldAction(FieldUpdateContext fieldUpdateContext,
            IWorkbenchWindow workbenchWindow, Project project) {

        return new FieldUpdateConsoleAction(fieldUpdateContext, workbenchWindow, project,
                "com/talnoro/ghTester/images/schemaDirectory.gif", new SQLOverwriteExpectedFieldRepairer());
    }

// ============================== PROTECTED ==============================

    @Override
    protected boolean calcEnabledState(ActionDefinition action, A3Message receivedMessage) {
        // Fields whose action is element or message validation are never offered this repair,
        // whatever the other checks would say.
        final String fieldActionName = getFieldUpdateContext().getFieldActionName();
        if (ElementValidateAction.NAME.equals(fieldActionName) || MessageValidateAction.NAME.equals(fieldActionName)) {

            return false;
        } else {
            // The remaining checks apply in order, and any failure returns false. The base check
            // requires that the field is not updated and a message was received. An envelope with
            // a formatter must then be built from the action definition. Finally, the field path
            // must resolve to a node that is not a message.
            if (super.calcEnabledState(action, receivedMessage)) {
                // This is null for action types that FormattedEnvelopeProvider does not handle,
                // which disables the action.
                FormattedEnvelope envelope2 = FormattedEnvelopeProvider.createFromTestAction(action);
                if (envelope2 != null
                        && envelope2.getFormatter() != null) {

                    // Selects the root of the expected tree for the context's message part; the
                    // display path below is resolved relative to it.
                    final PathNode expectedRoot = (PathNode) ComparatorUtils.getRoot((Envelope) envelope2, getMessagePart());

                    // The path is resolved as a display path, unlike getExpectedFieldForPath,
                    // which goes through name providers.
                    final MessageFieldNode expected = (MessageFieldNode) MessageFieldNodePath.getFromDisplayPath(expectedRoot, getFieldUpdateContext().getFieldPath());

                    // Nodes that are themselves messages are excluded, so only non-message fields
                    // can be repaired this way.
                    if (expected != null && expected.isMessage() == false) {

                        return true;
                    }
                }
            }

            return false;
        }
    }

    protected MessageFieldNode getExpectedFieldForPath(RepairMessageProvider messageProvider, String path) {

        // Finds the expected node in the provider's expected envelope. It uses the same message
        // part root as calcEnabledState but resolves names with a ContextAwareNameProvider on one
        // side and the identity provider on the other.
        return MessageProcessingUtils.getNodeFromPath(path,
                ComparatorUtils.getRoot((Envelope) messageProvider.getExpected(), getMessagePart()),
                new ContextAwareNameProvider(), NameProvider.IDENTITY);
    }
}
