/*
 * Wraps one launched job and turns its current state into a Task report. The constructor asks
 * factories for the job's metrics and property handlers, then passes the initial properties to
 * every handler. apply fills a Task in a fixed order: the status reporter sets its identity, then
 * one string metric is added per metric, then one string property per merged property. The metric
 * and handler lists are guarded by locking on the lists themselves, and the initial property map
 * sits in a volatile field so readers on other threads see the newest map.
 */
package com.talnoro.ghTester.commandline.remoteworkspace;

import com.talnoro.ghTester.commandline.remoteworkspace.metrics.Metric;
import com.talnoro.ghTester.commandline.remoteworkspace.metrics.MetricFactory;
import com.talnoro.ghTester.commandline.remoteworkspace.properties.PropertyHandler;
import com.talnoro.ghTester.commandline.remoteworkspace.properties.PropertyHandlerFactory;
import com.talnoro.ghTester.runtime.jobs.ILaunch;
import com.greenhat.vie.comms1.agent.MetricType;
import com.greenhat.vie.comms1.agent.Property;
import com.greenhat.vie.comms1.agent.PropertyType;
import com.greenhat.vie.comms1.agent.Task;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;

public class JobInfo {

    private final ILaunch m_job;
    /**
     * Writes the job's identity into a Task; apply always calls it before any metrics or
     * properties are added.
     */
    private final BiConsumer<ILaunch, Task> m_statusReportCreator;
    private final List<Metric> m_metrics;
    private final List<PropertyHandler> m_propertyHandlers;
    private volatile Map<String, Object> m_setProperties;

    JobInfo(ILaunch job, BiConsumer<ILaunch, Task> statusReportCreator, Map<String, Object> properties) {
        this.m_job = job;
        // A null reporter falls back to the default one, which copies id, short name and resource
        // id.
        this.m_statusReportCreator = statusReportCreator == null ? defaultStatusReporter() : statusReportCreator;
        m_metrics = MetricFactory.createMetrics(job);
        m_propertyHandlers = PropertyHandlerFactory.createPropertyHandlers(job);
        setProperties(properties);
    }

    public JobInfo(ILaunch job) {
        this(job , null,null);
    }

    public final ILaunch getJob() {
        return m_job;
    }


    /**
     * Resets only the metrics whose names are in the set: keys {a, b} with metrics [a, x, b, y]
     * resets a, skips x, resets b, then stops before y.
     */
    void resetMetrics(Set<String> metricKeySet) {
        synchronized (m_metrics) {
            int keyCount = metricKeySet.size();
            for (Metric m : m_metrics) {
                if (!metricKeySet.contains(m.getName())) continue;
                m.reset(m_job);

                // Once as many metrics have matched as there are keys, the loop ends early without
                // scanning the rest of the list.
                if (--keyCount==0) break;
            }
        }
    }

    public Map<String, Object> getInitialProperties() {
        return m_setProperties;
    }


    /**
     * A null map becomes an empty one; handlers are only called when the map has entries, so an
     * empty map replaces the stored initial properties but leaves every handler untouched.
     */
    void setProperties(Map<String, Object> properties) {
        if (properties == null) {
            properties = Collections.emptyMap();
        }
        m_setProperties = properties;
        Map<String, String> errors = new HashMap<String, String>();
        if (properties.size() > 0) {
            synchronized (m_propertyHandlers) {
                for (PropertyHandler ph : m_propertyHandlers) {

                    ph.setProperties(properties);
                }
            }
        }
    }


    /**
     * Each call appends to the task's metric and property lists, so applying twice to the same
     * Task adds every entry again.
     */
    public void apply(Task task) {
        m_statusReportCreator.accept(m_job, task);
        addMetrics(task, getMetrics());
        addProperties(task, getProperties());
    }

    private void addMetrics(Task task, Map<String, Object> metrics) {
        for (String metricName : metrics.keySet()) {
            Object value = metrics.get(metricName);
            com.greenhat.vie.comms1.agent.Metric m = toEmfMetric(metricName, value);

            task.getMetrics().add(m);
        }
    }

    /**
     * Builds a fresh snapshot under the list's lock, so a concurrent resetMetrics cannot run
     * between reading two metrics; a shared name keeps the last metric's value.
     */
    private Map<String, Object> getMetrics() {
        Map<String, Object> metricValues = new HashMap<>();
        synchronized (m_metrics) {
            for (Metric metric : m_metrics) {
                metricValues.put(metric.getName(), metric.getValue(m_job));
            }
            return metricValues;
        }
    }


    private com.greenhat.vie.comms1.agent.Metric toEmfMetric(String name, Object value) {
        com.greenhat.vie.comms1.agent.Metric m = com.greenhat.vie.comms1.agent.AgentFactory.eINSTANCE
            .createMetric();
        m.setName(name);
        // String.valueOf turns a null value into the text "null", so every metric is sent as a
        // string.
        m.setValue(String.valueOf(value));
        m.setType(MetricType.STRING);
        return m;
    }

    /**
     * Handler values override the initial properties: initial {a: 1, b: 2} with a handler giving
     * {b: 3} returns {a: 1, b: 3}; among handlers, a later one overrides an earlier one.
     */
    Map<String, Object> getProperties() {
        Map<String, Object> ret = new HashMap<>();
            synchronized(m_propertyHandlers) {
                for (PropertyHandler ph : m_propertyHandlers) {
                    ret.putAll(ph.getProperties());
                }
            }
            // Copies the initial map so the overlay never writes into the stored map or a caller's
            // map.
            Map<String, Object> properties = new HashMap<String, Object>(getInitialProperties());
            properties.putAll(ret);
            return properties;
    }

    /**
     * The uuid is only set when the job reports a resource id; otherwise the task's uuid is left
     * as it was.
     */
    public static BiConsumer<ILaunch, Task> defaultStatusReporter() {
        return (job, task) -> {
            task.setId(job.getId());
            task.setName(job.getShortName());
            job.getResourceId().ifPresent(
                    resourceId -> task.setUuid(resourceId));
        };
    }

    private static void addProperties(Task task, Map<String, Object> properties) {
        for (String propertyName : properties.keySet()) {
            Property p = com.greenhat.vie.comms1.agent.AgentFactory.eINSTANCE.createProperty();
            p.setName(propertyName);
            p.setValue(String.valueOf(properties.get(propertyName)));
            p.setType(PropertyType.STRING);
            task.getProperties().add(p);
        }
    }

}
