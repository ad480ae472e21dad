/*
 * Opens the external-edit wizard for a database stub. It reads the stub's connection parameters
 * and builds the banner for the first page. It then runs a CheckActivityJob on that page under a
 * progress dialog and starts the wizard with the page the job returns. Any exception along the
 * way, including one from reading the parameters, ends the action with an error dialog titled as
 * cancelled.
 */
package com.talnoro.ghTester.gui.dbstub;

import com.talnoro.ghTester.gui.DatabaseStubResource;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.jdbc.DbConnectionPoolParameters;
import com.talnoro.progressmonitor.JobInfo;
import com.talnoro.progressmonitor.ProgressDialog;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.throwable.ExceptionUtils;

import java.awt.event.ActionEvent;

class ExternalEditAction extends AbstractDatabaseStubEditAction {

	private static final long serialVersionUID = 1L;
	private static final String ICON_PATH = "com/talnoro/ghTester/images/data_gear.png"; //$NON-NLS-1$

	public ExternalEditAction(final DatabaseStubResource resource, final DatabaseStubPanel parent) {
		super(GHMessages.ExternalEditAction_editUsingAnExternalTool, GeneralGUIUtils.getIcon(ICON_PATH), resource, parent);

	}

	@Override
	public void actionPerformed(final ActionEvent event) {
		DbConnectionPoolParameters params = null;
		try {
			params = this.getParameters();

			final BannerPanel.BannerBuilder builder = new BannerPanel.BannerBuilder();
			builder.title(GHMessages.ExternalEditAction_externalEdit);
			builder.icon(GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/data_gear.png")); //$NON-NLS-1$
			builder.text(GHMessages.ExternalEditAction_editThisDB);

			AbstractWizardPanel panel;
			panel = new ExternalEditWizardPanel(resource, params, builder, this);

			final AbstractEditAction.CheckActivityJob job = new AbstractEditAction.CheckActivityJob(panel);
			final ProgressDialog dialog = new ProgressDialog(GeneralGUIUtils.getWindowForParent(parent), new JobInfo(job.getName(), job.getDescription(), GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/RIT_48.png"))); //$NON-NLS-1$
			// The user cannot cancel the check, so invokeAndWait only returns when the job has
			// finished or thrown.
			dialog.disableCancel();
			dialog.setDelay(500, 2000);
			dialog.invokeAndWait(job);
			// The panel is replaced by the job's result, so the wizard starts with whatever page
			// the check produced rather than necessarily the one built above.
			panel = job.getPanel();

			this.runWizard(panel, GHMessages.ExternalEditAction_externalEdit);

		} catch (final Exception e) {
			GeneralGUIUtils.showErrorWithTitle(ExceptionUtils.throwableToString(e), GHMessages.ExternalEditAction_actionCancelled, parent);
		}
	}
}
