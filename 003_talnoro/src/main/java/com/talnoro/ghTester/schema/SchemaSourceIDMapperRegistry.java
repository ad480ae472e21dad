package com.talnoro.ghTester.schema;

import com.talnoro.schema.SchemaType;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** A registry used to provide instances of {@link SchemaSourceIDMapper} implementations
 *  for schema types.
 *
 */
public class SchemaSourceIDMapperRegistry {

    private static final Map<SchemaType, SchemaSourceIDMapper> MAPPERS =
        Collections.synchronizedMap(new HashMap<SchemaType, SchemaSourceIDMapper>());

    /** Get a mapper from a schema type.
     *
     * @param schemaType the schema type to get the mapper for.
     *
     * @return the mapper registered for the schema (never null).
     */
    public static SchemaSourceIDMapper get(final SchemaType schemaType) {
        // Types with no registered mapper fall back to the identity mapper, so the result is never
        // null.
        SchemaSourceIDMapper generator = MAPPERS.get(schemaType);
        if(generator == null) {
            generator = IdentitySchemaSourceIDMapper.INSTANCE;
        }
        return generator;
    }

    /** Get the mapper that recognises the schema source ID.
     *
     * @param schemaSourceId the schema source id to find the mapper for.
     *
     * @return the matching mapper, or the identity mapper if none matches.
     */
    public static SchemaSourceIDMapper getFromSourceID(final String schemaSourceId) {
        // Iteration follows HashMap order, so if several mappers claim the id, which one is
        // returned is not defined.
        for(final SchemaSourceIDMapper mapper : MAPPERS.values()) {
            if(mapper.isSchemaSourceID(schemaSourceId)) {
                return mapper;
            }
        }
        return IdentitySchemaSourceIDMapper.INSTANCE;
    }

    /** Registers an mapper for a schema type.
     *
     * @param schemaType the type of schema to register the  mapper for.
     * @param generator the mapper to register.
     */
    public static void register(final SchemaType schemaType,
                                final SchemaSourceIDMapper generator) {
        // Registering again for the same type replaces the earlier mapper.
        MAPPERS.put(schemaType, generator);
    }
}
