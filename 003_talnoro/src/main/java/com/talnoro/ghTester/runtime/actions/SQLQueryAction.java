/*
 * Runs one SQL query, tag-substituted, against a database connection pool chosen for the task's
 * environment, and checks the rows it returns against an expected table model. execute resolves
 * the pool and takes a connection, then X_executeSQLQuery runs the statement.
 * X_processResultsFromQuery captures the rows into a FixedResultSet and yields validation results,
 * checking the column structure, the row count, each cell and each column. In repeat mode a failed
 * attempt is retried after a pause until it passes, the timeout passes or cancel interrupts the
 * sleeping thread. The captured rows and the log span are held in fields between execute and
 * getLogNode, which then clears them.
 */
package com.talnoro.ghTester.runtime.actions;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.fieldactions.ActionResult;
import com.talnoro.fieldactions.ActionResultCollection;
import com.talnoro.fieldactions.ActionResultCollection.ResultLevel;
import com.talnoro.fieldactions.ActionResultImpl;
import com.talnoro.fieldactions.ActionResultList;
import com.talnoro.fieldactions.ActionResults;
import com.talnoro.fieldactions.DefaultFieldActionProcessingContext;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionCategory;
import com.talnoro.fieldactions.FieldActionObject;
import com.talnoro.fieldactions.FieldActionProcessingContext;
import com.talnoro.ghTester.domainmodel.utils.DomainModelUtils;
import com.talnoro.ghTester.engine.Action;
import com.talnoro.ghTester.engine.Node;
import com.talnoro.ghTester.engine.TaskControl;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.project.registries.DbConnectionPoolRegistry;
import com.talnoro.ghTester.resources.sql.CustomFormattingStrategy;
import com.talnoro.ghTester.resources.sql.FixedResultSet;
import com.talnoro.ghTester.resources.sql.FormattingStrategy;
import com.talnoro.ghTester.resources.sql.SQLActionUtils;
import com.talnoro.ghTester.resources.sql.SQLQueryActionProperties;
import com.talnoro.ghTester.resources.sql.SQLQueryConsoleEvent;
import com.talnoro.ghTester.resources.sql.SQLSelectDataModel;
import com.talnoro.ghTester.resources.sql.TableCell;
import com.talnoro.ghTester.resources.sql.TableColumn;
import com.talnoro.ghTester.runtime.ConsoleEventFactory;
import com.talnoro.ghTester.runtime.Status;
import com.talnoro.ghTester.runtime.TestActionConsoleEvent;
import com.talnoro.ghTester.runtime.TestTask;
import com.talnoro.ghTester.runtime.TimingPoint;
import com.talnoro.ghTester.runtime.logging.DefaultLogNode;
import com.talnoro.ghTester.runtime.logging.LogType;
import com.talnoro.ghTester.runtime.logging.TextNode;
import com.talnoro.ghTester.system.console.ConsoleEventType;
import com.talnoro.jdbc.DbConnectionPool;
import com.talnoro.jdbc.oracle.OracleTimeZone;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagDataStoreTagReplacer;
import com.talnoro.tags.TagNotFoundException;
import com.talnoro.type.Type;
import com.talnoro.utils.throwable.GHException;
import com.google.common.base.Functions;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import nu.xom.Attribute;
import nu.xom.Element;

/**
 * Instance fields carry state from one execution to the next call of getLogNode or cancel, so one
 * instance serves one execution at a time.
 */
public class SQLQueryAction extends GHTesterAction {

    private static final String ACTION_MESSAGE_LOG_NODE_NAME = "actionMessage";

    /**
     * Log span for the current execution; it stays null when the task is not logging, and every
     * write to it is guarded by that check.
     */
    private DefaultLogNode m_logNode;
    private final SQLQueryActionProperties m_properties;
    private final DbConnectionPoolRegistry m_connectionPools;
    /**
     * Thread that ran the last execute; cancel interrupts it to wake the retry sleep.
     */
    private Thread m_currentThread;
    private boolean m_wasCancelled;
    private TaskControl m_cancelledTaskControl;
    private final Project m_project;
    /**
     * Rows captured by the latest attempt; each retry replaces them, and console events and
     * getLogNode read whatever is here.
     */
    private FixedResultSet m_fixedRSOfRetrieval;

