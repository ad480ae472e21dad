/*
 * Wraps another TransformedDataSourceFactory so that each initial data set it produces is copied
 * once. The copy is either an in-memory array of shared strings or, when the distinct text exceeds
 * a memory-based budget, a temporary CSV file loaded into an HSQLDB table. newInstance drives the
 * copy: writeCSVOrMaybeCreateInMemoryRows always writes the CSV and keeps rows in memory while
 * allowed, toCsvBackedHSqlDb picks the result, and the original view is closed once the copy
 * exists. The database-backed copy can also produce filtered copies through getAdapter, each on
 * its own connection and result set.
 */
package com.talnoro.ghTester.datasource.cache;

import au.com.bytecode.opencsv.CSVWriter;

import com.talnoro.ghTester.datasource.AbstractRandomAccessDataSource;
import com.talnoro.ghTester.datasource.DataSource;
import com.talnoro.ghTester.datasource.DataSourceException;
import com.talnoro.ghTester.datasource.DataSourceProperties;
import com.talnoro.ghTester.datasource.PrefilteredTestDataSetFactory;
import com.talnoro.ghTester.datasource.RandomAccessDataSource;
import com.talnoro.ghTester.datasource.TransformedDataSource;
import com.talnoro.ghTester.datasource.TransformedDataSourceFactory;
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

/**
 * Decorates a factory so that shared data sets are copied either into an
 * in-memory table or, when they are too large, into a CSV file backed by an
 * HSQLDB cache.
 */
public class HSqlDbTestDataSetCache implements TransformedDataSourceFactory {

    /**
     * Minimum budget, in characters of distinct values, for keeping a data set in memory; the
     * system property overrides the 512 * 1024 default.
     */
    private static final int MAX_INTERNED_CHARS_IN_INMEMORY_TESTDATASET = Integer.getInteger("greenhat.testdataset.inmemorylimit", 512 * 1024); 

    private static final String TABLE_NAME = "TDS_CACHE";

    /**
     * Read-only view over the rows of the cache table that match a set of column predicates, held
     * as a scrollable result set on a connection this object owns.
     */
    final static class FilteredDbCacheDataSource extends AbstractRandomAccessDataSource {
	
	private static final boolean EXPLAIN = false;
	
	private final Connection connection;
	private final List<String> columns;
	private final ResultSet rs;
	private final int size;
	
	private static void bindWildCards(PreparedStatement s, List<String> wildCards) throws SQLException {
	    // Bind the column values.
	    for (int i = 0; i < wildCards.size(); ++i) {
		s.setString(i + 1, wildCards.get(i));
	    }
	}

