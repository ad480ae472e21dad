/*
 * Runs the user flow for deleting stored test results. run shows the nested Dialog with a preset
 * cutoff date and then reads back which option was chosen. It asks for confirmation, builds the
 * matching delete or purge Job from the project's result reader, and passes that Job to
 * ProgressDialog.invokeAndWait. Dialog holds only widget state, so setDate and setState must be
 * called before setVisible(true), and its getters are read afterwards. When the automation server
 * link is active, a URDeleteResultListener is attached so published results are deleted as well. A
 * workspace preference stores the last chosen day count and uses it as the default for the next
 * run.
 */
package com.talnoro.ghTester.results.ui;

import com.talnoro.eclipse.jface.action.Action;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.AutomationServerSettings;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.project.core.ProjectServerSslSettings;
import com.talnoro.ghTester.project.core.ServerProjectDescriptor;
import com.talnoro.ghTester.results.model.AbstractDeleteInstancesJob;
import com.talnoro.ghTester.results.model.DeleteInstanceJob;
import com.talnoro.ghTester.results.model.PurgeResultsDatabaseJob;
import com.talnoro.ghTester.suite.archive.policies.db.QuerySuiteRunArchivePolicyJob;
import com.talnoro.ghTester.suite.archive.policies.ui.ArchivePolicyUserSettings;
import com.talnoro.ghTester.suite.archive.policies.ui.DatePickerVetoPolicy;
import com.talnoro.ghTester.unifiedreporting.model.URDeleteResultListener;
import com.talnoro.identity.AuthenticationManager;
import com.talnoro.preferences.WorkspacePreferences;
import com.talnoro.progressmonitor.JobInfo;
import com.talnoro.progressmonitor.ProgressDialog;
import com.talnoro.progressmonitor.ProgressDialogBuilder;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.utils.genericGUI.GHGenericDialog;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.SharedImages;
import com.talnoro.utils.genericGUI.exception.GHExceptionDialog;
import com.michaelbaranov.microba.calendar.DatePicker;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyVetoException;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

import org.apache.commons.lang.StringUtils;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLContextBuilder;
import org.apache.http.conn.ssl.TrustStrategy;
import org.eclipse.core.runtime.jobs.Job;

public class DeleteTestResultsAction extends Action {

	/**
	 * Shared title, description and icon for the progress dialog that executeInUI shows, whichever
	 * deletion or purge job is run.
	 */
	private static final JobInfo DELETE_RESULTS_INFO =
			new JobInfo(
					GHMessages.DeleteTestResultsAction_deleteSelectedResults1,
					GHMessages.DeleteTestResultsAction_deleteSelectedResults2,
					GeneralGUIUtils.getIcon(
							"com/talnoro/ghTester/images/RIT_48.png"));
	/**
	 * 24 * 60 * 60 * 1000. It is used to turn the gap between now and the chosen date into whole
	 * days, rounded down by integer division.
	 */
	private static final long MILLIS_A_DAY = 86400000L;
	private final DeletableTestResults     m_provider;
	private final Project                  m_project;

	/**
	 * Read once from the provider in the constructor. run hands this cached value, not a fresh
	 * provider call, to Dialog.setState.
	 */
	private final String                   m_resourceId;

	/**
	 * Also cached at construction. The dialog's own copy, which may be null, is what the
	 * single-instance branch actually deletes.
	 */
	private final Collection< Object >     m_executionIds;

	/**
	 * Enabled unconditionally. Whether any option can be used is decided later inside the dialog,
	 * from the resource id and execution ids.
	 */
	public DeleteTestResultsAction( Project project,
			final DeletableTestResults provider ) {
		this.m_project = project;
		this.m_provider = provider;
		this.m_resourceId = this.m_provider.getResourceId();
		this.m_executionIds = this.m_provider.getExecutionIds();
		this.setEnabled( true );
	}

