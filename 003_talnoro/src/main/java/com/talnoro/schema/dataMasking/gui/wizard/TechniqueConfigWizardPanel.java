/*
 * Wizard step where the user configures the chosen masking technique through a
 * TechniqueConfigComponent. The component is built in initialiseFromWizardContext, so hasNext,
 * canFinish, next and finish must only be called after that. Next stores the configured field
 * action group in the context under "configured_action_group", where the final step reads it, and
 * then opens that final step. Finishing here instead adds the mask with the schema-specific flag
 * off and rebuilds every event.
 */
package com.talnoro.schema.dataMasking.gui.wizard;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.fieldactions.masking.DataMaskConstants;
import com.talnoro.fieldactions.masking.DataMaskUtils;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.EventViewerPanel;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.wizard.WizardContext;
import com.talnoro.wizard.WizardPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.List;

class TechniqueConfigWizardPanel extends WizardPanel {

	static final String NAME = "technique_config"; //$NON-NLS-1$

	private final MessageFieldNode m_node;
	private final Project m_project;
	private final EventViewerPanel m_eventViewerPanel;
	
	/**
	 * Null until initialiseFromWizardContext builds it.
	 */
	private TechniqueConfigComponent m_component;

	TechniqueConfigWizardPanel(MessageFieldNode node, Project project, EventViewerPanel eventViewerPanel) {
		this.m_node = node;
		this.m_project = project;	
		this.m_eventViewerPanel = eventViewerPanel;
	}

	@Override
	public boolean hasNext() {
		// Both moving on and finishing depend on the component reporting that it can proceed.
		return this.m_component.canProceed();
	}

	@Override
	public boolean validateNext(List<String> messages) {
		return true;
	}

	@Override
	public WizardPanel next() {
		// This key must match the one FinalWizardPanel reads in its initialiseFromWizardContext.
		getWizardContext().setAttribute("configured_action_group", this.m_component.getFieldActionGroup()); //$NON-NLS-1$

		return getWizardContext().getWizardPanelProvider().createNewPanel(FinalWizardPanel.NAME);
	}

	@Override
	public boolean canFinish() {
		return this.m_component.canProceed();
	}

	@Override
	public boolean validateFinish(List<String> messages) {
		return true;
	}

	@Override
	public void finish() {
		// A fixed false here means a mask finished from this step is never schema specific, unlike
		// one finished from the final step.
		DataMaskUtils.addMask(this.m_node, this.m_component.getFieldActionGroup(), false);
		this.m_eventViewerPanel.rebuildEvents();
	}

	@Override
	public void initialiseFromWizardContext(WizardContext context) {
		// Layout waits until the context arrives because the component's constructor needs it.
		build(context);
	}

	private void build(WizardContext context) {		
		setLayout(new BorderLayout());

		add(buildBannerPanel(), BorderLayout.NORTH);
		add(buildComponent(context), BorderLayout.CENTER);
	}

	private BannerPanel buildBannerPanel() {
		BannerPanel.BannerBuilder builder = new BannerPanel.BannerBuilder();

		builder.title(GHMessages.TechniqueConfigWizardPanel_techCon);
		builder.text(GHMessages.TechniqueConfigWizardPanel_configureYourChosenTech);
		builder.icon(DataMaskConstants.ICON);

		return builder.build();
	}

	private Component buildComponent(WizardContext context) {
		this.m_component = new TechniqueConfigComponent(context, this.m_project);

		return this.m_component;
	}

}
