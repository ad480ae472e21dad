/*
 * Edits the settings of a performance test resource in a three-tab Swing panel: execution
 * settings, scenario references and probes. setModel copies a PerformanceTestModel into the fields
 * with the change listeners switched off, then switches them on so that later user edits call
 * fireDataChanged. The getters read the current field text back as tag expressions. The load
 * profile combo switches a CardLayout between a constant-growth card and an externally-defined
 * card, and choosing a data set reloads the phase duration column choices. The references tab is
 * rebuilt from the operations that own the model's distributed tests, and getDependencyModel
 * merges in the lock checkbox.
 */
package com.talnoro.ghTester.gui.resourceviewer.performancetest;

import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.applicationmodel.ui.ApplicationModelUIStateModel;
import com.talnoro.ghTester.component.model.ComponentTreeModel;
import com.talnoro.ghTester.editableresources.model.EditableResourceManagerUtils;
import com.talnoro.ghTester.gui.PerformanceTestResource;
import com.talnoro.ghTester.gui.ResourceReference;
import com.talnoro.ghTester.gui.performance.TimeUnitComboBox;
import com.talnoro.ghTester.gui.resourceselection.ResourceSelectionPanel;
import com.talnoro.ghTester.gui.resourceselection.ResourceSelectionPanelBuilder;
import com.talnoro.ghTester.gui.resourceviewer.probetree.OperationDependencyUtils;
import com.talnoro.ghTester.gui.resourceviewer.probetree.ProbeTree;
import com.talnoro.ghTester.gui.resourceviewer.probetree.ProbeTreeListener;
import com.talnoro.ghTester.gui.scenario.ScenarioReferencePanel;
import com.talnoro.ghTester.gui.scenario.ScenarioReferencePanelUiModel;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.performance.TimeUnit;
import com.talnoro.ghTester.performance.model.PerformanceTestModel;
import com.talnoro.ghTester.probe.model.ProbeResourceReference;
import com.talnoro.ghTester.project.ProjectTagDataStore;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.run.dependencies.DependencyModel;
import com.talnoro.swing.SwingFactory;
import com.talnoro.tags.TagExpressions;
import com.talnoro.tags.gui.components.ScrollingTagAwareTextField;
import com.talnoro.tags.gui.components.ScrollingTagAwareTextFields;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.border.CompoundBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.commons.lang.StringUtils;

public class PerformanceTestConfigurationPanel extends ConfigurationPanel {
	
	/**
	 * Holds the load-scenario button and the lock-environment checkbox. The one instance is passed
	 * to every ScenarioReferencePanel this editor creates, so the lock state and button survive
	 * each rebuild of the references tab.
	 */
	private static final class PerfRtcpPanel implements ScenarioReferencePanel.RtcpPanel {
		/**
		 * One row with three columns: the button in cell 0,0, a 5 pixel gap, and the checkbox in
		 * cell 2,0.
		 */
		private final JPanel panel = new JPanel(new TableLayout(new double[][] {{TableLayout.PREFERRED, 5, TableLayout.PREFERRED}, {TableLayout.PREFERRED}}));
		private final JButton button = new JButton(GHMessages.PerformanceTestConfigurationPanel_loadScenario);
		private final JCheckBox lock = new JCheckBox(GHMessages.PerformanceTestConfigurationPanel_lockEnvironment);
		
		private PerfRtcpPanel() {
			panel.add(button, "0,0");
			panel.add(lock, "2,0");
			panel.setBorder(SwingFactory.createTitledBorder(GHMessages.PerformanceTestConfigurationPanel_rationalTestControlPanel));
		}
		
		/**
		 * JCheckBox.setSelected fires item events when the state changes, which is why setModel
		 * switches off m_lockEnvironmentListener before calling this.
		 */
		public void setLock(boolean lock) {
			this.lock.setSelected(lock);
		}
		
		public boolean isLock() {
			return lock.isSelected();
		}
		
		public void addLockItemListener(ItemListener listener) {
			lock.addItemListener(listener);
		}
		
		@Override
		public JPanel getPanel() {
			return panel;
		}
		
		@Override
		public JButton getButton() {
			return button;
		}

