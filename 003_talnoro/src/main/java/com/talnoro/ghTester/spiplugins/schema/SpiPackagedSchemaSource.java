/*
 * Represents one schema reachable at a URI and built on demand by a URISchemaProvider.
 * refreshSchema creates an empty Schema named after the source ID and tagged with that ID under
 * SPI_SCHEMA_NAME. It lets the provider fill a SchemaBuilderImpl through a SpiSchemaLog context,
 * then copies the builder's content into the schema. Sources compare by their fixed sort order.
 */
package com.talnoro.ghTester.spiplugins.schema;

import com.talnoro.schema.AbstractSchemaSource;
import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaElementFactory;
import com.talnoro.schema.SchemaProperty;
import com.talnoro.schema.SchemaSource;
import com.talnoro.schema.SchemaType;
import com.talnoro.schema.SchemaWarningHandler;
import com.talnoro.schema.SpiSchemaSource;
import com.ibm.rational.rit.spi.schema.SchemaContext;
import com.ibm.rational.rit.spi.schema.uri.URISchemaProvider;

import java.net.URI;

/**
 * Representation of a SPI schema source.
 *
 */
public class SpiPackagedSchemaSource extends AbstractSchemaSource implements Comparable<SchemaSource>,SpiSchemaSource{
    private final SchemaType schemaType;
    private final String schemaProviderName;
    private final int sortOrder;
    private final URI uri;

    private final URISchemaProvider sworker;


    public SpiPackagedSchemaSource(final String schemaProviderName, final String id, final URI uri, final URISchemaProvider sworker, final int sortOrder, final SchemaType schemaType, final String path) {
        super(id);
        this.schemaProviderName = schemaProviderName;
        this.uri = uri;
        this.sworker = sworker;
        this.sortOrder = sortOrder;
        this.schemaType = schemaType;
        // groupingPath is inherited from AbstractSchemaSource rather than declared here.
        this.groupingPath = path;

        setDisplayName(id);
    }

    @Override
    public SchemaType getType() {
        return this.schemaType;
    }

    @Override
    public String getProviderName() {
        return this.schemaProviderName;
    }

    @Override
    public int compareTo(SchemaSource o) {
        final int a = this.sortOrder;
        // The cast assumes the other source is also of this class; any other SchemaSource raises
        // ClassCastException.
        final int b = ((SpiPackagedSchemaSource)o).sortOrder;
        // Comparing rather than subtracting avoids int overflow: sortOrder MIN_VALUE against 1
        // yields -1 here, where a subtraction would wrap to a positive number.
        return a == b ? 0 : a < b ? -1 : 1;
    }

    @Override
    protected Schema refreshSchema(final SchemaWarningHandler warningHandler) throws Exception {
        final String title = getID();
        final Schema schema = SchemaElementFactory.createSchema();
        schema.setName(title);
        schema.addProperty(new SchemaProperty("SPI_SCHEMA_NAME", title));

        final SchemaBuilderImpl builder = new SchemaBuilderImpl();
        final SchemaContext context = new SpiSchemaLog(schema, warningHandler);

        // Cancellation is checked once, before the provider starts; a cancel during its work is
        // seen only through the context.
        if( warningHandler.isCanceled()) {
            throw new RuntimeException("Cancelled");
        }
        this.sworker.build(this.uri, builder, context);
        // Copying into the schema happens only after the provider has returned, so every type it
        // added is included.
        builder.build(schema);
        // The URI is recorded only after a successful build; an exception from the provider or
        // build leaves it unset.
        super.setURI(this.uri);

        return schema;
    }
}
