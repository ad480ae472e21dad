/*
 * Turns per-activity timing and error statistics into an XML coverage report and passes the
 * serialized bytes to a database-specific table utility for storage. store builds its elements map
 * as a TreeMap keyed by process name, so processes come out sorted by name. It fills one activity
 * element per stats entry with timing attributes and grouped errors, and nests them as
 * coverage/processes/process/activities/activity. The document is then serialized and written
 * under reportTypeKey. Stats objects keep samples separately for OK and ERROR flows and answer
 * every query from whichever flow result is currently set; addZeros can set that result from the
 * defined activities beforehand.
 */
package com.talnoro.ghTester.results.model;

import com.talnoro.jdbc.DbUtilFactory;
import com.talnoro.jdbc.IDbConnectionPool;
import com.talnoro.utils.xml.XMLUtils;

import java.sql.SQLException;
import java.util.EnumMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;
import java.util.logging.Level;
import java.util.logging.Logger;

import nu.xom.Attribute;
import nu.xom.Document;
import nu.xom.Element;

public class CoveragePersister {

    /**
     * Identifies an activity by process and activity name. Ordering compares the process first and
     * then the activity name, so (A, z) sorts before (B, a). equals and hashCode both use the two
     * fields and accept null values.
     */
    public static class Activity implements Comparable<Activity> {
        private final String process;
        private final String activity;

        public Activity(String process, String activity) {
            this.process = process;
            this.activity = activity;
        }

        @Override
        public int compareTo(Activity a) {
            final int processDiff = this.process.compareTo(a.process);
            return processDiff == 0 ? this.activity.compareTo(a.activity) : processDiff;
        }

        @Override
        public boolean equals(final Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            final Activity other = (Activity) obj;
            if (activity == null) {
                if (other.activity != null) {
                    return false;
                }
            } else if (!activity.equals(other.activity)) {
                return false;
            }
            if (process == null) {
                if (other.process != null) {
                    return false;
                }
            } else if (!process.equals(other.process)) {
                return false;
            }
            return true;
        }

        public String getName() {
            return this.activity;
        }

        public String getProcess() {
            return this.process;
        }

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((activity == null) ? 0 : activity.hashCode());
            result = prime * result + ((process == null) ? 0 : process.hashCode());
            return result;
        }

