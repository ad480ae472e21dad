package com.talnoro.schema.refresh;

import com.talnoro.schema.SchemaProvider;
import com.talnoro.schema.SchemaSource;
import com.talnoro.schema.SchemaWarningHandler;
import com.talnoro.schema.StaticSchemaProvider;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Builds the schemas of some sources again, in the background, with progress. Only stale sources
 * are built unless the refresh is forced. {@link Builder} says which sources, and runs it.
 */
public final class SchemaRefreshJob extends Job {

	/** Says which schemas to build again, then runs the job and waits for it. */
	public static final class Builder {
		private final SchemaProvider m_provider;
		private final Set<String> m_sourceIds = new LinkedHashSet<String>();
		private boolean m_force;
		private Component m_parent;

		public Builder(final SchemaProvider provider) {
			m_provider = provider;
		}

		public Builder sourceIds(final Collection<String> sourceIds) {
			m_sourceIds.addAll(sourceIds);
			return this;
		}

		public Builder source(final SchemaSource source) {
			m_sourceIds.add(source.getID());
			return this;
		}

		/** Builds the source of the schema of that name. */
		public Builder schemaName(final String schemaName) {
			final SchemaSource source = m_provider.getSourceForSchemaName(schemaName);
			m_sourceIds.add(source != null ? source.getID() : schemaName);
			return this;
		}

		/** @param force true to build the schemas even if their sources are not stale */
		public Builder force(final boolean force) {
			m_force = force;
			return this;
		}

		/** @param parent the component that the refresh is done for, or null */
		public Builder parent(final Component parent) {
			m_parent = parent;
			return this;
		}

		/** Runs the job and waits for it to end. @return what went wrong, without failing */
		public SchemaWarningHandler execute() {
			final SchemaRefreshJob job = new SchemaRefreshJob(m_provider, new ArrayList<String>(m_sourceIds), m_force);
			job.setUser(m_parent != null);
			job.schedule();
			try {
				job.join();
			} catch (final InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			return job.m_warnings;
		}
	}

	private final SchemaProvider m_provider;
	private final List<String> m_sourceIds;
	private final boolean m_force;
	private volatile SchemaWarningHandler m_warnings = new SchemaWarningHandler(null);

	private SchemaRefreshJob(final SchemaProvider provider, final List<String> sourceIds, final boolean force) {
		super("Rebuilding schemas");
		m_provider = provider != null ? provider : StaticSchemaProvider.getSchemaProvider();
		m_sourceIds = sourceIds;
		m_force = force;
	}

	@Override
	protected IStatus run(final IProgressMonitor monitor) {
		final SchemaWarningHandler handler = new SchemaWarningHandler(monitor);
		m_warnings = handler;
		monitor.beginTask(getName(), m_sourceIds.size());
		try {
			for (final String id : m_sourceIds) {
				if (monitor.isCanceled()) {
					return Status.CANCEL_STATUS;
				}
				final SchemaSource source = m_provider.getSource(id);
				if (source != null && (m_force || source.isNeedsRefresh())) {
					monitor.subTask(source.getDisplayName());
					source.setStale();
					m_provider.getSchema(id, handler);
				}
				monitor.worked(1);
			}
		} finally {
			monitor.done();
		}
		if (!handler.toString().isEmpty()) {
			Logger.getLogger(SchemaRefreshJob.class.getName()).log(Level.WARNING, handler.toString());
		}
		return Status.OK_STATUS;
	}
}