    public SQLQueryAction(ActionDefinitionDescriptor descriptor, SQLQueryActionProperties props, DbConnectionPoolRegistry dbConnectionPools, Project project) {
        super(descriptor);
        m_project = project;
        this.m_properties = props;
        this.m_connectionPools = dbConnectionPools;
    }

    @Override
    public boolean hasCancel() {
        // Only repeat mode can loop and sleep, so only it offers cancel.
        return m_properties.isRepeat();
    }

    @Override
    public void cancel(TaskControl tc) {
        // The flag and the task control are set before the interrupt, so the InterruptedException
        // handler in the retry loop already sees them.
        m_wasCancelled = true;
        m_cancelledTaskControl = tc;
        if (m_currentThread != null) {
            m_currentThread.interrupt();
        }
    }

    @Override
    public boolean wasCancelled() {
        return m_wasCancelled;
    }

    @Override
    public TaskControl execute(final TestTask task, final Node<Action> subActions) {
        // The thread is recorded and the flag cleared on each run, so a cancel from an earlier run
        // cannot end this one.
        m_currentThread = Thread.currentThread();
        m_wasCancelled = false;

        fireActionStarted();
        if (task.isLogging()) {
            // The span must exist before X_executeQuery, which attaches the statement, the result
            // rows, errors and tag values to it.
            m_logNode = task.newSpan(LogType.Action, subActions, getDescriptor());
        }
        return X_executeQuery(task);
    }

    @Override
    public DefaultLogNode getLogNode(Node<?> node, TestTask task) {
        // Hands the span built during execute to the caller, adds the captured rows as a message,
        // then clears both fields so the next execution starts empty.
        DefaultLogNode ret = m_logNode;

        ret.add(SQLActionUtils.getA3Message(m_fixedRSOfRetrieval));

        m_logNode = null;
        m_fixedRSOfRetrieval = null;

        return ret;
    }


    /**
     * Runs one attempt on a connection owned by the caller and returns the validation results; SQL
     * and tag failures come back as GHException, while a zero-row validation failure passes up as
     * SQLValidationException.
     */
    private ActionResultCollection X_executeSQLQuery(final Connection conn, final TestTask task, FormattingStrategy formattingStrategy) throws GHException, SQLValidationException {
        CallableStatement cs = null;
        Statement st = null;
        try {
            OracleTimeZone.setTimeZone(conn);
            // Tags are replaced again on every attempt, so a retry uses the tag values as they
            // stand at that moment.
            String query = X_getTagReplacedQuery(task.getContext().getTagDataStore());
            ResultSet rs;
            if (m_properties.isCallableStatement()) {
                cs = conn.prepareCall(query);
                // The transaction start is fired after the statement is prepared and just before
                // it runs, so preparation time is left out of the timing.
                task.fireTimingPointHit(SQLQueryAction.this, TimingPoint.TRANSACTION_START, Status.PASSED);
                rs = cs.executeQuery();
            } else {
                st = conn.createStatement();
                task.fireTimingPointHit(SQLQueryAction.this, TimingPoint.TRANSACTION_START, Status.PASSED);
                rs = st.executeQuery(query);
            }
            // The mapper set in the properties may wrap or replace the JDBC result set before it
            // is read.
            return X_processResultsFromQuery(m_properties.getResultSetMapper().apply(rs), task, formattingStrategy);
        } catch (TagNotFoundException tnfe) {
            throw new GHException(GHMessages.SQLQueryAction_specifiedQuery, tnfe);
        } catch (SQLException sqle) {
            throw new GHException(sqle);
        } finally {
            // Only the statements are closed; by JDBC rules, closing a statement also closes its
            // current result set. A failure while closing is ignored, so it cannot hide the result
            // or the exception of the attempt.
            try {
                if (cs != null) {
                    cs.close();
                }
                if (st != null) {
                    st.close();
                }
            } catch (SQLException e) {
            }

        }
    }

