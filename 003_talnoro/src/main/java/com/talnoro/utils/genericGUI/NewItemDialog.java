package com.talnoro.utils.genericGUI;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.Collections;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import com.talnoro.utils.genericGUI.textfieldvalidation.FileNameOKStrategy;
import com.talnoro.utils.genericGUI.textfieldvalidation.OKStrategy;

/**
 * Asks for the name of a new (or renamed) item. OK is enabled only while the name is acceptable
 * to the dialog's rule (by default, a file name) and is not one of the names already taken,
 * compared without regard to case.
 */
public class NewItemDialog extends GHGenericDialog {

	private static final long serialVersionUID = 1L;

	/**
	 * Collects the dialog's settings; {@link #build()} makes it.
	 */
	public static class NewItemDialogBuilder {
		private final String m_title;
		private BannerPanel.BannerBuilder m_banner;
		private Component m_parent;
		private Set<String> m_filter = Collections.emptySet();
		private String m_text = "";
		private String m_label = "Name:";
		private OKStrategy m_okStrategy = new FileNameOKStrategy();

		public NewItemDialogBuilder(String title) {
			m_title = title;
		}

		public NewItemDialogBuilder bannerBuilder(BannerPanel.BannerBuilder banner) {
			m_banner = banner;
			return this;
		}

		public NewItemDialogBuilder parent(Component parent) {
			m_parent = parent;
			return this;
		}

		/**
		 * @param existingNames names that are taken.
		 */
		public NewItemDialogBuilder filter(Set<String> existingNames) {
			m_filter = existingNames == null ? Collections.<String>emptySet() : existingNames;
			return this;
		}

		/**
		 * @param text the name the field starts with.
		 */
		public NewItemDialogBuilder text(String text) {
			m_text = text == null ? "" : text;
			return this;
		}

		public NewItemDialogBuilder label(String label) {
			m_label = label;
			return this;
		}

		public NewItemDialogBuilder oKStrategy(OKStrategy okStrategy) {
			m_okStrategy = okStrategy;
			return this;
		}

		public NewItemDialog build() {
			return new NewItemDialog(this);
		}
	}

	private final JTextField m_nameField = new JTextField(30);
	private final Set<String> m_taken = new TreeSet<String>();
	private final OKStrategy m_okStrategy;
	private final String m_initialText;

	protected NewItemDialog(NewItemDialogBuilder b) {
		super(b.m_parent, b.m_title, OK_CANCEL, true);
		m_okStrategy = b.m_okStrategy;
		m_initialText = b.m_text;
		for (String name : b.m_filter) {
			m_taken.add(name.toLowerCase(Locale.ROOT));
		}
		if (b.m_banner != null) {
			add(b.m_banner.build(), BorderLayout.NORTH);
		}
		JPanel namePanel = new JPanel(new BorderLayout(5, 0));
		namePanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		namePanel.add(new JLabel(b.m_label), BorderLayout.WEST);
		namePanel.add(m_nameField, BorderLayout.CENTER);
		add(namePanel, BorderLayout.CENTER);
		m_nameField.setText(b.m_text);
		m_nameField.selectAll();
		m_nameField.getDocument().addDocumentListener(new DocumentListener() {
			public void insertUpdate(DocumentEvent e) { X_validate(); }
			public void removeUpdate(DocumentEvent e) { X_validate(); }
			public void changedUpdate(DocumentEvent e) { X_validate(); }
		});
		X_validate();
		pack();
		GeneralGUIUtils.centreOnParent(this, b.m_parent);
	}

	/**
	 * @return why the name cannot be used, or empty when it can. The name it started with may be
	 *         kept (a rename to the same name).
	 */
	public Optional<String> checkName(String name) {
		Optional<String> error = m_okStrategy.isValid(name);
		if (error.isPresent()) {
			return error;
		}
		String trimmed = name.trim();
		if (!trimmed.equalsIgnoreCase(m_initialText.trim()) && m_taken.contains(trimmed.toLowerCase(Locale.ROOT))) {
			return Optional.of("The name " + trimmed + " is already used.");
		}
		return Optional.empty();
	}

	private void X_validate() {
		Optional<String> error = checkName(m_nameField.getText());
		if (getOKButton() != null) {
			getOKButton().setEnabled(!error.isPresent());
		}
		m_nameField.setToolTipText(error.orElse(null));
		if (error.isPresent()) {
			GeneralGUIUtils.setErrorBorder(m_nameField);
		} else {
			GeneralGUIUtils.setNonErrorBorder(m_nameField);
		}
	}

	/**
	 * @return the name entered, without surrounding spaces.
	 */
	public String getNodeName() {
		return m_nameField.getText().trim();
	}
}
