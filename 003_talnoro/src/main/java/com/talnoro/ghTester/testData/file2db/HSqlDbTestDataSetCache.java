/*
 * Builds data sets for caching by wrapping another factory and replacing what it returns with a
 * copy that is cheaper to hold. The copy is written to a temporary CSV file, with the row index as
 * the first column. While a character budget holds, the same rows are also kept as shared strings
 * in memory, and that in-memory set replaces the original. Otherwise the CSV is loaded into an
 * HSQLDB table and read through File2DbTestDataSet. That set can also hand out a
 * FilteredHSqlDbTestDataSet, which runs a WHERE query on its own connection. The remaining factory
 * methods just forward to the delegate.
 */
package com.talnoro.ghTester.testData.file2db;

import au.com.bytecode.opencsv.CSVWriter;

import com.talnoro.ghTester.runtime.actions.TestDataSetRegistry;
import com.talnoro.ghTester.testData.AbstractRandomAccessTestDataSet;
import com.talnoro.ghTester.testData.DataSetParseException;
import com.talnoro.ghTester.testData.MaterializedTestDataSet;
import com.talnoro.ghTester.testData.MaterializedTestDataSetFactory;
import com.talnoro.ghTester.testData.PrefilteredTestDataSetFactory;
import com.talnoro.ghTester.testData.RandomAccessTestDataSet;
import com.talnoro.ghTester.testData.TestDataProperties;
import com.talnoro.ghTester.testData.TestDataSet;
import com.greenhat.util.file2db.AbstractFile2DbBuilder;
import com.greenhat.util.file2db.File2DbBuilderFactory;
import com.greenhat.util.file2db.FileDetails;
import com.greenhat.util.file2db.HSqlDbFile2DbBuilder;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;

public class HSqlDbTestDataSetCache implements MaterializedTestDataSetFactory {

	/**
	 * The character budget is read with Integer.getInteger and defaults to 512 << 10, which is
	 * 524288 characters.
	 */
	private static final int MAX_INTERNED_CHARS_IN_INMEMORY_TESTDATASET = Integer.getInteger("greenhat.testdataset.inmemorylimit", 512 << 10);

	private final MaterializedTestDataSetFactory delegate;

	/**
	 * The CSV import and every filtered query use this one table name.
	 */
	private static final String TABLE_NAME = "TDS_CACHE";

	@Override
	public Object getTagBasedKeys() {
		return delegate.getTagBasedKeys();
	}

	/**
	 * Holds the result of a predicate query over the cache table and owns the connection that
	 * produced it.
	 */
	static final class FilteredHSqlDbTestDataSet extends AbstractRandomAccessTestDataSet {

		private static final boolean EXPLAIN = false;
		private final Connection connection;
		private final List<String> columns;
		private final ResultSet rs;
		private final int size;

		/**
		 * Parameters are bound in the order buildWhereCondition collected them, starting at index
		 * 1.
		 */
		private static void bindWildCards(final PreparedStatement s, final List<String> wildCards) throws SQLException {
			for (int i = 0; i < wildCards.size(); i++) {
				s.setString(i + 1, wildCards.get(i));
			}
		}

