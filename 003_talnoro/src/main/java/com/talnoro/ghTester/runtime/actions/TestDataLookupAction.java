/*
 * Runs a test step that looks up one row, or every matching row, in a test data set using
 * tag-substituted lookup values, copies the found values into the tag data store and runs the
 * child actions on a match (or on a miss when inverted). execute first runs any refresh command,
 * then rejects a return-all-matches lookup over a looping source, then calls X_performLookup.
 * X_performLookup walks a prefiltered copy of the mapper's cursor and tests each row with
 * isCurrentRowMatchForActualValues. cancel only records the request, and execute acts on it at its
 * end. The task listener registered in initialise closes the mapper when the task completes.
 */
package com.talnoro.ghTester.runtime.actions;

import com.talnoro.ghTester.datasource.Cursor;
import com.talnoro.ghTester.datasource.CursorEvent;
import com.talnoro.ghTester.datasource.CursorListener;
import com.talnoro.ghTester.datasource.CursorLoopEvent;
import com.talnoro.ghTester.datasource.DataSourceDefinition;
import com.talnoro.ghTester.datasource.TestDataSetOptions;
import com.talnoro.ghTester.engine.Action;
import com.talnoro.ghTester.engine.Node;
import com.talnoro.ghTester.engine.TaskControl;
import com.talnoro.ghTester.engine.TaskEvent;
import com.talnoro.ghTester.engine.TaskListener;
import com.talnoro.ghTester.gui.TestDataLookupDefinitionProperties;
import com.talnoro.ghTester.mapper.CursorMapper;
import com.talnoro.ghTester.mapper.RefreshCommand;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.runtime.ConsoleEventFactory;
import com.talnoro.ghTester.runtime.InputProvider;
import com.talnoro.ghTester.runtime.MissingDataConsoleEvent;
import com.talnoro.ghTester.runtime.Status;
import com.talnoro.ghTester.runtime.TestTask;
import com.talnoro.ghTester.runtime.actions.expressions.TestDataLookupPredicateFactory;
import com.talnoro.ghTester.runtime.logging.DefaultLogNode;
import com.talnoro.ghTester.runtime.logging.LogType;
import com.talnoro.ghTester.system.console.ConsoleEventType;
import com.talnoro.lang.Visitor;
import com.talnoro.lang.Visitors;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagDataStoreTagReplacer;
import com.google.common.base.Predicate;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.ObjectUtils;

public class TestDataLookupAction extends GHTesterAction implements TaskListener, RefreshCommand.Executor {
	private final TestDataLookupDefinitionProperties m_properties;
	private final CursorMapper m_mapper;

	/**
	 * The cursor on which we do not move the current row ever.
	 */
	private volatile Cursor baseCursor;

	/**
	 * Set per execute when the task is logging and cleared by getLogNode, so each span is handed
	 * out at most once.
	 */
	private DefaultLogNode m_currentLogNode;

	private final ConsoleEventType m_noMatchLoggingLevel;
	/**
	 * Written by cancel, possibly from another thread, and read at the end of execute; volatile so
	 * that read sees the update.
	 */
	private volatile boolean m_wasCancelled;
	private volatile TaskControl m_cancelledTaskControl;
	private final boolean m_invert;
	private final DataSourceDefinition m_datasource;
	private RefreshCommand refreshCommand;

    /**
     * Set by the cursor listener when the prefiltered cursor reports a loop event; reset before
     * each lookup and checked per row to stop at the wrap point.
     */
    private boolean hasLooped = false;

	public TestDataLookupAction(Project project, ActionDefinitionDescriptor descriptor, TestDataLookupDefinitionProperties props,
			DataSourceDefinition datasource, TaskControl foundControl, boolean warnIfNoMatch, boolean invert) {
		super(descriptor);
		m_properties = props;
		m_mapper = props.getTagMapper().createRuntimeMapper();

		// warnIfNoMatch raises the missing-data console event from information to warning level.
		this.m_noMatchLoggingLevel = warnIfNoMatch ? ConsoleEventType.WARNING : ConsoleEventType.INFORMATION;
		m_invert = invert;
		m_datasource = datasource;
	}

	@Override
	public void initialise(TestTask task, Node<Action> subActions) {
		super.initialise(task, subActions);
		// Registering here lets taskStatus close the mapper once the task completes.
		task.addTaskListener(this);
	}

	@Override
	public boolean allowedInTaskReuse() {
		return false;
	}

