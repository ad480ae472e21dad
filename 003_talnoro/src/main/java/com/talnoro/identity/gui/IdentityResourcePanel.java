/*
 * Builds a Swing editor for an IdentityResource, with name and type fields on top and, below them,
 * a CardLayout holding one card of fields per IdentityType, keyed by the type's enum name.
 * setValue reloads the store and LTPA provider choices from the AuthenticationManager and fills
 * every card. getValue builds a new IdentityResource from all cards, not just the visible one.
 * Every text edit, type change or combo choice fires the property "idpanelchanged" through
 * X_changed.
 */
package com.talnoro.identity.gui;

import com.talnoro.identity.AuthenticationManager;
import com.talnoro.identity.CertificateSettings;
import com.talnoro.identity.IdentityResource;
import com.talnoro.identity.IdentityType;
import com.talnoro.identity.RACFSettings;
import com.talnoro.identity.SshSettings;
import com.talnoro.identity.UserSettings;
import com.talnoro.lang.ProviderWithParam;
import com.talnoro.lang.Visitor;
import com.talnoro.ltpa.LTPASettings;
import com.talnoro.utils.genericGUI.GHTextComponent;
import com.talnoro.utils.genericGUI.PasswordWithTagAwarePanel;
import com.google.common.base.Function;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.net.URI;
import java.util.Iterator;
import java.util.Objects;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

/**
 * Edits an identity: its name, its type and the settings of that type. Edits fire the property
 * "idpanelchanged".
 */
