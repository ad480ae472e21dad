package com.talnoro.ghTester.resources.sql;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.eventmonitor.JDBCMessageUtilities;
import com.talnoro.type.Type;

import java.sql.Types;

/**
 * Convert a message field node into a table model.
 */
public final class SQLSelectModelConvertor {

    /**
     * Set the model from the given message field node.
     *
     * @param newModel the model.
     * @param message  the message to render.
     */
    public static void setModelFromMessage(SQLSelectDataModel newModel, MessageFieldNode message) {
        // Only the first result set in the message is used. If there is none, the model is left
        // unchanged.
        MessageFieldNode resultSetNode = JDBCMessageUtilities.getFirstResultSetMessageNode(message);
        if (resultSetNode != null) {
            // Columns are set before rows are added, so rows are added against the column
            // structure from this header.
            setColumnStructure(resultSetNode, newModel);
            addRowsOfData(resultSetNode, newModel);
        }
    }

    /**
     * Set the column names for the model.
     *
     * @param resultSetNode the message field node representing the result set
     * @param newModel      the model to update.
     */
    private static void setColumnStructure(MessageFieldNode resultSetNode, SQLSelectDataModel newModel) {
        if (resultSetNode == null) {
            return;
        }
        MessageFieldNode headerNode = JDBCMessageUtilities.getHeaderMessageNode(resultSetNode);
        // With no header the columns are left as they were, but addRowsOfData is still called.
        if (headerNode != null) {
            String[] names = JDBCMessageUtilities.retrieveColumnNames(headerNode);
            String[] typesAsStrArr = JDBCMessageUtilities.retrieveColumnTypes(headerNode);
            Type[] types = convertTypesStringArrayToTypesArray(typesAsStrArr);
            newModel.setColumns(names, types);
        }
    }

    /**
     * Convert the column type names to types, by way of their JDBC types.
     *
     * @param typesAsStrArr the string array representation of the types
     * @return the types.
     */
    public static Type[] convertTypesStringArrayToTypesArray(String[] typesAsStrArr) {
        if (typesAsStrArr == null) {
            // A null type list gives an empty array, never null.
            return new Type[0];
        }
        int num = typesAsStrArr.length;
        Type[] types = new Type[num];
        for (int i = 0; i < num; i++) {
            // Each type name goes through a JDBC type code before becoming a Type. An unrecognised
            // name becomes Types.OTHER.
            types[i] = SQLActionUtils.convertJDBCTypeToA3Type(getSQLType(typesAsStrArr[i]));
        }
        return types;
    }

    /**
     * Add the rows of data to the table model.
     *
     * @param resultSetNode the message field node representing the result set
     * @param newModel      the model to update.
     */
    private static void addRowsOfData(MessageFieldNode resultSetNode, SQLSelectDataModel newModel) {
        Object[][] rowsOfDataValues = JDBCMessageUtilities.retrieveRowsOfData(resultSetNode);
        // Starts at -1 so the first row is created at index 0.
        int rowIndex = -1;
        for (Object[] rowValues : rowsOfDataValues) {
            rowIndex++;
            newModel.createNewRow(rowIndex, rowValues);
        }
    }

    /**
     * Map a SQL type name to its JDBC type code.
     *
     * @param datatypeStr the type name
     * @return the JDBC type code, {@link Types#OTHER} if not recognised
     */
    public static int getSQLType(String datatypeStr) {
        // A null name is treated as unrecognised.
        if (datatypeStr == null) {
            return Types.OTHER;
        } else if (datatypeStr.equals("BIT")) {
            return Types.BIT;
        } else if (datatypeStr.equals("TINYINT")) {
            return Types.TINYINT;
        } else if (datatypeStr.equals("SMALLINT")) {
            return Types.SMALLINT;
        } else if (datatypeStr.equals("INTEGER")) {
            return Types.INTEGER;
        } else if (datatypeStr.equals("BIGINT")) {
            return Types.BIGINT;
        } else if (datatypeStr.equals("FLOAT")) {
            return Types.FLOAT;
        } else if (datatypeStr.equals("REAL")) {
            return Types.REAL;
        } else if (datatypeStr.equals("DOUBLE")) {
            return Types.DOUBLE;
        } else if (datatypeStr.startsWith("NUMERIC")) {
            return Types.NUMERIC;
        } else if (datatypeStr.startsWith("DECIMAL")) {
            return Types.DECIMAL;
        } else if (datatypeStr.startsWith("CHAR")) {
            return Types.CHAR;
        } else if (datatypeStr.startsWith("VARCHAR")) {
            return Types.VARCHAR;
        } else if (datatypeStr.startsWith("LONGVARCHAR")) {
            return Types.LONGVARCHAR;
        } else if (datatypeStr.equals("DATE")) {
            return Types.DATE;
        } else if (datatypeStr.equals("TIME")) {
            return Types.TIME;
        } else if (datatypeStr.equals("TIMESTAMP")) {
            return Types.TIMESTAMP;
        } else if (datatypeStr.startsWith("BINARY")) {
            return Types.BINARY;
        } else if (datatypeStr.startsWith("VARBINARY")) {
            return Types.VARBINARY;
        } else if (datatypeStr.startsWith("LONGVARBINARY")) {
            return Types.LONGVARBINARY;
        } else if (datatypeStr.startsWith("BLOB")) {
            return Types.BLOB;
        } else if (datatypeStr.startsWith("CLOB")) {
            return Types.CLOB;
        } else if (datatypeStr.equals("REF CURSOR")) {
            // This returns the literal code -10 rather than a Types constant.
            return -10;
        } else if (datatypeStr.equals("STRUCT")) {
            return Types.OTHER;
        } else {
            return Types.OTHER;
        }
    }
}
