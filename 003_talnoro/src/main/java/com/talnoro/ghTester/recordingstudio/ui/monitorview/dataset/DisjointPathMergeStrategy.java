package com.talnoro.ghTester.recordingstudio.ui.monitorview.dataset;

import com.talnoro.a3.path.IPathSegment;
import com.talnoro.a3.path.PathBuilder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A DisjointStrategy for combining PathChunks into a single Chunk. 
 * This merge strategy groups PathChunks by their path with all occurrence
 * indices reset to zero, stacks the chunks of each group, and then removes
 * duplicate columns between the stacked groups.
 */
public class DisjointPathMergeStrategy implements ChunkMergeStrategy<PathChunk> {
    private static final ChunkMergeStrategy<Chunk> STACKING_STRATEGY = new DisjointMergeStrategy();
    private static final ChunkMergeStrategy<Chunk> DUPLICATE_COLUMNS_STRATEGY = RemoveDuplicateColumnNamesStrategy.INSTANCE;

    @Override
    public Chunk merge(List<? extends PathChunk> chunks) {
        // Resetting occurrence indices puts repeated occurrences of one element, e.g. item[0] and
        // item[1], into the same group.
        Map<List<IPathSegment>, List<Chunk>> groupedByPath = groupByChunksPath(chunks);

        // Stack the chunks of similar path.
        List<Chunk> chunkedByPath = new ArrayList<>();
        for (List<Chunk> chunkGroup : groupedByPath.values()) {
            // Each group becomes one chunk in which every occurrence is stacked as further rows.
            chunkedByPath.add(STACKING_STRATEGY.merge(chunkGroup));
        }

        // Remove any duplicate columns between the stacked chunks.
        return DUPLICATE_COLUMNS_STRATEGY.merge(chunkedByPath);
    }

    /*
     * Groups path chunks by their path with every occurrence index replaced
     * by zero, keeping the order in which the groups are first seen.
     */
    private Map<List<IPathSegment>, List<Chunk>> groupByChunksPath(List<? extends PathChunk> chunks) {
        // Insertion order keeps the groups, and so the merged columns, in the order the paths are
        // first seen.
        Map<List<IPathSegment>, List<Chunk>> chunksByPath = new LinkedHashMap<>();
        for (PathChunk chunk : chunks) {
            List<IPathSegment> path = chunk.getPath();
            // The zeroed path is used as a map key, so grouping relies on List equality of the
            // built segments.
            List<IPathSegment> zeroOccurrencePath = new PathBuilder(path).replaceAllOccurrences(0).build();

            List<Chunk> chunkGroup = chunksByPath.get(zeroOccurrencePath);
            if (chunkGroup == null) {
                chunkGroup = new ArrayList<>();
                chunksByPath.put(zeroOccurrencePath, chunkGroup);
            }
            chunkGroup.add(chunk);
        }
        return chunksByPath;
    }
}
