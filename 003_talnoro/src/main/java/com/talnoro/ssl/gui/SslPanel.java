/*
 * Lets a user edit SSL settings in Swing. A check box turns SSL on, two combo boxes pick trust and
 * identity store ids from the authentication manager's list, and "New..." buttons launch an editor
 * that creates a store. setValue reloads the store lists and copies settings into the controls,
 * while getValue builds fresh settings from them. The Visible mode decides which rows the lazily
 * built editor shows and which ids getValue writes. X_updateEnabled keeps each control's enabled
 * state in step with the check boxes and the launcher.
 */
package com.talnoro.ssl.gui;

import com.talnoro.identity.AuthenticationManager;
import com.talnoro.ssl.SslSettings;
import com.talnoro.utils.EditorLauncher;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Iterator;
import java.util.Objects;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Edits {@link SslSettings}: whether SSL is used, the identity store of trusted certificates and,
 * where the connection can present one, the identity store of the client's own certificate.
 * Stores are chosen among those the AuthenticationManager knows, or created on the spot.
 */
public class SslPanel {

	/**
	 * Which settings the panel offers.
	 */
	public enum Visible {
		/** the trust store and the client's identity store */
		CLIENT,
		/** the trust store only */
		CLIENT_TRUST_ONLY,
		/** the trust store only, or trusting every certificate */
		CLIENT_TRUST_ONLY_TRUST_ALL
	}

	/**
	 * Both New buttons pass this type to the launcher, so trust and identity stores are created as
	 * the same kind of resource.
	 */
	private static final String IDENTITY_STORE_TYPE = "identity_store_resource";

	private final Visible m_visible;
	private final JCheckBox m_useSsl = new JCheckBox("Use SSL");
	private final JCheckBox m_trustAll = new JCheckBox("Trust all certificates");
	private final JComboBox<StoreItem> m_trustStore = new JComboBox<StoreItem>();
	private final JComboBox<StoreItem> m_identityStore = new JComboBox<StoreItem>();
	private final JButton m_newTrustStore = new JButton("New...");
	private final JButton m_newIdentityStore = new JButton("New...");
	private AuthenticationManager m_authenticationManager;
	/**
	 * While null, X_updateEnabled disables both New buttons.
	 */
	private EditorLauncher m_editorLauncher;
	private JPanel m_editor;

	/**
	 * Combo entry pairing a store id with its display name; selection is matched by id, never by
	 * name.
	 */
	private static final class StoreItem {
		private final String m_id;
		private final String m_name;

		StoreItem(String id, String name) {
			m_id = id;
			m_name = name;
		}

		@Override
		public String toString() {
			// Falls back from name to id to an empty string, so unnamed stores still show
			// something.
			return m_name == null ? (m_id == null ? "" : m_id) : m_name;
		}
	}

	public SslPanel(Visible visible) {
		m_visible = visible;
		m_useSsl.addActionListener(e -> X_updateEnabled());
		m_trustAll.addActionListener(e -> X_updateEnabled());
		m_newTrustStore.addActionListener(e -> X_createStore(m_trustStore));
		m_newIdentityStore.addActionListener(e -> X_createStore(m_identityStore));
	}

	/**
	 * Sets where the identity stores offered come from.
	 */
	public void setAuthenticationManager(AuthenticationManager authenticationManager) {
		m_authenticationManager = authenticationManager;
		X_reloadStores();
	}

	/**
	 * Sets what creates a new identity store when the user asks for one.
	 */
	public void setEditorLauncher(EditorLauncher editorLauncher) {
		m_editorLauncher = editorLauncher;
	}

	/**
	 * @return the component that edits the settings
	 */
	public JComponent getEditor() {
		if (m_editor == null) {
			m_editor = new JPanel(new GridBagLayout());
			GridBagConstraints c = new GridBagConstraints();
			c.insets = new Insets(2, 2, 2, 2);
			c.anchor = GridBagConstraints.WEST;
			// Spanning three columns lets the check boxes sit across the label, combo and button
			// columns of the store rows.
			c.gridwidth = 3;
			m_editor.add(m_useSsl, c);
			// Row 0 holds the SSL box, so the trust store row lands on row 1, or row 2 when the
			// trust-all box is shown.
			int row = 1;
			if (m_visible == Visible.CLIENT_TRUST_ONLY_TRUST_ALL) {
				c.gridy = row++;
				m_editor.add(m_trustAll, c);
			}
			row = X_addRow(m_editor, row, "Trust store:", m_trustStore, m_newTrustStore);
			if (m_visible == Visible.CLIENT) {
				// Outside CLIENT mode the identity combo still gets values in setValue, but it is
				// not shown and getValue ignores it.
				X_addRow(m_editor, row, "Identity store:", m_identityStore, m_newIdentityStore);
			}
			X_updateEnabled();
		}
		return m_editor;
	}

