/*
 * Builds a Swing panel for editing a project's server settings: a results database provider, a
 * server URL with a domain and SSL options, and an automation server editor. getServerSettings
 * turns the edits back into a new ServerSettings. Each edit of the URL field is checked on a
 * background thread by URLValidator, which tries an HTTP(S) connection and then a host lookup.
 * ServerStatusDisplayUpdator shows the resulting UrlStatus as an icon and tooltip. URL validity
 * and database validity together enable the publish button, whose job sends the database
 * connection details to the server. The SSL configuration is built lazily from the shared
 * sslSettings field and rebuilt after the SSL dialog changes it.
 */
package com.talnoro.ghTester.gui.project;

import com.talnoro.applicationlauncher.ApplicationLauncher;
import com.talnoro.common.Branding;
import com.talnoro.ghTester.auth.CachedCredentials;
import com.talnoro.ghTester.gui.project.domains.DomainComboBox;
import com.talnoro.ghTester.gui.workspace.preferences.ServerSettingsPreferences;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.project.core.ProjectDefinition;
import com.talnoro.ghTester.project.core.ProjectServerSslSettings;
import com.talnoro.ghTester.project.core.ServerSettings;
import com.talnoro.identity.AuthenticationManager;
import com.talnoro.interactiveguides.guideaccessibles.GuideAccessibles;
import com.talnoro.jdbc.DbConnectionPoolParameters;
import com.talnoro.jdbc.DriverTemplate;
import com.talnoro.jdbc.gui.DbProviderSelectPanel;
import com.talnoro.licence.Product;
import com.talnoro.progressmonitor.JobInfo;
import com.talnoro.progressmonitor.ProgressDialog;
import com.talnoro.progressmonitor.ProgressDialogBuilder;
import com.talnoro.swing.BackgroundThreadUpdatingListener;
import com.talnoro.swing.SwingFactory;
import com.talnoro.tags.DefaultTagDataStore;
import com.talnoro.tags.gui.components.TagComponentProvider;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.utils.genericGUI.CommonUserOption;
import com.talnoro.utils.genericGUI.GHGenericDialog;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.PreferenceUpdatingDialog;
import com.talnoro.utils.net.IDNUtils;
import com.google.common.base.Supplier;
import com.greenhat.vie.comms.deployment1.DeploymentFactory;
import com.greenhat.vie.comms.deployment1.ProjectDetails;
import com.ibm.rational.rit.rtcpclient.RTCPClientManager;
import com.ibm.rational.rit.rtcpclient.emf.ReadException;
import com.ibm.rational.rit.rtcpclient.http.RTCPHttpClient;
import com.ibm.rational.rit.rtcpclient.http.RTCPSSLConfiguration;
import com.ibm.rational.rit.rtcpclient.http.RTCPSSLConfigurations;
import com.talnoro.ghTester.ant.vie.VieHttpException;
import com.ibm.rational.rit.rtcpclient.system.RTCPSystemClient;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.text.JTextComponent;

