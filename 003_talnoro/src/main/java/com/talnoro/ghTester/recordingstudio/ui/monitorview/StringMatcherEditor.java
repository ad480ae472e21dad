/*
 * Builds the Swing controls for one string filter: a checkbox labelled for including or excluding
 * rows, and an editable combo of recently used strings. The checkbox enables or disables the
 * combo. getMatcher combines the combo text, the match type and the checkbox state into a
 * StringMatcher, and addItemToMruList records typed text.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview;

import com.talnoro.ghTester.gui.UserProfile;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.utils.genericGUI.comboboxes.MRUComboBox;
import com.talnoro.utils.genericGUI.comboboxes.MRUComboBoxModel;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;

import org.apache.commons.lang.StringUtils;

/**
 * A matcher editor which is displayed as a checkbox and an editable combo box.
 * The combo box is filled with a string, and the checkbox enables it; the match
 * type decides whether matching rows are included or excluded.
 * 
 */
final class StringMatcherEditor implements MatcherEditorAdvisor {

	/**
	 * We use a MRUComboModel so that the recent values are stored in the
	 * user's profile.
	 */
	private static final int MAX_MRU_SIZE = 10;
	private static final String MRU_ID = "StringMatcherEditor_MRU_ID"; //$NON-NLS-1$

	private final JComboBox<String> possibleValuesCombo;
	private final JCheckBox enableCheckbox;
	private final MatchType matchType;

	public static enum MatchType {
		Include,
		Exclude,
	}

	/**
	 * param must be non-null: buildCombo allows null, but getType is then called on it directly.
	 */
	public StringMatcherEditor (final StringMatcherEditorParam param) {

		this.possibleValuesCombo = buildCombo(param);
		this.matchType = param.getType();

		// Any type other than Include, null included, gets the exclude label.
		if (matchType == MatchType.Include) {
			this.enableCheckbox = new JCheckBox(GHMessages.StringMatcherEditor_includeRowWhereValue);
		} else {
			this.enableCheckbox = new JCheckBox(GHMessages.StringMatcherEditor_excludeRowWhereValue);
		}
		this.enableCheckbox.setSelected(param.isEnabled());
		this.enableCheckbox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				X_setState();
			}
		});
		// The listener fires only on user clicks, so this call matches the combo to the checkbox's
		// initial state.
		X_setState();
	}

	private JComboBox<String> buildCombo(final StringMatcherEditorParam param) {
		final JComboBox<String> combo = new MRUComboBox(getMruComboModel());
		combo.setEditable(true);
		if (param != null && param.getStr() != null) combo.setSelectedItem(param.getStr());
		return combo;
	}
	
	private MRUComboBoxModel getMruComboModel() {
		return new MRUComboBoxModel(MRU_ID, UserProfile.getInstance(), MAX_MRU_SIZE);
	}

	protected void X_setState() {
		possibleValuesCombo.setEnabled(enableCheckbox.isSelected());
	}
	
	void addItemToMruList() {
		// Reads the editor's text, so a typed value not yet committed as the selection is still
		// recorded.
		final String newItem = (String) this.possibleValuesCombo.getEditor().getItem();
		final boolean isNotEmpty = StringUtils.isNotEmpty(newItem);
		if (isNotEmpty) {
			this.possibleValuesCombo.addItem(newItem);
		}
	}

	@Override
	public void layoutPanel(JPanel panel) {
		panel.setLayout(new FlowLayout(FlowLayout.LEFT));
		panel.add(enableCheckbox);
		panel.add(possibleValuesCombo);
	}

	public boolean isEnabled() {
		return enableCheckbox.isSelected();
	}

	public StringMatcher getMatcher() {
		// Returns null for a null or empty selection. Otherwise, for example, "ERR.*" with Exclude
		// and an unchecked box gives StringMatcher("ERR.*", Exclude, false), and an invalid
		// pattern such as "(" makes Pattern.compile throw.
		final boolean isNotEmpty = StringUtils.isNotEmpty((String)this.possibleValuesCombo.getSelectedItem());
		if (isNotEmpty) {
			return new StringMatcher(String.valueOf(this.possibleValuesCombo.getSelectedItem()), matchType, isEnabled());
		}
		return null;
	}

}
