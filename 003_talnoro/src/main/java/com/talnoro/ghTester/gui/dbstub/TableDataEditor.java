/*
 * Lets a user edit the rows behind a list of SQL queries against a simulation database by
 * exporting them to a workbook file and later writing that file back. launchEdit first checks
 * whether any query is read-only and asks for confirmation. It then calls createFile, which
 * exports every query's rows and records, per query, the column order, the column handlers and the
 * non-editable cell values. completeEdit must follow a launchEdit that returned a file. It
 * compares the file's timestamp with the one saved at export and, when the file changed and the
 * session is writable, calls writeFileBackToDB inside one transaction, using the per-query state
 * recorded at export.
 */
package com.talnoro.ghTester.gui.dbstub;

import com.talnoro.eclipse.ui.IWorkbench;
import com.talnoro.ghv.jdbc.common.ColumnDefinition;
import com.talnoro.ghv.jdbc.common.JDBCReport;
import com.talnoro.ghv.jdbc.common.JDBCRowSink;
import com.talnoro.ghv.jdbc.common.JDBCRowSource;
import com.talnoro.ghv.jdbc.common.RowSource;
import com.talnoro.ghv.jdbc.common.SimpleReport;
import com.talnoro.ghv.jdbc.common.TableHelper;
import com.talnoro.ghv.jdbc.common.VendorSupport;
import com.talnoro.ghv.jdbc.common.file.ColumnDef;
import com.talnoro.ghv.jdbc.common.file.FileRowSink;
import com.talnoro.ghv.jdbc.common.file.FileRowSource;
import com.talnoro.ghv.jdbc.common.file.NonEditableCellValueStore;
import com.talnoro.ghv.jdbc.common.file.TableState;
import com.talnoro.ghv.jdbc.common.helper.ITypeHelper;
import com.talnoro.ghv.jdbc.common.helper.TypeHelperFactory;
import com.talnoro.ghv.jdbc.common.nls.GHMessages;
import com.talnoro.ghv.jdbc.common.tester.DBSnapshotHelper;
import com.talnoro.ghv.jdbc.common.tester.DBSnapshotHelper.TableContext;
import com.talnoro.ghv.jdbc.common.SQLProcessor.ProcessedQuery;
import com.talnoro.jdbc.DbConnectionFactory;
import com.talnoro.jdbc.DbConnectionPoolParameters;
import com.talnoro.swing.ui.GHOptionPane;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.Logger;
import com.ibm.greenhat.logging.LoggerFactory;

