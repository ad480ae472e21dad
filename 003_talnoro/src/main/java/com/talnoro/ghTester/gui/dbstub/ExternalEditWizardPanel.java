/*
 * Wizard page for editing a database stub with an external tool, showing only a read-only message.
 * processInit sets the action's mode and starts the stub, keeping the returned context in a field.
 * process then loads the database with that context, stops the stub and deletes the mode, so it
 * depends on processInit having run first. cancel stops the stub and deletes the mode, ignoring
 * failures, and next always leads to a SummaryWizardPanel.
 */
package com.talnoro.ghTester.gui.dbstub;

import com.talnoro.ghTester.gui.DatabaseStubResource;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.jdbc.DbConnectionPoolParameters;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.wizard.WizardPanel;

import java.awt.BorderLayout;
import java.sql.SQLSyntaxErrorException;
import java.text.MessageFormat;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextArea;

import org.eclipse.core.runtime.IProgressMonitor;

class ExternalEditWizardPanel extends DatabaseStubWizardPanel {

	private static final long serialVersionUID = 1L;
	private static final Logger log = Logger.getLogger(ExternalEditWizardPanel.class.getName());

	protected ExternalEditWizardPanel(final DatabaseStubResource resource, final DbConnectionPoolParameters params, final BannerPanel.BannerBuilder builder, final AbstractEditAction action) {
		super(resource, params, builder, action);

		this.buildPanel();
	}

	@Override
	protected JComponent buildBody() {
		final JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());

		final String message = GHMessages.ExternalEditWizardPanel_dbStubHasBeenLoaded;
		final JTextArea text = new JTextArea(message);
		// The text area takes the panel's background and is read-only, so it reads as a label,
		// wrapping at word boundaries.
		text.setBackground(panel.getBackground());
		text.setEditable(false);
		text.setLineWrap(true);
		text.setWrapStyleWord(true);

		panel.add(text, BorderLayout.CENTER);

		return panel;
	}

	/**
	 * Next and Finish are always offered, and neither validation method ever adds a message or
	 * rejects the page.
	 */
	public boolean hasNext() {
		return true;
	}

	public boolean canFinish() {
		return true;
	}

	/**
	 * Indicate whether a page is valid.
	 */
	@Override
	public boolean validateNext(final List<String> messages) {
		return true;
	}

	/**
	 * Indicate whether a page is valid.
	 */
	@Override
	public boolean validateFinish(final List<String> messages) {
		return true;
	}

	@Override
	public WizardPanel next() {
		final SummaryWizardPanel panel = new SummaryWizardPanel(project, params, builder, null, action);
		return panel;
	}

	@Override
	public boolean processInit(final IProgressMonitor monitor) {
		// Two units of work match the two worked(1) calls below.
		monitor.beginTask(GHMessages.ExternalEditWizardPanel_loadingThisStub, 2);
		try {
			action.setMode();
			monitor.worked(1);

			// The context is kept in a field because process later passes it to loadDatabase.
			context = resource.startStub(params, null);
			monitor.worked(1);

		} catch (final SQLSyntaxErrorException e) {
			final String result;
			if (params.getUseIntegratedDB()) {
				result = MessageFormat.format(GHMessages.DatabaseStubEdit_SQLSyntaxErrorUsingIDB, new Object[] {e.getLocalizedMessage()});
			} else {
				result = MessageFormat.format(GHMessages.DatabaseStubEdit_SQLSyntaxErrorUsingRealVendor, new Object[] {e.getLocalizedMessage()});
			}

			action.handleException(result);
			return false;
		} catch (final Exception e) {
			action.handleException(e);
			return false;
		} finally {
			// done() runs in finally, so the monitor is closed on both success and failure.
			monitor.done();
		}

		return true;
	}

	@Override
	public void process(final IProgressMonitor monitor) {
		// Four units, one per sub-task below.
		monitor.beginTask(GHMessages.ExternalEditWizardPanel_updatingThisDB, 4);
		try {
			monitor.subTask(GHMessages.ExternalEditWizardPanel_checkingSimuDB);
			action.setMode();
			monitor.worked(1);

			monitor.subTask(GHMessages.ExternalEditWizardPanel_updatingDBStub);
			resource.loadDatabase(params, null, context);
			monitor.worked(1);

			monitor.subTask(GHMessages.ExternalEditWizardPanel_clearingTheSimu);
			// The stub is stopped only after its data has been loaded back into the database.
			resource.stopStub(params, null);
			monitor.worked(1);

			monitor.subTask(GHMessages.ExternalEditWizardPanel_releasingSimuDB);
			action.deleteMode();
			monitor.worked(1);

		} catch (final Exception e) {
			// process has no return value, so handleException is the only place an error is
			// reported; steps after the failing one do not run.
			action.handleException(e);
		} finally {
			monitor.done();
		}
	}

	@Override
	public void cancel() {
		super.cancel();
		// Stopping the stub and deleting the mode sit in separate try blocks, so deleteMode is
		// still attempted when stopStub throws; both failures are logged only at FINEST.
		try {
			action.setMode();
			resource.stopStub(params, null);
		} catch (final Exception e) {
			log.log(Level.FINEST, "Caught exception while cancelling", e); //$NON-NLS-1$
		}
		try {
			action.deleteMode();
		} catch (final Exception e) {
			log.log(Level.FINEST, "Caught exception while cancelling", e); //$NON-NLS-1$
		}
	}

	@Override
	public boolean requiresProcessing() {
		return true;
	}
}