import org.apache.hc.client5.http.impl.classic.CloseableHttpResponse;
import org.apache.hc.client5.http.ssl.DefaultHostnameVerifier;
import org.apache.hc.client5.http.ssl.NoopHostnameVerifier;
import org.apache.hc.core5.http.HttpStatus;
import org.apache.hc.core5.http.ParseException;
import org.apache.hc.core5.ssl.SSLContextBuilder;
import org.apache.hc.core5.ssl.TrustStrategy;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class ServerSettingsComponent extends JComponent{
	/**
	 * Created by buildDatabaseComponent during build, so it is null until the constructor reaches
	 * build; getServerSettings and isUpdateResultsDbWhenItemChanges fall back to defaults when it
	 * is null.
	 */
	private DbProviderSelectPanel databaseComponent;
	/**
	 * Document listener for the URL field. preUpdate shows UNKNOWN at once, doBackground runs the
	 * validator off the event thread, and doUpdate shows the result. init and the SSL dialog also
	 * call update(null) directly to force a recheck without any document edit.
	 */
	private class UpdateListener extends BackgroundThreadUpdatingListener<UrlStatus> {
		private final String fieldName;
		private final URLValidator urlValidator;
		private final ServerStatusDisplayUpdator labelUpdator;

		UpdateListener(String fieldName, URLValidator urlValidator, ServerStatusDisplayUpdator labelUpdator) {
			this.fieldName = fieldName;
			this.urlValidator = urlValidator;
			this.labelUpdator = labelUpdator;
		}

		@Override
		protected boolean preUpdate( DocumentEvent e ) {
			// Shows the unknown icon straight away so the previous result is not on screen while
			// the new check runs; through the updator this also reports "not valid", which
			// disables publishing until the check finishes.
			labelUpdator.update(UrlStatus.UNKNOWN);
			return super.preUpdate(e);
		}

		@Override
		protected UrlStatus doBackground(DocumentEvent e) {
			return urlValidator.validate();
		}

		@Override
		protected void doUpdate( DocumentEvent e ) {
			UrlStatus status = getResult();
			// A warning dialog appears only when showDialog(true) was called, the user has not
			// turned it off in preferences, and the status is a real problem; an empty field
			// (NONE) and a reachable URL (OK) never raise it.
			if (showDialog && status != UrlStatus.OK && status != UrlStatus.NONE  && ServerSettingsPreferences.isShowValidationDialog()) {
				showDialog(ServerSettingsComponent.this, MessageFormat.format(GHMessages.ServerSettingsComponent_enteredFor, status.getMessage(), fieldName));
			}
			// Runs after any dialog is dismissed; besides the icon it notifies the validity
			// listener that sets isRtcpUrlValid and refreshes the publish button.
			labelUpdator.update(status);
		}
	}
	/**
	 * Publishes the results database connection for the current project to the server named in the
	 * URL field; buildServersComponent installs it on the button only when a project was given.
	 */
	private final class PublishDatabaseDescriptorAction extends AbstractAction {
		public PublishDatabaseDescriptorAction() {
			super(GHMessages.ServerSettingsComponent_publishResultDBConnection);
		}

		@Override
		public void actionPerformed(ActionEvent arg0) {
			JobInfo info = new JobInfo(GHMessages.ServerSettingsComponent_publishDB, GHMessages.ServerSettingsComponent_publishResultDBConnectionDetails, null);

			ProgressDialog d = new ProgressDialogBuilder(info).parent(ServerSettingsComponent.this).delays(250,  1000).disableButton().build();

			Job job = new Job(GHMessages.ServerSettingsComponent_publishingResult){

				@Override
				protected IStatus run( IProgressMonitor monitor ) {
					// Failures are returned as statuses rather than thrown, so every outcome is
					// read back through job.getResult() after the dialog returns.
					if(project == null){
						return new Status(IStatus.ERROR, "com.talnoro.ghTester", GHMessages.ServerSettingsComponent_couldNotFind, new RuntimeException()); //$NON-NLS-1$
					}
					RTCPClientManager clientManager = null;
					try {
						// A fresh client manager is made per publish from the current URL text and
						// the cached SSL configuration; the finally block disposes it whether the
						// send succeeds or fails.
						clientManager = RTCPClientManager.createNew(ghServerField.getText(), rtcpSSLConfigSupplier.get());
						RTCPSystemClient client = clientManager.getSystemClient();
						ProjectDetails projectDetails = buildProjectDetails ( databaseComponent.getParameters(), project.getProjectDefinition());

						// With this strategy any HTTP status other than 200, 201 or 204 raises
						// VieHttpException, so a 202 Accepted reaches the catch below and becomes
						// a warning instead of passing silently as success.
						client.sendDatabaseDescriptors(projectDetails, false, TREAT_ACCEPTED_AS_ERROR_STRATEGY);
					} catch (URISyntaxException e) {
						return new Status(IStatus.ERROR, "com.talnoro.ghTester", GHMessages.ServerSettingsComponent_specifiedRTCPURL, e); //$NON-NLS-1$
					} catch (IOException | ParseException e) {
						return new Status(IStatus.ERROR, "com.talnoro.ghTester", GHMessages.ServerSettingsComponent_couldNotCommunicate, e); //$NON-NLS-1$
					} catch (VieHttpException e){
						// Status codes map as follows: 202 gives a warning carrying the server's
						// message, 409 an error with the bare message, any other 4xx a wrapped
						// communication error, and anything else, for example 500, an
						// unexpected-response error.
						if(e.getStatus() == 202){
							return new Status(IStatus.WARNING, "com.talnoro.ghTester", e.getMessage());
						} else if(e.getStatus() == 409){
							return new Status(IStatus.ERROR, "com.talnoro.ghTester", e.getMessage());
						} else if(e.getStatus() >= 400 && e.getStatus() < 500){
							return new Status(IStatus.ERROR, "com.talnoro.ghTester",
									MessageFormat.format(GHMessages.ServerSettingsComponent_communicationWithRTCP, e.getMessage()), e);
						}
						return new Status(IStatus.ERROR, "com.talnoro.ghTester", MessageFormat.format(GHMessages.ServerSettingsComponent_unexpectedRes, e.getMessage()), e);
					} catch (ReadException e) {
						return new Status(IStatus.ERROR, "com.talnoro.ghTester", MessageFormat.format(GHMessages.ServerSettingsComponent_unexpectedRes, e.getXML()), e);
					} finally{
						if(clientManager != null) clientManager.dispose();
					}
					return Status.OK_STATUS;
				}};
				// invokeAndWait blocks until the job has finished, so its result can be read
				// directly on the next line.
				d.invokeAndWait(job);
				IStatus result = job.getResult();
				// OK and WARNING both confirm the publish to the user; for any other severity an
				// error dialog is shown here only when the status carries no exception.
				switch(result.getSeverity()){
				case IStatus.OK:
					JOptionPane.showMessageDialog(ServerSettingsComponent.this, MessageFormat.format(GHMessages.ServerSettingsComponent_dbConnection, project.getProjectDefinition().getName()));
					break;
				case IStatus.WARNING:
					JOptionPane.showMessageDialog(ServerSettingsComponent.this, MessageFormat.format(GHMessages.ServerSettingsComponent_publishSucceededWithWarnings, result.getMessage()),
							GHMessages.ServerSettingsComponent_publishSucceededWithWarningsTitle, JOptionPane.WARNING_MESSAGE);
					break;
				default:
					if(job.getResult().getException() == null){
						JOptionPane.showMessageDialog(ServerSettingsComponent.this, job.getResult().getMessage(), GHMessages.ServerSettingsComponent_couldNotPublish, JOptionPane.ERROR_MESSAGE);
					}
					break;
				}
		}
	}

	/**
	 * Lazily builds and caches an SSL configuration from the supplied trust settings. get returns
	 * the cached value until refresh clears it, so any change of trust settings must be followed
	 * by refresh to take effect.
	 */
	private static final class RTCPSSLConfigrationSupplier implements Supplier<RTCPSSLConfiguration> {

		private RTCPSSLConfiguration value;
		/**
		 * Called again on each load, so through the lambda given by the enclosing component it
		 * always reads the current sslSettings field.
		 */
		private final Supplier<ProjectServerSslSettings> sslSettingsSupplier;
		private final Project project;


		public RTCPSSLConfigrationSupplier(Project project, Supplier<ProjectServerSslSettings> sslSettingsSupplier) {
			super();
			this.sslSettingsSupplier = sslSettingsSupplier;
			this.project = project;
		}

		@Override
		public RTCPSSLConfiguration get() {
			// A null from load leaves value null, so a failed load is retried on the next get
			// instead of being cached.
			if (value == null) {
				value = load();
			}
			return value;
		}

		public RTCPSSLConfiguration load() {

			try {
			ProjectServerSslSettings sslSettings = sslSettingsSupplier.get();
				switch(sslSettings.getTrustMode()){
				case TRUST_ALL:
					return RTCPSSLConfigurations.createTrustAllConfiguration();
				case INBUILT_CA:
					return RTCPSSLConfigurations.create(AuthenticationManager.getInbuiltKeyStorePath(),
							AuthenticationManager.getInbuiltKeyStorePassword());
				case TRUST_STORE:
					// Trust store paths are relative to the project root, so without a project a
					// configuration that trusts nothing is used.
					if(project == null){
						return RTCPSSLConfigurations.createTrustNoneConfiguration();
					}
					// Example: a project root of file:/work/proj/ and a store path of
					// certs/store.jks resolve to /work/proj/certs/store.jks.
					String path = Paths.get(project.getProjectRootURI()).resolve(sslSettings.getTrustStorePath()).toString();
					return RTCPSSLConfigurations.create(path, sslSettings.getTrustStorePassword());
				default:
					Logger.getLogger(getClass().getName()).severe(sslSettings.getTrustMode() + " is not supported");
				}
			} catch (GeneralSecurityException | IOException e) {
				try {
					return RTCPSSLConfigurations.createTrustNoneConfiguration();
				} catch (GeneralSecurityException e1) {
					Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, e1);
				}
			}
			return null;
		}

		/**
		 * Drops the cached configuration; the next get rebuilds it from the current settings.
		 */
		public void refresh() {
			value = null;
		}

	}

	private final JTextField ghServerField = new JTextField();
	private final DomainComboBox ghServerDomainField;

	/**
	 * Starts on the unknown icon; ServerStatusDisplayUpdator changes it only when a new status
	 * brings a different icon object.
	 */
	private final JLabel ghServerStatus = new JLabel(UrlStatus.UNKNOWN.getIcon());
	private final JButton publishDescriptor = new JButton();
	private final PublishDatabaseDescriptorAction publishDescriptorAction = new PublishDatabaseDescriptorAction();
	/**
	 * Both flags start false and are set only by validity callbacks; the publish button is enabled
	 * only while both are true.
	 */
	private boolean isRtcpUrlValid = false;
	private boolean isDatabaseProviderSelected = false;

	/**
	 * Replaced, not edited in place, when the SSL dialog is accepted; the supplier's lambda reads
	 * this field, so it sees the replacement after refresh.
	 */
	private ProjectServerSslSettings sslSettings;
	private final AutomationServerSettingsEditor automationServerSettingsEditor;

	/**
	 * Only 200, 201 and 204 count as success; every other code, including 202, throws
	 * VieHttpException carrying the server's message and sub-status.
	 */
	private static final RTCPHttpClient.ResponseStrategy TREAT_ACCEPTED_AS_ERROR_STRATEGY = new RTCPHttpClient.ResponseStrategy() {
		@Override
		public void checkResponseSuccess( CloseableHttpResponse r ) throws VieHttpException {
			int status = r.getCode();
			switch (status) {
			case HttpStatus.SC_OK:
			case HttpStatus.SC_CREATED:
			case HttpStatus.SC_NO_CONTENT:
				break;
			default:
				String message = getErrorMessage(r);
				String substatus = getSubStatus(r);
				throw new VieHttpException(message, status, substatus);
			}
		}
	};

	/**
	 * Field initializers run before the constructor body, so this listener already exists when
	 * init calls update(null). Its validity callback feeds isRtcpUrlValid and refreshes the
	 * publish button.
	 */
	private final UpdateListener ghServerListener = new UpdateListener( "GH Server", new URLValidator(), //$NON-NLS-1$
			new ServerStatusDisplayUpdator( ghServerStatus, ghServerField, new DbProviderSelectPanel.ValidityChangeListener() {
				@Override
				public void onValidityChanged(boolean nowValid) {
					isRtcpUrlValid = nowValid;
					updatePublishDescriptorButton();
				}

			}));

	private final ServerSettings serverSettings;
	private final Project project;
	/**
	 * False until showDialog(true) is called; it gates only the per-check validation popups, not
	 * the status icon.
	 */
	private boolean showDialog;
	private final boolean updateResultsDbWhenItemChanges;
	private final RTCPSSLConfigrationSupplier rtcpSSLConfigSupplier;

	/**
	 * Without a project there is no publish button, a trust store mode falls back to trust-nothing
	 * for the supplier, and init auto-selects the domain when only one exists.
	 */
	public ServerSettingsComponent(final ServerSettings serverSettings, boolean showBannerPanel) {
	    this(serverSettings, null, showBannerPanel, false);
	}

	public ServerSettingsComponent(ServerSettings serverSettings, Project project, boolean showBannerPanel, boolean updateResultsDbWhenItemChanges) {
	    Branding.brand( ServerSettingsComponent.class );
		if(serverSettings == null) {
			throw new NullPointerException(GHMessages.ServerSettingsComponent_serverSetting);
		}
		this.serverSettings = serverSettings;
		this.updateResultsDbWhenItemChanges = updateResultsDbWhenItemChanges;
		// A separate settings object is built from the server settings' SSL values; the SSL dialog
		// replaces it, and getServerSettings puts the current one into the new ServerSettings it
		// returns.
		sslSettings = new ProjectServerSslSettings(serverSettings.getTrustMode() ,serverSettings.getTrustStorePath(), serverSettings.getTrustStorePassword());
		this.project = project;
		rtcpSSLConfigSupplier = new RTCPSSLConfigrationSupplier(project, () -> sslSettings);
		ghServerDomainField = new DomainComboBox(ProjectDefinition.getSecurityTokenSupplier(project), rtcpSSLConfigSupplier);
		// The editor gets factories instead of shared state: each automation server's SSL settings
		// get their own SSLPanel and a new supplier per call, so nothing is cached between calls.
		automationServerSettingsEditor = new AutomationServerSettingsEditor(
			serverSettings.getAutomationServerSettings(),
			(s) -> new SSLPanel(project, s),
			(s) -> new RTCPSSLConfigrationSupplier(project, () -> s).get());
		// Order matters: build creates databaseComponent and lays out the fields, init fills them
		// and runs the first validation, and addListeners attaches the document listener last, so
		// setText in init does not start a second background check.
		build( showBannerPanel );
		init();
		addListeners();
	}

	public ServerSettings getServerSettings() {
	    // Flushes the editor's offline token preference before its value is read.
	    automationServerSettingsEditor.updateOfflineTokenPreference();
		// The URL is stored after encodeHostWithinURI, matching the decodeHostWithinURI that init
		// applied when filling the field.
		return new ServerSettings( databaseComponent != null ? databaseComponent.getParameters() : new DbConnectionPoolParameters(), IDNUtils .encodeHostWithinURI( ghServerField.getText() ), sslSettings, automationServerSettingsEditor.getValue() );
	}

	public boolean isUpdateResultsDbWhenItemChanges(){
		// Returns false when the database panel has not been built.
		return databaseComponent == null ? false : databaseComponent.isUpdateResultsDbWhenItemChanges();
	}

	public CachedCredentials getCachedCredentials() {
		return this.ghServerDomainField.getCachedCredentials();
	}

	public String getGhServerDomain() {
		return this.ghServerDomainField.getSelectedName();
	}
	
	public void setGhServerDomain(String domain) {
		this.ghServerDomainField.setSelectedName(domain);
	}

	public void showDialog(boolean show) {
		this.showDialog = show;
	}

	private void build( boolean showBannerPanel ) {
		setLayout(new BorderLayout());

		if (showBannerPanel) {
			add(buildBannerPanel(), BorderLayout.NORTH);
		}

		// One column filling the width and three rows of preferred height with 5-pixel gaps: the
		// database panel in row 0, the server panel in row 2 and the automation editor in row 4.
		JPanel contentPanel = new JPanel(new TableLayout(new double[][]{{TableLayout.FILL}, {TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED}}));

		contentPanel.add( buildDatabaseComponent(), "0,0" );
		contentPanel.add( buildServersComponent(), "0,2" );
		contentPanel.add(automationServerSettingsEditor.getEditor(), "0,4");

		add(new JScrollPane(contentPanel), BorderLayout.CENTER);

		GuideAccessibles.setGuideAccessibleContainerName(this, "serverSettings");
	}

	private BannerPanel buildBannerPanel() {
		BannerPanel.BannerBuilder builder = new BannerPanel.BannerBuilder();

		builder.title(ProjectPropertiesPanel.PROJECT_SERVER_SETTINGS_TITLE);
		builder.text(ProjectPropertiesPanel.PROJECT_SERVER_SETTINGS_SUB_TITLE);
		builder.icon(GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/RIT_16.png")); //$NON-NLS-1$

		return builder.build();
	}

	private JComponent buildDatabaseComponent() {
		databaseComponent = new DbProviderSelectPanel( serverSettings.getDbConnectionPoolParameters(),
				this.updateResultsDbWhenItemChanges,
				new TagComponentProvider(new DefaultTagDataStore()), new DefaultTagDataStore(),
				new DbProviderSelectPanel.ValidityChangeListener() {
					@Override
					public void onValidityChanged( boolean nowValid ) {
						isDatabaseProviderSelected = nowValid;
						updatePublishDescriptorButton();
					}
					
				});
		databaseComponent.setBorder(SwingFactory.createTitledBorder(GHMessages.ServerSettingsComponent_resultsDB));

		return databaseComponent;
	}

	private JComponent buildServersComponent() {
		JPanel panel = new JPanel(new BorderLayout());

		// Columns are label, gap, field, gap, filling column, gap, status icon, gap, button; rows
		// 1, 3 and 5 hold the URL, the domain and the publish button. For example "2,1,4,1" spans
		// the URL field from column 2 to column 4.
		JPanel ghServerPanel = new JPanel(new TableLayout(new double[][]{
		        {TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.FILL, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED},
		        {5, TableLayout.FILL, 5, TableLayout.FILL , 5, TableLayout.PREFERRED}}));

		String title;
		// The panel title depends on the licensed product.
		if( Product.getProduct().isHCL() ) {
			title = GHMessages.ServerSettingsComponent_titleHQS;
		} else {
			title = GHMessages.ServerSettingsComponent_titleRTCP;
		}

		ghServerPanel.setBorder(SwingFactory.createTitledBorder(title));
		ghServerPanel.add(new JLabel(GHMessages.ServerSettingsComponent_URL), "0,1");
		ghServerPanel.add(ghServerField, "2,1,4,1");
		ghServerPanel.add(ghServerStatus, "6,1");

		JButton openRTCPButton = openURLButton(ghServerField);
		openRTCPButton = (JButton) GuideAccessibles.guideEnable(openRTCPButton, "openRTCP");
		ghServerPanel.add(openRTCPButton, "8,1");

		ghServerPanel.add(new JLabel(GHMessages.ServerSettingsComponent_domain), "0,3");
		ghServerPanel.add(ghServerDomainField, "2,3,4,3");
		JButton sslButton = new JButton(GHMessages.ServerSettingsComponent_12);
		sslButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// On accept the new settings replace sslSettings, the cached SSL configuration is
				// dropped, the domain list is reloaded with the new configuration, and the URL is
				// checked again under the new trust mode; cancelling changes nothing.
				SSLPanel sslPanel = new SSLPanel(project, sslSettings);
				GHGenericDialog dialog = sslPanel.createDialog(ServerSettingsComponent.this);
				dialog.setVisible(true);
				if (!dialog.wasCancelled()) {
					sslSettings = sslPanel.getValue();
					rtcpSSLConfigSupplier.refresh();
					ghServerDomainField.refreshDomains();
					ghServerListener.update(null);
				}
			}
		});
		ghServerPanel.add(sslButton,"8,3");

		// Publishing needs a project, so the button is added only when one was given;
		// updatePublishDescriptorButton sets its first disabled state and tooltip.
		if(project != null){
		    publishDescriptor.setAction(publishDescriptorAction);
			updatePublishDescriptorButton();
			ghServerPanel.add(publishDescriptor, "2,5,8,5,r,f");
		}

		panel.add(ghServerPanel, BorderLayout.CENTER);

		return panel;
	}

	private void init() {
		// Decodes the stored host for display, the reverse direction of the encoding in
		// getServerSettings.
		ghServerField.setText(IDNUtils.decodeHostWithinURI(serverSettings.getGhServerUrl()));
		if (project == null) {
			ghServerDomainField.autoSelectOnlyDomain();
		} else {
			ghServerDomainField.setSelectedName(project.getProjectDefinition().getDomain());
		}
		
		// First validation of the preloaded URL, run before the document listener is attached.
		ghServerListener.update(null);
		ghServerDomainField.refreshDomains();
	}

	private void addListeners() {
		ghServerField.getDocument().addDocumentListener(ghServerListener);
		// The domain box watches the same document, so it can react to URL edits itself.
		ghServerDomainField.setGhServerUrlDocument(ghServerField.getDocument());
	}

	private void updatePublishDescriptorButton() {
		// The tooltip names the first missing condition, the URL before the database; with both
		// valid it is cleared.
		if (publishDescriptor != null) {
			boolean isEnabled = isRtcpUrlValid && isDatabaseProviderSelected;
			publishDescriptor.setEnabled(isEnabled);
			if (!isRtcpUrlValid) {
				publishDescriptor.setToolTipText(GHMessages.ServerSettingsComponent_pleaseEnterValidURL);				
			} else if (!isDatabaseProviderSelected) {
				publishDescriptor.setToolTipText(GHMessages.ServerSettingsComponent_pleaseEnterResultsDB);				
			} else {
				publishDescriptor.setToolTipText(null);	
			}
		}
	}

	/**
	 * Opens whatever text is in the field in the default browser; any launch failure is logged and
	 * the button otherwise does nothing.
	 */
	private static JButton openURLButton( final JTextComponent text ) {
		return new JButton(new AbstractAction(GHMessages.ServerSettingsComponent_open) {

			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					ApplicationLauncher.launchDefaultBrowser(text.getText());
				} catch (Exception ale) {
					Logger.getLogger(ServerSettingsComponent.class.getName()).log( Level.SEVERE, null, ale);
				}
			}

		});
	}

	/**
	 * A host counts as valid when InetAddress can resolve it; the lookup may block, and in this
	 * class it is called only from the background validator.
	 */
	private static boolean isHostValid(String host) {
		try {
			InetAddress.getByName(host);
		} catch (UnknownHostException e) {
			return false;
		}

		return true;
	}

	/**
	 * Shows the message with a single OK option and a preference choice that, when taken, turns
	 * these validation dialogs off through ServerSettingsPreferences.
	 */
	private static void showDialog( Component parent, String message ) {
		PreferenceUpdatingDialog dialog = new PreferenceUpdatingDialog(parent, message, new PreferenceUpdatingDialog.PreferenceUpdater() {

			@Override
			public void update() {
				ServerSettingsPreferences.showValidationDialog(false);
			}

			@Override
			public String getMessage() {
				return GHMessages.ServerSettingsComponent_donotShowMe;
			}

			@Override
			public String getToolTip() {
				return GHMessages.ServerSettingsComponent_thisWillUpdate;
			}

		}, new PreferenceUpdatingDialog.UserOption[] { CommonUserOption.OK });

		dialog.show();
	}

	/**
	 * Test whether there is something listening at the other end of the URL. A test query of the URL is performed.
	 * If the Response is 200 OK, the URL is valid and a connection can be made. Whether the query string is valid
	 * or not is not determined here; though all this does is check that there is a server listening at the other
	 * end. A user has the responsibility of knowing that they are connected to the correct URL.
	 *
	 * @param url The url to test
	 * @return An indication of how far through the connection can be made.
	 */
	private UrlStatus testUrlConnection(final URL url) {

		HttpURLConnection conn = null;

		try {
			conn = (HttpURLConnection) url.openConnection();

			// Only HTTPS connections get a socket factory and hostname verifier chosen from the
			// current trust mode.
			if (conn instanceof HttpsURLConnection) {
				prepareSSLConnectionForTest((HttpsURLConnection) conn);

			}

			// Any status other than 200, for example 404 or 401, is reported as a wrong path even
			// though a server answered.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return UrlStatus.INVALID_PATH;
			}

			return UrlStatus.OK;

		} catch (final ClassCastException ex) {
			// URL protocol must be invalid
			return UrlStatus.INVALID_PROTOCOL;
		} catch (SSLException ex) {
		    // An SSL handshake failure maps to invalid server credentials rather than to a host or
		    // port problem.
		    return UrlStatus.INVALID_SERVER_CREDENTIALS;
		} catch (final IOException ex) {
			// Can occur for a large number of reasons to do with the port being unavailable at the other end

		} catch (final RuntimeException ex) {
			// URL can throw a bunch of RuntimeExceptions
		} catch (final Exception e) {
		    // Potentially if the SSL certificates are incorrect
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}

		// Every other failure returns UNKNOWN, which validate then narrows down to a port or host
		// problem.
		return UrlStatus.UNKNOWN;
	}


    /**
     * Applies the same trust modes as the supplier's load, but builds a JSSE context directly for
     * HttpsURLConnection.
     */
    private void prepareSSLConnectionForTest(HttpsURLConnection conn)
            throws GeneralSecurityException, IOException, Exception {
        String path = null;
        String password = null;
        // In this mode every certificate chain is accepted and host names are not checked.
        if (sslSettings.getTrustMode() == ProjectServerSslSettings.TrustMode.TRUST_ALL) {
            conn.setSSLSocketFactory(new SSLContextBuilder()
                    .loadTrustMaterial(null, new TrustStrategy() {

                        @Override
                        public boolean isTrusted(X509Certificate[] cert, String host)
                                throws CertificateException {
                            return true;
                        }
                    }).build().getSocketFactory());
            conn.setHostnameVerifier(NoopHostnameVerifier.INSTANCE);
        } else {
            KeyStore trustStore = null;
            HostnameVerifier verifier = null;
            if (sslSettings.getTrustMode() == ProjectServerSslSettings.TrustMode.INBUILT_CA) {
                path = AuthenticationManager.getInbuiltKeyStorePath();
                password = AuthenticationManager.getInbuiltKeyStorePassword();
                verifier = (new DefaultHostnameVerifier());
            } else if (sslSettings.getTrustMode() == ProjectServerSslSettings.TrustMode.TRUST_STORE) {
                // Resolved against the project root, as in the supplier's load.
                path = Paths.get(project.getProjectRootURI()).resolve(sslSettings.getTrustStorePath()).toString();
                password = sslSettings.getTrustStorePassword();
                verifier = (new DefaultHostnameVerifier());
            }
            if (path != null) {
                trustStore = KeyStore.getInstance("jks");
                try (final InputStream in = new FileInputStream(path)) {
                    // A null password loads the key store without checking its integrity, as
                    // KeyStore.load allows.
                    trustStore.load(in, password != null ? password.toCharArray() : null);
                }
            }
            // Certificates are checked against the loaded trust store only
            SSLContext sslContext = new SSLContextBuilder().loadTrustMaterial(trustStore,
                    null).build();
            conn.setSSLSocketFactory(sslContext.getSocketFactory());
            conn.setHostnameVerifier(verifier);
        }
    }

    /**
     * Classifies the URL field's text into a UrlStatus; it is called from UpdateListener's
     * background step.
     */
    private class URLValidator {

		UrlStatus validate() {

			UrlStatus status = UrlStatus.UNKNOWN;

			// Text that is empty after trimming yields NONE, which raises no warning dialog and
			// marks the URL as not valid.
			if ("".equals(ghServerField.getText().trim())) //$NON-NLS-1$
			{
				status = UrlStatus.NONE;
			} else {
				try {
					final URL url = new URL(IDNUtils.encodeHostWithinURI(ghServerField.getText()));
					// Try and make a connection to the URL
					status = testUrlConnection(url);

					// An IOException during the connection leaves UNKNOWN; a host that then
					// resolves gives INVALID_PORT and one that does not gives INVALID_HOST.
					if (status == UrlStatus.UNKNOWN) {
						// Not a valid connection available so check if HOST alone is valid
						if (isHostValid(url.getHost())) {
							// Host resolves, so the port must be the issue
							status = UrlStatus.INVALID_PORT;
						} else {
							// Host is not available -> invalid host probably
							status = UrlStatus.INVALID_HOST;
						}
					}
				} catch (final MalformedURLException ex) {
					// Invalid protocol in the URL; or invalid URL
					status = UrlStatus.INVALID_PROTOCOL;
				}
			}

			return status;
		}
	}

	/**
	 * Shows a UrlStatus on a label and on the URL field's tooltip, and tells listeners whether the
	 * status is OK.
	 */
	private static class ServerStatusDisplayUpdator {
		private final JLabel label;
		private final JTextComponent textComponent;
		private final DbProviderSelectPanel.ValidityChangeListener[] validityChangeListeners;

		ServerStatusDisplayUpdator( JLabel label, JTextComponent textComponent, DbProviderSelectPanel.ValidityChangeListener... validityChangeListeners) {
			super();
			this.label = label;
			this.textComponent = textComponent;
			this.validityChangeListeners = validityChangeListeners;
		}

		void update( UrlStatus result ) {
			Icon icon = result.getIcon();
			// Compares icons by identity: when the new status uses the same icon object as the
			// current one nothing is redrawn and no listener is called, so listeners hear only
			// about changes.
			if (label.getIcon() != icon) {
				label.setIcon(icon);
				label.setToolTipText(result.getMessage());
				label.invalidate();
				label.validate();

				textComponent.setToolTipText(result.getMessage());
				if (validityChangeListeners != null) {
					for (DbProviderSelectPanel.ValidityChangeListener listener : validityChangeListeners) {
						// Listeners receive true only for OK; every other status, including NONE
						// and UNKNOWN, reports not valid.
						listener.onValidityChanged(UrlStatus.OK == result);
					}
				}
			}
		}

	}

	/**
	 * Copies the project name and UUID and the database driver, URL, user and password into a
	 * deployment ProjectDetails model sent by the publish action.
	 */
	public static ProjectDetails buildProjectDetails ( DbConnectionPoolParameters databaseDetails, ProjectDefinition projectDefinition) throws IOException, VieHttpException, URISyntaxException, ReadException {

		ProjectDetails projectDetails = DeploymentFactory.eINSTANCE.createProjectDetails();

		projectDetails.setProjectName(projectDefinition.getName());
		projectDetails.setProjectUUID(projectDefinition.getUUID());
		// The current Oracle driver class is sent as the deprecated Oracle driver class name; any
		// other driver class passes through unchanged.
		if (DriverTemplate.ORACLE.getDriverClass().equals(databaseDetails.getDriverClass())) {
			projectDetails.setDbDriver(DriverTemplate.ORACLE_DEPRECATED.getDriverClass());
		} else {
			projectDetails.setDbDriver(databaseDetails.getDriverClass());
		}

		projectDetails.setDbUrl(databaseDetails.getURL());
		projectDetails.setDbUser(databaseDetails.getUser());
		projectDetails.setDbPass(databaseDetails.getPassword().getPassword());

		return projectDetails;
	}

}