    /**
     * Returns BREAK unless a branch below sets the outcome. A pool that cannot be resolved, a null
     * connection, any caught exception and a failed validation each mark the iteration FAILED and
     * return the task's fail action.
     */
    private TaskControl X_executeQuery(final TestTask task) {
        TaskControl ret = TaskControl.BREAK;
        DbConnectionPool dbp = DomainModelUtils.getInstanceForLogical(m_connectionPools, m_properties.getDBServerID(), task.getContext().getEnvironment(), m_project.getApplicationModel());
        if (dbp != null) {
            Connection conn = null;
            String errorMessage = null;
            try {
                String tagReplacedSqlStatement = X_getTagReplacedQuery(task.getContext().getTagDataStore());
                // The tag-replaced statement is recorded on the span once, before any attempt, so
                // an undefined tag fails here and is reported through the TagNotFoundException
                // handler.
                if (tagReplacedSqlStatement != null && !tagReplacedSqlStatement.equals("") && m_logNode != null) {
                    m_logNode.setAttribute("sqlStatment", tagReplacedSqlStatement);
                }

                // Prepared before the connection is requested, so that if no connection comes back
                // the start point can still be fired along with a cancelled end.
                TimingPoint tpTimeoutStart = task.prepareTimingPoint(this, TimingPoint.TRANSACTION_START, Status.PASSED);
                conn = dbp.getConnection();
                if (conn != null) {
                    boolean success = true;
                    SQLValidationException processingSQLValidationException = null;
                    ActionResultCollection results = null;
                    // The deadline is fixed once before the first attempt. For example, with a
                    // timeout of 5000 and an interval of 1000, a failing query is retried about
                    // once a second until roughly five seconds have passed.
                    long terminateTime = System.currentTimeMillis() + m_properties.getTimeout();
                    do {
                        success = true;
                        try {

                            results = X_executeSQLQuery(conn, task, new CustomFormattingStrategy(dbp.getParameters()));
                            // A single non-PASS result fails the attempt; an empty collection
                            // counts as success.
                            for (ActionResult result : results.asCollection()) {
                                if (result.getStatus() != ResultLevel.PASS) {
                                    success = false;
                                    break;
                                }
                            }
                        } catch (SQLValidationException sqlve) {
                            success = false;
                            // A zero-row failure counts as a failed attempt, so repeat mode
                            // retries it like any other failure.
                            processingSQLValidationException = sqlve;
                        }
                        if (m_properties.isRepeat()) {
                            if (m_wasCancelled) {
                                // Returning here still runs the finally block, so tag values are
                                // logged and the connection is released.
                                return m_cancelledTaskControl;
                            }
                            // The check uses <=, so an attempt that ends exactly at the deadline
                            // still earns one more pause and retry.
                            if (!success && System.currentTimeMillis() <= terminateTime) {
                                try {
                                    // With an interval of zero or less, the next attempt starts
                                    // immediately.
                                    if (m_properties.getInterval() > 0) {
                                        Thread.currentThread().sleep(m_properties.getInterval());
                                    }
                                } catch (InterruptedException ie) {
                                    if (m_wasCancelled) {
                                        return m_cancelledTaskControl;
                                    }
                                    // interrupted without a cancel: stop retrying and report the last outcome
                                    break;
                                }
                            } else {
                                break;
                            }
                        } else {
                            break;
                        }

                    } while (true);

                    if (success) {
                        task.getContext().getConsoleWriter().writeToConsole(X_createConsoleEvent(ConsoleEventType.SUCCESS, GHMessages.SQLQueryAction_tableDataValidation, task));
                        ret = TaskControl.NEXT_ACTION;
                    } else {

                        // results keeps the last collection an attempt returned; an attempt that
                        // throws leaves it as it was.
                        if (results != null) {
                            // successfully executed but failed validation
                            for (ActionResult result : results.asCollection()) {
                                if (result.getStatus() != ResultLevel.PASS) {
                                    String message = ActionResults.getConsoleMessage(result);

                                    task.getContext().getConsoleWriter().writeToConsole(X_createConsoleEvent(ConsoleEventType.ASSERT_FAILED, message, task));

                                    if(result instanceof ExtendedActionResult) {
                                        // Failures that carry the captured rows also print the
                                        // whole result set to the console.
                                        task.getContext().getConsoleWriter().writeToConsole(X_createConsoleEvent(ConsoleEventType.ASSERT_FAILED, ((ExtendedActionResult) result).getResultSet().toString(), task));
                                    }

                                    if (m_logNode != null) {
                                        m_logNode.createNode(ACTION_MESSAGE_LOG_NODE_NAME, message);
                                    }
                                }
                            }
                        } else if (processingSQLValidationException != null) {
                            String message = processingSQLValidationException.getMessage();
                            task.getContext().getConsoleWriter().writeToConsole(ConsoleEventFactory.error(message, this, task));
                            if (m_logNode != null) {
                                m_logNode.setAttribute("error", message);
                            }
                        }

                        task.setIterationStatus(Status.FAILED);

                        ret = task.getFailAction();
                    }
                } else {

                    // A null connection is reported as a timeout: the prepared start point and a
                    // CANCELLED transaction end are fired, and the finally block logs the error.
                    task.fireTimingPointHit(tpTimeoutStart);
                    task.fireTimingPointHit(this, TimingPoint.TRANSACTION_END, Status.CANCELLED);
                    errorMessage = GHMessages.SQLQueryAction_timedOut;
                }

            } catch (GHException ghe) {
                // GHException arrives from X_executeSQLQuery; SQLException from the pool when
                // getting a connection; TagNotFoundException from the tag replacement before the
                // first attempt.
                errorMessage = ghe.getMessage();
            } catch (SQLException sqle) {
                errorMessage = MessageFormat.format(GHMessages.SQLQueryAction_errorObtaining, sqle.getMessage());
            } catch (TagNotFoundException e) {
                errorMessage = GHMessages.SQLQueryAction_specifiedQueryUndefinedTags;
            } finally {
                // Any caught error ends the step failed, and this overrides whatever ret held
                // before.
                if (errorMessage != null) {
                    X_logError(task, errorMessage);
                    task.setIterationStatus(Status.FAILED);
                    ret = task.getFailAction();
                }

                // Tag values are logged on every path through the try, including a cancel return,
                // and the connection goes back to the pool whenever one was obtained.
                X_logTagValues(task);
                if (conn != null) {
                    dbp.releaseConnection(conn);
                }

            }
        } else {
            String msg = "";
            // If a server ID is set but no reference exists, the message stays empty, yet the
            // error is still written and the step fails.
            if (m_properties.getDBServerID() == null) {
                msg = GHMessages.SQLQueryAction_noDbServerDefined;
            } else if (m_properties.getDBServerReference() != null) {
                msg = MessageFormat.format(GHMessages.SQLQueryAction_couldNotLocate, m_properties.getDBServerReference().getLastKnownResourceName());
            }

            task.getContext().getConsoleWriter().writeToConsole(ConsoleEventFactory.error(msg, this, task));
            if (m_logNode != null) {
                m_logNode.setAttribute("error", msg);
            }

            task.setIterationStatus(Status.FAILED);
            ret = task.getFailAction();
        }
        return ret;
    }

