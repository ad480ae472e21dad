package com.talnoro.schema;

import com.talnoro.a3.a3core.MessageFormatter;

import java.net.URI;

/** A schema source that builds its schema in {@link #refreshSchema(SchemaWarningHandler)}. */
public abstract class AbstractSchemaSource implements SchemaSource {

	private final String m_id;
	private volatile boolean m_needsRefresh = true;
	private volatile boolean m_cancelled;
	private String m_displayName;
	private URI m_uri;
	/** the path of the group that the source is shown in */
	protected String groupingPath = "";

	protected AbstractSchemaSource(final String id) {
		m_id = id;
	}

	@Override
	public String getID() {
		return m_id;
	}

	@Override
	public String getDisplayName() {
		return m_displayName == null ? m_id : m_displayName;
	}

	public void setDisplayName(final String displayName) {
		m_displayName = displayName;
	}

	@Override
	public String getGroupingPath() {
		return groupingPath;
	}

	@Override
	public LocationType getSourceType() {
		return LocationType.FILE;
	}

	@Override
	public URI getURI() {
		return m_uri;
	}

	public void setURI(final URI uri) {
		m_uri = uri;
	}

	@Override
	public String getInlineSource() {
		return null;
	}

	@Override
	public boolean isNeedsRefresh() {
		return m_needsRefresh;
	}

	@Override
	public void setNeedsRefresh(final boolean needsRefresh) {
		m_needsRefresh = needsRefresh;
	}

	@Override
	public Schema refresh(final SchemaWarningHandler warningHandler) throws Exception {
		m_cancelled = false;
		final Schema schema = refreshSchema(warningHandler);
		if (schema != null && schema.getName() == null) {
			schema.setName(m_id);
		}
		m_needsRefresh = false;
		return schema;
	}

	/** @return the schema built from the source */
	protected abstract Schema refreshSchema(SchemaWarningHandler handler) throws Exception;

	@Override
	public void setAsCancelRefresh() {
		m_cancelled = true;
	}

	@Override
	public boolean isRefreshCancelled() {
		return m_cancelled;
	}

	/** @return the meta type that a field's meta information stands for; by default itself */
	public String convertMetaType(final String metaInfo) {
		return metaInfo;
	}

	/** @return the formatter of the messages of this schema, or null for the type's own */
	public MessageFormatter getMessageFormatter() {
		return null;
	}

	@Override
	public String toString() {
		return getDisplayName();
	}
}
