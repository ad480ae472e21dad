/*
 * Edits and reads the workbench's proportional and monospaced font settings, each a family and a
 * point size kept as strings in the shared WorkspacePreferences. The static getters read the
 * stored values and fall back to defaults, so other code can use them without building this page.
 * An instance copies those values into two family combo boxes and two size spinners. Any edit
 * notifies the preferences framework, and applyChanges writes the four widget values back under
 * the same keys that the getters read.
 */
package com.talnoro.common.laf;

import com.talnoro.common.nls.GHMessages;
import com.talnoro.preferences.AbstractPreferencesEditor;
import com.talnoro.preferences.WorkspacePreferences;

import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * Preferences page for the fonts of the workbench: the proportional font of trees, labels and
 * text, and the monospaced font of consoles, scripts and command output, each a family and a
 * size, stored in WorkspacePreferences under the keys below. The static getters give the values
 * in force.
 */
public class LookAndFeelPreferences extends AbstractPreferencesEditor {

	/** The family that stands for the platform's default font. */
	public static final String DEFAULT_FONT = Font.DIALOG;

	/**
	 * The keys are public so other code can read or watch the same stored values that this page
	 * writes.
	 */
	public static final String WORKSPACE_PROPORTIONAL_FONT = "Workspace.proportionalFont"; //$NON-NLS-1$
	public static final String WORKSPACE_PROPORTIONAL_FONT_SIZE = "Workspace.proportionalFontSize"; //$NON-NLS-1$
	public static final String WORKSPACE_MONOSPACED_FONT = "Workspace.monospacedFont"; //$NON-NLS-1$
	public static final String WORKSPACE_MONOSPACED_FONT_SIZE = "Workspace.monospacedFontSize"; //$NON-NLS-1$

	public static final String DEFAULT_MONOSPACED_FONT = Font.MONOSPACED;
	public static final int DEFAULT_FONT_SIZE = 12;

	private final JComboBox<String> m_proportionalFont = new JComboBox<String>(fontFamilies());
	/**
	 * Sizes can be picked from 6 to 72 points in steps of 1, starting at the default of 12.
	 */
	private final JSpinner m_proportionalSize = new JSpinner(new SpinnerNumberModel(DEFAULT_FONT_SIZE, 6, 72, 1));
	private final JComboBox<String> m_monospacedFont = new JComboBox<String>(fontFamilies());
	private final JSpinner m_monospacedSize = new JSpinner(new SpinnerNumberModel(DEFAULT_FONT_SIZE, 6, 72, 1));
	/**
	 * Built on the first call to getComponent and reused after that.
	 */
	private JPanel m_component;

	public LookAndFeelPreferences() {
		// The stored values are loaded before any listener is added, so filling the widgets here
		// does not report a change.
		m_proportionalFont.setSelectedItem(getProportionalFontPref());
		m_proportionalSize.setValue(getProportionalFontSize());
		m_monospacedFont.setSelectedItem(getMonospacedFontPref());
		m_monospacedSize.setValue(getMonospaceFontSize());

		// Both family combo boxes share one listener, while each spinner gets its own change
		// listener, and every one of them calls the same notification.
		final ActionListener changed = e -> firePreferencesChanged(LookAndFeelPreferences.this);
		m_proportionalFont.addActionListener(changed);
		m_monospacedFont.addActionListener(changed);
		m_proportionalSize.addChangeListener(e -> firePreferencesChanged(LookAndFeelPreferences.this));
		m_monospacedSize.addChangeListener(e -> firePreferencesChanged(LookAndFeelPreferences.this));
	}

	public static String getProportionalFontPref() {
		return WorkspacePreferences.getInstance().getPreference(WORKSPACE_PROPORTIONAL_FONT, DEFAULT_FONT);
	}

	public static int getProportionalFontSize() {
		return size(WORKSPACE_PROPORTIONAL_FONT_SIZE);
	}

	public static String getMonospacedFontPref() {
		return WorkspacePreferences.getInstance().getPreference(WORKSPACE_MONOSPACED_FONT, DEFAULT_MONOSPACED_FONT);
	}

	public static int getMonospaceFontSize() {
		return size(WORKSPACE_MONOSPACED_FONT_SIZE);
	}

	public static Font getMonospaceFont() {
		return new Font(getMonospacedFontPref(), Font.PLAIN, getMonospaceFontSize());
	}

	/**
	 * A size that is missing, not a number or not positive gives the default.
	 */
	private static int size(final String key) {
		try {
			// The default is passed as text so that a missing key parses like a stored one. A
			// stored " 14 " is trimmed and gives 14.
			final int size = Integer.parseInt(WorkspacePreferences.getInstance().getPreference(key, Integer.toString(DEFAULT_FONT_SIZE)).trim());
			// A value of 0 or -3 gives 12, and text such as "abc" throws NumberFormatException and
			// also ends at 12.
			return size > 0 ? size : DEFAULT_FONT_SIZE;
		} catch (final NumberFormatException e) {
			return DEFAULT_FONT_SIZE;
		}
	}

	private static String[] fontFamilies() {
		return GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
	}

	@Override
	public void applyChanges() {
		final WorkspacePreferences prefs = WorkspacePreferences.getInstance();
		prefs.setPreference(WORKSPACE_PROPORTIONAL_FONT, (String) m_proportionalFont.getSelectedItem());
		// The spinner holds a number, so toString gives plain digits such as "14", which size()
		// can parse back.
		prefs.setPreference(WORKSPACE_PROPORTIONAL_FONT_SIZE, m_proportionalSize.getValue().toString());
		prefs.setPreference(WORKSPACE_MONOSPACED_FONT, (String) m_monospacedFont.getSelectedItem());
		prefs.setPreference(WORKSPACE_MONOSPACED_FONT_SIZE, m_monospacedSize.getValue().toString());
	}

	@Override
	public JPanel getComponent() {
		// Building only once keeps the same widgets, and their listeners, however often the page
		// is shown.
		if (m_component == null) {
			m_component = new JPanel(new GridBagLayout());
			m_component.setBorder(BorderFactory.createTitledBorder(GHMessages.LookAndFeelPreferences_lookAndFeel));
			addRow(0, GHMessages.LookAndFeelPreferences_proportionalFont, m_proportionalFont, m_proportionalSize);
			addRow(1, GHMessages.LookAndFeelPreferences_monospacedFont, m_monospacedFont, m_monospacedSize);
			// An empty panel in row 2 with vertical weight takes the spare height, so the two font
			// rows stay at the top.
			final GridBagConstraints filler = new GridBagConstraints();
			filler.gridy = 2;
			filler.weighty = 1;
			m_component.add(new JPanel(), filler);
		}
		return m_component;
	}

	private void addRow(final int row, final String label, final JComboBox<String> family, final JSpinner size) {
		// One constraints object is reused for all four cells. With gridx left unset, each cell
		// goes in the next column of the row.
		final GridBagConstraints c = new GridBagConstraints();
		c.gridy = row;
		c.insets = new Insets(4, 4, 4, 4);
		c.anchor = GridBagConstraints.WEST;
		m_component.add(new JLabel(label), c);
		// Only the family box stretches to take the spare width. Fill and weight are reset
		// afterwards so the size label and spinner keep their preferred size.
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1;
		m_component.add(family, c);
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0;
		m_component.add(new JLabel(GHMessages.LookAndFeelPreferences_size), c);
		m_component.add(size, c);
	}

	@Override
	public String getDescription() {
		return GHMessages.LookAndFeelPreferences_lookAndFeel;
	}

	@Override
	public Icon getIcon() {
		return null;
	}
}
