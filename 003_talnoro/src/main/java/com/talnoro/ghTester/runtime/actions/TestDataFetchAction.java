/*
 * Fetches one row of a test data set per execution and copies its values into tags. The first
 * execution opens a cursor, shared through a per-data-set cache held on the root context, and
 * builds a mapper from the stored definition; later executions reuse that mapper and its cursor.
 * Each run reads the current row, advancing the cursor only when the definition asks for the next
 * row, and applies the mappings, recording them in a log span when logging is on.
 */
package com.talnoro.ghTester.runtime.actions;

import com.talnoro.ghTester.datasource.Cursor;
import com.talnoro.ghTester.datasource.DataSourceDefinition;
import com.talnoro.ghTester.datasource.DataSourceException;
import com.talnoro.ghTester.datasource.TestDataSetOptions;
import com.talnoro.ghTester.testData.ViewOptions;
import com.talnoro.ghTester.datasource.dsm.DSMDataSourceDefinition;
import com.talnoro.ghTester.engine.Action;
import com.talnoro.ghTester.engine.Node;
import com.talnoro.ghTester.engine.TaskControl;
import com.talnoro.ghTester.gui.TestDataFetchDefinition;
import com.talnoro.ghTester.mapper.CursorMapper;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.runtime.ConsoleEventFactory;
import com.talnoro.ghTester.runtime.Status;
import com.talnoro.ghTester.runtime.TestTask;
import com.talnoro.ghTester.runtime.logging.DefaultLogNode;
import com.talnoro.ghTester.runtime.logging.LogType;
import com.talnoro.ghTester.runtime.logging.TextNode;
import com.talnoro.tags.TagDataStore;
import com.talnoro.utils.locale.LocaleSensitiveStringComparator;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * Runtime action that fetches a row of test data and maps it into tags.
 *
 */
public class TestDataFetchAction extends GHTesterAction {
    private final TestDataFetchDefinition m_definition;
    /**
     * Created on the first successful execution and kept for the life of this action, so the
     * cursor position carries across executions.
     */
    private CursorMapper m_mapper = null;
    /**
     * Set on each execution only when logging is on; handed over once by getLogNode, which clears
     * it.
     */
    private DefaultLogNode m_logNode;

    /**
     * Create a "test data" action.
     *
     * @param definition
     *            The action definition as read from the test plan.
     */
    public TestDataFetchAction(final TestDataFetchDefinition definition) {
        super(definition);
        m_definition = definition;
    }

    @Override
    public TaskControl execute(final TestTask task, final Node<Action> subActions) {
        fireActionStarted();

        if (task.isLogging()) {
            m_logNode = task.newSpan(LogType.Action, subActions, getDescriptor());
        }

        // A null mapper means no cursor has been obtained yet.
        if (m_mapper == null) {
            final Cursor source = getCursor(task);
            if (source == null) {
                // The cursor is null when opening the data source threw; the error goes to the
                // console and the iteration fails.
                task.getContext().getConsoleWriter().writeToConsole(ConsoleEventFactory.error(GHMessages.TestDataFetchAction_failedToOpenTestDataSet, this, task));
                task.setIterationStatus(Status.FAILED);
                return task.getFailAction();
            }
            m_mapper = createMapper(task, source);
        }

        // log any problems with the mapper
        CursorMapper.logMapperInfoAndWarnings(m_mapper, this, task);
        // The debug set is passed only when logging is on, sorted with a locale sensitive
        // comparator; without logging null is passed.
        final Collection< String > debugMessages = m_mapper.applyTestDataSetMappings(getTagDataStore(task), getRow(), task.isLogging() ? new TreeSet<String>(LocaleSensitiveStringComparator.get()) : null);

        // Add the mapped values to the log
        if (debugMessages != null) {
            // The advance attribute records whether this execution moved the cursor on.
            m_logNode.setAttribute("advance", Boolean.toString(m_definition.getProperties().getNextRow()));
            m_logNode.appendChild(new TextNode(getTagDataStore(task), debugMessages));
        }

        return TaskControl.NEXT_ACTION;
    }

