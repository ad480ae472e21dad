/*
 * Edits a file-access resource in a Swing form and tests its connection. The constructor builds
 * the configuration panel, copies the resource's values into the fields, and wires listeners so
 * that edits mark the editor dirty and keep the proxy fields enabled or disabled. When the
 * configuration page applies its changes, applyFileAccessResourceEditorChanges writes the fields
 * back to the resource, and isContentValid checks the host, the port override and the proxy
 * fields. The test button clones the resource, overlays the current unsaved field values, and
 * connects through Commons VFS. A static initializer sets the SFTP ssh directory property once,
 * when the class loads.
 */
package com.talnoro.ghTester.architectureschool.model;

import com.talnoro.ghTester.architectureschool.model.FileAccessEditableResource.Protocol;
import com.talnoro.ghTester.environment.model.Environment;
import com.talnoro.ghTester.filemonitor.io.file.Remoting;
import com.talnoro.ghTester.filemonitor.io.file.remoting.RemotingHelper;
import com.talnoro.ghTester.gui.NonEmptyTextField;
import com.talnoro.ghTester.gui.UsernamePasswordCredentialsPanel;
import com.talnoro.ghTester.gui.resourceviewer.AbstractPageProviderFactory;
import com.talnoro.ghTester.gui.resourceviewer.AbstractResourceViewer;
import com.talnoro.ghTester.gui.resourceviewer.ComponentPageProvider;
import com.talnoro.ghTester.gui.resourceviewer.DocumentationPanel;
import com.talnoro.ghTester.gui.resourceviewer.PageProvider;
import com.talnoro.ghTester.gui.resourceviewer.PageProviderFactory;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.probe.ui.PhysicalResourceEditor;
import com.talnoro.ghTester.project.ProjectTagDataStore;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.identity.IdentityType;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagDataStoreTagReplacer;
import com.talnoro.tags.TagReplacer;
import com.talnoro.tags.TagSupport;
import com.talnoro.utils.genericGUI.ButtonTitledPanel;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.net.IDNUtils;
import com.talnoro.utils.throwable.GHException;

import info.clearthought.layout.TableLayout;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;
import java.text.MessageFormat;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.apache.commons.vfs2.AllFileSelector;
import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSelectInfo;
import org.apache.commons.vfs2.FileSystemException;
import org.apache.commons.vfs2.FileSystemOptions;
import org.apache.commons.vfs2.VFS;
import org.eclipse.core.runtime.Platform;

public class FileAccessResourceEditor extends PhysicalResourceEditor<FileAccessEditableResource> {
	/**
	 * Shared by the nested TestConnectionAction, which logs connection failures at SEVERE through
	 * it.
	 */
	static final Logger log = Logger.getLogger(FileAccessResourceEditor.class.getName());

	/**
	 * Holds every configuration control and is the component shown on the configuration tab; it
	 * also parents the test dialogs.
	 */
	private final JPanel configPanel = new JPanel();
	/**
	 * Not final because buildPanel creates it through a builder, so it stays null until buildPanel
	 * has run.
	 */
	private UsernamePasswordCredentialsPanel credentialsPanel;
	private final NonEmptyTextField hostField = new NonEmptyTextField();
	private final JTextField portOverrideField = new JTextField();
	private final JComboBox<Protocol> protocols = new JComboBox<>(Protocol.values());

	private final NonEmptyTextField proxyHost = new NonEmptyTextField();
	private final NonEmptyTextField proxyPort = new NonEmptyTextField();
	private final JCheckBox isProxyEnabled = new JCheckBox(GHMessages.FileAccessResourceEditor_useProxy);
	
	private final JTextField proxyUsername = new JTextField();
	private final JPasswordField proxyPassword = new JPasswordField();
	
	private final JTextField nameField = new JTextField();
	/**
	 * Holds only the two strings "HTTP" and "SOCKS"; index 0 is the fallback used by the
	 * constructor.
	 */
	private final JComboBox<String> proxyType = new JComboBox<>( new String[] { "HTTP", "SOCKS" }); //$NON-NLS-1$ //$NON-NLS-2$
	

