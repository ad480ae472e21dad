/*
 * Wraps another schema source and keeps the schema it last built, so repeated refresh calls return
 * the same object until this wrapper or the wrapped source is marked as needing a refresh. Every
 * other call, for identity, type, location or cancellation, goes straight to the wrapped source.
 */
package com.talnoro.schema;

import java.net.URI;

/**
 * Keeps the schema that a source built, and builds it again only once the source is stale.
 */
public class CachingSchemaSource implements SchemaSource {

	private final SchemaSource m_source;
	private Schema m_schema;
	/**
	 * Starts true so the first refresh builds; it is cleared only after the wrapped refresh
	 * returns without throwing.
	 */
	private volatile boolean m_needsRefresh = true;

	public CachingSchemaSource(final SchemaSource source) {
		m_source = source;
	}

	/** @return the source that a caching source wraps, else the source itself */
	public static SchemaSource getSchemaSource(final SchemaSource source) {
		// Unwraps one level only: a caching source that wraps another caching source gives back
		// the inner wrapper.
		return source instanceof CachingSchemaSource ? ((CachingSchemaSource) source).m_source : source;
	}

	@Override
	public synchronized Schema refresh(final SchemaWarningHandler warningHandler) throws Exception {
		// Rebuilds when nothing is cached (including after a build that returned null), when this
		// wrapper is stale, or when the wrapped source is stale. The method is synchronized, so
		// concurrent callers get one build. If the wrapped refresh throws, the cached schema and
		// the flag stay as they were.
		if (m_schema == null || m_needsRefresh || m_source.isNeedsRefresh()) {
			m_schema = m_source.refresh(warningHandler);
			m_needsRefresh = false;
		}
		return m_schema;
	}

	@Override
	public boolean isNeedsRefresh() {
		return m_needsRefresh || m_source.isNeedsRefresh();
	}

	@Override
	public void setNeedsRefresh(final boolean needsRefresh) {
		m_needsRefresh = needsRefresh;
		// The flag is passed on as well, so the wrapper and the wrapped source report the same
		// state afterwards.
		m_source.setNeedsRefresh(needsRefresh);
	}

	@Override
	public String getID() {
		return m_source.getID();
	}

	@Override
	public String getDisplayName() {
		return m_source.getDisplayName();
	}

	@Override
	public String getGroupingPath() {
		return m_source.getGroupingPath();
	}

	@Override
	public LocationType getSourceType() {
		return m_source.getSourceType();
	}

	@Override
	public SchemaType getType() {
		return m_source.getType();
	}

	@Override
	public URI getURI() {
		return m_source.getURI();
	}

	@Override
	public String getInlineSource() {
		return m_source.getInlineSource();
	}

	@Override
	public void setAsCancelRefresh() {
		m_source.setAsCancelRefresh();
	}

	@Override
	public boolean isRefreshCancelled() {
		return m_source.isRefreshCancelled();
	}

	@Override
	public boolean pushOnPerformanceTest() {
		return m_source.pushOnPerformanceTest();
	}

	@Override
	public String toString() {
		return m_source.toString();
	}
}