	@Override
	public void run() {
		// The default offset is 90 days. With that default, the picker opens at the current time
		// minus 90 days.
		int numOfDaysOffset = WorkspacePreferences.getInstance()
				.getPreference( "deleteInstancesAfterNumOfDays", 90 ); //$NON-NLS-1$
		// The third argument picks the wording of the first radio button: "selected results" when
		// more than one execution id is present, otherwise "currently shown".
		final Dialog dialog = new Dialog( (Frame)SwingUtilities
				.windowForComponent( this.m_provider.getComponent() ), this.m_provider,
				this.m_executionIds != null && this.m_executionIds.size() > 1,
				this.m_project.getProjectDefinition()
						.getDateTimeFormatterSettings().getDateFormat() );
		// now is kept for later. The confirmed day count is measured from this same instant, not
		// from the moment the user presses OK.
		final Calendar now = Calendar.getInstance();
		final Calendar date = (Calendar)now.clone();
		date.add( Calendar.DATE, -numOfDaysOffset );
		dialog.setDate( date.getTime() );
		dialog.setState( this.m_resourceId, this.m_executionIds, enableUrDelete() );
		dialog.setVisible( true );
		// Each branch below matches one radio button of a single ButtonGroup, so at most one of
		// them runs.
		if ( dialog.wasCancelled() ) {
			return;
		} else if ( dialog.isShownInstance() ) {
			// Only the first execution id is queried by hasArchivePolicy. If the user declines the
			// warning, the method returns before resetView.
			if ( this.m_provider.effectedByArchivePolicy() && dialog.getExecutionIds() != null
					&& hasArchivePolicy( dialog.getExecutionIds() ) ) {
				if ( JOptionPane.showConfirmDialog( this.m_provider.getComponent(),
						GHMessages.DeleteTestResultsAction_anArchivePolicy,GHMessages.DeleteTestResultsAction_warning,
						JOptionPane.YES_NO_OPTION ) != JOptionPane.YES_OPTION ) {
					return;
				}
			}
			Job job = null;
			// delete these instance jobs
			if ( dialog.getExecutionIds().size() == 1 ) {
				job = this.m_project.getResultReader()
						.createDeleteInstanceJob(
								dialog.getExecutionIds().iterator().next() );
			} else {
				job = this.m_project.getResultReader()
						.createDeleteSpecifiedInstancesJob(
								dialog.getExecutionIds() );
			}
			
			// The published-result listener is attached only when the reader returned a
			// DeleteInstanceJob. Any other job type runs without it.
			if(dialog.isDeletePublishedResult() && job instanceof DeleteInstanceJob){
				((DeleteInstanceJob) job).addDeleteInstanceListener(new URDeleteResultListener(this.m_project));
			}

			executeInUI( this.m_provider.getComponent(), job );
		} else if ( dialog.isAllInstances() ) {
			String message;
			// The "regardless of policies" wording is used only when the provider is affected by
			// archive policy and the ignore box is ticked. Otherwise, non-suite result types get
			// the stub-specific messages.
			if (this.m_provider.effectedByArchivePolicy() && dialog.isIgnorePolicies()) {
				if ( dialog.isAllProjects() ) {
					message = GHMessages.DeleteTestResultsAction_deleteAllProjectsRegardlessOfPoliciesMessage;
				} else if ( dialog.isAllResources() ) {
					message = GHMessages.DeleteTestResultsAction_deleteAllSuitesRegardlessOfPoliciesMessage;
				} else {
					message = GHMessages.DeleteTestResultsAction_deleteThisSuiteRegardlessOfPoliciesMessage;
				}
			} else {
				if ( dialog.isAllProjects() ) {
					message = GHMessages.DeleteTestResultsAction_deleteAllProjectsMessage;
				} else if ( dialog.isAllResources() ) {
					if (this.m_provider.getType() == DeletableTestResults.DeletableResultType.Suite) {
						message = GHMessages.DeleteTestResultsAction_deleteAllSuitesMessage;
					} else {
						message = GHMessages.DeleteTestResultsAction_ConfirmDeleteAllProjectStubs;
					}
				} else {
					if (this.m_provider.getType() == DeletableTestResults.DeletableResultType.Suite) {
						message = GHMessages.DeleteTestResultsAction_deleteThisSuiteMessage;
					} else {
						message = GHMessages.DeleteTestResultsAction_ConfirmDeleteForThisStub;
					}
				}
			}
			final String deleteDate = DateFormat
					.getDateInstance().format( dialog.getDate() );
			// For example, a chosen date 30 days and 5 hours before now gives (30 days + 5 h) /
			// 86400000 = 30, truncated.
			numOfDaysOffset = (int)( ( now.getTimeInMillis() - dialog.getDate()
					.getTime() ) / MILLIS_A_DAY );

			// The formatted date and the day count fill the message's placeholders 0 and 1
			// respectively.
			message = MessageFormat.format( message, deleteDate,
					numOfDaysOffset );
			if ( JOptionPane.showOptionDialog(
					this.m_provider.getComponent(),
					message, GHMessages.DeleteTestResultsAction_confirmationRequired1,
					JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE,
					null, new Object[] { GHMessages.DeleteTestResultsAction_yes1, GHMessages.DeleteTestResultsAction_no1 },
					GHMessages.DeleteTestResultsAction_no2 ) == JOptionPane.YES_OPTION ) {
				// The day count is saved only after the user confirms. A cutoff 30 days back
				// therefore presets the picker to 30 days back on the next run.
				WorkspacePreferences.getInstance().setPreference(
						"deleteInstancesAfterNumOfDays", numOfDaysOffset ); //$NON-NLS-1$
				// A null project UUID widens the deletion to every project. A null resource id on
				// the next line widens it to every resource of this type.
				final String projectUuid = dialog
						.isAllProjects() ? null
								: this.m_project.getProjectDefinition()
										.getUUID();
						final String resourceId = dialog
								.isAllResources() ? null
										: this.m_provider
										.getResourceId();
								// The cutoff is the start of the local day after the chosen date,
								// so results from the whole chosen day are included.
								final Calendar cutoff = Calendar.getInstance();
								// For example, a picked time of 14:30 becomes 00:00 on the
								// following day, so every result up to the end of the picked day
								// is older than the cutoff.
								cutoff.setTime( dialog.getDate() );
								cutoff.set( Calendar.HOUR_OF_DAY, 0 );
								cutoff.set( Calendar.MINUTE, 0 );
								cutoff.set( Calendar.SECOND, 0 );
								cutoff.set( Calendar.MILLISECOND, 0 );
								cutoff.add( Calendar.DATE, 1 );
								final Date before = cutoff.getTime();
								// A ticked ignore box deletes regardless of archive policies.
								// Otherwise the DeleteWithNoPolicy criterion is passed.
								Job job = this.m_project.getResultReader()
										.createDeleteInstancesJob( projectUuid, resourceId,
												before, dialog.isIgnorePolicies() ?
														AbstractDeleteInstancesJob.DeletionCriteria.IgnorePolicies : AbstractDeleteInstancesJob.DeletionCriteria.DeleteWithNoPolicy, this.m_provider.getType() );
								
							if(dialog.isDeletePublishedResult() && job instanceof AbstractDeleteInstancesJob){
								((AbstractDeleteInstancesJob) job).addDeleteInstanceListener(new URDeleteResultListener(this.m_project));
							}

								executeInUI( this.m_provider.getComponent(), job );
			}
		} else if ( this.m_provider.effectedByArchivePolicy() && dialog.isAccordingToPolicy() ) {
			String message;
			if ( dialog.isALLPolicyProjects() ) {
				message = GHMessages.DeleteTestResultsAction_confirmDeleteResultsAllProj;
			} else {
				message = GHMessages.DeleteTestResultsAction_confirmDeleteResultAllSuites;
			}
			if ( JOptionPane.showOptionDialog(
					this.m_provider.getComponent(),
					message, GHMessages.DeleteTestResultsAction_confirmationRequired2,
					JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE,
					null, new Object[] { GHMessages.DeleteTestResultsAction_yes2, GHMessages.DeleteTestResultsAction_no3 },
					GHMessages.DeleteTestResultsAction_no4 ) == JOptionPane.YES_OPTION ) {
				// The resource id is always null here, so the policy-driven deletion spans every
				// resource of the provider's type, in this project or in all projects.
				final String projectUuid = dialog
						.isALLPolicyProjects() ? null : this.m_project.getProjectDefinition()
								.getUUID();
						final String resourceId = null;
								// The cutoff is the current instant. Which results are actually
								// removed is left to the KeepWithNoPolicy criterion.
								final Date before = new Date( new Date().getTime() );
								Job job = this.m_project.getResultReader()
										.createDeleteInstancesJob( projectUuid, resourceId, before,
												AbstractDeleteInstancesJob.DeletionCriteria.KeepWithNoPolicy, this.m_provider.getType() );
							
								if(dialog.isDeletePublishedResult() && job instanceof AbstractDeleteInstancesJob){
									((AbstractDeleteInstancesJob) job).addDeleteInstanceListener(new URDeleteResultListener(this.m_project));
								}
								
								executeInUI( this.m_provider.getComponent(), job );
			}
		} else if ( dialog.isPurgeResultsDatabase() ) {
			if (JOptionPane.showConfirmDialog(
					this.m_provider.getComponent(),
					GHMessages.DeleteTestResultsAction_ConfirmPurge, GHMessages.DeleteTestResultsAction_confirmationRequired2,
					JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
				// The purge job receives null as its argument.
				Job job = this.m_project.getResultReader().createPurgeResultsDatabaseJob(null);
				
				if(dialog.isDeletePublishedResult() && job instanceof PurgeResultsDatabaseJob){
					((PurgeResultsDatabaseJob) job).addDeleteInstanceListener(new URDeleteResultListener(this.m_project));
				}
				
				executeInUI( this.m_provider.getComponent(), job );
				// Server-settings listeners are notified only after invokeAndWait has returned for
				// the purge job.
				this.m_project.fireProjectServerSettingsChanged();
			}
		}
		// This is reached after any completed or declined branch. It is skipped only by a dialog
		// cancel or by refusing the archive-policy warning.
		this.m_provider.resetView();
	}
	
	/**
	 * True only when the automation server is enabled and a server project other than NO_PROJECT
	 * is configured. When false, setState unticks and disables the published-result box.
	 */
	private boolean enableUrDelete(){
		AutomationServerSettings serverSettings = m_project.getProjectDefinition().getServerSettings().getAutomationServerSettings();
		if(serverSettings.isEnabled() && !serverSettings.getServerProject().equals(ServerProjectDescriptor.NO_PROJECT)){
			return true;
		}
		return false;
	}
		
	/**
	 * Configures the connection's socket factory and hostname verifier from the project's trust
	 * mode.
	 */
	private void prepareSSLConnectionForTest(HttpsURLConnection connection) throws GeneralSecurityException, IOException, Exception
	{
		String trustStorePath = null;
		String trustStorePassword = null;

		ProjectServerSslSettings.TrustMode serverTrustMode = m_project.getProjectDefinition().getServerTrustMode();
		final String projectTrustStorePath = m_project.getProjectDefinition().getServerTrustStorePath();
		final String projectTrustStorePassword = m_project.getProjectDefinition().getServerTrustStorePassword();
		
		// In TRUST_ALL mode, the trust strategy returns true for every certificate chain and the
		// allow-all hostname verifier is installed.
		if (serverTrustMode == ProjectServerSslSettings.TrustMode.TRUST_ALL) {
			final SSLContext sslContext = new SSLContextBuilder()
			  .loadTrustMaterial(null, new TrustStrategy() {
			    public boolean isTrusted(final X509Certificate[] chain, String authType) throws CertificateException {
			    	  return true;
			      }
			    }).build();
			
			connection.setSSLSocketFactory(sslContext.getSocketFactory());
			connection.setHostnameVerifier(SSLConnectionSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER);
		} else {
			KeyStore trustStore  = null;
			HostnameVerifier hostNameVerifier = null;
	     
			// The two trust-store modes differ only in where the JKS file comes from: the inbuilt
			// key store, or the project setting resolved against the project root directory. Both
			// use the strict hostname verifier.
			if(serverTrustMode == ProjectServerSslSettings.TrustMode.INBUILT_CA) {
				trustStorePath = AuthenticationManager.getInbuiltKeyStorePath();
				trustStorePassword = AuthenticationManager.getInbuiltKeyStorePassword();
				hostNameVerifier = SSLConnectionSocketFactory.STRICT_HOSTNAME_VERIFIER;
			}
			else if (serverTrustMode == ProjectServerSslSettings.TrustMode.TRUST_STORE) {
				trustStorePath = Paths.get(m_project.getProjectRootURI()).resolve(projectTrustStorePath).toString();
				trustStorePassword = projectTrustStorePassword;
				hostNameVerifier = SSLConnectionSocketFactory.STRICT_HOSTNAME_VERIFIER;
			}
			
			// In any other trust mode, the path stays null, so no key store is loaded and a null
			// trust store and null verifier are passed on.
			if (trustStorePath != null) {
				trustStore = KeyStore.getInstance("jks"); //$NON-NLS-1$
				try (InputStream in = new FileInputStream(trustStorePath)) {
					// A missing password is passed to KeyStore.load as null rather than as an
					// empty char array.
					trustStore.load(in, trustStorePassword != null ? trustStorePassword.toCharArray() : null);
				}
			}
			final SSLContext sslContext = new SSLContextBuilder().loadTrustMaterial(trustStore).build();
			connection.setSSLSocketFactory(sslContext.getSocketFactory());
			connection.setHostnameVerifier(hostNameVerifier);
		}

	}


	/**
	 * Runs the archive-policy query synchronously inside a progress dialog. A non-null period
	 * result for the first execution id counts as having a policy; an empty or null collection
	 * returns false without querying.
	 */
	private boolean hasArchivePolicy( final Collection< Object > suiteExecutionIds ) {
		if ( suiteExecutionIds != null && suiteExecutionIds.size() > 0 ) {
			final QuerySuiteRunArchivePolicyJob spJob = (QuerySuiteRunArchivePolicyJob)this.m_project.getResultReader().createQuerySuiteRunArchivePolicyJob( suiteExecutionIds.iterator().next() );
			final ProgressDialogBuilder dialogBuilder = new ProgressDialogBuilder( new JobInfo(
					GHMessages.DeleteTestResultsAction_retrivingSuite1,
					GHMessages.DeleteTestResultsAction_retrivingSuite2,
					GeneralGUIUtils.getIcon(
							"com/talnoro/ghTester/images/sel_suiterun32.png") ) );
			dialogBuilder.parent( this.m_provider.getComponent() );
			final ProgressDialog progressDlg = dialogBuilder.build();
			progressDlg.invokeAndWait( spJob );
			Long suiteArchivePeroid = spJob.getResults();
			if ( suiteArchivePeroid != null ) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Wraps the job in a progress dialog built with the shared DELETE_RESULTS_INFO and parented to
	 * the given component.
	 */
	private void executeInUI( final Component parent, final Job job ) {
		final ProgressDialogBuilder dialogBuilder = new ProgressDialogBuilder( DELETE_RESULTS_INFO );
		dialogBuilder.parent( parent );
		final ProgressDialog progressDlg = dialogBuilder.build();
		progressDlg.invokeAndWait( job );
	}

	/**
	 * Any Throwable from run, including runtime errors thrown by jobs, is shown in an exception
	 * dialog instead of propagating to the event source.
	 */
	@Override
	public void runWithEvent( final ActionEvent e ) {
		try {
			run();
		} catch ( Throwable t ) {
			final GHExceptionDialog.Builder b = new GHExceptionDialog.Builder( t );
			b.parent( SwingUtilities.windowForComponent( m_provider.getComponent() ) );
			GHExceptionDialog.showDialog( b );
		}
	}

	/**
	 * Option panel whose radio buttons share one ButtonGroup. Check boxes under each option are
	 * enabled and cleared by item listeners whenever their parent option changes.
	 */
	static class Dialog extends GHGenericDialog {

		final DatePicker            date;
		final JRadioButton          all;
		private final JRadioButton          one;
		final JCheckBox             projects;
		final JCheckBox             suites;
		final JCheckBox             ignorePolicy;
		final JRadioButton          accordingToPolicy;
		private final JRadioButton    purgeResultsDatabase;
		final JCheckBox             policyProjects;

		private Collection< Object > executionIds;

		/**
		 * True when a non-blank resource id was given. It decides whether "all" may cover only
		 * this resource, or must cover every resource.
		 */
		boolean selectedResource = false;
		private DeletableTestResults provider;

		private final JCheckBox publishedResult;

		public Dialog( final Frame parent, final DeletableTestResults provider, final boolean multipleExecutionIds, final String dateFormat )
				throws HeadlessException {
			super( parent, provider.getTitle(), OK_CANCEL, true );
			this.provider = provider;
			this.date = new DatePicker();
			this.date.setDateFormat( new SimpleDateFormat( dateFormat ) );
			this.date.setShowTodayButton( true );
			this.date.setShowNoneButton( false );
			this.date.setEnabled( false );
			this.date.setFieldEditable( false );
			// Days are compared by their end-of-day instants. Any day after today is refused,
			// while any time today is still allowed.
			this.date.setVetoPolicy( new DatePickerVetoPolicy() {
				@Override
				public boolean isRestricted( final Object source, final Calendar calendar ) {
					final long today = ArchivePolicyUserSettings.getEndOfDayOnDate( new Date() )
							.getTime();
					final long date = ArchivePolicyUserSettings
							.getEndOfDayOnDate( calendar.getTime() ).getTime();
					if ( date > today ) {
						return true;
					}
					return false;
				}
			} );
			final String oneMsg = multipleExecutionIds
					? GHMessages.DeleteTestResultsAction_deleteCurrentlySelectedResults
							: GHMessages.DeleteTestResultsAction_deleteCurrentlyShown;
					this.one = new JRadioButton( oneMsg, true );
					this.all = new JRadioButton( GHMessages.DeleteTestResultsAction_deleteResultUpto, false );
					this.publishedResult = new JCheckBox(GHMessages.DeleteTestResultsAction_DeletePublishedTestResults, true);
					this.accordingToPolicy = new JRadioButton( GHMessages.DeleteTestResultsAction_deleteAllResults, false );
                    // The according-to-policy option can be selected only when the workspace
                    // preference "Workspace.promptSuiteRunArchivePolicy" is true. Its default is
                    // false.
                    accordingToPolicy.setEnabled( WorkspacePreferences.getInstance().getPreference( "Workspace.promptSuiteRunArchivePolicy", false ) ); //$NON-NLS-1$
                    this.purgeResultsDatabase = new JRadioButton(GHMessages.DeleteTestResultsAction_PurgeResultsDatabase, false);
                    this.suites = new JCheckBox( provider.getAllResourcesMessage(), false );
					this.suites.setEnabled( false );
					this.projects = new JCheckBox( GHMessages.DeleteTestResultsAction_forAllProjects1, false );
					this.projects.setEnabled( false );

					this.ignorePolicy = new JCheckBox( GHMessages.DeleteTestResultsAction_deleteRegardless );
					this.ignorePolicy.setEnabled( false );

					// ItemListener fires on both selection and deselection, so this resets the
					// dependent boxes whenever the all button changes either way. The suites box
					// is pre-ticked only when there is no selected resource.
					this.all.addItemListener( new ItemListener() {
						@Override
						public void itemStateChanged( final ItemEvent e ) {
							Dialog.this.date.setEnabled( Dialog.this.all.isSelected() );
							Dialog.this.suites.setEnabled( Dialog.this.all.isSelected() );
							Dialog.this.suites.setSelected( !Dialog.this.selectedResource );
							Dialog.this.getOKButton().setEnabled( true );
							Dialog.this.projects.setEnabled( false );
							Dialog.this.projects.setSelected( false );
							Dialog.this.ignorePolicy.setEnabled( Dialog.this.all
									.isSelected() );
							Dialog.this.ignorePolicy.setSelected( false );
							// policyProjects is assigned later in this constructor. This works
							// because item events only fire once setState or the user changes a
							// button after construction.
							Dialog.this.policyProjects.setEnabled( Dialog.this.accordingToPolicy .isSelected() );
							Dialog.this.policyProjects.setSelected( false );
						}
					} );

					this.suites.addItemListener( new ItemListener() {
						@Override
						public void itemStateChanged( final ItemEvent e ) {
							// Without a selected resource, OK stays disabled until the
							// all-resources box is ticked, since there would otherwise be nothing
							// to delete.
							Dialog.this.getOKButton().setEnabled( Dialog.this.selectedResource
									| Dialog.this.suites.isSelected() );
							Dialog.this.projects.setEnabled( Dialog.this.suites.isSelected() );
							Dialog.this.projects.setSelected( false );
						}
					} );

					this.accordingToPolicy.addItemListener( new ItemListener() {
						@Override
						public void itemStateChanged( final ItemEvent e ) {
							Dialog.this.getOKButton().setEnabled( true );
							Dialog.this.policyProjects.setEnabled( Dialog.this.accordingToPolicy .isSelected() );
							Dialog.this.policyProjects.setSelected( false );
						}
					} );

					this.policyProjects = new JCheckBox( GHMessages.DeleteTestResultsAction_forAllProjects2 );
					this.policyProjects .setEnabled( false );

					final BannerPanel.BannerBuilder b = new BannerPanel.BannerBuilder();
					b.title( getTitle() );
					b.text(provider.getDescription() );
					b.iconPath( SharedImages.DELETE.getFullPath() );
					add( b.build(), BorderLayout.NORTH );
					add( getMainPanel(), BorderLayout.CENTER );
					pack();
		}

		public Collection< Object > getExecutionIds() {
			return this.executionIds;
		}

		public void setState( final String resourceID, final Collection< Object > executionIds, final boolean enableUrDelete ) {
			this.selectedResource = StringUtils.isNotBlank( resourceID );
			// Execution ids are dropped when the resource id is blank, and the one button is
			// enabled from this field.
			this.executionIds = this.selectedResource ? executionIds : null;
			// When no execution ids remain, the one button is disabled and all is selected
			// instead. This fires the all listener and enables the date picker.
			this.one.setEnabled( this.executionIds != null && !this.executionIds.isEmpty() );
			this.one.setSelected( this.one.isEnabled() );
			this.all.setSelected( !this.one.isEnabled() );
			this.projects.setEnabled( !this.selectedResource );
			if(!enableUrDelete){
				publishedResult.setSelected(false);
				publishedResult.setEnabled(false);
			}
		}

		/**
		 * A date refused by the veto policy raises PropertyVetoException. An error message is
		 * shown and the picker keeps its previous value.
		 */
		public void setDate( final Date date ) {
			try {
				this.date.setDate( date );
			} catch ( final PropertyVetoException e ) {
				JOptionPane
						.showMessageDialog( this.date,
								GHMessages.DeleteTestResultsAction_invalidDateSelectionMessage,
								GHMessages.DeleteTestResultsAction_InvalidDateDialogTitle, JOptionPane.ERROR_MESSAGE );
			}
		}

		public Date getDate() {
			return this.date.getDate();
		}

		/**
		 * Column 0 is a 17-pixel indent, so check boxes placed from column 1 sit under their radio
		 * button. Constraints are col1,row1,col2,row2 spans.
		 */
		private JComponent getMainPanel() {
			final JPanel main = new JPanel( new TableLayout( new double[][] {
					{ 17, TableLayout.PREFERRED, TableLayout.FILL, 5 },
					{ TableLayout.PREFERRED, 5, TableLayout.PREFERRED,
						0, TableLayout.PREFERRED,
						0, TableLayout.PREFERRED,
						0, TableLayout.PREFERRED, 5,
						TableLayout.PREFERRED, 0,
						TableLayout.PREFERRED, 0, TableLayout.PREFERRED,
						0, TableLayout.PREFERRED } } ) );
			// Purge goes in row 10 by default. When the archive-policy rows take rows 8 to 12, it
			// moves down to row 14; the published-result box stays in row 16.
			int row = 10;
			main.setBorder( BorderFactory.createEmptyBorder( 5, 5, 5, 5 ) );
			final ButtonGroup group = new ButtonGroup();
			group.add( this.one );
			main.add( this.one, "0,0,2,0" );
			group.add( this.all );
			main.add( this.all, "0,2,1,2" );
			main.add( this.date, "2,2" );
			main.add( this.suites, "1,4,2,4" );
			main.add( this.projects, "1,6,2,6" );
			if(publishedResult != null){
				main.add(this.publishedResult, "0,16,1,16");
			}
			if ( this.provider.effectedByArchivePolicy() ) {
				main.add( this.ignorePolicy, "1,8,2,8" );
				group.add( this.accordingToPolicy );
				main.add( this.accordingToPolicy, "0,10,2,10" );
				main.add( this.policyProjects, "1,12,2,12" );
				row = 14;
			}
			group.add( this.purgeResultsDatabase );
			main.add( this.purgeResultsDatabase, "0,"+row+",2,"+row);
			return main;
		}

		/**
		 * Requires the button to be enabled as well as selected, so a disabled one button never
		 * routes run into the single-instance branch.
		 */
		public boolean isShownInstance() {
			if ( this.one.isEnabled() && this.one.isSelected() ) {
				return true;
			}
			return false;
		}

		public boolean isAllInstances() {
			return this.all.isSelected();
		}

		public boolean isAllResources() {
			return this.suites.isSelected();
		}

		public boolean isAllProjects() {
			return this.projects.isSelected();
		}

		public boolean isIgnorePolicies() {
			return this.ignorePolicy.isSelected();
		}

		public boolean isAccordingToPolicy() {
			return this.accordingToPolicy.isSelected();
		}

		public boolean isALLPolicyProjects() {
			return this.policyProjects.isSelected();
		}
		
		public boolean isPurgeResultsDatabase(){
		    return this.purgeResultsDatabase.isSelected();
		}

		public boolean isDeletePublishedResult() {
			if(publishedResult != null && publishedResult.isSelected()){
				return true;
			}
			return false;
		}

		/**
		 * A date is required only while the picker is enabled, which means only with the all
		 * option. The other options close without one.
		 */
		@Override
		public void onOK() {
			if ( this.date.isEnabled() ) {
				final Date when = this.date.getDate();
				if ( when == null ) {
					JOptionPane
							.showMessageDialog(
									this.getRootPane(),
									GHMessages.DeleteTestResultsAction_aDateMustBeSpeified );
					return;
				}
			}
			super.onOK();
		}
	}

}
