package com.talnoro.ghTester.recordingstudio.ui.monitorview.dataset;

import java.util.List;

/**
 * A ChunkMergeStrategy defines an algorithm for merging a list of Chunks of a certain type into a
 * single Chunk. How the Chunks are merged is based on the information available within each chunk,
 * and its implementation.
 * <p>
 * Implementations must be stateless.
 *
 * @param <T> The subclass of Chunk that this strategy consumes, and produces.
 */
public interface ChunkMergeStrategy<T extends Chunk> {

	/**
	 * Attempts to merge some Chunks of the same type into a single Chunk, using the information
	 * available in each Chunk and the implementation of this strategy.
	 *
	 * @param chunks A list of Chunks to merge.
	 * @return The merged Chunks.
	 */
	Chunk merge(List<? extends T> chunks);
}
