/*
 * Gives message comparison code three things from its host: a schema wizard runner, the left body
 * message tree and the expected message envelope of field nodes.
 */
package com.talnoro.ghTester.gui.messagecomparison;

import com.talnoro.a3.a3GUI.MessageTree;
import com.talnoro.a3.a3GUI.editor.messageeditor.actions.schemawizard.ISchemaWizardRunner;
import com.talnoro.a3.a3utils.Envelope;
import com.talnoro.a3.a3utils.MessageFieldNode;

public interface MessageDiffProcessingContext {
	
	ISchemaWizardRunner getSchemaPopupMenuProvider();
	
	MessageTree getLeftBodyTree();
	
	Envelope<MessageFieldNode> getExpected();
}
