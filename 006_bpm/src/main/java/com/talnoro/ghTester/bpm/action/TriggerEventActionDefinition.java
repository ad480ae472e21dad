/*
 * Defines the BPM trigger-event test action and ties it to its TriggerEventProperties, editor, XSL
 * stylesheets and tag handling. At compile time it looks up a model provider for the referenced
 * BPM node and hands action building to it, or records a compile error when none is found.
 * generateTechnicalDescription builds a readable summary from the node name, identity, procedure
 * and event step, and uses placeholder messages for the parts that are missing.
 */
package com.talnoro.ghTester.bpm.action;

import com.talnoro.a3.a3utils.MessageActionUtils;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.ghTester.applicationmodel.ApplicationModelPathUtils;
import com.talnoro.ghTester.bpm.action.gui.TriggerEventEditor;
import com.talnoro.ghTester.bpm.core.BPMActionDefinition;
import com.talnoro.ghTester.bpm.model.BPMNodeModelProvider;
import com.talnoro.ghTester.bpm.model.BPMNodeModelRegistry;
import com.talnoro.ghTester.bpm.nls.GHMessages;
import com.talnoro.ghTester.engine.Action;
import com.talnoro.ghTester.engine.Node;
import com.talnoro.ghTester.gui.CompileContext;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.utils.FileUtilities;

import java.util.Arrays;
import java.util.List;

public class TriggerEventActionDefinition extends BPMActionDefinition<TriggerEventProperties, TriggerEventActionDefinition>{

	/**
	 * Returned by getType as the identifier of this action kind.
	 */
	public static final String TEMPLATE_TYPE = "com.talnoro.ghtester.actions.iprocesstriggerevent";

	public TriggerEventActionDefinition(Project project) {
		// Each definition starts with its own empty properties object.
		super(project, new TriggerEventProperties());
	}

	@Override
	protected boolean appendDefinitionActions(Node<Action> parent,
			CompileContext context) {
                        // The provider is chosen by project, environment and the node's resource
                        // ID, which is null when no node reference is set.
                        BPMNodeModelProvider modelProvider = BPMNodeModelRegistry.getInstance().getModelProvider(getProject(), context.getEnvironment(), getProperties().getBPMDomainResourceID());
                        if (modelProvider != null) {
                            return modelProvider.appendDefinitionActions(this, parent, context);
                        } else {
                            // Returning false after adding a compile error tells the caller that
                            // no actions were appended.
                            context.addCompileError(this, GHMessages.TriggerEventActionDefinition_noBoundPhysicalResourceRetrieved);
                            return false;
                        }
	}

	@Override
	public EditableResource create(Project project) {
		return new TriggerEventActionDefinition(project);
	}

	
	@Override
	public String generateTechnicalDescription() {
		StringBuilder b = new StringBuilder();

		// The node name is resolved from the resource ID through the application model, then
		// passed through trimExtension before the emptiness check.
		final String sourceIprocessNodeName = ApplicationModelPathUtils.getNameForID(getProperties().getBPMDomainResourceID(),getProject().getApplicationModel());
		String iProcessNode = FileUtilities.trimExtension(sourceIprocessNodeName);
		String identity = getProperties().getIdentity();
		String procedure = getProperties().getProcedure();
		String eventStep = getProperties().getEventStep();

		boolean hasIProcessNode = (iProcessNode != null && !iProcessNode.equals(""));
		boolean hasIdentity = (identity != null && !identity.equals(""));
		boolean hasProcedure = (procedure != null && !procedure.equals(""));
		boolean hasEventStep = (eventStep != null && !eventStep.equals(""));

		// Identity alone does not open the full summary. Example: with only procedure "P" set, the
		// output is the node label plus the no-connection message, then the identity label plus
		// the no-identity message, then the procedure label plus "P" in quotes, then the event
		// step label plus the no-event-step message.
		if (hasIProcessNode || hasProcedure || hasEventStep) {
			b.append(GHMessages.TriggerEventActionDefinition_iProcessNode);

			if (hasIProcessNode) {
				b.append('\"');
				b.append(iProcessNode);
				b.append('\"');
			}
			else {
				b.append(GHMessages.TriggerEventActionDefinition_noConnectionDefined);
			}

			b.append(GHMessages.TriggerEventActionDefinition_identity);
			if (hasIdentity) {
				b.append('\"');
				b.append(identity);
				b.append('\"');
			}
			else {
				b.append(GHMessages.TriggerEventActionDefinition_noIdentityDefined);
			}

			b.append(GHMessages.TriggerEventActionDefinition_procedure);
			if (hasProcedure) {
				b.append('\"');
				b.append(procedure);
				b.append('\"');
			}
			else {
				b.append(GHMessages.TriggerEventActionDefinition_noProcedureDefined);
			}

			b.append(GHMessages.TriggerEventActionDefinition_eventStep);
			if (hasEventStep) {
				b.append('\"');
				b.append(eventStep);
				b.append('\"');
			}
			else {
				b.append(GHMessages.TriggerEventActionDefinition_noEventStepDefined);
			}
		}
		else {
			// Used only when node, procedure and event step are all empty or null.
			b.append(GHMessages.TriggerEventActionDefinition_noInputDefined);
		}
		return b.toString();
	}

	@Override
	public String getDisplayDescription() {
		return GHMessages.TriggerEventActionDefinition_triggerExecutionIProcessNode;
	}

	@Override
	public String getDisplayType() {
		return GHMessages.TriggerEventActionDefinition_triggerEvent;
	}

	@Override
	public String getNewItemText() {
		return GHMessages.TriggerEventActionDefinition_triggerEventNewText;
	}

	@Override
	public String getIconURL() {
		return "com/talnoro/ghTester/bpm/images/eventtrigger16.png";
	}

	@Override
	public String getLogType() {
		return "triggerevent";
	}

	@Override
	public String[] getTags(boolean includeStoreActions) {
		// The header tree comes before the body tree; getStoreTags below uses the same order.
		return MessageActionUtils.getTags(includeStoreActions, new MessageFieldNode[]{getProperties().getHeader(),getProperties().getBody()});
	}

	@Override
	public String[] getStoreTags() {
		return MessageActionUtils.getStoreTags(new MessageFieldNode[]{getProperties().getHeader(),getProperties().getBody()});
	}

	@Override
	public TriggerEventEditor getResourceViewer() {
		return new TriggerEventEditor(this);
	}
	
	@Override
	public List<String> getXSLFilenames() {
		// Two stylesheets are returned, a shared one and one for trigger events.
		return Arrays.asList("iprocess/ipcommon.xsl", "iprocess/iptriggerevent.xsl");
	}

	@Override
	public String getType() {
		return TEMPLATE_TYPE;
	}

	@Override
	public String getVersion() {
		return "1.0";
	}

}