import java.io.File;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class TableDataEditor extends DBSimulationDataEditor
{
	private static final Logger logger = LoggerFactory.getLogger(TableDataEditor.class);
	private static final String thisClass = TableDataEditor.class.getName();
	private final DbConnectionPoolParameters params;
	private final List<ProcessedQuery> sqlQueryList;
	private File file;
	/**
	 * Timestamp taken right after export; completeEdit treats an unchanged timestamp as "not
	 * edited" and writes nothing.
	 */
	private long fileLastModified;
	/**
	 * Cleared by launchEdit when any query is read-only; nothing in this class sets it back, and
	 * completeEdit then skips the database write.
	 */
	private boolean writable = true;

	/**
	 * Filled by createFile and read by writeFileBackToDB with the same ProcessedQuery objects from
	 * sqlQueryList as keys.
	 */
	private final Map<ProcessedQuery, TableState> tableStateMap = new HashMap<ProcessedQuery, TableState>();
	/**
	 * Per-query store built from the row source's column types; the same instance is given to the
	 * export sink and to the WorkbookRowSource that reads the sheet back.
	 */
	private final Map<ProcessedQuery, NonEditableCellValueStore> tableNonEditableVals = new HashMap<ProcessedQuery, NonEditableCellValueStore>();
	/**
	 * Its originalTables map supplies, per original table name, the TableContext whose modified
	 * table name the queries are redirected to.
	 */
	private final DBSnapshotHelper.DBSnapshotContext context;

	public TableDataEditor(DbConnectionPoolParameters params, List<ProcessedQuery> sqlQueryList, DBSnapshotHelper.DBSnapshotContext context)
	{
		super();
		this.params = params;
		this.sqlQueryList = sqlQueryList;
		this.context = context;
	}

	/**
	 * Returns the exported file, or null when the user declines read-only mode or the export
	 * fails; an opened connection is closed on every path.
	 */
	@Override
	public File launchEdit()
	{
		final String method = "launchEdit";
		logger.log(Level.TRACE, "Entering method %s.%s", thisClass, method);

		// With no workbench the parent frame is null, so the dialogs are shown without an owner.
		IWorkbench workbench = findWorkbench();
		JFrame parent = workbench != null ? workbench.getActiveWorkbenchWindow().getFrame() : null;

		// One read-only query is enough to make the whole session read-only.
		for (ProcessedQuery q : sqlQueryList)
		{
			if (q.isReadOnly())
			{
				writable = false;
				break;
			}
		}

		if (!writable)
		{
			int result = GHOptionPane.showConfirmDialog(parent, "The selected query can only be opened in read-only mode.\n\nContinue?", "Simulation Database Editor", JOptionPane.YES_NO_OPTION);
			if (result != JOptionPane.YES_OPTION)
			{
				return null;
			}
		}

		Connection connection = null;
		try
		{
			DbConnectionFactory factory = new DbConnectionFactory();
			connection = factory.getSimulationConnection(params);
			createFile(sqlQueryList, connection);

			// Read only after createFile has set file, so this is the export-time timestamp that
			// completeEdit compares against.
			fileLastModified = file.lastModified();
		}
		catch (Exception e)
		{
			logger.log(Level.ERROR, e, "Caught exception");
			GHOptionPane.showMessageDialog(parent, MessageFormat.format(GHMessages.getInstance().getValue("TableDataEditor_failedToOpenAssociatedResult"), e.getMessage()), GHMessages.getInstance().getValue("TableDataEditor_simulationDatabaseEditor"), JOptionPane.ERROR_MESSAGE);
			logger.log(Level.TRACE, "Exiting method %s.%s %s", thisClass, method, false);
			return null;
		}
		finally
		{
			if (connection != null)
			{
				try
				{
					connection.close();
				}
				catch (Exception e)
				{
					logger.log(Level.INFO, e, "Caught exception closing connection");
				}
			}

		}

		logger.log(Level.TRACE, "Exiting method %s.%s", thisClass, method);

		return file;
	}

	/**
	 * Returns an empty report when the file is unchanged or the session is read-only; failures are
	 * shown in a dialog instead of being thrown, and the report is still returned.
	 */
	@Override
	public JDBCReport completeEdit()
	{
		final String method = "completeEdit";
		logger.log(Level.TRACE, "Entering method %s.%s", thisClass, method);

		JDBCReport result = new SimpleReport();
		// Reads file, so launchEdit must already have returned a file.
		long newModified = file.lastModified();

		if (newModified == fileLastModified)
		{
			// Not modified, bail without changing anything
			return result;
		}

		IWorkbench workbench = findWorkbench();
		JFrame parent = workbench != null ? workbench.getActiveWorkbenchWindow().getFrame() : null;

		Connection connection = null;
		try
		{
			if (writable)
			{
				DbConnectionFactory factory = new DbConnectionFactory();
				connection = factory.getSimulationConnection(params);
				// Auto-commit is turned off so that the deletes, table changes and inserts for all
				// queries are committed together, or rolled back together in the catch block.
				connection.setAutoCommit(false);
				writeFileBackToDB(connection, sqlQueryList, result);
				connection.commit();
			}
		}
		catch (Exception e)
		{
			if (connection != null)
			{
				try
				{
					connection.rollback();
				}
				catch (Exception e1)
				{
					logger.log(Level.INFO, e1, "Caught exception rolling back connection");
				}
			}
			logger.log(Level.ERROR, e, "Caught exception");

			GHOptionPane.showMessageDialog(parent, MessageFormat.format(GHMessages.getInstance().getValue("TableDataEditor_failedToOpenAssociatedResult"), e.getMessage()), GHMessages.getInstance().getValue("TableDataEditor_simulationDatabaseEditor"), JOptionPane.ERROR_MESSAGE);
		}
		finally
		{
			if (connection != null)
			{
				try
				{
					connection.close();
				}
				catch (Exception e)
				{
					logger.log(Level.INFO, e, "Caught exception closing connection");
				}
			}

		}

		logger.log(Level.TRACE, "Exiting method %s.%s", thisClass, method);

		return result;
	}

	/**
	 * Exports each query into one shared WorkbookRowSink, and stores file only after every query
	 * has been written.
	 */
	private void createFile(List<ProcessedQuery> sqlQueries, Connection connection) throws Exception
	{

		final String method = "createExcelFile";
		logger.log(Level.TRACE, "Entering method %s.%s", thisClass, method);

		List<RowSource> sources = new ArrayList<RowSource>();

		try
		{
			FileRowSink sink = new WorkbookRowSink();
			for (ProcessedQuery query : sqlQueries)
			{
				String tableName = query.getTable();

				// A table listed in originalTables is rewritten in place to its modified name, so
				// this ProcessedQuery in the caller's list keeps the modified name for
				// writeFileBackToDB.
				TableContext tContext = context.originalTables.get(tableName);
				if (tContext != null)
				{
					String modifiedTableName = tContext.getModifiedTableName();
					query.setTable(modifiedTableName);
				}

				RowSource source = new JDBCRowSource(connection, query, params.getEffectiveStubSchema(), -1);
				sources.add(source);
				
				NonEditableCellValueStore nonEditableVals = new NonEditableCellValueStore();
				// Column types are taken from the source before consume, so the store has them
				// while the sink records values.
				nonEditableVals.setColumnDataTypes(source);
				tableNonEditableVals.put(query, nonEditableVals);
				
				// The sheet is keyed by the possibly redirected name from getTable, which
				// writeFileBackToDB uses later to find it.
				sink.consume(query.getTable(), source, nonEditableVals);
				
				TableState state = new TableState();
				for (String columnName : source.getColumnNames())
				{
					state.columns.add(columnName);
				}

				// The handlers are copied into this table's state right after its consume call.
				state.handlers.putAll(sink.getColumnHandlers());
				tableStateMap.put(query, state);
			}

			file = sink.getFile();
		}
		catch (Exception e)
		{
			logger.log(Level.TRACE, e, "Method %s.%s threw an exception", thisClass, method);
			throw e;
		}

		finally
		{
			// Every source is closed even when the export fails; each close is guarded, so one
			// failing close does not stop the others.
			for (RowSource source : sources)
			{
				if (source != null) {
					try {
						source.close();
					} catch (Exception e) {
						logger.log(Level.WARNING, e, "Caught exception closing row source");
					}
				}
			}
		}

		logger.log(Level.TRACE, "Exiting method %s.%s", thisClass, method);
	}

	/**
	 * For each query in list order it checks for nested types, deletes the matching rows, adds any
	 * new columns, and reinserts the sheet's rows.
	 */
	private void writeFileBackToDB(Connection connection, List<ProcessedQuery> sqlQueries, JDBCReport report) throws Exception
	{
		final String method = "writeFileBackToDB";
		logger.log(Level.TRACE, "Entering method %s.%s", thisClass, method);

		Statement s = null;
		try
		{
			VendorSupport support = VendorSupport.getVendorSupport(connection);
			for (ProcessedQuery query : sqlQueries)
			{
				// Check the table definition for complex data types
				// (arrays, row types) before writing anything back.
				String tableName = query.getTable();
				String schema = params.getEffectiveStubSchema();
				TableHelper helper = new TableHelper();
				List<ColumnDefinition> definitions = helper.findTableDefinition(connection, tableName, schema, params.getEffectiveStubUrl());
				if (!definitions.isEmpty())
				{
					ITypeHelper typeHelper = TypeHelperFactory.getTypeHelper(support);
					List<String> nestedTableCols = new ArrayList<String>();
					// checkForTypes receives the empty list nestedTableCols, and a non-empty list
					// afterwards stops the write-back.
					typeHelper.checkForTypes(definitions, tableName, schema, connection, connection, null, nestedTableCols, false, true);
					if (nestedTableCols != null && nestedTableCols.size() > 0)
					{
						// The table contains one or more nested types, so nothing is written back
						return;
					}
				}

				// Matching rows are deleted first so that the sheet's rows replace them rather
				// than being added next to them.
				query.deleteMatchingData(connection, params.getEffectiveStubSchema());

				String table = query.getTable();
				TableState state = tableStateMap.get(query);
				NonEditableCellValueStore nonEditableVals = tableNonEditableVals.get(query);

				// The sheet is read back against the column state recorded at export, so columns
				// that are new since then can be found.
				FileRowSource source = new WorkbookRowSource(file, table, state, nonEditableVals, connection);

				List<ColumnDef> newColumns = source.getAddedColumns();
				if ((newColumns != null) && (!newColumns.isEmpty()))
				{
					// For columns a INT and b TEXT in schema s, table t, with no quoting needed:
					// MySQL gives "ALTER TABLE s.t ADD a INT, ADD b TEXT", SQL Server gives "ALTER
					// TABLE s.t ADD a INT, b TEXT", Oracle gives "ALTER TABLE s.t ADD (a INT, b
					// TEXT)", and other vendors give "ALTER TABLE s.t ADD COLUMN a INT ADD COLUMN
					// b TEXT".
					StringBuilder builder = new StringBuilder();
					builder.append("ALTER TABLE ");
					builder.append(params.getEffectiveStubSchema());
					builder.append(".");
					builder.append(support.quoteIfNeeded(table));

					switch (support)
					{
						case MySQL:
						case MSSQLServer:
						case MSSQLServerJTDS:
							builder.append(" ADD ");
							break;
						case Oracle:
							builder.append(" ADD (");
							break;
						default:
							break;
					}

					boolean first = true;
					for (ColumnDef c : newColumns)
					{
						String name = c.getName();
						name = support.quoteIfNeeded(name);

						switch (support)
						{
							case MySQL:
								if (first)
								{
									first = false;
								}
								else
								{
									builder.append(", ADD ");
								}
								break;
							case MSSQLServer:
							case MSSQLServerJTDS:
							case Oracle:
								if (first)
								{
									first = false;
								}
								else
								{
									builder.append(", ");
								}
								break;
							default:
								builder.append(" ADD COLUMN ");
								break;
						}

						builder.append(name);
						builder.append(" ");
						builder.append(c.getType());
					}
					switch (support)
					{
						case Oracle:
							builder.append(")");
							break;
						default:
							break;
					}

					String sql = builder.toString();
					logger.log(Level.DEBUG, "Altering table with SQL: " + sql);

					try
					{
						s = connection.createStatement();
						s.execute(sql);
					}
					catch (Exception e)
					{
						logger.log(Level.ERROR, e, "Failed to alter table with SQL: " + sql);
						throw e;
					}
					// The statement is set to null after a successful close so the catch block
					// below does not close it a second time.
					s.close();
					s = null;
				}

				// Inserts the sheet's rows into the quoted table and records the outcome in the
				// caller's report.
				JDBCRowSink sink = new JDBCRowSink(connection, support.quoteIfNeeded(table), params.getEffectiveStubSchema(), report);
				sink.consume(source);
			}
		}
		catch (Exception e)
		{
			// Closes any pending ALTER statement and rethrows, so completeEdit rolls back the
			// transaction.
			try
			{
				if (s != null)
				{
					s.close();
				}
			}
			catch (SQLException e2)
			{
				logger.log(Level.WARNING, e2, "Caught exception closing statement");
			}

			logger.log(Level.DEBUG, e, "Method %s.%s threw an exception", thisClass, method);
			throw e;
		}

		logger.log(Level.TRACE, "Exiting method %s.%s", thisClass, method);
	}
}
