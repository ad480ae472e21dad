/*
 * Supplies one row per visible environment, sorted by name ignoring case, with columns laid out by
 * the column model. Selection, server environment names and stubs statuses are each held
 * separately, with per-environment data keyed by environment ID. setServerEnvironments and
 * setStubs replace their data and fire a full data change. A selection change updates the column
 * model's all-selected flag and fires a header-row event, which the owning table uses to repaint
 * its header.
 */
package com.talnoro.ghTester.testfactory.ui.componentview.publish;

import com.talnoro.ghTester.environment.model.Environment;
import com.talnoro.ghTester.environment.model.EnvironmentUtils;
import com.greenhat.vie.comms.deployment1.Component;
import com.greenhat.vie.comms.deployment1.Operation;
import com.greenhat.vie.comms.deployment1.ProjectMetadata;
import com.greenhat.vie.comms.deployment1.ProjectMetadataContainer;
import com.greenhat.vie.comms.deployment1.ServiceComponent;
import com.greenhat.vie.comms.deployment1.Stub;
import com.greenhat.vie.comms.deployment1.util.DeploymentSwitch;
import com.greenhat.vie.comms1.domain.EnvironmentContainer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;

@SuppressWarnings("serial")
public class EnvironmentPublishTableModel extends AbstractTableModel {

	private final HashMap<String, Environment> environments = new HashMap<>(); // Key: environment ID
	/**
	 * Row order: row i shows the environment whose ID is at position i.
	 */
	private final ArrayList<String> environmentIds = new ArrayList<>();
	private final HashMap<String, Environment> selectedEnvironments = new HashMap<>(); // Key: environment ID
	/**
	 * Names from the last server fetch, matched exactly against each row's readable name.
	 */
	private final Set<String> environmentNamesOnServer = new HashSet<>();
	/**
	 * Stays false until a non-null server container arrives; while false the new-environment
	 * column returns null.
	 */
	boolean serverEnvironmentsHaveBeenSet = false;
	private final EnvironmentPublishTableColumnModel tableColumnModel;
	private final HashMap<String, StubsStatus> stubsStatus = new HashMap<>(); // Key: environment ID

	public EnvironmentPublishTableModel(EnvironmentPublishTableColumnModel tableColumnModel, Collection<Environment> visibleEnvironments, Environment currentEnvironment) {
		this.tableColumnModel = tableColumnModel;

		List<Environment> sorted = new ArrayList<>(visibleEnvironments);
		// Case-insensitive, so "alpha" sorts before "Beta".
		sorted.sort((e1, e2) -> e1.getName().compareToIgnoreCase(e2.getName()));

		for (Environment environment : sorted) {
			environments.put(environment.getId(), environment);
			environmentIds.add(environment.getId());
			// Only the current environment starts selected; a null current environment leaves
			// nothing selected.
			if(currentEnvironment != null && currentEnvironment.getId().equals(environment.getId())) {
				selectedEnvironments.put(environment.getId(), environment);
			}
		}
	}

	@Override
	public int getColumnCount() {
		return tableColumnModel.getColumnCount();
	}

	@Override
	public int getRowCount() {
		return environmentIds.size();
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		switch (columnIndex) {
			case EnvironmentPublishTableColumnModel.SELECTION_COLUMN_INDEX:
				return true;
			default:
				return false;
		}
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		String rowEnvironmentId = environmentIds.get(rowIndex);
		Environment rowEnvironment = environments.get(rowEnvironmentId);
		switch (columnIndex) {
			case EnvironmentPublishTableColumnModel.SELECTION_COLUMN_INDEX:
				return selectedEnvironments.keySet().contains(rowEnvironmentId);

			case EnvironmentPublishTableColumnModel.NAME_COLUMN_INDEX:
				return EnvironmentUtils.getReadableName(rowEnvironment);

			case EnvironmentPublishTableColumnModel.NEW_ENVIRONMENT_COLUMN_INDEX:
				// Returns null while server names are unknown. Otherwise it returns true when the
				// row's readable name is absent from the server list, and the match here is
				// case-sensitive.
				if (serverEnvironmentsHaveBeenSet) {
					String rowEnvironmentName = EnvironmentUtils.getReadableName(rowEnvironment); 
					return !environmentNamesOnServer.contains(rowEnvironmentName);
				} else {
					return null;
				}

			case EnvironmentPublishTableColumnModel.STUBS_STATUS_COLUMN_INDEX:
				// Null for every row until setStubs has computed statuses, and again after they
				// are cleared.
				return stubsStatus.get(rowEnvironmentId);

			default:
				return null;
		}
	}