	/**
	 * The SQL and its parameter list are built together, so parameters are bound in the order
	 * their placeholders appear.
	 */
	private static ResultSet buildResultSet(Connection connection, Map<String, String> columnPredicates, String[] deferedMatchRegex) throws SQLException {
	    List<String> wildCards = new ArrayList<String>();
            String sql = buildSql(columnPredicates, deferedMatchRegex, wildCards);
            // A scroll-insensitive result set is needed because calcSize jumps to the last row and
            // back to the first.
            PreparedStatement s
                = connection.prepareStatement(sql, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
            bindWildCards(s, wildCards);
	    debugExplainPlan(connection, sql, wildCards);
	    return s.executeQuery();
	}

	private static void debugExplainPlan(Connection connection, String sql, List<String> wildCards) throws SQLException {
	}

	private static String buildSql(Map<String, String> columnPredicates, String[] deferedMatchRegex, List<String> wildCards) {
            StringBuilder where = new StringBuilder();
	    buildWhereCondition(columnPredicates, deferedMatchRegex, wildCards, where);
	    StringBuilder sqlStatement = new StringBuilder();
	    sqlStatement.append("SELECT * FROM \"").append(TABLE_NAME).append("\" WHERE ").append(where);
            return sqlStatement.toString();
        }

        /**
         * Each predicate becomes ("COL" = ? OR REGEXP_MATCHES("COL",?)), or uses IS NULL when its
         * value is null, and predicates are joined with AND. For {A: "x"} and regex "r" this gives
         * ("A" = ? OR REGEXP_MATCHES("A",?)) with parameters [x, r]; only the first element of
         * deferedMatchRegex is used.
         */
        private static void buildWhereCondition(Map<String, String> columnPredicates, String[] deferedMatchRegex, List<String> wildCards, StringBuilder where) {
            for (Map.Entry<String, String> entry: columnPredicates.entrySet()) {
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
	 * Counts rows by moving to the last one and reading its 1-based number, then returns to the
	 * first row so getValueAt starts with the cursor on row 1.
	 */
	private static int calcSize(ResultSet rs) throws SQLException {
	    if (rs.last()) {
		// Get to end to obtain size.
		int size = rs.getRow();
		rs.first();
		return size;
	    }
	    return 0;
	}

	FilteredDbCacheDataSource(DataSourceProperties properties, Connection connection, String[] deferedMatchRegex, List<String> columns, Map<String, String> columnPredicates) throws SQLException {
	    super(properties);
	    this.connection = connection;
	    this.columns = columns;
	    this.rs = buildResultSet(connection, columnPredicates, deferedMatchRegex);
	    this.size = calcSize(rs);
	    // An empty result closes the connection at once.
	    if (size == 0) {
		// No rows: release the connection straight away.
		close();
	    }
	}
	
	@Override
	public void close() {
	    try {
		connection.close();
	    } catch (SQLException ignored) {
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
	public Object getValueAt(int row, int column) {
	    try {
		// Moves forward with next() until the cursor sits on the 1-based row row + 1; with the
		// cursor on row 1, a request for row 3 takes 3 steps.
		int max = (row + 1) - rs.getRow();
		for (int i = 0; i < max; ++i) {
		    rs.next();
		}
		// JDBC columns are 1-based and the first table column holds the row index, so data column
		// c is read at c + 2.
		return rs.getString(column + 2); // plus row column.
	    } catch (SQLException ex) {
		throw new RuntimeException(ex);
	    }
	}
	
    }

    public static Writer asWriter(File file) throws IOException, FileNotFoundException {
	return new OutputStreamWriter(new BufferedOutputStream(new FileOutputStream(file)), "UTF-8");
    }

    private static HSqlDbFile2DbBuilder createDataSource(RandomAccessDataSource testDataSet, File cacheFile) {
	
	FileDetails fd = FileDetails.create(TABLE_NAME, 
            testDataSet.getColumns().toArray(new String[testDataSet.getColumns().size()]), 
            new HashMap<String, String>(),
            ",",
            Collections.singletonList(AbstractFile2DbBuilder.getRowColumnName(null)),
            cacheFile);
	
	HSqlDbFile2DbBuilder b = File2DbBuilderFactory.createHSqlDbBuilder();
	b.addFileDetails(fd);
	b.setControlMvcc(false);
        return b;
    }

    private static DataSource toCsvBackedHSqlDb(RandomAccessDataSource testDataSet) throws IOException, SQLException {
	
	// The temp file is deleted on close or when the in-memory path is chosen, and deleteOnExit
	// covers any file left over.
	final File cacheFile = File.createTempFile("testDataSet_", ".csv");
	cacheFile.deleteOnExit();
	
	final String[][] internRows = writeCSVOrMaybeCreateInMemoryRows(testDataSet, cacheFile);
	if (internRows != null) {
	    cacheFile.delete();
            // A non-null result means all rows fit in memory, so the CSV is not needed.
            return new IndexedInMemoryTestDataSet(testDataSet.getProperties(), testDataSet.getColumns(), internRows);
	}
	
	final HSqlDbFile2DbBuilder  datasource = createDataSource(testDataSet, cacheFile);
	final List<String> columns = testDataSet.getColumns();
	// The file-backed source uses the original set's size and properties, and its close also
	// removes the CSV file.
	return new DbCacheDataSource(TABLE_NAME, columns, datasource.buildConnection(), testDataSet.getSize(), testDataSet.getProperties()) {
	    @Override
	    public synchronized void close() {
		super.close();
		cacheFile.delete();
	    }
	    @Override
	    public <T> T getAdapter(Class<T> type) {
		if (PrefilteredTestDataSetFactory.class.equals(type)) {
		    return type.cast(new PrefilteredTestDataSetFactory() {
			@Override
			public RandomAccessDataSource createPrefilteredCopy(Map<String, String> columnPredicates, String[] deferedMatchRegex) {
			    // Empty predicates give no copy at all. Otherwise each copy gets a fresh
			    // connection, and ownership of that connection passes to the filtered source.
			    if (columnPredicates.isEmpty()) {
				return null;
			    }
			    Connection connection = null;
			    // If building the filtered source fails in any way, the new connection is closed
			    // before the exception propagates, with checked exceptions wrapped in a
			    // RuntimeException.
			    try {
				connection = datasource.buildConnection();
				return new FilteredDbCacheDataSource(getProperties(), connection, deferedMatchRegex, getColumns(), columnPredicates);
			    } catch (RuntimeException e) {
				if (connection != null) {
				    try {
					connection.close();
				    } catch (SQLException swallowed) {}
				}
				throw e;
			    } catch (Error e) {
			        if (connection != null) {
			            try {
			                connection.close();
			            } catch (SQLException swallowed) {}
			        }
			        throw e;
			    } catch (Exception e) {
                                if (connection != null) {
                                    try {
                                        connection.close();
                                    } catch (SQLException swallowed) {}
                                }
                                throw new RuntimeException(e);
			    }
			}  
		    });
		}
		return super.getAdapter(type);
	    }
	};
    }

    /**
     * Writes every row to target as CSV, prefixed by its index as text. It also builds an
     * in-memory copy until the distinct text seen exceeds the budget, then returns that copy, or
     * null once the budget has been exceeded.
     */
    private static String[][] writeCSVOrMaybeCreateInMemoryRows(RandomAccessDataSource testDataSet, final File target) throws IOException {
	int rMax = testDataSet.getSize();
	Map<String, String> internPool = new HashMap<>();
	String[][] rows = new String[rMax][];
	
	Runtime runtime = Runtime.getRuntime();
	long available = runtime.maxMemory() - runtime.totalMemory() + runtime.freeMemory();
	// The budget is the larger of the configured minimum and 1/200 of the heap the JVM could still
	// use; with about 1 GiB available this is 5,368,709 characters.
	long remainingAllowedLength = Math.max(MAX_INTERNED_CHARS_IN_INMEMORY_TESTDATASET, available / 200);
	
        CSVWriter csv = new CSVWriter(asWriter(target));
        try {
    	    String[] rowBuffer = new String[testDataSet.getColumnCount() + 1]; // + rowIndex
    	    for(int r = 0; r < rMax; ++r) {
    	    
    		rowBuffer[0] = Integer.toString(r);
    		
    		int cMax = testDataSet.getColumnCount();
    		for(int c = 0; c < cMax; ++ c) {
    		    Object o = testDataSet.getValueAt(r, c);
    		    
    		    String value;
    		    if (o == null) {
    			value = null;
    		    } else {
    			value = String.valueOf(o);

    			if (rows != null) {
    			    // The pool maps each value to its first instance. On a repeat, the first
    			    // instance is put back and reused, so equal values share one String and only
    			    // new values count against the budget.
    			    String exists = internPool.put(value, value); // reuse keys
    			    if (exists != null) {
    				internPool.put(value, exists);
    				value = exists; // reuse interned string.
    			    } else {
    				remainingAllowedLength -= value.length();
    				// Once over budget, both the rows and the pool are dropped, so later values
    				// are neither pooled nor counted, while the CSV keeps being written.
    				if (remainingAllowedLength < 0) {
    				    rows = null;
    				    internPool = null;
    				}
    			    }
    			}
    			
    		    }
    		
    		    rowBuffer[c + 1] = value;
    		}
    		
    		if (rows != null) {
    		    // Column 0 of the buffer holds the row index, so it is left out of the in-memory
    		    // row.
    		    rows[r] = Arrays.copyOfRange(rowBuffer, 1, rowBuffer.length);
    		}

    		csv.writeNext(rowBuffer);
    	    }
    	
    	    return rows;
        } finally {
            // The writer is closed whether or not an exception occurs, which also flushes the CSV
            // before it is loaded.
            csv.close();
        }
    }

    private final TransformedDataSourceFactory delegate;
	
    public HSqlDbTestDataSetCache(TransformedDataSourceFactory delegate) {
	this.delegate = delegate;
    }
    
    @Override
    public Object getTagBasedKeys() {
	return delegate.getTagBasedKeys();
    }

    @Override
    public DataSourceCache getCache() {
	return delegate.getCache();
    }

    @Override
    public TransformedDataSource newInstance(IProgressMonitor monitor, boolean initialDataSource) throws DataSourceException {
	
	TransformedDataSource dataset = delegate.newInstance(monitor, initialDataSource);
	
	// Only the initial data source is copied; all others are returned as the delegate built them.
	if (!initialDataSource) {
	    return dataset;
	}
	
	DataSource replaced;
	try {
	    // The delegate's view must be a RandomAccessDataSource for this cast to succeed.
	    replaced = toCsvBackedHSqlDb((RandomAccessDataSource) dataset.getView());
	} catch (IOException | SQLException e) {
	    Logger.getLogger(HSqlDbTestDataSetCache.class.getName()).log(Level.WARNING, "HSqlDB cache creation failed", e);
	    // On an I/O or SQL failure the delegate's result is returned unchanged.
	    return dataset; // fail on safe side
	}

	// The original view is closed only after the copy is complete, and withView keeps the
	// staleness evaluator.
	dataset.getView().close();
	return dataset.withView(replaced);
    }
}
