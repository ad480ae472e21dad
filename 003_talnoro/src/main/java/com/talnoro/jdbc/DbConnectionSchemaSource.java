/*
 * Builds a schema from the stored procedures of a DbConnectionPoolWithSchemaSupport. refreshSchema
 * first rebuilds the pool's procedure model. It then reads each procedure's parameter columns from
 * the JDBC metadata and adds an input definition, an output definition and a root for each. Each
 * column becomes one mandatory field, whose ID comes from nativeType and whose meta type is the
 * JDBC type name. As it goes, each StoredProcedure is given its parameters and its two root IDs. A
 * metadata error for one procedure becomes a warning and the others continue, and a cancel through
 * the handler stops the work before the next procedure.
 */
package com.talnoro.jdbc;

import com.talnoro.config.Config;
import com.talnoro.schema.AbstractSchemaSource;
import com.talnoro.schema.AssocDef;
import com.talnoro.schema.Definition;
import com.talnoro.schema.Root;
import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaElementFactory;
import com.talnoro.schema.SchemaType;
import com.talnoro.schema.SchemaWarningHandler;
import com.talnoro.tags.TagDataStore;
import com.talnoro.type.NativeTypes;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.JDBCType;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The schema of a database connection's stored procedures: for each procedure a root of its input
 * parameters ("...__IN") and one of its output parameters and return value ("...__OUT"), each field
 * of the parameter's JDBC type. The source's ID is the connection's resource name.
 */
public class DbConnectionSchemaSource extends AbstractSchemaSource {

	public static final SchemaType SCHEMA_TYPE = new SchemaType("Database Connection", null);

	private static final String TRANSPORT_NAME = "transportName";

	private final DbConnectionPoolWithSchemaSupport m_pool;
	private final TagDataStore m_tagDataStore;

	public DbConnectionSchemaSource(final Config config, final DbConnectionPoolWithSchemaSupport pool, final TagDataStore tagDataStore) {
		// The source's ID comes from the "transportName" key, and is null when that key is absent.
		super(config.getString(TRANSPORT_NAME, null));
		m_pool = pool;
		m_tagDataStore = tagDataStore;
	}

	/** @return the meta type of a field of that {@link java.sql.Types} type: the JDBC type's name */
	public static String getMetaType(final int jdbcType) {
		// JDBCType.valueOf rejects codes that have no constant, such as a vendor-specific type
		// number, and those fall back to "OTHER". Types.INTEGER gives "INTEGER".
		try {
			return JDBCType.valueOf(jdbcType).getName();
		} catch (final IllegalArgumentException e) {
			return JDBCType.OTHER.getName();
		}
	}

	@Override
	public SchemaType getType() {
		return SCHEMA_TYPE;
	}

	public TagDataStore getTagDataStore() {
		return m_tagDataStore;
	}

	@Override
	protected Schema refreshSchema(final SchemaWarningHandler handler) throws Exception {
		final Schema schema = SchemaElementFactory.createSchema();
		// This connection is held for the whole refresh and released in the finally block, whether
		// the refresh finishes, is cancelled or fails. rebuildModel borrows a second connection
		// from the same pool while this one is held.
		final Connection connection = m_pool.getConnection();
		try {
			final DatabaseMetaData meta = connection.getMetaData();
			// The model is rebuilt before listing, so the schema follows the database as it is
			// now. Null arguments return every procedure the filters let through.
			for (final StoredProcedure procedure : m_pool.rebuildModel().getProcedures(null, null, null)) {
				// Cancellation is checked before each procedure, and whatever has been added so
				// far is returned as the schema.
				if (handler != null && handler.isCanceled()) {
					break;
				}
				if (handler != null) {
					handler.subTask(procedure.getName());
				}
				addProcedure(schema, meta, procedure, handler);
			}
		} finally {
			m_pool.releaseConnection(connection);
		}
		return schema;
	}

