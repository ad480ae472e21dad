/*
 * Turns a monitor ID into MonitorData and caches it. The public method looks the ID up in the
 * project's application model and picks the monitor type from its logical and physical types. When
 * no supported type is found, it asks the supplied namer, which may give a name or a delayed name
 * provider that is returned as is. Otherwise a key of ID and name finds or creates one shared
 * MonitorData per key.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard;

import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.editableresources.model.EditableResourceManagerUtils;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.RecordingStudioWizardItem.MonitorData;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.RecordingStudioWizardItem.MonitorData.MonitorType;
import com.talnoro.lang.Provider;

import java.util.HashMap;
import java.util.Map;

public class MonitorDataFactory {
	
	/**
	 * Cache keyed by resolved ID and name, so repeated calls with the same key return the same
	 * MonitorData instance.
	 */
	private final Map<MonitorDataKey, MonitorData> monitorDataMap;
	private final Project project;
	
	public MonitorDataFactory(final Project project) {
		this.project = project;
		monitorDataMap = new HashMap<MonitorDataKey, MonitorData>();
	}
	
	public Either<MonitorData, DelayedNameProvider> createMonitorData(final String monitorId, final Provider<Either<String, DelayedNameProvider>> namer) {
		IApplicationItem monitor = project.getApplicationModel().getItem(monitorId);
		MonitorType monitorType = getMonitorType(monitor);
		String name = null;
		// The namer is consulted only for unknown monitors or unsupported types; a right result
		// stops here without caching, and a null result leaves the name unset.
		if (monitorType == null) {
			Either<String, DelayedNameProvider> e = namer.get();
			if (e != null) {
				if (e.isLeft()) {
					name = e.left();
				} else if (e.isRight()) {
					return e.asRight();
				}
			}
		}
		
		// The key uses the model item's ID when the monitor is found, otherwise the raw ID. For a
		// found monitor, a name from the namer wins, else the monitor's own name is used; for an
		// unknown monitor the name may stay null.
		final MonitorDataKey key = new MonitorDataKey(monitor == null ? monitorId : monitor.getID(), name == null && monitor != null ? monitor.getName() : name);
		return Either.left(createMonitorData(key, monitor, monitorType));
	}
	
	/**
	 * Synchronized so that concurrent callers with equal keys cannot create two MonitorData
	 * objects for the same key.
	 */
	private synchronized MonitorData createMonitorData(final MonitorDataKey key, final IApplicationItem monitor, final MonitorType monitorType) {
		MonitorData data = monitorDataMap.get(key);
		if (data == null) {
			monitorDataMap.put(key, data = createData(key, monitor, monitorType));
		}
		return data;
	}
	
	private static MonitorData createData(final MonitorDataKey key, final IApplicationItem monitor, final MonitorType monitorType) {
		// Untyped monitors default to OPERATION and get no resource or parent IDs; typed ones
		// record the monitor's ID and, if present, its parent's ID.
		final MonitorData data = new MonitorData(key.name, monitorType == null ? MonitorType.OPERATION : monitorType);
		if (monitorType != null) {
			data.setResourceId(monitor.getID());
			IApplicationItem parent = monitor.getParent();
			if (parent != null) {
				data.setParentId(parent.getID());
			}
		}
		return data;
	}
	
	
	/**
	 * Operation resources map to OPERATION; infrastructure components map to DATABASE only when
	 * their physical type is a database connection. Any other type, or a missing monitor, gives
	 * null.
	 */
	private MonitorType getMonitorType(final IApplicationItem monitor) {
		MonitorType monitorType = null;
		
		if (monitor != null) {
			String logicalType = monitor.getType();
			if ("operation_resource".equals(logicalType)) {
				monitorType = MonitorType.OPERATION;
			} else if ("infrastructure_component_resource".equals(logicalType)) {
				String physicalType = EditableResourceManagerUtils.getPhysicalTypeUsingLogicalID(project, monitor.getID());
				if ("database_connection_resource".equals(physicalType)) {
					monitorType = MonitorType.DATABASE;
				}
			}
		}
		return monitorType;
	}
	
	/**
	 * Equality and hash code both treat null ID or name as a value of its own, so two keys with
	 * null names still match.
	 */
	private static final class MonitorDataKey {
		private final String monitorId;
		private final String name;
	
		public MonitorDataKey(String monitorId, String name) {
			this.monitorId = monitorId;
			this.name = name;
		}
		
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((monitorId == null) ? 0 : monitorId.hashCode());
			result = prime * result + ((name == null) ? 0 : name.hashCode());
			return result;
		}
	
		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			final MonitorDataKey other = (MonitorDataKey) obj;
			if (monitorId == null) {
				if (other.monitorId != null)
					return false;
			} else if (!monitorId.equals(other.monitorId))
				return false;
			if (name == null) {
				if (other.name != null)
					return false;
			} else if (!name.equals(other.name))
				return false;
			return true;
		}
	}
}
