/*
 * Builds the body of the bulk-publish dialog: a label naming the target server project, a
 * separator, and a URResultsSelector filling the remaining space. The dialog reads the selector's
 * current selection through getResults and listens to it through getResultSelector. loadSuiteRuns
 * must run after construction, because it tells the already-built selector which suite and
 * scenario to show.
 */
package com.talnoro.ghTester.unifiedreporting.ui;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.results.model.ExecutedScenarioDetails;
import com.talnoro.ghTester.unifiedreporting.model.URSuiteScenarioDetails;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;

public class URBulkPublishPanel
{
	private final JPanel panel = new JPanel(new BorderLayout());
	private final Project project;
	private URResultsSelector resultSelector;

	public URBulkPublishPanel(final Project project)
	{
		this.project = project;
		initUI();
	}

	public URResultsSelector getResultSelector()
	{
		return resultSelector;
	}

	private void initUI()
	{
		// Columns are a 5-pixel margin, a filling column and another margin. Rows are a margin,
		// the project label, a gap, the separator, a gap, and then the selector taking all
		// remaining height.
		final JPanel resultsPanel = new JPanel(new TableLayout(
				new double[][] {
						{ 5, TableLayout.FILL, 5 }, //columns
						{ 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.FILL } //rows
				}
		));

		resultsPanel.add(createProjectPanel(), "1,1"); //$NON-NLS-1$

		resultsPanel.add(new JSeparator(), "1,3"); //$NON-NLS-1$

		// The selector is given the server project id through an override that rereads the
		// project's automation server settings on each call rather than storing them.
		resultSelector =  new URResultsSelector(project)
		{
			@Override
			public String getProjectId()
			{
				return URBulkPublishPanel.this.project.getProjectDefinition().getServerSettings().getAutomationServerSettings().getServerProject().getId();
			}
		};

		// The outer panel is passed to createContents before that same panel receives resultsPanel
		// on the last line.
		resultsPanel.add(resultSelector.createContents(panel), "1,5"); //$NON-NLS-1$

		panel.add(resultsPanel);
	}

	private JPanel createProjectPanel()
	{
		final JPanel labelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		labelPanel.add(new JLabel(GHMessages.URSettingsPreferences_PublishToProject));
		final JLabel projectLabel = new JLabel(project.getProjectDefinition().getServerSettings().getAutomationServerSettings().getServerProject().getName());
		projectLabel.setFont(projectLabel.getFont().deriveFont(Font.BOLD));
		labelPanel.add(projectLabel);
		return labelPanel;
	}

	public Component getComponent()
	{
		return panel;
	}

	public void loadSuiteRuns(final Component parent, final String suiteId, final ExecutedScenarioDetails scenario)
	{
		project.getProjectDefinition().getServerSettings();
		// The dialog's plain showDialog path passes null for both arguments.
		resultSelector.setSuiteId(suiteId, scenario);
	}

	public List<URSuiteScenarioDetails> getResults()
	{
		return resultSelector.getResults();
	}

}
