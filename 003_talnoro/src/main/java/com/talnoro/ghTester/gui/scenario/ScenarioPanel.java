/*
 * Edits one scenario through tabs for configuration, references, data drive and, when applicable,
 * probes. setValue spreads a Scenario across the sub-panels, and getValue builds a new Scenario
 * from their current contents. The data-drive tab's enabled state is recomputed on every setValue
 * and on every change event from the data-drive factory. CAN_COMPLETE_EDIT events from the config
 * panel are fired again from this panel. Table layout state is saved and restored through a
 * ComponentStatePersistence that is rebuilt on each call.
 */
package com.talnoro.ghTester.gui.scenario;

import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.ghTester.component.model.ComponentTreeModel;
import com.talnoro.ghTester.gui.ResourceReference;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.licence.Product;
import com.talnoro.utils.genericGUI.statepersistence.ComponentStatePersistence;
import com.talnoro.utils.genericGUI.statepersistence.SerialisableComponent;
import com.talnoro.utils.genericGUI.statepersistence.SerialisableComponentGroup;

import java.awt.BorderLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * Editor panel for scenarios.
 */
class ScenarioPanel extends JPanel implements SerialisableComponentGroup {
	/**
	 * The config panel fires this property name, and the listener set up in X_addListeners fires
	 * it again from this panel, so callers only need to listen here.
	 */
	public static final String CAN_COMPLETE_EDIT = "canCompeteEdit";

	private final Project m_project;
	private final JTabbedPane m_pane;
	private final ScenarioConfigPanel m_configPanel;
	private final ScenarioReferencePanel m_referencesPanel;
	private final ScenarioDataDrivePanelFactory m_dataDrivePanel;
	private final ScenarioProbePanel m_probesPanel;

	// Whether the probes tab has already been added to the pane
	private boolean m_probesPanelShown;

	public ScenarioPanel(final IWorkbenchWindow window, final Project project, final ComponentTreeModel unfilteredModel, final Set<String> operationIDs, final Set<String> monitorableDependencyIDs, final Set<ResourceReference> runnableResources) {
		m_project = project;
		m_pane = new JTabbedPane();
		m_configPanel = new ScenarioConfigPanel(project, CAN_COMPLETE_EDIT);
		m_referencesPanel = ScenarioReferencePanel.create(project, unfilteredModel, operationIDs);
		// The data-drive factory is handed the references panel, so m_referencesPanel must be
		// created before this line.
		m_dataDrivePanel = new ScenarioDataDrivePanelFactory(window, project, runnableResources, m_referencesPanel);
		m_probesPanel = new ScenarioProbePanel(project, monitorableDependencyIDs);

		// Layout runs before the listeners are attached, so tab index 2 exists before any
		// data-drive change event can call setEnabledAt(2, ...).
		X_layoutGUI();
		X_addListeners();
	}

	public void setContainsContainerChildren(boolean containterOnly) {
		m_configPanel.setContainsContainerChildren(containterOnly);
	}

	public void setValue(final Scenario scenario) {
		m_configPanel.setValue(scenario);
		m_referencesPanel.setValue(scenario.getDependencyModel());
		m_dataDrivePanel.setValue(scenario);
		m_probesPanel.setValue(scenario);
		// Without a performance licence, the probes tab is missing at construction, so it is added
		// here once a scenario with a non-empty probe usage map is shown; the flag stops it being
		// added twice, and once added it stays.
		if (!m_probesPanelShown && scenario.getProbeSettings().getProbeUsageMap() != null && !scenario.getProbeSettings().getProbeUsageMap().isEmpty()) {
			X_addProbesTab();
		}
		// Index 2 is the data-drive tab because X_layoutGUI adds config (0), references (1) and
		// data drive (2) in that order; reordering those tabs breaks this line and the listener.
		m_pane.setEnabledAt(2, m_dataDrivePanel.shouldEnable());
	}

