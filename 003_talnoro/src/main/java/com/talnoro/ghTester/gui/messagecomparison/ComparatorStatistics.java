/*
 * Keeps running totals of modified, added, removed, changed and ignored nodes for a merged message
 * tree, and finds differences of each kind. The constructor counts the tree once. After that,
 * every model change resets the counters and walks the same root again, so the totals match the
 * tree as it stands after the latest event. Each index method hands a state predicate to
 * DifferenceFindingUtils, which does the search.
 */
package com.talnoro.ghTester.gui.messagecomparison;

import com.talnoro.a3.a3utils.MessageFieldNode;

import java.util.Iterator;

class ComparatorStatistics implements ComparisonModelListener {

	private final MergedMessageNode rootNode;
	private final StatCounterSource statCounterSource = new StatCounterSource();

	ComparatorStatistics(final MergedMessageNode rootNode) {
		this.rootNode = rootNode;
		countStats(this.rootNode);
	}

	@Override
	public void modelChanged( final ComparisonModelEvent event ) {
		// The event type is not checked. Any change causes a full recount from the root held since
		// construction.
		rebuildStatCounter(rootNode);
	}

	int getModifiedTotal() {
		return statCounterSource.getModifiedTotal();
	}

	int getAddedTotal() {
		return statCounterSource.getAddedTotal();
	}

	int getRemovedTotal() {
		return statCounterSource.getRemovedTotal();
	}

	int getChangedTotal() {
		return statCounterSource.getChangedTotal();
	}

	int getIgnoredTotal() {
		return statCounterSource.getIgnoredTotal();
	}

	int getDifferencesTotal() {
		return statCounterSource.getChangedTotal();
	}

	int calculateModifiedIndex( final MergedMessageNode node ) {
		return DifferenceFindingUtils.calculateDifferenceIndex(node, new DifferenceFindingUtils.DifferenceIdentifier() {
			@Override
			public boolean isCorrectType( final MergedMessageNode node ) {
				return node.getState().isModified();
			}
		});
	}

	int calculateAddedIndex( final MergedMessageNode node ) {
		return DifferenceFindingUtils.calculateDifferenceIndex(node, new DifferenceFindingUtils.DifferenceIdentifier() {
			@Override
			public boolean isCorrectType( final MergedMessageNode node ) {
				return node.getState().isAdded();
			}
		});
	}

	int calculateRemovedIndex( final MergedMessageNode node ) {
		return DifferenceFindingUtils.calculateDifferenceIndex(node, new DifferenceFindingUtils.DifferenceIdentifier() {
			@Override
			public boolean isCorrectType( final MergedMessageNode node ) {
				return node.getState().isRemoved();
			}
		});
	}

	int calculateChangedIndex( final MergedMessageNode node ) {
		// "Changed" means added, removed or modified. Ignored nodes do not match this predicate.
		return DifferenceFindingUtils.calculateDifferenceIndex(node, new DifferenceFindingUtils.DifferenceIdentifier() {
			@Override
			public boolean isCorrectType( final MergedMessageNode node ) {
				return node.getState().isAdded() || node.getState().isRemoved() || node.getState().isModified();
			}
		});
	}

	int calculateIgnoredIndex( final MergedMessageNode node ) {
		return DifferenceFindingUtils.calculateDifferenceIndex(node, new DifferenceFindingUtils.DifferenceIdentifier() {
			@Override
			public boolean isCorrectType( final MergedMessageNode node ) {
				return node.getState().isIgnored();
			}
		});
	}

	private void rebuildStatCounter( final MergedMessageNode messageNode ) {
		// The reset must come first, or the new walk would add onto the previous totals and double
		// them.
		statCounterSource.resetCounterValues();
		countStats(messageNode);
	}

	private void countStats( final MergedMessageNode messageNode ) {
		// A null child collection marks a leaf, which is counted on its own.
		final Iterable<MessageFieldNode> children = messageNode.getChildren();

		if( children != null ) {
			final Iterator<MessageFieldNode> iterator = children.iterator();
			while( iterator.hasNext() ) {
				// Each child is cast to MergedMessageNode, so the tree must hold only merged
				// nodes.
				final MergedMessageNode childNode = (MergedMessageNode)iterator.next();
				countStats(childNode);
			}
		}

		// Counting happens after the recursion, so children are tallied before their parent. For
		// example, a root with two leaf children leads to three count calls: leaf, leaf, root.
		statCounterSource.count(messageNode);
	}

}
