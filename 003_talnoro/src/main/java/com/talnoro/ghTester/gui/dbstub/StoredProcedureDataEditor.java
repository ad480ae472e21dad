package com.talnoro.ghTester.gui.dbstub;

import com.talnoro.config.Config;
import com.talnoro.eclipse.ui.IWorkbench;
import com.talnoro.ghv.jdbc.common.JDBCReport;
import com.talnoro.ghv.jdbc.common.JDBCRowSink;
import com.talnoro.ghv.jdbc.common.JDBCRowSource;
import com.talnoro.ghv.jdbc.common.RowSource;
import com.talnoro.ghv.jdbc.common.SimpleReport;
import com.talnoro.ghv.jdbc.common.VendorSupport;
import com.talnoro.ghv.jdbc.common.file.FileRowSink;
import com.talnoro.ghv.jdbc.common.file.FileRowSource;
import com.talnoro.ghv.jdbc.common.file.NonEditableCellValueStore;
import com.talnoro.ghv.jdbc.common.file.TableState;
import com.talnoro.ghv.jdbc.common.nls.GHMessages;
import com.talnoro.jdbc.DbConnectionFactory;
import com.talnoro.jdbc.DbConnectionPoolParameters;
import com.talnoro.swing.ui.GHOptionPane;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.Logger;
import com.ibm.greenhat.logging.LoggerFactory;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * Exports the data of one stored procedure invocation to a file that the user edits, then writes
 * the file back to the simulation database if the file has changed. The first sheet holds the
 * invocation's rows of the procedure's result table (its parameters, result code and marker);
 * each result set of the invocation follows on a sheet of its own, named by its table.
 */
public class StoredProcedureDataEditor extends DBSimulationDataEditor
{
	private static final Logger logger = LoggerFactory.getLogger(StoredProcedureDataEditor.class);
	private static final String thisClass = StoredProcedureDataEditor.class.getName();

	/** The column of a result table, and of COM_IBM_STPR_RESULTSETS, that holds the invocation id. */
	private static final String PROC_RESULT_ID = "PROC_RESULT_ID";

	private final DbConnectionPoolParameters params;
	private final String procedureName;
	private final String resultId;
	private final Config snapshot;
	private File file;
	private long fileLastModified;

	/** The tables exported, by sheet name, with what the write-back needs of each. */
	private final Map<String, TableState> tableStateMap = new LinkedHashMap<String, TableState>();
	private final Map<String, NonEditableCellValueStore> tableNonEditableVals = new LinkedHashMap<String, NonEditableCellValueStore>();
	private String resultTable;

	public StoredProcedureDataEditor(DbConnectionPoolParameters params, String procedureName, String resultId, Config snapshot)
	{
		super();
		this.params = params;
		this.procedureName = procedureName;
		this.resultId = resultId;
		this.snapshot = snapshot;
	}

	@Override
	public File launchEdit()
	{
		final String method = "launchEdit";
		logger.log(Level.TRACE, "Entering method %s.%s", thisClass, method);

		IWorkbench workbench = findWorkbench();
		JFrame parent = workbench != null ? workbench.getActiveWorkbenchWindow().getFrame() : null;

		Connection connection = null;
		List<RowSource> sources = new ArrayList<RowSource>();
		try
		{
			resultTable = findResultTable();
			if (resultTable == null)
			{
				throw new IllegalStateException(MessageFormat.format("No result {0} of the procedure {1} in the stub", resultId, procedureName));
			}

			DbConnectionFactory factory = new DbConnectionFactory();
			connection = factory.getSimulationConnection(params);
			VendorSupport support = VendorSupport.getVendorSupport(connection);

			FileRowSink sink = new WorkbookRowSink();
			PreparedStatement select = connection.prepareStatement("SELECT * FROM " + qualify(support, resultTable) + " WHERE " + PROC_RESULT_ID + " = ?");
			select.setString(1, resultId);
			export(sink, resultTable, new JDBCRowSource(select), sources);
			for (String table : findResultSetTables())
			{
				export(sink, table, new JDBCRowSource(connection.prepareStatement("SELECT * FROM " + qualify(support, table))), sources);
			}

			// completeEdit compares the file's time against this value to decide whether the user
			// saved any changes.
			file = sink.getFile();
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
			for (RowSource source : sources)
			{
				try
				{
					source.close();
				}
				catch (Exception e)
				{
					logger.log(Level.WARNING, e, "Caught exception closing row source");
				}
			}
			close(connection);
		}

		logger.log(Level.TRACE, "Exiting method %s.%s", thisClass, method);
		return file;
	}

	private void export(FileRowSink sink, String table, RowSource source, List<RowSource> sources) throws Exception
	{
		sources.add(source);
		NonEditableCellValueStore nonEditableVals = new NonEditableCellValueStore();
		nonEditableVals.setColumnDataTypes(source);
		tableNonEditableVals.put(table, nonEditableVals);

		sink.consume(table, source, nonEditableVals);

		TableState state = new TableState();
		for (String columnName : source.getColumnNames())
		{
			state.columns.add(columnName);
		}
		state.handlers.putAll(sink.getColumnHandlers());
		tableStateMap.put(table, state);
	}

