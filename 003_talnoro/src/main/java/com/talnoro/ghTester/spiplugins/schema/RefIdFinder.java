package com.talnoro.ghTester.spiplugins.schema;

import com.ibm.rational.rit.spi.common.type.JavaTypes;
import com.ibm.rational.rit.spi.common.type.Type;
import com.ibm.rational.rit.spi.common.type.TypeReference;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/*
 * Utility class to guarantee uniqueness of ids in a3 schema and provide a lookup mechanism
 * (indexed by TypeReference). Also provides a convenience method to "build" any SchemaBuilder
 * based TypeReference not yet built for storage and retrieval in this store.
 */
class RefIdFinder {

    /**
     * ids keeps every id unique across all types. types maps each Type or TypeReference object to
     * its id.
     */
    private final Set<String> ids;
    private final Map<Object, String> types;

    public RefIdFinder() {
        ids = new HashSet<>();
        types = new HashMap<>();

        /*
         * Enter all the built-in Java types
         * '#' prefix is the convention for pre-defined types
         */

        for (JavaTypes type : JavaTypes.values()) {
            // Each built-in gets "#" plus its native name, keyed by the JavaTypes constant so
            // lookup(Type) finds it.
            String nativeId = "#" + SimpleTypeBuilderImpl.mapToNativeTypeName(type);

            ids.add(nativeId);
            types.put(type, nativeId);
        }
    }

    public void store(String id, TypeReference type) {
        // Both the id and the type must be new. A type already present is rejected even under a
        // different id.
        if (ids.contains(id)) {
            throw new IllegalArgumentException("id already exists: " + id);
        }
        else if (types.containsKey(type)) {
            throw new IllegalArgumentException("type already exists: " + id);
        }
        else {
            ids.add(id);
            types.put(type, id);
        }
    }

    /*
     * Looks "built" references already in types map. If not there checks if it's a
     * ComplexTypeBuilderImpl or SimpleTypeBuilderImpl instance and builds it right away
     * as it's needed. Any other TypeReference instance is unrecognised.
     */
    public String lookup(TypeReference type) {
        if (type == null) {
            throw new IllegalArgumentException("type must not be null");
        }
        else {
            // HashMap lookup, so matching depends on the key objects' equals and hashCode.
            String id = types.get(type);

            if (id != null) {
                return id;
            }
            else {

				/*
                 * Type hasn't been stored hence not built yet, let's check again it's missing in case
				 * the type being looked up is a ComplexTypeBuilderImpl or a SimpleTypeBuilderImpl instance
				 * - if one of them is the case we should find it in types once built
				 */

                if (type instanceof ComplexTypeBuilderImpl) {
                    ((ComplexTypeBuilderImpl)type).buildDefinition(this);
                    // buildDefinition stores the type during its build, so this second lookup
                    // finds it.
                    id = types.get(type);

                    if (id != null) {
                        return id;
                    }
                }

                if (type instanceof SimpleTypeBuilderImpl) {
                    ((SimpleTypeBuilderImpl)type).buildScalar(this);
                    id = types.get(type);

                    if (id != null) {
                        return id;
                    }
                }

                // lookup never returns null; an unresolved reference always throws.
                throw new IllegalArgumentException("Unknown type reference: " + type.getNamespace()
                        + " : " + type.getName());
            }
        }
    }

    /**
     * Plain Types are never built here. Only the JavaTypes registered in the constructor or
     * objects passed to store resolve.
     */
    public String lookup(Type type) {
        if (type == null) {
            throw new IllegalArgumentException("type must not be null");
        }
        else {
            String id = types.get(type);

            if (id != null) {
                return id;
            }
            else {
                throw new IllegalArgumentException("Unknown type: " + type);
            }
        }
    }

    /**
     * Anything that is not a TypeReference is cast to Type, so any other class throws
     * ClassCastException. null reaches lookup(Type) and throws IllegalArgumentException.
     */
    public String lookup(Object type) {
        if (type instanceof TypeReference) {
            return lookup((TypeReference)type);
        }
        else {
            return lookup((Type)type);
        }
    }
}