    /**
     * Writes the error to the console as an ERROR event and, when logging, records it as the
     * span's error attribute.
     */
    private void X_logError(final TestTask task, String errorMessage) {
        task.getContext().getConsoleWriter().writeToConsole(X_createConsoleEvent(ConsoleEventType.ERROR, errorMessage, task));
        if (m_logNode != null) {
            m_logNode.setAttribute("error", errorMessage);
        }
    }

    private void X_logTagValues(final TestTask task) {
        if (m_logNode != null) {
            // The data model picks the tag values to show from the task's current tag store; a
            // null result adds nothing.
            TagDataStore savedTags = m_properties.getDataModel().getTagValuesNow(task.getContext().getTagDataStore());
            if (savedTags != null) {
                m_logNode.appendChild(new TextNode(savedTags, savedTags.getNames()));
            }
        }
    }

    private SQLQueryConsoleEvent X_createConsoleEvent(ConsoleEventType type, String message, final TestTask task) {
        // Each event takes the rows captured so far and the tag values read at the moment it is
        // built.
        TagDataStore savedTags = m_properties.getDataModel().getTagValuesNow(task.getContext().getTagDataStore());
        return new SQLQueryConsoleEvent(m_fixedRSOfRetrieval, Functions.constant(savedTags), TestActionConsoleEvent.PREFIX_RENDERER, new Date(), type, message, getDescriptor(), task.getApplicationItem().getID());
    }