public class IdentityResourcePanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private static final String CHANGED = "idpanelchanged";

	/**
	 * Combo entry that pairs an id, which is what gets saved, with a display name. toString shows
	 * the name, else the id, else "", so the blank entry with a null id shows as empty.
	 */
	private static final class Item {
		final String m_id;
		final String m_name;

		Item(String id, String name) {
			m_id = id;
			m_name = name;
		}

		@Override
		public String toString() {
			return m_name == null ? (m_id == null ? "" : m_id) : m_name;
		}
	}

	/**
	 * Supplies the identity store and LTPA endpoint ids and names that fill the two combos.
	 */
	private final AuthenticationManager m_authenticationManager;
	private final GHTextComponent m_name;
	private final JComboBox<IdentityType> m_type = new JComboBox<IdentityType>(IdentityType.values());
	private final CardLayout m_cards = new CardLayout();
	/**
	 * Cards are keyed by IdentityType.name(), and both the type listener and setValue show cards
	 * by that same key, so a new IdentityType constant needs a card added under its name.
	 */
	private final JPanel m_settings = new JPanel(m_cards);

	private final GHTextComponent m_userName;
	private final JPasswordField m_userPassword = new JPasswordField();
	private final JComboBox<Item> m_certStore = new JComboBox<Item>();
	private final GHTextComponent m_certAlias;
	private final GHTextComponent m_sshUser;
	private final GHTextComponent m_sshKey;
	private final JPasswordField m_sshPassphrase = new JPasswordField();
	private final GHTextComponent m_racfUser;
	private final JPasswordField m_racfPassword = new JPasswordField();
	private final JComboBox<Item> m_ltpaProvider = new JComboBox<Item>();
	private final GHTextComponent m_ltpaUser;
	private final JPasswordField m_ltpaPassword = new JPasswordField();

	/**
	 * @param resolver resolves the tags of a path
	 * @param relative given what receives a path as the project writes it, gives what turns a
	 *        chosen file into it
	 * @param textProvider makes the text fields
	 * @param validator tells which tags exist
	 */
	public IdentityResourcePanel(AuthenticationManager authenticationManager, Function<String, String> resolver,
			final Function<Visitor<String>, Visitor<URI>> relative, ProviderWithParam<GHTextComponent> textProvider,
			PasswordWithTagAwarePanel.TagNameValidator validator) {
		super(new BorderLayout(5, 5));
		m_authenticationManager = authenticationManager;
		m_name = textProvider.get();
		m_userName = textProvider.get();
		m_certAlias = textProvider.get();
		m_sshUser = textProvider.get();
		m_sshKey = textProvider.get();
		m_racfUser = textProvider.get();
		m_ltpaUser = textProvider.get();

		JPanel top = new JPanel(new GridBagLayout());
		X_row(top, 0, "Name:", m_name.asComponent());
		X_row(top, 1, "Type:", m_type);
		add(top, BorderLayout.NORTH);

		m_settings.add(X_form(new String[] { "User name:", "Password:" }, m_userName.asComponent(), m_userPassword),
				IdentityType.USER.name());
		m_settings.add(X_form(new String[] { "Identity store:", "Alias:" }, m_certStore, m_certAlias.asComponent()),
				IdentityType.CERTIFICATE.name());
		JButton browse = new JButton("...");
		// Opens a file chooser and, when the user approves, hands the chosen file's URI to the
		// visitor that relative builds from a setter of m_sshKey. This puts the path into the key
		// field in the form relative produces.
		browse.addActionListener(e -> {
			JFileChooser chooser = new JFileChooser();
			if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
				relative.apply(text -> m_sshKey.setText(text)).visit(chooser.getSelectedFile().toURI());
			}
		});
		JPanel key = new JPanel(new BorderLayout());
		key.add(m_sshKey.asComponent(), BorderLayout.CENTER);
		key.add(browse, BorderLayout.EAST);
		m_settings.add(X_form(new String[] { "User name:", "Private key:", "Passphrase:" }, m_sshUser.asComponent(), key,
				m_sshPassphrase), IdentityType.SSH.name());
		m_settings.add(X_form(new String[] { "User id:", "Password:" }, m_racfUser.asComponent(), m_racfPassword),
				IdentityType.RACF.name());
		m_settings.add(X_form(new String[] { "LTPA provider:", "User name:", "Password:" }, m_ltpaProvider,
				m_ltpaUser.asComponent(), m_ltpaPassword), IdentityType.LTPA.name());
		add(m_settings, BorderLayout.CENTER);

		// Switching the type shows that type's card and counts as an edit.
		m_type.addActionListener(e -> {
			m_cards.show(m_settings, ((IdentityType) m_type.getSelectedItem()).name());
			X_changed();
		});
		m_certStore.addActionListener(e -> X_changed());
		m_ltpaProvider.addActionListener(e -> X_changed());
		// Document listeners on every text and password field make any insert, removal or
		// attribute change fire the change property, including text set by setValue.
		for (Document d : new Document[] { m_name.getDocument(), m_userName.getDocument(), m_userPassword.getDocument(),
				m_certAlias.getDocument(), m_sshUser.getDocument(), m_sshKey.getDocument(), m_sshPassphrase.getDocument(),
				m_racfUser.getDocument(), m_racfPassword.getDocument(), m_ltpaUser.getDocument(), m_ltpaPassword.getDocument() }) {
			d.addDocumentListener(new DocumentListener() {
				@Override
				public void insertUpdate(DocumentEvent e) {
					X_changed();
				}

				@Override
				public void removeUpdate(DocumentEvent e) {
					X_changed();
				}

				@Override
				public void changedUpdate(DocumentEvent e) {
					X_changed();
				}
			});
		}
	}

	private void X_changed() {
		// The old value false and new value true always differ, so every call reaches the property
		// listeners; the event carries no detail of what changed.
		firePropertyChange(CHANGED, false, true);
	}

	/**
	 * Places the label in column 0 and the field in column 1 of the given row. Only the field has
	 * weightx 1 and horizontal fill, so it takes all the extra width.
	 */
	private static void X_row(JPanel panel, int row, String label, JComponent field) {
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);
		c.anchor = GridBagConstraints.WEST;
		c.gridy = row;
		panel.add(new JLabel(label), c);
		c.gridx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1;
		panel.add(field, c);
	}

	/**
	 * Lays out labels[i] beside fields[i], row by row, so labels needs at least as many entries as
	 * fields. The grid sits at the NORTH of a BorderLayout panel so the rows stay at the top of
	 * the card instead of being centered in it.
	 */
	private static JPanel X_form(String[] labels, JComponent... fields) {
		JPanel panel = new JPanel(new GridBagLayout());
		for (int i = 0; i < fields.length; i++) {
			X_row(panel, i, labels[i], fields[i]);
		}
		JPanel outer = new JPanel(new BorderLayout());
		outer.add(panel, BorderLayout.NORTH);
		return outer;
	}

	/**
	 * Refills both combos from the AuthenticationManager, each led by a blank entry with a null id
	 * that stands for no choice. Clearing and adding items can change the selection and so fire
	 * X_changed.
	 */
	private void X_reloadChoices() {
		m_certStore.removeAllItems();
		m_certStore.addItem(new Item(null, ""));
		Iterator<String> stores = m_authenticationManager.getIdentityStoreIds();
		while (stores.hasNext()) {
			String id = stores.next();
			m_certStore.addItem(new Item(id, m_authenticationManager.getIdentityStoreName(id)));
		}
		m_ltpaProvider.removeAllItems();
		m_ltpaProvider.addItem(new Item(null, ""));
		Iterator<String> providers = m_authenticationManager.getLTPAEndpointIds();
		while (providers.hasNext()) {
			String id = providers.next();
			m_ltpaProvider.addItem(new Item(id, m_authenticationManager.getLTPAEndpointName(id)));
		}
	}

	/**
	 * Selects the entry whose id equals id, and a null id matches the blank entry. An id that is
	 * not listed, such as a store id the manager no longer reports, is added as an entry showing
	 * the id itself, so it stays selected and getValue returns it unchanged.
	 */
	private static void X_select(JComboBox<Item> combo, String id) {
		for (int i = 0; i < combo.getItemCount(); i++) {
			if (Objects.equals(combo.getItemAt(i).m_id, id)) {
				combo.setSelectedIndex(i);
				return;
			}
		}
		Item kept = new Item(id, id);
		combo.addItem(kept);
		combo.setSelectedItem(kept);
	}

	/**
	 * Returns null when nothing is selected, and the blank entry also gives null.
	 */
	private static String X_id(JComboBox<Item> combo) {
		Item item = (Item) combo.getSelectedItem();
		return item == null ? null : item.m_id;
	}

	private static String X_text(String value) {
		return value == null ? "" : value;
	}

	/**
	 * Shows an identity.
	 */
	public void setValue(IdentityResource identity) {
		// The choices are reloaded first so that X_select can find the identity's store and
		// provider ids among the current entries.
		X_reloadChoices();
		m_name.setText(X_text(identity.getName()));
		// setSelectedItem fires no action when the type is already selected, so the card is also
		// shown directly to keep it in step.
		m_type.setSelectedItem(identity.getType());
		m_cards.show(m_settings, identity.getType().name());
		m_userName.setText(X_text(identity.getUserSettings().getUsername()));
		m_userPassword.setText(X_text(identity.getUserSettings().getPassword()));
		X_select(m_certStore, identity.getCertificateSettings().getIdentityStoreId());
		m_certAlias.setText(X_text(identity.getCertificateSettings().getAlias()));
		m_sshUser.setText(X_text(identity.getSshSettings().getUsername()));
		m_sshKey.setText(X_text(identity.getSshSettings().getPrivateKeyPath()));
		m_sshPassphrase.setText(X_text(identity.getSshSettings().getPassphrase()));
		m_racfUser.setText(X_text(identity.getRACFSettings().getUserId()));
		m_racfPassword.setText(X_text(identity.getRACFSettings().getPassword()));
		X_select(m_ltpaProvider, identity.getLtpaSettings().getResourceId());
		m_ltpaUser.setText(X_text(identity.getLtpaSettings().getUserSettings().getUsername()));
		m_ltpaPassword.setText(X_text(identity.getLtpaSettings().getUserSettings().getPassword()));
	}

	/**
	 * @return a new identity with the settings shown
	 */
	public IdentityResource getValue() {
		// Every kind's settings are built from its card, whatever the type. Password fields give
		// "" when empty, because getPassword then returns an empty array.
		IdentityResource identity = new IdentityResource();
		identity.setName(m_name.getText());
		identity.setType((IdentityType) m_type.getSelectedItem());
		UserSettings user = new UserSettings();
		user.setUsername(m_userName.getText());
		user.setPassword(new String(m_userPassword.getPassword()));
		identity.setUserSettings(user);
		CertificateSettings cert = new CertificateSettings();
		cert.setIdentityStoreId(X_id(m_certStore));
		cert.setAlias(m_certAlias.getText());
		identity.setCertificateSettings(cert);
		SshSettings ssh = new SshSettings();
		ssh.setUsername(m_sshUser.getText());
		ssh.setPrivateKeyPath(m_sshKey.getText());
		ssh.setPassphrase(new String(m_sshPassphrase.getPassword()));
		identity.setSshSettings(ssh);
		RACFSettings racf = new RACFSettings();
		racf.setUserId(m_racfUser.getText());
		racf.setPassword(new String(m_racfPassword.getPassword()));
		identity.setRACFSettings(racf);
		LTPASettings ltpa = new LTPASettings();
		ltpa.setResourceId(X_id(m_ltpaProvider));
		ltpa.getUserSettings().setUsername(m_ltpaUser.getText());
		ltpa.getUserSettings().setPassword(new String(m_ltpaPassword.getPassword()));
		identity.setLtpaSettings(ltpa);
		return identity;
	}
}