		private static ResultSet buildResultSet(final Connection connection, final Map<String, String> columnPredicates, final String[] deferedMatchRegex) throws SQLException {
			final List<String> wildCards = new ArrayList<String>();
			final String sql = buildSql(columnPredicates, deferedMatchRegex, wildCards);
			// The result set has to be scrollable so that calcSize can jump to the last row and
			// back.
			final PreparedStatement s = connection.prepareStatement(sql, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			bindWildCards(s, wildCards);
			debugExplainPlan(connection, sql, wildCards);
			return s.executeQuery();
		}

		private static void debugExplainPlan(final Connection connection, final String sql, final List<String> wildCards) throws SQLException {
		}

		private static String buildSql(final Map<String, String> columnPredicates, final String[] deferedMatchRegex, final List<String> wildCards) {
			final StringBuilder where = new StringBuilder();
			buildWhereCondition(columnPredicates, deferedMatchRegex, wildCards, where);

			final StringBuilder sqlStatement = new StringBuilder();
			// An empty predicate map would leave a bare WHERE; createPrefilteredCopy returns
			// before that case.
			sqlStatement.append("SELECT * FROM \"").append(TABLE_NAME).append("\" WHERE ").append(where);
			return sqlStatement.toString();
		}

		/**
		 * Example: predicates {A="x", B=null} with regex r give ("A" = ? OR REGEXP_MATCHES("A",?))
		 * AND ("B" IS NULL OR REGEXP_MATCHES("B",?)) with parameters x, r, r. Only the first
		 * element of deferedMatchRegex is used, and parameters are added in the same order as the
		 * SQL text.
		 */
		private static void buildWhereCondition(final Map<String, String> columnPredicates, final String[] deferedMatchRegex, final List<String> wildCards, final StringBuilder where) {
			for (final Map.Entry<String, String> entry : columnPredicates.entrySet()) {
				if (where.length() > 0) {
					where.append(" AND ");
				}
				where.append("(");
				where.append("\"");
				where.append(entry.getKey());
				where.append("\"");
				if (entry.getValue() == null) {
					where.append(" IS NULL");
				} else {
					where.append(" = ?");
					wildCards.add(entry.getValue());
				}
				where.append(" OR ");
				where.append("REGEXP_MATCHES(\"");
				where.append(entry.getKey());
				where.append("\",?");
				wildCards.add(deferedMatchRegex[0]);
				where.append(")");
				where.append(")");
			}
		}

		/**
		 * getRow on the last row gives the row count; first() then leaves the cursor on row 1,
		 * which getValueAt relies on.
		 */
		private static int calcSize(final ResultSet rs) throws SQLException {
			if (rs.last()) {
				final int size = rs.getRow();
				rs.first();
				return size;
			} else {
				return 0;
			}
		}

		FilteredHSqlDbTestDataSet(final TestDataProperties properties, final Connection connection, final String[] deferedMatchRegex, final List<String> columns,
				final Map<String, String> columnPredicates) throws SQLException {
			super(properties);
			this.connection = connection;
			this.columns = columns;
			rs = buildResultSet(connection, columnPredicates, deferedMatchRegex);
			size = calcSize(rs);
			// With no rows nothing will be read, so the connection is released at once.
			if (size == 0) {
				close();
			}
		}

		@Override
		public void close() {
			try {
				connection.close();
			} catch (final SQLException e) {
				// ignore
			}
		}

		@Override
		public List<String> getColumns() {
			return columns;
		}

		@Override
		public int getSize() {
			return size;
		}

		@Override
		public Object getValueAt(final int row, final int column) {
			try {
				// The cursor only moves forward by row + 1 - getRow() steps, so rows are expected
				// in non-decreasing order. Example: with the cursor on row 1, a request for row 4
				// advances it 4 times, to result row 5.
				for (int i = 0, max = row + 1 - rs.getRow(); i < max; i++) {
					rs.next();
				}
				// JDBC columns start at 1 and the first table column is the row index written
				// first in each CSV line, so data column c is at c + 2.
				return rs.getString(column + 2);
			} catch (final SQLException e) {
				throw new RuntimeException(e);
			}
		}

	}

	public static Writer asWriter(File file) throws IOException, FileNotFoundException {
		return new OutputStreamWriter(new BufferedOutputStream(new FileOutputStream(file)), "UTF-8");
	}

	private static HSqlDbFile2DbBuilder createDataSource(final RandomAccessTestDataSet testDataSet, final File cacheFile) {
		// Describes the CSV as comma-separated under TABLE_NAME, giving the data columns and
		// naming the row-number column in a one-element list.
		final FileDetails fd = FileDetails.create(TABLE_NAME, 
				testDataSet.getColumns().toArray(new String[testDataSet.getColumns().size()]),
				new HashMap<String, String>(),
				",", 
				Collections.singletonList(AbstractFile2DbBuilder.getRowColumnName(null)), cacheFile);

		final HSqlDbFile2DbBuilder b = File2DbBuilderFactory.createHSqlDbBuilder();
		b.addFileDetails(fd);
		b.setControlMvcc(false);

		return b;
	}

	private static TestDataSet toCsvBackedHSqlDb(final RandomAccessTestDataSet testDataSet) throws IOException {
		// deleteOnExit is a fallback for when the file is not deleted explicitly.
		final File cacheFile = File.createTempFile("testDataSet_", ".csv");

		cacheFile.deleteOnExit();

		final String[][] internRows = writeCSVOrMaybeCreateInMemoryRows(testDataSet, cacheFile);
		// Non-null rows mean every distinct value fit the budget, so the CSV is no longer needed.
		if (internRows != null) {
			cacheFile.delete();
			return new IndexedInMemoryTestDataSet(testDataSet.getTestDataProperties(), testDataSet.getColumns(), internRows);
		} else {
			final HSqlDbFile2DbBuilder datasource = createDataSource(testDataSet, cacheFile);
			try {
				final List<String> columns = testDataSet.getColumns();
				// The anonymous subclass ties deleting the CSV to close and adds the prefiltered
				// adapter.
				return new File2DbTestDataSet(TABLE_NAME, columns, datasource.buildConnection(), testDataSet.getSize(), testDataSet.getTestDataProperties()) {
					@Override
					public synchronized void close() {
						// The connection is closed before the file it was loaded from is deleted.
						super.close();
						cacheFile.delete();
					}

					@SuppressWarnings("unchecked")
					@Override
					public <T> T getAdapter(Class<T> type) {
						if (PrefilteredTestDataSetFactory.class.equals(type)) {
							return type.cast(new PrefilteredTestDataSetFactory() {
								@Override
								public RandomAccessTestDataSet createPrefilteredCopy(Map<String, String> columnPredicates, String[] deferedMatchRegex) {
									// Returning null here means no filtered copy is made when
									// there are no predicates.
									if (columnPredicates.isEmpty()) {
										return null;
									}
									Connection connection = null;
									try {
										// Each filtered copy gets its own connection, which that
										// copy's close releases.
										connection = datasource.buildConnection();
										return new FilteredHSqlDbTestDataSet(getTestDataProperties(), connection, deferedMatchRegex, getColumns(), columnPredicates);
									} catch (final RuntimeException e) {
										if (connection != null) {
											try {
												connection.close();
											} catch (SQLException e1) {
												// ignore
											}
										}
										throw e;
									} catch (final Error e) {
										if (connection != null) {
											try {
												connection.close();
											} catch (SQLException e1) {
												// ignore
											}
										}
										throw e;
									} catch (final Exception e) {
										if (connection != null) {
											try {
												connection.close();
											} catch (SQLException e1) {
												// ignore
											}
										}
										throw new RuntimeException(e);
									}
								}
							});
						}
						return super.getAdapter(type);
					}

				};

			} catch (SQLException e) {
				Logger.getLogger(HSqlDbTestDataSetCache.class.getName()).log(Level.SEVERE, null, e);
				// Turning the SQL failure into IOException lets newInstance fall back to the
				// original data set.
				throw new IOException(e);
			}
		}
	}