    /**
     * Captures the rows, then validates them in stages: zero rows, column structure, row count,
     * then each cell and each column per row. An early return ends the checks, but a row-count
     * mismatch is only recorded and validation goes on.
     */
    private ActionResultCollection X_processResultsFromQuery(ResultSet rs, final TestTask task, FormattingStrategy formattingStrategy) throws SQLException, SQLValidationException {
        SQLSelectDataModel validationModel = m_properties.getDataModel();

        m_fixedRSOfRetrieval = new FixedResultSet(rs, formattingStrategy);

        // The transaction ends once the rows are captured, so the timing covers both running the
        // query and reading its rows.
        task.fireTimingPointHit(this, TimingPoint.TRANSACTION_END, Status.PASSED);

        if (m_logNode != null) {
            m_logNode.appendChild(X_createResultsLogNode(m_fixedRSOfRetrieval));
        }

        ActionResultCollection actions = X_createActionResultSet();
        FieldActionProcessingContext context = X_createMessageContext(task);

        // The expected row count is the larger of the model's rows and the longest list value
        // among tags used by column validations. For example, a model of 2 rows whose column
        // refers to a tag holding a 5-element list expects 5 rows.
        int validationModelRowCount = validationModel.getRowCount();
        int maxValidationRowCount = validationModelRowCount;

        TagListValidation tagListValidation = new TagListValidation(validationModel, context.getTagDataStore());
        if (tagListValidation.getMaxSize() > maxValidationRowCount) {
            maxValidationRowCount = tagListValidation.getMaxSize();
        }

        // With nothing expected, zero rows pass at once with an empty collection. With rows
        // expected and cell assertions disabled, the checks go on and the row loop runs zero
        // times.
        if (m_fixedRSOfRetrieval.getRowCount() == 0) {
            if (maxValidationRowCount == 0) {
                String message = GHMessages.SQLQueryAction_queryReturned;
                task.getContext().getConsoleWriter().writeToConsole(X_createConsoleEvent(ConsoleEventType.SUCCESS, message, task));
                return actions;
            } else if (X_isValidationEnabled()) {
                throw new SQLValidationException(GHMessages.SQLQueryAction_queryReturnedZeroRows);
            }

        }

        // When cell assertions are disabled, a structure mismatch adds no result, so the empty
        // collection returned here passes.
        boolean invalidColData = !X_validateColumnStructure(actions, m_fixedRSOfRetrieval, validationModel, m_properties.isValidateColumnTypes());
        if (invalidColData) {
            return actions;
        }

        boolean equalRowCount = m_fixedRSOfRetrieval.getRowCount()==maxValidationRowCount;
        if (!equalRowCount && X_isValidationEnabled()) {
            actions.add(new ExtendedActionResult(null, null, null, ResultLevel.FATAL, MessageFormat.format(GHMessages.SQLQueryAction_queryReturnedFollowingRows, m_fixedRSOfRetrieval.getRowCount(), maxValidationRowCount), m_fixedRSOfRetrieval));
        }

        // List tags are marked for indexing, so that below a tag reference resolves to the element
        // for the current row instead of the whole list.
        for (String tagName : tagListValidation.getTagLists()) {
            context.setTagToBeIndexed(tagName);
        }

        for (int row = 0; row < m_fixedRSOfRetrieval.getRowCount(); row++) {
            // Rows past the longest list keep the last index that was set.
            if (tagListValidation.isEnabled() && row<tagListValidation.getMaxSize()) {
                for (String tagName : tagListValidation.getTagLists()) {
                    context.setIndexOfTag(tagName,row);
                }
            }

            for (int col = 0; col < m_fixedRSOfRetrieval.getColumnCount(); col++) {
                // Model and retrieved columns are paired by name here, as in the structure check.
                TableColumn column = validationModel.getColumn(col);
                int index = m_fixedRSOfRetrieval.getColumnIndex(column.getColumnName());
                String value = m_fixedRSOfRetrieval.getValueAt(row, index);
                MessageFieldNode receivedNode = X_createReceivedNode(value, m_fixedRSOfRetrieval.getColumnType(index));
                String validationName = MessageFormat.format(GHMessages.SQLQueryAction_columnRow, m_fixedRSOfRetrieval.getColumnName(index), row);

                // Cell validation covers only the rows the model defines; rows that come only from
                // list tags get column validation alone.
                if (row < validationModelRowCount) {
                    TableCell cell = validationModel.getTableCell(col,row);
                    cell.setName(validationName);
                    context.setActionFlag(FieldActionCategory.VALIDATE, X_isValidationEnabled());
                    X_validate(cell.getCellValidationNode(), receivedNode, context.getTagDataStore(), context, actions);
                }

                // The STORE flag stays on from the context setup, so store actions run even when
                // both kinds of assertion are disabled.
                context.setActionFlag(FieldActionCategory.VALIDATE, !m_properties.isDisableColumnAssertions());
                if (!tagListValidation.isEnabled() || row < tagListValidation.getMaxSize()) {
                    // A shallow clone lets each row carry its own validation name without renaming
                    // the model's shared column node.
                    MessageFieldNode columnValidationNode = column.getColumnValidationNode().cloneNodeShallow();
                    columnValidationNode.setName(validationName);
                    X_validate(columnValidationNode, receivedNode, context.getTagDataStore(), context, actions);
                }
            }
        }
        return actions;
    }

