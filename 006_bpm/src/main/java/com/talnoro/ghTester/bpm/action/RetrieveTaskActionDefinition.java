/*
 * Defines the Retrieve Task BPM action around a RetrieveTaskProperties instance. It compiles by
 * handing off to the model provider registered for the project, environment and BPM domain
 * resource, and records a compile error when none is found. It also describes itself for display,
 * tag lookup, XSL rendering and expected-message editing. generateTechnicalDescription assembles a
 * one-line summary from step, procedure, identity, domain node name and queue, and the tag lookups
 * pass header then body to MessageActionUtils.
 */
package com.talnoro.ghTester.bpm.action;

import com.talnoro.a3.a3utils.MessageActionUtils;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.ghTester.applicationmodel.ApplicationModelPathUtils;
import com.talnoro.ghTester.bpm.action.gui.RetrieveTaskEditor;
import com.talnoro.ghTester.bpm.core.BPMActionDefinition;
import com.talnoro.ghTester.bpm.model.BPMNodeModelProvider;
import com.talnoro.ghTester.bpm.model.BPMNodeModelRegistry;
import com.talnoro.ghTester.bpm.nls.GHMessages;
import com.talnoro.ghTester.engine.Action;
import com.talnoro.ghTester.engine.Node;
import com.talnoro.ghTester.gui.CompileContext;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.messagecomparison.ExpectedHandler;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.utils.FileUtilities;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class RetrieveTaskActionDefinition extends BPMActionDefinition<RetrieveTaskProperties, RetrieveTaskActionDefinition> {
	public static final String TEMPLATE_TYPE = "com.talnoro.ghtester.actions.iprocessretrieveworkitem";

	public RetrieveTaskActionDefinition(Project project) {
		super(project, new RetrieveTaskProperties());
	}

	@Override
	protected final boolean appendDefinitionActions( final Node<Action> parent, final CompileContext context ) {
		// The provider is chosen by project, the compile context's environment and the domain
		// resource ID from the properties.
		BPMNodeModelProvider modelProvider = BPMNodeModelRegistry.getInstance()
		.getModelProvider( getProject(), context.getEnvironment(), getProperties().getBPMDomainResourceID() );
		
		if ( modelProvider != null ) {
			return modelProvider.appendDefinitionActions( this, parent, context );
		} else {
			// With no provider the error is recorded against this action and false is returned, so
			// nothing is appended under parent by this method.
			context.addCompileError( this, GHMessages.RetrieveTaskActionDefinition_noBoundPhysicalResourceRetrieved );
			return false;
		}
	}

	/**
	 * Returns a fresh definition for the given project with new default properties, not a copy of
	 * this one.
	 */
	public EditableResource create(Project project) {
		return new RetrieveTaskActionDefinition(project);
	}

	public String generateTechnicalDescription() {
		final StringBuilder b = new StringBuilder();

		// Display name of the domain node, looked up by resource ID in the project's application
		// model.
		String iProcessNode = FileUtilities.trimExtension(ApplicationModelPathUtils.getNameForID(getProperties().getBPMDomainResourceID(), getProject().getApplicationModel()));
		String identity = getProperties().getIdentity();
		String procedure = getProperties().getProcedure();
		String step = getProperties().getStep();
		String queue = getProperties().getQueue();

		// A null or empty node name counts as no domain.
		boolean hasIProcessNode = iProcessNode != null && !iProcessNode.equals("");
		// An identity holding the connection-settings marker text is treated as unset and left out
		// of the summary.
		boolean hasIdentity = StringUtils.isNotBlank(identity) && ! identity.contains("<< Use Connection Settings >>");
		boolean hasProcedure = StringUtils.isNotBlank(procedure);
		boolean hasStep = StringUtils.isNotBlank(step);
		boolean hasQueue = StringUtils.isNotBlank(queue);

		// Identity is not part of this check, so with only an identity set the result is still the
		// no-input message.
		if (!hasIProcessNode && !hasProcedure && !hasStep && !hasQueue) {
			b.append(GHMessages.RetrieveTaskActionDefinition_noInputDefined);
		} else {
			// Parts are appended as step, procedure, identity, domain, queue. For example, step A
			// and procedure P with no identity, node or queue give Step "A" in "P" : BPM Domain
			// followed by the not-defined text, and without a step the text starts with the space
			// before "in".
			if (hasStep) {
				b.append("Step ");
				b.append('"').append(step).append('"');
			}

			if (hasProcedure) {
				b.append(" in ");
				b.append('"').append(procedure).append('"');
			}

			if (hasIdentity) {
				b.append(" for ");
				b.append('"' + identity + '"');
			}

			// Once any input exists the domain part is always written, falling back to the
			// not-defined text.
			b.append(" : BPM Domain ");
			if (hasIProcessNode) {
				b.append('"' + iProcessNode + '"');
			} else {
				b.append(GHMessages.RetrieveTaskActionDefinition_notDefined);
			}
			
			if (hasQueue) {
				b.append(GHMessages.RetrieveTaskActionDefinition_Queue);
				b.append('"' + queue + '"');
			}
		}

		return b.toString();
	}

	public String getDisplayDescription() {
		return GHMessages.RetrieveTaskActionDefinition_retrieveTaskOrWork;
	}

	public String getDisplayType() {
		return GHMessages.RetrieveTaskActionDefinition_retrieveTask;
	}

	public String getNewItemText() {
		return GHMessages.RetrieveTaskActionDefinition_retrieveTaskNewText;
	}
	public String getIconURL() {
		return "com/talnoro/ghTester/bpm/images/taskretrieve16.png";
	}

	public String getLogType() {
		return "retrieveworkitem";
	}

	@Override
	public RetrieveTaskEditor getResourceViewer() {
		return new RetrieveTaskEditor(this);
	}

	public String[] getTags(final boolean includeStoreActions) {
		// Header comes before body; both are read from the properties at call time, so tags follow
		// the trees they hold now.
		return MessageActionUtils.getTags(includeStoreActions, new MessageFieldNode[] {
				getProperties().getHeader(),
				getProperties().getBody(),
		});
	}

	public String[] getStoreTags() {
		return MessageActionUtils.getStoreTags(new MessageFieldNode[] {
				getProperties().getHeader(),
				getProperties().getBody(),
		});
	}

	public String getType() {
		return TEMPLATE_TYPE;
	}

	public String getVersion() {
		return "1.0";
	}

	public List<String> getXSLFilenames() {
		// Common stylesheet first, then the retrieve-work-item one; Arrays.asList returns a
		// fixed-size list.
		return Arrays.asList(new String[] {
				"iprocess/ipcommon.xsl",
				"iprocess/ipretrieveworkitem.xsl"
		});
	}

	@Override
	public ExpectedHandler<RetrieveTaskActionDefinition> getExpectedHandler() {
		return new RetrieveTaskActionExpectedHandler(this);
	}
}
