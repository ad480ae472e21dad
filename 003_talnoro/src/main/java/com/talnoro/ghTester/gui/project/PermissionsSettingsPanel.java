/*
 * Edits a project's permission settings. The user picks a realm from a combo box: a "none" entry,
 * an RTCP entry, then every registered LDAP permissions factory. Only real LDAP factories show
 * host, port, auto-logon and admin password. SSL trust choices are held in three fields, edited
 * through a PermissionSettingsSSLPanel dialog opened by the SSL button, and copied out by getValue
 * together with the widgets. setValue loads a settings object into the widgets and those fields.
 * enableBasedOnLdapType switches between the LDAP section and the RTCP explanation; it runs at
 * construction and on every combo selection.
 */
package com.talnoro.ghTester.gui.project;

import com.talnoro.ghTester.gui.IntegerTextField;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.PermissionsSettings;
import com.talnoro.ghTester.project.PermissionsSettings.ActiveDirectoryTrustMode;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.project.core.ProjectLogon;
import com.talnoro.identity.AuthenticationManager;
import com.talnoro.identity.PasswordException;
import com.talnoro.ldap.LdapConnection;
import com.talnoro.ldap.LdapConnectionException;
import com.talnoro.permission.ldap.LdapPermissions;
import com.talnoro.permission.ldap.LdapPermissionsFactory;
import com.talnoro.permission.ldap.LdapPermissionsFactoryRegistry;
import com.talnoro.ssl.KeyIdStore;
import com.talnoro.swing.SwingFactory;
import com.talnoro.utils.genericGUI.GHGenericDialog;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.nio.file.Paths;
import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.border.CompoundBorder;

public class PermissionsSettingsPanel extends JPanel {

	/**
	 * Placeholder that is only a combo entry with an id and a name; create always throws.
	 */
	private static class DummyPermissionsFactory extends LdapPermissionsFactory {
		private DummyPermissionsFactory() {
			super("ldap.permissions.factory.none", GHMessages.PermissionsSettingsPanel_none); //$NON-NLS-1$
		}
		@Override
		public LdapPermissions create(LdapConnection connection) throws LdapConnectionException {
			throw new UnsupportedOperationException(MessageFormat.format(GHMessages.PermissionsSettingsPanel_cannotCreateConnType, getId()));
		}
	}

	/**
	 * Same placeholder pattern for the RTCP realm, with its own id.
	 */
	private static class DummyRTCPPermissionsFactory extends LdapPermissionsFactory {
		private DummyRTCPPermissionsFactory() {
			super("rtcp.permissions.factory.none", GHMessages.PermissionsSettingsPanel_RTCP); //$NON-NLS-1$
		}
		@Override
		public LdapPermissions create(LdapConnection connection) throws LdapConnectionException {
			throw new UnsupportedOperationException(MessageFormat.format(GHMessages.PermissionsSettingsPanel_cannotCreateConnType, getId()));
		}
	}

	/**
	 * Shows each factory's name instead of its toString; the cast holds because the model is
	 * filled only with factories.
	 */
	private static ListCellRenderer<Object> ldapFactoryRenderer = new DefaultListCellRenderer() {
		@Override
		public Component getListCellRendererComponent(
				JList list,
				Object value,
				int index,
				boolean isSelected,
				boolean cellHasFocus) {

			String strValue = ((LdapPermissionsFactory)value).getName();
			return super.getListCellRendererComponent(list, strValue, index, isSelected, cellHasFocus);
		}
	};

	/**
	 * Single shared instances, so the selection is tested by identity (==) throughout the panel.
	 */
	private static DummyPermissionsFactory NO_LDAP = new DummyPermissionsFactory();
	private static DummyRTCPPermissionsFactory RTCP_PERM = new DummyRTCPPermissionsFactory();

	private final JPanel ldapPanel    = new JPanel(new BorderLayout());
	private final JPanel rtcpPanel  = new JPanel(new BorderLayout());
	private final JTextField jtfHost                            = new JTextField();
	/**
	 * Only ports 1 to 65535 are accepted.
	 */
	private final IntegerTextField  itfPort                		= new IntegerTextField(1,65535);
	private final JComboBox<LdapPermissionsFactory> jcbLdapTypes = new JComboBox<>();
	private final JCheckBox jcbAutoLogin                    	= new JCheckBox(GHMessages.PermissionsSettingsPanel_attemptAutoLogon);
	private final PasswordPanel           passwordPanel         = new PasswordPanel(GHMessages.PermissionsSettingsPanel_adminPwd, GHMessages.PermissionsSettingsPanel_confirm);

	/**
	 * Set to NONE and empty strings when there is no project; otherwise these stay null until
	 * setValue or the SSL dialog sets them.
	 */
	private ActiveDirectoryTrustMode trustMode;
	private String trustStorePath;
	private String trustStorePassword;

