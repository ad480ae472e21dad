/*
 * Builds a new stub resource from the events picked in a recording wizard and returns its ID. The
 * create method reads the project, events and storage choice from the WizardContext and starts
 * from an empty stub model. It turns each recorded transaction into an event handler descriptor on
 * a StubBuilder: hard-coded, dataset-driven with lookups and store actions, or data-model based.
 * It then builds the stub, saves it under a name taken from the first artifact, may hand off a
 * performance profile to another factory, and marks the artifacts as used. PatternMessageProvider
 * maps a transaction's items to message patterns by position.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.resourcefactories;

import com.talnoro.a3.a3core.TransportTemplate;
import com.talnoro.a3.a3utils.A3MsgNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.fieldactions.store.StoreAction;
import com.talnoro.fieldactions.store.copy.CopyStoreAction;
import com.talnoro.ghTester.component.model.Recordable;
import com.talnoro.ghTester.datamodel.create.TransactionTemplateProducer;
import com.talnoro.ghTester.gui.StubDefinition;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.recordingstudio.merge.MessageFieldNodePattern;
import com.talnoro.ghTester.recordingstudio.model.RecordingStudioEvent;
import com.talnoro.ghTester.recordingstudio.model.ResolverFactory;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.MessagePattern;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.Transaction;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.TransactionPattern;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.ArtifactProvider;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.ArtifactProvider.Artifact;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.DataStorageType;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.RecordingStudioWizardItem;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.RecordingStudioWizardUtils;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.ResourceType;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.TDSMappingData;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.TDSMappingData.TDSMessagePattern;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.TDSMappingData.TDSTransactionPattern;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.TDSMappingModel;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.TransactionProvider;
import com.talnoro.ghTester.stub.ui.v2.StubEditorV2Model;
import com.talnoro.ghTester.utils.TransportUtils;
import com.talnoro.problems.ProblemsModel;
import com.talnoro.tags.TagUtils;
import com.talnoro.utils.Iterables;
import com.talnoro.wizard.WizardContext;
import com.google.common.base.Function;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;

/**
 * Responsible for creating a new stub resource from events.
 */
class StubFactory implements ResourceFactory {

	@Override
	public List<String> create(WizardContext context, ProblemsModel problems, IProgressMonitor monitor) {
		// The wizard shares its state through context attributes such as "project", "events",
		// "data.storage" and "name.function". Each one is cast to the type this code expects.
		Project project = (Project) context.getAttribute("project");

		StubBuilder stubBuilder = new StubBuilder();
		// The model is created before the storage type is known. All three build paths and the
		// final save work on this same instance.
		StubEditorV2Model model = getStubToAddTo(project);

		Collection<RecordingStudioWizardItem> items = (Collection<RecordingStudioWizardItem>) context.getAttribute("events");

		// Only the first event whose monitor resolves to a Recordable is used. If none resolves,
		// the worker binding below keeps the model's default.
		Recordable recordableComp = getRecordableComponent(project, items);
		if ( recordableComp != null && recordableComp.getProperties() != null ) {
			// Only the transport of stub endpoint 0 is checked. If that transport supports
			// SESSION_BASED, each worker is bound to its connection.
			TransportTemplate transportTemplate = TransportUtils.getTransportTemplate(
					project, recordableComp.getProperties().getStubEndpointGetter(0).getTransportID() );
			if ( transportTemplate != null &&
					transportTemplate.isSupported(TransportTemplate.Feature.SESSION_BASED) ) {
				model.getResource().getProperties().setWorkerBoundToConnection(true);
			}
		}

		List<ArtifactProvider.Artifact> artifacts = ArtifactProvider.getArtifacts(context);
		// The hint's name is computed right away from the first transaction of the first artifact,
		// so that artifact must exist and hold a transaction.
		Hint hint = getHintForCreatingNewResources(context, Iterables.getFirst(artifacts));

		// The 100 units split into 80 for building, 10 after saving and 10 for the optional
		// performance profile. When no profile is made, done() closes the last 10.
		monitor.beginTask(GHMessages.StubFactory_savingStub, 100);
		try {
			switch(getDataStorageType(context, model)) {
			case HARD_CODED:
				buildHardCodedStub(context, project, stubBuilder, new SubProgressMonitor(monitor, 80));
				break;
			case DATASET:
				buildParameterizedStub(context, project, stubBuilder, model, hint, new SubProgressMonitor(monitor, 80));
				break;
			case DATA_MODEL:
				buildDataModelStub(context, project, stubBuilder, model, new SubProgressMonitor(monitor, 80));
				break;
			default:
				// Reached only for an enum constant not listed above. A null storage type fails
				// earlier, because a switch on a null enum throws NullPointerException.
				throw new AssertionError();
			}

			// This runs after the chosen build path has added every transition descriptor.
			stubBuilder.buildStub(model);

			// A null hint can only come from an override of getHintForCreatingNewResources, and it
			// skips the save.
			if (hint != null) {
				// The parent location is the default for the operations that the built stub
				// references.
				RecordingStudioWizardUtils.save(problems, model.getResource(), hint.name(), RecordingStudioWizardUtils.getDefaultParentId(context, model.getOperationIds(), true));
			}

			monitor.worked(10);

			// Delegate the generation of the performance profile
			Object genPerfProfile = context.getAttribute("generate.perf.profile");
			// A missing attribute means no profile. Otherwise the value must be a Boolean.
			if (genPerfProfile != null && (Boolean) genPerfProfile) {
				PerformanceProfileFactory pprFactory = (PerformanceProfileFactory) ResourceFactoryProvider
						.getFactoryForType(ResourceType.PERFORMANCE_PROFILE);
				// The profile factory needs the stub's ID before create runs.
				pprFactory.setStubResourceId(model.getResource().getID());
				pprFactory.create(context, problems, new SubProgressMonitor(monitor, 10));
			}
			
			// This runs only after the build and the optional profile succeed. If either throws,
			// the artifacts stay unused.
			ArtifactProvider.markAsUsed(context, artifacts);

		} finally {
			monitor.done();
		}

		return Collections.singletonList(model.getResource().getID());
	}