		/** Enables the load button, or disables it with a tooltip describing the error. */
		@Override
		public void setRtcpAvailable(ScenarioReferencePanelUiModel.RtcpError error) {
			// A null error means the control panel is reachable, so the button is enabled and any
			// earlier error tooltip is cleared.
			if (error == null) {
				button.setEnabled(true);
				button.setToolTipText(null);
			}
			else {
				button.setEnabled(false);
				switch(error) {
				case BAD_RTCP_URL:
					button.setToolTipText(GHMessages.PerformanceTestConfigurationPanel_invalidRtcpUrl);
					break;
				case RTCP_UNAVAILABLE:
					button.setToolTipText(GHMessages.PerformanceTestConfigurationPanel_cannotConnectToRtcp);
					break;
				default:
					// Any other RtcpError value gets a generic tooltip that includes the enum
					// name, and a warning is logged.
					String msg = MessageFormat.format(GHMessages.PerformanceTestConfigurationPanel_unknownErrorConnectingToRtcp, error.name());
					button.setToolTipText(msg);
					Logger.getLogger(getClass().getName()).warning(new StringBuilder("Unknown server error: ").append(error.toString()).toString()); //$NON-NLS-1$
					break;
				}
			}
		}
	}
	
	private final PerfRtcpPanel m_rtcpPanel = new PerfRtcpPanel();

	private final JTabbedPane m_tabs = new JTabbedPane();
	private final ScrollingTagAwareTextField phases;
	private final ScrollingTagAwareTextField phaseDuration;
	private final ScrollingTagAwareTextField phaseRange;
	/**
	 * Lists the column names of the selected test data set. X_initialiseDataSet replaces its model
	 * on each reload, and the combo is empty when no data set is chosen.
	 */
	private final JComboBox m_jcbDurationColumn  = new JComboBox();
	private final TimeUnitComboBox m_jcbDurationUnits  = new TimeUnitComboBox(true);
	private final ScrollingTagAwareTextField interval;
	/**
	 * Card names are the toString texts of the two LoadProfileComboItem constants, so the selected
	 * combo item names the card to show.
	 */
	private final CardLayout m_parameterCards = new CardLayout();
	private final JPanel m_parameterPanel = new JPanel(m_parameterCards);
	
	private final ScrollingTagAwareTextField probeWarmUpTime;
	private final TimeUnitComboBox m_tucbProbeWarmUpUnit  = new TimeUnitComboBox(true);
	
	private final ScrollingTagAwareTextField probeCoolDownTime;
	private final TimeUnitComboBox m_tucbProbeCoolDownUnit  = new TimeUnitComboBox(true);
	
	/**
	 * The combo holds these exact static instances, and LoadProfileComboItem does not override
	 * equals. setModel must therefore select these objects, not new items for the same type.
	 */
	private static LoadProfileComboItem s_lptExternallyDefined = new LoadProfileComboItem(PerformanceTestModel.LoadProfileType.EXTERNALLY_DEFINED);
	private static LoadProfileComboItem s_lptConstantGrowth = new LoadProfileComboItem(PerformanceTestModel.LoadProfileType.CONSTANT_GROWTH);
	
	/**
	 * Constant growth is listed first, so it is the initial selection. The constant-growth card is
	 * also added first, so the card shown at start matches the combo.
	 */
	private final JComboBox m_jcbLoadProfileType = new JComboBox(new LoadProfileComboItem[] {s_lptConstantGrowth, s_lptExternallyDefined});
	/**
	 * setModel switches these listeners off while it writes model values into the fields, then
	 * back on. Every one of them ends in fireDataChanged.
	 */
	private CustomDocumentListener m_phasesListener, m_phaseDurationListener, m_intervalListener, m_phaseRangeListener;
	private CustomItemListener m_phaseDurationColumnListener, m_phaseDurationUnitsListener, m_loadProfileListener, m_lockEnvironmentListener;
	private CustomDocumentListener m_probeCollectionTimeListener;
	private CustomItemListener m_probeCollectionUnitListener;
	private final Project m_project;
	private final PerformanceTestResource m_resource;
	private final PerformanceTestEditor m_parent;
	private ProbeTree m_probeTree;
	private ProbeTreeReferenceConnector m_probeTreeConnector;
	private final ComponentTreeModel m_unfilteredModel;
	private final ApplicationModelUIStateModel m_stateModel;
	private ResourceSelectionPanel m_tdsPanel;
	/**
	 * Stays null until setModel runs. The data set and load profile listeners check for null
	 * before writing into it.
	 */
	private PerformanceTestModel m_model;
	
	private ScenarioReferencePanel m_referencesPanel;
	
	/**
	 * Operation IDs the current references panel was built for. X_updateReferencesPanel compares
	 * against this set to skip needless rebuilds.
	 */
	private final Set<String> m_referencedOperationIds = new HashSet<String>();

