package com.talnoro.schema;

/** The definitions of a schema, found by ID. */
public class Definitions extends SchemaElement<Definition> {
}