	private static void buildDataModelStub(WizardContext context, Project project, StubBuilder stubBuilder, StubEditorV2Model model, IProgressMonitor monitor) {
		// The total work is one unit per recorded transaction, and each pattern reports as many
		// units as it holds transactions.
		monitor.beginTask(GHMessages.StubFactory_saveEvents, RecordingStudioWizardUtils.getTotalNumberOfTransactions(context));

		try {
			String dataModelName = (String) context.getAttribute("datamodel.name");

			TransactionTemplateProducer producer = (TransactionTemplateProducer) context.getAttribute("transaction.templates");
			Iterable<TransactionPattern> transactionPatterns = producer.produce();

			for ( TransactionPattern pattern : transactionPatterns ) {
				List<Transaction> sources = pattern.getTransactions();
				// The first transaction stands in for the whole pattern, while the messages come
				// from the pattern itself.
				Transaction transaction = Iterables.getFirst(pattern.getTransactions());

				DataModelEventHandlerDescriptor descriptor = new DataModelEventHandlerDescriptor(transaction, pattern.getMessages(), project);
				stubBuilder.addTransitionDescriptor(descriptor);
				monitor.worked(sources.size());
			}

			// The data model reference is renamed only when the wizard supplied a name.
			if(dataModelName != null) {
				model.getResource().getDataModelRef().setName(dataModelName);
			}
		} finally {
			monitor.done();
		}
	}

	private static void buildParameterizedStub(WizardContext context, Project project, StubBuilder stubBuilder, StubEditorV2Model model, 
			Hint hint, IProgressMonitor monitor) {
		int groupCount = RecordingStudioWizardUtils.getTotalNumberOfTransactions(context);
		// A tenth of the transaction count is added for dataset creation. For example, 25
		// transactions give a portion of 2 and a total of 27, while fewer than 10 give a portion
		// of 0.
		int testDataPortion = groupCount / 10;
		monitor.beginTask(GHMessages.StubFactory_saveEvents, groupCount + testDataPortion);

		try {
			TDSMappingData taggedTransactions = TDSMappingData.getFromContext(context);

			for ( TDSTransactionPattern pat : taggedTransactions.getTransactionPatterns() ) {
				// Input mappings inside repeating contexts are stripped before grouping, so they
				// never become lookup columns.
				removeInputRepeatingMappings( pat );
			}

			// Split the transactions into common input sets
			List<TDSTransactionPattern> transactionPatternList = ResourceFactoryUtils.produceTaggedTransactionPatterns(taggedTransactions);
			String uniqueGroupingColumnName = taggedTransactions.getUniqueGroupingColumnName();
			stubBuilder.setGroupingColumnName(uniqueGroupingColumnName);
			for (TDSTransactionPattern pattern : transactionPatternList) {
				List<Transaction> transactions = pattern.getTransactions();

				// A group with no mapped columns has nothing to parameterize, so each of its
				// transactions becomes its own hard-coded transition worth one unit.
				if (pattern.getColumnNames().isEmpty()) {
					for ( Transaction transaction : transactions ) {
						//The pattern has no values to replace, build a hard coded transition.
						buildHardCodedTransition(project, stubBuilder, transaction);
						monitor.worked(1);
					}
				} else {
					// Each created dataset gets its own sub-monitor sized to testDataPortion.
					String dataSetId = createTestDataSet(project, hint, context, new SubProgressMonitor(monitor, testDataPortion), pattern, uniqueGroupingColumnName);

					List<? extends MessagePattern> messages = pattern.getMessages();
					// Message 0 is the input and the rest are outputs. The pattern must hold at
					// least one message, or subList throws.
					List<? extends MessagePattern> outputMessages = messages.subList(1, messages.size());
					boolean containsRepeat = ResourceFactoryUtils.containsRepeat(outputMessages);
					// When outputs repeat, the first elements of non-repeating nodes get indexed.
					// The lookup then returns every matching row instead of one.
					if (containsRepeat){
						ResourceFactoryUtils.indexFirstElementsForNonRepeatingNodes(outputMessages);
					}
					LookupTestDataBuilder lookupActionBuilder = createLookupActionBuilder(pattern, dataSetId, model.getResource());
					lookupActionBuilder.setAllMatches(containsRepeat);
					// One descriptor covers the whole group, using its first transaction as the
					// template.
					ParameterizedEventHandlerDescriptor descriptor = new ParameterizedEventHandlerDescriptor(Iterables.getFirst(transactions), messages, lookupActionBuilder, project);
					stubBuilder.addTransitionDescriptor(descriptor);
					monitor.worked(transactions.size());
				}
			}
		} finally {
			monitor.done();
		}
	}

