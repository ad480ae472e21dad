package com.talnoro.ghTester.runtime.actions;

import com.talnoro.ghTester.engine.Action;
import com.talnoro.ghTester.engine.Node;
import com.talnoro.ghTester.engine.TaskControl;
import com.talnoro.ghTester.engine.TaskEvent;
import com.talnoro.ghTester.engine.TaskListener;
import com.talnoro.ghTester.expressions.Expression;
import com.talnoro.ghTester.expressions.ParseException;
import com.talnoro.ghTester.gui.actions.logmeasurement.CounterEntry;
import com.talnoro.ghTester.gui.actions.logmeasurement.Entry;
import com.talnoro.ghTester.gui.actions.logmeasurement.LogMeasurementProperties;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.performance.api.http.MasterAPI;
import com.talnoro.ghTester.performance.model.NameValuePair;
import com.talnoro.ghTester.performance.model.NameValueType;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.runtime.ConsoleEventFactory;
import com.talnoro.ghTester.runtime.TestTask;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagDataStoreTagReplacer;
import com.talnoro.tags.TagNotFoundException;
import com.talnoro.utils.SecondsToMilliseconds;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class LogMeasurementAction extends GHTesterAction {

	private final LogMeasurementProperties m_properties;
	private final MasterAPI m_masterAPI;
	private final long m_performanceTestId;
	private final long m_performanceTestStartTime;

	private boolean m_writtenCounterValueErrorToMaster = false;
	private boolean m_writtenAttributeValueErrorToMaster = false;
	private boolean m_writtenTimeStampErrorToMaster = false;
	private boolean m_writtenIgnoringActionMessage = false;

	private final LogMeasurementWriter m_logMeasurementWriter;
	private final LogMeasurementSummariser m_summariser;

	/**
	 * @param logMeasurementWriter
	 *            api to write stats to
	 * @param performanceTestId
	 *            Performance test to log stats against
	 * @param performanceTestStartTime
	 *            start time of the test
	 */
	public LogMeasurementAction(ActionDefinitionDescriptor descriptor, Project project, LogMeasurementProperties properties, MasterAPI masterAPI, LogMeasurementWriter logMeasurementWriter, long performanceTestId, long performanceTestStartTime) {
		super(descriptor);
		m_properties = properties;
		m_masterAPI = masterAPI;
		m_logMeasurementWriter = logMeasurementWriter;
		m_performanceTestId = performanceTestId;
		m_performanceTestStartTime = performanceTestStartTime;
		// This must stay after m_properties is assigned, because X_createSummariser and the
		// sampling summariser's constructor both read it.
		m_summariser = X_createSummariser();
	}

	/**
	 * Creates an entry in the running performance test results based on the properties of this action
	 */
	@Override
	public TaskControl execute(TestTask task, Node<Action> subActions) {
		// Each stage runs only if the previous one succeeded, and the first failure selects the
		// task's fail action.
		TaskControl ret = TaskControl.NEXT_ACTION;
		TagDataStore tagDataStore = task.getContext().getTagDataStore();

		List<CounterEntry> counterList = m_properties.getCounterEntryList();
		List<Entry> attributeList = m_properties.getAttributeEntryList();

		// Check we have values to use
		if (!X_validateLists(task, counterList, attributeList)) {
			return ret;
		}

		// Create the attributes we need to log
		List<NameValuePair<String, String>> evalAttributes = new ArrayList<NameValuePair<String, String>>();

		// Process attribute values
		if (!X_processAttributes(evalAttributes, tagDataStore, task)) {
			ret = task.getFailAction();
		} else {
			// Process the counter values
			List<NameValueType<String, Object>> evalCounters = new ArrayList<NameValueType<String, Object>>();
			if (!X_processCounters(evalCounters, task, tagDataStore)) {
				ret = task.getFailAction();
			} else {
				if (!m_summariser.recordStats(task, tagDataStore, evalAttributes, evalCounters)) {
					ret = task.getFailAction();
				}
			}
		}
		return ret;
	}

	/**
	 * Determine the list of attribute values to be added to the measurement
	 */
	private boolean X_processAttributes(List<NameValuePair<String, String>> evalAttributes, TagDataStore tagDataStore, TestTask task) {
		boolean ret = true;
		for (Entry attribute : m_properties.getAttributeEntryList()) {
			// Get the value, it should be a string
			String attributeValue = attribute.getValue();
			String parsedValue = "";

			// Parse the attribute value to insert the tags with the actual values
			try {
				parsedValue = parseTags(attributeValue, tagDataStore);
				evalAttributes.add(new NameValuePair<String, String>(attribute.getName(), parsedValue));
			} catch (TagNotFoundException e) {
				// If a tag is not found, just disable the action and output a message to the user
				ret = false;
			}

			// Make sure the value is valid otherwise the measurements will be invalid
			if (parsedValue == null || parsedValue.equals("")) {
				task.getContext().getConsoleWriter().writeToConsole(ConsoleEventFactory.error(MessageFormat.format(GHMessages.LogMeasurementAction_invalidValueForAttribute, attribute.getName()), this, task));
				ret = false;
				// The console gets the error on every run, but the master gets it only once per
				// action instance.
				if (!m_writtenAttributeValueErrorToMaster) {
					// Only log this to the master if we've not previously logged this error
					m_writtenAttributeValueErrorToMaster = true;
					m_masterAPI.sendMessage(ConsoleEventFactory.error(MessageFormat.format(GHMessages.LogMeasurementAction_invalidValueForAttribute, attribute.getName())));
				}
			}
		}
		return ret;
	}

	private boolean X_processCounters(List<NameValueType<String, Object>> evalCounters, TestTask task, TagDataStore tagDataStore) {
		boolean ret = true;
		for (CounterEntry counter : m_properties.getCounterEntryList()) {
			try {
				String parsedValue = parseTags(counter.getValue(), tagDataStore);
				Object val = null;
				// A counter that resolves to an empty string is skipped without any error.
				if (!parsedValue.equals("")) {
					String evalFunc = evaluateFunction(task, parsedValue, tagDataStore);
					NameValueType.Type type;
					// Only the type "STRING" keeps the text as it is. Any other type must parse as
					// a double.
					if (counter.getType().equals("STRING")) {
						val = evalFunc;
						type = NameValueType.Type.STRING;
					} else {
						val = Double.valueOf(evalFunc);
						type = NameValueType.Type.REAL;
					}
					evalCounters.add(new NameValueType<String, Object>(counter.getName(), val, type));
				}
			} catch (NumberFormatException e) {
				// If a required counter value does not contain a valid number (double)
				// just disable this task and output a message to the user
				task.getContext().getConsoleWriter().writeToConsole(ConsoleEventFactory.error(GHMessages.LogMeasurementAction_notAllCountersNumericValues, this, task));
				ret = false;
				if (!m_writtenCounterValueErrorToMaster) {
					// Only log this problem to the master if this the first time it has happened
					m_writtenCounterValueErrorToMaster = true;
					m_masterAPI.sendMessage(ConsoleEventFactory.error(GHMessages.LogMeasurementAction_notAllCountersWereNumeric));
				}
			} catch (Exception e) {
				// Some kind of error occurred so just disable the action
				ret = false;
			}
		}
		return ret;
	}

	private long X_getTimestamp(TagDataStore tagDataStore, TestTask task) throws TagNotFoundException, NumberFormatException {
		long ret;
		if (m_properties.isUseCurrentTime()) {
			// Using current time so get the machines current system time
			ret = System.currentTimeMillis();
		} else {
			// Use the specified time in the property
			ret = X_getUserDefinedTimestamp(tagDataStore, task);
			X_reportInvalidTimestamp(ret, task);
		}
		return ret;
	}

	private long X_getUserDefinedTimestamp(TagDataStore tagDataStore, TestTask task) throws TagNotFoundException, NumberFormatException {
		String parsedTime = parseTags(m_properties.getUserDefinedTime(), tagDataStore);
		parsedTime = evaluateFunction(task, parsedTime, tagDataStore);
		return Long.parseLong(parsedTime);
	}

	private void X_reportInvalidTimestamp(long timestamp, TestTask task) {
		// An early timestamp is only reported. It is still used for the measurement.
		if (timestamp < m_performanceTestStartTime) {
			// If the timestamp ocurred before the performance test started then there is an issue with
			// timestamp being used in the measurement.
			task.getContext().getConsoleWriter().writeToConsole(ConsoleEventFactory.info(GHMessages.LogMeasurementAction_logMeasurementDataFalls, this, task));
			// The invalid-timestamp path shares this flag, so only the first of the two timestamp
			// errors reaches the master.
			if (!m_writtenTimeStampErrorToMaster) {
				m_writtenTimeStampErrorToMaster = true;
				m_masterAPI.sendMessage(ConsoleEventFactory.error(GHMessages.LogMeasurementAction_logMeasurementDataFalls));
			}
		}
	}

	private void X_reportTimestampException(TestTask task) {
		task.getContext().getConsoleWriter().writeToConsole(ConsoleEventFactory.error(GHMessages.LogMeasurementAction_invalidTimeStamp, this, task));
		if (!m_writtenTimeStampErrorToMaster) {
			m_writtenTimeStampErrorToMaster = true;
			m_masterAPI.sendMessage(ConsoleEventFactory.error(GHMessages.LogMeasurementAction_invalidTimeStamp));
		}
	}

	private boolean X_validateLists(TestTask task, List<CounterEntry> counterList, List<Entry> attributeList) {
		// Both a counter and an attribute are required. Without them the action is skipped rather
		// than failed, and the message is sent only once per action instance.
		if (counterList == null || counterList.isEmpty() || attributeList == null || attributeList.isEmpty()) {
			if (!m_writtenIgnoringActionMessage) {
				m_writtenIgnoringActionMessage = true;
				task.getContext().getConsoleWriter().writeToConsole(ConsoleEventFactory.info(GHMessages.LogMeasurementAction_ignoringLogMeasurementAction, this, task));
				m_masterAPI.sendMessage(ConsoleEventFactory.error(GHMessages.LogMeasurementAction_ignoringLogMeasurementAction));
			}
			return false;
		}
		return true;
	}

	/**
	 * @param text
	 *            some text
	 * @return The text with any functions replaced with measured values
	 */
	private String evaluateFunction(TestTask task, String text, TagDataStore tagDataStore) throws ParseException {
		Expression expression = new Expression(text);
		Object ret = expression.evaluate(task.getContext());
		return ret.toString();
	}

	/**
	 * @param text
	 *            some text
	 * @return the text with any tags replaced with its TestTask specific stored value
	 */
	private String parseTags(String text, TagDataStore tagDataStore) throws TagNotFoundException {
		TagDataStoreTagReplacer replacer = new TagDataStoreTagReplacer(tagDataStore);
		return replacer.processTaggedString(text).toString();
	}

	private LogMeasurementSummariser X_createSummariser() {
		if (m_properties.isUseSampling()) {
			return new OnDemandPeriodicSummariser();
		}
		return new PassThroughSummariser();
	}

	public interface LogMeasurementWriter {
		void addMeasurementStats(long timeStamp, long performanceTestId, List<NameValuePair<String, String>> evalAttributes, List<NameValueType<String, Object>> evalCounters);
	}

	private final class PassThroughSummariser implements LogMeasurementSummariser {

		@Override
		public boolean recordStats(TestTask task, TagDataStore tagDataStore, List<NameValuePair<String, String>> evalAttributes, List<NameValueType<String, Object>> evalCounters) {
			boolean ret = true;
			long timeStamp = 0;
			// Try to get the timestamp for the measurement, either system time or folowing user defined property
			try {
				timeStamp = X_getTimestamp(tagDataStore, task);
			} catch (TagNotFoundException e) {
				ret = false;
			} catch (NumberFormatException e) {
				ret = false;
				X_reportTimestampException(task);
			}

			if (ret) {
				m_logMeasurementWriter.addMeasurementStats(timeStamp, m_performanceTestId, evalAttributes, evalCounters);
			}

			return ret;
		}
	}

	private final class OnDemandPeriodicSummariser implements LogMeasurementSummariser, TaskListener {

		private ScheduledExecutorService m_executor;
		private final Object m_jobLock = new Object();
		private StatJob m_currentJob = null;

		private final long m_period;

		private OnDemandPeriodicSummariser() {
			// The sample period is converted to milliseconds because that is the unit passed to
			// schedule.
			m_period = SecondsToMilliseconds.convert(m_properties.getSamplePeriod());
		}

		/**
		 * Adds the counter and attribute values to the current statistics.
		 */
		@Override
		public boolean recordStats(TestTask task, TagDataStore tagDataStore, List<NameValuePair<String, String>> evalAttributes, List<NameValueType<String, Object>> evalCounters) {
			// The executor and the task listener are set up lazily on the first sample.
			X_initialise(task);

			synchronized (m_jobLock) {
				// Only the first sample in a period schedules a job. It runs once, m_period
				// milliseconds later, and every sample up to then is added to that job.
				if (m_currentJob == null) {
					try {
						m_currentJob = new StatJob();
						m_currentJob.add(evalAttributes, evalCounters);
						m_executor.schedule(m_currentJob, m_period, TimeUnit.MILLISECONDS);
					} catch (NumberFormatException e) {
						X_reportTimestampException(task);
					} catch (TagNotFoundException e) {
					}
				} else {
					m_currentJob.add(evalAttributes, evalCounters);
				}
			}

			// Always reports success, so a sampled measurement never sends the task to its fail
			// action.
			return true;
		}

		@Override
		public void taskStatus(TaskEvent e) {
			if (e.getEventType() == TaskEvent.TASK_COMPLETE) {
				// With the default ScheduledThreadPoolExecutor policy, a job already scheduled
				// still runs after shutdown, so the last partial period is still written.
				m_executor.shutdown();
			}
		}

		private void X_initialise(TestTask task) {
			if (m_executor != null) {
				return;
			}

			// A single thread runs the jobs, so they never run concurrently with one another.
			m_executor = Executors.newScheduledThreadPool(1);
			task.addTaskListener(this);
		}

		private class StatJob implements Runnable {

			/**
			 * Keys use List equality, so samples whose attribute name/value lists are equal share
			 * one StatSummariser. Each distinct attribute combination is written as its own row.
			 */
			Map<List<NameValuePair<String, String>>, StatSummariser> m_stats = new HashMap<List<NameValuePair<String, String>>, StatSummariser>();

			public void add(List<NameValuePair<String, String>> evalAttributes, List<NameValueType<String, Object>> evalCounters) {
				StatSummariser ss = m_stats.get(evalAttributes);
				if (ss == null) {
					ss = new StatSummariser();
					m_stats.put(evalAttributes, ss);
				}
				ss.add(evalCounters);
			}

			/**
			 * Write a stats collection for each attribute value combination
			 */
			@Override
			public void run() {
				// The job is detached under the lock before writing, so a sample arriving during
				// the write starts and schedules a fresh job instead of joining this one.
				synchronized (m_jobLock) {
					m_currentJob = null;
				}
				for (List<NameValuePair<String, String>> evalAttributes : m_stats.keySet()) {
					StatSummariser ss = m_stats.get(evalAttributes);
					// Sampled rows are stamped with the write time, so the user-defined timestamp
					// property is never used on this path.
					m_logMeasurementWriter.addMeasurementStats(System.currentTimeMillis(), m_performanceTestId, evalAttributes, ss.getCounters());
				}
			}
		}

		private class StatSummariser {
			private final List<NameValueType<String, Object>> m_evalCounters;
			// Samples added so far for each counter, in counter-list order.
			private final int[] m_statCounts = new int[m_properties.getCounterEntryList().size()];

			private StatSummariser() {
				m_evalCounters = new ArrayList<NameValueType<String, Object>>();

				// Slot layout is one min, max and average triple for each min-and-max counter,
				// otherwise a single slot, in counter-list order. The add and getCounters methods
				// walk the same order, so all three must change together.
				for (CounterEntry ce : m_properties.getCounterEntryList()) {
					if (ce.isMinAndMax()) {
						m_evalCounters.add(X_createNVT(MessageFormat.format(GHMessages.LogMeasurementAction_min, ce.getName())));
						m_evalCounters.add(X_createNVT(MessageFormat.format(GHMessages.LogMeasurementAction_max, ce.getName())));
						m_evalCounters.add(X_createNVT(MessageFormat.format(GHMessages.LogMeasurementAction_average, ce.getName())));
					} else {
						m_evalCounters.add(X_createNVT(ce.getName()));
					}
				}
			}

			public void add(List<NameValueType<String, Object>> evalCounters) {
				int mEvalIdx = 0;
				int evalIdx = 0;
				int ceIdx = 0;
				for (CounterEntry ce : m_properties.getCounterEntryList()) {
					// A counter that resolved to an empty string is not in evalCounters, so it has
					// no sample this time.
					if (evalIdx == evalCounters.size() || !ce.getName().equals(evalCounters.get(evalIdx).getName())) {
						mEvalIdx += ce.isMinAndMax() ? 3 : 1;
						ceIdx++;
						continue;
					}

					Double val = (Double) evalCounters.get(evalIdx).getValue();

					// A counter's first sample seeds min, max and the running sum with the same
					// value. Later samples only move min and max, and the last slot keeps
					// accumulating the sum.
					if (m_statCounts[ceIdx] == 0) {

						if (ce.isMinAndMax()) {
							m_evalCounters.get(mEvalIdx++).setValue(val);
							m_evalCounters.get(mEvalIdx++).setValue(val);
						}

						m_evalCounters.get(mEvalIdx++).setValue(val);

					} else {

						double dVal = val.doubleValue();
						NameValueType<String, Object> cNVT = m_evalCounters.get(mEvalIdx++);

						if (ce.isMinAndMax()) {
							if (dVal < ((Double) cNVT.getValue()).doubleValue()) {
								cNVT.setValue(val);
							}

							cNVT = m_evalCounters.get(mEvalIdx++);
							if (dVal > ((Double) cNVT.getValue()).doubleValue()) {
								cNVT.setValue(val);
							}

							cNVT = m_evalCounters.get(mEvalIdx++);
						}

						// For a min-and-max counter, cNVT has been moved on to the third slot.
						// Otherwise it is still the single slot, so both kinds keep a running sum
						// here.
						cNVT.setValue(dVal + ((Double) cNVT.getValue()).doubleValue());

					}

					evalIdx++;
					m_statCounts[ceIdx++]++;
				}
			}

			public List<NameValueType<String, Object>> getCounters() {
				List<NameValueType<String, Object>> counters = new ArrayList<NameValueType<String, Object>>();
				int mEvalIdx = 0;
				int ceIdx = 0;
				for (CounterEntry ce : m_properties.getCounterEntryList()) {
					int firstIdx = mEvalIdx;
					NameValueType<String, Object> cNVT = m_evalCounters.get(mEvalIdx++);
					if (ce.isMinAndMax()) {
						// skip max
						mEvalIdx++;
						cNVT = m_evalCounters.get(mEvalIdx++);
					}
					// A counter with no sample in the period is left out of the row, as an empty
					// counter is when sampling is off.
					int statCount = m_statCounts[ceIdx++];
					if (statCount == 0) {
						continue;
					}
					// Converts the sum into a mean in place. For example, samples 4, 10 and 1 give
					// min 1, max 10 and sum 15, so the average is 15 / 3 = 5. The values are
					// overwritten, so this is meant to be called once per job.
					cNVT.setValue(((Double) cNVT.getValue()).doubleValue() / statCount);
					counters.addAll(m_evalCounters.subList(firstIdx, mEvalIdx));
				}

				return counters;
			}

			private NameValueType<String, Object> X_createNVT(String name) {
				return new NameValueType<String, Object>(name, 0.0, NameValueType.Type.REAL);
			}
		}
	}

	public interface LogMeasurementSummariser {

		boolean recordStats(TestTask task, TagDataStore tagDataStore, List<NameValuePair<String, String>> evalAttributes, List<NameValueType<String, Object>> evalCounter);
	}
}
