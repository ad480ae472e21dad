/*
 * Edits a key store file's path, its password and a password for each alias in it. The constructor
 * fills the fields from the given store and lists the aliases of its loaded key store. Those
 * aliases already get the passwords of the store's identity objects. The browse and Load buttons
 * go through X_reload, which checks the resolved path and reopens the file with the typed
 * password. Passwords typed for aliases that are still there are kept. applyChanges builds a new
 * KeyIdStore from the same fields. Every edit of the two fields or of the table is reported
 * through fireEdited.
 */
package com.talnoro.ssl.gui;

import com.talnoro.identity.IdentityObject;
import com.talnoro.identity.IdentityStoreResource;
import com.talnoro.identity.PasswordException;
import com.talnoro.identity.gui.IdentityStoreResourcePanel;
import com.talnoro.lang.Visitor;
import com.talnoro.ssl.KeyIdObject;
import com.talnoro.ssl.KeyIdStore;
import com.google.common.base.Function;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.text.JTextComponent;

/**
 * Edits an identity store kept in a Java key store file: the file, its password, and the
 * password of each key that is to be used.
 */
public class KeyIdStorePanel extends IdentityStoreResourcePanel {

	private final JTextField m_keyStoreField = new JTextField(30);
	private final JPasswordField m_passwordField = new JPasswordField(20);
	private final KeyTableModel m_keys = new KeyTableModel();
	/**
	 * Turns the text of the key store field into the path that is checked and opened; X_open
	 * passes both the raw text and this result to KeyIdStore.
	 */
	private final Function<String, String> m_resolver;
	/**
	 * Given back by applyChanges when the new store cannot be opened, so a failed apply leaves the
	 * edited store as it was.
	 */
	private final IdentityStoreResource m_original;
	/**
	 * Not final because it is built after the button listeners; the browse listener reads it only
	 * on a click, by which time it is set.
	 */
	private JPanel m_panel;

	/**
	 * @return the text that tells that a file is not a key store
	 * @param detail why it could not be read, or null
	 */
	public static String getInvalidKeyStoreMessage(String detail, String path) {
		// With path "a.jks" this gives "The file a.jks is not a key store", and with detail "bad"
		// it ends in ": bad".
		return "The file " + path + " is not a key store" + (detail == null ? "" : ": " + detail);
	}

	public KeyIdStorePanel(IdentityStoreResource store, String keyStoreUrl, String password,
			Function<String, String> resolver, final Function<Visitor<String>, Visitor<URI>> relative) {
		m_original = store;
		m_resolver = resolver;
		m_keyStoreField.setText(keyStoreUrl == null ? "" : keyStoreUrl);
		m_passwordField.setText(password == null ? "" : password);
		// Existing key passwords are collected by alias; load keeps only those whose alias is in
		// the key store.
		Map<String, String> passwords = new LinkedHashMap<String, String>();
		Iterator<IdentityObject> it = store.getIdentityObjects();
		while (it.hasNext()) {
			IdentityObject o = it.next();
			passwords.put(o.getAlias(), o.getPassword());
		}
		m_keys.load(store.getKeyStore(), passwords);

		JButton browse = new JButton("...");
		browse.addActionListener(e -> {
			JFileChooser chooser = new JFileChooser();
			if (chooser.showOpenDialog(m_panel) == JFileChooser.APPROVE_OPTION) {
				File file = chooser.getSelectedFile();
				// The chosen file's URI becomes the field text through the visitor; X_reload then
				// reads that field.
				relative.apply(text -> m_keyStoreField.setText(text)).visit(file.toURI());
				X_reload();
			}
		});
		JButton load = new JButton("Load");
		load.addActionListener(e -> X_reload());

		m_panel = new JPanel(new BorderLayout(5, 5));
		JPanel fields = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);
		c.anchor = GridBagConstraints.WEST;
		fields.add(new JLabel("Key store:"), c);
		c.gridx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1;
		fields.add(m_keyStoreField, c);
		c.gridx = 2;
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0;
		fields.add(browse, c);
		c.gridx = 0;
		c.gridy = 1;
		fields.add(new JLabel("Password:"), c);
		c.gridx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		fields.add(m_passwordField, c);
		c.gridx = 2;
		c.fill = GridBagConstraints.NONE;
		fields.add(load, c);
		m_panel.add(fields, BorderLayout.NORTH);
		m_panel.add(new JScrollPane(new JTable(m_keys)), BorderLayout.CENTER);

