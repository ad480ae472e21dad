package com.talnoro.schema;

import com.talnoro.schema.spi.xsd.internal.AnalysisContext;

import org.eclipse.core.runtime.IProgressMonitor;

/** An external schema source whose document can be analysed, its problems going to the context's results. */
public interface AnalyseSchemaSource extends ExternalSchemaSource {

	/** Reads the document again and reports what the context asks for. */
	void analyseSource(AnalysisContext context, IProgressMonitor monitor);
}
