/*
 * Form for the stub settings of a connection pool, shown beside a ConnectionPoolPanel.
 * getParameters starts from that panel's live settings and overwrites every stub setting with the
 * values shown here, so the result holds both. The constructor fills the controls from the given
 * parameters, lays out the rows, and then wires each control to edited() so that changes are
 * reported. The integrated-database checkbox also turns the own-database fields on and off. The
 * test and clear buttons get no actions here; callers reach them through their getters.
 */
package com.talnoro.jdbc.gui;

import com.talnoro.a3.a3GUI.ComponentProvider;
import com.talnoro.ghtester.rqm.execution.password.Password;
import com.talnoro.jdbc.DbConnectionPoolParameters;
import com.talnoro.jdbc.DriverTemplate;
import com.talnoro.ssl.SslSettings;
import com.talnoro.ssl.gui.SslPanel;
import com.talnoro.utils.genericGUI.GHTextComponent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * Edits the stub (simulation) database settings of a connection pool: the integrated database or
 * a database of the user's, the limits of learning, and how stored procedures are learnt.
 */
public class DbStubPanel extends PanelSupport {

	private static final long serialVersionUID = 1L;

	/** the ways stored procedures are learnt, by their number in the parameters */
	private static final String[] PROC_LEARNING = { "Learn result sets and output parameters", "Learn output parameters only",
			"Do not learn stored procedures" };

	private final ConnectionPoolPanel m_editorPanel;
	private final SslPanel m_sslPanel;
	private final JCheckBox m_integrated = new JCheckBox("Use the integrated database");
	private final GHTextComponent m_url;
	private final GHTextComponent m_schema;
	private final GHTextComponent m_user;
	private final JPasswordField m_password = new JPasswordField();
	/**
	 * Each limit spinner runs from 0 to Integer.MAX_VALUE in steps of 1, so the arrows cannot go
	 * below zero.
	 */
	private final JSpinner m_maxRows = new JSpinner(new SpinnerNumberModel(0, 0, Integer.MAX_VALUE, 1));
	private final JSpinner m_maxProcCalls = new JSpinner(new SpinnerNumberModel(0, 0, Integer.MAX_VALUE, 1));
	private final JSpinner m_maxResultSetRows = new JSpinner(new SpinnerNumberModel(0, 0, Integer.MAX_VALUE, 1));
	private final JComboBox<String> m_procLearning = new JComboBox<String>(PROC_LEARNING);
	private final JButton m_test = new JButton("Test stub connection");
	private final JButton m_clear = new JButton("Clear stub database...");

	/**
	 * @param editorPanel supplies the live settings the stub settings go with
	 */
	public DbStubPanel(DbConnectionPoolParameters params, ComponentProvider provider, ConnectionPoolPanel editorPanel,
			SslPanel sslPanel) {
		m_editorPanel = editorPanel;
		m_sslPanel = sslPanel;
		m_url = provider.createJTextComponent();
		m_schema = provider.createJTextComponent();
		m_user = provider.createJTextComponent();

		m_integrated.setSelected(params.getUseIntegratedDB());
		m_url.setText(params.getStubUrl());
		m_schema.setText(params.getStubSchema());
		m_user.setText(params.getStubUser());
		m_password.setText(params.getStubPassword() == null ? "" : params.getStubPassword().getPassword());
		// The SslPanel given here edits the stub's SSL settings, which getSSLSettings reads back.
		m_sslPanel.setValue(params.getStubSslSettings());
		m_maxRows.setValue(params.getStubMaxRowCount());
		m_maxProcCalls.setValue(params.getStubMaxProcCallCount());
		m_maxResultSetRows.setValue(params.getStubMaxResultSetRowCount());
		int learning = params.getStubProcLearningBehaviour();
		// A stored behaviour outside the array, such as -1 or 3, shows as index 0, and
		// getParameters would then save it as 0.
		m_procLearning.setSelectedIndex(learning >= 0 && learning < PROC_LEARNING.length ? learning : 0);

		addRow(null, m_integrated);
		addRow("Stub URL:", m_url.asComponent());
		addRow("Stub schema:", m_schema.asComponent());
		addRow("Stub user:", m_user.asComponent());
		addRow("Stub password:", m_password);
		addRow(null, m_sslPanel.getEditor());
		addRow("Maximum rows learnt:", m_maxRows);
		addRow("Maximum procedure calls learnt:", m_maxProcCalls);
		addRow("Maximum result set rows learnt:", m_maxResultSetRows);
		addRow("Stored procedures:", m_procLearning);
		JPanel buttons = new JPanel();
		buttons.add(m_test);
		buttons.add(m_clear);
		addRow(null, buttons);

		// Ticking or clearing the checkbox switches which fields can be typed in, and counts as an
		// edit.
		m_integrated.addActionListener(e -> {
			X_updateEnabled();
			edited();
		});
		m_procLearning.addActionListener(e -> edited());
		m_maxRows.addChangeListener(e -> edited());
		m_maxProcCalls.addChangeListener(e -> edited());
		m_maxResultSetRows.addChangeListener(e -> edited());
		watch(m_url.getDocument());
		watch(m_schema.getDocument());
		watch(m_user.getDocument());
		watch(m_password.getDocument());
		// The checkbox's listener was added after setSelected, so without this call the
		// own-database fields would stay enabled even when the integrated database is loaded as
		// chosen.
		X_updateEnabled();
	}

