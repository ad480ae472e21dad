package com.talnoro.ghTester.recordingstudio.ui.monitorview.dataset;

import com.talnoro.a3.path.IPathSegment;

import java.util.List;
import java.util.Map;

/**
 * A chunk representing the assembly of many PathChunks and as such 
 * uses the DisjointPathMergeStrategy to merge them and present
 * that data.
 *
 */
public class BranchPathChunk extends PathChunk {
    private final Map<String, List<String>> columnData;

    public BranchPathChunk(List<? extends PathChunk> subChunks, final List<? extends IPathSegment> path) {
        super(path);
        // Sub-chunks are merged once, here. Later changes to them do not show in this chunk's
        // data.
        columnData = new DisjointPathMergeStrategy().merge(subChunks).getColumnData();
    }

    @Override
    public Map<String, List<String>> getColumnData() {
        return columnData;
    }
}
