package com.talnoro.ghv.jdbc.common;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * What database stubs need to know of the database products: how they name and quote things and
 * which features they have.
 */
public enum VendorSupport {
	Default('"', '"', true, false, false, true),
	Oracle('"', '"', true, true, false, true),
	DB2('"', '"', true, true, false, true),
	MySQL('`', '`', false, false, false, false),
	POSTGRE('"', '"', true, true, false, true),
	MSSQLServer('[', ']', true, false, true, true),
	MSSQLServerJTDS('[', ']', true, false, true, true),
	Sybase('"', '"', false, false, true, true),
	Derby('"', '"', true, false, false, true);

	private static final Pattern UPPER_NAME = Pattern.compile("[A-Z_][A-Z0-9_$#]*");
	private static final Pattern LOWER_NAME = Pattern.compile("[a-z_][a-z0-9_$]*");

	private final char m_openQuote;
	private final char m_closeQuote;
	private final boolean m_sequences;
	private final boolean m_overloadedProcedures;
	private final boolean m_procedureReturnValues;
	private final boolean m_schemas;

	VendorSupport(char openQuote, char closeQuote, boolean sequences, boolean overloadedProcedures, boolean procedureReturnValues, boolean schemas) {
		m_openQuote = openQuote;
		m_closeQuote = closeQuote;
		m_sequences = sequences;
		m_overloadedProcedures = overloadedProcedures;
		m_procedureReturnValues = procedureReturnValues;
		m_schemas = schemas;
	}

	/**
	 * @return the vendor of the connected database, from its product and driver names
	 */
	public static VendorSupport getVendorSupport(Connection connection) throws SQLException {
		DatabaseMetaData md = connection.getMetaData();
		String product = md.getDatabaseProductName().toLowerCase(Locale.ROOT);
		String driver = md.getDriverName() == null ? "" : md.getDriverName().toLowerCase(Locale.ROOT);
		if (product.contains("microsoft sql server")) {
			return driver.contains("jtds") ? MSSQLServerJTDS : MSSQLServer;
		}
		if (product.contains("oracle")) {
			return Oracle;
		}
		if (product.startsWith("db2")) {
			return DB2;
		}
		if (product.contains("mysql") || product.contains("mariadb")) {
			return MySQL;
		}
		if (product.contains("postgresql")) {
			return POSTGRE;
		}
		if (product.contains("derby")) {
			return Derby;
		}
		if (product.contains("sybase") || product.contains("adaptive server")) {
			return Sybase;
		}
		return Default;
	}

	/**
	 * @return the vendor whose JDBC driver the class is; Default for any other or none
	 */
	public static VendorSupport getFromDriverClassName(String driverClass) {
		String d = driverClass == null ? "" : driverClass.toLowerCase(Locale.ROOT);
		if (d.contains("jtds")) {
			return MSSQLServerJTDS;
		}
		if (d.contains("sqlserver")) {
			return MSSQLServer;
		}
		if (d.contains("oracle")) {
			return Oracle;
		}
		if (d.contains("db2")) {
			return DB2;
		}
		if (d.contains("mysql") || d.contains("mariadb")) {
			return MySQL;
		}
		if (d.contains("postgresql")) {
			return POSTGRE;
		}
		if (d.contains("derby")) {
			return Derby;
		}
		if (d.contains("sybase")) {
			return Sybase;
		}
		return Default;
	}

	/**
	 * @return true for the type names of cursor parameters (Oracle REF CURSOR, PostgreSQL refcursor)
	 */
	public static boolean isCursor(String dataType) {
		if (dataType == null) {
			return false;
		}
		String t = dataType.toUpperCase(Locale.ROOT);
		return t.contains("CURSOR") || "OTHER".equals(t);
	}

	/**
	 * @return the name as it is, when the database keeps it that way unquoted; else quoted
	 */
	public String quoteIfNeeded(String name) {
		if (name == null || name.isEmpty() || name.charAt(0) == m_openQuote) {
			return name;
		}
		boolean plain = this == POSTGRE ? LOWER_NAME.matcher(name).matches() : UPPER_NAME.matcher(name).matches();
		if (this == MySQL || this == MSSQLServer || this == MSSQLServerJTDS || this == Sybase) {
			plain = UPPER_NAME.matcher(name.toUpperCase(Locale.ROOT)).matches();
		}
		return plain ? name : m_openQuote + name + m_closeQuote;
	}

	/**
	 * @return the schema that unqualified names of the connection refer to
	 */
	public String getDefaultSchema(Connection connection) throws SQLException {
		String schema = connection.getSchema();
		if (schema == null && m_schemas) {
			schema = connection.getMetaData().getUserName();
		}
		return schema;
	}

	/**
	 * @return the tables of the schema with the name, as the catalogue lists them; the name is also
	 *         looked for in the case the database stores unquoted names in
	 */
	public ResultSet findTable(Connection connection, String schema, String table) throws SQLException {
		String name = this == POSTGRE ? table.toLowerCase(Locale.ROOT) : this == MySQL || this == MSSQLServer || this == MSSQLServerJTDS || this == Sybase ? table : table.toUpperCase(Locale.ROOT);
		return connection.getMetaData().getTables(null, schema, name, new String[] { "TABLE" });
	}

	/**
	 * Makes the schema the one unqualified names of the connection refer to.
	 */
	public void setDefaultSchema(Connection connection, String schema) throws SQLException {
		if (schema != null && !schema.isEmpty()) {
			connection.setSchema(schema);
		}
	}

	/**
	 * @return the type of a column of long text
	 */
	public String getCLOBDataType() {
		switch (this) {
		case POSTGRE:
			return "TEXT";
		case MySQL:
			return "LONGTEXT";
		case MSSQLServer:
		case MSSQLServerJTDS:
			return "VARCHAR(MAX)";
		case Sybase:
			return "TEXT";
		default:
			return "CLOB";
		}
	}

	/**
	 * @return the type a column of the simulation database gets for a parameter of the given type
	 */
	public String mapDataType(String dataType) {
		if (dataType == null) {
			return null;
		}
		String t = dataType.toUpperCase(Locale.ROOT);
		switch (t) {
		case "VARCHAR2":
		case "NVARCHAR2":
		case "TEXT":
			return "VARCHAR(4000)";
		case "NUMBER":
			return "NUMERIC";
		case "DATETIME":
			return "TIMESTAMP";
		case "BIT":
			return this == MSSQLServer || this == MSSQLServerJTDS ? t : "BOOLEAN";
		default:
			return "VARCHAR".equals(t) ? "VARCHAR(4000)" : t;
		}
	}

	public boolean supportsSequences() {
		return m_sequences;
	}

	public boolean supportsOverloadedProcedures() {
		return m_overloadedProcedures;
	}

	public boolean supportsProcedureReturnValues() {
		return m_procedureReturnValues;
	}

	public boolean supportsSchemas() {
		return m_schemas;
	}
}
