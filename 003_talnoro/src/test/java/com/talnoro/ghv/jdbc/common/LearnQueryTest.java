/*
 * Runs a recorded SELECT through to learnt rows across two H2 in-memory databases. The query is
 * parsed for its table, and the table definition is read from the real database and created in the
 * stub. A row sink then copies the matching rows, which are deleted again afterwards. The test
 * also checks that a query over two tables and an UPDATE are both marked read-only.
 */
package com.talnoro.ghv.jdbc.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * A recorded query learnt into a simulation database (both H2 in memory), the way the database
 * stub's Add Query wizard does it.
 */
class LearnQueryTest {

	@Test
	void rowsOfARecordedQueryAreCopiedIntoTheSimulationDatabase() throws Exception {
		// System.nanoTime gives each run databases of its own, and both connections stay open
		// until the try ends.
		try (Connection real = DriverManager.getConnection("jdbc:h2:mem:real" + System.nanoTime());
				Connection stub = DriverManager.getConnection("jdbc:h2:mem:stub" + System.nanoTime());
				Statement r = real.createStatement(); Statement s = stub.createStatement()) {
			r.execute("create table orders (id int not null, item varchar(20), price decimal(8, 2))");
			r.execute("insert into orders values (1, 'pen', 1.50), (2, 'ink', 3.00), (3, 'pad', 2.25)");

			SQLProcessor.ProcessedQuery query = SQLProcessor.processQuery("SELECT o.item FROM orders o WHERE o.price > 2 ORDER BY o.item", VendorSupport.getVendorSupport(real));
			// Upper-casing the name makes the check pass whatever case the parser keeps.
			assertEquals("ORDERS", query.getTable().toUpperCase());

			TableHelper helper = new TableHelper();
			List<ColumnDefinition> columns = helper.findTableDefinition(real, new IdentifiedTable(query.getTable(), query.getAlias(), query.getSchema()), null);
			s.execute(helper.getTableCreationSQL(VendorSupport.getVendorSupport(stub), columns, null, query.getTable()));

			JDBCReport report = new SimpleReport();
			JDBCRowSink sink = new JDBCRowSink(stub, query.getTable(), null, report);
			// Only rows with a price above 2 match, ink at 3.00 and pad at 2.25, so two rows are
			// copied.
			sink.consume(new JDBCRowSource(real, query, -1));
			assertEquals(2, sink.getRowCount());
			assertTrue(report.getSummaryMessage().contains("2 rows added"));

			// The stub table holds only the two copied rows, so deleting the data that matches the
			// query leaves it empty.
			query.deleteMatchingData(stub, null);
			try (ResultSet rs = s.executeQuery("select count(*) from orders")) {
				rs.next();
				assertEquals(0, rs.getInt(1));
			}
			assertTrue(SQLProcessor.processQuery("SELECT * FROM a, b", null).isReadOnly());
			assertTrue(SQLProcessor.processQuery("UPDATE a SET x = 1", null).isReadOnly());
		}
	}
}