	public Scenario getValue() {
		// The Scenario is created with an empty name, which is then replaced by the name from the
		// config panel.
		final Scenario scenario = new Scenario(m_project, "");
		scenario.setName(m_configPanel.getScenaroName());
		scenario.setRunInParallel(m_configPanel.isRunInParallel());
		scenario.setPacingType(m_configPanel.getPacingType());
		scenario.setPacingTime(m_configPanel.getPacingTime());
		scenario.setUsePacing(m_configPanel.isPacing());
		scenario.setSlowFail(m_configPanel.isSlowFail());
		scenario.setEnvironmentTaskSelectionProperties(m_configPanel.getEnvironmentTasksSelectionProperties());
		scenario.setEnvironmentID(m_configPanel.getEnvironmentID());
		scenario.setEnvironmentLockingRequired(m_configPanel.isEnvironmentLockingRequired());
		scenario.setCheckEnvironments(m_configPanel.isCheckEnvironments());
		scenario.setDependencyModel(m_referencesPanel.getValue());
		scenario.setDataDriveModel(m_dataDrivePanel.getValue());
		scenario.setProbeSettings(m_probesPanel.getValue());
		return scenario;
	}

	public void dispose() {
		m_configPanel.dispose();
	}

	private void X_addProbesTab() {
		if (Product.getProduct().hasPerformanceTests()) {
			m_pane.addTab(GHMessages.ScenarioPanel_probe, m_probesPanel);
		}
		else {
			// Without a performance licence, the title is struck through with HTML and the tooltip
			// says probes are unsupported, but the panel is still added so its settings can be
			// seen.
			m_pane.addTab("<html><strike>" + GHMessages.ScenarioPanel_probe + "</strike></html>", null, m_probesPanel, GHMessages.ScenarioPanel_probesAreNotSupported); //$NON-NLS-2$
		}

		m_probesPanelShown = true;
	}

	private void X_layoutGUI() {
		setLayout(new BorderLayout());
		setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		m_pane.addTab(GHMessages.ScenarioPanel_config, m_configPanel);
		m_pane.addTab(GHMessages.ScenarioPanel_refer, m_referencesPanel);
		m_pane.addTab(GHMessages.ScenarioPanel_dataDrive, m_dataDrivePanel.getComponent());

		// With a licence, the probes tab is always present; without one, setValue may add it
		// later.
		if (Product.getProduct().hasPerformanceTests()) {
			X_addProbesTab();
		}

		add(m_pane, BorderLayout.CENTER);
	}

	private void X_addListeners() {
		m_dataDrivePanel.addPropertyChangeListener(ScenarioDataDrivePanelFactory.CHANGE_PROPERTY, new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				m_pane.setEnabledAt(2, m_dataDrivePanel.shouldEnable());
			}
		});
		m_configPanel.addPropertyChangeListener(CAN_COMPLETE_EDIT, new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				// The same name and values are fired again from this panel.
				firePropertyChange(evt.getPropertyName(), evt.getOldValue(), evt.getNewValue());
			}
		});
	}

	@Override
	public String getName() {
		// Returns the simple class name even if setName was called.
		return getClass().getSimpleName();
	}

	@SuppressWarnings("deprecation")
	private ComponentStatePersistence X_getComponentStatePersistence(boolean perInstance) {
		// Per-instance state covers the data-drive table only while that tab is enabled, and
		// otherwise an empty component set, so nothing is saved or restored; shared state always
		// covers the dependency table.
		if ( perInstance )
		{
			if(m_dataDrivePanel.shouldEnable()) {
				return new ComponentStatePersistence(new SerialisableComponent[] {m_dataDrivePanel.getDataDriveTable()});
			}
			else {
				return new ComponentStatePersistence(new SerialisableComponent[] {});
			}
		}
		else
		{
			return new ComponentStatePersistence(new SerialisableComponent[] {m_referencesPanel.getDependencyTable()});
		}
	}

	@Override
	public void restoreInternalState(String persistentState, boolean perInstance) {
		// The components are chosen at call time, so state saved while data drive was disabled is
		// an empty set even if data drive is enabled when it is restored.
		X_getComponentStatePersistence(perInstance).restoreState(persistentState);
	}

	@Override
	public String serialiseInternalState(boolean perInstance) {
		return X_getComponentStatePersistence(perInstance).getSerialisedState();
	}
}
