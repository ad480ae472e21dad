/*
 * Builds a Swing preferences page for schema analysis flags, the rebuild-on-save choice, schema
 * library autosave and record grouping colours, reading each from the WorkspacePreferences
 * singleton and writing it back in applyChanges. The constructor must build the component first so
 * the radio buttons exist. It then fills the widgets from stored values, and only afterwards
 * attaches listeners that call firePreferencesChanged. A cache section shows counts from the
 * SchemaStore singleton and lets the user clear the store at once, outside the apply step. Static
 * getters let callers read the saved grouping colours with their defaults.
 */
package com.talnoro.ghTester.gui.workspace.preferences;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.preferences.AbstractPreferencesEditor;
import com.talnoro.preferences.PreferenceConstants;
import com.talnoro.preferences.WorkspacePreferences;
import com.talnoro.schema.SchemaProvider;
import com.talnoro.schema.SchemaStore;
import com.talnoro.utils.genericGUI.ColorChooserButton;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import info.clearthought.layout.TableLayout;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.MessageFormat;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Preferences editor for schema analysis, the schema cache, rebuilding on save,
 * the schema library and record layout colours.
 */
public class SchemaPreferences extends AbstractPreferencesEditor {

    /**
     * Keys and defaults for the record grouping colours. The constructor and the static getters
     * use the same defaults, so an unset key gives the same colour everywhere.
     */
    public static final String WORKSPACE_RECORD_GROUPING_BG_COLOR = "Workspace.recordGroupingColorBg";
    public static final String WORKSPACE_RECORD_GROUPING_TEXT_COLOR = "Workspace.recordGroupingColorText";
    public static final Color DEFAULT_GROUPING_BG_COLOR = Color.decode("#aaeeff");
    public static final Color DEFAULT_GROUPING_TEXT_COLOR = Color.BLACK;

    /**
     * A string describing the purpose of this panel.
     */
    private static String DESCRIPTION = GHMessages.SchemaPreferences_schema;

    /**
     * Keys under which applyChanges stores the two analysis flags as the text true or false, and
     * the rebuild choice as one of the PreferenceConstants values.
     */
    public static final String SCHEMA_VALIDATION = "XML.xmlValidation";
    public static final String SCHEMA_SUPPORT = "schema.support";
    public static final String REBUILD_WHEN_SAVING = "schema.refresh.saving";

    /**
     * Read-only labels for the schema store's schema count and size. X_updateCachedValues
     * refreshes them; applyChanges does not.
     */
    private final JLabel m_jlCachedFiles = new JLabel();
    private final JLabel m_jlCachedSize = new JLabel();

    private final JCheckBox m_autoSaveInSchemaLibrary = new JCheckBox(GHMessages.SchemaPreferences_autoSave, false);
    private final ColorChooserButton m_ccbRecordGroupingBg = new ColorChooserButton(DEFAULT_GROUPING_BG_COLOR);
    private final ColorChooserButton m_ccbRecordGroupingText = new ColorChooserButton(DEFAULT_GROUPING_TEXT_COLOR);

    /**
     * Built lazily by getComponent and null until its first call.
     */
    private JPanel m_component;
    private SchemaAnalysisSettingsPanel m_schemaSettingsPanel;

    /**
     * Created inside getComponent, so they stay null until it runs, yet both the constructor and
     * applyChanges dereference them.
     */
    private JRadioButton m_rebuildAlways, m_rebuildNever, m_rebuildPrompt;

    /**
     * Create a new SchemaPreferences
     */
    public SchemaPreferences(final SchemaProvider schemaProvider) {
        // Must come first: it creates the rebuild radio buttons used below, which would otherwise
        // still be null at the setSelected calls.
        getComponent();
        X_updateCachedValues();

        // Boolean.valueOf gives false for a null or any text other than true (ignoring case), so
        // an unset key passes false to the panel.
        X_getSchemaSettingsPanel().setSchemaValidity(
                Boolean.valueOf(
                        WorkspacePreferences.getInstance().getPreference(SCHEMA_VALIDATION)));

        X_getSchemaSettingsPanel().setSchemaSupport(
                Boolean.valueOf(
                        WorkspacePreferences.getInstance().getPreference(SCHEMA_SUPPORT)));

        // Falls back to the same default colour the button was created with.
        m_ccbRecordGroupingBg.setSelectedColor(
                WorkspacePreferences.getInstance().getColourPreference(WORKSPACE_RECORD_GROUPING_BG_COLOR, DEFAULT_GROUPING_BG_COLOR));

        m_ccbRecordGroupingText.setSelectedColor(
                WorkspacePreferences.getInstance().getColourPreference(WORKSPACE_RECORD_GROUPING_TEXT_COLOR, DEFAULT_GROUPING_TEXT_COLOR));

        final String refreshChoice =
                WorkspacePreferences.getInstance().getPreference(REBUILD_WHEN_SAVING);
        // An unset or unrecognised value matches no branch and leaves the Prompt button that
        // getComponent preselected. For example, a stored ALWAYS selects m_rebuildAlways, and the
        // ButtonGroup deselects Prompt.
        if (refreshChoice != null) {
            if (refreshChoice.equals(PreferenceConstants.ALWAYS)) {
                m_rebuildAlways.setSelected(true);
            } else if (refreshChoice.equals(PreferenceConstants.NEVER)) {
                m_rebuildNever.setSelected(true);
            } else if (refreshChoice.equals(PreferenceConstants.PROMPT)) {
                m_rebuildPrompt.setSelected(true);
            }
        }

        // Literal key also written in applyChanges, so the two strings must stay identical.
        final boolean autoSave =
                Boolean.valueOf(WorkspacePreferences.getInstance().getPreference("schema.library.autosave"));

        m_autoSaveInSchemaLibrary.setSelected(autoSave);



        // A single shared listener turns a click on the autosave box or on either colour button
        // into a preferences-changed event for this editor.
        final ActionListener actionListener = new ActionListener() {

            public void actionPerformed(ActionEvent arg0) {
                firePreferencesChanged(SchemaPreferences.this);
            }
        };
        m_autoSaveInSchemaLibrary.addActionListener(actionListener);
        m_ccbRecordGroupingBg.addActionListener(actionListener);
        m_ccbRecordGroupingText.addActionListener(actionListener);

        // Registered only after the values above are loaded, so the initial setSchemaValidity and
        // setSchemaSupport calls are not reported as user edits.
        X_getSchemaSettingsPanel().addItemListener(new ItemListener() {

            @Override
            public void itemStateChanged(final ItemEvent e) {
                firePreferencesChanged(SchemaPreferences.this);
            }
        });
    }

