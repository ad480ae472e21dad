package com.talnoro.ghTester.gui;

import com.talnoro.ghTester.ant.vie.stubs.Engine;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.run.dependencies.DependencyResolution;
import com.talnoro.problems.Problem;
import com.talnoro.problems.ProblemsModel;
import com.talnoro.problems.SimpleProblem;
import com.talnoro.swing.SwingFactory;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.utils.genericGUI.table.RowManager;
import com.talnoro.utils.genericGUI.table.TablePanelFactory;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.Logger;
import com.ibm.greenhat.logging.LoggerFactory;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

import org.apache.commons.lang.StringUtils;

/**
 * A panel that allows configuration of the engine that a stub will use.
 */
public class EngineConfigPanel extends StubConfigTabPanel {
	private static Logger LOGGER = LoggerFactory.getLogger(EngineConfigPanel.class);
	
	private static final String TAB_TITLE = GHMessages.EngineConfigPanel_tabTitle;
	
	/**
	 * These must match the [mg] group of the memory patterns, so that a parsed factor can be
	 * selected in the combo boxes.
	 */
	private static final String[] memorySizeFactors = new String[]{"m", "g"}; //$NON-NLS-1$ //$NON-NLS-2$
	private static final String DEFAULT_GCPOLICY_LABEL = GHMessages.EngineConfigPanel_defaultGCPolicy;
	/**
	 * The first entry is the localised default label. Selecting it leaves -Xgcpolicy out of the
	 * built options. The other entries are written verbatim after "-Xgcpolicy:", so they must be
	 * valid policy names.
	 */
	private static String[] gcPolicyLabels = new String[] {DEFAULT_GCPOLICY_LABEL,
														   "optthruput", //$NON-NLS-1$
														   "optavgpause", //$NON-NLS-1$
														   "gencon",	//$NON-NLS-1$
														   "balanced"};	//$NON-NLS-1$
	
	// Patterns to parse the JVM options passed to the engines, to identify the configured max and initial memory sizes, and GC policy.
	private static final Pattern MAX_MEMORY_OPTION_PATTERN = Pattern.compile("-Xmx(\\d+)([mg])"); //$NON-NLS-1$
	private static final Pattern INITIAL_MEMORY_OPTION_PATTERN = Pattern.compile("-Xms(\\d+)([mg])"); //$NON-NLS-1$
	/**
	 * Everything after the colon is captured, e.g. "-Xgcpolicy:gencon" gives "gencon". It must
	 * equal a label in gcPolicyLabels to be selected.
	 */
	private static final Pattern GC_POLICY_OPTION_PATTERN = Pattern.compile("-Xgcpolicy:(.+)"); //$NON-NLS-1$
	
	// Whether the tab can be used
	private boolean tabAvailable;
	/** Banner for the tab.*/
	private BannerPanel banner;
	
	// Engine selection controls
	private JRadioButton standardEngineButton;
	private JRadioButton dedicatedEngineButton;
	
	// Max memory selection controls
	private JLabel maxMemoryLabel;
	private JTextField maxMemoryInputField;
	private JComboBox<String> maxMemoryFactor;
	
	// Initial memory selection controls
	private JLabel initialMemoryLabel;
	private JTextField initialMemoryInputField;
	private JComboBox<String> initialMemoryFactor;
	
	// GC policy selection controls
	private JLabel gcPolicyLabel;
	private JComboBox<String> gcPolicyList;

	// Custom JVM Options controls
	private CustomJvmOptionsTable customOptionsTable;
	private JComponent customOptionsTableContainer;
	
	/**
	 * Constructor.
	 * @param dependencyResolution the configured repository, or <code>null</code> if none has been configured yet. 
	 */
	public EngineConfigPanel(DependencyResolution dependencyResolution) {
		// The controls must exist before initialiseControls sets their values and enabled state.
		createPanel();
		
		// A missing or local dependency resolution makes the tab unavailable, and the controls are
		// set to the standard engine with their defaults; only a non-local resolution passes its
		// engine in.
		if (dependencyResolution == null || dependencyResolution.isLocal()) {
			initialiseControls(null);
			tabAvailable = false;
		} else {
			initialiseControls(dependencyResolution.getEngine());
			tabAvailable = true;
		}
	}
	
