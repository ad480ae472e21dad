/*
 * Edits how message trees are expanded and matched: an expansion depth, a smart expansion flag,
 * the field-node settings held by MessageFieldNodeSettingsPanel, an optional-field limit, and a
 * link, copy or prompt choice for message import. The constructor builds the layout first and then
 * loads every widget from WorkspacePreferences, so the radio buttons are already in the button
 * group when the stored import choice is selected. Edits to the text field and the settings panel
 * signal a change, and applyChanges writes the values back under the same keys.
 */
package com.talnoro.ghTester.gui.workspace.preferences;

import com.talnoro.a3.a3utils.MessageFieldNodeSettingsPanel;
import com.talnoro.ghTester.gui.IntegerTextField;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.resources.gui.messageactioneditor.WorkspaceSettings;
import com.talnoro.preferences.AbstractPreferencesEditor;
import com.talnoro.preferences.WorkspacePreferences;
import com.talnoro.schema.mapping.MessageFieldNodeSettings;
import com.talnoro.swing.DocumentListenerAllAdapter;
import com.talnoro.swing.SwingFactory;
import com.talnoro.utils.GeneralUtils;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.ImageRegistry;
import com.talnoro.utils.genericGUI.SharedImages;

import info.clearthought.layout.TableLayout;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;

public class MessagePreferences extends AbstractPreferencesEditor {



    private static final boolean SMART_EXPANSION_DEFAULT = true;


    public static final String MESSAGE_EXPANSION_LEVEL_DEFAULT = "6";
    public static final String MESSAGE_EXPANSION_LEVEL_PROPERTY = "Workspace.messageExpansionLevel";

    public static final String ENABLE_SMART_EXPANSION_PROPERTY = "Workspace.enableSmartExpansion";

    public static final String MESSAGE_IMPORT_PREF = "Workspace.message.import.pref";

    /**
     * Passed to the settings panel when it is built and used again as the property name that the
     * listener in setupComponents watches.
     */
    private static final String MFNS_CHANGED = " mfns changed";

    /**
     * Formatted once with Integer.MAX_VALUE as the message argument, then shared by the field's
     * error tooltip and the label's tooltip.
     */
    private static final String EXPANSION_TOOLTIP = MessageFormat.format(GHMessages.MessagePreferences_defineDefaultDepth, Integer.MAX_VALUE);

    private static final ImageIcon ICON = ImageRegistry.getImage(SharedImages.MESSAGE);

    private final JPanel component;

    private final MessageFieldNodeSettingsPanel mfnSettingsPanel = new MessageFieldNodeSettingsPanel(MFNS_CHANGED, true);

    /**
     * Overrides only the tooltip shown for an invalid entry, reusing EXPANSION_TOOLTIP.
     */
    private final JTextField expansionLevelTextField = new IntegerTextField(){
        @Override
        protected String getErrorToolTipText() {
            return EXPANSION_TOOLTIP;
        }
    };
    private final JCheckBox smartExpansion = new JCheckBox(GHMessages.MessagePreferences_enableSmartExpansionButtonText);

    /**
     * Groups the three import radio buttons added by buildButton; each button's action command is
     * an ImportTypePref name.
     */
    private final ButtonGroup buttonGroup = new ButtonGroup();


    /**
     * Field initializers have already created the widgets, so build can place them;
     * setupComponents must come after build because it selects a radio button that must already be
     * in buttonGroup.
     */
    public MessagePreferences() {
        component = build();
        setupComponents();
    }

    @Override
    public Icon getIcon() {
        return ICON;
    }

    @Override
    public String getDescription() {
        return GHMessages.MessagePreferences_message;
    }

    /**
     * The expansion level is stored as the raw text of the field, and the import choice as the
     * selected radio button's action command under the ImportTypePref class name key.
     */
    @Override
    public void applyChanges() {
        applySettingsToPreferences(mfnSettingsPanel.getValue());
        WorkspacePreferences.getInstance().setPreference("Workspace.optionalFieldLimit", mfnSettingsPanel.getMaximumOptionalFieldsLimit());

        WorkspacePreferences.getInstance().setPreference(MESSAGE_EXPANSION_LEVEL_PROPERTY, expansionLevelTextField.getText());
        WorkspacePreferences.getInstance().setPreference(ENABLE_SMART_EXPANSION_PROPERTY, smartExpansion.isSelected());

        WorkspacePreferences.getInstance().setPreference(ImportTypePref.class.getName(), GeneralGUIUtils.getButtonSelection(buttonGroup, ImportTypePref.class));
    }

    @Override
    public JPanel getComponent() {
        return component;
    }

