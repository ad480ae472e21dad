package com.talnoro.ghTester.resources.gui.sql.storedprocedure;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.jdbc.DbConnectionPoolWithSchemaSupport;
import com.talnoro.jdbc.StoredProcedure;
import com.talnoro.schema.AssocDef;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Fills the schema, catalog and procedure choices from a pool's database model. Each list starts
 * with a blank entry.
 */
public class StoredProcedureUtils {
	private static final Logger LOGGER = Logger.getLogger(StoredProcedureUtils.class.getName());

	/**
	 * Ask the database model to get a list of all the schemas in the db.
	 * @return a List of schema names.
	 */
	public static List<String> getDbSchemaNames(DbConnectionPoolWithSchemaSupport pool) {
		// With a null pool this stays empty and only the blank entry is returned.
		List<StoredProcedure> procedureList = new ArrayList<StoredProcedure>();
		if (pool != null) {
			procedureList = pool.getModel().getProcedures(null, null, null);
		}

		// Collect the distinct schema names of all the procedures.
		List<String> schemaList = new ArrayList<String>();
		// The blank entry sorts first, because "" orders before any other string. For example,
		// schemas b, a, b give ["", "a", "b"].
		schemaList.add(0, "");
		Iterator<StoredProcedure> procedureIterator = procedureList.iterator();
		while (procedureIterator.hasNext()) {
			StoredProcedure procedure = procedureIterator.next();
			String schema = procedure.getSchema();
			if (schema != null && !schemaList.contains(schema)) {
				schemaList.add(schema);
			}
		}

		Collections.sort(schemaList);
		return schemaList;

	}

	/**
	 * Ask the database model to get a list of all the catalogs in the db.
	 * @return a List of catalog names.
	 */
	public static List<String> getDbCatalogNames(DbConnectionPoolWithSchemaSupport pool, String dbSchema) {
		List<StoredProcedure> procedureList = new ArrayList<StoredProcedure>();
		if (pool != null) {
			// Only procedures in the given schema are read.
			procedureList = pool.getModel().getProcedures(null, dbSchema, null);
		}

		// Collect the distinct catalog names of all the procedures.
		List<String> catalogList = new ArrayList<String>();
		catalogList.add(0, "");
		Iterator<StoredProcedure> procedureIterator = procedureList.iterator();
		while (procedureIterator.hasNext()) {
			StoredProcedure procedure = procedureIterator.next();
			String catalog = procedure.getCatalog();
			if (catalog != null && !catalogList.contains(catalog)) {
				catalogList.add(catalog);
			}
		}

		Collections.sort(catalogList);
		return catalogList;

	}

	/**
	 * Ask the database model to get a list of all the procedures in the
	 * supplied schema and catalog.
	 * 
	 * @return a List of procedure names.
	 */
	public static List<String> getProcedureNames(DbConnectionPoolWithSchemaSupport pool, String dbSchema, String dbCatalog) {
		List<StoredProcedure> procedureList = new ArrayList<StoredProcedure>();

		if (pool != null) {
			// The arguments go in catalog, schema order.
			procedureList = pool.getModel().getProcedures(dbCatalog, dbSchema, null);
		}

		// Iterate through all of the procedures, and retrieve a list of the
		// names of all the procedures.
		List<String> procedureNames = new ArrayList<String>();
		procedureNames.add(0, "");
		Iterator<StoredProcedure> procedureIterator = procedureList.iterator();
		while (procedureIterator.hasNext()) {
			StoredProcedure procedure = procedureIterator.next();
			String name = procedure.getName();
			// Null names are skipped. Unlike schemas and catalogs, names are not deduplicated, so
			// overloads repeat.
			if (name != null) {
				procedureNames.add(name);
			}
		}

		Collections.sort(procedureNames);
		return procedureNames;
	}
	
	/**
	 * Builds a stored procedure from its IN and OUT message roots; on failure
	 * an empty procedure is returned.
	 */
	public static StoredProcedure createStoredProcedureFromMessageFieldNode(
			MessageFieldNode inNode, MessageFieldNode outNode) {
		StoredProcedure procedure = null;
		try {
			// The root ID has the form catalog__schema__name.
			String root = inNode.getAssocDef().getID();
			// For example, "CAT__dbo__getOrders" gives CAT, dbo and getOrders. split drops
			// trailing empty parts, so "CAT__dbo__" yields two parts and indexing fails into the
			// catch. A fourth part is ignored.
			String[] parts = root.split("__");
			String catlog = parts[0];
			String schema = parts[1];
			String name = parts[2];

			procedure = new StoredProcedure(catlog, schema, name);
			procedure.setInRootID(inNode.getAssocDef().getID());

			// Add the 'IN' parameters.
			Iterator<MessageFieldNode> inParameters = inNode.getChildren().iterator();
			while (inParameters.hasNext()) {
				AssocDef inParameterAD = inParameters.next().getAssocDef();
				// Parameters are added in child order, all IN before any OUT.
				procedure.addParameter(inParameterAD.getName(), inParameterAD.getMetaType(), inParameterAD.getGroup(), "IN");
			}
			
			// Set the 'OUT' root and parameters.
			procedure.setOutRootID(outNode.getAssocDef().getID());
			Iterator<MessageFieldNode> outParameters = outNode.getChildren().iterator();
			while (outParameters.hasNext()) {
				AssocDef outParameterAD = outParameters.next().getAssocDef();
				procedure.addParameter(outParameterAD.getName(), outParameterAD.getMetaType(), outParameterAD.getGroup(), "OUT");
			}
			
		} catch(Exception e) {
			// Any failure discards whatever was built and returns a procedure with empty catalog,
			// schema and name, never null.
			LOGGER.log(Level.SEVERE, e.getMessage(), e);
			procedure = new StoredProcedure("", "", "");
		}
		
		return procedure;
	}

}
