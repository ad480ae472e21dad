package com.ibm.rational.rit.spi.schema.uri;

import com.ibm.rational.rit.spi.schema.SchemaBuilder;
import com.ibm.rational.rit.spi.schema.SchemaContext;

import java.net.URI;

/** A plug-in that builds the schema of the document at a URI. */
public interface URISchemaProvider {

	void build(URI uri, SchemaBuilder builder, SchemaContext context) throws Exception;
}