	private void addProcedure(final Schema schema, final DatabaseMetaData meta, final StoredProcedure procedure,
			final SchemaWarningHandler handler) {
		// catalog__schema__name, which StoredProcedureUtils splits back into the procedure
		final String id = procedure.getCatalog() + "__" + procedure.getSchema() + "__" + procedure.getName();
		// Both definitions carry the procedure name but have distinct IDs. For example, catalog
		// "", schema "APP" and name "P" give "__APP__P__IN" and "__APP__P__OUT".
		final Definition in = definition(schema, id + "__IN", procedure.getName());
		final Definition out = definition(schema, id + "__OUT", procedure.getName());
		// The model stores a missing catalog or schema as "". Passing null here instead means the
		// search is not narrowed by it.
		try (ResultSet rs = meta.getProcedureColumns(emptyToNull(procedure.getCatalog()), emptyToNull(procedure.getSchema()),
				procedure.getName(), null)) {
			while (rs.next()) {
				final String name = rs.getString("COLUMN_NAME");
				final short columnType = rs.getShort("COLUMN_TYPE");
				final String metaType = getMetaType(rs.getInt("DATA_TYPE"));
				// An INOUT column goes into both definitions, and a return value goes only into
				// the output one. Columns of any other kind are added to neither.
				final boolean isIn = columnType == DatabaseMetaData.procedureColumnIn || columnType == DatabaseMetaData.procedureColumnInOut;
				final boolean isOut = columnType == DatabaseMetaData.procedureColumnOut || columnType == DatabaseMetaData.procedureColumnInOut
						|| columnType == DatabaseMetaData.procedureColumnReturn;
				if (isIn) {
					in.addChild(field(name, metaType, rs.getInt("DATA_TYPE")));
					// rebuildModel has just created fresh StoredProcedure objects, so parameters
					// do not pile up across refreshes.
					procedure.addParameter(name, metaType, null, "IN");
				}
				if (isOut) {
					out.addChild(field(name, metaType, rs.getInt("DATA_TYPE")));
					procedure.addParameter(name, metaType, null, "OUT");
				}
			}
		} catch (final SQLException e) {
			// After an error the definitions are still added, holding the columns read before the
			// failure.
			if (handler != null) {
				handler.addWarning(getID(), procedure.getName() + ": " + e.getMessage());
			}
		}
		// The input root needs exactly one child per input column. The output root only caps its
		// children and sets no minimum.
		in.setMinChild(in.getChildCount());
		in.setMaxChild(in.getChildCount());
		out.setMaxChild(out.getChildCount());
		schema.getDefinitions().addChild(in);
		schema.getDefinitions().addChild(out);
		schema.getRoots().addChild(root(in));
		schema.getRoots().addChild(root(out));
		procedure.setInRootID(in.getID());
		procedure.setOutRootID(out.getID());
	}

	private static Definition definition(final Schema schema, final String id, final String name) {
		final Definition definition = SchemaElementFactory.createDefinition();
		definition.setID(id);
		definition.setName(name);
		definition.setNameFixed(true);
		return definition;
	}

	private static AssocDef field(final String name, final String metaType, final int jdbcType) {
		final AssocDef ad = SchemaElementFactory.createAssocDef();
		// The ID is "#" plus the native type name, so two fields of the same type share an ID and
		// differ only by name.
		ad.setID("#" + nativeType(jdbcType).getName());
		ad.setName(name);
		ad.setNameFixed(true);
		ad.setMetaType(metaType);
		ad.setMinOccurs(1);
		ad.setMaxOccurs(1);
		return ad;
	}

	/** @return the native type of the values of a column of that {@link java.sql.Types} type */
	static NativeTypes nativeType(final int jdbcType) {
		// Types not listed here, for example VARCHAR, CHAR and CLOB, fall to STRING. DECIMAL and
		// NUMERIC map to DOUBLE.
		switch (jdbcType) {
		case java.sql.Types.BIT:
		case java.sql.Types.BOOLEAN:
			return NativeTypes.BOOLEAN;
		case java.sql.Types.TINYINT:
		case java.sql.Types.SMALLINT:
		case java.sql.Types.INTEGER:
			return NativeTypes.INT;
		case java.sql.Types.BIGINT:
			return NativeTypes.LONG;
		case java.sql.Types.REAL:
			return NativeTypes.FLOAT;
		case java.sql.Types.FLOAT:
		case java.sql.Types.DOUBLE:
		case java.sql.Types.DECIMAL:
		case java.sql.Types.NUMERIC:
			return NativeTypes.DOUBLE;
		case java.sql.Types.DATE:
			return NativeTypes.DATE;
		case java.sql.Types.TIME:
			return NativeTypes.TIME;
		case java.sql.Types.TIMESTAMP:
			return NativeTypes.DATETIME;
		case java.sql.Types.BINARY:
		case java.sql.Types.VARBINARY:
		case java.sql.Types.LONGVARBINARY:
		case java.sql.Types.BLOB:
			return NativeTypes.BYTE_ARRAY;
		default:
			return NativeTypes.STRING;
		}
	}

	private static Root root(final Definition definition) {
		// The root points at the definition by its ID, takes the procedure name as its name and
		// uses the ID as its title.
		final Root root = SchemaElementFactory.createRoot(definition.getID());
		root.setName(definition.getName());
		root.setTitle(definition.getID());
		return root;
	}

	private static String emptyToNull(final String s) {
		// Treats "" like null, so that an empty catalog or schema does not narrow the metadata
		// search.
		return s == null || s.isEmpty() ? null : s;
	}
}