	/**
	 * Create a new Performance Test configuration panel
	 * 
	 * @param parent
	 *            The parent {@link PerformanceTestEditor}
	 * @param project
	 *            The owner {@link Project}
	 * @param resource
	 *            The {@link PerformanceTestResource} being edited
	 */
	public PerformanceTestConfigurationPanel(PerformanceTestEditor parent,
			Project project, PerformanceTestResource resource, ComponentTreeModel unfilteredModel, ApplicationModelUIStateModel stateModel) {
		m_project = project;
		m_resource = resource;
		m_parent = parent;
		m_unfilteredModel = unfilteredModel;
		m_stateModel = stateModel;
		
        ProjectTagDataStore store = resource.getTagDataStore();
        
        // Phases and statistics interval accept integers from 1 up, and phase duration accepts
        // longs from 1 up. Warm-up and cool-down take integers with no range given, and the phase
        // range is free text. All of them resolve tags through the resource's tag data store.
        phases = ScrollingTagAwareTextFields.createIntegerTextField(1, Integer.MAX_VALUE, store);
        phaseDuration = ScrollingTagAwareTextFields.createLongTextField(1L, Long.MAX_VALUE, store);
        interval = ScrollingTagAwareTextFields.createIntegerTextField(1, Integer.MAX_VALUE, store);
        probeWarmUpTime = ScrollingTagAwareTextFields.createIntegerTextField(store);
        probeWarmUpTime.setColumns(6);
        probeCoolDownTime = ScrollingTagAwareTextFields.createIntegerTextField(store);
        probeCoolDownTime.setColumns(6);
        phaseRange = ScrollingTagAwareTextFields.createTextField(store);


		// The order matters. The text fields must exist before X_buildGUI places them. X_buildGUI
		// creates m_tdsPanel and m_probeTree, which X_setChangeListeners then attaches listeners
		// to.
		X_buildGUI();
		X_setChangeListeners();
		X_setActions();
	}
	
	public PerformanceTestModel.LoadProfileType getLoadProfileType() {
		// The cast holds because the combo is filled only with the two LoadProfileComboItem
		// constants.
		return ((LoadProfileComboItem)m_jcbLoadProfileType.getSelectedItem()).getLoadProfileType();
	}

	
	public TagExpressions.StringTagExpression getPhaseRanges() {
		// Wraps the raw field text without parsing it. The getters below do the same, so the text
		// may still contain tags.
		return new TagExpressions.StringTagExpression(phaseRange.getText());
	}

	/**
	 * Obtain the value of the phase duration units.
	 * @return the duration units.
	 */
	public TimeUnit getPhaseDurationUnit() {
		return m_jcbDurationUnits.getSelectedTimeUnit();
	}

    /**
     * Obtain the value of the data set column values to use for phase duration.
     * @return the name of the data set column.
     */
	public String getPhaseDurationColumn() {

		// Returns null when the column combo is empty, meaning no data set is selected or a column
		// load failed before any columns were listed.
		String selectedColumn = null;

		if (m_jcbDurationColumn.getModel().getSize() != 0) {
			selectedColumn = m_jcbDurationColumn.getSelectedItem()
					.toString();
		}
		return selectedColumn;

	}

	/**
	 * Obtain the value of the test data set associated with this test.
	 * 
	 * @return the reference to the test data set associated with this test.
	 */
	public ResourceReference getTestDataSetReference() {
		return m_tdsPanel.getResourceReference();
	}
	
	/**
	 * Obtain the value of the length of time a step should execute for.
	 * @return the step duration expression.
	 */
	public TagExpressions.LongTagExpression getStepDuration() {
		return new TagExpressions.LongTagExpression(phaseDuration.getText());
	}

    /**
     * Obtain the value of the number of iterations.
     * @return number of iterations to perform.
     */
    public TagExpressions.IntTagExpression getIterations() {
        return new TagExpressions.IntTagExpression(phases.getText());
    }


    public TagExpressions.IntTagExpression getStatisticsCollectionInterval() {
    	return new TagExpressions.IntTagExpression(interval.getText());
    }
    
    public TagExpressions.IntTagExpression getProbeWarmUpTime() {
		return new TagExpressions.IntTagExpression(probeWarmUpTime.getText());
	}

	public TimeUnit getProbeWarmUpUnit() {
		return m_tucbProbeWarmUpUnit.getSelectedTimeUnit();
	}

	public TagExpressions.IntTagExpression getProbeCoolDownTime() {
		return new TagExpressions.IntTagExpression(probeCoolDownTime.getText());
	}