	public FileAccessResourceEditor(FileAccessEditableResource faResource) {
		super( faResource);

		// Must run before the credentials panel is touched below, because buildPanel is what
		// creates credentialsPanel.
		buildPanel();

		nameField.setText(faResource.getName());
		// The host is kept encoded in the resource and shown decoded here;
		// applyFileAccessResourceEditorChanges encodes it again on save.
		hostField.setText(IDNUtils.decodeHost(faResource.getHost()));
		portOverrideField.setText(faResource.getPortOverride());
		protocols.setSelectedItem(faResource.getProtocol());
		// Only one set of credentials is loaded: the identity id when an identity is used,
		// otherwise the username and password config.
		credentialsPanel.setChoice(faResource.isUseIdentity());
		if (faResource.isUseIdentity()) {
			credentialsPanel.setIdentityResourceId(faResource.getIdentity());
		} else {
			credentialsPanel.setUsername(faResource.getUsername());
			credentialsPanel.setPasswordConfig(faResource.getPasswordConfig());
		}
		isProxyEnabled.setSelected(faResource.isProxyEnabled());
		proxyHost.setText(faResource.getProxyHost());
		// The port is an int on the resource, so an unset port shows as "0", for example, rather
		// than as an empty field.
		proxyPort.setText(Integer.toString(faResource.getProxyPort()));
		proxyUsername.setText(faResource.getProxyUsername());
		proxyPassword.setText(faResource.getProxyPassword());
		// HTTP is selected first so a null stored type leaves HTTP chosen; a stored value that
		// isn't one of the two items also leaves the selection unchanged, because the combo isn't
		// editable.
		proxyType.setSelectedIndex(0); // HTTP is default
		if (faResource.getProxyType() != null) {
			proxyType.setSelectedItem(faResource.getProxyType()); 
		}
		
		// Runs after all stored values are loaded, so that the enabled state matches them before
		// any listener exists.
		enabledOrDisableProxyFields();
		
		hostField.addListener(this);
		proxyHost.addListener(this);
		proxyPort.addListener(this);

		// The credentials panel isn't registered here; addListeners gives it its own listener,
		// which calls fireDirty.
		registerResourceChanger(nameField);
		registerResourceChanger(hostField);
		registerResourceChanger(portOverrideField);
		registerResourceChanger(protocols);
		registerResourceChanger(isProxyEnabled);
		registerResourceChanger(proxyHost);
		registerResourceChanger(proxyPort);
		registerResourceChanger(proxyUsername);
		registerResourceChanger(proxyPassword);
		registerResourceChanger(proxyType);
		addListeners();

		// The configuration tab is served by getPageProviderFactory below, and the documentation
		// tab by the superclass.
		withPages( CONFIGURATION_TAB_NAME, DocumentationPanel.TAB_NAME);
	}

	private void addListeners() {
		// Besides marking the editor dirty, repaints the config panel, since the credentials panel
		// can switch between identity and username/password controls.
		credentialsPanel.addChangeListener(e -> {
			fireDirty();
			configPanel.repaint();
		});

		// A protocol change re-evaluates the proxy fields, because FTP turns off the proxy
		// username and password.
		protocols.addActionListener(e -> enabledOrDisableProxyFields());
		
		isProxyEnabled.addChangeListener(e -> enabledOrDisableProxyFields());
	}

	/**
	 * For example, with the proxy ticked and FTP selected, host, port and type are enabled and
	 * username and password are disabled. With the proxy unticked, all five fields are disabled,
	 * whatever the protocol.
	 */
	private void enabledOrDisableProxyFields() {
		if (isProxyEnabled.isSelected()) {
			proxyHost.setEnabled(true);
			proxyPort.setEnabled(true);
			if (protocols.getSelectedItem().equals(Protocol.FTP)) {
				proxyUsername.setEnabled(false);
				proxyPassword.setEnabled(false);
			} else {
				proxyUsername.setEnabled(true);
				proxyPassword.setEnabled(true);	
			}			
			proxyType.setEnabled(true);
		} else {
			proxyHost.setEnabled(false);
			proxyPort.setEnabled(false);
			proxyUsername.setEnabled(false);
			proxyPassword.setEnabled(false);
			proxyType.setEnabled(false);
		}
	}

