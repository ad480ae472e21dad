/*
 * Edits message comparison settings: five colours used to mark added, removed, modified, moved and
 * ignored differences, plus four boolean options, all loaded from WorkspacePreferences when the
 * editor is constructed. Every chooser and checkbox reports edits through firePreferencesChanged,
 * but nothing is written back until applyChanges saves each colour and each checkbox state.
 * getComponent assembles the panel once from widgets the constructor has already built, so
 * construction must finish first. Two static colour maps let the reset buttons overwrite all five
 * chooser selections at once without saving them.
 */
package com.talnoro.ghTester.gui.workspace.preferences;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.preferences.AbstractPreferencesEditor;
import com.talnoro.preferences.WorkspacePreferences;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import info.clearthought.layout.TableLayout;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public class MessageComparisonPreferences extends AbstractPreferencesEditor {

    private static final ImageIcon ICON = GeneralGUIUtils.getIcon("com/talnoro/a3/a3GUI/images/a3Message.png");

    /**
     * Both schemes are keyed by ComparatorColourPreference preference keys, the same keys each
     * chooser returns from getPreferenceKey, which is how resetToColourScheme matches a colour to
     * a chooser.
     */
    private static Map<String, Color> PASTEL_COLOUR_SCHEME;
    private static Map<String, Color> VIBRANT_COLOUR_SCHEME;

    static {
        // Runs once when the class loads, so both maps are filled before any instance can press a
        // reset button.
        setupGHTesterColourScheme();
        setupIntegraColourScheme();
    }

    /**
     * Each of the five keys used in createColourComponents gets an entry here, so a lookup from
     * resetToColourScheme finds a colour for every chooser.
     */
    private static void setupIntegraColourScheme() {
        VIBRANT_COLOUR_SCHEME = new HashMap<String, Color>();
        VIBRANT_COLOUR_SCHEME.put(ComparatorColourPreference.ADDED_PREFERENCE.getPreferenceKey(),
            SharedColors.GOLD);
        VIBRANT_COLOUR_SCHEME.put(ComparatorColourPreference.REMOVED_PREFERENCE.getPreferenceKey(),
            Color.RED);
        VIBRANT_COLOUR_SCHEME.put(ComparatorColourPreference.MODIFIED_PREFERENCE.getPreferenceKey(),
            SharedColors.DARK_OLIVE_GREEN);
        VIBRANT_COLOUR_SCHEME.put(ComparatorColourPreference.MOVED_PREFERENCE.getPreferenceKey(),
            Color.BLUE);
        VIBRANT_COLOUR_SCHEME.put(ComparatorColourPreference.IGNORED_PREFERENCE.getPreferenceKey(),
            SharedColors.SILVER);
    }

    /**
     * Holds the same five keys as the vibrant map with softer colours; both maps must keep this
     * same key set for a reset to cover every chooser.
     */
    private static void setupGHTesterColourScheme() {
        PASTEL_COLOUR_SCHEME = new HashMap<String, Color>();
        PASTEL_COLOUR_SCHEME.put(ComparatorColourPreference.ADDED_PREFERENCE.getPreferenceKey(),
            SharedColors.PASTEL_ORANGE);
        PASTEL_COLOUR_SCHEME.put(ComparatorColourPreference.REMOVED_PREFERENCE.getPreferenceKey(),
            SharedColors.PASTEL_RED);
        PASTEL_COLOUR_SCHEME.put(ComparatorColourPreference.MODIFIED_PREFERENCE.getPreferenceKey(),
            SharedColors.PASTEL_GREEN);
        PASTEL_COLOUR_SCHEME.put(ComparatorColourPreference.MOVED_PREFERENCE.getPreferenceKey(),
            SharedColors.PASTEL_BLUE);
        PASTEL_COLOUR_SCHEME.put(ComparatorColourPreference.IGNORED_PREFERENCE.getPreferenceKey(),
            SharedColors.LIGHT_SILVER);
    }

    /**
     * Created only when getComponent first builds the reset panel, so both stay null until then.
     */
    private JButton resetToPastelScheme;
    private JButton resetToVibrantScheme;

    private JPanel component;

    /**
     * Filled by createColourComponents in a fixed order, which also fixes the row order of the
     * colour panel.
     */
    private List<PreferenceColorChooser> colourChoosers;

    private JCheckBox m_rulesCachePreference = null;

    private JCheckBox m_dontLoopThroughDifferences = null;

    private JCheckBox m_alwaysApplyChanges = null;
    /**
     * Final, so it is assigned directly in the constructor; the other checkboxes are assigned
     * inside their initializer methods.
     */
    private final JCheckBox m_alwaysKeepRepairsCheckBox;

    /**
     * Order matters: the choosers list must exist before
     * registerChoosersWithEditorPreferenceChanged iterates it, and every checkbox must be built
     * before getComponent adds it to the layout.
     */
    public MessageComparisonPreferences() {
        super();

        m_alwaysKeepRepairsCheckBox = X_buildAlwaysKeepRepairsCheckBox();
        createColourComponents();
        registerChoosersWithEditorPreferenceChanged();
        X_initializeRulesCachePreferences();
        X_initializeDifferenceNavigationPreferences();
        X_initializeAlwaysPromptToSavePreference();
    }

    /**
     * Builds up the UI for the preference and loads it with the current
     * preference from the workspace.
     */
    private void X_initializeRulesCachePreferences() {

        // The action fires the change event on each click so the surrounding preferences editor
        // learns there are unsaved edits.
        m_rulesCachePreference = new JCheckBox(new AbstractAction(GHMessages.MessageComparisonPreferences_alwaysRetainRule) {
            @Override
            public void actionPerformed(ActionEvent e) {
                firePreferencesChanged(MessageComparisonPreferences.this);
            }
        });

        // Boolean.valueOf returns true only for the string "true" in any letter case, so a stored
        // "yes" leaves the box cleared, as does a missing key, which falls back to "false".
        String savedPreference = WorkspacePreferences.getInstance()
            .getPreference("rulecache.overwrite.user.preference", Boolean.FALSE.toString());
        m_rulesCachePreference.setSelected(Boolean.valueOf(savedPreference));
    }

    /**
     * Builds up the UI for the preference and loads it with the current
     * preference from the workspace.
     */
    private void X_initializeDifferenceNavigationPreferences() {

        m_dontLoopThroughDifferences = new JCheckBox(new AbstractAction(GHMessages.MessageComparisonPreferences_doNotLoop) {
            @Override
            public void actionPerformed(ActionEvent e) {
                firePreferencesChanged(MessageComparisonPreferences.this);
            }
        });

        // Unlike the other three options this key defaults to "true", so with nothing stored the
        // box starts ticked.
        String savedPreference = WorkspacePreferences.getInstance()
            .getPreference("Workspace.Comparison.loopdifferences", Boolean.TRUE.toString());
        m_dontLoopThroughDifferences.setSelected(Boolean.valueOf(savedPreference));
    }

    /**
     * Builds up the UI for the preference and loads it with the current
     * preference from the workspace.
     */
    private void X_initializeAlwaysPromptToSavePreference() {
        m_alwaysApplyChanges = new JCheckBox(new AbstractAction(GHMessages.MessageComparisonPreferences_alwaysApplyChanges) {
            @Override
            public void actionPerformed(ActionEvent e) {
                firePreferencesChanged(MessageComparisonPreferences.this);
            }

        });

        // Read as a string here; applyChanges writes the same key back from the checkbox state.
        String savedPreference = WorkspacePreferences.getInstance()
            .getPreference("Workspace.Comparison.ApplyChanges", Boolean.FALSE.toString());
        m_alwaysApplyChanges.setSelected(Boolean.valueOf(savedPreference));
    }

    /**
     * Returns the checkbox instead of assigning a field, so the constructor can assign the final
     * field itself.
     */
    private JCheckBox X_buildAlwaysKeepRepairsCheckBox() {
        JCheckBox checkBox = new JCheckBox(new AbstractAction(GHMessages.MessageComparisonPreferences_alwaysKeepRepair) {
            @Override
            public void actionPerformed(ActionEvent e) {
                firePreferencesChanged(MessageComparisonPreferences.this);
            }
        });

        String alwaysKeepRepairs = WorkspacePreferences.getInstance()
                .getPreference("comparator.alwaysKeepRepairs", Boolean.FALSE.toString());
        checkBox.setSelected(Boolean.valueOf(alwaysKeepRepairs));
        return checkBox;
    }

    private void registerChoosersWithEditorPreferenceChanged() {
        // The final loop variable lets each anonymous listener capture its own chooser; every
        // listener only signals a change and saves nothing.
        for (final PreferenceColorChooser colourChooser : colourChoosers) {
            colourChooser.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    firePreferencesChanged(MessageComparisonPreferences.this);
                }
            });
        }
    }

    private void createColourComponents() {
        colourChoosers = new ArrayList<>();

        createColourChooser(ComparatorColourPreference.ADDED_PREFERENCE);
        createColourChooser(ComparatorColourPreference.REMOVED_PREFERENCE);
        createColourChooser(ComparatorColourPreference.MODIFIED_PREFERENCE);
        createColourChooser(ComparatorColourPreference.MOVED_PREFERENCE);
        createColourChooser(ComparatorColourPreference.IGNORED_PREFERENCE);
    }

    private void createColourChooser(ComparatorColourPreference preference) {
        colourChoosers.add(new PreferenceColorChooser(preference.getPreferenceKey(), preference
            .getDescription(), preference.getDefaultColor()));
    }

    /**
     * Saves each colour through the chooser's own saveToPreference, then each checkbox state as
     * "true" or "false" under the same keys read at construction.
     */
    @Override
    public void applyChanges() {

        for (PreferenceColorChooser colourChooser : colourChoosers) {
            colourChooser.saveToPreference();
        }

        WorkspacePreferences.getInstance().setPreference("rulecache.overwrite.user.preference",
            Boolean.valueOf(m_rulesCachePreference.isSelected()).toString());

        WorkspacePreferences.getInstance().setPreference("Workspace.Comparison.loopdifferences",
            Boolean.valueOf(m_dontLoopThroughDifferences.isSelected()).toString());

        WorkspacePreferences.getInstance().setPreference("Workspace.Comparison.ApplyChanges",
            Boolean.valueOf(m_alwaysApplyChanges.isSelected()).toString());

        WorkspacePreferences.getInstance().setPreference(
                "comparator.alwaysKeepRepairs",
                Boolean.valueOf(m_alwaysKeepRepairsCheckBox.isSelected()).toString());
    }

    @Override
    public JPanel getComponent() {

        // Built lazily and cached, so repeated calls return the same panel and the reset buttons
        // are created only once.
        if (component == null) {
            // One filling column and six preferred-height rows, one for each component placed at
            // cells "0,0" through "0,5"; adding another component needs another row here.
            double[][] sizes = { { TableLayout.FILL }, { TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED } };
            TableLayout tableLayout = new TableLayout(sizes);

            tableLayout.setVGap(5);
            component = new JPanel(tableLayout);
            component.add(buildColourChooserPanel(), "0,0");
            component.add(buildResetButtonsPanel(), "0,1");
            component.add(buildLoopErrorsPanel(), "0,2");
            component.add(m_rulesCachePreference, "0,3");
            component.add(m_alwaysApplyChanges, "0,4");
            component.add(m_alwaysKeepRepairsCheckBox, "0,5");
        }

        return component;
    }

    private JPanel buildResetButtonsPanel() {
        // Two equal filling columns for the buttons with a fixed 5-pixel column between them,
        // which is why the second button goes in column 2.
        double[][] sizes = { { TableLayout.FILL, 5, TableLayout.FILL }, { TableLayout.PREFERRED } };

        JPanel panel = new JPanel(new TableLayout(sizes));

        panel.setBorder(new TitledBorder(GHMessages.MessageComparisonPreferences_resetToColourScheme));

        resetToPastelScheme = new JButton(GHMessages.MessageComparisonPreferences_pastel);
        resetToPastelScheme.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                resetToColourScheme(MessageComparisonPreferences.PASTEL_COLOUR_SCHEME);
            }
        });

        resetToVibrantScheme = new JButton(GHMessages.MessageComparisonPreferences_vibrant);
        resetToVibrantScheme.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                resetToColourScheme(MessageComparisonPreferences.VIBRANT_COLOUR_SCHEME);
            }
        });

        panel.add(resetToPastelScheme, "0,0");
        panel.add(resetToVibrantScheme, "2,0");

        return panel;
    }

    private Component buildLoopErrorsPanel() {
        double[][] sizes = { { TableLayout.PREFERRED }, { TableLayout.PREFERRED } };
        JPanel panel = new JPanel(new TableLayout(sizes));
        panel.setBorder(new TitledBorder(GHMessages.MessageComparisonPreferences_navigation));
        panel.add(m_dontLoopThroughDifferences, "0,0");
        return panel;
    }

    /**
     * Sets each chooser to the colour the scheme maps its key to; nothing is persisted here, since
     * only applyChanges writes the colours.
     */
    private void resetToColourScheme(Map<String, Color> colourScheme) {
        for (PreferenceColorChooser colourChooser : colourChoosers) {
            colourChooser.setSelectedColor(colourScheme.get(colourChooser.getPreferenceKey()));
        }
    }

    private JPanel buildColourChooserPanel() {
        // Column 0 holds the description label and column 1 the chooser; the row array is sized
        // from the chooser list, giving each chooser one row.
        double[][] size = { { TableLayout.PREFERRED, TableLayout.FILL }, buildTableLayoutRowsForChoosers() };
        TableLayout tableLayout = new TableLayout(size);
        tableLayout.setHGap(5);
        tableLayout.setVGap(5);

        JPanel panel = new JPanel(tableLayout);
        panel.setBorder(new TitledBorder(GHMessages.MessageComparisonPreferences_colour));

        // With five choosers the cells run from "0,0" and "1,0" down to "0,4" and "1,4".
        int row = 0;
        for (PreferenceColorChooser colourChooser : colourChoosers) {
            panel.add(new JLabel(colourChooser.getDescription()), "0," + row);
            panel.add(colourChooser, "1," + row);
            row++;
        }

        return panel;
    }

    /**
     * Puts one TableLayout.PREFERRED entry per chooser; five choosers give an array of length
     * five, matching the rows filled in buildColourChooserPanel.
     */
    private double[] buildTableLayoutRowsForChoosers() {
        double[] rows = new double[colourChoosers.size()];

        for (int i = 0; i < colourChoosers.size(); i++) {
            rows[i] = TableLayout.PREFERRED;
        }
        return rows;
    }

    @Override
    public String getDescription() {
        return GHMessages.MessageComparisonPreferences_messageComparison;
    }

    @Override
    public Icon getIcon() {
        return ICON;
    }
}