	@Override
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		String rowEnvironmentId = environmentIds.get(rowIndex);
		Environment rowEnvironment = environments.get(rowEnvironmentId);
		switch (columnIndex) {
			case EnvironmentPublishTableColumnModel.SELECTION_COLUMN_INDEX:
				// Any value other than Boolean.TRUE, including null, removes the row from the
				// selection.
				if (aValue == Boolean.TRUE) {
					selectedEnvironments.put(rowEnvironmentId, rowEnvironment);
				} else {
					selectedEnvironments.remove(rowEnvironmentId);
				}

				// True only when every row is selected, e.g. 3 of 3; with 2 of 3 it is false.
				tableColumnModel.setAllSelected(selectedEnvironments.size() == environments.size());

				// We need to manually tell the table we have updated the selection column
				// now because changes to the selected column affects the column header rendering.
				fireTableCellUpdated(rowIndex, columnIndex);
				// The HEADER_ROW event is what makes EnvironmentPublishTable repaint the header
				// checkbox.
				fireTableCellUpdated(TableModelEvent.HEADER_ROW, columnIndex);
				break;

			default:
				// AbstractTableModel's setValueAt ignores the value, so the other columns cannot
				// be changed this way.
				super.setValueAt(aValue, rowIndex, columnIndex);
		}
	}

	@Override
	public Class<?> getColumnClass(int columnIndex) {
		switch (columnIndex) {
			case EnvironmentPublishTableColumnModel.SELECTION_COLUMN_INDEX:
			case EnvironmentPublishTableColumnModel.NEW_ENVIRONMENT_COLUMN_INDEX:
				return Boolean.class;

			case EnvironmentPublishTableColumnModel.STUBS_STATUS_COLUMN_INDEX:
				return StubsStatus.class;

			default:
				// The name column falls back to Object.class, so it uses the decorated Object
				// renderer.
				return super.getColumnClass(columnIndex);
		}
	}

	public Collection<Environment> getSelectedEnvironments() {
		// A view of the map's values, in hash order rather than row order.
		return selectedEnvironments.values();
	}

	public void setServerEnvironments(EnvironmentContainer serverEnvironments) {

		// Cleared first so that names from an earlier domain never remain.
		environmentNamesOnServer.clear();
		
		if(serverEnvironments != null) {
			
			for(com.greenhat.vie.comms1.domain.Environment environment : serverEnvironments.getEnvironments()) {
				environmentNamesOnServer.add(environment.getName());
			}
			
			serverEnvironmentsHaveBeenSet = true;
			
		}else {
			serverEnvironmentsHaveBeenSet = false;
		}
		
		fireTableDataChanged();
	}

	/**
	 * For each local environment, every server metadata entry whose domain lists an environment of
	 * the same readable name (ignoring case) contributes published stub UUIDs that are also in the
	 * publish set. Entries with the same major.minor version count as overwritten, and other
	 * versions count as new-version. New-version then excludes overwritten, and new is the publish
	 * set minus both. Example: publishing {a,b,c} at 1.0, with a in a 1.0 entry and a,b in a 0.9
	 * entry, gives new {c}, new-version {b}, overwritten {a}: StubsStatus(1,1,1).
	 */
	public void setStubs(Integer testerStubsVersionMajor, Integer testerStubsVersionMinor, Set<String> testerStubs, ProjectMetadataContainer serverStubs) {

		if (testerStubsVersionMajor != null &&
				testerStubsVersionMinor != null &&
				testerStubs != null &&
				serverStubs != null) {

			for (Environment testerEnv : environments.values()) {
				String testerEnvName = EnvironmentUtils.getReadableName(testerEnv);
				Set<String> stubsToPublish = Collections.unmodifiableSet(testerStubs);
				Set<String> newVersionStubs = new HashSet<>();
				HashSet<String> overwrittenStubs = new HashSet<>();

				for (ProjectMetadata metadata : serverStubs.getProjectMetadatas()) {

					boolean envsMatch = false;
					for (com.greenhat.vie.comms.deployment1.Environment serverEnv : metadata.getDomain().getEnvironments()) {
						if (testerEnvName.equalsIgnoreCase(serverEnv.getName())) {
							envsMatch = true;
							break;
						}
					}

					if (envsMatch) {
						List<Component> components = metadata.getComponents();
						List<Stub> publishedStubs = getPublishedStubs(components);
						if (metadata.getProjectDetails().getVersionMajor() == testerStubsVersionMajor.intValue() &&
								metadata.getProjectDetails().getVersionMinor() == testerStubsVersionMinor.intValue()) {

							copyAlreadyPublishedStubs(publishedStubs, stubsToPublish, overwrittenStubs);
						} else {
							copyAlreadyPublishedStubs(publishedStubs, stubsToPublish, newVersionStubs);
						}
					}
				}
				// remove overwritten stubs from new version stubs
				newVersionStubs.removeAll(overwrittenStubs);

				Set<String> newStubs = new HashSet<>(stubsToPublish);
				newStubs.removeAll(overwrittenStubs);
				newStubs.removeAll(newVersionStubs);

				StubsStatus stubStatus = new StubsStatus(newStubs.size(), newVersionStubs.size(), overwrittenStubs.size());

				stubsStatus.put(testerEnv.getId(), stubStatus);
			}
		} else {
			// If any input is null, every status is dropped and the column shows null.
			stubsStatus.clear();
		}

		fireTableDataChanged();
	}

	private List<Stub> getPublishedStubs(List<Component> components) {

		List<Stub> publishedStubs = getPublishedStubs(components, new LinkedList<Stub>());

		return publishedStubs;
	}

	/**
	 * Depth-first walk over the component tree that accumulates into one shared list: each
	 * component's own stubs, then its operations' stubs if it is a service component, then its
	 * children.
	 */
	private List<Stub> getPublishedStubs(List<Component> components, final LinkedList<Stub> stubs) {

		for (Component component : components) {
			stubs.addAll(component.getStubs());

			// Only caseServiceComponent is overridden, so other component kinds contribute only
			// their own stubs.
			new DeploymentSwitch<Boolean>() {
				@Override
				public Boolean caseServiceComponent(ServiceComponent component) {
					for (Operation op : component.getOperations()) {
						stubs.addAll(op.getStubs());
					}
					return Boolean.TRUE;
				}
			}.doSwitch(component);

			getPublishedStubs(component.getChildren(), stubs);
		}

		return stubs;
	}

	/**
	 * Adds to existingStubs the UUID of each server stub that is also in the publish set; stubs
	 * listed more than once collapse in the set.
	 */
	private void copyAlreadyPublishedStubs(List<Stub> stubs, Set<String> newStubs, Set<String> existingStubs) {
		for (Stub stub : stubs) {
			if (newStubs.contains(stub.getUuid())) {
				existingStubs.add(stub.getUuid());
			}
		}
	}

	/**
	 * Immutable triple of counts shown in the stubs status column; equality and hash use all three
	 * counts.
	 */
	public static class StubsStatus {

		private final int newStubsCount;
		private final int newVersionStubsCount;
		private final int overwrittenStubsCount;

		public StubsStatus(int newStubsCount, int newVersionStubsCount, int overwrittenStubsCount) {
			this.newStubsCount = newStubsCount;
			this.newVersionStubsCount = newVersionStubsCount;
			this.overwrittenStubsCount = overwrittenStubsCount;
		}

		public int getNewStubsCount() {
			return newStubsCount;
		}

		public int getNewVersionStubsCount() {
			return newVersionStubsCount;
		}

		public int getOverwrittenStubsCount() {
			return overwrittenStubsCount;
		}

		@Override
		public String toString() {
			return "StubsStatus [newStubsCount="
					+ newStubsCount
					+ ", newVersionStubsCount="
					+ newVersionStubsCount
					+ ", overwrittenStubsCount="
					+ overwrittenStubsCount
					+ "]";
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + newStubsCount;
			result = prime * result + newVersionStubsCount;
			result = prime * result + overwrittenStubsCount;
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (obj == null) {
				return false;
			}
			if (getClass() != obj.getClass()) {
				return false;
			}
			StubsStatus other = (StubsStatus) obj;
			if (newStubsCount != other.newStubsCount) {
				return false;
			}
			if (newVersionStubsCount != other.newVersionStubsCount) {
				return false;
			}
			if (overwrittenStubsCount != other.overwrittenStubsCount) {
				return false;
			}
			return true;
		}

	}

	/**
	 * Goes through setValueAt for each row, so each row fires cell and header events and
	 * allSelected ends true.
	 */
	public void selectAll() {

		for (int i = 0; i < getRowCount(); ++i) {
			setValueAt(Boolean.TRUE, i, EnvironmentPublishTableColumnModel.SELECTION_COLUMN_INDEX);
		}
	}

	/**
	 * Mirrors selectAll with Boolean.FALSE; allSelected ends false whenever the table has rows.
	 */
	public void selectNone() {

		for (int i = 0; i < getRowCount(); ++i) {
			setValueAt(Boolean.FALSE, i, EnvironmentPublishTableColumnModel.SELECTION_COLUMN_INDEX);
		}

	}

}
