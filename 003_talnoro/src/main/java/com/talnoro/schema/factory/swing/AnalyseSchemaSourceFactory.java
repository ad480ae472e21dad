package com.talnoro.schema.factory.swing;

/** A schema source factory whose sources are {@link com.talnoro.schema.AnalyseSchemaSource}s, which the schema editor offers to analyse. */
public interface AnalyseSchemaSourceFactory {
}
