/*
 * Supplies the expected message for a MessageActionDefinition from its definition properties and
 * writes an edited expected envelope back. When the header or body is linked through an active
 * proxy and the edit differs from the stored part, ChangesDialog asks the user whether to keep the
 * changes. Keeping them deactivates the proxy of each changed part. The edited header and body are
 * then stored, and the persist is reported as handled.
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

/**
 * Provides a means of obtaining the expected data for a {@link MessageActionDefinition}
 * and of persisting any changes made by the user
 *
 */
public class MessageActionDefinitionMessageDiffDataSource implements ExpectedMessageDiffDataSourceProvider<MessageActionDefinition> {

	@Override
	public FormattedEnvelope createExpected(MessageActionDefinition underlyingSource) {
		return underlyingSource.getDefinitionProperties();
	}

	@Override
	public boolean handlePersist(MessageActionDefinition underlyingSource, Envelope<MessageFieldNode> expected) {
		MessageDefinition props = underlyingSource.getDefinitionProperties();

		MessageDefinitionProxy headerProxy = props.getHeaderProxy();
		MessageDefinitionProxy bodyProxy = props.getBodyProxy();

		if (headerProxy.isActive() || bodyProxy.isActive()) {
			boolean linkedHeaderChanged = false;
			if (headerProxy.isActive()) {
				// Only an active, linked part is compared; an inactive part keeps false here, so
				// it can never trigger the dialog.
				linkedHeaderChanged = !expected.getHeader().equals(props.getHeader());
			}
			boolean linkedBodyChanged = false;
			if (bodyProxy.isActive()) {
				linkedBodyChanged = !expected.getBody().equals(props.getBody());
			}

			ImportPart part = null;
			// For example, a changed header with an equal body gives HEADER, so keeping the
			// changes deactivates only the header proxy; if nothing changed, part stays null and
			// no dialog appears.
			if (linkedHeaderChanged && linkedBodyChanged) {
				part = ImportPart.HEADER_AND_BODY;
			} else if (linkedHeaderChanged) {
				part = ImportPart.HEADER;
			} else if (linkedBodyChanged) {
				part = ImportPart.BODY;
			}

			if (part != null) {
				// Keeping the changes unlinks the changed parts from their linked definitions
				if (ChangesDialog.ChangeOption.KEEP_CHANGES == ChangesDialog.showDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getFrame())) {
					switch(part) {
					case HEADER:
						headerProxy.setActive(false);
						break;
					case BODY:
						bodyProxy.setActive(false);
						break;
					case HEADER_AND_BODY:
						headerProxy.setActive(false);
						bodyProxy.setActive(false);
						break;
					default:
						break;
					}
				}
			}
		}

		// This runs whether or not any proxy was active and whatever the dialog returned, so the
		// edited envelope is always written to the definition.
		props.setHeader(expected.getHeader());
		props.setBody(expected.getBody());

		return true;
	}

}
