package com.talnoro.ghTester.gui.dbstub;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.proxy.JDBCProxyHelper;
import com.talnoro.ghTester.proxy.JDBCProxyMode;
import com.talnoro.ghTester.proxy.RtcpJdbcProxyHelper;
import com.talnoro.jdbc.DbConnectionPoolParameters;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.throwable.ExceptionUtils;
import com.talnoro.wizard.Wizard;
import com.talnoro.wizard.WizardDialog;
import com.greenhat.vie.comms.proxy.Proxy;

import java.awt.Component;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Icon;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;

/**
 * 
 *         A base class for actions that edit database stub rules, this takes
 *         care of the proxy interactions and running the wizard as well
 *         as checking whether other parts of the session are editing the same
 *         object.
 */
public abstract class AbstractEditAction extends AbstractAction {

	private final Logger log = Logger.getLogger(AbstractEditAction.class.getName());

	private static final long serialVersionUID = 1L;

	private Wizard wizard = null;

	private final Component parent;

	private boolean proxyModeSet = false;

	protected final Project project;

	/**
	 * Random per action instance. It keys this action's inactive rule on the proxy, and
	 * CheckActivityJob compares it with the rule's activity to tell whether another part of the
	 * session holds the rule.
	 */
	protected final String activityId = UUID.randomUUID().toString();

	private final JDBCProxyHelper helper;

	public AbstractEditAction(final String name, final Icon icon, final Project project, final Component parent) {
		super(name, icon);
		this.project = project;
		this.parent = parent;
		this.helper = new RtcpJdbcProxyHelper( project, project );
	}

	/**
	 * Get the parameters of the connection we're interested in
	 */
	protected abstract DbConnectionPoolParameters getParameters() throws JDBCProxyHelper.UnboundDatabaseException;
	
    public void handleException( final Exception e) {
    	log.log(Level.WARNING, "Action handing exception", e);
        GeneralGUIUtils.showErrorWithTitle(ExceptionUtils.throwableToString(e), GHMessages.AbstractEditAction_actionCancelled, parent);
        if ( wizard != null ) {
            wizard.cancel();
        }
    }
    
    public void handleException( final String message ) {
    	log.log(Level.WARNING, "Action handing exception, message={0}", message);
        GeneralGUIUtils.showErrorWithTitle(message, GHMessages.AbstractEditAction_actionCancelled, parent);
        if ( wizard != null ) {
            wizard.cancel();
        }
    }
    
    protected void runWizard( final AbstractWizardPanel firstPanel, final String title ) {
    	// Cleared for every wizard run, so the first setMode of a new run installs the rule again
    	// rather than only checking one from an earlier run.
    	this.proxyModeSet = false;
    	this.wizard = new Wizard(true);
        this.wizard.start(firstPanel);
        
        final WizardDialog dialog = new WizardDialog(this.parent, title, this.wizard);
        dialog.setVisible(true);
    }
    
	/**
	 * Sets the mode on the proxy to inactive for this activity, or checks the
	 * existing rule if the mode has already been set.
	 * 
	 * @throws JDBCProxyHelper.UnboundDatabaseException 
	 */
	public void setMode() throws JDBCProxyHelper.IncompleteStubSettingsException, JDBCProxyHelper.UnableToContactGHServerException, JDBCProxyHelper.InterruptedActivityException, JDBCProxyHelper.UnboundDatabaseException {
		if ( !this.proxyModeSet ) {
			// The flag is set only after the helper returns, so if setMode throws, the next call
			// tries to install the rule again instead of checking it.
			this.helper.setMode( JDBCProxyMode.INACTIVE, null, getParameters(), this.activityId, null, null, true );
			this.proxyModeSet = true;
		} else {
			// Once the rule is installed, later calls only check that the rule for this activityId
			// is still in place.
			this.helper.checkRule( this.activityId );
		}
	}
	
	/**
	 * Deletes the inactive rule of this activity from the JDBC stub, if it
	 * was set.
	 */
	public void deleteMode() throws JDBCProxyHelper.InterruptedActivityException {
		if (this.proxyModeSet) {
			// The flag is cleared before deleteRule, so if deleteRule throws, a later deleteMode
			// does not try the deletion again.
			this.proxyModeSet = false;
			this.helper.deleteRule( this.activityId );
		}		
	}
	
	/**
	 * Tell the currently running wizard that it should update itself.
	 */
	public void refresh() {
		if ( this.wizard != null ) {
			this.wizard.onEdit();
		}
	}
	
	/**
	 * The CheckActivityJob class checks whether the current activity in the
	 * proxy server matches the activity being run by this instance.
	 */
	public class CheckActivityJob extends Job {

		private AbstractWizardPanel panel;
		
		private Exception storedException;
		
		/**
		 * Create the job.
		 * 
		 * @param panel
		 *            - the panel to be returned in the event that the check
		 *            passes.
		 */
		public CheckActivityJob(final AbstractWizardPanel panel) {
			super(GHMessages.AbstractEditAction_checkingTheCurrent);
			this.panel = panel;
		}
		
		public String getDescription() {
			return GHMessages.AbstractEditAction_pleaseWaitWhilst;
		}

		@Override
		protected IStatus run(final IProgressMonitor monitor) {

			try {
				// Three units of work: verifying the stub settings, looking up the rule, and
				// choosing or initialising the panel.
				monitor.beginTask(GHMessages.AbstractEditAction_checkingTheCurrent, 3);
				
				final DbConnectionPoolParameters params = getParameters();
				helper.verifyStubSettings(params);
				monitor.worked(1);
				
				final Proxy.Rule rule = helper.getRule( params );
				
				Proxy.JDBCActivity activity = null;
				if ( null != rule ) {
					// Only the first activity of the rule is examined.
					activity = rule.getActivities(0).getJdbcActivity();
				}
				monitor.worked(1);
				
				// Another activity holds the rule, so InterruptRuleWizardPanel is shown instead;
				// it keeps the original panel. With no rule, or with this action's own rule, the
				// panel is initialised here.
				if ( activity != null && !activityId.equals( activity.getId() ) ) {
					this.panel = new InterruptRuleWizardPanel( project, params, this.panel, rule, AbstractEditAction.this );
				} else {
					final boolean success = this.panel.processInit(new SubProgressMonitor(monitor,1));
					if ( !success ) {
						this.panel.cancel();
						// getPanel still returns the cancelled panel here, because no exception is
						// stored.
						return new Status(Status.ERROR, "com.talnoro.ghTester", GHMessages.AbstractEditAction_faliedToInitialise);
					}
				}
				monitor.worked(1);
			} catch ( final Exception e ) {
				// The exception is stored and the job still reports OK; the caller sees it only
				// through getPanel.
				this.storedException = e;
			} finally {
				monitor.done();
			}
			return Status.OK_STATUS;
		}
		
		/**
		 * Call only after the job has finished. It rethrows any exception caught in run, otherwise
		 * it returns the panel to show first.
		 */
		public AbstractWizardPanel getPanel() throws Exception {
			if ( null == this.storedException) {
				return this.panel;
			}
			throw this.storedException;
		}
	}
}