		// One listener serves both fields; insert, remove and attribute changes all count as
		// edits.
		DocumentListener edited = new DocumentListener() {
			@Override
			public void insertUpdate(DocumentEvent e) {
				fireEdited();
			}

			@Override
			public void removeUpdate(DocumentEvent e) {
				fireEdited();
			}

			@Override
			public void changedUpdate(DocumentEvent e) {
				fireEdited();
			}
		};
		m_keyStoreField.getDocument().addDocumentListener(edited);
		m_passwordField.getDocument().addDocumentListener(edited);
		// Table changes also count, including the full refresh that load fires after a reload.
		m_keys.addTableModelListener(e -> fireEdited());
	}

	/**
	 * The key store field is trimmed here and in X_reload, so both resolve the same path; each
	 * caller shows its PasswordException in an error dialog.
	 */
	private KeyIdStore X_open() throws PasswordException {
		String raw = m_keyStoreField.getText().trim();
		return new KeyIdStore(raw, m_resolver.apply(raw), new String(m_passwordField.getPassword()), false, null);
	}

	private void X_reload() {
		String path = m_resolver.apply(m_keyStoreField.getText().trim());
		String exceptionText = null;
		// An IOException leaves this false and its message becomes the dialog's detail; a readable
		// file that is no key store gives no detail.
		boolean keyStore = false;
		try {
			keyStore = KeyIdStore.isKeyStore(new File(path));
		} catch (IOException e) {
			exceptionText = e.getMessage();
		}
		if (!keyStore) {
			JOptionPane.showMessageDialog(m_panel, getInvalidKeyStoreMessage(exceptionText, path), null, JOptionPane.ERROR_MESSAGE);
			return;
		}
		try {
			// Passing the table's current passwords keeps those typed for aliases the new file
			// also holds; other aliases drop out.
			m_keys.load(X_open().getKeyStore(), m_keys.getPasswords());
		} catch (PasswordException e) {
			JOptionPane.showMessageDialog(m_panel, e.getMessage(), null, JOptionPane.ERROR_MESSAGE);
		}
	}

	@Override
	public JComponent getPanel() {
		return m_panel;
	}

	@Override
	public JTextComponent getKeyStoreField() {
		return m_keyStoreField;
	}

	/**
	 * @return the store the settings shown open; the store edited if its password is wrong
	 */
	@Override
	public IdentityStoreResource applyChanges() {
		try {
			KeyIdStore store = X_open();
			// Only aliases with a non-empty password become key objects: {a="x", b=""} adds a key
			// for a alone.
			for (Map.Entry<String, String> e : m_keys.getPasswords().entrySet()) {
				if (e.getValue() != null && !e.getValue().isEmpty()) {
					KeyIdObject key = new KeyIdObject(e.getKey(), store);
					key.setPassword(e.getValue());
					store.addIdentityObject(key);
				}
			}
			return store;
		} catch (PasswordException e) {
			JOptionPane.showMessageDialog(m_panel, e.getMessage(), null, JOptionPane.ERROR_MESSAGE);
			return m_original;
		}
	}

	/**
	 * The aliases of the key store with the password of each.
	 */
	private static final class KeyTableModel extends AbstractTableModel {
		private static final long serialVersionUID = 1L;
		/**
		 * Shown in place of any set password; setValueAt ignores this exact value, so confirming
		 * an untouched cell keeps the real password.
		 */
		private static final String MASK = "********";

		private final List<String> m_aliases = new ArrayList<String>();
		private final Map<String, String> m_passwords = new LinkedHashMap<String, String>();

		void load(KeyStore keyStore, Map<String, String> passwords) {
			// The argument is copied before m_passwords is cleared, so the lookups below read the
			// caller's values whatever map is passed.
			Map<String, String> kept = new LinkedHashMap<String, String>(passwords);
			m_aliases.clear();
			m_passwords.clear();
			if (keyStore != null) {
				try {
					// A store that was never loaded throws KeyStoreException here, leaving the
					// table empty.
					m_aliases.addAll(Collections.list(keyStore.aliases()));
				} catch (KeyStoreException e) {
					// an unloaded store has no aliases
				}
			}
			for (String alias : m_aliases) {
				// Every alias gets an entry, "" when none is known, so getValueAt and getPasswords
				// cover each row.
				m_passwords.put(alias, kept.getOrDefault(alias, ""));
			}
			fireTableDataChanged();
		}

		Map<String, String> getPasswords() {
			return new LinkedHashMap<String, String>(m_passwords);
		}

		@Override
		public int getRowCount() {
			return m_aliases.size();
		}

		@Override
		public int getColumnCount() {
			return 2;
		}

		@Override
		public String getColumnName(int column) {
			return column == 0 ? "Alias" : "Key password";
		}

		@Override
		public Object getValueAt(int row, int column) {
			String alias = m_aliases.get(row);
			if (column == 0) {
				return alias;
			}
			String pw = m_passwords.get(alias);
			// The password itself is never returned; null or empty shows as a blank cell.
			return pw == null || pw.isEmpty() ? "" : MASK;
		}

		@Override
		public boolean isCellEditable(int row, int column) {
			return column == 1;
		}

		@Override
		public void setValueAt(Object value, int row, int column) {
			if (MASK.equals(value)) {
				// the shown mask was not edited
				return;
			}
			// A null value is stored as "", which applyChanges skips like an empty password.
			m_passwords.put(m_aliases.get(row), value == null ? "" : value.toString());
			fireTableCellUpdated(row, column);
		}
	}
}