	private void X_updateEnabled() {
		// Using the integrated database disables the URL, schema, user and password fields but
		// keeps their text, and getParameters still returns it. The SSL editor and the limits stay
		// enabled.
		boolean own = !m_integrated.isSelected();
		m_url.asComponent().setEnabled(own);
		m_schema.asComponent().setEnabled(own);
		m_user.asComponent().setEnabled(own);
		m_password.setEnabled(own);
	}

	/**
	 * The live database's driver changed: the stub database must be of the same kind.
	 */
	public void driverUpdated(DriverTemplate template) {
		// Only the URL tooltip follows the driver, and the URL text is not checked or changed. A
		// null template clears the tooltip. Calling edited() makes the driver change count as an
		// edit here too.
		m_url.asComponent().setToolTipText(template == null ? null : "The URL of a " + template.getDBType() + " database");
		edited();
	}

	public boolean getUseIntegratedDB() {
		return m_integrated.isSelected();
	}

	public String getStubUrl() {
		return m_url.getText();
	}

	public String getStubSchema() {
		return m_schema.getText();
	}

	public SslSettings getSSLSettings() {
		return m_sslPanel.getValue();
	}

	public String getStubUser() {
		return m_user.getText();
	}

	public Password getStubPassword() {
		Password password = new Password();
		password.setPassword(new String(m_password.getPassword()));
		return password;
	}

	public int getStubMaxRowCount() {
		// The model was built from int bounds and given int values, so its value is an Integer and
		// the cast holds.
		return (Integer) m_maxRows.getValue();
	}

	public int getStubMaxProcCallCount() {
		return (Integer) m_maxProcCalls.getValue();
	}

	public int getStubMaxResultSetRowCount() {
		return (Integer) m_maxResultSetRows.getValue();
	}

	public int getStubProcLearningBehaviour() {
		// The selected index is the stored behaviour number, matching the order of PROC_LEARNING.
		return m_procLearning.getSelectedIndex();
	}

	/**
	 * @return the live settings shown by the editor panel with the stub settings shown here
	 */
	public DbConnectionPoolParameters getParameters() {
		// The editor panel returns new parameters that still carry the stub settings it was opened
		// with. Every one of them is replaced below, so the values shown on this panel win.
		DbConnectionPoolParameters params = m_editorPanel.getParameters();
		params.setUseIntegratedDB(getUseIntegratedDB());
		params.setStubUrl(getStubUrl());
		params.setStubSchema(getStubSchema());
		params.setStubSslSettings(getSSLSettings());
		params.setStubUser(getStubUser());
		params.setStubPassword(getStubPassword());
		params.setStubMaxRowCount(getStubMaxRowCount());
		params.setStubMaxProcCallCount(getStubMaxProcCallCount());
		params.setStubMaxResultSetRowCount(getStubMaxResultSetRowCount());
		params.setStubProcLearningBehaviour(getStubProcLearningBehaviour());
		return params;
	}

	/**
	 * No action is attached here; the caller decides what the test and clear buttons do.
	 */
	public JButton getTestButton() {
		return m_test;
	}

	public JButton getClearButton() {
		return m_clear;
	}
}
