package com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.resourcefactories;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.a3.path.IPathSegment;
import com.talnoro.a3.path.PathBuilder;
import com.talnoro.a3.path.PathProvider;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.dataset.PathChunk;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.RecursiveTask;

/**
 * The <code>ChunkBuilder</code> class builds the root {@link PathChunk} of a
 * tree of <code>PathChunk</code>s in parallel using the <code>ForkJoin
 * </code> framework.
 *
 * <p>This builder will run tasks in parallel for each child of a given parent.
 * Each <code>PathChunk</code> in the resulting tree specifies the path that it
 * refers to so that the values for that path can be looked up.
 *
 * <p>In order for this builder to know which paths it should be building chunks
 * for, the paths it requires are passed in as a map of path to column name.
 */
public class ChunkBuilder extends RecursiveTask<PathChunk> {

	private final Set<List<IPathSegment>> expandedMappedPathSet;
	private final Map<List<IPathSegment>, String> mappings;

	private final PathProvider inputProvider;
	private final List<IPathSegment> parentOutputPath;

	public ChunkBuilder(
			final Map<List<IPathSegment>, String> mappings,
			final PathProvider inputProvider) {
		// Ancestors are added so the paths of branches leading to a mapped field are recognised.
		this(PathBuilder.getPathSetWithAllAncestors(mappings.keySet()), mappings, inputProvider, Collections.<IPathSegment>emptyList());
	}

	/**
	 * Create a new chunk builder using the specified args. These arguments are
	 * passed along to any children of this builder.
	 *
	 * @param expandedMappedPathSet
	 *            The set of all mapped paths and their ancestors. This set is
	 *            used to identify when a path is leading to a field that we
	 *            need a value for. Any path that is not in this set is ignored
	 * @param mappings
	 *            a map of mapped field paths to the names of the columns
	 *            their values are put into
	 * @param inputProvider
	 *            a {@link PathProvider} for the current node being built
	 * @param parentOutputPath
	 *            the output path already built by the parent of this builder
	 */
	ChunkBuilder(final Set<List<IPathSegment>> expandedMappedPathSet,
			final Map<List<IPathSegment>, String> mappings,
			final PathProvider inputProvider,
			final List<IPathSegment> parentOutputPath) {
		this.expandedMappedPathSet = expandedMappedPathSet;
		this.mappings = mappings;
		this.inputProvider = inputProvider;
		this.parentOutputPath = parentOutputPath;
	}

	@Override
	protected PathChunk compute() {
		final List<IPathSegment> inputPath = inputProvider.getPath();
		final List<IPathSegment> outputPath = buildMappedOutputPath(inputPath);

		// An empty output path means no segment was added, and it is treated as unmapped too.
		if(outputPath == null || outputPath.isEmpty()) {
			// this path does not lead down to a node that we want to map
			return null;
		}

		final MessageFieldNode inputNode = inputProvider.getNode();

		if (inputNode.isLeaf()) {
			return createChunkForLeaf(inputNode, outputPath);
		}

		// A node that is not a leaf but has no children gives no chunk.
		if(inputNode.getChildCount() > 0) {
			return createChunkForBranch(outputPath);
		}

		// don't know what this node is
		return null;
	}

	private List<IPathSegment> buildMappedOutputPath(final List<IPathSegment> inputPath) {
		// start from the parent's output path, with room for one more segment
		final List<IPathSegment> outputPath = new ArrayList<>(parentOutputPath.size() + 1);
		outputPath.addAll(parentOutputPath);

		// the segments of the input path beyond the parent's output path
		final List<IPathSegment> subList = inputPath.subList(outputPath.size(), inputPath.size());

		for (IPathSegment segment : subList) {
			outputPath.add(segment);

			if(!expandedMappedPathSet.contains(outputPath)) {
				// Repeated or numeric segments are retried with occurrence 0, the form the mapping
				// keys use; so a field's third repeat matches the mapping for its occurrence 0.
				if(!segment.isUnique() || PathBuilder.isNumber(segment.name())) {
					// The segment is replaced in place, so the list length still equals the number
					// of segments used.
					outputPath.set(outputPath.size()-1, PathBuilder.withOccurrence(segment, 0));

					if(expandedMappedPathSet.contains(outputPath)) {
						continue;
					}
				}
				// this path does not lead to a mapped field, so there is no
				// need to recurse any further
				return null;
			}
		}

		return outputPath;
	}

	private PathChunk createChunkForLeaf(final MessageFieldNode node, final List<IPathSegment> outputPath) {
		// A leaf on an ancestor path only, with no column of its own, gives no chunk.
		final String columnName = mappings.get(outputPath);
		if(columnName == null) {
			return null;
		}
		return new PathChunk(columnName, MessageFieldNodes.getPreciseExpression(node), outputPath);
	}

	private PathChunk createChunkForBranch(final List<IPathSegment> outputPath) {
		final Collection<ChunkBuilder> tasks = createTasksForChildren(outputPath);

		// solve list in parallel in a recursive call manner using the
		// fork join pool/executor
		final List<PathChunk> chunks = forkJoinOrComputeTasks(tasks);

		// A branch with no mapped descendants gives null, so its parent drops it.
		if(chunks.isEmpty()) {
			return null;
		}
		return new PathChunk(chunks, outputPath);
	}

	private Collection<ChunkBuilder> createTasksForChildren(final List<IPathSegment> outputPath) {
		final Collection<ChunkBuilder> tasks = new ArrayList<>();
		// Each child gets this builder's normalised output path and appends only its own segments.
		for(final PathProvider child : inputProvider.getChildren()) {
			tasks.add(create(expandedMappedPathSet, mappings, child, outputPath));
		}
		return tasks;
	}

	// Package visibility so that this method can be overridden
	ChunkBuilder create(final Set<List<IPathSegment>> expandedMappedPathSet,
			final Map<List<IPathSegment>, String> mappings, final PathProvider child,
			final List<IPathSegment> outputPath) {
		return new ChunkBuilder(expandedMappedPathSet, mappings, child, outputPath);
	}

	// Package visibility so that this method can be overridden
	List<PathChunk> forkJoinOrComputeTasks(final Collection<ChunkBuilder> tasks) {
		// All tasks but the last are forked, the last is computed in the
		// current thread, and then the forked tasks are joined. The resulting
		// chunks keep the order of the tasks and null chunks are skipped.

		// Fork the first n-1 tasks and compute the last one
		Iterator<ChunkBuilder> tasksIterator = tasks.iterator();
		// The last task runs on this thread instead of idling. With three tasks, the first two are
		// forked, the third is computed, then the first two are joined; no tasks gives an empty
		// list.
		PathChunk lastChunk = null;
		while (tasksIterator.hasNext()) {
			final ChunkBuilder childTask = tasksIterator.next();
			if (tasksIterator.hasNext()) {
				childTask.fork();
			} else {
				lastChunk = childTask.compute();
			}
		}

		// Join the first n-1 tasks and add the computed last chunk
		tasksIterator = tasks.iterator();
		final List<PathChunk> chunks = new ArrayList<>();
		while (tasksIterator.hasNext()) {
			final ChunkBuilder task = tasksIterator.next();
			if (tasksIterator.hasNext()) {
				final PathChunk childChunk = task.join();
				if(childChunk != null) {
					chunks.add(childChunk);
				}
			} else if (lastChunk != null) {
				chunks.add(lastChunk);
			}
		}
		return chunks;
	}
}