	private final transient Project project;

	public PermissionsSettingsPanel(Project project) {
		this.project = project;

		// The model must be filled before layout and visibility run; its first element, NO_LDAP,
		// becomes the initial selection, so the LDAP section starts hidden.
		initialiseLdapTypes();
		jcbLdapTypes.setRenderer(ldapFactoryRenderer);

		layoutPanel();
		layoutRTCPPanel();
		enableBasedOnLdapType();

		jcbLdapTypes.addActionListener( e -> {
			enableBasedOnLdapType();
		});
	}

	/**
	 * Placeholder realms need no admin password; a real LDAP realm passes with either a kept
	 * stored hash or two matching entries.
	 */
	public boolean isPasswordHashValid() {
		if (jcbLdapTypes.getSelectedItem() == NO_LDAP ||
				jcbLdapTypes.getSelectedItem() == RTCP_PERM) {
			return true;
		} else if (passwordPanel.isUseStoredPasswordHash()
				|| passwordPanel.arePasswordsEqual()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Builds a fresh object each call; the trust fields are copied whatever realm is selected.
	 */
	public PermissionsSettings getValue() {
		PermissionsSettings settings = new PermissionsSettings();

		settings.setHost(jtfHost.getText());
		settings.setPort(itfPort.getText());
		settings.setLdapPermissionsFactoryId( ((LdapPermissionsFactory)jcbLdapTypes.getSelectedItem()).getId());
		settings.setAttemptAutoLogin(jcbAutoLogin.isSelected());
		settings.setPasswordHash(passwordPanel.getPasswordHash());
		settings.setActiveDirectoryTrustMode(trustMode);
		settings.setTrustStorePath(trustStorePath);
		settings.setTrustStorePassword(trustStorePassword);

		return settings;
	}

	public void setHost(String host) {
		jtfHost.setText(host);
	}

	public void setPort(String port) {
		itfPort.setText(port);
	}

	public void setAttemptAutoLogin(boolean attemptAutoLogin) {
		jcbAutoLogin.setSelected(attemptAutoLogin);
	}

	/**
	 * Selecting the realm last fires the combo's action listener, which updates visibility for the
	 * loaded realm.
	 */
	public void setValue(PermissionsSettings settings) {
		jtfHost.setText(settings.getHost());
		itfPort.setText(settings.getPort());
		jcbAutoLogin.setSelected(settings.isAttemptAutoLogin());
		passwordPanel.setPasswordHash(settings.getPasswordHash());
		trustMode = settings.getActiveDirectoryTrustMode();
		trustStorePath = settings.getTrustStorePath();
		trustStorePassword = settings.getTrustStorePassword();

		String id = settings.getLdapPermissionsFactoryId();
		if (NO_LDAP.getId().equals(id))  {
			jcbLdapTypes.setSelectedItem(NO_LDAP);
		} else if (RTCP_PERM.getId().equals(id))  {
			jcbLdapTypes.setSelectedItem(RTCP_PERM);
		} else {
			// Ids other than the two placeholders are looked up in the factory registry.
			jcbLdapTypes.setSelectedItem(LdapPermissionsFactoryRegistry
					.getInstance().get(id));
		}
	}

	private void enableBasedOnLdapType() {
		// True only for factories from the registry.
		boolean enabled = jcbLdapTypes.getSelectedItem() != NO_LDAP && jcbLdapTypes.getSelectedItem() != RTCP_PERM;

		// Components are hidden rather than disabled, so their values persist if the user switches
		// realm and back.
		for(JComponent component : new JComponent[]{ ldapPanel, jtfHost, itfPort, jcbAutoLogin, passwordPanel }){
			component.setVisible(enabled);
		}

		boolean enabledRTCP = jcbLdapTypes.getSelectedItem() == RTCP_PERM;

		rtcpPanel.setVisible(enabledRTCP);
	}

	private void layoutPanel() {
		// The realm selector and LDAP section sit at the top; layoutRTCPPanel puts the RTCP
		// explanation in the center.
		setLayout(new BorderLayout());
		ldapPanel.setBorder(SwingFactory.createTitledBorder(GHMessages.PermissionsSettingsPanel_LADP));
		ldapPanel.add(createLdapPanel(), BorderLayout.CENTER);

		JPanel allPanel = new JPanel(new BorderLayout());
		allPanel.add(new JLabel(GHMessages.PermissionsSettingsPanel_Realm), BorderLayout.NORTH);
		allPanel.add(jcbLdapTypes, BorderLayout.CENTER);
		allPanel.add(ldapPanel, BorderLayout.SOUTH);
		add(allPanel, BorderLayout.NORTH);
	}
	
	private void layoutRTCPPanel() {
		// A read-only, word-wrapping text area given a label's background and no cursor, so it
		// reads like a label.
		JTextArea infoLabel = new JTextArea(GHMessages.PermissionsSettingsPanel_RTCPAuthExplanationText);
		infoLabel.setLineWrap(true);
		infoLabel.setBackground(new JLabel().getBackground());
		infoLabel.setWrapStyleWord(true);
		infoLabel.setEditable(false);
		infoLabel.setCursor(null);

		JPanel panel = new JPanel(new BorderLayout());
		CompoundBorder border = SwingFactory.createTitledBorder(GHMessages.PermissionsSettingsPanel_RTCPSecurityInfoBorderTitle);
		panel.setBorder(border);

		panel.add(infoLabel, BorderLayout.CENTER);
		rtcpPanel.add(panel, BorderLayout.NORTH);
		add(rtcpPanel, BorderLayout.CENTER);
	}

	private JPanel createLdapPanel() {
		// When auto-logon is permitted, the layout gains a row 8 so the checkbox and password
		// panel each get a row.
		boolean allowAutoLogon = ProjectLogon.isAutoLogonPermitted();

		double[][] layout;
		if( allowAutoLogon ) {
			layout = new double[][]{{TableLayout.PREFERRED, 5, TableLayout.FILL, 5, TableLayout.PREFERRED},
					{TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED}};
		} else {
			layout = new double[][]{{TableLayout.PREFERRED, 5, TableLayout.FILL, 5, TableLayout.PREFERRED},
					{TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED}};
		}

		JPanel panel = new JPanel(new TableLayout(layout));

		panel.add(new JLabel(GHMessages.PermissionsSettingsPanel_host), "0,2");
		panel.add(jtfHost,                                "2,2");

		panel.add(new JLabel(GHMessages.PermissionsSettingsPanel_port), "0,4");
		// The port spans columns 2 to 4, while the SSL button sits in column 4 beside the host
		// field.
		panel.add(itfPort,                                "2,4, 4,4");

		JButton sslButton = new JButton(GHMessages.PermissionsSettingsPanel_sslButton);
		panel.add(sslButton,                                "4,2");

		// Without a project no trust store can be resolved, so the button is off and the trust
		// defaults are fixed.
		if (project == null) {
			sslButton.setEnabled(false);
			trustMode = ActiveDirectoryTrustMode.NONE;
			trustStorePath="";
			trustStorePassword="";
		} else {
			sslButton.setEnabled(true);
		}

		sslButton.addActionListener( e -> {
			// Opens the dialog with the current trust values; they are replaced only if the dialog
			// was not cancelled once setVisible returns.
			PermissionSettingsSSLPanel settingsPanel = new PermissionSettingsSSLPanel(project, trustMode, trustStorePath, trustStorePassword);
			GHGenericDialog dialog = settingsPanel.createDialog(PermissionsSettingsPanel.this);
			dialog.setVisible(true);

			if (!dialog.wasCancelled()) {
				trustMode = settingsPanel.getTrustMode();
				trustStorePath = settingsPanel.getTrustStorePath();
				trustStorePassword = settingsPanel.getTrustStorePassword();
				try {
					// Resolves the path against the project root, as the dialog's OK check does,
					// and registers the store under its name; a PasswordException is only logged
					// and the new values are kept.
					KeyIdStore store = new KeyIdStore(Paths.get(project.getProjectRootURI()).resolve(trustStorePath).toString(), trustStorePassword, false, null);
					AuthenticationManager.getInstance().addIdentityStore(store.getName(), store, store.getName());
				} catch (PasswordException e1) {
					Logger.getLogger(PermissionsSettingsPanel.class.getName()).log(Level.WARNING, e1.getMessage());
				}
			}
		});

		// The checkbox takes row 6 and the password row 8; otherwise the password takes row 6.
		if( allowAutoLogon )
		{
			panel.add(jcbAutoLogin,                               "0,6,4,6");
			panel.add(passwordPanel,                  "0,8,4,8");
		} else {
			panel.add(passwordPanel,                  "0,6,4,6");
		}

		return panel;
	}

	/**
	 * Fixed order: the none entry, then RTCP, then each registry factory in the order getAll
	 * returns them.
	 */
	private void initialiseLdapTypes() {
		DefaultComboBoxModel<LdapPermissionsFactory> model = new DefaultComboBoxModel<>();

		model.addElement(NO_LDAP);
		model.addElement(RTCP_PERM);
		
		for(LdapPermissionsFactory fact : LdapPermissionsFactoryRegistry.getInstance().getAll()) {
			model.addElement(fact);
		}

		jcbLdapTypes.setModel(model);
	}

}
