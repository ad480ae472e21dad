/*
 * Stands in as a schema source that holds only an identifier, so a provider can register a source
 * for an ID it cannot otherwise resolve. Apart from the ID and a fixed FILE location type, every
 * query returns null, an empty string or false, and the setters do nothing.
 */
package com.talnoro.ghTester.performance;

import com.talnoro.fieldactions.FieldAction;
import com.talnoro.node.INode;
import com.talnoro.schema.LocationType;
import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaSource;
import com.talnoro.schema.SchemaType;
import com.talnoro.schema.SchemaWarningHandler;

import java.net.URI;

class DummySchemaSource implements SchemaSource{
	
	/**
	 * Set once by the constructor and returned unchanged by getID.
	 */
	private final String m_id;

	DummySchemaSource(String id) {
		m_id = id;
	}

	@Override
	public String getID() {
		return m_id;
	}

	public String convertMetaInfo(String metaInfo) {
		return metaInfo;
	}

	@Override
	public String getDisplayName() {
		return "";
	}

	public String getGroupingPath() {
		return "";
	}

	public FieldAction getPreEditFieldAction(FieldAction preEditFieldAction) {
		return null;
	}

	@Override
	public LocationType getSourceType() {
		// Reported as a file source, although the URI and inline source are both null.
		return LocationType.FILE;
	}

	@Override
	public SchemaType getType() {
		return null;
	}

	@Override
	public URI getURI() {
		return null;
	}

	public boolean isFieldActionSupported(INode<?> node, String fieldActionType) {
		return false;
	}

	public boolean isNeedsRefresh() {
		return false;
	}

	/**
	 * Never rebuilds a schema and always returns null, so the provider's own cache has to supply
	 * the schema.
	 */
	public Schema refresh(SchemaWarningHandler warningHandler) throws Exception {
		return null;
	}

	@Override
	public void setNeedsRefresh(boolean needsRefresh) {
	}

	@Override
	public String getInlineSource() {
		return null;
	}

	public void setAsCancelRefresh() {			
	}

	public boolean isRefreshCancelled() {
		return false;
	}

}
