/*
 * Shows a server's domains in a combo box and lets the user pick one, log on, or create a new one.
 * A DomainListener watches the document that holds the server URL. In doBackground it stores the
 * URL, picks a token (a cached access token first, else the supplier) and fetches the list through
 * retrieveDomainList with a client manager it then disposes. doUpdate passes the response to
 * setDomains, which rebuilds the items, restores the remembered name and notifies the edit
 * handler. Picking the logon placeholder runs a logon loop; picking the new-domain item opens a
 * creation dialog; both then refresh.
 */
package com.talnoro.ghTester.gui.project.domains;

import com.talnoro.ghTester.auth.CachedCredentials;
import com.talnoro.ghTester.gui.workspace.DialogLogonParameterFactory;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.ProjectLogonParameters;
import com.talnoro.swing.BackgroundThreadUpdatingListener;
import com.talnoro.utils.genericGUI.EditNotifier.OnEditHandler;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.net.IDNUtils;
import com.google.common.base.Supplier;
import com.greenhat.vie.comms.util.ObjectCommunicatorImpl.SecurityToken;
import com.greenhat.vie.comms1.domain.CreateDomainCommand;
import com.greenhat.vie.comms1.domain.CreateDomainResult;
import com.greenhat.vie.comms1.domain.Domain;
import com.greenhat.vie.comms1.domain.DomainFactory;
import com.greenhat.vie.comms1.domain.DomainList;
import com.ibm.rational.rit.rtcpclient.RTCPClientManager;
import com.ibm.rational.rit.rtcpclient.auth.AuthServiceClient;
import com.ibm.rational.rit.rtcpclient.emf.ReadException;
import com.ibm.rational.rit.rtcpclient.http.RTCPSSLConfiguration;
import com.talnoro.ghTester.ant.vie.VieHttpException;
import com.ibm.rational.rit.rtcpclient.system.RTCPSystemClient;

