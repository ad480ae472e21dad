/*
 * Lets the user choose how SSL connections to the Active Directory server are trusted: no SSL,
 * trust every certificate, or a JKS trust store inside the project. The constructor builds the
 * widgets and then selects the radio button for the given mode and fills in the stored path and
 * password. enableControls keeps the store widgets usable only while the store option is selected.
 * createDialog wraps the panel in an OK/Cancel dialog whose OK check loads the chosen store, and
 * callers read the outcome through the three getters.
 */
package com.talnoro.ghTester.gui.project;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.PermissionsSettings.ActiveDirectoryTrustMode;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ssl.KeyIdStore;
import com.talnoro.ssl.gui.KeyIdStorePanel;
import com.talnoro.swing.filechooser.GHFileChooser;
import com.talnoro.swing.filechooser.GenericFileFilter;
import com.talnoro.utils.genericGUI.GHGenericDialog;
import com.google.common.collect.Lists;

import info.clearthought.layout.TableLayout;

import java.awt.Component;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.InvalidPathException;
import java.nio.file.Paths;
import java.security.KeyStore;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

class PermissionSettingsSSLPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * May be null, in which case build adds neither the trust-store option nor its path, browse
	 * and password rows.
	 */
	private final transient Project project;

	private final  JRadioButton trustAll = new JRadioButton(GHMessages.PermissionSettingsSSLPanel_trustAllCertificates);

	private final  JRadioButton trustStore = new JRadioButton(GHMessages.PermissionSettingsSSLPanel_trustSpecificTrustStore);

	private final  JRadioButton noSSL = new JRadioButton(GHMessages.PermissionSettingsSSLPanel_none);

	private final  JTextField trustStorePathField = new  JTextField("");

	private final  JPasswordField passwordField = new  JPasswordField();

	private final  JButton browse = new  JButton(GHMessages.PermissionSettingsSSLPanel_browse);

	public PermissionSettingsSSLPanel(Project pro, ActiveDirectoryTrustMode trustMode, String path, String password) {
		project = pro;
		// build forces noSSL on as a default, so the requested mode must be selected after it to
		// take effect.
		build();

		if (trustMode.equals(ActiveDirectoryTrustMode.TRUST_STORE)) {
			trustStore.setSelected(true);
		} else if (trustMode.equals(ActiveDirectoryTrustMode.TRUST_ALL)) {
			trustAll.setSelected(true);
		} else {
			noSSL.setSelected(true);
		}

		// The password is only applied together with a non-null path.
		if (path != null) {
			trustStorePathField.setText(path);
			passwordField.setText(password);
		}

		// noSSL has no item listener, so selecting it fires nothing; this call sets the disabled
		// state for that case.
		enableControls();
	}

	private void build() {
		// Columns are label, 5px gap, stretching field, gap, button; the rows used are 0, 2, 4 and
		// 6, with 5px gaps between them.
		setLayout(new TableLayout(new double[][] { { TableLayout.PREFERRED, 5, TableLayout.FILL, 5, TableLayout.PREFERRED },
				{ TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED } }));

		ButtonGroup bg = new ButtonGroup();
		noSSL.setSelected(true);
		bg.add(trustAll);
		bg.add(trustStore);
		bg.add(noSSL);

		JPanel choice = new JPanel();
		choice.add(noSSL);
		choice.add(trustAll);

		// Trust store selection is relative to the project root, so it needs a project
		if (project != null) {
			choice.add(trustStore);

			add(new JLabel(GHMessages.PermissionSettingsSSLPanel_trustStore), "0,4");
			add(trustStorePathField, "2,4");
			add(browse, "4,4");
			add(new JLabel(GHMessages.PermissionSettingsSSLPanel_password), "0,6");
			// Spans columns 2 to 4, so the password field also runs under the browse button.
			add(passwordField, "2,6,4,6");
		}

		add(choice, "0,0,4,0");
		// The path can only come from the chooser, which stores it relative to the project root.
		trustStorePathField.setEditable(false);

		// Listening on trustAll and trustStore is enough, because every change of selection in the
		// group selects or deselects one of them.
		trustAll.addItemListener( e -> {
			enableControls();
		});

		trustStore.addItemListener( e -> {
			enableControls();
		});

		browse.addActionListener( e -> {
			GHFileChooser fc = new GHFileChooser(
					new GenericFileFilter(Lists.newArrayList("jks"), 
							Lists.newArrayList(GHMessages.PermissionSettingsSSLPanel_javaKeystore)),
					new CustomRootFileSystemView(project.getProjectRootPath()));
			if (fc.showDialog(PermissionSettingsSSLPanel.this, GHMessages.PermissionSettingsSSLPanel_select) == JFileChooser.APPROVE_OPTION) {
					// For example, root file:/w/proj/ and selected file:/w/proj/certs/ad.jks give
					// certs/ad.jks; a file outside the root is returned unrelativized, so its
					// absolute path is stored.
					trustStorePathField.setText(project.getProjectRootURI().relativize(fc.getSelectedFile().toURI()).getPath());
			}
		});
	}
	
	private void enableControls() {
		if (trustStore.isSelected()) {
			trustStorePathField.setEnabled(true);
			passwordField.setEnabled(true);
			browse.setEnabled(true);
		} else {
			trustStorePathField.setEnabled(false);
			passwordField.setEnabled(false);
			browse.setEnabled(false);
		}
	}

	public GHGenericDialog createDialog(final Component parent) {
		GHGenericDialog dialog = GHGenericDialog.createOKCancelDialog(parent, this,
				GHMessages.PermissionSettingsSSLPanel_activeDirectorySslOptions, null);
		// The listener returns true to accept and close, and false to keep the dialog open with
		// the collected errors.
		dialog.addOkListener( (d, errors) -> {
			if (getTrustMode() == ActiveDirectoryTrustMode.TRUST_STORE) {
				try {
					// Resolves the relative path against the project root; a malformed path string
					// raises InvalidPathException.
					String path = Paths.get(project.getProjectRootURI()).resolve(getTrustStorePath()).toString();

					// Loading is still attempted after this check fails, so a single bad file can
					// add two messages.
					if (!KeyIdStore.isKeyStore(new File(path)))
						errors.add(KeyIdStorePanel.getInvalidKeyStoreMessage(null, path));

					// Loading the store verifies the password
					try (InputStream is = new FileInputStream(path)) {
						KeyStore tmpStore = KeyStore.getInstance("jks");
						tmpStore.load(is, getTrustStorePassword().toCharArray());
					}
				} catch (InvalidPathException e) {
					errors.add(GHMessages.PermissionSettingsSSLPanel_invalidStoreLocation);
				} catch (Exception e) {
					// Other failures, such as a missing file or a wrong password rejected by load,
					// are reported by their message.
					errors.add(e.getMessage());
				}
			}

			// Modes other than TRUST_STORE skip every check and are accepted as they are.
			return errors.isEmpty();
		});

		return dialog;
	}

	public String getTrustStorePath() {
		return trustStorePathField.getText();
	}

	public String getTrustStorePassword() {
		return new String(passwordField.getPassword());
	}

	/**
	 * A trust store selection wins, then trust-all; with neither selected the mode is NONE.
	 */
	public ActiveDirectoryTrustMode getTrustMode() {
		if (trustStore.isSelected()) {
			return ActiveDirectoryTrustMode.TRUST_STORE;
		} else if (trustAll.isSelected()) {
			return ActiveDirectoryTrustMode.TRUST_ALL;
		} else {
			return ActiveDirectoryTrustMode.NONE;
		}
	}

}
