/*
 * Fills the CodePage field in the header of a recorded event's unmasked message. preProcessEvent
 * first reads the code page configured in the header of the operation identified by monitorId.
 * Only if that yields null does it fall back to the CodePage setting of the transport that
 * transportId is bound to in the current environment. The header is changed only when a non-blank
 * code page is found and the message already has a CodePage child; no field is added.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview.preprocess;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.eventmonitor.MonitorEvent;
import com.talnoro.eventmonitor.UnmaskedMonitorEvent;
import com.talnoro.fieldactions.MessageProcessingUtils;
import com.talnoro.ghTester.component.model.EditableMEPProperties;
import com.talnoro.ghTester.component.model.MEPProperties;
import com.talnoro.ghTester.component.model.MessagingOperationDefinition;
import com.talnoro.ghTester.environment.model.Environment;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.TransportDefinition;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.recordingstudio.model.RecordingStudioEvent;
import com.talnoro.utils.StringUtils;

public class IMSEventPreProcessor implements RecordedEventPreprocessors.RecordedEventPreprocessor{
	private static final String CODE_PAGE = "CodePage";//$NON-NLS-1$

	@Override
	public void preProcessEvent(Project project, String monitorId, String transportId, RecordingStudioEvent event) {
		String codepage = getCodePageFromOperation(project, monitorId, event);
		if (codepage == null) {
			codepage = getCodePageFromTransport(project, transportId);
		}
		// A non-null value from the operation, even a blank one, skips the transport lookup.
		// applySuggestionToHeader then leaves the header untouched for a blank value.
		if (codepage != null) {
			applySuggestionToHeader(event, codepage);
		}
	}

	private void applySuggestionToHeader(RecordingStudioEvent event, String codepage) {
		if (!StringUtils.isBlankOrNull(codepage)) {
			MonitorEvent monitorEvent = event.getMonitorEvent();
			// Only unmasked events carry the message that is edited; any other MonitorEvent type
			// is left alone.
			if (monitorEvent != null && monitorEvent instanceof UnmaskedMonitorEvent) {
				A3Message message = ((UnmaskedMonitorEvent)monitorEvent).getUnmaskedMessage();
				if(message != null) {
					Message header = message.getHeader();
					if(header != null) {
						MessageField field = header.getChild(CODE_PAGE);
						if(field != null) {
							field.setValue(codepage);
						}
					}
				}
			}
		}
	}

	private String getCodePageFromOperation(Project project, String monitorId, RecordingStudioEvent event) {
		EditableResource resource = project.getApplicationModel().getEditableResource(monitorId);
		if (resource instanceof MessagingOperationDefinition) {
			MessagingOperationDefinition operationDef = (MessagingOperationDefinition) resource;
			EditableMEPProperties props = operationDef.getProperties();
			if (props != null) {
				// Only the first test endpoint, at index 0, is consulted.
				MEPProperties.EndpointGetter getter = props.getTestEndpointGetter(0);
				if (getter != null) {
					MessageFieldNode header = getter.getHeaderNode();
					MessageFieldNode codePageNode = MessageProcessingUtils.getNodeFromPath("/" + CODE_PAGE, header); //$NON-NLS-1$
					// The node's value passes through StringUtils.nullableValueOf, so the caller
					// may receive null and then try the transport.
					return StringUtils.nullableValueOf(codePageNode.getValue());
				}
			}
		}
		return null;
	}

	private String getCodePageFromTransport(Project project, String transportId) {
		Environment env = project.getEnvironmentRegistry().getEnvironment();
		// Maps the logical transport id to the physical resource id bound in the current
		// environment before the resource is looked up.
		String physicalId = env.getBinding(transportId);
		EditableResource resource = project.getApplicationModel().getEditableResource(physicalId);
		if (resource instanceof TransportDefinition) {
			TransportDefinition transportDef = (TransportDefinition) resource;
			// The transport's settings are read by saving its state into a fresh config and
			// reading the CodePage key, with null as the default. A blank value is turned into
			// null.
			SimpleXMLConfig config = new SimpleXMLConfig();
			transportDef.saveTransportState(config);
			String codepage = config.getString(CODE_PAGE, null);
			if (!StringUtils.isBlankOrNull(codepage)) {
				return codepage;
			}
		}
		return null;
	}
}
