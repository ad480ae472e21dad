package com.talnoro.ghTester.schema;

/** Interface for classes which
 *  map resource IDs to the IDs used for schema
 *  sources.
 *
 */
public interface SchemaSourceIDMapper {

    /** Returns true if this mapper regards the argument to be one of its schema source IDs.
     *
     * @param schemaSourceID the schema source ID to test.
     * @return whether the ID is mapped by this mapper.
     */
    boolean isSchemaSourceID(String schemaSourceID);

    /** Get a schema source ID from an internal ID (ie. a Resource ID)
     * @param resourceID the resource ID
     * @return the corresponding schema source ID.
     */
    String getSchemaSourceID(String resourceID);

    /** Get an internal ID (ie. a resource ID) from a schema source ID
     * @param schemaSourceID the schema source ID
     * @return the corresponding internal ID.
     */
    String getItemID(String schemaSourceID);
}