	@Override
	public TaskControl execute(TestTask task, Node<Action> subActions) {
		// Reset so a cancellation from an earlier run cannot replace this run's control result.
		m_wasCancelled = false;

		fireActionStarted();

		TaskControl ret = TaskControl.NEXT_ACTION;

		if (task.isLogging()) {
			m_currentLogNode = task.newSpan(LogType.Action, subActions, getDescriptor());
		}

		try {
			if (refreshCommand != null) {
				refreshCommand.execute();
			}

			// Returning all matches from a looping source is rejected before any cursor is opened;
			// the exception is handled by the catch below like any other failure.
			if (X_willProduceInfiniteLoop(m_datasource)) {
				throw new Exception(GHMessages.TestDataLookupAction_infiniteLoop);
			}

			CursorMapper.logMapperInfoAndWarnings(m_mapper, this, task);
			// One-element array wrapped by Visitors.of so the lookup can hand back the lookup
			// values it failed to match.
			Map<String,String>[] missed = new Map[1];

			// With invert false a match runs the children, and with invert true a miss does;
			// running the children always yields BREAK.
			if (X_performLookup(task, Visitors.<Map<String,String>>of(missed)) != m_invert) {
				task.executeSubTree(subActions);
				ret = TaskControl.BREAK;
			} else {
				Map<String, String> miss = missed[0];
				// Reported only when some row was rejected; missed[0] stays null when no row was
				// inspected.
				if (miss != null && !miss.isEmpty()) {
					task.getContext().getConsoleWriter().writeToConsole(new MissingDataConsoleEvent(m_noMatchLoggingLevel, MessageFormat.format(GHMessages.TestDataLookupAction_noRowsFoundMatch, miss), getDescriptor(), task.getApplicationItem().getID(), m_properties.getTestDataSetID(), miss));
				}
			}
		} catch (Exception ex) {
			// Any failure is recorded on the span and the console, marks the iteration failed and
			// breaks.
			if (m_currentLogNode != null) {
				m_currentLogNode.setAttribute("error", ex.toString());
			}
			task.getContext().getConsoleWriter().writeToConsole(ConsoleEventFactory.error(ex, this, task));
			task.setIterationStatus(Status.FAILED);
			ret = TaskControl.BREAK;
		}

		// Cancellation overrides whatever result was reached, including a failure's BREAK, and
		// closes straight away instead of waiting for task completion.
		if (m_wasCancelled) {
			ret = m_cancelledTaskControl;
			close(task);
		}
		return ret;

	}

	private boolean X_willProduceInfiniteLoop(DataSourceDefinition resource) {
		if (m_properties.isReturnAllMatches() && resource.getProperties().isLooping()) {
			return true;
		}

		return false;
	}

	@Override
	public void cancel(TaskControl taskControl) {
		m_cancelledTaskControl = taskControl;
		m_wasCancelled = true;
		// The row loop in X_performLookup checks the current thread's interrupt flag on every row
		// and throws InterruptedException, which execute catches.
		interruptExecutingThread();
	}

	@Override
	public boolean hasCancel() {
		return true;
	}

	@Override
	public boolean wasCancelled() {
		return m_wasCancelled;
	}

	@Override
	public DefaultLogNode getLogNode(Node<?> node, TestTask task) {
		DefaultLogNode ret = m_currentLogNode;
		m_currentLogNode = null;
		return ret;
	}

	@Override
	public void taskStatus(TaskEvent e) {
		if (e.getEventType() == TaskEvent.TASK_COMPLETE) {
			close(e.getSource());
		}
	}

	private void close(TestTask task) {
		// The mapper is closed only while a base cursor is still open, and clearing baseCursor
		// afterwards makes a later close skip it.
		if (baseCursor != null && !baseCursor.isClosed()) {
			m_mapper.close();
		}
		task.removeTaskListener(this);
		baseCursor = null;
	}

