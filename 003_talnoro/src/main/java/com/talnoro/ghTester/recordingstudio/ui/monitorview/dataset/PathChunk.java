/*
 * Chunk tagged with a path of segments; the list-taking constructor merges child chunks into one
 * by path.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview.dataset;

import com.talnoro.a3.path.IPathSegment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A PathChunk is a Chunk with a composite path.
 */
public class PathChunk extends Chunk {

	/**
	 * Stacks the rows of chunks that share a path, then joins the per-path results side by side,
	 * keeping the longest column for each name. For example, x=a and x=b at path p plus y=c at
	 * path q give x=[a,b] and y=[c,null], two rows.
	 */
	private static Chunk merge(List<? extends PathChunk> chunks) {
		Map<List<IPathSegment>, List<Chunk>> groupedByPath = groupByChunksPath(chunks);

		List<Chunk> chunkedByPath = new ArrayList<>();

		for (List<Chunk> chunkGroup : groupedByPath.values()) {
			chunkedByPath.add(StackStrategy.INSTANCE.merge(chunkGroup));
		}

		return RemoveDuplicateColumnNamesStrategy.INSTANCE.merge(chunkedByPath);
	}

	private static Map<List<IPathSegment>, List<Chunk>> groupByChunksPath(List<? extends PathChunk> chunks) {
		// Keys are matched by list equality, and insertion order keeps paths in first-seen order.
		Map<List<IPathSegment>, List<Chunk>> chunksByPath = new LinkedHashMap<>();

		for (PathChunk chunk : chunks) {
			List<IPathSegment> path = chunk.getPath();

			// add value to its path chunk list
			List<Chunk> chunkGroup = chunksByPath.get(path);
			if (chunkGroup == null) {
				chunkGroup = new ArrayList<>();
				chunksByPath.put(path, chunkGroup);
			}

			chunkGroup.add(chunk);
		}

		return chunksByPath;
	}

	private final List<IPathSegment> path;

	public PathChunk(String columnName, String value, List<? extends IPathSegment> path) {
		super(columnName, value);
		this.path = Collections.unmodifiableList(path);
	}

	public PathChunk(List<PathChunk> chunks, List<? extends IPathSegment> path) {
		this(merge(chunks), path);
	}

	/**
	 * Takes over the merged chunk's columns and row count.
	 */
	private PathChunk(Chunk chunk, List<? extends IPathSegment> path) {
		super(chunk.getColumnData(), chunk.size());
		this.path = Collections.unmodifiableList(path);
	}

	public List<IPathSegment> getPath() {
		return path;
	}
}
