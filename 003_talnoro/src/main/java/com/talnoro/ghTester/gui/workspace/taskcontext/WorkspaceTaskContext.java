package com.talnoro.ghTester.gui.workspace.taskcontext;

import com.talnoro.ghTester.applicationmodel.ApplicationModelRoot;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;

import java.util.ArrayList;

import org.apache.commons.lang.ObjectUtils;

/**
 * <p>Provides the essential logic and support for the 'working context' feature which allows a user to restrict
 * the displayed data within the workspace explorer to items relevant to a particular design-time context.</p>
 * 
 * <p><b>Name Filter Context:</b><br>
 * <p>As the focus of the work being performed in the workspace changes, ie: the focus on a particular test case
 * being designed, the test case name can be set as a 'filter' so only components within the workspace which contain
 * this same name are displayed and shown to the user.<br>
 * Note, the context 'filter' can be set within multiple different nodes in the workspace explorer, where the data contained in each
 * node is actually related to each other and sharing of a context filer would be beneficial.</p>
 * 
 * <p><b>Logical Root Context:</b><br>
 * In situations where a system under test/test harness is made up of multiple applications and components/services, 
 * a particular application or service can be selected as the 'logical root' for the current workspace context so the 
 * visible nodes from the logical model tree in the explorer are limited to the 
 * selection.<br>
 * 
 * <p>Note, the context 'logical root' can be set only within the <i>Logical Model</i> node in the tree, ie: root node for the
 * service components, and is the equivalent of selecting any of those nodes and limiting them as logical 'roots' for the 
 * user.</p>
 */
public class WorkspaceTaskContext {
	public static final String LOGICAL_ROOT_ID_CONFIG_VALUE = "workspaceLogicalRootID";
	/**
	 * A list keeps registration order, and the contains check stops a listener from being added
	 * twice.
	 */
	private final ArrayList<WorkspaceTaskContextListener> m_listeners = new ArrayList<WorkspaceTaskContextListener>();

	private final GHTesterWorkspace m_testerWorkspace;
	/**
	 * setWorkingLogicalRootID maps null to this default and clearing restores it, so the field
	 * holds the LOGICAL root id rather than null.
	 */
	private String m_workingLogicalRootID = ApplicationModelRoot.LOGICAL.getRootID();
	private String m_nameFilter;

	public WorkspaceTaskContext(GHTesterWorkspace testerWorkspace) {
		m_testerWorkspace = testerWorkspace;
	}

	public void addWorkspaceTaskContextListener(WorkspaceTaskContextListener listener) {
		if (!m_listeners.contains(listener)) {
			m_listeners.add(listener);
		}
	}

	public void removeWorkspaceTaskContextListener(WorkspaceTaskContextListener listener) {
		m_listeners.remove(listener);
	}

	/**
	 * @return the root ID for the currently set logical context. Note, the ID is <code>null</code> if the default
	 * logical root is not known to the application model
	 */
	public String getWorkingLogicalRootID() {
		// erase previously set value if the application model does not know about it
		if (m_testerWorkspace.getProject().getApplicationModel().getItem(m_workingLogicalRootID) == null) {
			// If even the default root is unknown to the model, null is returned without changing
			// state or notifying anyone.
			if (ObjectUtils.equals(m_workingLogicalRootID, ApplicationModelRoot.LOGICAL.getRootID())) {
				return null;
			}
			else {
				// A stale non-default id is reset to the default inside this getter. That fires
				// contextLogicalRootIDUpdated, and the default id is then returned.
				setWorkingLogicalRootID(null);
			}
		}

		return m_workingLogicalRootID;

	}

	public void setWorkingLogicalRootID(String workingLogicalRootID) {
		if (workingLogicalRootID == null) {
			workingLogicalRootID = ApplicationModelRoot.LOGICAL.getRootID();
		}
		this.m_workingLogicalRootID = workingLogicalRootID;
		// Setting always fires "updated", even when the value is the default. Only
		// clearWorkingLogicalRootID fires "cleared".
		X_notifyLogicalRootIDChange(false);
	}

	public boolean isDefaultWorkingLogicalRootID() {
		return m_workingLogicalRootID.equals(ApplicationModelRoot.LOGICAL.getRootID());
	}

	public void clearWorkingLogicalRootID() {
		this.m_workingLogicalRootID = ApplicationModelRoot.LOGICAL.getRootID();
		X_notifyLogicalRootIDChange(true);
	}

	public String getNameFilter() {
		return m_nameFilter;
	}

	public void setNameFilter(String nameFilter) {
		this.m_nameFilter = nameFilter;
		// A null filter fires "cleared", and any non-null value fires "updated".
		X_notifyListenersForNameFilterChange(nameFilter != null ? false : true);
	}

	private void X_notifyLogicalRootIDChange(boolean cleared) {
		// Listeners must not add or remove listeners while being notified, because the ArrayList
		// iterator would throw ConcurrentModificationException.
		for (WorkspaceTaskContextListener listener : m_listeners) {
			if (cleared) {
				listener.contextLogicalRootIDCleared();
			}else {
				listener.contextLogicalRootIDUpdated();
			}
		}
	}

	private void X_notifyListenersForNameFilterChange(boolean cleared) {
		for (WorkspaceTaskContextListener listener : m_listeners) {
			// Plain task context listeners get no name-filter events.
			if (listener instanceof WorkspaceContextFilterListener) {
				WorkspaceContextFilterListener filterListener = ((WorkspaceContextFilterListener)listener);
				if (cleared) {
					filterListener.contextNameFilterCleared();
				} else {
					filterListener.contxtNameFilterUpdated();
				}
			}
		}
	}
}
