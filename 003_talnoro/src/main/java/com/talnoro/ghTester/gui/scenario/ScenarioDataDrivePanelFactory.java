/*
 * Builds and owns the data-drive table for a scenario, wrapped in a panel whose row manager adds
 * empty values and removes selected rows. The table's resources are the runnable resources plus
 * one reference per distinct stub that a non-as-is dependency mapping resolves to. setValue builds
 * the model from the scenario's saved model and the reference panel's mappings, then listens to
 * the dependency model. Each later dependency change rebuilds from the current table model, so
 * edits are kept, and then fires CHANGE_PROPERTY.
 */
package com.talnoro.ghTester.gui.scenario;

import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.ghTester.gui.ResourceReference;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.run.dependencies.DependencyMapping;
import com.talnoro.ghTester.run.dependencies.DependencyModel;
import com.talnoro.ghTester.run.dependencies.DependencyResolution;
import com.talnoro.ghTester.run.ui.datadrive.DataDriveModel;
import com.talnoro.ghTester.run.ui.datadrive.DataDriveTable;
import com.talnoro.ghTester.run.ui.datadrive.DataDriveTableModel;
import com.talnoro.utils.genericGUI.table.RowManager;
import com.talnoro.utils.genericGUI.table.TablePanelFactory;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.event.TableModelEvent;

class ScenarioDataDrivePanelFactory {

	/**
	 * Property name fired after each rebuild caused by a dependency change; listeners must
	 * register under this exact value.
	 */
	public static final String CHANGE_PROPERTY = GHMessages.ScenarioDataDrivePanelFactory_dataDrive;

	private final JComponent m_component;
	private final Project m_project;
	private final PropertyChangeSupport m_propertyChangeSupport = new PropertyChangeSupport(this);
	private final ScenarioReferencePanel m_referencesPanel;
	private final Set<ResourceReference> m_runnableResources;
	private final DataDriveTable m_table;

	public ScenarioDataDrivePanelFactory(IWorkbenchWindow window, Project project, Set<ResourceReference> runnableResources, ScenarioReferencePanel referencesPanel) {
		m_project = project;
		m_runnableResources = runnableResources;
		m_referencesPanel = referencesPanel;
		m_table = new DataDriveTable(window, m_project);
		
		m_component = TablePanelFactory.make(m_table, new RowManager() {
			
			@Override
			public void addRow(int row) {
				// Each added row starts with an empty string as its value, inserted at the
				// requested index.
				m_table.getDataDriveTableModel().addValue("", row);
			}

			@Override
			public void removeRow(int... row) {
				m_table.getDataDriveTableModel().removeRows(row);
				
			}
		});
	}

	public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
		m_propertyChangeSupport.addPropertyChangeListener(propertyName, listener);
	}

	public JComponent getComponent() {
		return m_component;
	}

	public DataDriveTable getDataDriveTable() {
		return m_table;
	}

	/**
	 * True when there is any runnable resource or any mapping that is neither live system nor
	 * as-is; with no resources and only live and as-is mappings it is false, and one stub mapping
	 * makes it true.
	 */
	public boolean shouldEnable() {
		if (m_runnableResources.size() > 0) {
			return true;
		}

		for (final DependencyMapping mapping : m_referencesPanel.getValue().getMappings()) {
			final DependencyResolution resolution = mapping.getResolution();
			if (!resolution.isLiveSystem() && !resolution.isAsIs()) {
				return true;
			}
		}

		return false;
	}

	private void dependencyChangedHandler(PropertyChangeEvent evt) {
		//update the resource list if the dependencies change
		X_rebuildModel(m_table.getDataDriveTableModel(), m_referencesPanel.getValue().getMappings());
		// A TableModelEvent built from just the model marks every row as changed, so the table
		// redraws fully with the new model.
		m_table.tableChanged(new TableModelEvent(m_table.getModel()));
		final String beanPropName = ScenarioDataDrivePanelFactory.CHANGE_PROPERTY;
		// Old and new values are both null, and PropertyChangeSupport still fires in that case, so
		// each rebuild reaches listeners.
		m_propertyChangeSupport.firePropertyChange(beanPropName, null, null);
	}

	public void setValue(Scenario scenario) {
		DependencyModel value = m_referencesPanel.getValue();
		X_rebuildModel(scenario.getDataDriveModel(), value.getMappings());

		// i.e. if the dependencies change we need to rebuild the data drive
		// info
		m_referencesPanel.getValue().addPropertyChangeListener("dependencyResolution", this::dependencyChangedHandler);
		m_referencesPanel.getValue().addPropertyChangeListener("mappings", this::dependencyChangedHandler);
	}

	/**
	 * Builds a new model through a saveState and restoreState round trip, so the old model is left
	 * untouched; a null old model restores from an empty config.
	 */
	private void X_rebuildModel(DataDriveModel oldModel, List<DependencyMapping> mappings) {
		// Copy the old model's state into a fresh model
		Config config = new SimpleXMLConfig();
		if (oldModel != null) {
			oldModel.saveState(config);
		}

		DataDriveTableModel cloned = new DataDriveTableModel();
		cloned.restoreState(config);

		// Values and per-resource data are read here so they can be written back after the
		// resource list is replaced below.
		List<String> savedValues = cloned.getValues();
		Map<ResourceReference, List<String>> savedData = cloned.getTagNames();

		List<ResourceReference> resources = new ArrayList<>();

		for (ResourceReference ref : m_runnableResources) {
			resources.add(ref);
		}

		// Tracks stub IDs already added, so mappings A and B that both resolve to stub s1 give one
		// reference; stubs missing from the application model are skipped.
		Set<String> dealtWith = new HashSet<>();
		for (DependencyMapping mapping : mappings) {
			if (mapping.getResolution().isAsIs() == false) {
				final String stubID = mapping.getResolution().getStubID();
				if (!dealtWith.contains(stubID) && m_project.getApplicationModel().containsItem(stubID)) {
					dealtWith.add(stubID);

					ResourceReference reference = ResourceReference.create(stubID);
					// Each new reference is refreshed against the application model before it
					// joins the list.
					reference.refresh(m_project.getApplicationModel());
					resources.add(reference);
				}
			}
		}

		cloned.setResources(resources);
		cloned.setValues(savedValues);

		for (Map.Entry<ResourceReference, List<String>> entry : savedData.entrySet()) {
			cloned.setResourceData(entry.getKey(), entry.getValue());
		}

		// Swaps in the new model; the dependency handler then sends a full table-changed event.
		m_table.setModel(cloned);
	}

	/**
	 * @return the current value in the data drive panel
	 */
	DataDriveTableModel getValue() {
		// stop any edit in progress so its value is kept
		if(m_table.getCellEditor() != null){
			m_table.getCellEditor().stopCellEditing();
		}
		return m_table.getDataDriveTableModel();
	}
}