    @Override
    public String getDescription() {
        return DESCRIPTION;
    }

    @Override
    public Icon getIcon() {
        return GeneralGUIUtils.getIcon("com/talnoro/ghTester/schema/books.png");
    }

    @Override
    public void applyChanges() {
        // Flags are stored as text through Boolean.toString, matching the Boolean.valueOf parsing
        // in the constructor.
        WorkspacePreferences.getInstance().setPreference(SCHEMA_VALIDATION, Boolean.toString(X_getSchemaSettingsPanel().isSchemaValidity()));

        WorkspacePreferences.getInstance().setPreference(SCHEMA_SUPPORT, Boolean.toString(X_getSchemaSettingsPanel().isSchemaSupport()));

        final Color groupingColorBg = m_ccbRecordGroupingBg.getSelectedColor();
        WorkspacePreferences.getInstance().setColorPreference(WORKSPACE_RECORD_GROUPING_BG_COLOR, groupingColorBg);
        final Color groupingColorText = m_ccbRecordGroupingText.getSelectedColor();
        WorkspacePreferences.getInstance().setColorPreference(WORKSPACE_RECORD_GROUPING_TEXT_COLOR, groupingColorText);

        // Because Prompt is preselected inside a ButtonGroup, one button is normally selected and
        // exactly one branch writes the key.
        if (m_rebuildAlways.isSelected()) {
            WorkspacePreferences.getInstance().setPreference(SchemaPreferences.REBUILD_WHEN_SAVING, PreferenceConstants.ALWAYS);
        } else if (m_rebuildNever.isSelected()) {
            WorkspacePreferences.getInstance().setPreference(SchemaPreferences.REBUILD_WHEN_SAVING, PreferenceConstants.NEVER);
        } else if (m_rebuildPrompt.isSelected()) {
            WorkspacePreferences.getInstance().setPreference(SchemaPreferences.REBUILD_WHEN_SAVING, PreferenceConstants.PROMPT);
        }

        WorkspacePreferences.getInstance().setPreference("schema.library.autosave", Boolean.toString(m_autoSaveInSchemaLibrary.isSelected()));
    }

