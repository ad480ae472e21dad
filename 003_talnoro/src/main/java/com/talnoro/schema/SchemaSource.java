package com.talnoro.schema;

import java.net.URI;

/**
 * Where a schema comes from: a file or URL, a live system, or a resource of the program. The
 * provider asks it to {@link #refresh(SchemaWarningHandler)} when it needs the schema.
 */
public interface SchemaSource {

	Class<SchemaSource> EXTENSION_POINT_ID = SchemaSource.class;

	String getID();

	String getDisplayName();

	/** @return the path of the group that the source is shown in; "" for none */
	String getGroupingPath();

	/** @return where the source reads its schema from */
	LocationType getSourceType();

	SchemaType getType();

	/** @return where the schema is read from, or null */
	URI getURI();

	/** @return the schema text itself for an inline source, else null */
	String getInlineSource();

	boolean isNeedsRefresh();

	void setNeedsRefresh(boolean needsRefresh);

	/** Builds the schema again from its source. */
	Schema refresh(SchemaWarningHandler warningHandler) throws Exception;

	/** Asks a refresh that is running to stop. */
	void setAsCancelRefresh();

	boolean isRefreshCancelled();

	/** Marks the schema out of date, so that the next request builds it again. */
	default void setStale() {
		setNeedsRefresh(true);
	}

	/** @return true when performance test engines need this schema pushed to them */
	default boolean pushOnPerformanceTest() {
		return false;
	}
}
