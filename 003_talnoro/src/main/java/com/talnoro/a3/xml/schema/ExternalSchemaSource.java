package com.talnoro.a3.xml.schema;

import com.talnoro.problems.Problem;
import com.talnoro.problems.SimpleProblem;
import com.talnoro.schema.SchemaWarningHandler;
import com.talnoro.schema.spi.xsd.internal.AnalysisContext;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * A schema source read from a document outside the program, a file or a URL, that
 * {@link #getURI()} names, as {@link com.talnoro.schema.ExternalSchemaSource} is; the schema
 * analysis reads that document again.
 */
public interface ExternalSchemaSource extends com.talnoro.schema.ExternalSchemaSource {

	/**
	 * Reads the document again into a schema. When the analysis checks the schema's validity, the
	 * failure to read it is a problem; when it checks what is supported, so is each warning and
	 * note of the reading.
	 */
	default void analyseSchemaSource(final AnalysisContext context, final IProgressMonitor monitor) {
		final SchemaWarningHandler handler = new SchemaWarningHandler(monitor);
		final String type = getType() == null ? null : getType().getDisplayName();
		try {
			refresh(handler);
		} catch (final Exception e) {
			if (context.isSchemaValidity()) {
				context.getResults().addProblem(new SimpleProblem(String.valueOf(e.getMessage()), Problem.ERROR, getDisplayName(), type, e));
			}
		}
		for (final SchemaWarningHandler.Entry entry : handler.getEntries()) {
			final boolean error = entry.getSeverity() == SchemaWarningHandler.Entry.Severity.ERROR;
			if (error ? context.isSchemaValidity() : context.isSchemaSupport()) {
				final int level = error ? Problem.ERROR
						: entry.getSeverity() == SchemaWarningHandler.Entry.Severity.WARNING ? Problem.WARNING : Problem.INFO;
				context.getResults().addProblem(new SimpleProblem(entry.getMessage(), level, getDisplayName(), type, entry.getCause()));
			}
		}
	}
}
