/*
 * Turns JDBC result set columns into strings and A3 types, and a FixedResultSet into an A3Message.
 * getStringData first remaps the reported JDBC type through TYPE_MAPPINGS using the column's type
 * name, then picks a getter per type and passes timestamps, binaries and LOBs to the supplied
 * FormattingStrategy. convertJDBCTypeToA3Type maps raw type codes to NativeTypes for table cells
 * and FixedResultSet columns.
 */
package com.talnoro.ghTester.resources.sql;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.DefaultMessage;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.type.NativeTypes;
import com.talnoro.type.Type;

import java.sql.Blob;
import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class SQLActionUtils {

    /**
     * Vendor-specific type codes that java.sql.Types does not define; getStringData reads them as
     * timestamps.
     */
    private static final int ORACLE_TIMESTAMP_WITH_TIME_ZONE = -101;
    private static final int ORACLE_TIMESTAMP_WITH_TIME_LOCAL_ZONE = -102;
    private static final String ORACLE_DATE_TYPE_NAME = "DATE";

    /**
     * Maps a raw JDBC type code to a table from database type name to the code to use instead;
     * filled once in the static block and read only by X_mapColumnType.
     */
    private static Map<Integer, Map<String, Integer>> TYPE_MAPPINGS;

    /**
     * The cell text uses the remapped type but the A3 type comes from the raw code, so a TIMESTAMP
     * column with type name DATE is read as DATE text yet typed DATETIME.
     */
    public static TableCell createTableCell(int colIdx, int columnType, ResultSet resultSet, FormattingStrategy formattingStrategy) throws SQLException {
        return new TableCell(getStringData(colIdx, columnType, resultSet, formattingStrategy), convertJDBCTypeToA3Type(columnType));
    }

    /**
     * Uses 1-based JDBC column indexes and returns null for SQL NULL or for codes with no case.
     */
    public static String getStringData(int colIndex, int rawColumnType, ResultSet resultSet, FormattingStrategy formattingStrategy) throws SQLException {
        String returnValue = null;

        int columnType = X_mapColumnType(colIndex, rawColumnType, resultSet);

        // Get the detail for the column and store it as a string
        // - we can assume the column is of the correct type already
        // - if we can't get the required data use a null instead
        switch (columnType) {
            case Types.BIT:
            case Types.BOOLEAN:
            case Types.ARRAY:
            case Types.BIGINT:
            case Types.DECIMAL:
            case Types.REAL:
            case Types.NUMERIC:
            case Types.DATE:
            case Types.TINYINT:
            case Types.INTEGER:
            case Types.CHAR:
            case Types.VARCHAR:
            case Types.FLOAT:
            case Types.DOUBLE:
            case Types.LONGVARCHAR:
                returnValue = resultSet.getString(colIndex);
                break;
            case Types.SMALLINT:
                returnValue = resultSet.getString(colIndex);
                break;

            // Returns straight away, so the wasNull check below is not reached; a null object
            // gives null.
            case Types.STRUCT:
            case Types.OTHER:
                Object o2 = resultSet.getObject(colIndex);
                return o2 == null ? null : o2.toString();

            case Types.TIME:
                returnValue = resultSet.getString(colIndex);
                break;

            case Types.TIMESTAMP:
            case ORACLE_TIMESTAMP_WITH_TIME_ZONE:
            case ORACLE_TIMESTAMP_WITH_TIME_LOCAL_ZONE:
                Timestamp ts = resultSet.getTimestamp(colIndex);
                if (ts != null) {
                    returnValue = formattingStrategy.formatTimestamp(ts);
                }
                break;

            case Types.NVARCHAR:
            case Types.NCHAR:
                returnValue = resultSet.getNString(colIndex);
                break;

            case Types.BINARY:
            case Types.VARBINARY:
            case Types.LONGVARBINARY:
                byte[] bytes = resultSet.getBytes(colIndex);
                returnValue = formattingStrategy.formatBinary(bytes);
                break;

            case Types.BLOB:
                Blob blob = resultSet.getBlob(colIndex);
                if (blob != null) {
                    returnValue = formattingStrategy.formatBlob(blob);
                }
                break;

            case Types.CLOB:
            case Types.NCLOB:
                // NCLOB columns are fetched with getNClob; both kinds reach formatClob as a Clob.
                Clob clobToFormat = columnType == Types.CLOB ? resultSet.getClob(colIndex) : resultSet.getNClob(colIndex);
                if (clobToFormat != null) {
                    returnValue = formattingStrategy.formatClob(clobToFormat);
                }
                break;

            // Returns early like STRUCT, reading the whole XML value as a string.
            case Types.SQLXML:
                SQLXML xml = resultSet.getSQLXML(colIndex);
                return xml == null ? null : xml.getString();

            default:
                // do nothing

        }

        // wasNull reports on the last column read, so any value from the getters above is replaced
        // by null when the database value was SQL NULL.
        if (resultSet.wasNull()) {
            returnValue = null;
        }

        return returnValue;
    }

    /**
     * Looks up a name-based override for the raw code; e.g. raw TIMESTAMP with type name DATE
     * becomes Types.DATE and is then read by getString, while any other name or code passes
     * through unchanged. Metadata is queried only for codes that have a mapping.
     */
    private static int X_mapColumnType(int colIndex, int rawColumnType, ResultSet resultSet) throws SQLException {
        Map<String, Integer> mapping = TYPE_MAPPINGS.get(rawColumnType);
        if (mapping == null) {
            return rawColumnType;
        } else {
            String columnTypeName = resultSet.getMetaData().getColumnTypeName(colIndex);
            return mapping.containsKey(columnTypeName) ? mapping.get(columnTypeName) : rawColumnType;
        }
    }

    /**
     * ARRAY, JAVA_OBJECT, STRUCT, DATALINK, NULL, REF, OTHER, ROWID and SQLXML become OBJECT
     * before the switch; any code without a case, including BOOLEAN and the Oracle timestamp
     * codes, also becomes OBJECT.
     */
    public static Type convertJDBCTypeToA3Type(int jdbcType) {

        if (jdbcType == Types.ARRAY || jdbcType == Types.JAVA_OBJECT || jdbcType == Types.STRUCT || jdbcType == Types.DATALINK
                        || jdbcType == Types.NULL || jdbcType == Types.REF || jdbcType == Types.OTHER
                        || jdbcType == Types.ROWID || jdbcType == Types.SQLXML)
            return NativeTypes.OBJECT.getInstance();

        switch (jdbcType) {
        case Types.BIT:
            return NativeTypes.BOOLEAN.getInstance();
        case Types.DOUBLE:
        case Types.FLOAT:
        case Types.DECIMAL:
        case Types.NUMERIC:
            return NativeTypes.DOUBLE.getInstance();
        case Types.BINARY:
        case Types.BLOB:
        case Types.LONGVARBINARY:
        case Types.VARBINARY:
            return NativeTypes.BYTE_ARRAY.getInstance();
        case Types.REAL:
            return NativeTypes.FLOAT.getInstance();
        case Types.BIGINT:
            return NativeTypes.LONG.getInstance();
        case Types.TINYINT:
        case Types.SMALLINT:
        case Types.INTEGER:
            return NativeTypes.INT.getInstance();
        case Types.CHAR:
        case Types.CLOB:
        case Types.LONGVARCHAR:
        case Types.NCLOB:
        case Types.VARCHAR:
        case Types.NVARCHAR:
        case Types.NCHAR:
            return NativeTypes.STRING.getInstance();
        case Types.DATE:
        	return NativeTypes.DATE.getInstance();
        case Types.TIME:
            return NativeTypes.TIME.getInstance();
        case Types.TIMESTAMP:
            return NativeTypes.DATETIME.getInstance();
        default:
            return NativeTypes.OBJECT.getInstance();

        }
    }

    /**
     * Returns the A3Message with headers and rows from a FixedResultSet
     */
    public static A3Message getA3Message(final FixedResultSet rs) {
        // Builds a header holding one empty STRING field and a body with one child per row, named
        // "0", "1" and so on, each holding one field per column named after the column with its
        // value and A3 type. A null result set gives an empty body.
        final A3Message resultMessage = new A3Message();

        final DefaultMessage rFields = new DefaultMessage();
        final MessageField header = new MessageField("", "", NativeTypes.STRING.getInstance().getType());
        rFields.add(header);
        resultMessage.setHeader(rFields);

        final DefaultMessage rBody = new DefaultMessage();

        if(rs != null){
            for (int row = 0; row < rs.getRowCount(); row++) {

            	final DefaultMessage rRecords = new DefaultMessage();

                for (int col = 0; col < rs.getColumnCount(); col++) {

                    final Object value = rs.getValueAt(row, col);

                    final Type type = rs.getColumnType(col);
                    final MessageField record = new MessageField(rs.getColumnName(col), value, type.getType());
                    rRecords.add(record);
                }
                final MessageField spec = new MessageField(String.valueOf(row), rRecords);
                rBody.add(spec);
            }
        }
        resultMessage.setBody(rBody);
        return resultMessage;
    }

    static {
        /*
         * The SQL data type reported for an Oracle DATE column is TIMESTAMP, so a TIMESTAMP column
         * whose type name is DATE is mapped to the JDBC DATE type.
         */
        final Map<String, Integer> mappings = new HashMap<String, Integer>();
        mappings.put(ORACLE_DATE_TYPE_NAME, Types.DATE);
        // Both the outer and inner maps are unmodifiable, so the table cannot change after class
        // initialisation; the outer map is an anonymous HashMap subclass filled in its
        // initialiser.
        TYPE_MAPPINGS = Collections.unmodifiableMap(new HashMap<Integer, Map<String, Integer>>() {{
            put(Types.TIMESTAMP, Collections.unmodifiableMap(mappings));
        }});
    }

}
