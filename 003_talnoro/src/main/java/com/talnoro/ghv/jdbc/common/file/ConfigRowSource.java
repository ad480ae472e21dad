/*
 * Reads a table stored in a Config, in the layout ConfigRowSink writes, back as a RowSource. Rows
 * come from the row children in order, and each row's values are decoded lazily, one per col
 * child, as its iterator advances. Column names and JDBC type names come from the colHeader
 * children of a rowHeader child, and the column count comes from a colCount attribute. decodeValue
 * mirrors the sink's encodings, keyed on the stored type. A decoding failure is logged with its
 * row and column and rethrown as a NoSuchElementException. After close, the source reports no
 * rows, zero columns and no headers.
 */
package com.talnoro.ghv.jdbc.common.file;

import com.talnoro.config.Config;
import com.talnoro.ghv.jdbc.common.DataTypeHandler;
import com.talnoro.ghv.jdbc.common.Log;
import com.talnoro.ghv.jdbc.common.RowSource;
import com.talnoro.utils.GeneralUtils;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.Logger;
import com.ibm.greenhat.logging.LoggerFactory;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.lang.reflect.Constructor;
import java.sql.Connection;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Loads JDBC query results from an XML {@link Config} structure.
 * 
 * @see {@link ConfigRowSink}
 */
public class ConfigRowSource implements RowSource {
	/**
	 * Maps each colHeader child to one attribute, name or type; a null child yields null.
	 */
	private class ConfigHeaderIterator implements Iterator<String>{
		Iterator<Config> colHeaders;
		String attribute;
		public ConfigHeaderIterator(Iterator<Config> colHeaders, String attribute){
			this.colHeaders = colHeaders;
			this.attribute = attribute;
		}
		
		@Override
		public boolean hasNext() {
			return colHeaders.hasNext();
		}

		@Override
		public String next() {
			Config colHeader = colHeaders.next();
			if (colHeader != null){
				return colHeader.getString(attribute);
			}
			return null;
		}

		@Override
		public void remove() {
			throw new UnsupportedOperationException();
		}
		
	}

	private static final Logger log = LoggerFactory.getLogger(ConfigRowSource.class);

	private final Log eventLog;
	private Config table;
	private final Connection con;
	/**
	 * Incremented by getNext before each row, so the first row is 1. It is used only in error
	 * messages.
	 */
	private int currentRow;
    private static Class<?> oracleArray;
	
	/**
	 * Created once in the constructor, so the rows can be read only once; close sets it to null.
	 */
	private Iterator<Config> rows;
	
	 static {
        try {
            // Loaded by name, as in ConfigRowSink. When it is null, UDT types are not rebuilt as
            // arrays and fall through to the final branch of decodeValue.
            oracleArray = Class.forName("oracle.sql.ARRAY");
        } catch (ClassNotFoundException e){
            // Not available
        }
    }
	 
	public ConfigRowSource(Config table, Log log, Connection con) {
		this.table = table;
		this.eventLog = log;
		this.con = con;
		rows = table.getChildrenCalled("row").iterator();
		
	}

	@Override
	public void close() throws Exception {
		rows = null; // invalidate all iterator references first to GC
		table = null;
	}
	
	@Override
	public int getColumnCount() {
		if (table != null){
			// Defaults to 0 when the table has no colCount attribute.
			return table.getInt("colCount", 0);
		}
		return 0;
	}
	
	
	@Override
	public Iterable<String> getColumnNames() {
		if (table != null){
			Config rowHeader = table.getChild("rowHeader");
			if (rowHeader != null){
				// The colHeader iterator is created once here, so every iterator the returned
				// Iterable hands out shares it and the names can be walked only once. Without a
				// rowHeader child the result is null, not an empty Iterable.
				final Iterator<Config> colHeaders = rowHeader.getChildrenCalled("colHeader").iterator();
				return new Iterable<String>() {
					@Override
					public Iterator<String> iterator(){
						return new ConfigHeaderIterator(colHeaders, "name");
					}
				};
			}
		}
		return null;
	}

	
	@Override
	public Iterable<String> getColumnJDBCDataTypeNames() {
		if (table != null){
			Config rowHeader = table.getChild("rowHeader");
			if (rowHeader != null){
				final Iterator<Config> colHeaders = rowHeader.getChildrenCalled("colHeader").iterator();
				return new Iterable<String>() {
					@Override
					public Iterator<String> iterator(){
						return new ConfigHeaderIterator(colHeaders, "type");
					}
				};
			}
		}
		return null;
	}

	@Override
	public boolean canSupplyColumnJDBCDataTypeNames() {
		return true;
	}

	@Override
	public boolean hasNext() {
		// After close, rows is null and this reports no more rows.
		if (rows != null){
			return rows.hasNext();
		}
		return false;
	}

	@Override
	public Iterable<Object> getNext() {
		currentRow++;
		final Config row = rows.next();
		return new Iterable<Object>() {
			@Override
			public Iterator<Object> iterator() {
				// currentRow here is the outer field, read when iterator() is called rather than
				// when getNext returns.
				return new ConfigColIterator(row, currentRow);
			}
		};
	}

