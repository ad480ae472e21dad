package com.talnoro.schema.mapping;

import com.talnoro.schema.Root;
import com.talnoro.schema.Schema;

/** What a schema is applied to a node with: the schema and root, and what happens to data it does not name. */
public class MappingParams {

	private final Schema m_schema;
	private final Root m_root;
	private boolean m_discardUnmatchedData;

	public MappingParams(final Schema schema, final Root root) {
		m_schema = schema;
		m_root = root;
	}

	/** The node's children that the schema does not name are dropped. */
	public MappingParams discardUnmatchedData() {
		m_discardUnmatchedData = true;
		return this;
	}

	public Schema getSchema() {
		return m_schema;
	}

	public Root getRoot() {
		return m_root;
	}

	public boolean isDiscardUnmatchedData() {
		return m_discardUnmatchedData;
	}
}
