/*
 * Edits the trust settings a project server connection uses for SSL: three radio buttons pick
 * trust-all, the inbuilt CA or a trust store, and the trust store row adds a path and a password.
 * The constructor builds the layout, loads a settings object into the fields and only then
 * attaches listeners, while getValue reads the fields back into a new settings object. Radio
 * changes enable the trust store fields only in trust store mode. createDialog wraps the panel in
 * an OK/Cancel dialog whose OK step opens the chosen store with the given password before
 * accepting it.
 */
package com.talnoro.ghTester.gui.project;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.project.core.ProjectServerSslSettings;
import com.talnoro.ghTester.project.core.ProjectServerSslSettings.TrustMode;
import com.talnoro.ssl.KeyIdStore;
import com.talnoro.ssl.gui.KeyIdStorePanel;
import com.talnoro.swing.filechooser.GHFileChooser;
import com.talnoro.swing.filechooser.GenericFileFilter;
import com.talnoro.swing.ui.GHOptionPane;
import com.talnoro.utils.genericGUI.ButtonTitledPanel;
import com.talnoro.utils.genericGUI.GHGenericDialog;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.google.common.collect.Lists;

import info.clearthought.layout.TableLayout;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.InvalidPathException;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.text.MessageFormat;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * This panel is used to edit a ProjectServerSslSettings object.<br>
 * Stores the ProjectServerSslSettings fields as separate JRadioButton, JTextField and JPasswordField components.
 * Provides a getValue method to retrieve the ProjectServerSslSettings object defined by the component values.
 */
class SSLPanel extends JPanel {

	/**
	 * Gives the root path and URI that the browse button and the OK check use to turn the stored
	 * relative path into a file; when it is null, build leaves out the trust store row.
	 */
	private final Project				project;
	private final JRadioButton	trustAll	= new JRadioButton(GHMessages.ServerSettingsComponent_27);
	private final JRadioButton	ghCA			= new JRadioButton(GHMessages.ServerSettingsComponent_28);

	private final JRadioButton	trustStore			= new JRadioButton(GHMessages.ServerSettingsComponent_29);
	private final JTextField trustStorePathField		= new JTextField("");
	private final JPasswordField	passwordField		= new JPasswordField();
	private final JButton			browse				= new JButton(GHMessages.ServerSettingsComponent_31);
	

	public SSLPanel(Project project, ProjectServerSslSettings sslSettings) {
		this.project = project;
		build();
		// setValue runs before addListeners, so loading the initial selection fires no listener;
		// setValue sets the enabled states itself.
		setValue(sslSettings);
		addListeners();
	}

	/**
	 * Enables the path field, password field and browse button only for TRUST_STORE; the other two
	 * modes grey them out but keep their text, so switching back shows the earlier entries again.
	 */
	private void updateEnabledStates(final TrustMode trustMode) {
		trustStorePathField.setEnabled(trustMode == TrustMode.TRUST_STORE);
		passwordField.setEnabled(trustMode == TrustMode.TRUST_STORE);
		browse.setEnabled(trustMode == TrustMode.TRUST_STORE);
	}

	private void build() {
		// One filling column with three preferred-height rows separated by 5-pixel gaps: trust-all
		// in row 0, inbuilt CA in row 2 and the trust store section in row 4.
		setLayout(new TableLayout(new double[][] { { TableLayout.FILL }, { TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED } }));
		// The group allows only one of the three modes to be selected at a time.
		final ButtonGroup bg = new ButtonGroup();
		bg.add(trustAll);
		bg.add(ghCA);
		bg.add(trustStore);

		add(trustAll, "0,0");
		add(ghCA, "0,2");
		
		// Without a project there is no root to resolve a store path against, so the trust store
		// row and its radio button are not added and only the two other modes show.
		if (project != null) {
			final JPanel trustStorePanel = new JPanel();
			trustStorePanel.setBorder(GeneralGUIUtils.emptyBorder());
			trustStorePanel.setLayout(new TableLayout(new double[][] { { TableLayout.PREFERRED, 5, TableLayout.FILL, 5, TableLayout.PREFERRED }, { TableLayout.PREFERRED, 5, TableLayout.PREFERRED } }));
			trustStorePanel.add(new JLabel(GHMessages.ServerSettingsComponent_34), "0,0");
			trustStorePanel.add(trustStorePathField, "2,0");
			trustStorePanel.add(browse, "4,0");
			trustStorePanel.add(new JLabel(GHMessages.ServerSettingsComponent_38), "0,2");
			trustStorePanel.add(passwordField, "2,2");

			final ButtonTitledPanel buttonBorderPanel = new ButtonTitledPanel(trustStore, trustStorePanel);
			add(buttonBorderPanel, "0,4");
		}
		
		// Because the path field is read-only, the browse button is the only way to change the
		// path.
		trustStorePathField.setEditable(false);
	}

	/**
	 * Selects the button for the settings' mode and copies the path and password into the fields;
	 * a null path or password leaves that field's current text unchanged.
	 */
	public void setValue(ProjectServerSslSettings sslSettings) {
		
		trustAll.setSelected(sslSettings.getTrustMode() == TrustMode.TRUST_ALL);
		ghCA.setSelected(sslSettings.getTrustMode() == TrustMode.INBUILT_CA);

		trustStore.setSelected(sslSettings.getTrustMode() == TrustMode.TRUST_STORE);
		if (sslSettings.getTrustStorePath() != null) {
			trustStorePathField.setText(sslSettings.getTrustStorePath());
		}
		if (sslSettings.getTrustStorePassword() != null) {
			passwordField.setText(new String(sslSettings.getTrustStorePassword()));
		}
		
		updateEnabledStates(sslSettings.getTrustMode());
	}