	private Object decodeValue(final Config column) throws Exception {
		Object result = null;
		// A col with no value attribute, such as one the sink marked null, decodes to null
		// whatever its type.
		final String encoded = column.getString("value"); //$NON-NLS-1$
		final String type = column.getString("type"); //$NON-NLS-1$
		if (encoded != null){
			// The stored type is first tried as a DataTypeHandler key, which matches the class
			// names the sink stored when it encoded with a handler.
			final DataTypeHandler handler = DataTypeHandler.primitiveTypes.get(type);
			if (handler != null) {
				result = handler.toObject(encoded, con);
			}
			else if ("java.sql.Blob".equals(type)){ //$NON-NLS-1$
				result = LargeObjectUtils.getBlobFromConfig(column);
			} 
			else if ("java.sql.Clob".equals(type)){ //$NON-NLS-1$
				result = LargeObjectUtils.getClobFromConfig(column);
			} 
			else if ("[B".equals(type)){ //$NON-NLS-1$
				result = GeneralUtils.convertHexStringToBytes(encoded);
			}
			// not binary, but String encoded.
			else if (LargeObjectUtils.isDB2XmlClassName(type)) {
				result = LargeObjectUtils.getDB2XmlDecodedConfigValue(encoded);
			}
			else if ((oracleArray != null) && (type.contains("UDT:"))) {
	            final String typeName = type.replace("UDT:", "");
	            // The regex splits on commas with any surrounding whitespace, and split drops
	            // trailing empty strings, so a,b, from the sink gives [a, b].
	            final List<String> items = Arrays.asList(encoded.split("\\s*,\\s*"));
	            final String[] arrayVals = items.toArray(new String[items.size()]);
	            
	            try {
                    // A descriptor is built for the type name on this connection, then passed with
                    // the values to the first public constructor of the array class. Any failure
                    // is logged, and the column decodes to null.
                    Class<?> arrDesc = Class.forName("oracle.sql.ArrayDescriptor");
                    Constructor<?> cons = arrDesc.getConstructor(String.class, Connection.class);
                    Object arrDescInstance = cons.newInstance(typeName, con);
                    cons = oracleArray.getConstructors()[0];
                    Object oracleArrayInstance = cons.newInstance(arrDescInstance, con, arrayVals);
                    result = oracleArrayInstance;
	            }
	            catch(Exception e) {
	                log.log(Level.ERROR, e, "Could not find Oracle Array/ArrayDescriptor.");
	            }	                   	            
            }
			else {
				final byte[] data = GeneralUtils.convertHexStringToBytes(encoded);
				final ObjectInputStream inStream = new ObjectInputStream(new ByteArrayInputStream(data));
				// Only the column's type, its supertypes and classes of java.* packages are read.
				final Class<?>[] named = new Class<?>[1];
				// named records the class whose name equals the stored type when the filter meets
				// it; until then only java.* classes pass. A rejected class makes readObject fail
				// with an InvalidClassException.
				inStream.setObjectInputFilter(ObjectInputFilter.allowFilter(c -> {
					if (c.getName().equals(type)) {
						named[0] = c;
					}
					return c.getPackageName().startsWith("java.") || (named[0] != null && c.isAssignableFrom(named[0])); //$NON-NLS-1$
				}, ObjectInputFilter.Status.REJECTED));
				result = inStream.readObject();
			}
		}
		return result;
	}

	/**
	 * Decodes one row's col children in order. currentCol is incremented before each read, so the
	 * first column is reported as 1.
	 */
	private class ConfigColIterator implements Iterator<Object> {
		private final Iterator<Config> cols;
		private final int currentRow;
		private int currentCol;
		private ConfigColIterator(final Config row, final int rowCount) {
			cols = row.getChildrenCalled("col").iterator(); //$NON-NLS-1$
			currentRow = rowCount;
			currentCol = 0;
		}

		
		@Override
		public boolean hasNext() {
			return cols.hasNext();
		}

		@Override
		public Object next() {
			currentCol++;
			final Config col = cols.next();
			try {
				return decodeValue(col);
			}
			catch (final Exception e) {
				// Iterator.next cannot throw checked exceptions. The failure is therefore logged
				// to the event log with its row and column and to the class logger, then rethrown
				// as a NoSuchElementException that carries the original cause.
				eventLog.logMessage(Log.Type.FAILED, "Failed to load row {0}, column {1} from snapshot, due to exception ''{2}''", new Object[] {currentRow, currentCol, e.getLocalizedMessage()});   //$NON-NLS-1$
				log.log(Level.ERROR, e, "Failed to load col from snapshot"); //$NON-NLS-1$
				NoSuchElementException nse = new NoSuchElementException();
				nse.initCause(e);
				throw nse;
			}
		}

		@Override
		public void remove() {
			throw new UnsupportedOperationException();
		}
	}
}