	private void createPanel() {
		// Set up the layout
		double[][] layout = {{5, TableLayout.PREFERRED, 5, TableLayout.FILL, 5, TableLayout.PREFERRED, 5},	// Columns
                			 {5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5,	// Rows 1 to 5
            					 TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, 	// Rows 6 to 10
            					 TableLayout.FILL, 5}};																	// Row 11
        this.setLayout(new TableLayout(layout));
       
        // Add the engine selection controls
        JPanel engineSelectionLayoutPanel = new JPanel(new TableLayout(new double[][] {{TableLayout.PREFERRED, 5, TableLayout.PREFERRED},	// Columns
        																				{TableLayout.PREFERRED}}));							// Rows
        ButtonGroup engineSelectionGroup = new ButtonGroup();
        standardEngineButton = new JRadioButton(GHMessages.EngineConfigPanel_standardEngineLabel);
        dedicatedEngineButton = new JRadioButton(GHMessages.EngineConfigPanel_dedicatedEngineLabel);
        // Listener to enable/disable the custom engine configuration controls when the typ of engine selected changes
        EngineTypeSelectionListener engineSelectionListener = new EngineTypeSelectionListener();
        standardEngineButton.addActionListener(engineSelectionListener);
        dedicatedEngineButton.addActionListener(engineSelectionListener);
        engineSelectionGroup.add(standardEngineButton);
        engineSelectionGroup.add(dedicatedEngineButton);
        engineSelectionLayoutPanel.add(standardEngineButton, "0, 0"); //$NON-NLS-1$
        engineSelectionLayoutPanel.add(dedicatedEngineButton, "2, 0"); //$NON-NLS-1$
        // Spans columns 1 to 5, so the buttons sit across the full width.
        add(engineSelectionLayoutPanel, "1, 1, 5, 1"); //$NON-NLS-1$
        
        // Add the max memory selection controls
        maxMemoryLabel = new JLabel(GHMessages.EngineConfigPanel_maxMemoryLabel);
        add(maxMemoryLabel, "1, 3"); //$NON-NLS-1$
        maxMemoryInputField = new JTextField();
        add(maxMemoryInputField, "3, 3"); //$NON-NLS-1$
        maxMemoryFactor = new JComboBox<String>(memorySizeFactors); // Populate the combo box with the 'm' and 'g' factors
        add(maxMemoryFactor, "5, 3"); //$NON-NLS-1$
        
        // Add the initial memory selection controls
        initialMemoryLabel = new JLabel(GHMessages.EngineConfigPanel_initialMemoryLabel);
        add(initialMemoryLabel, "1, 5"); //$NON-NLS-1$
        initialMemoryInputField = new JTextField();
        add(initialMemoryInputField, "3, 5"); //$NON-NLS-1$
        initialMemoryFactor = new JComboBox<String>(memorySizeFactors);
        add(initialMemoryFactor, "5, 5"); //$NON-NLS-1$
        
        // Add the GC policy selection controls
        gcPolicyLabel = new JLabel(GHMessages.EngineConfigPanel_garbageCollectionPolicyLabel);
        add(gcPolicyLabel, "1, 7"); //$NON-NLS-1$
        gcPolicyList = new JComboBox<String>(gcPolicyLabels); // Populate the combo box with available GC policies
        add(gcPolicyList, "3, 7"); //$NON-NLS-1$
        
        // Add a table to allow custom JVM options to be provided
        customOptionsTable = new CustomJvmOptionsTable();
        // init() must run before the row manager is fetched for TablePanelFactory, because it
        // creates that manager.
        customOptionsTable.init();
        customOptionsTableContainer = TablePanelFactory.make(customOptionsTable, customOptionsTable.getRowManager());
        JPanel tableLayoutPanel = new JPanel(new BorderLayout());
        tableLayoutPanel.add(customOptionsTableContainer);
        tableLayoutPanel.setPreferredSize(new Dimension(100, 200));
        // Spans columns 1 to 5 in the last component row. The gap rows around it are fixed, so the
        // table keeps its preferred height of 200.
        add(tableLayoutPanel, "1, 9, 5, 9"); //$NON-NLS-1$
        
        setBorder(SwingFactory.createTitledBorder(GHMessages.EngineConfigPanel_panelBorderTitle));
	}
	