	@Override
	protected PageProviderFactory getPageProviderFactory( final String name) {
		// Only the configuration tab is built here. Its page shows configPanel, and its
		// applyChanges copies the fields into the resource; every other tab name goes to the
		// superclass.
		if ( CONFIGURATION_TAB_NAME.equals( name)) {
			return new AbstractPageProviderFactory( CONFIGURATION_TAB_NAME) {
				@Override
				public PageProvider newInstance( final AbstractResourceViewer<?> viewer) {
					return new ComponentPageProvider( getName(), FileAccessResourceEditor.this.configPanel) {
						@Override
						public void applyChanges() {
							applyFileAccessResourceEditorChanges();
						}
					};
				}
			};
		}
		return super.getPageProviderFactory( name);
	}

	@Override
	public boolean isContentValid(List<String> errors) {
		if ( this.hostField.inErrorState()) {
			errors.add( GHMessages.FileAccessResourceEditor_invalidHost);
			return false;
		}

		final String po = this.portOverrideField.getText().trim();
		// An empty or all-blank override passes; otherwise the text must parse as an int. For
		// example, "2121" passes, and "21a" adds the invalid-port-override message.
		if ( po.length() > 0) {
			try {
				Integer.parseInt(po);
			} catch ( final NumberFormatException e) {
				errors.add( GHMessages.FileAccessResourceEditor_invalidPortOverride);
				return false;
			}
		}
		if (isProxyEnabled.isSelected()) {
			if (proxyHost.inErrorState()){
				errors.add(GHMessages.FileAccessResourceEditor_invalidProxyHost);
				return false;
			}
			// The proxy port is checked with NumberUtils.isNumber, not with parseInt as the port
			// override is.
			if (!NumberUtils.isNumber(proxyPort.getText().trim())) {
				errors.add(GHMessages.FileAccessResourceEditor_invalidProxyPort);
				return false;
			}
		}
		return true;
	}

	private void buildPanel() {
		// Columns are label, gap, field, gap, second label, gap, second field. Content sits on the
		// even rows, with 5-pixel gap rows between them.
		double[][] sizes = new double[][]{
				{ TableLayout.PREFERRED, 5, TableLayout.FILL, 5, TableLayout.PREFERRED, 5, TableLayout.FILL },
				{ TableLayout.PREFERRED, // 0 Friendly name
						5, 
						TableLayout.PREFERRED, // 2 - protocol
						5,
						TableLayout.PREFERRED, // 4 - host
						5,
						TableLayout.PREFERRED, // 6 - proxy
						5,
						TableLayout.PREFERRED, // 8 - Credentials panel
						5,
						TableLayout.PREFERRED  // 10 - buttons
				} };
		configPanel.setLayout( new info.clearthought.layout.TableLayout(sizes));
		configPanel.setBorder( BorderFactory.createEmptyBorder( 3, 3, 3, 3));
		
		configPanel.add( new JLabel( GHMessages.FileAccessResourceEditor_name),"0,0");
		// "2,0,6,0" spans from column 2 to column 6, so the name field fills the whole width after
		// its label.
		configPanel.add( this.nameField, "2,0,6,0");
		
		this.protocols.setRenderer( new ProtocolRenderer());
		final JLabel protocolLabel = new JLabel( GHMessages.FileAccessResourceEditor_protocol);
		protocolLabel.setToolTipText( GHMessages.FileAccessResourceEditor_protocolDescription);
		this.protocols.setToolTipText( GHMessages.FileAccessResourceEditor_protocolDescription);
		configPanel.add( protocolLabel, "0,2");
		configPanel.add( this.protocols, "2,2,6,2");

		final JLabel hostLabel = new JLabel( GHMessages.FileAccessResourceEditor_host);
		hostLabel.setToolTipText( GHMessages.FileAccessResourceEditor_hostDescription);
		this.hostField.setToolTipText( GHMessages.FileAccessResourceEditor_hostDescription);
		configPanel.add( hostLabel, "0,4");
		configPanel.add( this.hostField, "2,4");

		final JLabel portOverrideLabel = new JLabel( GHMessages.FileAccessResourceEditor_portOverride);
		portOverrideLabel.setToolTipText( GHMessages.FileAccessResourceEditor_portOverrideDescription);
		this.portOverrideField.setToolTipText( GHMessages.FileAccessResourceEditor_portOverrideDescription);
		// The port override shares the host row: its label is in column 4 and its field in column
		// 6, while the host field keeps column 2 alone.
		configPanel.add( portOverrideLabel, "4,4");
		configPanel.add( this.portOverrideField, "6,4");

		ButtonTitledPanel proxyPanel = buildProxyPanel();
		configPanel.add(proxyPanel, "0,6,6,6");
		
		// Tags are resolved against the project's tag store. Only USER and SSH identities can be
		// chosen, and tags aren't allowed in the username.
		UsernamePasswordCredentialsPanel.Builder builder = new UsernamePasswordCredentialsPanel.Builder( new TagSupport(new ProjectTagDataStore(getResource().getProject())))
				.setSupportedIdentityTypes( IdentityType.USER, IdentityType.SSH)
				.setIdentityTooltip( GHMessages.FileAccessResourceEditor_identityDescription)
				.setUsernameTooltip( GHMessages.FileAccessResourceEditor_userDescription)
				.setPasswordTooltip( GHMessages.FileAccessResourceEditor_passwordDescription)
				.setAllowTagsForUsername(false);
		this.credentialsPanel = builder.build();
		configPanel.add( this.credentialsPanel, "0,8,6,8");

		final JPanel testPanel = new JPanel();
		testPanel.setLayout( new info.clearthought.layout.TableLayout( new double[][] { {TableLayout.PREFERRED, TableLayout.FILL},
				{ TableLayout.PREFERRED }} ));

		// The action is created here, inside the editor's constructor after super, so getResource
		// is already available to its constructor.
		final JButton testButton = new JButton( new TestConnectionAction( FileAccessResourceEditor.this, this.configPanel));
		testButton.setToolTipText( GHMessages.FileAccessResourceEditor_testConnectionDescription);
		testPanel.add( testButton, "0,0");
		
		configPanel.add( testPanel, "0,10,6,10");
	}