    /**
     * Static, so a settings object can be persisted without an editor instance. Six flags are
     * written as "true" or "false" strings, and three of them, anyOrder, ignoreNonPresent and
     * ignoreExtra, are also copied into JVM system properties, where any code in the process
     * reading them sees the new values at once.
     */
    public static void applySettingsToPreferences(MessageFieldNodeSettings settings) {
        boolean includeTextNodes = settings.isIncludeTextNodes();
        boolean includeOptionalFields = settings.isIncludeOptionalFields();
        boolean accept = settings.isAnyOrder();
        boolean igMiss = settings.isIgnoreMissing();
        boolean igAdd = settings.isIgnoreAdditional();
        boolean valTime = settings.isEnableTimeBasedValidation();

        WorkspacePreferences instance = WorkspacePreferences.getInstance();
        instance.setPreference("schema.utils.includeTextNodes", Boolean.toString(includeTextNodes));
        instance.setPreference("schema.utils.includeOptionalFields", Boolean.toString(includeOptionalFields));
        instance.setPreference("anyOrder", Boolean.toString(accept));
        instance.setPreference("ignoreNonPresent", Boolean.toString(igMiss));
        instance.setPreference("ignoreExtra", Boolean.toString(igAdd));
        instance.setPreference("validate.timeBasedFields", Boolean.toString(valTime));

        System.setProperty("anyOrder", Boolean.toString(accept));
        System.setProperty("ignoreNonPresent", Boolean.toString(igMiss));
        System.setProperty("ignoreExtra", Boolean.toString(igAdd));
    }

    private void setupComponents() {
        // Falls back to "6" when no level is stored.
        expansionLevelTextField.setText(WorkspacePreferences.getInstance().getPreference(MESSAGE_EXPANSION_LEVEL_PROPERTY, MESSAGE_EXPANSION_LEVEL_DEFAULT));
        // The adapter's update callback fires the change event for document edits, so typing in
        // the field marks the page as edited.
        expansionLevelTextField.getDocument().addDocumentListener(new DocumentListenerAllAdapter() {
            @Override
            public void update(DocumentEvent e) {
                firePreferencesChanged(MessagePreferences.this);
            }
        });

        ActionListener changedListener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                firePreferencesChanged(MessagePreferences.this);
            }
        };

        expansionLevelTextField.addActionListener(changedListener);

        mfnSettingsPanel.setValue( WorkspaceSettings.getInstance() );
        // The optional-field limit falls back to 1000 when unset.
        mfnSettingsPanel.setMaximumOptionalFieldsLimit(WorkspacePreferences.getInstance().getPreference("Workspace.optionalFieldLimit", 1000));

        mfnSettingsPanel.addPropertyChangeListener(MFNS_CHANGED, new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                firePreferencesChanged(MessagePreferences.this);
                }
        });

        // Reads the stored enum name, converts it with getEnumForName using
        // ImportTypePref.getDefault() as the fallback, and selects the radio button whose action
        // command equals that name.
        GeneralGUIUtils.setButtonSelection(buttonGroup, GeneralUtils.getEnumForName(ImportTypePref.class, WorkspacePreferences.getInstance().getPreference(ImportTypePref.class.getName(), ImportTypePref.getDefault().name()), ImportTypePref.getDefault()).name());

        smartExpansion.setToolTipText(GHMessages.MessagePreferences_SmartExpansionTooltipText);
        // Falls back to SMART_EXPANSION_DEFAULT, which is true, when no value is stored.
        smartExpansion.setSelected(WorkspacePreferences.getInstance().getPreference(ENABLE_SMART_EXPANSION_PROPERTY, SMART_EXPANSION_DEFAULT));
    }



    private JPanel build() {
        // Columns are label, 5-pixel gap and filling field; the checkbox at "0,2,2,2" spans
        // columns 0 to 2 of row 2, below a 5-pixel gap row.
        JPanel msgTreePanel = new JPanel(new TableLayout(new double[][]{{TableLayout.PREFERRED, 5, TableLayout.FILL},{TableLayout.PREFERRED, 5, TableLayout.PREFERRED}}));
        JLabel expLbl = new JLabel(GHMessages.MessagePreferences_messageExpansionLevel);
        expLbl.setToolTipText(EXPANSION_TOOLTIP);
        msgTreePanel.add(expLbl, "0,0");
        msgTreePanel.add(expansionLevelTextField, "2,0");
        msgTreePanel.add(smartExpansion, "0,2,2,2");

        // One filling column and three content rows separated by 5-pixel gap rows, hence the cells
        // on rows 0, 2 and 4.
        JPanel panel= new JPanel(new TableLayout(new double[][]{{TableLayout.FILL},{TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED}}));
        panel.add(msgTreePanel, "0,0");
        panel.add(mfnSettingsPanel, "0,2");
        panel.add(buildImportComponent(), "0,4");

        return panel;
    }

    private Component buildImportComponent() {
        JPanel panel = new JPanel(new TableLayout(new double[][]{{TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED},{TableLayout.FILL}}));
        panel.setBorder(SwingFactory.createTitledBorder(GHMessages.MessagePreferences_messageImport));
        panel.add(buildButton(ImportTypePref.LINK, GHMessages.MessagePreferences_alwaysLink), "0,0");
        panel.add(buildButton(ImportTypePref.COPY, GHMessages.MessagePreferences_alwaysCopy), "2,0");
        panel.add(buildButton(ImportTypePref.PROMPT, GHMessages.MessagePreferences_alwaysPrompt), "4,0");
        return panel;
    }

    /**
     * The action command links the button to the enum name used by setupComponents and
     * applyChanges.
     */
    private AbstractButton buildButton(ImportTypePref type, String renderName) {
        AbstractButton button = new JRadioButton(renderName);
        button.setActionCommand(type.name());
        buttonGroup.add(button);
        return button;
    }




}
