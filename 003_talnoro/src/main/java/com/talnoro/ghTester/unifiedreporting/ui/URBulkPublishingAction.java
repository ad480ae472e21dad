/*
 * Menu or toolbar action that opens the bulk-publish dialog, preselecting the suite and scenario
 * that its providers currently supply. Its enabled state is recomputed from the project's
 * automation server settings when the action is built and on every project event.
 */
package com.talnoro.ghTester.unifiedreporting.ui;

import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.AutomationServerSettings;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.project.core.ProjectListener;
import com.talnoro.ghTester.project.core.ServerProjectDescriptor;
import com.talnoro.ghTester.results.model.ExecutedScenarioDetails;
import com.talnoro.lang.Provider;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class URBulkPublishingAction extends AbstractAction
{
	public static String ICON_PATH = "com/talnoro/ghTester/ur/urpublish16.png"; //$NON-NLS-1$

	private final Project m_project;
	private final Component m_parent;
	private final Provider<EditableResource> m_provider;
	private final Provider<ExecutedScenarioDetails> scenario_provider;
	/**
	 * Each project event triggers setEnabledState, so the action follows changes to the server
	 * settings.
	 */
	private final ProjectListener projectListener = e -> setEnabledState();

	public URBulkPublishingAction(final Component frame, final Project project, final Provider<EditableResource> provider,
			final Provider<ExecutedScenarioDetails> selected_provider)
	{
		super(GHMessages.URBulkPublishingAction_Name, GeneralGUIUtils.getIcon("com.talnoro.ghTester", ICON_PATH)); //$NON-NLS-1$
		m_project = project;
		m_parent = frame;
		m_provider = provider;
		this.scenario_provider = selected_provider;
		putValue(SHORT_DESCRIPTION, GHMessages.URBulkPublishingAction_Name);

		project.addProjectListener(projectListener);

		setEnabledState();
	}

	@Override
	public void actionPerformed(final ActionEvent e)
	{
		// Providers are optional. If the resource provider is missing or returns null, the dialog
		// opens with no suite and the scenario provider is ignored.
		if (m_provider != null)
		{
			final EditableResource resource = m_provider.get();
			ExecutedScenarioDetails scenario = null;
			if (scenario_provider != null)
			{
				scenario = scenario_provider.get();
			}
			if (resource != null)
			{
				URBulkPublishDialog.showDialog(m_parent, m_project, resource.getID(), scenario);
				return;
			}
		}

		URBulkPublishDialog.showDialog(m_parent, m_project);
	}

	private void setEnabledState()
	{
		// The check is queued on the Swing dispatch thread because project events may arrive on
		// other threads and setEnabled changes Swing state.
		GeneralGUIUtils.executeInDispatchThreadLater(() -> {
			final AutomationServerSettings settings = m_project.getProjectDefinition().getServerSettings().getAutomationServerSettings();
			// Enabled only when automation server settings are switched on and a server project
			// other than NO_PROJECT is chosen.
			setEnabled(settings.isEnabled() && !settings.getServerProject().equals(ServerProjectDescriptor.NO_PROJECT));
		});
	}
}