	public TimeUnit getProbeCoolDownUnit() {
		return m_tucbProbeCoolDownUnit.getSelectedTimeUnit();
	}
	
	public Map<String, List<ProbeResourceReference>> getProbeUsage() {
		// Returns the probe tree's current map of probe references. This is the value setModel
		// loaded, as edited by the user since.
		return m_probeTree.getValue();
	}

	public void setModel(PerformanceTestModel model) {
		m_model = model;
		
		// The listeners are switched off so that filling the fields from the model is not reported
		// as a user edit through fireDataChanged.
		m_phasesListener.setEnabled(false);
		m_phaseDurationListener.setEnabled(false);
		m_intervalListener.setEnabled(false);
		m_phaseRangeListener.setEnabled(false);
		m_phaseDurationColumnListener.setEnabled(false);
		m_phaseDurationUnitsListener.setEnabled(false);
		m_loadProfileListener.setEnabled(false);
		m_probeCollectionTimeListener.setEnabled(false);
		m_probeCollectionUnitListener.setEnabled(false);
		m_lockEnvironmentListener.setEnabled(false);
		
		if (model.getDependencyModel() != null) {
			// Restores the lock checkbox from the saved dependency model.
			// m_lockEnvironmentListener is already off at this point.
			m_rtcpPanel.setLock(model.getDependencyModel().isLockEnvironment());
		}
		
		if (model != null){

			// Creates a connector that ties the probe tree to this model and to the project's
			// application model and resource property cache. dispose releases the connector
			// created most recently.
			m_probeTreeConnector = new ProbeTreeReferenceConnector(m_project.getApplicationModel(), m_project.getEditableResourcePropertyCache(), model, m_probeTree);
			m_probeTree.setValue(model.getProbeUsage());
			phases.setText(model.getIterations().getExpression());
			phaseDuration.setText(model.getStepDuration().getExpression());
			interval.setText(model.getStatisticsCollectionInterval().getExpression());
			
			phaseRange.setText(model.getPhaseRanges().getExpression());
			
			m_jcbDurationUnits.setSelectedTimeUnit(model.getPhaseDurationUnit());
			m_tdsPanel.setResourceReference(model.getTestDataSetReference());
			
			// Passes the saved column so that it is selected, instead of the first column or the
			// previous selection.
			X_initialiseDataSet(model.getTestDataSetReference(), model.getPhaseDurationColumn());
			
			PerformanceTestModel.LoadProfileType lpt = model.getLoadProfileType();
			// Any other load profile type leaves the combo's current selection unchanged. The
			// combo's action listener keeps the visible card in step with the selection.
			if (lpt == PerformanceTestModel.LoadProfileType.CONSTANT_GROWTH) {
				m_jcbLoadProfileType.setSelectedItem(s_lptConstantGrowth);
			}
			else if (lpt == PerformanceTestModel.LoadProfileType.EXTERNALLY_DEFINED) {
				m_jcbLoadProfileType.setSelectedItem(s_lptExternallyDefined);
			}
			
			probeWarmUpTime.setText(model.getProbeWarmUpTime().getExpression());
			probeCoolDownTime.setText(model.getProbeCoolDownTime().getExpression());
			
			m_tucbProbeWarmUpUnit.setSelectedTimeUnit(model.getProbeWarmUpUnit());
			m_tucbProbeCoolDownUnit.setSelectedTimeUnit(model.getProbeCoolDownUnit());
		}
		
		// Rebuilds the references panel for the new model's distributed tests. This needs m_model
		// to be assigned first, because a first build reads its dependency model.
		X_updateReferencedOperationIds();
		
		m_phasesListener.setEnabled(true);
		m_phaseDurationListener.setEnabled(true);
		m_intervalListener.setEnabled(true);
		m_phaseRangeListener.setEnabled(true);
		m_phaseDurationColumnListener.setEnabled(true);
		m_phaseDurationUnitsListener.setEnabled(true);
		m_loadProfileListener.setEnabled(true);
		m_probeCollectionTimeListener.setEnabled(true);
		m_probeCollectionUnitListener.setEnabled(true);
		m_lockEnvironmentListener.setEnabled(true);
	}

	public void dispose() {
		if (m_probeTreeConnector != null)
			m_probeTreeConnector.dispose();
	}

