/*
 * Edits a connection pool's z/OS and profile service settings. The constructor copies the values
 * from the parameters into the fields, lays the fields out as rows, and only then attaches
 * listeners that fire PanelSupport's CONTENT_EDITED event. applyTo writes the shown values back,
 * turning each comma-separated text into a list.
 */
package com.talnoro.jdbc.gui;

import com.talnoro.a3.a3GUI.ComponentProvider;
import com.talnoro.ghtester.rqm.execution.password.Password;
import com.talnoro.jdbc.DbConnectionPoolParameters;
import com.talnoro.ssl.gui.SslPanel;
import com.talnoro.utils.genericGUI.GHTextComponent;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JPasswordField;

import org.apache.commons.lang.StringUtils;

/**
 * Edits the DB2 for z/OS settings of a connection pool: the host aliases and subsystem ids its
 * traffic is matched with, and the profile service (DPS) that holds its stub profiles.
 */
public class DbZOSConfigPanel extends PanelSupport {

	private static final long serialVersionUID = 1L;

	private final JCheckBox m_zosEnv = new JCheckBox("z/OS environment");
	private final GHTextComponent m_hostAliases;
	private final GHTextComponent m_subSysIds;
	private final JCheckBox m_dps = new JCheckBox("Use the profile service");
	private final GHTextComponent m_dpsURL;
	private final GHTextComponent m_dpsUser;
	private final JPasswordField m_dpsPassword = new JPasswordField();
	/**
	 * Supplied by the caller rather than created here; its editor is the last row, and applyTo
	 * reads its value back.
	 */
	private final SslPanel m_dpsSsl;

	/**
	 * @param editor the resource editor the panel is part of
	 */
	public DbZOSConfigPanel(DbConnectionPoolParameters params, ComponentProvider provider, SslPanel dpsSsl,
			Object editor) {
		m_hostAliases = provider.createJTextComponent();
		m_subSysIds = provider.createJTextComponent();
		m_dpsURL = provider.createJTextComponent();
		m_dpsUser = provider.createJTextComponent();
		m_dpsSsl = dpsSsl;

		m_zosEnv.setSelected(params.isZosEnvOption());
		// Lists are shown joined with commas, so [A, B] shows as "A,B", which X_list splits back
		// into the same list in applyTo.
		m_hostAliases.setText(StringUtils.join(params.getHostAlias(), ','));
		m_subSysIds.setText(StringUtils.join(params.getSubSysIds(), ','));
		m_dps.setSelected(params.isDpsOption());
		m_dpsURL.setText(params.getDpsURL());
		m_dpsUser.setText(params.getDpsUsername());
		// A missing password shows as an empty field.
		m_dpsPassword.setText(params.getDpsPassword() == null ? "" : params.getDpsPassword().getPassword());
		m_dpsSsl.setValue(params.getDpsSsl());

		// Each addRow call takes the next grid row, so rows appear in call order; a null label
		// leaves the label column empty.
		addRow(null, m_zosEnv);
		addRow("Host aliases (comma separated):", m_hostAliases.asComponent());
		addRow("Subsystem ids (comma separated):", m_subSysIds.asComponent());
		addRow(null, m_dps);
		addRow("Profile service URL:", m_dpsURL.asComponent());
		addRow("User:", m_dpsUser.asComponent());
		addRow("Password:", m_dpsPassword);
		addRow(null, m_dpsSsl.getEditor());

		// Attached after the values are loaded, so filling the fields above does not fire
		// CONTENT_EDITED.
		m_zosEnv.addActionListener(e -> edited());
		m_dps.addActionListener(e -> edited());
		watch(m_hostAliases.getDocument());
		watch(m_subSysIds.getDocument());
		watch(m_dpsURL.getDocument());
		watch(m_dpsUser.getDocument());
		watch(m_dpsPassword.getDocument());
	}

	/**
	 * Copies the settings shown into the parameters.
	 */
	void applyTo(DbConnectionPoolParameters params) {
		params.setZosEnvOption(m_zosEnv.isSelected());
		params.setHostAlias(X_list(m_hostAliases.getText()));
		params.setSubSysIds(X_list(m_subSysIds.getText()));
		params.setDpsOption(m_dps.isSelected());
		params.setDpsURL(m_dpsURL.getText());
		params.setDpsUsername(m_dpsUser.getText());
		// A new Password is always built from the field, so an empty field is stored as an empty
		// password rather than null.
		Password password = new Password();
		password.setPassword(new String(m_dpsPassword.getPassword()));
		params.setDpsPassword(password);
		params.setDpsSsl(m_dpsSsl.getValue());
	}

	/**
	 * Trims each comma-separated part and drops blank ones, so " A, ,B " gives [A, B], and null or
	 * empty text gives an empty list.
	 */
	private static List<String> X_list(String text) {
		List<String> list = new ArrayList<String>();
		for (String part : StringUtils.split(text == null ? "" : text, ',')) {
			if (!part.trim().isEmpty()) {
				list.add(part.trim());
			}
		}
		return list;
	}
}
