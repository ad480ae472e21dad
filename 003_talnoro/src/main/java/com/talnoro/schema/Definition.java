package com.talnoro.schema;

/**
 * A complex type of a schema: its ID is what fields and roots refer to, its children are its
 * fields, and minChild/maxChild bound how many fields a message holds (-1: no limit).
 */
public class Definition extends SchemaElement<AssocDef> {

	/** @return the first field whose meta type is that value, or null */
	public AssocDef getChildByMetaInfo(final String metaType) {
		for (final AssocDef child : getChildrenRO()) {
			if (metaType != null && metaType.equals(child.getMetaType())) {
				return child;
			}
		}
		return null;
	}
}
