package com.talnoro.schema;

import com.talnoro.config.SimpleXMLConfig;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

import java.io.InputStream;
import java.net.URL;

/**
 * Reads a saved schema (as {@link Schema#saveState(Schema, SimpleXMLConfig)} writes it) from a
 * URL, such as the status server of the workbench that runs a performance test.
 */
public class SchemaExtractor extends Job {

	private final URL m_url;
	private volatile Schema m_schema;

	public SchemaExtractor(final URL url) {
		super("Schema " + url);
		m_url = url;
		setSystem(true);
	}

	@Override
	protected IStatus run(final IProgressMonitor monitor) {
		try (InputStream in = m_url.openStream()) {
			m_schema = Schema.restoreState(SimpleXMLConfig.create(in));
			return Status.OK_STATUS;
		} catch (final Exception e) {
			return new Status(IStatus.WARNING, "com.talnoro.schema", "Cannot read the schema at " + m_url, e);
		}
	}

	/** @return the schema read, or null when the job has not finished or could not read it */
	public Schema getSchema() {
		return m_schema;
	}
}