	/**
	 * Initialise the controls to represent the configured engine, if any.
	 * @param engine the engine whose configuration the controls are to represent. Pass <code>null</code> to use default values. 
	 */
	private void initialiseControls(Engine engine) {
		if (engine != null && engine.isDedicated()) {
			// Select the 'configured engine' radio button
			dedicatedEngineButton.setSelected(true);
			// Enable the other controls
			setDedicatedEngineControlsEnabledState(true);
			// A temporary list that will contain the configured options once the parsed values are removed.
			List<String> configuredOptions = new LinkedList<String>(engine.getJvmOptions());
			// Initialise the controls with the configured options and remove the parsed options so we can add the remaining options to the 'custom JVM options' list.
			initialiseMaxMemoryInputFromConfiguredOption(configuredOptions);
			// Each parser removes the option it consumed, so what is left afterwards is exactly
			// what goes into the custom options table. The three calls can run in any order
			// because their patterns do not overlap.
			initialiseInitialMemoryInputFromConfiguredOption(configuredOptions);
			// Always call this after the memory parsers and before setCustomJvmOptionsToDisplay,
			// so the parsed options are not shown twice.
			initialiseGCPolicySelectionFromConfiguredOption(configuredOptions);
			customOptionsTable.setCustomJvmOptionsToDisplay(configuredOptions);
		} else {
			// Select the 'default engine' radio button
			standardEngineButton.setSelected(true);
			// Disable the other controls
			setDedicatedEngineControlsEnabledState(false);
		}
	}
	
