/*
 * Builds the wizard page where the user edits a trigger's publisher settings inside the trigger's
 * own resource viewer. The trigger is either passed in or, when null, created for the operation
 * with message properties built from its first test endpoint and first payload. On Next the viewer
 * is saved and disposed, its resource is stored in the wizard context as RESOURCE_CONFIGURATION,
 * and the TRIGGER_PROPERTIES panel is requested. Finish is never offered from this page.
 */
package com.talnoro.ghTester.recordingstudio.ui.triggers;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.a3.a3utils.MessagingInteraction;
import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.ghTester.component.model.AbstractTestableDefinition;
import com.talnoro.ghTester.component.model.MEPProperties;
import com.talnoro.ghTester.component.model.testgeneration.TestGenerationUtils;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.resourceviewer.ResourceViewer;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.recordingstudio.triggers.TriggerResource;
import com.talnoro.ghTester.resources.gui.messageactioneditor.MessageDefinition;
import com.talnoro.ghTester.resources.gui.messageactioneditor.WorkspaceSettings;
import com.talnoro.type.NativeTypes;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.wizard.WizardContext;
import com.talnoro.wizard.WizardPanel;

import java.util.List;

import javax.swing.JComponent;

public class EditPublisherWizardPanel extends AbstractWizardPanel {
	public static final String PANEL_ID = "EDIT_PUBLISHER";

	private ResourceViewer resourceViewer;
	private TriggerResource triggerResource;
	private final NewTriggerWizard newTriggerWizard;

	public EditPublisherWizardPanel(final Project project, final IWorkbenchWindow window, final AbstractTestableDefinition operation, final TriggerResource triggerResource, final NewTriggerWizard newTriggerWizard) {
		super(project, window);
		this.newTriggerWizard = newTriggerWizard;

		// triggerResource must be set before buildPanel(), because buildBody() asks it for its
		// viewer.
		if (triggerResource == null) {
			initialiseTriggerResource(project, operation);
		} else {
			this.triggerResource = triggerResource;
		}

		buildPanel();
	}

	private void initialiseTriggerResource(final Project project, final AbstractTestableDefinition operation) {
		this.triggerResource = new TriggerResource(project);
		MEPProperties properties = operation.getProperties();

		this.triggerResource.setRecordable(operation);
		MessageDefinition messageProperties = setupMessageProperties(project, properties);
		this.triggerResource.setMessageProperties(messageProperties);
	}

	private MessageDefinition setupMessageProperties(final Project project, final MEPProperties properties) {
		// Only the first test endpoint (index 0) and the first payload (messageIndex 0) seed the
		// message.
		final MEPProperties.EndpointGetter endpoint = properties.getTestEndpointGetter(0);
		MessageFieldNode header = endpoint.getHeaderNode();
		// The body starts as an empty MESSAGE node that populateBody fills in place.
		MessageFieldNode body = MessageFieldNodes.create(null, NativeTypes.MESSAGE.getInstance());
		final int messageIndex = 0;
		TestGenerationUtils.populateBody(this,project, WorkspaceSettings.getInstance(),
				endpoint, null, header, body,
				properties.getPayload(messageIndex), MessagingInteraction.INBOUND);
		// The endpoint may supply no header; a blank MESSAGE node is substituted after population
		// so the MessageDefinition always gets a header node.
		if (header == null) {
			header = MessageFieldNodes.create(null, NativeTypes.MESSAGE.getInstance());
		}

		return new MessageDefinition(endpoint.getTransportID(), endpoint.getFormatterID(), header, body);
	}

	public boolean hasNext() {
		return true;
	}

	public boolean canFinish() {
		// Finish stays disabled, so the wizard must go on to the properties page.
		return false;
	}

	@Override
	public void initialiseFromWizardContext(final WizardContext wizardContext) {
		// nothing yet.
	}

	public void loadWizardContext(final WizardContext wizardContext) {
		// nothing yet.
	}

	@Override
	public WizardPanel next() {
		// Order matters: edits are saved before the viewer is disposed, and the resource the
		// viewer returns is what goes into the context for the next panel.
		this.resourceViewer.doSave();
		this.resourceViewer.dispose();
		EditableResource editableResource = this.resourceViewer.getResource();
		getWizardContext().setAttribute("RESOURCE_CONFIGURATION", editableResource);
		return getWizardContext().getWizardPanelProvider().createNewPanel("TRIGGER_PROPERTIES");

	}

	@Override
	public boolean validateNext(final List data) {
		return true;
	}

	@Override
	public boolean validateFinish(final List data) {
		return true;
	}

	public boolean requiresFinishProcessing() {
		return false;
	}

	@Override
	protected JComponent buildBanner() {
		BannerPanel banner = new BannerPanel();
		banner.setTitle(GHMessages.EditPublisherWizardPanel_editTriggerSetting);
		banner.setSubtitle(GHMessages.EditPublisherWizardPanel_editTriggerSettingWillBeUsed);
		banner.setIcon(GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/RIT_16.png")); //$NON-NLS-1$

		return banner;
	}

	@Override
	protected JComponent buildBody() {
		this.resourceViewer = triggerResource.getResourceViewer();
		// The viewer is kept in a field so next() can save and dispose it; its component is
		// created against the wizard's parent.
		return resourceViewer.getViewerComponent(this.newTriggerWizard.getParent());
	}
}