	private boolean X_performLookup(TestTask task, Visitor<Map<String, String>> missing) throws Exception {
		TagDataStoreTagReplacer replacer = new TagDataStoreTagReplacer(task.getContext().getTagDataStore());

		// First do the tag substitution over the fields that we'll need to
		// query
		Map<String, String> actualValues = new HashMap<String, String>();
		// Each configured column's lookup expression is tag-substituted; a null result is stored
		// as a null value.
		for (String columnName : m_properties.getColumnNames()) {
			String tagExpression = m_properties.getLookupValue(columnName);

			Object value = replacer.processTaggedString(tagExpression);

			actualValues.put(columnName, value == null ? null : value.toString());
		}

		// Iterate over a prefiltered copy so that the base cursor itself
		// stays un-iterated
		baseCursor = m_mapper.getCursor();
		// The pattern recognises a leading <, >, <=, >= or * around the value with surrounding
		// whitespace; how it filters is up to createPrefilteredCopy.
		final Cursor cursor = baseCursor.createPrefilteredCopy(actualValues, "\\s*((?:<|>)=?|\\*)\\s*(.*?)\\s*");
        CursorListener cursorListener = new CursorListener() {
            @Override
            public void onCursorEvent(CursorEvent cursorEvent) {
                if (cursorEvent instanceof CursorLoopEvent) {
                    hasLooped = true;
                }
            }
        };
        // Cleared before the listener is attached so a loop event from an earlier lookup cannot
        // stop this one.
        hasLooped = false;
        cursor.addCursorListener(cursorListener);
        try {
			boolean returnAllMatches = m_properties.isReturnAllMatches();

			Object[] results = null;
			Object[] currentRow = null;

			while ((currentRow = cursor.getAndIncrement()) != null) {

				if (Thread.currentThread().isInterrupted()) {
					throw new InterruptedException();
				}

				// Once the cursor has wrapped back to its start the loop stops, so rows are not
				// visited twice.
				if (hasLooped) {
					break;
				}

				if (!isCurrentRowMatchForActualValues(cursor, currentRow, actualValues)) {
					// Every rejected row reports the same actualValues map, so the visitor sees
					// identical data each time.
					if (missing != null) {
						missing.visit(actualValues);
					}
	                continue;
				}

				// Only reached with returnAllMatches, because single-match mode breaks on the
				// first hit; rows of differing width fail. For example, matching rows [a,1] and
				// [b,2] give results [[a,b],[1,2]].
				if (results != null) {
					if (currentRow.length != results.length) {
						throw new Exception(GHMessages.TestDataLookupAction_testDataLookup);
					}

					for (int i = 0; i < currentRow.length; i++) {
						if (results[i] instanceof List<?>) {
							((List<Object>) results[i]).add(currentRow[i]);
						}
					}
				} else {
					results = new Object[currentRow.length];
					// Single-match mode copies the first matching row as plain values and stops.
					if (!returnAllMatches) {
						System.arraycopy(currentRow, 0, results, 0, currentRow.length);
						break;
					}

					for (int i = 0; i < currentRow.length; i++) {
						List<Object> list = new ArrayList<Object>();
						list.add(currentRow[i]);
						results[i] = list;
					}
				}

			}

			// results is non-null only if at least one row matched, and only then are the mappings
			// applied to the tag data store.
			if (results != null) {
				m_mapper.applyMappings(new DefaultInputProvider(), task.getContext().getTagDataStore(), results, false);
				return true;
			} else {
				return false;
			}
		} finally {

			// Runs even on failure or interrupt; only the copy is closed, and the base cursor
			// stays open until close.
			cursor.removeCursorListener(cursorListener);
			cursor.close();
		}
	}

	public void refresh(Cursor cursor, TagDataStore store) {
     
		m_mapper.refresh(store, cursor);
	}

	public void refreshLater(DataSourceDefinition definition, TestDataSetOptions testDataSetOptions) {
		m_mapper.refreshLater(this, definition, testDataSetOptions, null);
	}

	/**
	 * @param cursor
	 *            the cursor over the test data set. Not <code>null</code>.
	 * @param createTestDataValues
	 *            the row in the test data set to be checked. Not
	 *            <code>null</code>.
	 * @param actualValues
	 *            the actual values for this run through. Not <code>null</code>.
	 */
	private static boolean isCurrentRowMatchForActualValues(Cursor cursor, Object[] createTestDataValues, Map<String, String> actualValues) {
		// Every lookup column must match; with no lookup columns the first row read matches.
		for (String columnName : actualValues.keySet()) {
			int columnIndex = cursor.getDataset().getColumnIndex(columnName);
			Object compareValue = createTestDataValues[columnIndex];

			Predicate<String> expressionMatcher = null;
			String value;
			// A plain cell is turned into a predicate; if that predicate accepts the actual value
			// the column matches, otherwise the cell's string must equal it. A List cell is
			// compared by its first element, and an empty list counts as null.
			if (!(compareValue instanceof List<?>)) {
				value = cursor.getString(createTestDataValues, columnName);
				expressionMatcher = TestDataLookupPredicateFactory.create(value);
			} else {
				if (((List<Object>) compareValue).size() > 0) {
					value = String.valueOf(((List<Object>) compareValue).get(0));
				} else {
					value = null;
				}
			}

			String actualValue = actualValues.get(columnName);

			if (expressionMatcher != null && expressionMatcher.apply(actualValue)) {
				continue;
			} else if (!ObjectUtils.equals(value, actualValue)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Answers OK to every prompt without showing anything, so applyMappings can run without user
	 * input.
	 */
	private static class DefaultInputProvider implements InputProvider {

		@Override
		public String convertOptionToString(int option) {
			return null;
		}

		@Override
		public int getInput(Map<String, String> properties, int mode, String title, String message, long timeout) {
			return InputProvider.OK_OPTION;
		}
	}

	@Override
	public void setRefreshCommand(RefreshCommand command) {
		// A command set here is executed at the start of every execute.
		refreshCommand = command;
	}
}