	@Override
	public JDBCReport completeEdit()
	{
		final String method = "completeEdit";
		logger.log(Level.TRACE, "Entering method %s.%s", thisClass, method);

		JDBCReport result = new SimpleReport();
		// If the time is unchanged, the empty report is returned without opening a connection.
		if (file.lastModified() == fileLastModified)
		{
			return result;
		}

		IWorkbench workbench = findWorkbench();
		JFrame parent = workbench != null ? workbench.getActiveWorkbenchWindow().getFrame() : null;

		Connection connection = null;
		try
		{
			DbConnectionFactory factory = new DbConnectionFactory();
			connection = factory.getSimulationConnection(params);
			connection.setAutoCommit(false);
			VendorSupport support = VendorSupport.getVendorSupport(connection);
			for (Map.Entry<String, TableState> entry : tableStateMap.entrySet())
			{
				String table = entry.getKey();
				// The invocation's own rows of the result table are replaced; a result set table
				// belongs to the invocation alone and is replaced whole.
				String delete = "DELETE FROM " + qualify(support, table);
				try (PreparedStatement statement = connection.prepareStatement(table.equals(resultTable) ? delete + " WHERE " + PROC_RESULT_ID + " = ?" : delete))
				{
					if (table.equals(resultTable))
					{
						statement.setString(1, resultId);
					}
					statement.executeUpdate();
				}

				FileRowSource source = new WorkbookRowSource(file, table, entry.getValue(), tableNonEditableVals.get(table), connection);
				JDBCRowSink sink = new JDBCRowSink(connection, support.quoteIfNeeded(table), params.getEffectiveStubSchema(), result);
				sink.consume(source);
			}
			connection.commit();
			connection.setAutoCommit(true);
		}
		catch (Exception e)
		{
			rollback(connection);
			logger.log(Level.ERROR, e, "Caught exception");
			GHOptionPane.showMessageDialog(parent, MessageFormat.format(GHMessages.getInstance().getValue("TableDataEditor_failedToOpenAssociatedResult"), e.getMessage()), GHMessages.getInstance().getValue("TableDataEditor_simulationDatabaseEditor"), JOptionPane.ERROR_MESSAGE);
		}
		finally
		{
			close(connection);
		}

		logger.log(Level.TRACE, "Exiting method %s.%s", thisClass, method);
		return result;
	}

	private String qualify(VendorSupport support, String table)
	{
		String schema = params.getEffectiveStubSchema();
		return (schema == null || schema.isEmpty() ? "" : schema + ".") + support.quoteIfNeeded(table);
	}

	private static void rollback(Connection connection)
	{
		if (connection != null)
		{
			try
			{
				connection.rollback();
				connection.setAutoCommit(true);
			}
			catch (Exception e)
			{
				logger.log(Level.INFO, e, "Caught exception rolling back connection");
			}
		}
	}

	private static void close(Connection connection)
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

	/**
	 * The result table of the procedure that holds the invocation: COM_IBM_STPR has one row a
	 * procedure (name, parameter count, result table, flags), and an overloaded name has several.
	 */
	String findResultTable()
	{
		Map<String, Config> tables = getTables();
		Config procedures = tables.get("COM_IBM_STPR");
		if (procedures == null)
		{
			return null;
		}
		for (Config row : procedures.getChildrenCalled("row"))
		{
			List<Config> cols = row.getChildrenCalled("col");
			if (cols.size() < 3 || !procedureName.equals(cols.get(0).getString("value")))
			{
				continue;
			}
			String table = cols.get(2).getString("value");
			Config tableConfig = table == null ? null : tables.get(table.toUpperCase());
			if (tableConfig != null && !rowsWith(tableConfig, PROC_RESULT_ID, resultId).isEmpty())
			{
				return table;
			}
		}
		return null;
	}

	/**
	 * The result set tables of the invocation, in their order: COM_IBM_STPR_RESULTSETS has one row a
	 * result set (invocation id, index, table).
	 */
	List<String> findResultSetTables()
	{
		Config resultSets = getTables().get("COM_IBM_STPR_RESULTSETS");
		Map<Integer, String> ordered = new TreeMap<Integer, String>();
		if (resultSets != null)
		{
			for (Config row : rowsWith(resultSets, PROC_RESULT_ID, resultId))
			{
				List<Config> cols = row.getChildrenCalled("col");
				if (cols.size() >= 3)
				{
					ordered.put(cols.get(1).getInt("value", ordered.size()), cols.get(2).getString("value"));
				}
			}
		}
		return new ArrayList<String>(ordered.values());
	}

	private Map<String, Config> getTables()
	{
		Map<String, Config> tables = new LinkedHashMap<String, Config>();
		if (snapshot != null)
		{
			for (Config table : snapshot.getChildrenCalled("table"))
			{
				String name = table.getString("name");
				if (name != null)
				{
					tables.put(name.toUpperCase(), table);
				}
			}
		}
		return tables;
	}

	/**
	 * The rows of a snapshot table whose column of the given name holds the value.
	 */
	private static List<Config> rowsWith(Config table, String column, String value)
	{
		List<Config> rows = new ArrayList<Config>();
		int index = -1;
		Config header = table.getChild("rowHeader");
		if (header != null)
		{
			Iterator<Config> names = header.getChildrenCalled("colHeader").iterator();
			for (int i = 0; names.hasNext(); i++)
			{
				if (column.equalsIgnoreCase(names.next().getString("name")))
				{
					index = i;
				}
			}
		}
		if (index < 0)
		{
			return rows;
		}
		for (Config row : table.getChildrenCalled("row"))
		{
			List<Config> cols = row.getChildrenCalled("col");
			if (cols.size() > index && value.equals(cols.get(index).getString("value")))
			{
				rows.add(row);
			}
		}
		return rows;
	}
}