	private void addListeners() {
		// Each selection change recomputes the mode from the buttons, so this one listener serves
		// all three.
		ItemListener l = (e) -> {
			updateEnabledStates(getTrustMode());
		};
		trustAll.addItemListener(l);
		ghCA.addItemListener(l);
		trustStore.addItemListener(l);
		
		browse.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {

				// The chooser shows .jks files and is rooted at the project root path.
				final GHFileChooser fc = new GHFileChooser(
						new GenericFileFilter(Lists.newArrayList("jks"), Lists.newArrayList(GHMessages.ServerSettingsComponent_43)),
						new CustomRootFileSystemView(project.getProjectRootPath()));
				int result = fc.showDialog(SSLPanel.this, GHMessages.ServerSettingsComponent_44);
				if (result == JFileChooser.APPROVE_OPTION) {
					// Stores the selection relative to the project root: with root URI file:/p/
					// and file /p/certs/a.jks, the field gets certs/a.jks. A file outside the root
					// does not relativize, so its absolute path is stored instead.
					trustStorePathField.setText(project.getProjectRootURI().relativize(fc.getSelectedFile().toURI()).getPath());
				}
			}
		});
	}

	/**
	 * @return The ProjectServerSslSettings object generated from the
	 *         component's current GUI settings
	 */
	public ProjectServerSslSettings getValue() {
		// Builds a fresh settings object on each call, with the password turned into a String from
		// the field's characters.
		return new ProjectServerSslSettings(getTrustMode(), getTrustStorePath(), getTrustStorePassword());
	}
	
	public GHGenericDialog createDialog(Component parent) {

		// Captured when the dialog is created; the callback passed to the dialog puts these values
		// back into the fields through setValue.
		ProjectServerSslSettings currentSettings = getValue();

		GHGenericDialog dialog = GHGenericDialog.createOKCancelDialog(parent, this, GHMessages.ServerSettingsComponent_13, null, () -> setValue(currentSettings));
		dialog.addOkListener(new GHGenericDialog.OkListener() {

			@Override
			public boolean onOk(GHGenericDialog dialog, List<String> errors) {
				ProjectServerSslSettings newSettings = SSLPanel.this.getValue();
				// Only trust store mode is checked; trust-all and inbuilt CA settings are accepted
				// as they are.
				if (newSettings.getTrustMode() == TrustMode.TRUST_STORE) {
					String errorMessage = null;
					try {
						// The relative path from the field is resolved against the project root,
						// and an absolute path stays as it is. A malformed path throws
						// InvalidPathException, which is reported as an invalid store location.
						String path = Paths.get(project.getProjectRootURI()).resolve(newSettings.getTrustStorePath()).toString();

						boolean isKeyStore = false;
						String exceptionText = null;

						File file = new File(path);
						try {
							// An IOException here is kept only as text for the invalid store
							// message; it is not the error itself.
							isKeyStore = KeyIdStore.isKeyStore(file);
						} catch (IOException ioe) {
							exceptionText = ioe.getMessage();
						}
						if (!isKeyStore) {
							errorMessage = KeyIdStorePanel.getInvalidKeyStoreMessage(exceptionText, path);
						} else {
							// Loading the store checks the password
							try (final InputStream is = new FileInputStream(path)) {
								final KeyStore trustStore = KeyStore.getInstance("jks");
								// KeyStore.load throws when the password fails the store's
								// integrity check, and the generic catch below turns that into the
								// error message.
								trustStore.load(is, newSettings.getTrustStorePassword().toCharArray());
							}
						}
					} catch (InvalidPathException e) {
						errorMessage = GHMessages.SSLPanel_invalidStoreLocation;
					} catch (Exception e) {
						errorMessage = e.getMessage();
					}
					
					// The warning defaults to Cancel. Choosing OK returns true and accepts the
					// settings despite the error, while Cancel returns false.
					if (errorMessage != null) {
						int result = GHOptionPane.showOptionDialog(dialog,
							MessageFormat.format(GHMessages.ServerSettingsComponent_15, errorMessage),
							GHMessages.ServerSettingsComponent_16, JOptionPane.OK_CANCEL_OPTION,
							JOptionPane.WARNING_MESSAGE, null, null, JOptionPane.CANCEL_OPTION);
						return result == JOptionPane.OK_OPTION;						
					}
				}
				return true;
			}
		});

		return dialog;
	}
	private String getTrustStorePath() {
		return trustStorePathField.getText();
	}
	
	private String getTrustStorePassword() {
		return new String(passwordField.getPassword());
	}
	
	/**
	 * The first selected button wins. When neither trust-all nor inbuilt CA is selected, including
	 * when no button is selected, the mode is TRUST_STORE.
	 */
	private TrustMode getTrustMode() {
		
		if (trustAll.isSelected()) {
			return TrustMode.TRUST_ALL;
		} else if (ghCA.isSelected()) {
			return TrustMode.INBUILT_CA;
		}
		
		return TrustMode.TRUST_STORE;
	}
}
