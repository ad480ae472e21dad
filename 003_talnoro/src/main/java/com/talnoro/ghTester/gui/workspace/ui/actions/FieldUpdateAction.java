/*
 * Menu action that repairs one field of an expected message in the test console; a NodeRepairer
 * does the repair itself. The static factories pair a repairer with an icon and a name.
 * calcEnabledState decides whether the action applies to the field path in the FieldUpdateContext.
 * process finds that field in the expected message and, if the repairer needs it, the field at the
 * same path in the received message. It then runs the repairer and, on a passed result, applies a
 * memento captured beforehand back onto the expected field.
 */
package com.talnoro.ghTester.gui.workspace.ui.actions;

import com.talnoro.a3.a3GUI.MessageFieldNodePath;
import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3utils.Envelope;
import com.talnoro.a3.a3utils.FormattedEnvelope;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.Parts;
import com.talnoro.fieldactions.MessageProcessingUtils;
import com.talnoro.a3.a3utils.fieldactions.PathObject;
import com.talnoro.a3.a3utils.message.repair.ConsoleActionResult;
import com.talnoro.a3.a3utils.message.repair.memento.MementoUtils;
import com.talnoro.a3.a3utils.message.repair.memento.MessageFieldNodeMemento;
import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.ghTester.gui.ActionDefinition;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.repair.action.RepairMessageProvider;
import com.talnoro.ghTester.repair.message.CreateDisableValidationRuleRepairer;
import com.talnoro.ghTester.repair.message.CreateRegexValidationRuleRepairer;
import com.talnoro.ghTester.repair.message.DisableValidationRepairer;
import com.talnoro.ghTester.repair.message.EnableValidationRepairer;
import com.talnoro.ghTester.repair.message.NodeRepairer;
import com.talnoro.ghTester.repair.message.ReplaceEqualityWithRegexRepairer;
import com.talnoro.ghTester.repair.message.SQLOverwriteExpectedFieldRepairer;
import com.talnoro.ghTester.runtime.FieldUpdateContext;
import com.talnoro.rule.QNameUtils;
import com.talnoro.utils.GeneralUtils;

import java.awt.Window;

public class FieldUpdateAction extends AbstractConsoleAction {

    /**
     * The repair strategy chosen by the factory; it decides whether a received field is needed and
     * makes the actual change.
     */
    private final NodeRepairer m_impl;

    public static FieldUpdateAction newDisableValidationFieldAction(java.awt.Window parent, 
                                                                                    FieldUpdateContext cxt,
                                                                                    IWorkbenchWindow ide,
                                                                                    final Project project) {
        return new FieldUpdateAction(parent, cxt, ide, project, 
                "com/talnoro/a3/a3GUI/images/disabledvalue.gif",
                "Disable Field Validation",
                new DisableValidationRepairer() );

    }
    
    /**
     * The Cache variants differ from the plain ones only in repairer, icon and name.
     */
    public static FieldUpdateAction newDisableValidationFieldActionCache(java.awt.Window parent, FieldUpdateContext cxt,
            IWorkbenchWindow ide, final Project project) {
        return new FieldUpdateAction(parent, cxt, ide, project, "com/talnoro/a3/a3GUI/images/disabledvaluestar.gif",
                "Disable Field Validation and Cache", new CreateDisableValidationRuleRepairer());
    }

    /**
     * Shares its icon with the disable action; only the repairer and name differ.
     */
    public static FieldUpdateAction newEnableValidationFieldAction(java.awt.Window parent, 
            FieldUpdateContext cxt,
            IWorkbenchWindow ide,
            final Project project) {
        return new FieldUpdateAction(parent, cxt, ide, project, 
                "com/talnoro/a3/a3GUI/images/disabledvalue.gif",
                "Enable Field Validation",
                new EnableValidationRepairer());
    }
    
    public static FieldUpdateAction newReplaceEqualityWithRegexFieldAction(java.awt.Window parent, 
                                                                                    FieldUpdateContext cxt,
                                                                                    IWorkbenchWindow ide,
                                                                                    final Project project) {
        return new FieldUpdateAction(parent, cxt, ide, project, 
                "com/talnoro/ghTester/images/regexp.gif",
                "Replace With Regular Expression Match",
                new ReplaceEqualityWithRegexRepairer());

    }

    public static FieldUpdateAction newReplaceEqualityWithRegexFieldActionCache(java.awt.Window parent, 
            FieldUpdateContext cxt, IWorkbenchWindow ide, final Project project) {
        return new FieldUpdateAction(parent, cxt, ide, project,
                "com/talnoro/ghTester/images/regexpstar.gif",
                "Replace With Regular Expression Match and Cache",
                new CreateRegexValidationRuleRepairer());

    }