    /**
     * Get the GUI component for this panel
     *
     * @return The GUI Component.
     */
    @Override
    public JPanel getComponent() {
        if (m_component == null) {
            // One fill-width column. Rows 0, 2, 4, 6 and 8 hold the five sections, and rows 1, 3,
            // 5 and 7 are 5-pixel gaps. Constraint strings below read column,row.
            double[][] size = { { TableLayout.FILL }, { TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED,5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED } };
            m_component = new JPanel(new TableLayout(size));

            // Columns 0, 2 and 4 hold captions, values and the Clear button, with 20- and 15-pixel
            // gaps between them. Rows 0 and 2 hold the file count line and the size line.
            double[][] cacheSize = { { TableLayout.PREFERRED, 20, TableLayout.PREFERRED, 15, TableLayout.PREFERRED}, { TableLayout.PREFERRED, 5, TableLayout.PREFERRED } };
            JPanel cachePanel = new JPanel(new TableLayout(cacheSize));
            cachePanel.setBorder(BorderFactory.createTitledBorder(GHMessages.SchemaPreferences_cache));
            cachePanel.add(new JLabel(GHMessages.SchemaPreferences_cachedFiles), "0,0");
            cachePanel.add(m_jlCachedFiles, "2,0");
            cachePanel.add(new JLabel(GHMessages.SchemaPreferences_size), "0,2");
            cachePanel.add(m_jlCachedSize, "2,2");
            cachePanel.add(new JButton(new ClearAction(GHMessages.SchemaPreferences_clear)), "4,2");

            double[][] schemaSize = { {TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED }, { TableLayout.PREFERRED } };
            JPanel rebuildPanel = new JPanel(new TableLayout(schemaSize));
            rebuildPanel.setBorder(BorderFactory.createTitledBorder(GHMessages.SchemaPreferences_rebuildwhenSaving));
            final ButtonGroup g = new ButtonGroup();
            m_rebuildAlways = new JRadioButton(PreferenceConstants.ALWAYS);
            m_rebuildNever  = new JRadioButton(PreferenceConstants.NEVER);
            m_rebuildPrompt = new JRadioButton(PreferenceConstants.PROMPT);
            g.add(m_rebuildAlways);
            g.add(m_rebuildNever);
            g.add(m_rebuildPrompt);

            // Default selection, kept when no stored rebuild choice matches in the constructor.
            m_rebuildPrompt.setSelected(true);

            rebuildPanel.add(m_rebuildAlways, "0,0");
            rebuildPanel.add(m_rebuildNever, "2,0");
            rebuildPanel.add(m_rebuildPrompt, "4,0");

            double[][] librarySize = {{ TableLayout.PREFERRED }, { TableLayout.PREFERRED } };
            JPanel schemaLibraryPanel = new JPanel(new TableLayout(librarySize));
            schemaLibraryPanel.setBorder(BorderFactory.createTitledBorder(GHMessages.SchemaPreferences_schemaLibrary));
            schemaLibraryPanel.add(m_autoSaveInSchemaLibrary, "0,0");

            // Reuses size for a one-row strip with label, button, label, button in columns 0, 2, 4
            // and 6. The trailing FILL column 7 takes the spare width, so the buttons keep their
            // preferred size.
            size = new double[][]{{ TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, TableLayout.FILL }, { TableLayout.PREFERRED } };
            JPanel recordLayout = new JPanel(new TableLayout(size));
            recordLayout.setBorder(BorderFactory.createTitledBorder(GHMessages.SchemaPreferences_recordLayout));
            recordLayout.add(new JLabel(GHMessages.SchemaPreferences_groupingBg), "0,0");
            recordLayout.add(m_ccbRecordGroupingBg, "2,0");
            recordLayout.add(new JLabel(GHMessages.SchemaPreferences_proupingText), "4,0");
            recordLayout.add(m_ccbRecordGroupingText, "6,0");

            // Added in the order of the content rows reserved by the outer layout.
            m_component.add(X_getSchemaSettingsPanel(), "0,0");
            m_component.add(cachePanel, "0,2");
            m_component.add(rebuildPanel, "0,4");
            m_component.add(schemaLibraryPanel, "0,6");
            m_component.add(recordLayout, "0,8");
        }
        return m_component;
    }

    /**
     * Lazily created so that the constructor and getComponent, whichever asks first, share one
     * panel instance.
     */
    private SchemaAnalysisSettingsPanel X_getSchemaSettingsPanel() {
        if (m_schemaSettingsPanel == null) {
            m_schemaSettingsPanel = new SchemaAnalysisSettingsPanel();
            m_schemaSettingsPanel.setBorder(BorderFactory.createTitledBorder(GHMessages.SchemaPreferences_analysisSetting));
        }
        return m_schemaSettingsPanel;
    }

    private void X_updateCachedValues() {
        final SchemaStore store = SchemaStore.getSchemaStore();
        m_jlCachedFiles.setText(String.valueOf(store.getNumOfSchemas()));
        // Integer division truncates to whole kilobytes, so 1536 bytes shows as 1 and anything
        // under 1024 bytes shows as 0. MessageFormat then inserts the number into the localised
        // pattern.
        m_jlCachedSize.setText(MessageFormat.format(GHMessages.SchemaPreferences_kb, String.valueOf(store.getNumOfBytesForStorage()/1024)));
    }

    /**
     * Button action that empties the schema store immediately, independent of applyChanges.
     */
    private class ClearAction extends AbstractAction {

        public ClearAction(final String title) {
            super(title);
        }

        @Override
        public void actionPerformed(final ActionEvent e) {
            final SchemaStore store = SchemaStore.getSchemaStore();
            store.destroy();
            // Re-reads the store so the labels show the count and size after clearing.
            X_updateCachedValues();
        }
    };

    /**
     * Reads the saved value rather than the editor's unapplied choice, using the same default as
     * the editor.
     */
    public static Color getGroupingColorBg() {
        return WorkspacePreferences.getInstance().getColourPreference(WORKSPACE_RECORD_GROUPING_BG_COLOR, DEFAULT_GROUPING_BG_COLOR);
    }

    public static Color getGroupingColorText() {
        return WorkspacePreferences.getInstance().getColourPreference(WORKSPACE_RECORD_GROUPING_TEXT_COLOR, DEFAULT_GROUPING_TEXT_COLOR);
    }

}
