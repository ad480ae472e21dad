package com.talnoro.schema.schemaCollection.gui.uriSelector;

/**
 * What a registry (such as a UDDI or service registry resource manager) adds to the schema
 * location selector: the way to pick a schema from that registry.
 */
public interface ISchemaSelectorExtension {
}