    /**
     * A null value is marked as null on the node, so validations can tell a SQL NULL apart from an
     * empty value.
     */
    private static MessageFieldNode X_createReceivedNode(Object value, Type type) {
        MessageFieldNode compareNode = MessageFieldNodes.create();
        compareNode.setValue(value, type);
        compareNode.setIsNull(value == null);
        return compareNode;
    }

    /**
     * Runs the validation node's field actions against the received node, under the flags set on
     * the context, and appends the outcomes to results.
     */
    private static void X_validate(MessageFieldNode validationNode, MessageFieldNode receivedNode, final TagDataStore tds, FieldActionProcessingContext context, ActionResultCollection results) {
        validationNode.getFieldActionGroup().process(context, results, validationNode, receivedNode);
    }

    /**
     * Builds an actionMessage element holding the column names and one data element per row with
     * its values in column order. A null result set gives an empty element with no
     * containsResultSet attribute.
     */
    private static nu.xom.Node X_createResultsLogNode(FixedResultSet results) {
        Element actionMessage = new Element(ACTION_MESSAGE_LOG_NODE_NAME);

        if (results != null) {
            // handle column details
            Element columnData = new Element("columns");
            List<String> columns = results.getColumns();
            for (String columnName : columns) {
                Element column = new Element("column");
                column.appendChild(new TextNode("columnName", columnName));
                columnData.appendChild(column);
            }

            // handle row data
            Element rowData = new Element("rows");
            for (int rowIndex = 0; rowIndex < results.getRowCount(); rowIndex++) {
                Element row = new Element("row");
                Element data = new Element("data");
                for (int columnIndex = 0; columnIndex < results.getColumnCount(); columnIndex++) {
                    data.appendChild(new TextNode("value", results.getValueAt(rowIndex, columnIndex)));
                }
                row.appendChild(data);
                rowData.appendChild(row);
            }

            // pull together into overall message
            actionMessage.appendChild(columnData);
            actionMessage.appendChild(rowData);
            actionMessage.addAttribute(new Attribute("containsResultSet", Boolean.toString(Boolean.TRUE)));
            return actionMessage;
        }
        return actionMessage;
    }

