package com.talnoro.ghv.jdbc.common.tester;

import com.talnoro.config.Config;
import com.talnoro.ghv.jdbc.common.ColumnDefinition;
import com.talnoro.ghv.jdbc.common.IdentifiedTable;
import com.talnoro.ghv.jdbc.common.JDBCRowSink;
import com.talnoro.ghv.jdbc.common.JDBCRowSource;
import com.talnoro.ghv.jdbc.common.Log;
import com.talnoro.ghv.jdbc.common.SequenceHelper;
import com.talnoro.ghv.jdbc.common.SimpleReport;
import com.talnoro.ghv.jdbc.common.StoredProcedureConstants.FLAG;
import com.talnoro.ghv.jdbc.common.StoredProcedureHelper;
import com.talnoro.ghv.jdbc.common.TableHelper;
import com.talnoro.ghv.jdbc.common.VendorSupport;
import com.talnoro.ghv.jdbc.common.file.ConfigRowSink;
import com.talnoro.ghv.jdbc.common.file.ConfigRowSource;
import com.talnoro.jdbc.DbConnectionFactory;
import com.talnoro.jdbc.DbConnectionPoolParameters;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.SubMonitor;

/**
 * Saves the simulation database of a database stub into its snapshot and restores it from there.
 *
 * A snapshot holds a "table" child for each table (name, colCount, rowCount, creationSql with
 * "SCHEMA" for the stub's schema, rowHeader/colHeader name and type, and the rows as ConfigRowSink
 * writes them) and a "sequence" child for each sequence (name, start).
 */
public class DBSnapshotHelper {

	private static final String SCHEMA = "SCHEMA";

	/**
	 * A table of the snapshot and the name it has in the simulation database.
	 */
	public static class TableContext {
		private final String m_originalTableName;
		private final String m_modifiedTableName;

		public TableContext(String originalTableName, String modifiedTableName) {
			m_originalTableName = originalTableName;
			m_modifiedTableName = modifiedTableName;
		}

		public String getOriginalTableName() {
			return m_originalTableName;
		}

		/**
		 * @return the name as SQL on the simulation database writes it
		 */
		public String getModifiedTableName() {
			return m_modifiedTableName;
		}
	}

	/**
	 * What a restore created: each table of the snapshot by its name there.
	 */
	public static class DBSnapshotContext {
		public final Map<String, TableContext> originalTables = new HashMap<String, TableContext>();
	}

	private final DbConnectionPoolParameters m_params;
	private final Log m_log;

	public DBSnapshotHelper(DbConnectionPoolParameters params, Log log) {
		m_params = params;
		m_log = log;
	}

	/**
	 * The log may be null, when nobody follows the work.
	 */
	private void X_log(Log.Type type, String message, Object... inserts) {
		if (m_log != null) {
			m_log.logMessage(type, message, inserts);
		}
	}

	private Connection X_connect() throws SQLException {
		return new DbConnectionFactory().getSimulationConnection(m_params);
	}

	/**
	 * Writes every table and sequence of the stub's schema into the snapshot, which should be empty.
	 */
	public void createSnapshot(Config snapshot, DBSnapshotContext context, SubMonitor monitor) throws Exception {
		String schema = m_params.getEffectiveStubSchema();
		try (Connection con = X_connect()) {
			VendorSupport support = VendorSupport.getVendorSupport(con);
			TableHelper tables = new TableHelper();
			Map<String, String> originals = new HashMap<String, String>();
			if (context != null) {
				for (TableContext table : context.originalTables.values()) {
					originals.put(table.getModifiedTableName(), table.getOriginalTableName());
				}
			}
			for (IdentifiedTable table : tables.getTables(con, schema, null)) {
				List<ColumnDefinition> columns = tables.findTableDefinition(con, table, null);
				String sqlName = support.quoteIfNeeded(table.getName());
				Config t = snapshot.createNew("table");
				snapshot.addChild(t);
				t.set("name", originals.getOrDefault(sqlName, table.getName()));
				t.set("colCount", columns.size());
				t.set("creationSql", tables.getTableCreationSQL(support, columns, SCHEMA, sqlName));
				Config header = t.createNew("rowHeader");
				t.addChild(header);
				for (ColumnDefinition column : columns) {
					Config h = header.createNew("colHeader");
					header.addChild(h);
					h.set("name", column.getName());
					h.set("type", column.getDataType());
				}
				ConfigRowSink sink = new ConfigRowSink(con, t);
				sink.consume(new JDBCRowSource(con, table, schema, -1));
				t.set("rowCount", sink.getRowCount());
			}
			if (support.supportsSequences()) {
				SequenceHelper sequences = new SequenceHelper(support);
				for (IdentifiedTable sequence : sequences.getSequences(con, schema, null)) {
					Config s = snapshot.createNew("sequence");
					snapshot.addChild(s);
					s.set("name", sequence.getName());
					s.set("start", sequences.findStartValue(con, sequence));
				}
			}
		}
		X_log(Log.Type.INFO, "Saved the simulation database into the stub");
	}

