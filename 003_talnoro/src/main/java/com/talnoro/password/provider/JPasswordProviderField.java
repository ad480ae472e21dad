package com.talnoro.password.provider;

import com.talnoro.ghtester.rqm.execution.password.InvalidPasswordException;
import com.talnoro.ghtester.rqm.execution.password.Password;
import com.talnoro.ghtester.rqm.execution.password.UnknownAlgorithmException;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagUtils;

import java.awt.BorderLayout;
import java.util.TreeSet;

import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JPopupMenu;
import javax.swing.event.DocumentListener;

/**
 * A password field whose password may also be a tag of the project, chosen from a list. Its
 * value is kept in configs as {@link #getPasswordConfig()} gives it: encrypted, or as the tag.
 */
public class JPasswordProviderField extends JPanel {

	private static final long serialVersionUID = 1L;

	private final JPasswordField m_field = new JPasswordField();
	private final JButton m_tags = new JButton("%%");

	public JPasswordProviderField() {
		super(new BorderLayout());
		add(m_field, BorderLayout.CENTER);
		add(m_tags, BorderLayout.EAST);
		m_tags.addActionListener(e -> {
			TagDataStore store = PasswordProviderRegistry.getTagDataStore();
			JPopupMenu menu = new JPopupMenu();
			if (store != null) {
				for (String name : new TreeSet<String>(store.getNames())) {
					JMenuItem item = new JMenuItem(name);
					item.addActionListener(a -> m_field.setText("%%" + name + "%%"));
					menu.add(item);
				}
			}
			menu.show(m_tags, 0, m_tags.getHeight());
		});
	}

	/**
	 * @return the password for a config: a tag as it is, any other password encrypted
	 */
	public String getPasswordConfig() {
		String text = new String(m_field.getPassword());
		if (TagUtils.containsTags(new String[] { text })) {
			return text;
		}
		Password password = new Password();
		password.setPassword(text);
		try {
			return password.getEncryptedPassword();
		} catch (UnknownAlgorithmException e) {
			// the default algorithm is always registered
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Shows the password of a config: an encrypted one decrypted, anything else as it is.
	 */
	public void setPasswordConfig(String passwordConfig) {
		String text = passwordConfig == null ? "" : passwordConfig;
		if (Password.isEncrypted(text)) {
			try {
				text = new Password(text).getPassword();
			} catch (UnknownAlgorithmException | InvalidPasswordException e) {
				text = "";
			}
		}
		m_field.setText(text);
	}

	public void addDocumentListener(DocumentListener listener) {
		m_field.getDocument().addDocumentListener(listener);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		m_field.setEnabled(enabled);
		m_tags.setEnabled(enabled);
	}

	@Override
	public void setToolTipText(String text) {
		super.setToolTipText(text);
		m_field.setToolTipText(text);
	}
}
