/*
 * Keeps field-type assignments in two layers: an in-memory transient map owned by this store and a
 * persisted strategy supplied by the caller. A lookup checks the transient layer first and falls
 * back to the persisted layer only while persisted rules are enabled, so a transient type
 * overrides a persisted one. getFieldTypesForMessage walks every node of a message depth-first and
 * groups node expressions by their resolved type. Each add call removes any existing type at a
 * location before adding the new one.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.fieldtype;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.a3.path.IPathSegment;
import com.talnoro.a3.path.PathBuilder;
import com.talnoro.lang.Visitor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FieldTypeStore {
	/**
	 * Keys ignore occurrence indices, so a type set on one repetition of an element also resolves
	 * for its other repetitions.
	 */
	private final TransientFieldTypeStorageStrategy transientStorageStrategy = new TransientFieldTypeStorageStrategy();
	private final FieldTypeStorageStrategy persistedStorageStrategy;
	/**
	 * While false, persisted rules are skipped by lookups and by isEmpty, but addFieldType still
	 * writes to them.
	 */
	private boolean persistedRulesEnabled = true;

	public FieldTypeStore(final FieldTypeStorageStrategy storageStrategy) {
		this.persistedStorageStrategy = storageStrategy;
	}

	public boolean hasPersistedRules() {
		return !persistedStorageStrategy.isEmpty();
	}

	public boolean hasTransientRules() {
		return !transientStorageStrategy.isEmpty();
	}

	public void removeTransientRules() {
		// The outer class can reach the nested class's private map directly, so the map is cleared
		// without going through the strategy interface.
		transientStorageStrategy.fieldTypes.clear();
	}

	public boolean isPersistedRulesEnabled() {
		return this.persistedRulesEnabled;
	}

	public void setPersistedRulesEnabled(final boolean persistedRulesEnabled) {
		this.persistedRulesEnabled = persistedRulesEnabled;
	}

	/**
	 * Nodes with no resolved type are skipped, and each list keeps the order of the depth-first
	 * walk; an empty map means no node resolved to a type.
	 */
	public Map<FieldType, List<String>> getFieldTypesForMessage(final MessageFieldNode root) {
		final List<MessageFieldNode> nodes = new ArrayList<>();
		MessageFieldNodes.doDepthFirstWalk(root, (Visitor) new MessageFieldNodes.GetNodesVisitor(nodes));

		final Map<FieldType, List<String>> ret = new HashMap<>();
		FieldType fieldType;
		for(final MessageFieldNode node : nodes) {
			fieldType = getFieldTypeForNode(node);
			if(fieldType != null) {
				List<String> values = ret.get(fieldType);
				if(values == null) {
					values = new ArrayList<>();
					ret.put(fieldType, values);
				}
				values.add(node.getExpression());
			}
		}
		return ret;
	}

	public boolean isEmpty() {
		// Persisted rules that exist but are disabled count as empty, because lookups would never
		// see them.
		if(transientStorageStrategy.isEmpty() && (persistedStorageStrategy.isEmpty() || !persistedRulesEnabled)) {
			return true;
		}
		return false;
	}

	private FieldType getFieldTypeForNode(final MessageFieldNode node) {
		FieldType fieldType = transientStorageStrategy.getFieldTypeForNode(node);

		// A transient hit stops the search, so the persisted layer is asked only when the
		// transient layer has nothing.
		if(persistedRulesEnabled && fieldType == null) {
			fieldType = persistedStorageStrategy.getFieldTypeForNode(node);
		}
		return fieldType;
	}

	public void addFieldType(final FieldType fieldType, final Collection<MessageFieldNode> knownLocations) {
		for(final MessageFieldNode node : knownLocations) {
			// Removing first makes sure each location ends up with just the new type.
			persistedStorageStrategy.removeFieldType(node);
			persistedStorageStrategy.addFieldType(node, fieldType);
		}
	}

	public void addTransientFieldType(final FieldType fieldType, final Collection<MessageFieldNode> knownLocations) {
		for(final MessageFieldNode node : knownLocations) {
			transientStorageStrategy.removeFieldType(node);
			transientStorageStrategy.addFieldType(node, fieldType);
		}
	}

	static class TransientFieldTypeStorageStrategy implements FieldTypeStorageStrategy {
		private final Map<List<IPathSegment>, FieldType> fieldTypes = new HashMap<>();

		@Override
		public FieldType getFieldTypeForNode(final MessageFieldNode node) {
			if(!isEmpty()) {
				return fieldTypes.get(getZeroOccurrencePath(node));
			}
			return null;
		}

		@Override
		public void addFieldType(final MessageFieldNode node, final FieldType fieldType) {
			fieldTypes.put(getZeroOccurrencePath(node), fieldType);
		}

		@Override
		public FieldType removeFieldType(final MessageFieldNode node) {
			return fieldTypes.remove(getZeroOccurrencePath(node));
		}

		/**
		 * Builds the path from the node up to the expanded root, then sets every occurrence to 0
		 * so all repetitions share one key.
		 */
		private List<IPathSegment> getZeroOccurrencePath(final MessageFieldNode node) {
			final List<IPathSegment> path = PathBuilder.createPathFromNodeToExpandedRoot(node);
			return new PathBuilder(path).replaceAllOccurrences(0).build();
		}

		@Override
		public boolean isEmpty() {
			return fieldTypes.isEmpty();
		}
	}
}