	/**
	 * Puts the label in column 0, the combo stretching in column 1 (weightx 1) and the button in
	 * column 2, then returns the next free row.
	 */
	private static int X_addRow(JPanel panel, int row, String label, JComboBox<StoreItem> combo, JButton button) {
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);
		c.anchor = GridBagConstraints.WEST;
		c.gridy = row;
		panel.add(new JLabel(label), c);
		c.gridx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1;
		panel.add(combo, c);
		c.gridx = 2;
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0;
		panel.add(button, c);
		return row + 1;
	}

	public void setValue(SslSettings settings) {
		SslSettings s = settings == null ? new SslSettings() : settings;
		// Reloading first lets X_select below see the stores the manager currently knows.
		X_reloadStores();
		m_useSsl.setSelected(s.isUseSsl());
		// Trust-all is not stored but inferred: with SSL on and a null trust id it is ticked; with
		// trust id "a" it is not.
		m_trustAll.setSelected(m_visible == Visible.CLIENT_TRUST_ONLY_TRUST_ALL && s.isUseSsl() && s.getClientTrustStoreId() == null);
		X_select(m_trustStore, s.getClientTrustStoreId());
		X_select(m_identityStore, s.getClientIdentityStoreId());
		X_updateEnabled();
	}

	/**
	 * @return new settings holding what the panel shows
	 */
	public SslSettings getValue() {
		SslSettings s = new SslSettings();
		s.setUseSsl(m_useSsl.isSelected());
		// With SSL off no store ids are written, whatever the combos show.
		if (m_useSsl.isSelected()) {
			// Leaving the trust id null here is what setValue later reads back as trust-all.
			if (!m_trustAll.isSelected()) {
				s.setClientTrustStoreId(X_selectedId(m_trustStore));
			}
			if (m_visible == Visible.CLIENT) {
				s.setClientIdentityStoreId(X_selectedId(m_identityStore));
			}
		}
		return s;
	}

	private void X_updateEnabled() {
		boolean ssl = m_useSsl.isSelected();
		m_trustAll.setEnabled(ssl);
		// Trust store controls are off when SSL is off or every certificate is trusted.
		boolean trust = ssl && !m_trustAll.isSelected();
		m_trustStore.setEnabled(trust);
		m_newTrustStore.setEnabled(trust && m_editorLauncher != null);
		m_identityStore.setEnabled(ssl);
		m_newIdentityStore.setEnabled(ssl && m_editorLauncher != null);
	}

	private void X_reloadStores() {
		// The ids are saved first because a fresh model selects its first, blank entry.
		String trust = X_selectedId(m_trustStore);
		String identity = X_selectedId(m_identityStore);
		m_trustStore.setModel(X_storeModel());
		m_identityStore.setModel(X_storeModel());
		X_select(m_trustStore, trust);
		X_select(m_identityStore, identity);
	}

	private DefaultComboBoxModel<StoreItem> X_storeModel() {
		DefaultComboBoxModel<StoreItem> model = new DefaultComboBoxModel<StoreItem>();
		// The blank entry has a null id, so choosing it means no store.
		model.addElement(new StoreItem(null, ""));
		if (m_authenticationManager != null) {
			Iterator<String> ids = m_authenticationManager.getIdentityStoreIds();
			while (ids.hasNext()) {
				String id = ids.next();
				model.addElement(new StoreItem(id, m_authenticationManager.getIdentityStoreName(id)));
			}
		}
		return model;
	}

	private static void X_select(JComboBox<StoreItem> combo, String id) {
		for (int i = 0; i < combo.getItemCount(); i++) {
			// A null id matches the blank entry.
			if (Objects.equals(combo.getItemAt(i).m_id, id)) {
				combo.setSelectedIndex(i);
				return;
			}
		}
		// An id the manager does not list is added, shown by its id, so a setValue then getValue
		// round trip keeps it.
		if (id != null) {
			// a store not (yet) known is kept
			StoreItem item = new StoreItem(id, id);
			combo.addItem(item);
			combo.setSelectedItem(item);
		}
	}

	private static String X_selectedId(JComboBox<StoreItem> combo) {
		StoreItem item = (StoreItem) combo.getSelectedItem();
		return item == null ? null : item.m_id;
	}

	private void X_createStore(JComboBox<StoreItem> combo) {
		// A null id means no store was made, and nothing changes.
		String id = m_editorLauncher.launchEditor(IDENTITY_STORE_TYPE);
		if (id != null) {
			// Both lists are reloaded so the new store appears in each, but only the combo whose
			// button was pressed selects it.
			X_reloadStores();
			X_select(combo, id);
		}
	}
}