    @Override
    public DefaultLogNode getLogNode(final Node<?> n, final TestTask t) {
        final DefaultLogNode ret = m_logNode;
        m_logNode = null;
        return ret;
    }

    private CursorMapper createMapper(final TestTask task, final Cursor source) {
        final CursorMapper mapper = new CursorMapper();
        mapper.restoreState(m_definition.getProperties().getMapper());
        mapper.refresh(getTagDataStore(task), source);
        return mapper;
    }

    private TagDataStore getTagDataStore(final TestTask task) {
        return task.getContext().getTagDataStore();
    }

    /**
     * Get the next row from the cursor. NOTE: This also determines if the cursor should be AUTO-ADVANCED. i.e. If getNextRow() is TRUE then we
     * call getAndIncrement on the cursor otherwise we use get() to return just this row.
     *
     * @return the row read from the cursor
     */
    private Object[] getRow() {
        Object[] mappedRow = null;

        // With next row set, the current row is returned and the cursor moves on, so a second
        // execution reads the following row; otherwise the same row is read each time.
        if (m_definition.getProperties().getNextRow()) {
            mappedRow = m_mapper.getCursor().getAndIncrement();
        } else {
            mappedRow = m_mapper.getCursor().get();
        }

        return mappedRow;
    }

    private Cursor getCursor(final TestTask task) {
        Cursor opened = null;

        // Locking the task context makes the cache lookup, cursor opening and cache insert one
        // step, so two tasks sharing the context cannot open the same view twice.
        synchronized (task.getContext()) {
            // There is a cache of opened cursors at the root context level
            @SuppressWarnings("unchecked")
            CloseableCache< ViewOptions, Cursor > groupCache = task.getContext().getVariableValue(CloseableCache.class, m_definition.getProperties().getTestDataSetID());
            if (groupCache == null) {
                // The cache is keyed by data set ID; it is looked up through the task context and,
                // on a miss, created and stored on the root context.
                task.getContext().getRootContext().setVariableValue(m_definition.getProperties().getTestDataSetID(),
                        groupCache = new CloseableCache< ViewOptions, Cursor>());
            }

            // Cursors are cached per view, so actions on the same data set with different group
            // settings get separate cursors and positions.
            ViewOptions viewOptions = ViewOptions.withGroups(m_definition.getProperties().getGroupById(), true);
            final Cursor cursor = groupCache.get(viewOptions);
            if (cursor == null) {
                try {
                    final DataSourceDefinition definition;

                    // check if there is a DSM for this definition
                    DataSourceDefinition override = DSMDataSourceDefinition.getServerOverride(m_definition.getProperties().getTestDataSetID(), task.getContext().getProject());
                    // A server override for the data set, if found, is used in place of the
                    // project's own definition.
                    if (override != null) {
                        definition = override;
                    } else {
                        definition = (DataSourceDefinition) task.getContext().getProject().getApplicationModel().getEditableResource(m_definition.getProperties().getTestDataSetID());
                    }

                    final String msg = viewOptions != null ? MessageFormat.format(
                            GHMessages.TestDataFetchAction_openDataSourceWithGrouping,
                            viewOptions.getGroupingName()) : GHMessages.TestDataFetchAction_openDataSourceWithoutGrouping;
                    task.getContext().getConsoleWriter().writeToConsole(ConsoleEventFactory.info(msg, this, task));

                    // The cursor is built with options taken from the current tags and the
                    // environment ID.
                    opened = definition.createCursor(TestDataSetOptions.createFromEnvironment(getTagDataStore(task), task.getContext().getEnvironment().getId()),
                            new NullProgressMonitor(), viewOptions);
                    groupCache.put(viewOptions, opened);
                } catch (final DataSourceException ex) {
                    // On failure the exception is only logged, nothing is cached and null is
                    // returned, so execute fails the iteration and a later run tries again.
                    Logger.getLogger(TestDataFetchAction.class.getName()).log(Level.INFO, null, ex);
                }
            } else {
                // A cached cursor is shared, so its row position is shared with other actions
                // using the same view.
                opened = cursor;
            }
        }

        return opened;
    }

}