	/**
	 * Empties the simulation database and creates the snapshot's tables and sequences in it; the
	 * flags are added to those of each stored procedure.
	 */
	public DBSnapshotContext restoreSnapshot(Config snapshot, Map<FLAG, String> flags) throws Exception {
		cleanSimulationDatabase();
		String schema = m_params.getEffectiveStubSchema();
		DBSnapshotContext context = new DBSnapshotContext();
		try (Connection con = X_connect()) {
			VendorSupport support = VendorSupport.getVendorSupport(con);
			String prefix = schema == null || schema.isEmpty() ? "" : schema + ".";
			for (Config table : snapshot.getChildrenCalled("table")) {
				String name = table.getString("name");
				String sqlName = support.quoteIfNeeded(name);
				try (Statement stmt = con.createStatement()) {
					stmt.execute(table.getString("creationSql").replaceFirst("^CREATE TABLE " + SCHEMA + "\\.", "CREATE TABLE " + prefix));
				}
				new JDBCRowSink(con, sqlName, schema, new SimpleReport()).consume(new ConfigRowSource(table, m_log, con));
				context.originalTables.put(name, new TableContext(name, sqlName));
			}
			for (Config sequence : snapshot.getChildrenCalled("sequence")) {
				try (Statement stmt = con.createStatement()) {
					stmt.execute("CREATE SEQUENCE " + prefix + support.quoteIfNeeded(sequence.getString("name")) + " START WITH " + sequence.getInt("start", 1));
				}
			}
			if (context.originalTables.containsKey("COM_IBM_STPR") && !flags.isEmpty()) {
				X_addFlags(con, prefix + "COM_IBM_STPR", flags);
			}
		}
		X_log(Log.Type.INFO, "Loaded {0} tables into the simulation database", context.originalTables.size());
		return context;
	}

	private static void X_addFlags(Connection con, String table, Map<FLAG, String> flags) throws SQLException {
		Map<String, String> updated = new HashMap<String, String>();
		try (Statement stmt = con.createStatement(); ResultSet rs = stmt.executeQuery("SELECT NAME, FLAGS FROM " + table)) {
			while (rs.next()) {
				Map<FLAG, String> own = StoredProcedureHelper.getFlags(rs.getString(2));
				own.putAll(flags);
				updated.put(rs.getString(1), StoredProcedureHelper.encodeFlags(own));
			}
		}
		try (PreparedStatement stmt = con.prepareStatement("UPDATE " + table + " SET FLAGS = ? WHERE NAME = ?")) {
			for (Map.Entry<String, String> e : updated.entrySet()) {
				stmt.setString(1, e.getValue());
				stmt.setString(2, e.getKey());
				stmt.executeUpdate();
			}
		}
	}

	/**
	 * Drops every table and sequence of the stub's schema.
	 */
	public void cleanSimulationDatabase() throws Exception {
		String schema = m_params.getEffectiveStubSchema();
		try (Connection con = X_connect()) {
			VendorSupport support = VendorSupport.getVendorSupport(con);
			String prefix = schema == null || schema.isEmpty() ? "" : schema + ".";
			for (IdentifiedTable table : new TableHelper().getTables(con, schema, null)) {
				try (Statement stmt = con.createStatement()) {
					stmt.execute("DROP TABLE " + prefix + support.quoteIfNeeded(table.getName()));
				}
			}
			if (support.supportsSequences()) {
				for (IdentifiedTable sequence : new SequenceHelper(support).getSequences(con, schema, null)) {
					try (Statement stmt = con.createStatement()) {
						stmt.execute("DROP SEQUENCE " + prefix + support.quoteIfNeeded(sequence.getName()));
					}
				}
			}
		}
		X_log(Log.Type.INFO, "Emptied the simulation database");
	}
}