    /**
     * Returns false when the column counts differ or a model column is missing by name, whether or
     * not validation is enabled. A type mismatch returns false only when types are checked and
     * validation is enabled. For example, a model with ID, NAME against results ID, NAME, AGE
     * reports 2 expected and 3 returned, listing both sets of names.
     */
    private boolean X_validateColumnStructure(ActionResultCollection actions, FixedResultSet results, SQLSelectDataModel validationModel, boolean validateType) throws SQLValidationException {
        boolean validated = true;
        if (results.getColumnCount() != validationModel.getColumnCount()) {
            if (X_isValidationEnabled()) {
                StringBuilder buffExpectedColumns = new StringBuilder();
                for (int i = 0; i < validationModel.getColumnCount(); i++) {
                    if (i != 0) {
                        buffExpectedColumns.append(", ");
                    }
                    buffExpectedColumns.append(validationModel.getColumn(i).getColumnName());
                }

                StringBuilder buffReturnedColumns = new StringBuilder();
                for (int i = 0; i < results.getColumnCount(); i++) {
                    if (i != 0) {
                        buffReturnedColumns.append(", ");
                    }
                    buffReturnedColumns.append(results.getColumnName(i));
                }

                actions.add(new ExtendedActionResult(null, null, null, ResultLevel.FATAL, MessageFormat.format(GHMessages.SQLQueryAction_queryReturnedDifferentNumberOfColumns, validationModel.getColumnCount(), buffExpectedColumns.toString(), results.getColumnCount(), buffReturnedColumns.toString()), m_fixedRSOfRetrieval));
            }
            validated = false;
        } else {
            for (int i = 0; i < validationModel.getColumnCount(); i++) {
                TableColumn col = validationModel.getColumn(i);
                int index = results.getColumnIndex(col.getColumnName());
                // Columns are matched by name, so a different column order in the query result
                // does not fail.
                if (index != -1) {
                    Type type = results.getColumnType(index);
                    if (validateType && (col.getColumnType().getType() != type.getType()) && X_isValidationEnabled()) {
                        actions.add(new ExtendedActionResult(null, null, null, ResultLevel.FATAL, X_getFormattedMessage(col, type), m_fixedRSOfRetrieval));
                        validated = false;
                    }
                } else {
                    if (X_isValidationEnabled()) {
                        actions.add(new ExtendedActionResult(null, null, null, ResultLevel.FATAL, MessageFormat.format(GHMessages.SQLQueryAction_queryResultNotContain, col.getColumnName()), m_fixedRSOfRetrieval));
                    }
                    validated = false;
                }
            }
        }

        return validated;
    }

    private boolean X_isValidationEnabled() {
        // The cell-assertion switch also governs the structure, row-count and zero-row checks.
        return !m_properties.isDisableCellAssertions();
    }

    private String X_getFormattedMessage(TableColumn col, Type type) {
        return MessageFormat.format(GHMessages.SQLQueryAction_columnWasNotCorrect, col.getColumnName(), col.getColumnType().getName(), type.getName());
    }

    private String X_getTagReplacedQuery(final TagDataStore tds) throws TagNotFoundException {
        TagDataStoreTagReplacer replacer = new TagDataStoreTagReplacer(tds);
        // String.valueOf turns whatever the replacer returns into text.
        return String.valueOf(replacer.processTaggedString(m_properties.getSqlStatement()));
    }

