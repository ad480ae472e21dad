/*
 * Wraps a single cell, one column holding one row, tagged with the path handed to PathChunk.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview.dataset;

import com.talnoro.a3.path.IPathSegment;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * A simple chunk containing only a path and a column value pair.
 * 
 */
public final class LeafPathChunk extends PathChunk {
    private final String columnName;
    private final String value;

    public LeafPathChunk(final String columnName, final String value, final List<IPathSegment> path) {
        super(path);
        this.columnName = columnName;
        this.value = value;
    }

    @Override
    public Map<String, List<String>> getColumnData() {
        // A new immutable map is built on each call; a null value gives a one-row column holding
        // null.
        return Collections.singletonMap(columnName, Collections.singletonList(value));
    }
}