	private ButtonTitledPanel buildProxyPanel() {
		// The proxy checkbox becomes the title control of the titled panel, so the same box both
		// labels the group and switches it on and off.
		ButtonTitledPanel proxyPanel = new ButtonTitledPanel(this.isProxyEnabled);
		JComponent proxySetting = proxyPanel.getContentPane();
		// Two columns, label and field, with 5-pixel gutters; the five controls sit on rows 1, 3,
		// 5, 7 and 9.
		proxySetting.setLayout(new TableLayout(new double[][] {{5,TableLayout.PREFERRED,5,TableLayout.FILL},
		                                                       {5,TableLayout.PREFERRED,5,TableLayout.PREFERRED,5,TableLayout.PREFERRED,5,TableLayout.PREFERRED,5,TableLayout.PREFERRED}}));
		proxySetting.add(new JLabel(GHMessages.FileAccessResourceEditor_proxyType), "1,1");
		proxySetting.add(this.proxyType, "3,1");
		proxySetting.add(new JLabel(GHMessages.FileAccessResourceEditor_proxyHost), "1,3");
		proxySetting.add(this.proxyHost, "3,3");
		proxySetting.add(new JLabel(GHMessages.FileAccessResourceEditor_proxyPort), "1,5");
		proxySetting.add(this.proxyPort, "3,5");
		proxySetting.add(new JLabel(GHMessages.FileAccessResourceEditor_username),"1,7");
		proxySetting.add(this.proxyUsername, "3,7");
		proxySetting.add(new JLabel(GHMessages.FileAccessResourceEditor_password), "1,9");
		proxySetting.add(this.proxyPassword, "3,9");
		
		this.isProxyEnabled.setToolTipText(GHMessages.FileAccessResourceEditor_useProxyToolTip);
		this.proxyType.setToolTipText(GHMessages.FileAccessResourceEditor_proxyTypeToolTip);
		this.proxyHost.setToolTipText(GHMessages.FileAccessResourceEditor_proxyHostToolTip);
		this.proxyPort.setToolTipText(GHMessages.FileAccessResourceEditor_proxyPortToolTip);
		this.proxyUsername.setToolTipText(GHMessages.FileAccessResourceEditor_usernameToolTip);
		this.proxyPassword.setToolTipText(GHMessages.FileAccessResourceEditor_passwordToolTip);
		
		return proxyPanel;
	}

