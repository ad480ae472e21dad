/*
 * Holds one launched task with its identity data, plus the metric and property adapters built from
 * that task at construction. Metric reads and resets are serialised by locking the metric list,
 * and property reads and writes by locking the property handler list. Writes record the requested
 * map as the initial properties and return the names that no handler recognised.
 */
package com.talnoro.ghTester.commandline.remoteworkspace;

import com.talnoro.ghTester.commandline.BehaviourConfig;
import com.talnoro.ghTester.commandline.remoteworkspace.metrics.Metric;
import com.talnoro.ghTester.commandline.remoteworkspace.metrics.MetricFactory;
import com.talnoro.ghTester.commandline.remoteworkspace.properties.PropertyHandler;
import com.talnoro.ghTester.commandline.remoteworkspace.properties.PropertyHandlerFactory;
import com.talnoro.ghTester.runtime.jobs.ILaunch;
import com.greenhat.vie.comms.util.ObjectCommunicatorImpl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 *  An object that encapsulates the information about the task, giving
 *    synchronised access to its metrics and properties.
 */
public class TaskInfo {

	private final ILaunch m_task;
	
	private final String m_resourceId;

	private final String m_group;

	private final List<Metric> m_metrics;
	
	private final List<PropertyHandler> m_propertyHandlers;
	
	private final String m_taskInstanceId;
	
	private final List<BehaviourConfig> m_behaviourConfigs;
	
	/**
	 * Not final. Each setProperties call sets it to the whole requested map, and it is null until
	 * the first call.
	 */
	private Map<String, Object> m_initialProperties;
	 private final	ObjectCommunicatorImpl.SecurityToken securityToken;
	TaskInfo(String resourceId, ILaunch task, String group, String taskInstanceId, List<BehaviourConfig> behaviourConfigs, ObjectCommunicatorImpl.SecurityToken securityToken) {
		m_task = task;
		m_resourceId = resourceId;
		m_group = group;
		m_taskInstanceId = taskInstanceId;
		m_behaviourConfigs = behaviourConfigs;
		
		m_metrics = MetricFactory.createMetrics(task);
		m_propertyHandlers = PropertyHandlerFactory.createPropertyHandlers(task);
		this.securityToken = securityToken;
	}
	
	public final String getResourceId() {
		return m_resourceId;
	}
	
	public final ILaunch getTask() {
		return m_task;
	}

	public final String getGroup() {
		return m_group;
	}


	public final String getTaskInstanceId() {
		return m_taskInstanceId;
	}
	

	public List<BehaviourConfig> getBehaviourConfigs() {
		return m_behaviourConfigs;
	}
	
	
	public Map<String, Object> getMetrics() {
		final Map<String, Object> ret = new HashMap<>();
		
		// synchronize on metrics as this is the
		//  object that synchronises the access to the task
		synchronized (m_metrics) {
			for (final Metric m : m_metrics) {
				ret.put(m.getName(), m.getValue(m_task));
			}
			
			return ret;
		}
	}
	

	public void resetMetrics(final Set<String> metricKeySet) {
		// synchronize on metrics as this is the
		//  object that synchronises the access to the task
		synchronized (m_metrics) {
			// Counts the requested keys still to be found, so the scan can stop once each one has
			// been reset. For example, with keys {a, b} and metrics a, c, b, d, it stops after b
			// without visiting d. Keys that match no metric keep the count above zero, so the
			// whole list is scanned.
			int keyCount = metricKeySet.size();
			for (final Metric m : m_metrics) {
				if (!metricKeySet.contains(m.getName())) {
					continue;
				}
				
				m.reset(m_task);
				if (--keyCount == 0) {
					break;
				}
			}
		}
	}


	public Map<String, Object> getInitialProperties() {
		return m_initialProperties;
	}
	
	public Map<String, Object> getProperties(final Set<String> propertyNames) {
		synchronized (m_propertyHandlers) {
			final Map<String, Object> ret = new HashMap<>();
			
			for (final PropertyHandler ph : m_propertyHandlers) {
				// A null name set selects every property. When two handlers expose the same name,
				// the later handler's value wins.
				ph.getProperties().forEach((name, value) -> { if (propertyNames == null || propertyNames.contains(name)) ret.put(name, value); });
			}

			return ret;
		}
	}
	
	public Map<String, String> setProperties(final Map<String, Object> properties) {
		m_initialProperties = properties;
		synchronized (m_propertyHandlers) {
			// locate all the properties
			final Set<String> propsToSet = new HashSet<>(properties.keySet());
			final Map<String, String> ret = new HashMap<>();
			// Every handler receives the full map, and the names it reports as its own are struck
			// off. The loop stops once none remain. For example, setting {a, b, z} where the
			// handlers own a and b leaves z, which is returned as an error.
			for (final PropertyHandler ph : m_propertyHandlers) {
				if (propsToSet.size() == 0) {
					break;
				}
				ph.setProperties(properties);
				propsToSet.removeAll(ph.getProperties().keySet());
			}
			
			// report errors
			for (final String prop : propsToSet) {
				ret.put(prop, "property does not exist");
			}
			
			return ret;
		}	
	}

	public ObjectCommunicatorImpl.SecurityToken getSecurityToken() {
		return securityToken;
	}
}
