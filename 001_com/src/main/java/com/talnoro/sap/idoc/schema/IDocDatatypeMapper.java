/*
 * Translates between IDoc datatypes and native Types in both directions. mapToType switches on the
 * datatype, and mapToScalarId prefixes its result with "#". mapFromScalarId reverses this: it
 * converts a scalar ID to a Type and looks that Type up in a fixed table.
 */
package com.talnoro.sap.idoc.schema;

import com.talnoro.schema.AssocDef;
import com.talnoro.type.NativeTypes;
import com.talnoro.type.Type;
import com.sap.conn.idoc.IDocDatatype;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class IDocDatatypeMapper {
    /**
     * This table is not the exact inverse of mapToType. NUMERIC maps forward to LONG, but LONG
     * maps back to INTEGER. DATETIME, which mapToType never returns, maps back to DATE.
     */
    private static Map<Type, IDocDatatype> typeMap = Collections.unmodifiableMap(new HashMap<Type, IDocDatatype>() {
        {
            put(NativeTypes.BYTE.getInstance(),     IDocDatatype.BINARY);
            put(NativeTypes.DATE.getInstance(),     IDocDatatype.DATE);
            put(NativeTypes.DOUBLE.getInstance(),   IDocDatatype.DECIMAL);
            put(NativeTypes.LONG.getInstance(),     IDocDatatype.INTEGER);
            put(NativeTypes.STRING.getInstance(),   IDocDatatype.STRING);
            put(NativeTypes.TIME.getInstance(),     IDocDatatype.TIME);
            put(NativeTypes.DATETIME.getInstance(), IDocDatatype.DATE);
        }
    });

    public static Type mapToType(IDocDatatype dataType) {
        switch (dataType) {
            case STRING:
                return NativeTypes.STRING.getInstance();
            case NUMERIC:
                return NativeTypes.LONG.getInstance();      // numeric values are treated as longs
            case INTEGER:
                return NativeTypes.LONG.getInstance();
            case DECIMAL:
                return NativeTypes.DOUBLE.getInstance();
            case DATE:
                return NativeTypes.DATE.getInstance();
            case TIME:
                return NativeTypes.TIME.getInstance();
            case BINARY:
                return NativeTypes.BYTE.getInstance();
        }
        // Reached for any IDocDatatype constant the switch does not list.
        throw new IllegalArgumentException("Unsupported IDoc Datatpye: " + dataType.name());
    }

    public static String mapToScalarId(IDocDatatype dataType) {
        // For example, STRING becomes "#" followed by the name of the native STRING type.
        return "#" + mapToType(dataType).getName();
    }

    /**
     * Returns null when the converted Type is not a key of typeMap.
     */
    public static IDocDatatype mapFromScalarId(String scalarId) {
        final Type type = AssocDef.convertSchemaTypeToPrimitive(scalarId);
        return typeMap.get(type);
    }
}
