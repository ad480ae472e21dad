/*
 * Supplies the expected message for a comparison from a message action's definition and writes an
 * edited expected envelope back into it. When the header or body is linked through an active proxy
 * and the edit changes that linked part, the user is asked through a changes dialog whether to
 * keep the changes. Choosing to keep them switches off the links for exactly the changed parts.
 * The new header and body are stored afterwards whatever the dialog answer.
 */
package com.talnoro.ghTester.gui.messagecomparison;

import com.talnoro.a3.a3utils.Envelope;
import com.talnoro.a3.a3utils.FormattedEnvelope;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.eclipse.ui.PlatformUI;
import com.talnoro.ghTester.gui.MessageActionDefinition;
import com.talnoro.ghTester.message.importer.ChangesDialog;
import com.talnoro.ghTester.resources.gui.messageactioneditor.MessageDefinition;
import com.talnoro.ghTester.resources.gui.messageactioneditor.MessageDefinitionProxy;
import com.talnoro.message.importer.ImportPart;

public class MessageActionExpectedHandler extends DefaultExpectedHandler<MessageActionDefinition> {

    public MessageActionExpectedHandler(MessageActionDefinition actionDefinition) {
        super(actionDefinition);
    }

    @Override
    public FormattedEnvelope createExpected(MessageActionDefinition underlyingSource) {
        return underlyingSource.getDefinitionProperties();
    }

    @Override
    public void updateActionDefinition(MessageActionDefinition underlyingSource, Envelope<MessageFieldNode> expected) {
        final MessageDefinition props = underlyingSource.getDefinitionProperties();
        final MessageDefinitionProxy headerProxy = props.getHeaderProxy();
        final MessageDefinitionProxy bodyProxy = props.getBodyProxy();

        // Only linked parts are compared. An inactive proxy leaves its changed flag false, so
        // edits to an unlinked part never raise the dialog.
        if (headerProxy.isActive() || bodyProxy.isActive()) {

            boolean linkedHeaderChanged = false;
            if (headerProxy.isActive()) {
                linkedHeaderChanged = !expected.getHeader().equals(props.getHeader());
            }

            boolean linkedBodyChanged = false;
            if (bodyProxy.isActive()) {
                linkedBodyChanged = !expected.getBody().equals(props.getBody());
            }

            // Example: header linked and changed, body linked but equal gives HEADER, so only the
            // header link is dropped. If neither part changed, part stays null and no dialog is
            // shown.
            ImportPart part = null;
            if (linkedHeaderChanged && linkedBodyChanged) {
                part = ImportPart.HEADER_AND_BODY;
            } else if (linkedHeaderChanged) {
                part = ImportPart.HEADER;
            } else if (linkedBodyChanged) {
                part = ImportPart.BODY;
            }

            if (part != null) {
                final ChangesDialog.ChangeOption showDialog = ChangesDialog.showDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getFrame());
                if (ChangesDialog.ChangeOption.KEEP_CHANGES == showDialog) {
                    // user is ok with this use case - switch off the relevant links and update the data
                    switch (part) {
                    case HEADER:
                        headerProxy.setActive(false);
                        break;
                    case BODY:
                        bodyProxy.setActive(false);
                        break;
                    case HEADER_AND_BODY:
                        headerProxy.setActive(false);
                        bodyProxy.setActive(false);
                    default:
                        break;
                    }
                }
            }

        }
        // Runs for every outcome, including when no part is linked and when the dialog answer is
        // something other than KEEP_CHANGES.
        props.setHeader(expected.getHeader());
        props.setBody(expected.getBody());
    }
}