	/**
	 * Writes every row to the CSV, with the row index first, and collects the same rows in memory
	 * until the budget runs out. Returns the rows, or null once the budget was exceeded.
	 */
	private static String[][] writeCSVOrMaybeCreateInMemoryRows(RandomAccessTestDataSet testDataSet, File target) throws IOException {
		int rMax = testDataSet.getSize();
		Map<String, String> internPool = new HashMap<String, String>();
		String[][] rows = new String[rMax][];

		Runtime runtime = Runtime.getRuntime();
		// Heap that can still be allocated: the headroom up to maxMemory plus the free part of the
		// current heap.
		long available = runtime.maxMemory() - runtime.totalMemory() + runtime.freeMemory();

		// 0.5% of available memory, but at least MAX_INTERNED_CHARS_IN_INMEMORY_TESTDATASET chars
		long remainingAllowedLength = Math.max(MAX_INTERNED_CHARS_IN_INMEMORY_TESTDATASET, available / 200);

		CSVWriter csv = new CSVWriter(asWriter(target));
		try {
			// One extra slot at the front holds the row index.
			String[] rowBuffer = new String[testDataSet.getColumnCount() + 1];
			for (int r = 0; r < rMax; r++) {
				rowBuffer[0] = Integer.toString(r);
				for (int c = 0, cMax = testDataSet.getColumnCount(); c < cMax; c++) {
					Object o = testDataSet.getValueAt(r, c);
					String value;
					if (o == null) {
						value = null;
					} else {
						value = String.valueOf(o);
						if (rows != null) {
							// put returns any earlier equal string, which is put back so every
							// later cell shares that first instance. Only new distinct values use
							// up budget: ten cells of "abc" cost 3 characters.
							String exists = internPool.put(value, value);
							if (exists != null) {
								// put it back, so that we don't waste losing the first instance
								internPool.put(value, exists);
								value = exists;
							} else {
								remainingAllowedLength -= value.length();
								// Once the budget goes negative, the rows and the pool are
								// dropped, and later rows go only to the CSV.
								if (remainingAllowedLength < 0) {
									// cannot cache in memory, just cache on disk
									rows = null;
									internPool = null;
								}
							}
						}
					}
					rowBuffer[c + 1] = value;
				}
				if (rows != null) {
					// The row index column is left out of the in-memory copy.
					rows[r] = Arrays.copyOfRange(rowBuffer, 1, rowBuffer.length);
				}
				csv.writeNext(rowBuffer);
			}
		} finally {
			// Closing in finally flushes and releases the file even if reading a value throws.
			csv.close();
		}
		return rows;
	}

	public HSqlDbTestDataSetCache(MaterializedTestDataSetFactory delegate) {
		super();
		this.delegate = delegate;
	}

	@Override
	public TestDataSetRegistry getTestDataSetCache() {
		return delegate.getTestDataSetCache();
	}

	@Override
	public MaterializedTestDataSet newInstance(final IProgressMonitor monitor, boolean forCache) throws DataSetParseException {
		final MaterializedTestDataSet dataset = delegate.newInstance(monitor, forCache);
		// Only data sets requested for caching are replaced.
		if (!forCache) {
			// no need to convert to HSqlDB
			return dataset;
		} else {
			final TestDataSet replaced;
			try {
				replaced = toCsvBackedHSqlDb((RandomAccessTestDataSet) dataset.getTestDataSet());
			} catch (IOException e) {
				Logger.getLogger(HSqlDbTestDataSetCache.class.getName()).log(Level.WARNING, "HSqlDB cache creation failed", e);
				// When the cache cannot be built, the original data set is returned unchanged and
				// stays open.
				return dataset;
			}
			// The original is closed only after its replacement has been fully built.
			dataset.getTestDataSet().close();
			return dataset.withTestDataSet(replaced);
		}
	}
}
