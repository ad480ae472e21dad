/*
 * Lets the user publish a batch of saved suite results to the automation server project in one
 * modal dialog. The dialog hosts a URBulkPublishPanel; whenever the panel's selection changes, the
 * Publish button is enabled only if at least one result is selected. Pressing Publish runs publish
 * through URUtils.run, which hands each selected result in turn to one URPublisher and stops at
 * the first cancel or problem. The dialog shows any failure and stays open; only a full success
 * goes on to the base onOK.
 */
package com.talnoro.ghTester.unifiedreporting.ui;

import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.TestSuiteResource;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.results.model.ExecutedScenarioDetails;
import com.talnoro.ghTester.runtime.resultpublisher.ResultPublisherProblem;
import com.talnoro.ghTester.unifiedreporting.model.URSuiteResultDetails;
import com.talnoro.ghTester.unifiedreporting.model.URSuiteScenarioDetails;
import com.talnoro.ghTester.unifiedreporting.publisher.URPublisher;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.utils.genericGUI.GHGenericDialog;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.ibm.icu.text.MessageFormat;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;

public class URBulkPublishDialog extends GHGenericDialog
{
	public static String ICON_PATH = "com/talnoro/ghTester/ur/urpublish32.png"; //$NON-NLS-1$
	/**
	 * Replaced by each showDialog call; it holds the most recently created dialog.
	 */
	private static URBulkPublishDialog instance;

	private URBulkPublishPanel m_editor;
	private final Project project;

	private static final String PROJECT_ID = "URBulkPublishDialog_projectId"; //$NON-NLS-1$

	public URBulkPublishDialog(final Component parent, final Project project)
	{
		// The dialog's owner is the window containing the parent component, not the component
		// itself.
		super(SwingUtilities.getWindowAncestor(parent), GHMessages.URBulkPublishDialog_Title,
				OK_CANCEL, true);
		this.project = project;
		X_initUI(parent, project);

		setMinimumSize(new Dimension(300, 200));
		setSize(new Dimension(800,600));
		setLocationRelativeTo(parent);
	}

	private void X_initUI(final Component parent, final Project project)
	{
		final ImageIcon icon = GeneralGUIUtils.getIcon("com.talnoro.ghTester", URBulkPublishingAction.ICON_PATH); //$NON-NLS-1$
		if (icon != null)
		{
			setIconImage(icon.getImage());
		}

		getOKButton().setText(GHMessages.URBulkPublishDialog_PUBLISH_BUTTON);

		m_editor = new URBulkPublishPanel(project);
		// The listener keeps the Publish button in step with the selection after the first
		// updateState call at the end of this method.
		m_editor.getResultSelector().addResultsChangedListener(() -> updateState());

		add(createBannerPannel(), BorderLayout.NORTH);
		add(m_editor.getComponent(), BorderLayout.CENTER);

		updateState();
	}

	private void updateState()
	{
		// An empty selection disables Publish, so publish never starts with zero items.
		getOKButton().setEnabled(!m_editor.getResults().isEmpty());
	}

	/**
	 * Progress is counted in items: beginTask gets the item count and each published item adds one
	 * unit. Results are published in list order. If, say, the second of three fails, the first
	 * stays published and the error status carries only the first reported problem.
	 */
	private IStatus publish(final IProgressMonitor monitor)
	{
		final List<URSuiteScenarioDetails> items = m_editor.getResults();
		monitor.beginTask(GHMessages.URBulkPublishDialog_Label, items.size());

		final URPublisher publisher = new URPublisher();
		// One formatter, built from the project's date-time format, serves every item's progress
		// label.
		final SimpleDateFormat dformat = new SimpleDateFormat(project.getProjectDefinition().getDateTimeFormatterSettings().getDateTimeFormat());
		for (final URSuiteScenarioDetails result : items)
		{
			monitor.setTaskName(MessageFormat.format(GHMessages.URBulkPublishDialog_PublishResult, result.getResultName(),
					dformat.format(result.getResult().getStartDate())));

			// Cancellation is checked before each item, so an item whose publishing has begun
			// still finishes.
			if (monitor.isCanceled())
			{
				return Status.CANCEL_STATUS;
			}

			final IApplicationItem item = project.getApplicationModel().getItem(result.getSuiteId());
			final EditableResource res = project.getApplicationModel().getEditableResource(result.getSuiteId());
			// Assumes the suite id resolves to a test suite resource.
			final TestSuiteResource suite = (TestSuiteResource)res;

			final URSuiteResultDetails testSuiteResult = result.getResult();
			// Sets the result's name to the name chosen in the panel before publishing.
			result.getResult().setName(result.getResultName());

			final List<ResultPublisherProblem> problems = new ArrayList<>();
			publisher.publish(problems, item, suite, result.getExecutionId(), testSuiteResult,
					result.isOverwrite(), new NullProgressMonitor());
			if (!problems.isEmpty())
			{
				return new Status(IStatus.ERROR, "com.talnoro.ghTester", problems.get(0).getMessage(), problems.get(0).getCause()); //$NON-NLS-1$
			}
			monitor.worked(1);
		}

		monitor.done();
		return Status.OK_STATUS;
	}

	@Override
	protected void onOK()
	{
		// A one-element array lets the lambda store publish's status, since a lambda can only
		// assign to array elements, not to local variables. It starts as OK in case no status is
		// stored.
		final IStatus[] status = new IStatus[] { Status.OK_STATUS };
		URUtils.run(pm -> status[0] = publish(pm), "", 0, 1000); //$NON-NLS-1$
		if (!status[0].isOK())
		{
			JOptionPane.showMessageDialog(this,
					MessageFormat.format(
							GHMessages.URBulkPublishDialog_Error, status[0].getMessage()),
					GHMessages.URBulkPublishDialog_Title,
					JOptionPane.ERROR_MESSAGE
					);
		}
		else
		{
			// Reached only when every item was published.
			super.onOK();
		}
	}

	static JComponent createBannerPannel()
	{
		final BannerPanel.BannerBuilder b = new BannerPanel.BannerBuilder();
		b.title(GHMessages.URBulkPublishDialog_Label);
		b.text(GHMessages.URBulkPublishDialog_Message);
		b.icon( GeneralGUIUtils.getIcon("com.talnoro.ghTester", ICON_PATH)); //$NON-NLS-1$
		return b.build();
	}

	public static void showDialog(final Component parent, final Project model)
	{
		// Opens the dialog with no suite id and no preselected scenario.
		showDialog(parent, model, null, null);
	}

	public static void showDialog(final Component parent, final Project project,
			final String suiteId, final ExecutedScenarioDetails selected)
	{
		instance = new URBulkPublishDialog(parent, project);
		instance.m_editor.loadSuiteRuns(parent, suiteId, selected);

		instance.setVisible(true);
	}
}