import java.awt.BorderLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.IOException;
import java.net.ConnectException;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.security.cert.CertPathBuilderException;
import java.security.cert.CertificateException;
import java.util.Comparator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.SSLHandshakeException;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.apache.hc.core5.http.ParseException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class DomainComboBox extends JPanel implements ItemListener {
	
	/**
	 * Turns edits of the URL document, or a refreshDomains call, into a domain fetch and then a
	 * combo rebuild.
	 */
	public static class DomainListener extends BackgroundThreadUpdatingListener<DomainListResponse> {

		private final DomainComboBox domainComboBox;
		private final Supplier<SecurityToken> securityTokenSupplier;
		private final Supplier<RTCPSSLConfiguration> sslConfigurationSupplier;

		/**
		 * Registers itself on the combo box as the listener that refreshDomains calls, so the most
		 * recently built listener replaces any earlier one.
		 */
		public DomainListener(DomainComboBox domainComboBox
				, Supplier<SecurityToken> securityTokenSupplier
				, Supplier<RTCPSSLConfiguration> rtcpSSLConfigSupplier) {
			this.domainComboBox = domainComboBox;
			this.domainComboBox.setGhServerUrlListener(this);
			this.securityTokenSupplier = securityTokenSupplier;
			this.sslConfigurationSupplier = rtcpSSLConfigSupplier;
		}

		/** A listener that connects with the combo box's TLS settings. */
		public DomainListener(DomainComboBox domainComboBox, Supplier<SecurityToken> securityTokenSupplier) {
			this(domainComboBox, securityTokenSupplier, domainComboBox.sslConfigurationSupplier);
		}
		
		@Override
		protected DomainListResponse doBackground(DocumentEvent e) {
			// The event is null when refreshDomains triggers the fetch; the URL already stored is
			// then used, for example one set by refreshDomains(String).
			if (e != null) {
				Document document = e.getDocument();
				domainComboBox.setGhServerUrl(document);
			}
			
			SecurityToken token;
			// A non-empty access token from a successful logon in the cache wins over the
			// supplier; an empty string counts as no token.
			if (domainComboBox.cache != null && domainComboBox.cache.getAccessToken() != null && domainComboBox.cache.getAccessToken().length() > 0) {
				token = new SecurityToken(domainComboBox.cache.getAccessToken());
			} else {
				token = securityTokenSupplier.get();
			}
			
			final String serverUrl = domainComboBox.getGhServerUrl();
			// Each fetch gets its own client manager, disposed in the finally block even if
			// retrieveDomainList throws.
			final RTCPClientManager clientManager = RTCPClientManager.createNew(serverUrl, sslConfigurationSupplier.get());
			try {
				return retrieveDomainList(serverUrl, token, clientManager);
			} finally {
				clientManager.dispose();
			}
		}

		@Override
		protected void doUpdate(DocumentEvent e) {
			domainComboBox.setDomains(getResult());
		}
	}
	
	private static final Logger logger = Logger.getLogger(DomainComboBox.class.getName());
	
	/**
	 * The last list received; null means the last fetch gave no list. isConnectedToServer and
	 * setSelectedName depend on this.
	 */
	private DomainList domainList;
	private final JComboBox<Object> comboBox;
	private String ghServerUrl;
	private final CachedCredentials cache = new CachedCredentials();
	/**
	 * Remembered name, kept even when no matching Domain item is shown, so that getSelectedName
	 * can return it while a placeholder is selected.
	 */
	private String selectedName;
	private final DomainRenderer renderer;
	/**
	 * Replaced whenever a DomainListener is built for this box.
	 */
	private DomainListener ghServerUrlListener;
	private OnEditHandler editHandler;
	private final Supplier<SecurityToken> securityTokenSupplier;

	/**
	 * One-way flag set by autoSelectOnlyDomain(); setSelectedName reads it when no name matches.
	 */
	private boolean autoSelectOnlyDomain = false;
	
	private final Supplier<RTCPSSLConfiguration> sslConfigurationSupplier;

	/** A combo box that connects with the TLS settings the project gave the shared client managers. */
	public DomainComboBox(Supplier<SecurityToken> securityTokenSupplier) {
		this(securityTokenSupplier, RTCPClientManager::getSSLConfiguration);
	}

	public DomainComboBox(
			Supplier<SecurityToken> securityTokenSupplier
			, Supplier<RTCPSSLConfiguration> sslConfigurationSupplier) {
		this.securityTokenSupplier = securityTokenSupplier;
		this.sslConfigurationSupplier = sslConfigurationSupplier;
		this.ghServerUrlListener = new DomainListener(this, securityTokenSupplier, sslConfigurationSupplier);
		setLayout(new BorderLayout());
		comboBox = new JComboBox<>();
		add("Center", comboBox);
		// Stays disabled until a list arrives, so itemStateChanged ignores the selection events
		// the model fires while items are added.
		comboBox.setEnabled(false);
		renderer = new DomainRenderer();
		comboBox.setRenderer(renderer);
		
		setSelectedName(null);
		
		// Added after the initial selection, so that setup does not reach the edit handler.
		comboBox.addItemListener(this);
	}
	
	public String getGhServerUrl() {
		return ghServerUrl;
	}
	
	/**
	 * Reads the current text once, then refetches on later edits of the same document.
	 */
	public void setGhServerUrlDocument(Document ghServerUrlDocument) {
		setGhServerUrl(ghServerUrlDocument);
		ghServerUrlDocument.addDocumentListener(ghServerUrlListener);
	}
	
	private void setGhServerUrl(String ghServerUrl) {
		this.ghServerUrl = ghServerUrl;
	}
	
	/**
	 * The whole document text, from 0 to its length, is taken as the URL, and its host is encoded
	 * by IDNUtils before it is stored.
	 */
	private void setGhServerUrl(Document ghServerUrlDocument) {
		try {
			setGhServerUrl(IDNUtils.encodeHostWithinURI(ghServerUrlDocument.getText(0, ghServerUrlDocument.getLength())));
		} catch (BadLocationException e) {
			// should not happen
		}
	}
	
	/**
	 * Three outcomes: no list, which gives either the logon placeholder or a null-selection
	 * message, both with the combo disabled; an empty list, which shows NO_DOMAINS with the combo
	 * enabled; or a list of domains, with the combo enabled.
	 */
	private void setDomains(DomainListResponse response) {
		boolean needEnableCombo = false;
		boolean isAuthErrOccurred = false;
		domainList = response.getDomainList();
		if (domainList == null) {
			if (response.isAuthenticationRequired()) {
				isAuthErrOccurred = true;
			} else {
				// For example, a remembered name "dev" and the message "refused" render as "dev
				// (refused)"; with no name only " (refused)" remains.
				String s = selectedName == null ? "" : selectedName; //$NON-NLS-1$
				if (response.getMessage() != null) {
					s = s + " (" + response.getMessage() + ")"; //$NON-NLS-1$ //$NON-NLS-2$
				} 
				renderer.setNullSelectionMessage(s);
			}
		} else if (domainList.getDomains().size() == 0) {
			renderer.setNullSelectionMessage(DomainRenderer.NO_DOMAINS);
			needEnableCombo = true;
		} else {
			renderer.setNullSelectionMessage(null);
			needEnableCombo = true;
		}
		
		// Read before removeAllItems, so a domain the user picked survives the rebuild as
		// selectedName.
		Object oldSelectedItem = comboBox.getSelectedItem();
		if (oldSelectedItem instanceof Domain) {
			selectedName = ((Domain) oldSelectedItem).getName();
		}
		
		// Disabled during the rebuild because adding the first item makes the model select it. The
		// SELECTED branch of itemStateChanged skips events while the combo is disabled.
		comboBox.setEnabled(false);
		comboBox.removeAllItems();
		if (isAuthErrOccurred) {
			// As the only item, the placeholder becomes selected. itemStateChanged checks for it
			// before the enabled state, so the logon dialog opens.
			comboBox.addItem(DomainRenderer.AUTHENTICATION_NEEDED);
			needEnableCombo = false;
		} else {
			if (domainList != null) {
				// Sorted by name, so the order does not depend on the order the server sends.
				domainList.getDomains().stream()
					.sorted(Comparator.comparing(Domain::getName))
					.forEachOrdered(comboBox::addItem);
			}
			// Appended after the domains, and only when the response allows creation.
			if (response.canCreateNewDomain()) {
				comboBox.addItem(DomainRenderer.NEW_DOMAIN_ITEM);
			}
			// Reapplies the remembered name to the new list; this may clear it or auto-pick a
			// single domain.
			setSelectedName(selectedName);
		}
		comboBox.setEnabled(needEnableCombo);
		// The handler is notified after every rebuild, including failed fetches.
		fireEditEvent();
	}
	
	private void fireEditEvent() {
		if (editHandler != null) {
			editHandler.onEdit();
		}
	}
	
	public void refreshDomains() {
		// A null event tells doBackground to keep the stored URL rather than reread a document.
		ghServerUrlListener.update(null);
	}
	
	/**
	 * Stores the URL as given, without the IDN encoding applied to document text.
	 */
	public void refreshDomains(String serverUrl) {
		setGhServerUrl(serverUrl);
		refreshDomains();
	}
	
	public void autoSelectOnlyDomain() {
		autoSelectOnlyDomain = true;
	}
	
	/**
	 * The first domain whose name equals the given one is selected. If nothing matches and the
	 * flag is set with exactly one domain, that domain is selected and its name adopted; e.g. list
	 * [a] with "x" selects a and remembers "a". Otherwise the name is forgotten. With no list, the
	 * name is kept and nothing is selected.
	 */
	public void setSelectedName(String selectedName) {
		this.selectedName = selectedName;
		Domain selectedItem = null;
		boolean namePresent = false;
		if (domainList == null) {
			selectedItem = null;
		} else {
			if (selectedName != null) {
				for (Domain domain : domainList.getDomains()) {
					if (selectedName.equals(domain.getName())) {
						selectedItem = domain;
						namePresent = true;
						break;
					}
				}
			}
			if (!namePresent) {
				// no name to match or name not present - see if we can pick the only domain
				if (autoSelectOnlyDomain && domainList.getDomains().size() == 1) {
					selectedItem = domainList.getDomains().get(0);
					this.selectedName = selectedItem.getName();
				} else {
					this.selectedName = null;
				}
			}
		}
		
		comboBox.setSelectedItem(selectedItem);
	}

	/**
	 * Placeholders and an empty selection fall back to the remembered name; a Domain item gives
	 * its own name.
	 */
	public String getSelectedName() {
		Object item = comboBox.getSelectedItem();
		if (DomainRenderer.isNullOrPresetDomainSelection(item)) {
			return selectedName;
		} else {
			return ((Domain) item).getName();
		}
	}

	public int getItemCount() {
		return comboBox.getItemCount();
	}

	public CachedCredentials getCachedCredentials() {
		return cache;
	}
	
	/**
	 * True whenever the last fetch returned a list, even an empty one.
	 */
	public boolean isConnectedToServer() {
		boolean isConnected = false;
		
		if (domainList != null) {
			isConnected = true;
		}
		
		return isConnected;
	}
	
	public void setGhServerUrlListener(DomainListener domainListener) {
		this.ghServerUrlListener = domainListener;
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
		Object selectedItem = comboBox.getSelectedItem();
		
		// Checked first and without the enabled test, because the combo is disabled whenever this
		// placeholder is shown.
		if (selectedItem == DomainRenderer.AUTHENTICATION_NEEDED) {
			showAuthenticationNeededDialog();
		} else if (e.getStateChange() == ItemEvent.SELECTED && comboBox.isEnabled()) {
			final boolean createNewDomainSelected = selectedItem == DomainRenderer.NEW_DOMAIN_ITEM;
			if (createNewDomainSelected) {
				showCreateDomainDialog();
			} else {
				// A null selection, or a placeholder that matches neither check, leaves the
				// remembered name unchanged but still fires the edit event.
				if (selectedItem instanceof Domain) {
					selectedName = ((Domain)selectedItem).getName();
				}
				fireEditEvent();
			}
		}
	}
	
	public void setEditHandler(OnEditHandler editListener) {
		this.editHandler = editListener;
	}
	
	/**
	 * The token is chosen as in doBackground. The dialog is built now but shown in a later event,
	 * so the current item event completes first.
	 */
	private void showCreateDomainDialog() {
		final SecurityToken securityToken;
		if (cache != null && cache.getAccessToken() != null && cache.getAccessToken().length() > 0) {
			securityToken = new SecurityToken(cache.getAccessToken());
		} else {
			securityToken = securityTokenSupplier.get();
		}
		
		final CreateDomainDialog newDomainDialog = new CreateDomainDialog(
			GeneralGUIUtils.getDialogForComponent(DomainComboBox.this), 
			ghServerUrl, 
			securityToken, 
			GHMessages.DomainComboBox_createANewDomain,
			sslConfigurationSupplier.get());
		
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				// On cancel, the remembered name is reselected, moving the combo off the
				// new-domain item. Otherwise the created name becomes the remembered one, so that
				// setDomains selects it after the refresh.
				newDomainDialog.setVisible(true);
				if (newDomainDialog.wasCancelled()) {
					// reset combo box
					setSelectedName(selectedName);
				} else {
					// select new domain from list
					selectedName = newDomainDialog.getCreatedDomainName();
					// refresh domain list from server
					refreshDomains();
				}
			}
		});
		
	}
	
	private void showAuthenticationNeededDialog() {
		
		final DialogLogonParameterFactory dlpf = 
			new DialogLogonParameterFactory(null, GHMessages.SwitchUserAction_pleaseProvide, true);

		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				// Credentials are cleared before prompting, so a logon that ends without success
				// leaves no old token for later fetches.
				cache.setLogonParameters(null);
				cache.setAccessToken(null);

				String logonMsg = GHMessages.SwitchUserAction_pleaseProvide;
				ProjectLogonParameters plp = null;
				// Repeats until the factory returns null or a session starts. An unavailable
				// server leaves the message as it was, an empty password asks for one, and a
				// failed startSession reports that logon failed. Each try uses its own client
				// manager, disposed in the finally block.
				while ((plp = dlpf.createParameters(logonMsg)) != null) {
					final RTCPClientManager clientManager = RTCPClientManager.createNew(ghServerUrl, sslConfigurationSupplier.get());
					
					try {
						AuthServiceClient asc = clientManager.getNewAuthServiceClient();
										
						if (asc.isServerAvailable()) {
							if (plp.getPassword().length <= 0) {
								logonMsg = GHMessages.ProjectLogon_pleaseEnterPassword;
							} else {
								try {
									String accessToken = asc.startSession(plp.getUsername(), new String(plp.getPassword()));
									cache.setLogonParameters(plp);
									cache.setAccessToken(accessToken);
									break;

								} catch (Exception e) {
									logonMsg = GHMessages.ProjectLogon_couldNotLogon;
								}
							}
						}
					} finally {
						clientManager.dispose();
					}
				}
				
				dlpf.dispose();
				
				// plp is non-null only after the break, so only a successful logon triggers a
				// refresh.
				if (plp != null) {
					refreshDomains();
				}
			}
		});
	}

	/**
	 * Maps every outcome to a DomainListResponse. A blank or null URL gives a null list without
	 * contacting the server. A null list from the server is logged and passed on. Caught failures
	 * become responses carrying a message, and an HTTP 401 becomes authenticationRequired, which
	 * setDomains shows as the logon placeholder.
	 */
	public static DomainListResponse retrieveDomainList(final String serverUrl, final SecurityToken securityToken,
			final RTCPClientManager clientManager) {
		DomainListResponse result;
		if (serverUrl == null || serverUrl.trim().length() == 0) {
			// ignore empty hostnames
			result = new DomainListResponse((DomainList) null);
		} else {
			try {
				final RTCPSystemClient systemClient = clientManager.getSystemClient();
				DomainList domains = systemClient.getDomains(SecurityToken.getTokenValue(securityToken));
				
				if (domains == null) {
					logger.log(Level.WARNING, "Could not get the list of domains from the server: unrecognised EMF response from server");
				}
				result = new DomainListResponse(domains);
			} catch (RuntimeException e) {
				logger.log(Level.INFO, "Could not connect to the server: " + serverUrl, e);
				result = new DomainListResponse(GHMessages.DomainComboBox_couldNotConnectToServer1);
			} catch (ConnectException | UnknownHostException e) {
				logger.log(Level.INFO, "Could not connect to the server: " + serverUrl + ". Cause: " + e.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$
				result = new DomainListResponse(GHMessages.DomainComboBox_couldNotConnectToServer2);
			} catch (SSLHandshakeException e) {
				logger.log(Level.WARNING, "Could not secure the server connection", e);
				Throwable cause = e.getCause();
				// A mismatch is recognised only when the cause's class is exactly
				// CertificateException and its message starts with the given prefix. An untrusted
				// certificate is recognised when a CertPathBuilderException appears anywhere in
				// the cause chain.
				boolean isHostnameMismatch = cause != null && cause.getClass().equals(CertificateException.class) && cause.getMessage().startsWith("No name matching");  //$NON-NLS-1$ //$NON-NLS-2$
				
				if (isHostnameMismatch) {
					String errorMessage = GHMessages.DomainComboBox_urlDoesNotMatchHttpsCertificateDomain;
					logger.log(Level.WARNING, errorMessage);
					result = new DomainListResponse(errorMessage);
				} else {
					boolean isUntrustedCertificate = ExceptionUtils.indexOfType(e, CertPathBuilderException.class) != -1;
					if (isUntrustedCertificate) {
						String errorMessage = GHMessages.DomainComboBox_serverCertificateNotTrusted;
						logger.log(Level.WARNING, errorMessage);
						result = new DomainListResponse(errorMessage);
					} else {
						result = new DomainListResponse(GHMessages.DomainComboBox_couldNotSecureServerConnection);
					}
				}
			} catch (IOException | ParseException e) {
				logger.log(Level.WARNING, "Could not connect to the server", e);
				result = new DomainListResponse(GHMessages.DomainComboBox_couldNotConnectToServer3);
			} catch (VieHttpException e) {
				if (e.getStatus() == 401) {
					result = DomainListResponse.authenticationRequired();
				} else {
					logger.log(Level.WARNING, "Could not get the list of domains from the server", e);
					result = new DomainListResponse(e.getMessage());
				}
			} catch (ReadException 
					| URISyntaxException e) {
				logger.log(Level.WARNING, "Could not get the list of domains from the server", e);
				result = new DomainListResponse(e.getMessage());
			}
		}
		return result;
	}
	
	/**
	 * Sends one create command with its own client manager, disposed before the result is checked.
	 * A URL without a trailing slash gets one. A null result from the server is logged and
	 * returned as null. Caught failures return a result marked unsuccessful with a message.
	 */
	public static CreateDomainResult sendCreateDomainRequest(final String ghServerUrl,
		    final CreateDomainCommand createDomainCommand,
			final SecurityToken securityToken,
			RTCPSSLConfiguration sslConfiguration) {
		CreateDomainResult result;
		String newGhServerUrl = ghServerUrl;
		try {
			if (!newGhServerUrl.endsWith("/")) {
				newGhServerUrl += "/";
			}
			final RTCPClientManager clientManager = RTCPClientManager.createNew(newGhServerUrl, sslConfiguration);
			try {
				final RTCPSystemClient systemClient = clientManager.getSystemClient();
				result = systemClient.createDomain(createDomainCommand, SecurityToken.getTokenValue(securityToken));
			} finally {
				clientManager.dispose();
			}
			
			if (result == null) {
				logger.log(Level.WARNING, "Could not get the create domain response from the server: unrecognised or empty response from server");
			}
		} catch (ConnectException e) {
			logger.log(Level.INFO, "Could not connect to the server: " + newGhServerUrl);
			result = DomainFactory.eINSTANCE.createCreateDomainResult();
			result.setSuccess(false);
			result.setFailureMessage(GHMessages.DomainComboBox_couldNotConnectToServer4);
		} catch (IOException | ParseException e) {
			logger.log(Level.WARNING, "Could not connect to the server", e);
			result = DomainFactory.eINSTANCE.createCreateDomainResult();
			result.setSuccess(false);
			result.setFailureMessage(GHMessages.DomainComboBox_couldNotConnectToServer5);
		} catch (VieHttpException 
				| ReadException 
				| URISyntaxException e) {
			logger.log(Level.WARNING, "Could not create domain", e);
			result = DomainFactory.eINSTANCE.createCreateDomainResult();
			result.setSuccess(false);
			result.setFailureMessage(e.getMessage());
		}
		return result;
	}
	
	/**
	 * The command is built once, when the job is made. Running the job maps a null result to an
	 * ERROR status with the unrecognised-response message, a failed result to an ERROR status with
	 * its failure message, and success to OK_STATUS. The job runs only after a caller schedules
	 * it.
	 */
	public static Job getCreateDomainJob(
			final String ghServerUrl, 
			final Domain newDomain, 
			final SecurityToken securityToken,
			final RTCPSSLConfiguration sslConfiguration) {
		
		final CreateDomainCommand createDomainCommand = DomainFactory.eINSTANCE.createCreateDomainCommand();
		createDomainCommand.setDomain(newDomain);
		Job job = new Job(GHMessages.DomainComboBox_createDomain) {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				CreateDomainResult result = sendCreateDomainRequest(ghServerUrl, createDomainCommand, securityToken, sslConfiguration);
				if (result == null) {
					return new Status(IStatus.ERROR, "com.talnoro.ghTester", GHMessages.DomainComboBox_unrecognisedRes);
				}
				if (result.isSuccess()) {
					return Status.OK_STATUS;
				} else {
					return new Status(IStatus.ERROR, "com.talnoro.ghTester", result.getFailureMessage()); 
				}
			}
		};
		return job;
	}
}