	/**
	 * Every value is trimmed before it is stored. The credentials are written in full, both
	 * identity and username/password, whichever mode is chosen.
	 */
	private void applyFileAccessResourceEditorChanges() {
		final FileAccessEditableResource res = getResource();
		res.setName( this.nameField.getText().trim());
		res.setHost( IDNUtils.encodeHost( this.hostField.getText().trim()));
		res.setProtocol( (Protocol) this.protocols.getSelectedItem());
		res.setPortOverride( this.portOverrideField.getText().trim());
		res.setUseIdentity( this.credentialsPanel.isIdentity());
		res.setIdentity( this.credentialsPanel.getIdentityResourceId());
		res.setUsername( this.credentialsPanel.getUsername());
		res.setPasswordConfig( this.credentialsPanel.getPasswordConfig());
		res.setPortOverride( this.portOverrideField.getText().trim());
		res.setProxyEnabled(isProxyEnabled.isSelected());

		// When the proxy is unticked, only the flag is saved, and the resource keeps its earlier
		// proxy host, port, user, password and type. Integer.parseInt throws NumberFormatException
		// if the port text isn't an integer.
		if (isProxyEnabled.isSelected()) {
			res.setProxyHost(this.proxyHost.getText().trim());
			res.setProxyPort(Integer.parseInt(this.proxyPort.getText().trim()));
			res.setProxyUsername(this.proxyUsername.getText().trim());
			res.setProxyPassword(this.proxyPassword.getText().trim());
			res.setProxyType(this.proxyType.getSelectedItem());
		} 
	}

	/**
	 * Tests the connection with the form's current, unsaved values, leaving the edited resource
	 * untouched.
	 */
	static class TestConnectionAction extends AbstractAction {
		private final FileAccessResourceEditor editor;
		private final JComponent parent;
		private final Environment environment;
		private final Project project;
		private final TagReplacer tagSupport;

		private TestConnectionAction(FileAccessResourceEditor editor, JComponent parent) {
			super(GHMessages.FileAccessResourceEditor_testConnection);

			this.editor = editor;
			// The project, environment and tag replacer are fetched once, when the editor is
			// built, and reused by every test.
			project = editor.getResource().getProject();
			environment = project.getEnvironmentRegistry().getEnvironment();
			final TagDataStore store = new ProjectTagDataStore(project);
			tagSupport = new TagDataStoreTagReplacer(store);
			this.parent = parent;
		}