	private void X_buildGUI() {
		setLayout(new BorderLayout());
		setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
		

		// Tab order is execution at index 0, references at 1 and probes at 2. Other methods in
		// this class rely on index 1 meaning the references tab.
		JPanel executionPanel = X_createExecutionPanel();
		JPanel probesPanel = X_createProbePanel();
		JScrollPane pane = new JScrollPane(executionPanel);
		pane.setBorder(null);
		m_tabs.addTab(GHMessages.PerformanceTestConfigurationPanel_execution, pane);
		
		// Adds whatever m_referencesPanel holds when the GUI is built.
		// X_updateReferencedOperationIds replaces the component at index 1 each time it runs.
		m_tabs.addTab(GHMessages.ScenarioPanel_refer, X_createdDecoratedReferencesPanel());
		
		m_tabs.addTab(GHMessages.PerformanceTestConfigurationPanel_probe, probesPanel);
		// Any tab switch asks for a refresh. updateReferencedOperations only does work when the
		// references tab becomes the selected one, so changes to the test list show up when the
		// user opens that tab.
		m_tabs.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				updateReferencedOperations();
			}
		});

		
		add(m_tabs, BorderLayout.CENTER);
	}

	private void X_updateReferencesPanel(Set<String> opIds) {
		// If the operation IDs are unchanged and a panel already exists, the current panel and its
		// unsaved edits are kept.
		if (m_referencedOperationIds.equals(opIds) && m_referencesPanel != null) {
    		//no need to update
    		return;
    	}
		
		m_referencedOperationIds.clear();
		m_referencedOperationIds.addAll(opIds);
		// A first build takes its dependencies from the model. Later rebuilds take them from the
		// panel being replaced, so edits made in the old panel carry over.
		DependencyModel dependencyModel = m_model.getDependencyModel();
		if (m_referencesPanel != null) {
			dependencyModel = m_referencesPanel.getValue();
		}
		// A new panel is created for the new operation set, reusing the shared m_rtcpPanel.
		m_referencesPanel = ScenarioReferencePanel.create(m_rtcpPanel, m_project, m_unfilteredModel, opIds);
		m_referencesPanel.setValue(dependencyModel);
		m_referencesPanel.addPropertyChangeListener("referencesEdited", new PropertyChangeListener() { //$NON-NLS-1$
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				// Reference edits count as a data change only while the references tab at index 1
				// is showing.
				if (m_tabs.getSelectedIndex() == 1) { //the reference tab is selected
					fireDataChanged();
				}
			}
		});
	}
	
	private JPanel X_createExecutionPanel() {

		// One filling column. Rows alternate preferred height and a 10 pixel gap, so the three
		// sub-panels sit in cells 0,0, 0,2 and 0,4.
		double[][] size = { { TableLayout.FILL }, { TableLayout.PREFERRED, 10,TableLayout.PREFERRED, 10, TableLayout.PREFERRED, } };

		JPanel executionPanel = new JPanel(new TableLayout(size));
		
		executionPanel.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		
		executionPanel.add("0,0", X_createLoadProfilePanel());
		executionPanel.add("0,2", X_createParametersPanel());
		
		executionPanel.add("0,4", X_createStatisticsPanel());
		return executionPanel;
	}
	
	private JPanel X_createLoadProfilePanel() {
		JPanel panel = new JPanel(new BorderLayout());
		
		panel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(GHMessages.PerformanceTestConfigurationPanel_loadProfile), 
				BorderFactory.createEmptyBorder(5, 5, 5, 5)));
		
		panel.add(m_jcbLoadProfileType, BorderLayout.CENTER);
		
		return panel;
	}
	
	private JPanel X_createParametersPanel() {
		m_parameterPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(GHMessages.PerformanceTestConfigurationPanel_param), 
				BorderFactory.createEmptyBorder(5, 5, 5, 5)));
		
		// Constant growth panel
		JPanel cgPanel = new JPanel(new TableLayout(new double[][] { { TableLayout.PREFERRED, 5, TableLayout.FILL },
				{ TableLayout.PREFERRED, 5, TableLayout.PREFERRED } }));

		cgPanel.add(new JLabel(GHMessages.PerformanceTestConfigurationPanel_numberOfTestPhase), "0,0");
		cgPanel.add(phases, "2,0");
		
		cgPanel.add(new JLabel(GHMessages.PerformanceTestConfigurationPanel_phaseDuration), "0,2");
		cgPanel.add(phaseDuration, "2,2");
		
		// Externally defined panel - includes a dropdown list (JComboBox) by which the user
		// selects a column name
		JPanel edPanel = new JPanel(new TableLayout(new double[][] {
                { TableLayout.PREFERRED, 5, TableLayout.FILL, // columns
                        5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED },
                { TableLayout.PREFERRED, 5, TableLayout.PREFERRED, // rows
                        5, TableLayout.PREFERRED } }));


		// The data set chooser offers only templates in the "Test Data Sets" group, and it is told
		// the ID of the resource being edited.
		ResourceSelectionPanelBuilder builder = new ResourceSelectionPanelBuilder(this, m_project);
		builder.setUnfilteredModel(m_unfilteredModel);
		builder.setStateModel(m_stateModel);
		builder.setSelectableTypes(new HashSet<String>(EditableResourceManagerUtils.getTemplateIDsOfGroup("Test Data Sets"))); //$NON-NLS-1$
		builder.setReferencedId(m_resource.getID());
		m_tdsPanel = builder.build();
				
		edPanel.add(new JLabel(GHMessages.PerformanceTestConfigurationPanel_dataSet), "0,0");
		// "2,0,6,0" spans columns 2 to 6, so the chooser fills the width taken by the column
		// combo, unit label and unit combo on the row below.
		edPanel.add(m_tdsPanel, "2,0,6,0");
		
		edPanel.add(new JLabel(GHMessages.PerformanceTestConfigurationPanel_executeTestPhase), "0,2");
		edPanel.add(phaseRange, "2,2,6,2");
		
		edPanel.add(new JLabel(GHMessages.PerformanceTestConfigurationPanel_phaseDurationRead), "0,4");
		edPanel.add(m_jcbDurationColumn, "2,4");
		
		edPanel.add(new JLabel(GHMessages.PerformanceTestConfigurationPanel_phaseDurationUnit), "4,4");
		edPanel.add(m_jcbDurationUnits, "6,4");
		
		// Add the two panels to the card layout - the card names are the
		// LoadProfileComboItem texts, used to show the matching card
		m_parameterPanel.add(cgPanel, s_lptConstantGrowth.toString());
		m_parameterPanel.add(edPanel, s_lptExternallyDefined.toString());
		
		return m_parameterPanel;
	}
	

	private JPanel X_createStatisticsPanel() {
		JPanel panel = new JPanel(new TableLayout(new double[][] { { TableLayout.PREFERRED, 5, TableLayout.FILL, 10, TableLayout.PREFERRED },
																	{ TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED } }));

		panel.setBorder(new CompoundBorder(BorderFactory.createTitledBorder(GHMessages.PerformanceTestConfigurationPanel_statistic), 
				BorderFactory.createEmptyBorder(5, 5, 5, 5)));
		
		panel.add(new JLabel(GHMessages.PerformanceTestConfigurationPanel_statisticsCollectionInterval), "0,0");
		// The interval field spans columns 2 to 4. The warm-up and cool-down rows put their field
		// in column 2 and a time-unit panel in column 4.
		panel.add(interval, "2,0,4,0");
		
		panel.add(new JLabel(GHMessages.PerformanceTestConfigurationPanel_beforeLoadGeneration), "0,2");
		panel.add(probeWarmUpTime, "2,2");
		panel.add(X_buildTimeUnitPanel(m_tucbProbeWarmUpUnit), "4,2");
		
		panel.add(new JLabel(GHMessages.PerformanceTestConfigurationPanel_afterLoadGeneration), "0,4");
		panel.add(probeCoolDownTime, "2,4");
		panel.add(X_buildTimeUnitPanel(m_tucbProbeCoolDownUnit), "4,4");

		return panel;
	}
	
	/**
	 * Places a "time unit" label and the given combo side by side, with a 5 pixel gap between
	 * them.
	 */
	private Component X_buildTimeUnitPanel(TimeUnitComboBox comboBox) {
		JPanel panel = new JPanel(new TableLayout(new double[][] { { TableLayout.PREFERRED, 5, TableLayout.FILL }, { TableLayout.PREFERRED } }));
		panel.add(new JLabel(GHMessages.PerformanceTestConfigurationPanel_timeUnit), "0,0");
		panel.add(comboBox, "2,0");
		return panel;
	}
	
	
	private JPanel X_createProbePanel() {
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		// The tree starts with an empty list and gets its real values from setModel.
		m_probeTree = new ProbeTree(m_project, new ArrayList<>());
		JScrollPane jsp = new JScrollPane(m_probeTree);

		panel.add(jsp);

		return panel;
	}
	
	private void X_setActions() {
		// JComboBox.setSelectedItem also fires action events, and this listener is not one of
		// those setModel switches off. The visible card therefore follows model loads as well as
		// user choices.
		m_jcbLoadProfileType.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				LoadProfileComboItem item = (LoadProfileComboItem)m_jcbLoadProfileType.getSelectedItem();
				m_parameterCards.show(m_parameterPanel, item.toString());
			}
		});
	}

	private void X_setChangeListeners() {
		// Each listener below does nothing but report a data change, except where noted. The
		// listening objects are kept in fields so that setModel can toggle them.
		m_phaseDurationListener = new CustomDocumentListener() {
			@Override
			public void doUpdate() {
				fireDataChanged();
			}
		};
		phaseDuration.getDocument().addDocumentListener(m_phaseDurationListener);

		m_phasesListener = new CustomDocumentListener() {
			@Override
			public void doUpdate() {
				fireDataChanged();
			}
		};
		phases.getDocument().addDocumentListener(m_phasesListener);

		m_intervalListener = new CustomDocumentListener() {
			@Override
			public void doUpdate() {
				fireDataChanged();
			}
		};
		interval.getDocument().addDocumentListener(m_intervalListener);

		
		m_tdsPanel.addPropertyChangeListener("resourceSelected", new PropertyChangeListener() { //$NON-NLS-1$

			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				// Passes null as the column, so the previous selection is kept if the new data set
				// still has that column, and otherwise the first column is chosen. The new
				// reference is also written straight into the model.
				X_initialiseDataSet(m_tdsPanel.getResourceReference(), null);
				if (m_model != null) {
					m_model.setTestDataSetReference(m_tdsPanel.getResourceReference());
				}
				fireDataChanged();
			}
		});
		
		m_phaseRangeListener =  new CustomDocumentListener() {
			@Override
			public void doUpdate() {
				fireDataChanged();
			}
		};
		phaseRange.getDocument().addDocumentListener(m_phaseRangeListener);

		m_phaseDurationColumnListener = new CustomItemListener() {
			@Override
			public void doUpdate() {
				fireDataChanged();
			}
		};
		m_jcbDurationColumn.addItemListener(m_phaseDurationColumnListener);

		m_phaseDurationUnitsListener = new CustomItemListener() {
			@Override
			public void doUpdate() {
				fireDataChanged();
			}
		};
		m_jcbDurationUnits.addItemListener(m_phaseDurationUnitsListener);
		
		m_loadProfileListener = new CustomItemListener() {
			@Override
			public void doUpdate() {
				if (m_model != null) {
					// Unlike most fields, the load profile type is written into the model
					// immediately, as well as being reported as a data change.
					m_model.setLoadProfileType(((LoadProfileComboItem)m_jcbLoadProfileType.getSelectedItem()).getLoadProfileType());
				}
				fireDataChanged();
			}
		};
		m_jcbLoadProfileType.addItemListener(m_loadProfileListener);
		
		m_probeCollectionTimeListener = new CustomDocumentListener() {
			@Override
			public void doUpdate() {
				fireDataChanged();
			}
		};
		// A single listener serves both the warm-up and cool-down fields. The same is done for
		// their unit combos below.
		probeWarmUpTime.getDocument().addDocumentListener(m_probeCollectionTimeListener);
		probeCoolDownTime.getDocument().addDocumentListener(m_probeCollectionTimeListener);

		
		m_probeCollectionUnitListener = new CustomItemListener() {
			@Override
			public void doUpdate() {
				fireDataChanged();
			}
		};
		m_tucbProbeWarmUpUnit.addItemListener(m_probeCollectionUnitListener);
		m_tucbProbeCoolDownUnit.addItemListener(m_probeCollectionUnitListener);
		
		// setModel does not switch this listener off. Probe tree changes are reported even while a
		// model is being loaded.
		m_probeTree.addProbeTreeListener(new ProbeTreeListener() {
			@Override
			public void valueChanged() {
				fireDataChanged();
			}
		});
		
		m_lockEnvironmentListener = new CustomItemListener() {
			@Override
			protected void doUpdate() {
				fireDataChanged();
			}
		};
		
		m_rtcpPanel.addLockItemListener(m_lockEnvironmentListener);
	}
	/**
	 * Reload the phase duration column choices from the given data set.
	 */
    private void X_initialiseDataSet(ResourceReference dataSetReference, String currentColumn) {
        // Starts from an empty model. When no data set or ID is given, the combo is emptied, and
        // getPhaseDurationColumn then returns null.
        final DefaultComboBoxModel newModel = new DefaultComboBoxModel();

		if (dataSetReference != null && dataSetReference.getResourceID() != null) {

			// The selection is read before the combo's model is replaced, so it can be restored
			// afterwards if the new data set still has that column.
			Object selectedItem = m_jcbDurationColumn.getModel().getSelectedItem();
			boolean foundColumn = false;

			try {
				// The column names come from the parent editor, resolved with a tag data store
				// built from the project.
				List<String> colNames = m_parent.getLoadProfileColumnNames(dataSetReference, new ProjectTagDataStore(m_project));

				for (String newColumn : colNames) {
					if (newColumn.equals(selectedItem)) {
						foundColumn = true;
					}

					newModel.addElement(newColumn);
				}
				m_jcbDurationColumn.setModel(newModel);
			} catch (Exception ex) {
				Logger.getLogger(PerformanceTestConfigurationPanel.class.getName()).log(Level.INFO, "Failed to initialise data set", ex); //$NON-NLS-1$
			}

			if (StringUtils.isNotEmpty(currentColumn)) {
				// A non-editable JComboBox ignores a value that is not in its list. A saved column
				// missing from the data set therefore leaves the default selection, which is the
				// first element.
				m_jcbDurationColumn.setSelectedItem(currentColumn);
			} else {
				if (m_jcbDurationColumn.getModel().getSize() > 0) {
					// keep the previous selection if the data set still has that column
					if (foundColumn) {
						m_jcbDurationColumn.setSelectedItem(selectedItem);
					} else {
						// For example, if the previous selection was "Duration" and the new
						// columns are "A" and "B", nothing matches and "A" at index 0 is selected.
						m_jcbDurationColumn.setSelectedIndex(0);
					}
				}
			}
			// Every reload with a data set reports a change, whichever branch chose the column.
			m_phaseDurationColumnListener.doUpdate();
		} else {
			m_jcbDurationColumn.setModel(newModel);
		}
	}

	/**
	 * Combo entry for one load profile type. Its text is both the label the user sees and the name
	 * of the matching card.
	 */
	private static class LoadProfileComboItem {
		PerformanceTestModel.LoadProfileType m_lpt;

		public LoadProfileComboItem(PerformanceTestModel.LoadProfileType lpt) {
			m_lpt = lpt;
		}
		
		public PerformanceTestModel.LoadProfileType getLoadProfileType() {
			return m_lpt;
		}
		
		@Override
		public String toString() {
			if (m_lpt == PerformanceTestModel.LoadProfileType.CONSTANT_GROWTH) {
				return GHMessages.PerformanceTestConfigurationPanel_constantGrowth;
			}
			else if (m_lpt == PerformanceTestModel.LoadProfileType.EXTERNALLY_DEFINED) {
				return GHMessages.PerformanceTestConfigurationPanel_exeternallyDefined;
			}
			else {
				// Any other type shows an empty label, and no card is registered under that name.
				return ""; //$NON-NLS-1$
			}
		}
	}
	
	/**
	 * Collects the ancestor operation ID of each distributed test whose reference has a resource
	 * ID. Tests without an owning operation are skipped, and tests under the same operation give a
	 * single ID. For example, three tests under two operations give two IDs.
	 */
	private void X_updateReferencedOperationIds() {
		IApplicationModel appModel = m_project.getApplicationModel();
		Set<String> opIds = new HashSet<String>();
		for (int i = 0; i < m_model.getDistributedTestCount(); i++) {
			ResourceReference ref = m_model.getDistributedTest(i).getTestReference();
			if (ref != null && ref.getResourceID() != null) {
				String opId = OperationDependencyUtils.getAncestorOperationID(appModel , ref.getResourceID());
				if (opId != null) {
					opIds.add(opId);
				}
			}
		}
		X_updateReferencesPanel(opIds);
		// Replace the references tab component with the current references panel
		m_tabs.setComponentAt(1, X_createdDecoratedReferencesPanel());
	}

	public void updateReferencedOperations() {
		// The rebuild is deferred until the references tab is selected. While other tabs are
		// showing, this call does nothing.
		if(m_tabs.getSelectedIndex() == 1) {
			X_updateReferencedOperationIds();
		}
	}

	public DependencyModel getDependencyModel() {
		// Prefers the references panel's edited value over the model's saved one. The lock flag is
		// written into whichever object is returned on every call.
		DependencyModel ret = m_referencesPanel == null ? m_model.getDependencyModel() : m_referencesPanel.getValue();
		ret.setLockEnvironment(m_rtcpPanel.isLock());
		return ret;
	}
	
	private JPanel X_createdDecoratedReferencesPanel() {
		return m_referencesPanel;
	}
}
