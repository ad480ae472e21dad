package com.talnoro.ghTester.recordingstudio.ui.monitorview.dataset;

import java.util.List;
import java.util.Map;

/**
 * A container for Chunks that need to be rendered together. This container
 * can merge a list of wrapped chunks based on the given ChunkMergeStrategy.
 * 
 */
public class ContainerChunk extends Chunk {
    private final Map<String, List<String>> columnData;

    public ContainerChunk(List<Chunk> subChunks, final ChunkMergeStrategy<Chunk> combinationStrategy) {
        // Merging happens eagerly with the given strategy, and the sub-chunks themselves are not
        // kept.
        this.columnData = combinationStrategy.merge(subChunks).getColumnData();
    }

    @Override
    public Map<String, List<String>> getColumnData() {
        return columnData;
    }
}