	/**
	 * Parse the configured JVM options, if any, to initialise the controls for selecting the stub engine's maximum heap size.
	 * Modifies the passed list by removing the option if it was parsed.
	 * Will not throw an exception if unable to parse the JVM options. If this happens the controls will retain their default values.
	 * @param configuredOptions JVM options previously configured for the stub engine.
	 */
	private void initialiseMaxMemoryInputFromConfiguredOption(List<String> configuredOptions) {			
		// The matcher starts on an empty string and is reset for each option. The loop breaks
		// straight after a match, so the matcher still holds that option when group() is read
		// below. Without the break, the next reset would lose the captured groups.
		Matcher optionMatcher = MAX_MEMORY_OPTION_PATTERN.matcher(""); //$NON-NLS-1$
		Iterator<String> optionsIterator = configuredOptions.iterator();
		boolean optionFound = false;
		
		// Modifies the configured JVM options list as it iterates through the options
		while (optionsIterator.hasNext()) {
			String nextOption = optionsIterator.next();
			optionMatcher.reset(nextOption);
			// matches() needs the whole option to fit the pattern: "-Xmx512m" gives "512" and "m",
			// but "-Xmx512M" or "-Xmx512k" does not match and stays in the list for the custom
			// options table.
			if (optionMatcher.matches()) {
				// Only the first matching option is removed. A second "-Xmx..." stays in the list
				// and ends up as a custom option.
				optionsIterator.remove();
				optionFound = true;
				break;
			}
		}
		
		// Nothing configured, keep the default values
		if (!optionFound) {
			return;
		}
		
		try {
			String maxMemoryValue = optionMatcher.group(1);
			String maxMemoryFactorValue = optionMatcher.group(2);
			maxMemoryInputField.setText(maxMemoryValue);
			maxMemoryFactor.setSelectedItem(maxMemoryFactorValue);
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, e, "Could not parse previously configured stub engine JVM option for max memory size. Going with default value"); //$NON-NLS-1$
		}
	}

	
	/**
	 * Parse the configured JVM options, if any, to initialise the controls for selecting the stub engine's initial heap size.
	 * Modifies the passed list by removing the option if it was parsed.
	 * Will not throw an exception if unable to parse the JVM options. If this happens the controls will retain their default values.
	 * @param configuredOptions JVM options previously configured for the stub engine.
	 */
	private void initialiseInitialMemoryInputFromConfiguredOption(List<String> configuredOptions) {			
		Matcher optionMatcher = INITIAL_MEMORY_OPTION_PATTERN.matcher(""); //$NON-NLS-1$
		Iterator<String> optionsIterator = configuredOptions.iterator();
		boolean optionFound = false;
		
		// Modifies the configured JVM options list as it iterates through the options
		while (optionsIterator.hasNext()) {
			String nextOption = optionsIterator.next();
			optionMatcher.reset(nextOption);
			if (optionMatcher.matches()) {
				optionsIterator.remove();
				optionFound = true;
				break;
			}
		}
		
		// Nothing configured, keep the default values
		if (!optionFound) {
			return;
		}
		
		try {
			String initialMemoryValue = optionMatcher.group(1);
			String initialMemoryFactorValue = optionMatcher.group(2);
			initialMemoryInputField.setText(initialMemoryValue);
			initialMemoryFactor.setSelectedItem(initialMemoryFactorValue);
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, e, "Could not parse previously configured stub engine JVM option for initial memory size. Going with default value"); //$NON-NLS-1$
		}
	}

	/**
	 * Parse the configured JVM options, if any, to initialise the controls for selecting the stub engine's garbage collection policy.
	 * Modifies the passed list by removing the option if it was parsed.
	 * Will not throw an exception if unable to parse the JVM options. If this happens the controls will retain their default values.
	 * @param configuredOptions JVM options previously configured for the stub engine.
	 */
	private void initialiseGCPolicySelectionFromConfiguredOption(List<String> configuredOptions) {		
		Matcher optionMatcher = GC_POLICY_OPTION_PATTERN.matcher(""); //$NON-NLS-1$
		Iterator<String> optionsIterator = configuredOptions.iterator();
		boolean optionFound = false;
		
		// Modifies the configured JVM options list as it iterates through the options
		while (optionsIterator.hasNext()) {
			String nextOption = optionsIterator.next();
			optionMatcher.reset(nextOption);
			if (optionMatcher.matches() && Arrays.asList(gcPolicyLabels).indexOf(optionMatcher.group(1)) > 0) {
				optionsIterator.remove();
				optionFound = true;
				break;
			}
		}
		
		// Nothing configured, keep the default value
		if (!optionFound) {
			return;
		}
		
		try {
			String gcPolicyConfigured = optionMatcher.group(1);
			// Only a policy listed in gcPolicyLabels reaches this point; any other policy stays in
			// configuredOptions and is shown in the custom options table. The option has already
			// been removed from configuredOptions by this point.
			gcPolicyList.setSelectedItem(gcPolicyConfigured);
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, e, "Could not parse previously configured stub engine JVM option for GC policy. Going with default value"); //$NON-NLS-1$
		}
	}

	
	/**
	 * Enable or disable the controls used to configure the engine used by stubs.
	 * @param setEnabled <code>true</code> to enable the controls, <code>false</code> to disable them.
	 */
	private void setDedicatedEngineControlsEnabledState(boolean setEnabled) {
		maxMemoryLabel.setEnabled(setEnabled);
		maxMemoryInputField.setEnabled(setEnabled);
		maxMemoryFactor.setEnabled(setEnabled);
        initialMemoryLabel.setEnabled(setEnabled);
        initialMemoryInputField.setEnabled(setEnabled);
        initialMemoryFactor.setEnabled(setEnabled);
        gcPolicyLabel.setEnabled(setEnabled);
        gcPolicyList.setEnabled(setEnabled);
        // Both the table and its container are toggled, so the add and remove controls around the
        // table follow the radio buttons too.
        customOptionsTable.setEnabled(setEnabled);
        customOptionsTableContainer.setEnabled(setEnabled);
	}
	
	/**
	 * Create an Engine configured with the values set in the panel's controls. 
	 * @return an Engine.
	 */
	public Engine getConfiguredEngine() {
		// When the standard engine is selected, values left in the disabled controls are dropped
		// and no JVM options are set.
		Engine configuredEngine = Engine.standardEngine();
		if (dedicatedEngineButton.isSelected()) {
			configuredEngine.setDedicated(true);
			configuredEngine.setJvmOptions(buildConfiguredJvmOptions());
		}
		return configuredEngine;
	}
	
	/**
	 * Construct the list of JVM options based on the values entered into the panel's controls.
	 * @return JVM options for a stub engine.
	 */
	private List<String> buildConfiguredJvmOptions() {
		List<String> jvmOptions = new LinkedList<String>();
		
		// If we have a max memory option add it in Java format (not showing the UI)
		if (!StringUtils.isBlank(maxMemoryInputField.getText())) {
			// For example, "512" with "m" gives "-Xmx512m". The text is not trimmed; validateInput
			// rejects text that does not parse as an int.
			String maxMemoryOption = new StringBuilder("-Xmx").append(maxMemoryInputField.getText()).append(maxMemoryFactor.getSelectedItem()).toString(); //$NON-NLS-1$
			jvmOptions.add(maxMemoryOption);
		}
		
		// If we have an initial memory option add it in Java format (not showing the UI)
		if (!StringUtils.isBlank(initialMemoryInputField.getText())) {
			String initialMemoryOption = new StringBuilder("-Xms").append(initialMemoryInputField.getText()).append(initialMemoryFactor.getSelectedItem()).toString(); //$NON-NLS-1$
			jvmOptions.add(initialMemoryOption);
		}
		
		// If they didn't choose the default garbage collection policy add it in Java format (not showing the UI)
		if (!DEFAULT_GCPOLICY_LABEL.equals(gcPolicyList.getSelectedItem())) {
			String gcPolicyOption = new StringBuilder("-Xgcpolicy:").append(gcPolicyList.getSelectedItem()).toString(); //$NON-NLS-1$
			jvmOptions.add(gcPolicyOption);
		}
		
		// Any options specified in the custom JVM options table
		List<String> customJvmOptions = customOptionsTable.getCustomJvmOptions();
		// Custom options come after the options built from the controls. Parsing them back in
		// initialiseControls therefore restores the same split between controls and table.
		jvmOptions.addAll(customJvmOptions);
		
		return jvmOptions;
	}
	
	@Override
	public String getTabTitle() {
		return TAB_TITLE;
	}

	@Override
	public BannerPanel getBanner() {
		// Built once on the first call and then reused.
		if (banner == null) {
			BannerPanel.BannerBuilder builder = new BannerPanel.BannerBuilder();
			builder.title(GHMessages.EngineConfigPanel_bannerTitle);
			builder.text(GHMessages.EngineConfigPanel_bannerText);
			
			banner = builder.build();
		}

		return banner;
	}

	@Override
	public boolean available() {
		return tabAvailable;
	}

	@Override
	public String getTabTooltip() {
		// null means no tooltip while the tab is available.
		if (!available()) {
			return GHMessages.EngineConfigPanel_disabledTabTooltip;
		}
		
		// No tip if the tab will be displayed enabled
		return null;
	}

	@Override
	public void validateInput(ProblemsModel stubConfigProblems) {
		
		// Validate the max memory input
		if (!StringUtils.isBlank(maxMemoryInputField.getText())) {
			try {
				@SuppressWarnings("unused")
				int maxMemory = Integer.parseInt(maxMemoryInputField.getText());
			} catch (NumberFormatException e) {
				stubConfigProblems.addProblem(new SimpleProblem(GHMessages.EngineConfigPanel_maxMemoryBadValue, Problem.ERROR, GHMessages.EngineConfigPanel_problemSourceName, null));
			}
		}
		
		// Validate the initial memory input
		if (!StringUtils.isBlank(initialMemoryInputField.getText())) {
			try {
				@SuppressWarnings("unused")
				int maxMemory = Integer.parseInt(initialMemoryInputField.getText());
			} catch (NumberFormatException e) {
				stubConfigProblems.addProblem(new SimpleProblem(GHMessages.EngineConfigPanel_initialMemoryBadValue, Problem.ERROR, GHMessages.EngineConfigPanel_problemSourceName, null));
			}
		}
	}
	
	/**
	 * Enable/disable the custom engine configuration controls if the type of engine selected is changed. 
	 *
	 */
	private class EngineTypeSelectionListener implements ActionListener {

		@Override
		public void actionPerformed(ActionEvent e) {
			// Both radio buttons share this listener, so checking the dedicated button alone
			// decides the state after either click.
			EngineConfigPanel.this.setDedicatedEngineControlsEnabledState(dedicatedEngineButton.isSelected());
		}
		
	}
	

	/**
	 * A JTable that lists the custom JVM options for a stub engine in a user-added row, where each row represents a single option.
	 */
	static class CustomJvmOptionsTable extends JTable {
		static final String EMPTY_ROW_MESSAGE = GHMessages.EngineConfigPanel_customJvmOptionPlaceholderText;
		
		private static final String[] COLUMN_NAMES = {GHMessages.EngineConfigPanel_customJvmOptionColumnHeader};
		
		DefaultTableModel customOptionsTableModel;
		
		private RowManager rowManager;
		
		/**
		 * init() must be called before use, because the model and the row manager are created
		 * there.
		 */
		private CustomJvmOptionsTable() {}

		private RowManager getRowManager() {
			return rowManager;
		}
		
		/**
		 * Create the model for the table and a row manager to provide the 'add row' functionality.
		 */
		public void init()
		{
			String[][] data = new String[0][];
			customOptionsTableModel = new DefaultTableModel(data, COLUMN_NAMES);
			setModel(customOptionsTableModel);
			
			rowManager = createRowManager();
			// Stops cell editing when the table loses focus, so a value still being typed is in
			// the model when getCustomJvmOptions reads it.
			putClientProperty("terminateEditOnFocusLost", Boolean.TRUE); //$NON-NLS-1$
		}
		
		/**
		 * Create a RowManager that provides custom behaviour when a user-editable row is added to the table.
		 * Specifically when a row is added a placeholder value is added to the cell of the new row to indicate that this cell 
		 * can be edited to actually provide a JVM option for the stub engine, and the cell editor is 'selected', independent of the row selection. 
		 *  
		 * @return a RowManager to manage the user-added rows of the {@link #customOptionsTableModel}.
		 */
		private RowManager createRowManager() {
			return new RowManager() {
				
				public void rowDeleted(int rowIndex) {
					// Do nothing. The table model has removed the row now.
				}					
				
				public void rowAdded(int rowIndex) {
					// The placeholder is real model data. getCustomJvmOptions skips any row still
					// holding it.
					customOptionsTableModel.setValueAt(EMPTY_ROW_MESSAGE, rowIndex, 0);
					customOptionsTableModel.fireTableRowsUpdated(rowIndex, rowIndex);
					// Set the editing cell, independent of the row selection. When the user presses return or tab the
					// content (which is the hint text) will be 'selected' so that it is replaced when typing starts.
					editCellAt(rowIndex, 0, null);
					Component editorComp = getEditorComponent();
					if (editorComp instanceof JTextField) {
						JTextField textEdit = (JTextField) editorComp;
						textEdit.selectAll();
					}
				}
			};
		}
		
		/**
		 * Display the passed JVM options. Each option will go in its own row in the table.
		 * Clears the table if there are no JVM options for the stub's engine
		 * @param configuredOptions JVM options for the engine of a stub.
		 */
		public void setCustomJvmOptionsToDisplay(List<String> configuredOptions) {
			
			if (configuredOptions != null) {
				// A null list leaves the table unchanged, while an empty list clears every row.
				if (configuredOptions.size() > 0) {
					// Add full rows, no need to add an additional empty row in this case
					customOptionsTableModel.setRowCount(configuredOptions.size());
					
					for (int  row = 0; row < customOptionsTableModel.getRowCount(); ++ row) {
						customOptionsTableModel.setValueAt(configuredOptions.get(row), row, 0);
					}
				} 
				else {
					// No options, so reset the table to have no rows
					customOptionsTableModel.setDataVector(new String[0][], COLUMN_NAMES);
				}
			}
		}

		/**
		 * Construct a list of the JVM options for the stub's engine entered into the table by the user.
		 * If a row in the table is empty or contains only the placeholder text (see {@link #EMPTY_ROW_MESSAGE}) then the row 
		 * is ignored.
		 * 
		 * @return a list of the JVM options for the stub's engine entered into the table by the user. This list may have no elements 
		 * 		   if the user has not entered any options.
		 */
		public List<String> getCustomJvmOptions() {
			List<String> customOptions = new LinkedList<String>();
			
			for (int row = 0; row< customOptionsTableModel.getRowCount(); ++ row) {
				Object rowValue = customOptionsTableModel.getValueAt(row, 0);
				if (rowValue instanceof String) {
					String jvmOption = (String) rowValue;
					if (!StringUtils.isBlank(jvmOption) && !EMPTY_ROW_MESSAGE.equals(jvmOption)) {
						// A missing leading dash is added, e.g. "Xmx1g" becomes "-Xmx1g". These
						// options are not checked against the memory and GC controls, so
						// duplicates pass through.
						if (!jvmOption.startsWith("-")) { //$NON-NLS-1$
							// Add the java prefix for the user
							jvmOption = new StringBuilder("-").append(jvmOption).toString(); //$NON-NLS-1$
						}
						customOptions.add(jvmOption);
					}
				}
			}
			
			return customOptions;
		}
	}
}