		@Override
		public void actionPerformed(final ActionEvent e) {
			// Works on a clone, so that the test doesn't write unsaved values into the resource;
			// the name field isn't copied because it plays no part in connecting.
			final FileAccessEditableResource access = (FileAccessEditableResource) editor.getResource().clone();

			FileObject root = null;
			try {
				access.setHost(IDNUtils.encodeHost(editor.hostField.getText().trim()));
				access.setProtocol((Protocol ) editor.protocols.getSelectedItem());
				access.setPortOverride( editor.portOverrideField.getText().trim());
				access.setUseIdentity( editor.credentialsPanel.isIdentity());
				access.setIdentity( editor.credentialsPanel.getIdentityResourceId());
				access.setUsername( editor.credentialsPanel.getUsername());
				access.setPasswordConfig( editor.credentialsPanel.getPasswordConfig());
				// The proxy box is always copied. The other proxy settings are only copied when it is
				// ticked; otherwise the clone keeps whatever proxy values it came with.
				access.setProxyEnabled(editor.isProxyEnabled.isSelected());
				if (editor.isProxyEnabled.isSelected()) {
					access.setProxyType(editor.proxyType.getSelectedItem());
					// Throws GHException for an empty host or a non-numeric port; the GHException
					// handler below reports that message in the error dialog.
					validateProxyHostAndPort();
					access.setProxyHost(editor.proxyHost.getText().trim());
					access.setProxyPort(Integer.parseInt(editor.proxyPort.getText().trim()));
					access.setProxyUsername(editor.proxyUsername.getText().trim());
					access.setProxyPassword(editor.proxyPassword.getText().trim());
				}
				
				final Remoting remoting = RemotingHelper.getRemoting(access, environment, project, tagSupport);
				// A null remoting means no remoting could be made for these settings, and the user
				// gets the failed-to-get-info error instead.
				if (remoting != null) {
					// The connection URL points at the root path "/" and is resolved with the
					// remoting's file system options.
					final String url = remoting.getConnectionPath("/");
					final FileSystemOptions options = remoting.getOptions();

					root = VFS.getManager().resolveFile(url, options);

					// Force the connection and list the content of the root directory to ensure we can actually connect.
					remoting.connectedOK();
					root.refresh();
					// The selector rejects every file, so nothing is collected; the call only
					// makes the server list the root so that a failure surfaces here.
					root.findFiles(new AllFileSelector() {
						@Override
						public boolean includeFile(FileSelectInfo fileInfo) throws Exception {
							return false;
						}
					});

					GeneralGUIUtils.showInfoWithTitle(
							MessageFormat.format(GHMessages.FileAccessResourceEditor_connectionSuccessful, editor.hostField.getText().trim()), 
							GHMessages.FileAccessResourceEditor_connectionResult, 
							parent);
				} else {
					GeneralGUIUtils.showErrorWithTitle(
							GHMessages.FileAccessResourceEditor_failedToGetInfo, 
							GHMessages.FileAccessResourceEditor_connectionResult, 
							parent);
				}
			} catch (GHException ghe) {
				// The failure is both logged, with the host and the exception, and shown to the
				// user with the exception's message.
				log.log(Level.SEVERE, MessageFormat.format(GHMessages.FileAccessResourceEditor_connectionFailedException, editor.hostField.getText().trim(), ghe));
				GeneralGUIUtils.showErrorWithTitle(
						ghe.getMessage(), 
						GHMessages.FileAccessResourceEditor_connectionResult, 
						parent);
			} catch (FileSystemException fse) {
				log.log(Level.SEVERE, MessageFormat.format(GHMessages.FileAccessResourceEditor_connectionFailedException, editor.hostField.getText().trim(), fse));
				GeneralGUIUtils.showErrorWithTitle(
						fse.getMessage(), 
						GHMessages.FileAccessResourceEditor_connectionResult, 
						parent);
			} finally {
				// root stays null if resolving failed, so only a resolved root is closed. Errors
				// while closing are ignored, so they can't replace the result already shown.
				if (root != null) {
					try {
						root.close();
					} catch (final FileSystemException e1) {
						/* bury */
					}
				}
			}
		}
		
		private void validateProxyHostAndPort() throws GHException {
			// The host is checked first, so an empty host is reported even when the port is bad as
			// well.
			if (StringUtils.isEmpty(editor.proxyHost.getText().trim())) {
				throw new GHException(GHMessages.FileAccessResourceEditor_invalidProxyHost);
			}
			if (!NumberUtils.isNumber(editor.proxyPort.getText().trim())) {
				throw new GHException(GHMessages.FileAccessResourceEditor_invalidProxyPort);
			}
		}
	}

	/**
	 * Leaves the cell's text to the default renderer and only sets a tooltip.
	 */
	private static class ProtocolRenderer extends DefaultListCellRenderer {

		@Override
		public Component getListCellRendererComponent(JList list, Object value, int index, 
				boolean isSelected, boolean cellHasFocus) {
			
			// Sets the whole list's tooltip to the description of the protocol being rendered; a
			// non-Protocol value leaves the tooltip as it was.
			if (value instanceof Protocol) {
				list.setToolTipText(((Protocol) value).getDescription());
			}
			
			return super.getListCellRendererComponent(list, value, index, isSelected,
					cellHasFocus);
		}
	}

	static{
		// Runs once, when the class is first loaded, before any editor exists.
		hookDummySSHConfigLocation();
	}
	
	/**
	 * Points the SFTP ssh directory at the platform's install location and
	 * creates a "config" directory there.
	 */
	private static void hookDummySSHConfigLocation() {
		// The ssh directory property gets the absolute form of the install location's URL path.
		System.setProperty("vfs.sftp.sshdir",
				new File(Platform.getInstallLocation().getURL().getPath()).getAbsolutePath());
		
		// "config" is appended straight to the URL path; for example, an install path of /opt/app/
		// gives /opt/app/config. mkdirs does nothing if the directory already exists, and its
		// result is ignored.
		File dummySSHConfigDir = new File(Platform.getInstallLocation().getURL().getPath() + "config");
		dummySSHConfigDir.mkdirs();
	}
}