    public static FieldUpdateAction newSQLOverwriteExpectedFieldAction(java.awt.Window parent, 
                                                                            FieldUpdateContext cxt,
                                                                            IWorkbenchWindow ide,
                                                                            final Project project) {
        return new FieldUpdateAction(parent, cxt, ide, project, 
                "com/talnoro/ghTester/images/schemaDirectory.gif",
                "Overwrite Expected Field",
                new SQLOverwriteExpectedFieldRepairer());

    }
    public FieldUpdateAction(final java.awt.Window parent,
                                final FieldUpdateContext cxt,
                                final IWorkbenchWindow workspace,
                                final Project project,
                                final String icon, 
                                final String name, 
                                final NodeRepairer impl) {
        super(workspace, parent, project, cxt,  
              GeneralUtils.getIcon(icon),
              false);

        m_impl = impl;
        // "Name" is the key Swing's Action.NAME uses, so this is the text that menus and buttons
        // show for the action.
        putValue("Name", name);
    }
    
    /**
     * Picks the header or the body of an envelope by the context's message part, so paths are
     * resolved within that part only.
     */
    protected final MessageFieldNode getRoot(Envelope<MessageFieldNode> msg) {
        if ( getMessagePart() == Parts.HEADER ) {
            return msg.getHeader();
        }
        else {
            return msg.getBody();
        }
    }

    @Override
    protected boolean calcEnabledState(ActionDefinition expectedResult, A3Message received) {
    	String fieldActionName = getFieldUpdateContext().getFieldActionName();
    	
    	// These two field actions always leave the action disabled, before any message is
    	// inspected.
    	if("Validate Element Children".equals(fieldActionName) || "Validate Message Children".equals(fieldActionName)) {
    		return false;
    	}
    	
        if ( super.calcEnabledState(expectedResult, received) ) {
            FormattedEnvelope expectedEnv = FormattedEnvelopeProvider.createFromTestAction(expectedResult);
            
            if ( expectedEnv != null && expectedEnv.getFormatter() != null) {
                MessageFieldNode expected = getRoot((Envelope) expectedEnv);
                
                String path = getFieldUpdateContext().getFieldPath();
                
                // Enabled only when the display path resolves to a node in the expected message
                // and that node is not the message node itself; a path to the message root gives
                // false.
                expected = (MessageFieldNode) MessageFieldNodePath.getFromDisplayPath(expected, path);
                return (expected != null && !expected.isMessage());
            }
            
        }
        
        return false;
    }
    
    @Override
    protected final ConsoleActionResult.ResultSummary process(ActionDefinition expected, java.awt.Window parent, RulesCacheStatusManagementStrategy cxt, RepairMessageProvider bodyMRMP) {
        // The expected field is found by path with IDENTITY_NAME matching; a null result skips
        // straight to the failed result.
        MessageFieldNode expectedField = getExpectedFieldForPath(bodyMRMP, getFieldUpdateContext().getFieldPath());
        
        MessageFieldNode rcvdField = null;
        if(expectedField != null)
        {
	        if (m_impl.isReceivedFieldRequired()) {
	            // Only fetched when the repairer asks for it; otherwise rcvdField stays null and
	            // is passed as null to processField.
	            rcvdField = getReceivedFieldFromPath(expectedField, getRoot(bodyMRMP.getReceived()));
	        }
	        
	        if ( rcvdField != null ||  !m_impl.isReceivedFieldRequired() ) {
	            
	            // The memento is taken before processField changes anything. It is applied back
	            // onto the field only when the result is PASSED; for any other result it is
	            // dropped.
	            MessageFieldNodeMemento mem = MementoUtils.createMemento(expectedField, FilterActionMementoPartFactory.getInstance());
	            
	            ConsoleActionResult.ResultSummary newResult = m_impl.processField(expectedField, rcvdField, parent, cxt);
	            
	            if ( newResult.getResult() == ConsoleActionResult.PASSED ) { 
	                mem.apply (expectedField);
	            }
	            return newResult;
	        }
        }
        
        // Reached when the expected field is missing, or when the repairer requires a received
        // field and none exists at the same path.
        return ConsoleActionResult.createFailed("A matching expected field could not be created");
    }
    
    protected final MessageFieldNode getReceivedFieldFromPath(MessageFieldNode expected, MessageFieldNode rcvd) {
        

        // Rebuilds the expected field's full path up to its root. It then looks that path up in
        // the received tree, matching by LOCAL_NAME rather than the IDENTITY_NAME used for the
        // expected side, and returns null when nothing is at that path.
        String path = MessageProcessingUtils.getPath(expected, 
                PathObject.caching(QNameUtils.QNAME_PROVIDER), 
                PathObject.StopAt.ROOT).getFullPath();
        
        MessageFieldNode rcvdField = (MessageFieldNode)MessageProcessingUtils.getNodeFromPath(path, rcvd, QNameUtils.QNAME_PROVIDER, MessageProcessingUtils.LOCAL_NAME); 
        return rcvdField;
    }

    protected MessageFieldNode getExpectedFieldForPath(RepairMessageProvider rmp, String fieldPath) {
        MessageFieldNode expected = getRoot((Envelope) rmp.getExpected());
        return MessageProcessingUtils.getNodeFromPath(fieldPath, expected, QNameUtils.QNAME_PROVIDER, MessageProcessingUtils.IDENTITY_NAME);
    }
}