	private static void buildHardCodedStub(WizardContext context, Project project, StubBuilder stubBuilder,
			IProgressMonitor monitor) {
		monitor.beginTask(GHMessages.StubFactory_saveEvents, RecordingStudioWizardUtils.getTotalNumberOfTransactions(context));
		// Every transaction of every hard-coded pattern becomes its own transition, worth one unit
		// each.
		Collection<? extends TransactionPattern> patterns = TransactionProvider.getHardcodedTransactions(context);
		
		try {
			for ( TransactionPattern pattern : patterns ) {
				for ( Transaction transaction : pattern.getTransactions() ) {
					// build the hard coded transition for the given pattern here
					buildHardCodedTransition(project, stubBuilder, transaction);
					monitor.worked(1);
				}
			}
		} finally {
			monitor.done();
		}
	}

	protected static void buildHardCodedTransition(Project project,	StubBuilder stubBuilder, Transaction transaction) {
		stubBuilder.addTransitionDescriptor(new HardCodedEventHandlerDescriptor(transaction, project));
	}

	protected static String createTestDataSet(Project project, Hint hint, WizardContext context, IProgressMonitor monitor, TDSTransactionPattern pattern, String uniqueGroupingColumnName) {
		// The dataset is named after the hint, so the hint must not be null here. It is tied to
		// the resource ID of the pattern's monitor data.
		return TestDataSetFactory.createMessagingTestDataSet(hint.name(), pattern.getMonitorData().getResourceId(), project, uniqueGroupingColumnName, pattern, monitor);
	}

	protected DataStorageType getDataStorageType(WizardContext context,
			StubEditorV2Model model) {
		// The model argument is ignored here, and the choice comes only from the "data.storage"
		// attribute.
		return (DataStorageType) context.getAttribute("data.storage");
	}

	protected Hint getHintForCreatingNewResources(WizardContext context,	Artifact artifact) {
		@SuppressWarnings("unchecked")
		Function<RecordingStudioEvent, String> nameFunction = (Function<RecordingStudioEvent, String>) context.getAttribute("name.function");

		Hint hint = new Hint() {
			String name;
			{
				// The name is computed once, when the hint is constructed, from the event of the
				// artifact's first transaction. It throws if the artifact is null or has no
				// transactions.
				name = nameFunction.apply(artifact.getTransactions().get(0).getItem().getEvent());
			}

			@Override
			public String name() {
				return name;
			}
		};
		return hint;
	}

	private static LookupTestDataBuilder createLookupActionBuilder(TDSTransactionPattern mergedTransaction,
			String dataSetId, StubDefinition resource) {

		LookupTestDataBuilder lookupActionBuilder =
				new LookupTestDataBuilder(resource.getProject(), resource.getTagDataStore())
				.datasetId(dataSetId)
				.mappings(mergedTransaction.getMessages());

		// Lookup keys come only from the first message, which is the input.
		TDSMessagePattern firstMessage = mergedTransaction.getMessages().get(0);
		Map<MessageFieldNodePattern, String> mappings = firstMessage.getMappings().getMappingsForLayer();

		setLookupValues(lookupActionBuilder, mappings);

		return lookupActionBuilder;
	}

