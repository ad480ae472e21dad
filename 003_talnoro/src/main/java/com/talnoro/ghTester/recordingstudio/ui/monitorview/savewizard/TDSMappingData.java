/*
 * Turns recorded transactions into message and transaction patterns with column mappings. Each
 * artefact goes through TransactionMerger. For every merged message body, the callback creates a
 * TDSMappingModel whose parent is the previous model, lets ModelDefaultMapper map leaf fields to
 * column names, and wraps the result in a TDSMessagePattern. That pattern's field action category
 * comes from the target resource type and the recorded message type. Models and patterns build up
 * in two lists held by the instance.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.path.IPathSegment;
import com.talnoro.a3.path.PathBuilder;
import com.talnoro.a3.path.PathRoots;
import com.talnoro.fieldactions.FieldActionCategory;
import com.talnoro.fieldactions.MessageProcessingUtils;
import com.talnoro.ghTester.component.model.testgeneration.MessageActionEventAdaptor;
import com.talnoro.ghTester.datamodel.wizard.Status;
import com.talnoro.ghTester.recordingstudio.merge.MessageFieldNodePattern;
import com.talnoro.ghTester.recordingstudio.merge.TransactionMerger;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.MessagePattern;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.Transaction;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.TransactionPattern;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.resourcefactories.ResourceFactoryUtils;
import com.talnoro.lang.Provider;
import com.talnoro.tags.TagUtils;
import com.talnoro.utils.UniqueNameGenerator;
import com.talnoro.wizard.WizardContext;
import com.google.common.base.Function;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.lang.StringUtils;

public class TDSMappingData {

	public static final String DEFAULT_GROUP_COLUMN_NAME = "replyId";


	public static class TDSMessagePattern extends MessagePattern {
		private final TDSMappingModel mappings;
		private final MessageFieldNodePattern body;
		private final FieldActionCategory category;
		private final Collection<MessageFieldNodePattern> deferredTaggedFields;

		TDSMessagePattern(List<RecordingStudioWizardItem> sourceItems, MessageFieldNodePattern output, TDSMappingModel mappings,
				FieldActionCategory category) {
			super(sourceItems, output);
			this.body = output;
			this.mappings = mappings;
			this.category = category;

			// Only VALUE gets a mutable list, and paramaterizeMessage adds to the list only in
			// VALUE, so the immutable empty list is never written to.
			deferredTaggedFields = FieldActionCategory.VALUE == category ? new ArrayList<MessageFieldNodePattern>()
					: Collections.<MessageFieldNodePattern>emptyList();
		}

		public MessageFieldNodePattern getBody() {
			return body;
		}

		public TDSMappingModel getMappings(){
			return mappings;
		}

		public FieldActionCategory getFieldActionCategory() {
			return category;
		}

		public Collection<MessageFieldNodePattern> getDeferredTaggedFields() {
			return deferredTaggedFields;
		}

		/**
		 * Each mapped leaf gets a tag reference to its column as its expression, keeping its type,
		 * while mapped non-leaves are left unchanged. IGNORE fields have their primary action
		 * disabled, except in VALUE with more than one sample, where they are deferred instead.
		 * Untagged repeats are unmarked last.
		 */
		public void paramaterizeMessage() {
			TDSMappingModel mappingModel = getMappings();
			for (Map.Entry<MessageFieldNodePattern, String> entry : mappingModel.getMappingsForLayer().entrySet()) {
				MessageFieldNode modelNode = entry.getKey().getOutput();
				if (modelNode.isLeaf()) {
					modelNode.setExpression(TagUtils.asTagReference(entry.getValue()), modelNode.getType());
				}
			}
			for (Map.Entry<MessageFieldNodePattern, Status> entry : mappingModel.getStatusForLayer().entrySet()) {
				MessageFieldNode modelNode = entry.getKey().getOutput();
				if (entry.getValue() == Status.IGNORE) {
					if (FieldActionCategory.VALUE == category && entry.getKey().getSamples().size() > 1) {
						deferredTaggedFields.add(entry.getKey());
						continue;
					}
					modelNode.getPrimaryAction().setEnabled(false);
				}
			}
			ResourceFactoryUtils.unmarkUntaggedRepeats(getBody().getOutput());
		}
	}

	/**
	 * A stub target with a producer-subtype recording gives FILTER, a non-stub target with a
	 * non-producer recording gives VALIDATE, and the other two combinations give VALUE.
	 */
	private static FieldActionCategory getFieldActionCategoryForTargetResource(String resourceType, String recordedTransactionType) {
		boolean recordedTransactionisServer = MessageActionEventAdaptor.PRODUCER_MESSAGE_ACTION_SUBTYPES.contains(recordedTransactionType);
		if ("stub_resource".equals(resourceType)) {
			if (recordedTransactionisServer) {
				return FieldActionCategory.FILTER;
			}
		} else if (!recordedTransactionisServer) {
			return FieldActionCategory.VALIDATE;
		}
		return FieldActionCategory.VALUE;
	}

	public static class TDSTransactionPattern extends TransactionPattern {

		public TDSTransactionPattern(List<TDSMessagePattern> messages, List<Transaction> origins) {
			super(messages, origins);
		}
		@Override
		public List<TDSMessagePattern> getMessages() {
			return (List<TDSMessagePattern>) super.getMessages();
		}

		/**
		 * Union over messages in message order; a name shared by several messages keeps its first
		 * position.
		 */
		public Set<String> getColumnNames() {
			Set<String> columns = new LinkedHashSet<String>();
			for (TDSMessagePattern message : getMessages()) {
				columns.addAll(message.getMappings().getMappedColumnNamesForLayer());
			}
			return columns;
		}
	}

	/**
	 * One model for each merged message body across all artefacts, in creation order; each new
	 * model takes the last one as its parent.
	 */
	private final List<TDSMappingModel> rootMappingModel = new ArrayList<>();
	private final List<TDSTransactionPattern> patterns = new ArrayList<>();


	/**
	 * Artefacts are a lazily transformed view whose transactions are passed through filterJdbc;
	 * default mappings and target type come from wizard attributes.
	 */
	TDSMappingData(WizardContext context) {
		this(Lists.transform(ArtifactProvider.getArtifacts(context),
				new Function<ArtifactProvider.Artifact, List<Transaction>>() {

					@Override
					public List<Transaction> apply(ArtifactProvider.Artifact artifact) {
						return RecordingStudioWizardUtils.filterJdbc(artifact.getTransactions(), false);
					}
				}),
				(PathNameMappings) context.getAttribute("default.mappings"),
				ResourceTypeWizardPanel.getTargetResourceType(context));
	}

	public TDSMappingData(Iterable<List<Transaction>> artefacts, PathNameMappings defaultMappings, String targetResourceType) {
		for (List<Transaction> artefact : artefacts) {
			merge(patterns, artefact, defaultMappings, rootMappingModel, targetResourceType);
		}
	}

	public List<TDSTransactionPattern> getTransactionPatterns() {
		return patterns;
	}

	List<TDSMessagePattern> getMessagePatterns() {
		List<TDSMessagePattern> bodies = new ArrayList<TDSMessagePattern>();
		for (TDSTransactionPattern tranasaction : patterns) {
			bodies.addAll(tranasaction.getMessages());
		}
		return bodies;
	}

	/**
	 * Linear search by equals, returning null when no pattern holds the message.
	 */
	TransactionPattern getTransactionPatternFor(TDSMessagePattern message) {
		for (TDSTransactionPattern pattern : patterns) {
			for (TDSMessagePattern test : pattern.getMessages()) {
				if (test.equals(message)) {
					return pattern;
				}
			}
		}
		return null;
	}

	private List<TDSMappingModel> getRootMappings() {
		return rootMappingModel;
	}

	/**
	 * Passes replyId, the mapped names of every model and round brackets to UniqueNameGenerator.
	 */
	public String getUniqueGroupingColumnName() {
		return UniqueNameGenerator.generateIndexed(DEFAULT_GROUP_COLUMN_NAME, getMappedColumnNames(), '(', ')');
	}

	/**
	 * Unordered union over every model created, unlike the ordered per-pattern getColumnNames.
	 */
	public Set<String> getMappedColumnNames() {
		Set<String> cols = new HashSet<String>();
		for (TDSMappingModel m : getRootMappings()) {
			cols.addAll(m.getMappedColumnNamesForLayer());
		}
		return cols;
	}




	private void merge(
			final List<? super TDSTransactionPattern> target,
			final List<Transaction> artifact,
			final PathNameMappings defaults,
			final List<TDSMappingModel> models,
			final String targetResourceType) {
		new TransactionMerger(artifact, new TransactionMerger.ResultCallback() {
			@Override
			public void visitTransactionPattern(Set<Transaction> srcMessages, List<MessageFieldNodePattern> resultNodes) {
				// Shared by all mappers in one callback call, so names are unique within a
				// transaction pattern but may repeat across patterns.
				ConcurrentMap<String, Object> usedColNames = new ConcurrentHashMap<String, Object>();
				List<Transaction> tx = new ArrayList<Transaction>(srcMessages);

				List<TDSMessagePattern> patterns = new ArrayList<TDSMessagePattern>(resultNodes.size());
				for (int i = 0; i < resultNodes.size(); ++i) {
					MessageFieldNodePattern body = resultNodes.get(i);
					TDSMappingModel parent = models.isEmpty() ? null : models.get(models.size() - 1);
					TDSMappingModel mappings = new TDSMappingModel(TDSMappingData.this, parent);
					models.add(mappings);
					new ModelDefaultMapper(mappings, defaults, usedColNames).visitAll(body);
					// Source items at message position i; the category reads the type of the first
					// item, so the list must not be empty.
					List<RecordingStudioWizardItem> sourceItems = Transaction.getSourceItems(i, tx);
					TDSMessagePattern pattern = new TDSMessagePattern(sourceItems, body, mappings,
							getFieldActionCategoryForTargetResource(targetResourceType, sourceItems.get(0).getType()));
					patterns.add(pattern);
				}
				target.add(new TDSTransactionPattern(patterns, tx));
			}

			@Override
			public boolean isInputRequired() {
				return false;
			}
		}).execute();
	}

	public static class ModelDefaultMapper {
		private final ConcurrentMap<String, Object> usedColNames;
		private final TDSMappingModel model;
		private final PathNameMappings defaults;

		public ModelDefaultMapper(TDSMappingModel model, PathNameMappings defaults, ConcurrentMap<String, Object> usedColNames) {
			this.model = model;
			this.defaults = defaults;
			this.usedColNames = usedColNames;
		}

		public void visitAll(MessageFieldNodePattern body) {
			visitNode(body, false);
		}

		/**
		 * Returns whether the subtree mapped a visible column, where optional means minimum
		 * cardinality zero and an optional ancestor passes its flag down to all descendants.
		 * Example: optional a holds required b, which holds required mapped leaf c. Then c and b
		 * are both marked optional and return true, while a returns false.
		 */
		private boolean visitNode(MessageFieldNodePattern visited, boolean underOptional) {
			boolean modelistitEntry = false;

			MessageFieldNode node = visited.getOutput();
			boolean optional = visited.getCardinality().minimum() == 0;
			if (!node.isLeaf()) {
				for (MessageFieldNodePattern kid : visited.getChildren()) {
					if (visitNode(kid, underOptional || optional)) {
						modelistitEntry = true;
					}
				}
			} else if (visitLeaf(visited, underOptional)) {
				modelistitEntry = true;
			}
			if (optional) {
				//don't show optionals branches (single field is enough)
				modelistitEntry = false;
			} else if (modelistitEntry && underOptional) {
				node.setOptional(true);
			}
			return modelistitEntry;
		}

		/**
		 * A default name for the node's body path wins. Otherwise, significant leaves use their
		 * hierarchical name, and other leaves are mapped only under an optional ancestor and when
		 * not phantom. The leaf's own cardinality plays no part here.
		 */
		private boolean visitLeaf(MessageFieldNodePattern visited, boolean withinOptional) {
			MessageFieldNode node = visited.getOutput();
			if (!defaults.isEmpty()) {
				List<IPathSegment> path = getPath(node);
				String name = defaults.getName(path);
				if (name != null) {
					return mapColumn(name, visited);
				}
			}

			if (visited.isSignificant()) {
				return mapColumn(getName(node), visited);
			} else if (withinOptional && !visited.isPhantom()) {
				String name = getName(node);
				return mapColumn(name, visited);
			}
			return false;
		}

		/**
		 * Uniquifies before mapping so the model never receives a duplicate name; always true.
		 */
		private boolean mapColumn(String name, MessageFieldNodePattern node) {
			name = generateIndexed(name, usedColNames, '(', ')');
			model.mapColumn(name, node);
			return true;
		}

	}

	/**
	 * The attribute must hold a Provider of this type, and each call returns what that provider
	 * gives.
	 */
	public static TDSMappingData getFromContext(WizardContext context) {
		Provider<TDSMappingData> provider = (Provider<TDSMappingData>) context.getAttribute("tds.mapping.data");
		return provider.get();
	}





	private static String getName(MessageFieldNode isOK) {
		return MessageProcessingUtils.getHierarchicalNodeName(isOK);
	}

	/**
	 * A free base is stored with counter 1 and returned unchanged. A taken base continues from its
	 * counter, and a generated name maps back to its base. Example: id, id, id (2) in turn give
	 * id, id (2), id (3). A blank name becomes Column with counter 0, so it yields Column (1).
	 * putIfAbsent ensures only the caller that stored a name gets it.
	 */
	private static String generateIndexed(String baseName, ConcurrentMap<String, Object> usedColNames, char open, char close) {
		String base;
		if (StringUtils.isNotBlank(baseName)) {
			base = baseName;
		} else {
			base = "Column";
			usedColNames.putIfAbsent(base, new AtomicInteger(0));
		}

		while (true) {
			Object existing = usedColNames.get(base);
			if (existing == null) {
				//name possibly not used
				AtomicInteger newVal = new AtomicInteger(1);
				existing = usedColNames.putIfAbsent(base, newVal);
				if (existing == null) {
					//name verified not used
					return base;
				}
			}

			if (existing instanceof AtomicInteger) {
				//appears to already be used
				return generateIndexed(base, usedColNames, open, close, (AtomicInteger) existing);
			} else if (existing instanceof String) {
				//name was generated from another base name; continue with that base
				base = (String) existing;
			}
		}
	}

	/**
	 * Bumps the shared counter until "base (n)" is claimed, storing the base as its value.
	 */
	private static String generateIndexed(String baseName, ConcurrentMap<String, Object> usedColNames, char open, char close, AtomicInteger startIndex) {
		while (true) {
			String attempt = new StringBuilder(baseName).append(" ").append(open).append(startIndex.incrementAndGet()).append(close).toString();
			Object existing = usedColNames.putIfAbsent(attempt, baseName);
			if (existing == null) {
				return attempt;
			}
		}
	}

	/**
	 * Body-rooted path, used as the key into the default name mappings.
	 */
	private static List<IPathSegment> getPath(MessageFieldNode node) {
		return PathBuilder.createPathFromNode(PathRoots.BODY, node);
	}

}
