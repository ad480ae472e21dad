/*
 * Provides the console page of the workspace preferences editor. The constructor loads each
 * console setting from the WorkspacePreferences singleton into its Swing control. It also wires
 * every control so that any edit calls firePreferencesChanged with this editor. getComponent lays
 * those same controls out once and reuses the panel. applyChanges writes each control's current
 * state back under the same keys, so edits stay pending in the controls until it is called.
 */
package com.talnoro.ghTester.gui.workspace.preferences;

import com.talnoro.ghTester.gui.IntegerTextField;
import com.talnoro.ghTester.gui.resourceviewer.LoggingPanel;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.runtime.ConsoleWriter;
import com.talnoro.preferences.AbstractPreferencesEditor;
import com.talnoro.preferences.WorkspacePreferences;
import com.talnoro.utils.genericGUI.ColorChooserButton;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.ToggleButtonEnablingMediator;

import info.clearthought.layout.TableLayout;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class ConsolePreferences extends AbstractPreferencesEditor {
    /**
     * Read without a default in the constructor, unlike the other keys; applyChanges stores the
     * cache size field's text as typed.
     */
    public static final String WORKSPACE_CONSOLE_CACHE_SIZE = "Workspace.console.cacheSize"; //$NON-NLS-1$
    /**
     * The two stored view values; the constructor selects the technical button only for an exact,
     * case-sensitive match of "tech", so "bus" or any other stored string selects the business
     * button.
     */
    public static final String WORKSPACE_CONSOLE_VIEW_VALUE_BUS = "bus"; //$NON-NLS-1$
    public static final String WORKSPACE_CONSOLE_VIEW_VALUE_TECH = "tech"; //$NON-NLS-1$
    public static final String WORKSPACE_CONSOLE_VIEW_DEFAULT = "tech"; //$NON-NLS-1$
    public static final String WORKSPACE_CONSOLE_VIEW = "Workspace.consoleView"; //$NON-NLS-1$
    public static final String WORKSPACE_CONSOLE_DEBUGGING_ENABLED = "Workspace.consoleDebuggingEnabled"; //$NON-NLS-1$
    public static final String WORKSPACE_CONSOLE_CONTEXT_ENABLED = "Workspace.consoleContextEnabled"; //$NON-NLS-1$
    public static final String WORKSPACE_CONSOLE_INFO_COLOR = "Workspace.consoleInfoColor"; //$NON-NLS-1$
    public static final String WORKSPACE_CONSOLE_WARNING_COLOR = "Workspace.consoleWarningColor"; //$NON-NLS-1$
    public static final String WORKSPACE_CONSOLE_SUCCESS_COLOR = "Workspace.consoleSuccessColor"; //$NON-NLS-1$
    public static final String WORKSPACE_CONSOLE_ERROR_COLOR = "Workspace.consoleErrorColor"; //$NON-NLS-1$
    public static final String WORKSPACE_CONSOLE_USE_CACHING = "Workspace.console.useCaching"; //$NON-NLS-1$

    /**
     * Boolean defaults are held as the strings "false" and "true", because these keys are read as
     * strings and parsed with Boolean.valueOf.
     */
    public static final String WORKSPACE_CONSOLE_DEBUGGING_ENABLED_DEFAULT = Boolean.toString(false);
    public static final String WORKSPACE_CONSOLE_CONTEXT_ENABLED_DEFAULT = Boolean.toString(true);
    public static final Color WORKSPACE_CONSOLE_INFO_COLOR_DEFAULT = Color.blue;
    public static final Color WORKSPACE_CONSOLE_WARNING_COLOR_DEFAULT = Color.orange;
    public static final Color WORKSPACE_CONSOLE_SUCCESS_COLOR_DEFAULT = Color.green.darker();
    public static final Color WORKSPACE_CONSOLE_ERROR_COLOR_DEFAULT = Color.red;
    public static final String WORKSPACE_CONSOLE_USE_CACHING_DEFAULT = "false"; //$NON-NLS-1$

    public static final String WORKSPACE_STUB_LOGGING_LEVEL = "Workspace.stubLoggingLevel"; //$NON-NLS-1$
    /**
     * Unlike the other defaults this is a ConsoleWriter.Level, so reading it resolves to a
     * different getPreference overload than the string-default calls.
     */
    public static final ConsoleWriter.Level WORKSPACE_STUB_LOGGING_LEVEL_DEFAULT = ConsoleWriter.Level.DEBUG;

    /**
     * Loaded once when the class initialises and shared by every instance through getIcon.
     */
    private static final ImageIcon ICON = GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/console.gif"); //$NON-NLS-1$

    private JPanel m_component;

    /**
     * Each colour button starts with its default colour, but the constructor replaces it with the
     * stored or default preference before the page is shown.
     */
    private final ColorChooserButton m_ccbError = new ColorChooserButton(WORKSPACE_CONSOLE_ERROR_COLOR_DEFAULT);
    private final ColorChooserButton m_ccbInfo = new ColorChooserButton(WORKSPACE_CONSOLE_INFO_COLOR_DEFAULT);
    private final ColorChooserButton m_ccbSuccess = new ColorChooserButton(WORKSPACE_CONSOLE_SUCCESS_COLOR_DEFAULT);
    private final ColorChooserButton m_ccbWarning = new ColorChooserButton(WORKSPACE_CONSOLE_WARNING_COLOR_DEFAULT);
    private final JCheckBox m_jcbEnableConsoleContext = new JCheckBox(GHMessages.ConsolePreferences_retainMessage);
    private final JCheckBox m_jcbEnableDebugging = new JCheckBox(GHMessages.ConsolePreferences_enableDEbugging);
    private final JRadioButton m_technicalButton = new JRadioButton(GHMessages.ConsolePreferences_technical);
    private final JRadioButton m_businessButton = new JRadioButton(GHMessages.ConsolePreferences_bussiness);

    JCheckBox m_jcbCachingEnabled = new JCheckBox(GHMessages.ConsolePreferences_removeExecess);
    JTextField m_jtfCacheSize = new IntegerTextField();

    /**
     * The combo's selection is cast to Enum in applyChanges, so its items must be enum constants.
     */
    private final JComboBox m_stubLogLevel = LoggingPanel.createLoggingCombo();

    public ConsolePreferences() {
        // One listener shared by every control that fires ActionEvents; each event reports this
        // editor as changed, whatever the control.
        ActionListener updateListener = new ActionListener() {

            @Override
            public void actionPerformed( ActionEvent e ) {
                firePreferencesChanged(ConsolePreferences.this);
            }
        };
        m_ccbError.addActionListener(updateListener);
        m_ccbInfo.addActionListener(updateListener);
        m_ccbSuccess.addActionListener(updateListener);
        m_ccbWarning.addActionListener(updateListener);
        m_jcbEnableConsoleContext.addActionListener(updateListener);
        m_jcbEnableDebugging.addActionListener(updateListener);
        m_technicalButton.addActionListener(updateListener);
        m_businessButton.addActionListener(updateListener);
        m_jcbCachingEnabled.addActionListener(updateListener);
        m_stubLogLevel.addActionListener(updateListener);

        // The text field needs a DocumentListener because typing fires no ActionEvent; each
        // inserted or removed character reports a change, so typing "250" fires three
        // notifications.
        m_jtfCacheSize.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void changedUpdate(DocumentEvent e) {
                firePreferencesChanged(ConsolePreferences.this);
            }

            @Override
            public void insertUpdate(DocumentEvent e) {
                firePreferencesChanged(ConsolePreferences.this);
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                firePreferencesChanged(ConsolePreferences.this);
            }
        });

        // Registers the caching checkbox as the controlling button and the cache size field as the
        // dependent component of an AND mediator.
        ToggleButtonEnablingMediator enabler = ToggleButtonEnablingMediator.createANDMediator();
        enabler.addButton(m_jcbCachingEnabled);
        enabler.addComponent(m_jtfCacheSize);

        final WorkspacePreferences prefs = WorkspacePreferences.getInstance();

        // Boolean.valueOf yields true only for "true" in any letter case; "yes", an empty string
        // or null all give false.
        m_jcbCachingEnabled.setSelected(Boolean.valueOf(prefs.getPreference(WORKSPACE_CONSOLE_USE_CACHING, WORKSPACE_CONSOLE_USE_CACHING_DEFAULT)));
        // The document listener is already attached, so non-empty text set here fires
        // firePreferencesChanged while the editor is still being constructed.
        m_jtfCacheSize.setText(prefs.getPreference(WORKSPACE_CONSOLE_CACHE_SIZE));

        m_ccbError.setSelectedColor(prefs.getColourPreference( WORKSPACE_CONSOLE_ERROR_COLOR, WORKSPACE_CONSOLE_ERROR_COLOR_DEFAULT ) );
        m_ccbSuccess.setSelectedColor(prefs.getColourPreference( WORKSPACE_CONSOLE_SUCCESS_COLOR, WORKSPACE_CONSOLE_SUCCESS_COLOR_DEFAULT ) );
        m_ccbWarning.setSelectedColor(prefs.getColourPreference( WORKSPACE_CONSOLE_WARNING_COLOR, WORKSPACE_CONSOLE_WARNING_COLOR_DEFAULT ) );
        m_ccbInfo.setSelectedColor(prefs.getColourPreference( WORKSPACE_CONSOLE_INFO_COLOR, WORKSPACE_CONSOLE_INFO_COLOR_DEFAULT ) );

        String contextEnabled = WorkspacePreferences.getInstance().getPreference( WORKSPACE_CONSOLE_CONTEXT_ENABLED, WORKSPACE_CONSOLE_CONTEXT_ENABLED_DEFAULT );
        m_jcbEnableConsoleContext.setSelected( Boolean.valueOf( contextEnabled ) );

        String debuggingEnabled = WorkspacePreferences.getInstance().getPreference( WORKSPACE_CONSOLE_DEBUGGING_ENABLED, WORKSPACE_CONSOLE_DEBUGGING_ENABLED_DEFAULT );
        m_jcbEnableDebugging.setSelected( Boolean.valueOf( debuggingEnabled ) );

        String view = WorkspacePreferences.getInstance().getPreference( WORKSPACE_CONSOLE_VIEW, WORKSPACE_CONSOLE_VIEW_DEFAULT );
        // JComboBox.setSelectedItem fires an ActionEvent, so this load also reaches the shared
        // update listener.
        m_stubLogLevel.setSelectedItem(WorkspacePreferences.getInstance().getPreference(WORKSPACE_STUB_LOGGING_LEVEL, WORKSPACE_STUB_LOGGING_LEVEL_DEFAULT));

        // Grouping makes the two radio buttons mutually exclusive, so applyChanges can decide the
        // view by testing the technical button alone.
        ButtonGroup group = new ButtonGroup();
        group.add( m_technicalButton );
        group.add( m_businessButton );
        // The constructor always selects exactly one button, so the group never starts with
        // neither selected.
        if( view.equals( WORKSPACE_CONSOLE_VIEW_VALUE_TECH ) ) {
            m_technicalButton.setSelected( true );
        }
        else {
            m_businessButton.setSelected( true );
        }

    }

    /**
     * Writes each control to its preference key; the order does not matter because every value
     * comes from the controls, not from earlier writes.
     */
    @Override
    public void applyChanges() {
        Color errorColor = m_ccbError.getSelectedColor();
        Color successColor = m_ccbSuccess.getSelectedColor();
        Color warningColor = m_ccbWarning.getSelectedColor();
        Color infoColor = m_ccbInfo.getSelectedColor();

        WorkspacePreferences.getInstance().setColorPreference(WORKSPACE_CONSOLE_ERROR_COLOR, errorColor);
        WorkspacePreferences.getInstance().setColorPreference( WORKSPACE_CONSOLE_SUCCESS_COLOR, successColor );
        WorkspacePreferences.getInstance().setColorPreference( WORKSPACE_CONSOLE_INFO_COLOR, infoColor );
        WorkspacePreferences.getInstance().setColorPreference( WORKSPACE_CONSOLE_WARNING_COLOR, warningColor );

        WorkspacePreferences.getInstance().setPreference( WORKSPACE_CONSOLE_CONTEXT_ENABLED, Boolean.toString( m_jcbEnableConsoleContext.isSelected() ) );
        WorkspacePreferences.getInstance().setPreference( WORKSPACE_CONSOLE_DEBUGGING_ENABLED, Boolean.toString( m_jcbEnableDebugging.isSelected() ) );
        // Stored through the Enum overload of setPreference, matching the Enum default used when
        // the level is read.
        WorkspacePreferences.getInstance().setPreference(WORKSPACE_STUB_LOGGING_LEVEL, (Enum) m_stubLogLevel.getSelectedItem());

        // Whenever technical is not selected the business value "bus" is written, which is the
        // only other state the group allows after construction.
        if( m_technicalButton.isSelected() ) {
            WorkspacePreferences.getInstance().setPreference( WORKSPACE_CONSOLE_VIEW, WORKSPACE_CONSOLE_VIEW_VALUE_TECH );
        }
        else {
            WorkspacePreferences.getInstance().setPreference( WORKSPACE_CONSOLE_VIEW, WORKSPACE_CONSOLE_VIEW_VALUE_BUS );
        }

        WorkspacePreferences.getInstance().setPreference(WORKSPACE_CONSOLE_USE_CACHING, Boolean.toString(m_jcbCachingEnabled.isSelected()));
        // The text is written whether or not caching is enabled, so an edited size persists while
        // the checkbox is cleared.
        WorkspacePreferences.getInstance().setPreference(WORKSPACE_CONSOLE_CACHE_SIZE, m_jtfCacheSize.getText());
    }

    /**
     * Builds the caching subpanel: the checkbox spans columns 0 to 4 on the first row, and the
     * second row holds a label, the size field in the filling column, and a trailing label.
     */
    private JPanel getConsoleCachePanel() {
        double[][] layout = {
                {TableLayout.PREFERRED, 5, TableLayout.FILL, 5, TableLayout.PREFERRED},
                {TableLayout.PREFERRED, 5, TableLayout.PREFERRED}
        };

        JPanel panel = new JPanel(new TableLayout(layout));

        panel.add(m_jcbCachingEnabled, "0,0,4,0"); //$NON-NLS-1$

        panel.add(new JLabel(GHMessages.ConsolePreferences_cacheSize), "0,2"); //$NON-NLS-1$
        panel.add(m_jtfCacheSize, "2,2"); //$NON-NLS-1$
        panel.add(new JLabel(GHMessages.ConsolePreferences_console), "4,2"); //$NON-NLS-1$

        return panel;
    }

    @Override
    public JPanel getComponent() {
    	// Built lazily on the first call; later calls return the same panel, since the controls
    	// are fields and can belong to only one parent.
    	if (this.m_component == null){
            // Columns are label, 5px gap, control, filler. There are nine preferred-height rows at
            // even indices 0 to 16, with 5px gaps between them, 17 entries in all. A new row needs
            // both a gap and a row added here.
            double[][] size =  new double[][] {
                    {TableLayout.PREFERRED,5,TableLayout.PREFERRED,TableLayout.FILL},
                    {TableLayout.PREFERRED,5,TableLayout.PREFERRED,5, TableLayout.PREFERRED,5, TableLayout.PREFERRED,5, TableLayout.PREFERRED,5, TableLayout.PREFERRED,5, TableLayout.PREFERRED,5, TableLayout.PREFERRED,5, TableLayout.PREFERRED,}
            };
            this.m_component = new JPanel(new TableLayout(size));
            
			this.m_component.add(new JLabel(GHMessages.ConsolePreferences_successColour), "0,0");	 //$NON-NLS-1$
			this.m_component.add(this.m_ccbSuccess, "2,0"); //$NON-NLS-1$
			this.m_component.add(new JLabel(GHMessages.ConsolePreferences_errColour), "0,2"); //$NON-NLS-1$
			this.m_component.add(this.m_ccbError, "2,2"); //$NON-NLS-1$
			this.m_component.add(new JLabel(GHMessages.ConsolePreferences_infoColour), "0,4"); //$NON-NLS-1$
			this.m_component.add(this.m_ccbInfo, "2,4"); //$NON-NLS-1$
			this.m_component.add(new JLabel(GHMessages.ConsolePreferences_warningColour), "0,6"); //$NON-NLS-1$
			this.m_component.add(this.m_ccbWarning, "2,6"); //$NON-NLS-1$
			// Both checkboxes span columns 0 to 2, so their longer text is not squeezed into the
			// label column.
			this.m_component.add(this.m_jcbEnableConsoleContext, "0,8,2,8"); //$NON-NLS-1$
			this.m_component.add(this.m_jcbEnableDebugging, "0,10,2,10"); //$NON-NLS-1$
	
			double[][] viewLayout ={
	                    { TableLayout.PREFERRED, 5, TableLayout.PREFERRED },
	                    { TableLayout.PREFERRED }};
	        // A single row holding the two radio buttons with a 5px gap between them.
	        JPanel defaultViewPanel = new JPanel(new TableLayout(viewLayout));
	        defaultViewPanel.setBorder(createPaddedTitledBorder(GHMessages.ConsolePreferences_actionPrefix));
	        defaultViewPanel.add(this.m_technicalButton, "0,0");
	        defaultViewPanel.add(this.m_businessButton, "2,0");
	        
			// The view subpanel spans all four columns, including the filler, so its titled border
			// stretches with the page width.
			this.m_component.add(defaultViewPanel, "0,12,3,12"); //$NON-NLS-1$
	
			JPanel cachingPanel = getConsoleCachePanel();
			cachingPanel.setBorder(createPaddedTitledBorder(GHMessages.ConsolePreferences_consoleCaching));
			// The caching subpanel also spans all four columns, like the view subpanel above it.
			this.m_component.add(cachingPanel, "0,14,3,14");
	
			this.m_component.add(new JLabel(GHMessages.ConsolePreferences_stubDefault), "0,16");
			// The last row, index 16, holds the stub logging level label and combo; a further row
			// needs new size entries first.
			this.m_component.add(this.m_stubLogLevel, "2,16");
        }

		return this.m_component;
	}

    /**
     * Puts the titled border outside and a 5px empty border inside, keeping the grouped controls
     * off the title frame.
     */
    private Border createPaddedTitledBorder( String title ) {
		return new CompoundBorder( BorderFactory.createTitledBorder( title ),
					   BorderFactory.createEmptyBorder( 5,5,5,5 ) );
	}

	@Override
	public String getDescription() {
		// The page's display name, taken from the message bundle.
		return GHMessages.ConsolePreferences_console2;
	}

	@Override
	public Icon getIcon() {
		// Returns the icon shared by every instance.
		return ICON;
	}
}
