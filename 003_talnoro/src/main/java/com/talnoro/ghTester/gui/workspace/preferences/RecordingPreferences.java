/*
 * Builds the Swing page for recording preferences and moves values between it and the workspace
 * preference store. The constructor reads each stored value, selects the matching radio button or
 * combo item, wires change notification and then builds the panel. applyChanges later writes the
 * current selections back under the same keys. User actions on the radio buttons or the IP combo
 * fire a preferences-changed event, so the host editor learns of edits before anything is saved.
 * getComponent returns the panel built once in the constructor.
 */
package com.talnoro.ghTester.gui.workspace.preferences;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.preferences.AbstractPreferencesEditor;
import com.talnoro.preferences.PreferenceConstants;
import com.talnoro.preferences.WorkspacePreferences;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.recording.MqRecordingMode;
import com.talnoro.utils.recording.RecordingMethod;

import info.clearthought.layout.TableLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;

public class RecordingPreferences extends AbstractPreferencesEditor {



	/**
	 * Stored when per-operation numbering is chosen. On load, any stored value other than the
	 * single style selects the per-operation button, so an unknown stored value such as "x" is
	 * rewritten as "multi" on the next apply.
	 */
	private static final String WORKSPACE_COUNTER_STYLE_MULTI = "multi";
	public static final String WORKSPACE_COUNTER_STYLE_SINGLE = "single";

	/**
	 * Used when no counter style is stored yet, so a fresh workspace starts with one unified
	 * counter.
	 */
	public static final String WORKSPACE_COUNTER_STYLE_DEFAULT = WORKSPACE_COUNTER_STYLE_SINGLE;
	/**
	 * Preference keys read in the constructor and written in applyChanges; both sides must use the
	 * same key or a saved choice will not be reloaded.
	 */
	public static final String WORKSPACE_COUNTER_STYLE = "Workspace.counterStyle";
	public static final String WORKSPACE_EDIT_SIMULATION_DATA = "Workspace.editSimulationData";
	public static final String WORKSPACE_WARN_SIMULATION_SETTINGS = "Workspace.recordWarnSimulationSettings";

	/** Yes */
	public static final String YES = GHMessages.RecordingPreferences_yes; 
	/** No */
	public static final String NO = GHMessages.RecordingPreferences_no; 

	/**
	 * Final, so it is assigned once in the constructor and the same panel is returned by every
	 * getComponent call.
	 */
	private final JPanel m_component;

	private final JRadioButton m_singleCounterButton = new JRadioButton(GHMessages.RecordingPreferences_unifiedCounter);
	private final JRadioButton m_counterPerOperationButton = new JRadioButton(GHMessages.RecordingPreferences_counterPerMonitor);

	private final JRadioButton m_recordingPrompt = new JRadioButton(GHMessages.RecordingPreferences_promptStubSettig);
	private final JRadioButton m_recordingAlways = new JRadioButton(GHMessages.RecordingPreferences_alwaysRecord);
	private final JRadioButton m_recordingNever = new JRadioButton(GHMessages.RecordingPreferences_noRecordIncomplete);

	private final JRadioButton m_editingPrompt = new JRadioButton(GHMessages.RecordingPreferences_promptDB);
	private final JRadioButton m_editingAlways = new JRadioButton(GHMessages.RecordingPreferences_alwaysEdit);
	private final JRadioButton m_editingNever = new JRadioButton(GHMessages.RecordingPreferences_doNotedit);

	/**
	 * Items are enum constants from the recording classes; applyChanges casts the selection back
	 * to these types and stores the constant's name.
	 */
	private final JComboBox m_ipRecordingCombo = new JComboBox<>(RecordingMethod.getIpMethods());
	private final JComboBox m_mqRecordingCombo = new JComboBox<>(MqRecordingMode.toArray());

