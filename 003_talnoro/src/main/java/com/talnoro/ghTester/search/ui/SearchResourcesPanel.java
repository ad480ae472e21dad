/*
 * Swing panel where the user types search text, picked from a history combo box, and sets case and
 * regular-expression options. Each edit of the text and each click of the regular-expression box
 * rebuilds the summary line and fires a VALID_SETTINGS property change. A listener can use it to
 * enable or disable searching depending on whether the regex compiles. getValue and setValue move
 * the state to and from a SearchResourceProperties.
 */
package com.talnoro.ghTester.search.ui;

import com.talnoro.ghTester.gui.UserProfile;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.utils.genericGUI.comboboxes.MRUComboBox;
import com.talnoro.utils.genericGUI.comboboxes.MRUComboBoxModel;

import info.clearthought.layout.TableLayout;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.swing.ComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

import org.apache.commons.lang.StringUtils;

public class SearchResourcesPanel extends JPanel {

	public static final String VALID_SETTINGS = "com_talnoro_ghTester_search_ui_searchresourcespanel_validsettings";
	private static final String MRU_SEARCHES = "com_talnoro_ghTester_search_ui_searchresourcespanel_mru";
	private static final String SUMMARY = GHMessages.SearchResourcesPanel_summary;
	private static final String ERROR_TEMPLATE = "<html><body COLOR=\"red\">%1$s</body></html>";
	public static final String TOOLTIP_SEARCH_ACTIVE = GHMessages.SearchResourcesPanel_searchFiltersAreAppliedToTheView;
	public static final String TOOLTIP_SEARCH_INACTIVE = GHMessages.SearchResourcesPanel_searchResourceContents;

	private final JComboBox m_textComboBox = new MRUComboBox(new MRUComboBoxModel(MRU_SEARCHES, UserProfile.getInstance(), 5));
	private final JCheckBox m_caseSensitiveCheckBox = new JCheckBox(GHMessages.SearchResourcesPanel_caseSensitive);
	private final JCheckBox m_regexCheckBox = new JCheckBox(GHMessages.SearchResourcesPanel_regularExpression);
	private final JLabel m_summaryLabel = new JLabel(SUMMARY);
	/**
	 * A fresh instance with null text and both options off; clear applies it.
	 */
	private static final SearchResourceProperties DEFAULT_VALUE = new SearchResourceProperties();

	public SearchResourcesPanel() {
		X_build();
		X_setListeners();

	}

	public void saveHistory() {
		// Adds the current text to the history only if it is not already there; the selected item
		// must be non-null or equals throws.
		String value = (String) m_textComboBox.getSelectedItem();
		ComboBoxModel model = m_textComboBox.getModel();
		int size = model.getSize();
		boolean found = false;
		for(int i = 0; i < size; i++) {
			if (value.equals(model.getElementAt(i))) {
				found = true;
				break;
			}
		}
		
		if (!found) {
			m_textComboBox.addItem(value);
		}
	}
	
	public SearchResourceProperties getValue() {
		SearchResourceProperties newValue = new SearchResourceProperties();
		newValue.setText((String)m_textComboBox.getSelectedItem());
		newValue.setCaseSensitive(m_caseSensitiveCheckBox.isSelected());
		newValue.setRegularExpression(m_regexCheckBox.isSelected());
		return newValue;
	}
	
	public void setValue(SearchResourceProperties value) {
		m_textComboBox.setSelectedItem(value.getText());
		// doClick toggles the box and fires its action listeners, unlike setSelected, so changing
		// the regex option here also revalidates the text.
		if (m_caseSensitiveCheckBox.isSelected() != value.isCaseSensitive()) {
			m_caseSensitiveCheckBox.doClick();
		}
		
		if (m_regexCheckBox.isSelected() != value.isRegularExpression()) {
			m_regexCheckBox.doClick();
		}
	}

	private void X_build() {
		// Columns are preferred, fill, a 5-pixel gap and preferred; rows are three preferred rows
		// split by 5-pixel gaps. The text box spans columns 0 to 1 on the middle row, with the
		// checkboxes in column 3.
		setLayout(new TableLayout(new double[][] { { TableLayout.PREFERRED, TableLayout.FILL, 5, TableLayout.PREFERRED }, { TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED } }));
		add(new JLabel(GHMessages.SearchResourcesPanel_containingText), "0,0");
		add(m_textComboBox, "0,2,1,2");
		add(m_caseSensitiveCheckBox, "3,2");
		add(m_summaryLabel, "0,4,1,4");
		add(m_regexCheckBox, "3,4");
		
		// Deferred so focus is requested after the current event work finishes, when the panel can
		// already be shown.
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				m_textComboBox.requestFocus();
			}
		
		});
	}

	private void X_buildState() {
		boolean validSettings = true;
		if (!m_regexCheckBox.isSelected()) {
			m_summaryLabel.setText(SUMMARY);
		} else {
			// Reads the editor's live text, which may not yet be the selected item, so validation
			// follows each keystroke.
			String editingValue = (String) m_textComboBox.getEditor().getItem();
			try {
				Pattern.compile(editingValue);
				m_summaryLabel.setText(null);
			} catch (PatternSyntaxException e) {
				// Only the first line of the syntax error message is shown, trimmed and in red.
				String message = StringUtils.trim(e.getMessage().split("\n")[0]);
				m_summaryLabel.setText(String.format(ERROR_TEMPLATE, message));
				validSettings = false;
			}
		}

		// The old value is always the opposite of the new one, so the event is never dropped as
		// unchanged and listeners hear every recheck.
		firePropertyChange(VALID_SETTINGS, !validSettings, validSettings);
	}

	private void X_setListeners() {

		m_regexCheckBox.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				X_buildState();
			}
		});

		// Only a text-component editor can be watched; with any other editor, typing does not
		// trigger validation.
		Component editor = m_textComboBox.getEditor().getEditorComponent();
		if (editor instanceof JTextComponent) {
			JTextComponent textEditor = (JTextComponent) editor;
			textEditor.getDocument().addDocumentListener(new DocumentListener() {

				@Override
				public void removeUpdate(DocumentEvent e) {
					X_buildState();
				}

				@Override
				public void insertUpdate(DocumentEvent e) {
					X_buildState();
				}

				// Text edits arrive as insert and remove events, and attribute changes do not
				// alter the text, so nothing is rechecked here.
				@Override
				public void changedUpdate(DocumentEvent e) {
				}
			});
		}
	}

	public void clear() {
		setValue(DEFAULT_VALUE);
	}
}
