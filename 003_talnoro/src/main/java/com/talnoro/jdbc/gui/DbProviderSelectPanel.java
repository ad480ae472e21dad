/*
 * Form for picking the results database: a driver box with a blank first entry followed by every
 * DriverTemplate, the URL, user and password fields, a checkbox, and a button that tests a
 * connection. The settings count as valid when a template is chosen and the URL is not blank. The
 * listener hears the state once at construction and again each time it flips. getParameters builds
 * new parameters from the fields, takes the maximum connections from the parameters the panel was
 * opened with, and leaves the schema empty.
 */
package com.talnoro.jdbc.gui;

import com.talnoro.a3.a3GUI.ComponentProvider;
import com.talnoro.ghtester.rqm.execution.password.Password;
import com.talnoro.jdbc.DbConnectionFactory;
import com.talnoro.jdbc.DbConnectionPoolParameters;
import com.talnoro.jdbc.DriverTemplate;
import com.talnoro.tags.TagDataStore;
import com.talnoro.utils.genericGUI.GHTextComponent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;

/**
 * Chooses the results database of a project: one of the databases the results can be kept in,
 * and its URL, user and password.
 */
public class DbProviderSelectPanel extends PanelSupport {

	private static final long serialVersionUID = 1L;

	/**
	 * Is told when the settings become usable, or stop being so.
	 */
	public interface ValidityChangeListener {
		void onValidityChanged(boolean nowValid);
	}

	private final JComboBox<Object> m_driver = new JComboBox<Object>();
	private final GHTextComponent m_url;
	private final GHTextComponent m_user;
	private final JPasswordField m_password = new JPasswordField();
	private final JCheckBox m_updateWhenItemChanges = new JCheckBox("Update the results database when items change");
	private final ValidityChangeListener m_listener;
	private final DbConnectionPoolParameters m_original;
	/**
	 * The validity last told to the listener; X_checkValidity compares against it so that only
	 * real changes are reported.
	 */
	private boolean m_valid;

	/**
	 * @param tagDataStore the tags the settings may hold
	 */
	public DbProviderSelectPanel(DbConnectionPoolParameters params, boolean updateResultsDbWhenItemChanges,
			ComponentProvider provider, TagDataStore tagDataStore, ValidityChangeListener listener) {
		m_original = params;
		m_listener = listener;
		m_url = provider.createJTextComponent();
		m_user = provider.createJTextComponent();

		// The blank entry lets an unset or unknown driver class show as no choice. For example, a
		// custom class that findByDriverClass does not know selects "", and the panel stays
		// invalid until a template is picked.
		m_driver.addItem("");
		for (DriverTemplate t : DriverTemplate.values()) {
			m_driver.addItem(t);
		}
		DriverTemplate template = DriverTemplate.findByDriverClass(params.getDriverClass());
		m_driver.setSelectedItem(template == null ? "" : template);
		m_url.setText(params.getURL());
		m_user.setText(params.getUser());
		m_password.setText(params.getPassword() == null ? "" : params.getPassword().getPassword());
		m_updateWhenItemChanges.setSelected(updateResultsDbWhenItemChanges);

		JButton test = new JButton("Test connection");
		// Tests the settings shown now, not the saved ones. testConnection leaves its message in
		// the one-element array, and the returned flag chooses between an error dialog and an
		// information dialog.
		test.addActionListener(e -> {
			String[] result = new String[1];
			boolean ok = new DbConnectionFactory().testConnection(getParameters(), result);
			JOptionPane.showMessageDialog(this, result[0], null, ok ? JOptionPane.INFORMATION_MESSAGE : JOptionPane.ERROR_MESSAGE);
		});

		addRow("Database:", m_driver);
		addRow("URL:", m_url.asComponent());
		addRow("User:", m_user.asComponent());
		addRow("Password:", m_password);
		addRow(null, m_updateWhenItemChanges);
		addRow(null, test);

		// Only driver and URL changes re-check validity, because X_isValid reads only those two;
		// user and password edits never change it.
		m_driver.addActionListener(e -> X_checkValidity());
		m_url.getDocument().addDocumentListener(new javax.swing.event.DocumentListener() {
			@Override
			public void insertUpdate(javax.swing.event.DocumentEvent e) {
				X_checkValidity();
			}

			@Override
			public void removeUpdate(javax.swing.event.DocumentEvent e) {
				X_checkValidity();
			}

			@Override
			public void changedUpdate(javax.swing.event.DocumentEvent e) {
				X_checkValidity();
			}
		});
		// Reports the starting state once, even though nothing has changed yet, so the listener
		// can set itself up from it.
		m_valid = X_isValid();
		if (m_listener != null) {
			m_listener.onValidityChanged(m_valid);
		}
	}

	private boolean X_isValid() {
		// The blank entry is a String, not a DriverTemplate, so it fails the first test. A URL of
		// only spaces counts as empty after trim.
		return m_driver.getSelectedItem() instanceof DriverTemplate && !m_url.getText().trim().isEmpty();
	}

	private void X_checkValidity() {
		boolean valid = X_isValid();
		// Notifies only when validity flips, so typing more characters into an already valid URL
		// sends nothing.
		if (valid != m_valid) {
			m_valid = valid;
			if (m_listener != null) {
				m_listener.onValidityChanged(valid);
			}
		}
	}

	/**
	 * @return new parameters holding the settings shown
	 */
	public DbConnectionPoolParameters getParameters() {
		Object driver = m_driver.getSelectedItem();
		Password password = new Password();
		password.setPassword(new String(m_password.getPassword()));
		// Any choice that is not a template yields "" as the driver class. The schema is always
		// "", and the maximum connections come from the original parameters because this panel has
		// no field for them. Each call builds a new Password.
		return new DbConnectionPoolParameters(driver instanceof DriverTemplate ? ((DriverTemplate) driver).getDriverClass() : "",
				m_url.getText(), m_user.getText(), password, "", m_original.getMaxConnections());
	}

	public boolean isUpdateResultsDbWhenItemChanges() {
		return m_updateWhenItemChanges.isSelected();
	}
}
