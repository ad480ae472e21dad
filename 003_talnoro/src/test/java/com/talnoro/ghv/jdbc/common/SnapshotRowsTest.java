/*
 * Covers how rows are written to an XML config snapshot and read back, which tables and called
 * procedure a SQL statement names, and how stored procedure flags are encoded. ConfigRowSink
 * writes rows under a config element, and ConfigRowSource gives them back one row at a time as
 * iterables of values. TableIdentifier parses a statement and fills in a default schema for table
 * names that have none.
 */
package com.talnoro.ghv.jdbc.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghv.jdbc.common.StoredProcedureConstants.FLAG;
import com.talnoro.ghv.jdbc.common.file.ConfigRowSink;
import com.talnoro.ghv.jdbc.common.file.ConfigRowSource;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import org.junit.jupiter.api.Test;

/**
 * Database stub snapshots and the SQL they are learnt from.
 */
class SnapshotRowsTest {

	@Test
	void rowsSavedToASnapshotReadBackWithTheirTypes() throws Exception {
		SimpleXMLConfig table = new SimpleXMLConfig("table");
		ConfigRowSink sink = new ConfigRowSink(table);
		Timestamp when = Timestamp.valueOf("2024-02-29 10:15:30.5");
		// The first row mixes a String, an Integer, a BigDecimal of scale 2 and a Timestamp with
		// half a second; the second row is nulls around a Long.
		sink.consume(new FixedRowSource(new Object[][] { { "ab", 7, new BigDecimal("1.50"), when }, { null, -1L, null, null } }));
		assertEquals(2, sink.getRowCount());

		// The table goes out as text and is parsed back, so each type must survive through what
		// the XML holds.
		ConfigRowSource source = new ConfigRowSource(SimpleXMLConfig.create(new java.io.ByteArrayInputStream(table.toString().getBytes("UTF-8"))), null, null);
		List<List<Object>> rows = new ArrayList<List<Object>>();
		while (source.hasNext()) {
			List<Object> row = new ArrayList<Object>();
			source.getNext().forEach(row::add);
			rows.add(row);
		}
		// BigDecimal.equals compares scale, so 1.50 must come back with scale 2, and 7 must stay
		// an Integer.
		assertEquals(List.of("ab", 7, new BigDecimal("1.50"), when), rows.get(0));
		assertEquals(-1L, rows.get(1).get(1));
		assertNull(rows.get(1).get(0));
	}

	/**
	 * Note extends Label, so the stored value's class is a subclass; its text field is what the
	 * test checks after reading back.
	 */
	static class Label implements java.io.Serializable {
		private static final long serialVersionUID = 1L;
		String text;
	}

	static class Note extends Label {
		private static final long serialVersionUID = 1L;
	}

	@Test
	void aSerialisedValueIsReadOnlyAsTheTypeOfItsColumn() throws Exception {
		SimpleXMLConfig table = new SimpleXMLConfig("table");
		Note note = new Note();
		note.text = "kept";
		new ConfigRowSink(table).consume(new FixedRowSource(new Object[][] { { note }, { note } }));
		// The type of the second row's column is rewritten to java.util.UUID, a type the stored
		// Note is not.
		table.getChildrenCalled("row").get(1).getChild("col").set("type", "java.util.UUID");

		ConfigRowSource source = new ConfigRowSource(table, (type, data, inserts) -> { }, null);
		assertEquals("kept", ((Note) source.getNext().iterator().next()).text);
		// Reading the second row fails with NoSuchElementException, whether from getNext or from
		// its iterator.
		assertThrows(NoSuchElementException.class, () -> source.getNext().iterator().next());
	}

	@Test
	void tablesAndCalledProceduresOfStatements() {
		TableIdentifier ti = new TableIdentifier(VendorSupport.Default);
		// customer and items take the default schema APP, the alias is found with or without "as",
		// and "from y" inside the quotes names no table.
		ti.parse("select o.id from shop.orders o, customer as c join items i on i.o = o.id where o.x = 'from y'", "APP");
		List<String> names = new ArrayList<String>();
		for (IdentifiedTable t : ti.getTables()) {
			names.add(t.getSchema() + "." + t.getName() + "/" + t.getAlias());
		}
		assertEquals(List.of("shop.orders/o", "APP.customer/c", "APP.items/i"), names);

		// In the JDBC call escape, getName gives the procedure without its schema, and the call
		// lists no tables.
		ti.parse("{? = call billing.total(?, ?)}", null);
		assertEquals("total", ti.getCalledProcedure().getName());
		assertTrue(ti.getTables().isEmpty());
	}

	@Test
	void neitherAFunctionsFromNorALockingClauseNamesATable() {
		TableIdentifier ti = new TableIdentifier(VendorSupport.Default);
		// The from inside extract and the "for update of name" clause both leave staff as the only
		// table.
		ti.parse("select extract(year from hired), name from staff s where s.id = ? for update of name", "APP");
		List<String> names = new ArrayList<String>();
		for (IdentifiedTable t : ti.getTables()) {
			names.add(t.getSchema() + "." + t.getName() + "/" + t.getAlias());
		}
		assertEquals(List.of("APP.staff/s"), names);
	}

	@Test
	void procedureFlagsSurviveTheirEncoding() {
		Map<FLAG, String> flags = StoredProcedureHelper.getFlags("S;R=2");
		flags.put(FLAG.DEFAULT_RESPONSE, "17");
		String encoded = StoredProcedureHelper.encodeFlags(flags);
		// The encoding puts R=2, D=17 and S in an order of its own rather than the input order,
		// and adds D for the flag put into the map.
		assertEquals("R=2;D=17;S", encoded);
		assertTrue(StoredProcedureHelper.isFlagSet(FLAG.USE_PARAM_IN_SELECTION, encoded));
		// getFlags gives no value for the bare flag S, while isFlagSet still finds it, so such a
		// flag has to be tested with isFlagSet.
		assertNull(StoredProcedureHelper.getFlags(encoded).get(FLAG.USE_PARAM_IN_SELECTION));
		// A null flag string gives an empty map.
		assertTrue(StoredProcedureHelper.getFlags(null).isEmpty());
	}
}