        @Override
        public String toString() {
            return "Activity [activity=" + this.activity + ", process=" + this.process + "]";
        }
    }

    /**
     * Holds one Average per flow result plus errors grouped by message text. add records under an
     * explicit flow result, while addDurationTiming records under the current flowResult. Every
     * getter and toString read only the current flowResult's Average, so setFlowResult switches
     * which samples are reported.
     */
    public static class Stats {
        public enum FlowResult {
            OK, ERROR
        };

        /**
         * Maps each distinct error message to its occurrences; each occurrence is a three-slot
         * array of job id, date and a third value that starts as null.
         */
        private final Map<String, List<String[]>> errors = new ConcurrentHashMap<String, List<String[]>>();
        private final EnumMap<FlowResult, Average> averages = new EnumMap<FlowResult, Average>(FlowResult.class);
        private FlowResult flowResult = FlowResult.OK;

        /**
         * Both enum values get an Average up front, so averages.get never returns null in add or
         * in the getters.
         */
        public Stats() {
            averages.put(FlowResult.OK, new Average());
            averages.put(FlowResult.ERROR, new Average());
        }

        public void setFlowResult(FlowResult flowResult) {
            this.flowResult = flowResult;
        }

        /**
         * Records one occurrence of message and returns the new array so the caller can fill slot
         * 2, which addJobInfo later writes as the job element's text. The lookup and insertion run
         * under the errors lock, so two threads reporting the same new message share one list
         * rather than one replacing the other.
         */
        public String[] activityError(String jobId, String date, String message) {
            synchronized (errors) {
                List<String[]> add = errors.get(message);
                if (add == null) {
                    add = new LinkedList<String[]>();
                    errors.put(message, add);
                }
                final String[] ss = new String[] { jobId, date, null };
                add.add(ss);
                return ss;
            }
        }

        /**
         * Records finish minus start under the given result, regardless of the current flowResult;
         * start 1000 and finish 1250 give a sample of 250.
         */
        public void add(final long start, final long finish, FlowResult result) {
            add(finish - start, result);
        }

        public Map<String, List<String[]>> getErrors() {
            return errors;
        }

        public void addDurationTiming(long taken) {
            add(taken, flowResult);
        }

        private void add(final long taken, final FlowResult result) {
            averages.get(result).addSample(taken);
        }

        public long getAverageTime() {
            return averages.get(flowResult).mean();
        }

        public int getCalled() {
            return averages.get(flowResult).samples();
        }

        public long getMaxTime() {
            return averages.get(flowResult).max();
        }

        public long getMinTime() {
            return averages.get(flowResult).min();
        }

        public long getTotalTime() {
            return averages.get(flowResult).sum();
        }

        @Override
        public String toString() {
            return "Stats [frequency=" + getCalled() + ", max=" + getMaxTime() + ", min=" + getMinTime() + ", sum=" + getTotalTime()
                    + "]";
        }
    }

    private final String reportTypeKey;

    public CoveragePersister(String reportTypeKey) {
        this.reportTypeKey = reportTypeKey;
    }

    /**
     * Adds an errors element only when at least one message is recorded. Each message becomes an
     * error element whose inline attribute holds the message text and whose job children list the
     * occurrences.
     */
    private void addErrorInfo(Element activity, Stats value) {
        final Map<String, List<String[]>> errors = value.getErrors();
        if (errors.entrySet().size() > 0) {
            final Element errorsNode = new Element("errors");
            activity.appendChild(errorsNode);
            for (final Entry<String, List<String[]>> error : errors.entrySet()) {
                final Element errorNode = new Element("error");
                errorNode.addAttribute(new Attribute("inline", error.getKey()));
                errorsNode.appendChild(errorNode);
                addJobInfo(errorNode, error.getValue());
            }
        }
    }

    /**
     * Writes one job element per occurrence array: slot 0 becomes ref, slot 1 becomes time, and
     * slot 2 becomes the text content.
     */
    protected void addJobInfo(Element error, List<String[]> detail) {
        for (final String[] details : detail) {
            final Element job = new Element("job");
            job.addAttribute(new Attribute("ref", details[0]));
            job.addAttribute(new Attribute("time", details[1]));
            job.appendChild(details[2]);
            error.appendChild(job);
        }
    }

    /**
     * frq is written whenever the count is above zero. The avg, max, min and sum attributes are
     * added only when min does not exceed max, so an activity can carry a count without any
     * timings.
     */
    private void addTimingInfo(Element activity, Stats value) {
        if (value.getCalled() > 0) {
            activity.addAttribute(new Attribute("frq", Integer.toString(value.getCalled())));
            // this test not required, but there may be some quirks with number of samples recorded
            // avoid populating results with bad data
            if (value.getMinTime() <= value.getMaxTime()) {
                activity.addAttribute(new Attribute("avg", Long.toString(value.getAverageTime())));
                activity.addAttribute(new Attribute("max", Long.toString(value.getMaxTime())));
                activity.addAttribute(new Attribute("min", Long.toString(value.getMinTime())));
                activity.addAttribute(new Attribute("sum", Long.toString(value.getTotalTime())));
            }
        }
    }

    /**
     * Wraps each process's activities element in a process element named by the map key, in the
     * map's iteration order, which is alphabetical for the TreeMap that store passes.
     */
    private Document buildDocument(Map<String, Element> processes) {
        final Element element = new Element("processes");
        for (final Entry<String, Element> entry : processes.entrySet()) {
            final Element process = new Element("process");
            process.addAttribute(new Attribute("name", entry.getKey()));
            process.appendChild(entry.getValue());
            element.appendChild(process);
        }
        final Element coverage = new Element("coverage");
        coverage.appendChild(element);
        return new Document(coverage);
    }

    /**
     * Creates the activities container for a process on first use and reuses it afterwards, so
     * every activity of one process shares a single parent. Activities are appended in the order
     * the stats map is iterated.
     */
    private Element buildElement(Map<String, Element> processes, Activity a) {
        Element activities = processes.get(a.getProcess());
        if (activities == null) {
            activities = new Element("activities");
            processes.put(a.getProcess(), activities);
        }
        final Element activity = new Element("activity");
        activity.addAttribute(new Attribute("name", a.getName()));
        activities.appendChild(activity);
        return activity;
    }

    protected Map<String, Element> buildElements(Map<String, Element> to, Map<Activity, ? extends Stats> from) {
        for (final Entry<Activity, ? extends Stats> entry : from.entrySet()) {
            Element activity = buildElement(to, entry.getKey());
            addTimingInfo(activity, entry.getValue());
            addErrorInfo(activity, entry.getValue());
        }
        return to;
    }

    /**
     * Runs the whole pipeline on the calling thread: build the elements, build the document,
     * serialize through XMLUtils and store. Because it is final, subclasses can change its output
     * only through addJobInfo and buildElements.
     */
    public final void store(IDbConnectionPool database, Future<Object> key, Map<Activity, Stats> stats) {
        storeReport(database, key, XMLUtils.serializeDocument(buildDocument(buildElements(new TreeMap<String, Element>(), stats))));
    }

    /**
     * Picks the table utilities by the database flavor derived from the pool's driver class, then
     * stores the bytes under the future key and reportTypeKey. An SQLException is logged at SEVERE
     * and not rethrown, so store returns normally even when nothing was written.
     */
    private void storeReport(IDbConnectionPool database, Future<Object> key, byte[] xmlReport) {
        try {
            DbUtilFactory.getDbTableUtils(DbUtilFactory.getDatabaseFlavor(database.getParameters().getDriverClass())).storeReport(database, key, reportTypeKey, xmlReport);
        } catch (SQLException e) {
            Logger.getLogger(CoveragePersister.class.getName()).log(Level.SEVERE, "Failed to retrieve Database flavor.", e);
        }
    }

    /**
     * Updates runtimeObserved in place and returns it. An observed defined activity gets its
     * defined flow result set on its Stats. Every unobserved one is mapped to the same single new
     * Stats object, whose flow result stays OK.
     */
    public static Map<Activity, Stats> addZeros(
            final Map<Activity, Stats> runtimeObserved,
            final Map<Activity, Stats.FlowResult> allDefinedActivities)
    {
        final Stats zero = new Stats();
        for(final Entry<Activity, Stats.FlowResult> a : allDefinedActivities.entrySet()) {
            final Stats stat = runtimeObserved.get(a.getKey());
            if (stat != null) {
                stat.setFlowResult(a.getValue());
            } else {
                runtimeObserved.put(a.getKey(), zero);
            }
        }
        return runtimeObserved;
    }
}
