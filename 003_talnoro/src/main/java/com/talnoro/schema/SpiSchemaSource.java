package com.talnoro.schema;

/** A schema source that a schema provider plug-in (SPI) contributes. */
public interface SpiSchemaSource extends SchemaSource {

	/** @return the name of the plug-in's schema provider */
	String getProviderName();
}