    private ActionResultCollection X_createActionResultSet() {
        ActionResultCollection resultSet = new ActionResultList();
        // The four status levels are flagged on the new list before any validation adds results to
        // it.
        resultSet.setStatusFlag(ResultLevel.FATAL, true);
        resultSet.setStatusFlag(ResultLevel.WARNING, true);
        resultSet.setStatusFlag(ResultLevel.PASS, true);
        resultSet.setStatusFlag(ResultLevel.COMPILE, true);
        return resultSet;
    }

    private DefaultFieldActionProcessingContext X_createMessageContext(final TestTask task) {
        // Validations stay off until each cell or column sets the flag, and STORE stays on
        // throughout. The cast requires the task to supply a DefaultFieldActionProcessingContext.
        FieldActionProcessingContext ret = task.createFieldActionProcessingContext(this);
        ret.setActionFlag(FieldActionCategory.VALUE, false);
        ret.setActionFlag(FieldActionCategory.STORE, true);
        ret.setActionFlag(FieldActionCategory.VALIDATE, false);
        return (DefaultFieldActionProcessingContext) ret;
    }

    /**
     * A result that carries the captured rows, so a failure report can print the whole result set
     * to the console.
     */
    private class ExtendedActionResult extends ActionResultImpl {

        private final FixedResultSet m_resultSet;

        public ExtendedActionResult(FieldActionObject sourceObject, FieldActionObject inputObject, FieldAction fieldAction,
                ResultLevel status, String message, FixedResultSet resultSet) {
            super(sourceObject, inputObject, fieldAction, status, message);
            m_resultSet = resultSet;
        }

        public FixedResultSet getResultSet() {
            return m_resultSet;
        }

    }

    /**
     * Finds the tags, referenced by the model's column validations, whose current value is a list,
     * and records the longest list. The rows of the query are then validated against those lists
     * one element per row.
     */
    public class TagListValidation {
        private int m_maxSize = 0;
        private boolean m_enabled = false;
        private final List<String> m_tagNames = new ArrayList<String>();

        public TagListValidation(SQLSelectDataModel validationModel, TagDataStore tagDataStore) {
            int columnCount = validationModel.getColumnCount();
            if (columnCount == 0) {
                // A model with no columns leaves the helper disabled, with a maximum size of zero.
                return;
            }

            Set<String> processTagNames = new HashSet<String>();

            for (int i = 0; i < columnCount; i++) {
                TableColumn column = validationModel.getColumn(i);
                X_processColumn(column, processTagNames, tagDataStore);
            }

            // Enabled only when at least one referenced tag currently holds a list.
            m_enabled = this.m_tagNames.size() > 0;

        }

        /**
         * Each tag name is checked once across all columns; the set's add returns false for
         * repeats. For example, references to A (a list of 3), B (a string) and C (a list of 5)
         * record A and C, with a maximum of 5.
         */
        private void X_processColumn(TableColumn column, Set<String> processTagNames, TagDataStore tagDataStore) {
            Set<String> refs = new HashSet<String>();
            MessageFieldNodes.getEnabledTagReferences(column.getColumnValidationNode(), refs);
            for (String tagName : refs) {
                if (processTagNames.add(tagName)) {
                    Object tagValue = tagDataStore.getValue(tagName);
                    if (tagValue instanceof List<?>) {
                        int tmpSize = ((List<?>) tagValue).size();
                        if (tmpSize > m_maxSize) {
                            m_maxSize = tmpSize;
                        }
                        m_tagNames.add(tagName);
                    }
                }
            }
        }

        public List<String> getTagLists() {
            return m_tagNames;
        }

        public boolean isEnabled() {
            return m_enabled;
        }

        public int getMaxSize() {
            return m_maxSize;
        }

    }

    /**
     * A checked exception for a query that returned zero rows when rows were expected; the retry
     * loop catches it and treats it as a failed attempt, not an error.
     */
    private static class SQLValidationException extends Exception {

        public SQLValidationException(String message) {
            super(message);
        }

    }
}
