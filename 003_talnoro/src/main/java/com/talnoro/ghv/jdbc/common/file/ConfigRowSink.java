/*
 * Writes rows pulled from a RowSource into a Config table, adding one row child per row and one
 * col child per value, and counts the rows as it goes. consume drives the loop and closes the
 * source even when encoding fails. encodeValue chooses an encoding for each value: a registered
 * DataTypeHandler keyed by class name, large-object and DB2 XML helpers, hex for byte arrays, a
 * type name plus comma list for Oracle ARRAY values, and hex-encoded Java serialization for
 * everything else. ConfigRowSource reads these type and value attributes back, and a null value is
 * marked with null set to true.
 */
package com.talnoro.ghv.jdbc.common.file;

import com.talnoro.config.Config;
import com.talnoro.ghv.jdbc.common.DataTypeHandler;
import com.talnoro.ghv.jdbc.common.RowSink;
import com.talnoro.ghv.jdbc.common.RowSource;
import com.talnoro.utils.GeneralUtils;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.Logger;
import com.ibm.greenhat.logging.LoggerFactory;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Method;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;

/**
 * Saves JDBC query results to an XML {@link Config} structure.
 * 
 * @see {@link ConfigRowSource}
 */
public class ConfigRowSink implements RowSink {
	
	private final Logger log = LoggerFactory.getLogger(ConfigRowSink.class);
	
	private final Config table;
	/**
	 * Set only by the two-argument constructor; otherwise it stays null and is passed that way to
	 * each DataTypeHandler.
	 */
	private Connection connection;
	/**
	 * Counts rows across every consume call on this instance and is never reset.
	 */
	private int rowCount;
    private static Class<?> oracleArray;
    
    static {
        try {
            // Loaded by name, so this class runs without the Oracle driver. When the driver is
            // absent this stays null, and the array branch in encodeValue is skipped.
            oracleArray = Class.forName("oracle.sql.ARRAY");
        } catch (ClassNotFoundException e){
            // Not available
        }
    }
	
    
	public ConfigRowSink(final Config table) {
		this.table = table;
	}
	
	public ConfigRowSink(final Connection connection, final Config table) {
		this(table);
		this.connection = connection;
	}

	@Override
	public int getRowCount() {
		return rowCount;
	}

	@Override
	public void consume(final RowSource source) throws Exception {
		try {
			while (source.hasNext()) {
				rowCount++;
	
				final Config row = table.createNew("row"); //$NON-NLS-1$
				table.addChild(row);
				
				// Each row's col children follow the order in which the source yields its values.
				for (final Object colData : source.getNext()) {
					final Config col = row.createNew("col"); //$NON-NLS-1$
					row.addChild(col);
					encodeValue(col, colData);
				}
			}
		}
		finally {
			try {
				// The source is closed even when encoding throws. A failure to close is only
				// logged, so it never replaces an exception thrown by the loop.
				source.close();
			}
			catch (final Exception e) {
				log.log(Level.WARNING, e, "Caught exception closing row source"); //$NON-NLS-1$
			}
		}
	}

	private void encodeValue(final Config column,
			final Object value) throws Exception {
		if (value != null) {
			final String valueClassName = value.getClass().getName();
			// Handlers are looked up by the runtime class name, such as java.lang.String. The same
			// name is stored as type so the reader can find the handler again.
			final DataTypeHandler handler = DataTypeHandler.primitiveTypes.get(valueClassName);
			if (handler != null) {
				column.set("type", valueClassName); //$NON-NLS-1$
				column.set("value", handler.toString(value, connection)); //$NON-NLS-1$
			}
			else if (value instanceof Blob) {
				LargeObjectUtils.addBlobToConfig(column, (Blob) value);
			}
			else if (value instanceof Clob) {
				LargeObjectUtils.addClobToConfig(column, (Clob) value);
			}
			else if (value instanceof byte[]) {
				// Raw bytes are hex-encoded under the class name [B, which is the name
				// ConfigRowSource checks when decoding them.
				final String encoded = GeneralUtils.convertBytesToHexString((byte[]) value);
				column.set("type", valueClassName); //$NON-NLS-1$
				column.set("value", encoded); //$NON-NLS-1$
			} 
			else if (LargeObjectUtils.isDB2Xml(value)) {
				column.set("type", LargeObjectUtils.getDB2XmlConfigValueType(value)); //$NON-NLS-1$ 
				column.set("value", LargeObjectUtils.getDB2XmlEncodedConfigValue(value)); //$NON-NLS-1$
			} 
            else if (oracleArray != null && oracleArray.isInstance(value)) {
                // Need to build string that looks like this: "UDT:mytypename", "elem1,elem2,elem3,elem4,elem5,"
                // where elem1...n are the elements of the array
                // and "mytypename" is the name of the type.
                
                final Method dump = oracleArray.getMethod("dump");                      
                // Example: if the dump begins with name = SCHEMA.T1 and then a newline, removing
                // the prefix leaves SCHEMA.T1 first. from points at the dot and upTo at the
                // newline, so typeName becomes T1. With no dot, from is -1 and the whole first
                // line is kept.
                String typeName = (String) dump.invoke(value);
                // String returned is "name = mytypename\ntype = 2003\nmaxCount = 0\ncurrentCount = 3\nelements:..."   
                // Need to extract out "mytypename", dropping anything up to the first ".":
                
                typeName = typeName.replace("name = ", "");
                final int from = typeName.indexOf(".");
                final int upTo = typeName.indexOf("\n");
                // If there is no newline, or the first dot comes after it, substring throws. The
                // error is logged, and typeName keeps the whole dump with only the name prefix
                // removed.
                try {
                    typeName = typeName.substring(from + 1, upTo).trim();
                }
                catch(StringIndexOutOfBoundsException e) {
                    log.log(Level.ERROR, e, "Type name could not be identified from column data.");
                }
                                
                column.set("type", "UDT:" + typeName); //$NON-NLS-1$                   
                
                // Add array elements:
                final Method getArray = oracleArray.getMethod("getArray");                    
                // The cast requires the array elements to be Strings. Every element is followed by
                // a comma, so elements a and b become a,b, with a trailing comma.
                final String[] items = (String[]) getArray.invoke(value);               
                String vals = "";
                if (items.getClass().isArray()) {
                    for(int i=0; i<items.length; i++) {
                        vals += items[i] + ",";
                    }
                }
                                
                column.set("value", vals); //$NON-NLS-1$                
            }
			else {
				// Any other value is written with Java serialization and stored as hex under its
				// class name. A value that is not Serializable makes writeObject throw, which ends
				// consume.
				final ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
				final ObjectOutputStream stream = new ObjectOutputStream(byteStream);
				stream.writeObject(value);
				stream.close();
				
				final String encoded = GeneralUtils.convertBytesToHexString(byteStream.toByteArray());
				column.set("type", valueClassName); //$NON-NLS-1$
				column.set("value", encoded); //$NON-NLS-1$
			}
		}
		else {
			// A null value gets no type or value attribute, and ConfigRowSource decodes it back to
			// null.
			column.set("null", "true"); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

}