	private static void removeInputRepeatingMappings(TDSTransactionPattern transactions) {
		TDSMessagePattern inputMessage = transactions.getMessages().get(0);
		TDSMappingModel mappings = inputMessage.getMappings();
		// The keys are copied so that mappings can be removed while looping without disturbing the
		// live key set.
		Set<MessageFieldNodePattern> paths = new HashSet<MessageFieldNodePattern>( mappings.getMappingsForLayer().keySet() );
		for ( MessageFieldNodePattern path : paths ) {
			if ( MessageFieldNodes.isWithinRepeatingContext( path.getOutput() ) ) {
				mappings.removeMappingFor( path );
			}
		}
	}

	/**
	 * Adds the lookup values from the path/tag mappings to the lookup test data
	 * builder. Also adds <i>Store Action</i>'s to the input message for the relevant paths.
	 *
	 * @param lookupActionBuilder
	 * 			the <code>LookupTestDataBuilder</code> that the
	 * 			lookup values will be set/added to.
	 * @param mappings
	 * 			a map of message pattern paths to their tag names.
	 */
	private static void setLookupValues(
			LookupTestDataBuilder lookupActionBuilder,
			Map<MessageFieldNodePattern, String> mappings) {

		for (Entry<MessageFieldNodePattern, String> mapping : mappings.entrySet()) {

			String tagName = mapping.getValue();
			MessageFieldNodePattern path = mapping.getKey();

			// For example, the tag "accountId" becomes a lookup key whose value is a reference to
			// the tag "accountId". That tag is then filled by the store action below.
			lookupActionBuilder.lookupValue(tagName, TagUtils.asTagReference(tagName));

			// Each mapped input field gets an enabled copy store action, which writes the field's
			// incoming value into the tag used by the lookup.
			StoreAction storeAction = new CopyStoreAction();
			storeAction.setTagName( tagName );
			storeAction.setEnabled(true);

			path.getOutput().getFieldActionGroup().add(storeAction);
		}
	}

	private static Recordable getRecordableComponent(Project project, Collection<RecordingStudioWizardItem> items) {
		// A null item collection or no resolvable monitor returns null. A fresh resolver is
		// created for each item.
		if (items != null) {
			for ( RecordingStudioWizardItem item : items ) {
				RecordingStudioEvent event = item.getEvent();
				Recordable recordableComp = ResolverFactory.createRecordableResolver(project)
						.resolve(event.getMonitorId());
				if ( recordableComp != null ) {
					return recordableComp;
				}
			}
		}

		return null;
	}

	protected StubEditorV2Model getStubToAddTo(Project project) {
		// A new stub definition is created in the project, and its editor model is returned.
		return ((StubDefinition) new StubDefinition(null).create(project)).getModel();
	}
	
	/**
	 * Feeds each item of one transaction the envelope of the message pattern at the same position
	 * in the list.
	 */
	static class PatternMessageProvider implements AbstractEventHandlerDescriptor.ItemToMessageProvider {

		private final Transaction transaction;

		private final List<? extends MessagePattern> patterns;
		private final Project project;

		/**
		 * Creates a new instance backed by the given transaction and message patterns.
		 *
		 * @param project
		 * 			the project.
		 * @param transaction
		 * 			the transaction holding the items.
		 * @param patterns
		 * 			a list of message patterns the same size as the transaction's items.
		 */
		public PatternMessageProvider(Project project, Transaction transaction, List<? extends MessagePattern> patterns) {
			// Patterns are matched to items by index, so the two lists must have the same length.
			if (transaction.getItems().size() != patterns.size()) {
				throw new IllegalArgumentException("Messages list and event list cannot be different sizes."); //$NON-NLS-1$
			}

			this.project = project;
			this.transaction = transaction;
			this.patterns = patterns;
		}

		@Override
		public A3MsgNode getMessageForItem(RecordingStudioWizardItem item) {
			// Callers that give no flag get the reusable form.
			return getMessageForItem(item, true);
		}
		
		@Override
		public A3MsgNode getMessageForItem(RecordingStudioWizardItem item, boolean reusable) {
			// The item's position in the transaction selects the pattern. With duplicate items the
			// first match wins, and an item not in the transaction gives index -1, so get throws.
			A3MsgNode originalMsg = patterns.get(transaction.getItems().indexOf(item)).getEnvelope();
			if (reusable) {
				// The recorded envelope is passed through ResourceFactoryUtils.getReusableMessage.
				// Without the flag, the original envelope is returned as is.
				return ResourceFactoryUtils.getReusableMessage(project, originalMsg);
			}
			return originalMsg;
		}
	}
}