	public RecordingPreferences() {
		// One shared listener for all widgets: it only announces that this page changed and saves
		// nothing; applyChanges does the saving.
		ActionListener updateListener = new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				RecordingPreferences.this.firePreferencesChanged(RecordingPreferences.this);
			}
		};
		this.m_singleCounterButton.addActionListener(updateListener);
		this.m_counterPerOperationButton.addActionListener(updateListener);
		this.m_recordingPrompt.addActionListener(updateListener);
		this.m_recordingAlways.addActionListener(updateListener);
		this.m_recordingNever.addActionListener(updateListener);
		this.m_editingPrompt.addActionListener(updateListener);
		this.m_editingAlways.addActionListener(updateListener);
		this.m_editingNever.addActionListener(updateListener);
		this.m_ipRecordingCombo.addActionListener(updateListener);

		// Sequence Numbering
		ButtonGroup group = new ButtonGroup();
		// The group keeps exactly one of the two counter buttons selected, which applyChanges
		// relies on when it treats "not single" as multi.
		group.add(this.m_singleCounterButton);
		group.add(this.m_counterPerOperationButton);
		// For example, a stored "single" or no stored value selects the unified button, while
		// "multi" or any other text selects the per-operation button.
		if (WORKSPACE_COUNTER_STYLE_SINGLE.equals(WorkspacePreferences.getInstance().getPreference(WORKSPACE_COUNTER_STYLE, WORKSPACE_COUNTER_STYLE_DEFAULT))) {
			this.m_singleCounterButton.setSelected(true);
		}
		else {
			this.m_counterPerOperationButton.setSelected(true);
		}

		// DB Recording
		String warn = WorkspacePreferences.getInstance().getPreference(WORKSPACE_WARN_SIMULATION_SETTINGS, PreferenceConstants.PROMPT);
		ButtonGroup recordingGroup = new ButtonGroup();
		recordingGroup.add(this.m_recordingPrompt);
		recordingGroup.add(this.m_recordingAlways);
		recordingGroup.add(this.m_recordingNever);
		// A missing key yields PROMPT, and any value other than ALWAYS or NEVER also falls through
		// to the prompt button, so one button is always selected.
		if (PreferenceConstants.ALWAYS.equals(warn)) {
			this.m_recordingAlways.setSelected(true); 
		}
		else if (PreferenceConstants.NEVER.equals(warn)) {
			this.m_recordingNever.setSelected(true); 
		}
		else {
			this.m_recordingPrompt.setSelected(true);			
		}

		// Simulation Data editing
		String editing = WorkspacePreferences.getInstance().getPreference(WORKSPACE_EDIT_SIMULATION_DATA, PreferenceConstants.PROMPT);
		ButtonGroup group2 = new ButtonGroup();
		group2.add(this.m_editingPrompt);
		group2.add(this.m_editingAlways);
		group2.add(this.m_editingNever);
		// Same three-way mapping as the recording warning, applied to the simulation data editing
		// key.
		if (PreferenceConstants.ALWAYS.equals(editing)) {
			this.m_editingAlways.setSelected(true); 
		}
		else if (PreferenceConstants.NEVER.equals(editing)) {
			this.m_editingNever.setSelected(true); 
		}
		else {
			this.m_editingPrompt.setSelected(true);			
		}

		// Preselects each combo with the user's default taken from the recording enums.
		m_ipRecordingCombo.setSelectedItem(RecordingMethod.getUsersDefault());
		m_mqRecordingCombo.setSelectedItem(MqRecordingMode.getUsersDefault());

		// The panel reuses these same widget instances, so the selections made above are what it
		// shows.
		m_component = buildComponent();
	}

	@Override
	public void applyChanges() {

		// Only two counter states exist, so anything but the single button is saved as multi.
		if (this.m_singleCounterButton.isSelected()) {
			WorkspacePreferences.getInstance().setPreference(WORKSPACE_COUNTER_STYLE, WORKSPACE_COUNTER_STYLE_SINGLE);
		}
		else {
			WorkspacePreferences.getInstance().setPreference(WORKSPACE_COUNTER_STYLE, WORKSPACE_COUNTER_STYLE_MULTI);
		}

		// Each else-if chain writes nothing if no button in its group is selected; the constructor
		// always selects one, so a value is normally written.
		if (this.m_recordingPrompt.isSelected()) {
			WorkspacePreferences.getInstance().setPreference(WORKSPACE_WARN_SIMULATION_SETTINGS, PreferenceConstants.PROMPT);
		}
		else if (this.m_recordingAlways.isSelected()) {
			WorkspacePreferences.getInstance().setPreference(WORKSPACE_WARN_SIMULATION_SETTINGS, PreferenceConstants.ALWAYS);
		}
		else if (this.m_recordingNever.isSelected()) {
			WorkspacePreferences.getInstance().setPreference(WORKSPACE_WARN_SIMULATION_SETTINGS, PreferenceConstants.NEVER);
		}

		if (this.m_editingPrompt.isSelected()) {
			WorkspacePreferences.getInstance().setPreference(WORKSPACE_EDIT_SIMULATION_DATA, PreferenceConstants.PROMPT);
		}
		else if (this.m_editingAlways.isSelected()) {
			WorkspacePreferences.getInstance().setPreference(WORKSPACE_EDIT_SIMULATION_DATA, PreferenceConstants.ALWAYS);
		}
		else if (this.m_editingNever.isSelected()) {
			WorkspacePreferences.getInstance().setPreference(WORKSPACE_EDIT_SIMULATION_DATA, PreferenceConstants.NEVER);
		}

		// Both values are stored by enum name() under these literal keys; the casts fail if the
		// combos are ever filled with other types.
		WorkspacePreferences.getInstance().setPreference("Workspace.recType", ((RecordingMethod) m_ipRecordingCombo.getSelectedItem()).name());
		WorkspacePreferences.getInstance().setPreference("Workspace.rType", ((MqRecordingMode)m_mqRecordingCombo.getSelectedItem()).name());
	}

	@Override
	public JPanel getComponent() {
		return this.m_component;
	}

	@Override
	public String getDescription() {
		return GHMessages.RecordingPreferences_recording; 
	}

	@Override
	public Icon getIcon() {
		return GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/recording.gif"); //$NON-NLS-1$
	}

	private JPanel buildComponent() {

		// One column; content rows 0, 2, 4 and 6 with 5-pixel gaps between them, and the last FILL
		// row absorbs extra height so the sections stay at the top.
		JPanel panel = new JPanel(new TableLayout(new double[][] { { TableLayout.FILL }, { TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.FILL } }));

		// Sequence numbering
		JPanel defaultViewPanel = new JPanel(new TableLayout(new double[][] { { TableLayout.PREFERRED, 5, TableLayout.PREFERRED }, { TableLayout.PREFERRED } }));

		defaultViewPanel.setBorder(createPaddedTitledBorder(GHMessages.RecordingPreferences_sequenceNumbering));
		// TableLayout constraints read "column,row"; column 1 is the 5-pixel gap between the two
		// buttons.
		defaultViewPanel.add(this.m_singleCounterButton,"0,0"); //$NON-NLS-1$
		defaultViewPanel.add(this.m_counterPerOperationButton,"2,0"); //$NON-NLS-1$

		panel.add(defaultViewPanel, "0,0"); //$NON-NLS-1$

		// DB recording
		JPanel recordingPanel = new JPanel(new TableLayout(new double[][] { { TableLayout.PREFERRED }, { TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED } }));
		recordingPanel.setBorder(createPaddedTitledBorder(GHMessages.RecordingPreferences_dbRecording)); 

		recordingPanel.add(this.m_recordingPrompt, "0,0"); //$NON-NLS-1$
		recordingPanel.add(this.m_recordingAlways, "0,2"); //$NON-NLS-1$
		recordingPanel.add(this.m_recordingNever, "0,4"); //$NON-NLS-1$
		recordingPanel.setToolTipText(GHMessages.RecordingPreferences_preferences); 
		panel.add(recordingPanel, "0,2"); //$NON-NLS-1$

		// simulation data editing
		JPanel editingPanel = new JPanel(new TableLayout(new double[][] { { TableLayout.PREFERRED }, { TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED } }));
		editingPanel.setBorder(createPaddedTitledBorder(GHMessages.RecordingPreferences_simuDataEditing));

		editingPanel.add(this.m_editingPrompt, "0,0"); //$NON-NLS-1$
		editingPanel.add(this.m_editingAlways, "0,2"); //$NON-NLS-1$
		editingPanel.add(this.m_editingNever, "0,4"); //$NON-NLS-1$
		editingPanel.setToolTipText(GHMessages.RecordingPreferences_prefer); 
		panel.add(editingPanel, "0,4"); //$NON-NLS-1$

		// Labels go in column 0 and the combos stretch across the FILL column 2, with rows 0 and 2
		// separated by a 5-pixel gap.
		JPanel recordingMethods = new JPanel(new TableLayout(new double[][] { { TableLayout.PREFERRED, 5, TableLayout.FILL }, { TableLayout.PREFERRED, 5, TableLayout.PREFERRED }}));
		recordingMethods.setBorder(createPaddedTitledBorder(GHMessages.RecordingPreferences_transportSpec));
		recordingMethods.add(new JLabel(GHMessages.RecordingPreferences_defaultMethod), "0,0");
		recordingMethods.add(m_ipRecordingCombo, "2,0");
		recordingMethods.add(new JLabel(GHMessages.RecordingPreferences_defaultModeForMQ), "0,2");
		recordingMethods.add(m_mqRecordingCombo, "2,2");
		panel.add(recordingMethods, "0,6");

		return panel;
	}

	/**
	 * Titled frame outside and a 5-pixel empty inset inside, so the contents do not touch the
	 * frame.
	 */
	private Border createPaddedTitledBorder(String title) {
		return new CompoundBorder(BorderFactory.createTitledBorder(title), BorderFactory.createEmptyBorder(5, 5, 5, 5));
	}

}
