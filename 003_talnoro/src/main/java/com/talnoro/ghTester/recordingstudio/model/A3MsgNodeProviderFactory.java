/*
 * Builds providers that turn a message, looked up by path, into a marked-up A3MsgNode expanded
 * with the schema for one monitor event. DefaultA3MsgNodeProvider does the work: it resolves the
 * recordable and the message, chooses subscriber or publisher form from the event's action type,
 * and expands the node using modifications stored for the event. The decorators wrap another
 * provider: one applies data masks to the body, the other expands body fields again with
 * expansions stored under a fixed key. getDefaultProvider and getDataMaskDecoratedProvider switch
 * between the plain and the masked form, and createCopy rebuilds a provider over another store and
 * resolver.
 */
package com.talnoro.ghTester.recordingstudio.model;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3utils.A3MsgNode;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.a3.path.IPathSegment;
import com.talnoro.eventmonitor.MonitorEvent;
import com.talnoro.eventmonitor.UnmaskedMonitorEvent;
import com.talnoro.fieldactions.masking.DataMaskUtils;
import com.talnoro.fieldactions.masking.DataMaskValueProvider;
import com.talnoro.ghTester.component.model.Recordable;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.EventProcessingAction;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.ExpansionProperties;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.MessageModificationsStore;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.ModificationKey;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.MonitorEventModificationKey;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.RecordingMessageFieldNodeSettings;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.RecordingStudioEventModificationKey;
import com.talnoro.ghTester.resources.gui.messageactioneditor.WorkspaceSettings;
import com.talnoro.rule.RuleCacheRegistry;
import com.talnoro.schema.SchemaProvider;
import com.google.common.base.Function;
import com.google.common.collect.ForwardingObject;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

/**
 * @see A3MsgNodeProvider
 */
public class A3MsgNodeProviderFactory {

	/**
	 * get maps a path through the message resolver to a built node, and createCopy gives a
	 * provider for the same event that uses another modifications store and recordable resolver.
	 */
	public interface A3MsgNodeProvider {
		
		A3MsgNode get(List<IPathSegment> path);
		
		A3MsgNodeProvider createCopy(MessageModificationsStore modStore, Resolver<Recordable> resolver);
		
		A3MsgNodeProvider getDefaultProvider();
		
		A3MsgNodeProvider getDataMaskDecoratedProvider();
		
	}
	
	/**
	 * Passes get to delegate(). createCopy throws unless a subclass overrides it, and
	 * LocalStoredModificationDecorator does not.
	 */
	public abstract static class ForwardingA3MsgNodeProvider extends ForwardingObject implements A3MsgNodeProvider
	{
		@Override
		protected abstract A3MsgNodeProvider delegate();
		
		@Override
		public A3MsgNode get(List<IPathSegment> path) {
			return delegate().get(path);
		}
		
		@Override
		public A3MsgNodeProvider createCopy(MessageModificationsStore modStore, Resolver<Recordable> resolver) {
			throw new UnsupportedOperationException();
		}

	}
	
	public static final class DefaultA3MsgNodeProvider implements A3MsgNodeProvider {

		/**
		 * Action types whose node is built with toSubscriber. Every other type, null included, is
		 * built with toPublisher.
		 */
		static final Set<String> INBOUND_ACTIONS = Collections.unmodifiableSet(new HashSet<String>( Arrays.asList(
				"subscribe_action",
				"receive_reply_action",
				"receive_request_action" )));

		private final String monitorId;
		private final MonitorEvent event;
		private final SchemaProvider schemaProvider;
		private final MessageModificationsStore store;
		private final Function<? super List<IPathSegment>, A3Message> messageResolver;
		private final Resolver<Recordable> recordableResolver;
		private final DataMaskValueProvider valueProvider;
		
		DefaultA3MsgNodeProvider(String monitorId, MonitorEvent event, SchemaProvider schemaProvider, MessageModificationsStore store, Function<? super List<IPathSegment>, A3Message> messageResolver, Resolver<Recordable> recordableResolver, DataMaskValueProvider valueProvider) {
			this.monitorId = monitorId;
			this.event = event;
			this.schemaProvider = schemaProvider;
			this.store = store;
			this.messageResolver = messageResolver;
			this.recordableResolver = recordableResolver;
			this.valueProvider = valueProvider;
		}

		@Override
		public A3MsgNode get(List<IPathSegment> path) {

			// The recordable may be null, in which case expandWithSchema gets a null project.
			Recordable recordable = this.recordableResolver.resolve(this.monitorId);
			String ghTesterActionType = this.event.getGHTesterActionType();
		
			A3MsgNode node;
			if (INBOUND_ACTIONS.contains(ghTesterActionType)) {
				node = A3MsgNode.toSubscriber(messageResolver.apply(path));
			} else {
				node = A3MsgNode.toPublisher(messageResolver.apply(path));
			}
			
			// Stays null when there is no store, so the expansion resolver then has no stored path
			// modifications.
			MessageModificationsStore.StoredPathModifications pathModifications = null;
			
			if (this.store != null) {
				// Both keys are passed: one for this exact event and one for the monitor id paired
				// with the action type.
				pathModifications  = this.store.getModification(Stream.<ModificationKey>of(
						new MonitorEventModificationKey(this.event),
						new RecordingStudioEventModificationKey(this.monitorId,
								ghTesterActionType)));
			}

			// Mark up the node before expanding it with the schema.
			EventProcessingAction.basicMarkup(recordable, node, schemaProvider);

			// The expansion resolver combines the stored path modifications with expansion
			// properties taken from the recordable's MEP properties for this action type.
			EventProcessingAction.expandWithSchema(recordable == null ? null : recordable.getProject(), this.schemaProvider, node.getBody(), node.getHeader(),
					new RecordingMessageFieldNodeSettings(WorkspaceSettings.getInstance()), 
					new EventProcessingAction.ExpansionPropertiesResolver(pathModifications, 
							EventProcessingAction.getExpansionPropertiesFromMepProperties(recordable, ghTesterActionType)));
			return node;
		}

		@Override
		public A3MsgNodeProvider createCopy(MessageModificationsStore store, Resolver<Recordable> resolver) {
			// Keeps the monitor, event, schema, message resolver and mask value provider, and
			// swaps only the store and the recordable resolver. Passing a null store turns off the
			// stored-modification lookup in get.
			return new DefaultA3MsgNodeProvider(this.monitorId, this.event, this.schemaProvider, store, this.messageResolver, resolver, this.valueProvider);
		}
		
		@Override
		public A3MsgNodeProvider getDefaultProvider() {
			return this;
		}
		
		@Override
		public A3MsgNodeProvider getDataMaskDecoratedProvider() {
			// Each call wraps this provider in a new decorator with the same mask value provider.
			return new DataMaskingDecorator(this, this.valueProvider);
		}
		
	}
	
	/**
	 * Applies extra expansions stored under one key after the delegate has built the node.
	 * createCopy and getDataMaskDecoratedProvider both throw for this decorator.
	 */
	public static class LocalStoredModificationDecorator extends ForwardingA3MsgNodeProvider {
		
		private final MessageModificationsStore modificationStore;
		private final ModificationKey key;
		private final A3MsgNodeProvider delegate;
		final SchemaProvider schemaProvider;
		
		public LocalStoredModificationDecorator(final A3MsgNodeProvider delegate, MessageModificationsStore modificationStore, ModificationKey key, SchemaProvider schemaProvider) {
			this.delegate = delegate;
			this.modificationStore = modificationStore;
			this.key = key;
			this.schemaProvider = schemaProvider;
		}
		
		@Override
		public A3MsgNode get(List<IPathSegment> path) {
			
			A3MsgNode node =  super.get(path);
			
			// When nothing is stored under the key, the delegate's node is returned as built.
			MessageModificationsStore.StoredPathModifications modifications = this.modificationStore.getModification(this.key);
			if (modifications == null) {
				return node;
			}
			
			MessageFieldNodes.doBreadthFirstWalk(node.getBody(), new MessageFieldNodes.BreadthFirstWalkListener() {
				@Override
				public boolean accept(MessageFieldNode child) {
					// The field id is its path relative to the body id map. Only ids the
					// modifications apply to are expanded again, each with its stored expansion.
					String id = MessageFieldNodes.getPath(child, node.getBodyIdMap());
					final ExpansionProperties stored = modifications.getExpansionPropertiesForPath(id);
					if (stored != null) {
						EventProcessingAction.expandElement(child, node.getHeader(), schemaProvider,
								new RecordingMessageFieldNodeSettings(WorkspaceSettings.getInstance()), stored);
					}
					return true;
				}
			});
			
			return node;
		}
		
		@Override
		protected A3MsgNodeProvider delegate() {
			return this.delegate;
		}
		
		@Override
		public A3MsgNodeProvider getDefaultProvider() {
			// Returns the wrapped provider, which drops this decorator's stored expansions.
			return this.delegate;
		}
		
		@Override
		public A3MsgNodeProvider getDataMaskDecoratedProvider() {
			throw new UnsupportedOperationException();
		}
	}
	
	/**
	 * Masks are applied after the delegate has built and expanded the node, so they also reach
	 * fields added by schema expansion.
	 */
	private static class DataMaskingDecorator extends ForwardingA3MsgNodeProvider {

		private final A3MsgNodeProvider delegate;
		private final DataMaskValueProvider valueProvider;
		
		public DataMaskingDecorator(final A3MsgNodeProvider delegate, DataMaskValueProvider valueProvider) {
			this.delegate = delegate;
			this.valueProvider = valueProvider;
		}
		
		@Override
		public A3MsgNode get(List<IPathSegment> path) {
			A3MsgNode msgNode = super.get(path);
			// Only the body is passed to the mask processing; the header is left as the delegate
			// built it.
			DataMaskUtils.processMasks(msgNode.getBody(), this.valueProvider);
			return msgNode;
		}
		
		@Override
		protected A3MsgNodeProvider delegate() {
			return this.delegate;
		}
		
		@Override
		public A3MsgNodeProvider createCopy(MessageModificationsStore modStore, Resolver<Recordable> resolver) {
			// The copy keeps masking around the delegate's copy. If the delegate is a
			// LocalStoredModificationDecorator, its createCopy throws here.
			return new DataMaskingDecorator(delegate().createCopy(modStore, resolver), this.valueProvider);
		}

		@Override
		public A3MsgNodeProvider getDefaultProvider() {
			// Returns the unmasked provider this decorator wraps.
			return this.delegate;
		}
		
		@Override
		public A3MsgNodeProvider getDataMaskDecoratedProvider() {
			return this;
		}
	}
	
	
	private A3MsgNodeProviderFactory() {
	}
	
	public static A3MsgNodeProvider newInstance(String monitorId, MonitorEvent event, Project project, MessageModificationsStore store, Function<? super List<IPathSegment>, A3Message> message) {
		// Derives the recordable resolver from the project, and the schema provider too, which is
		// null when there is no project.
		return newInstance(monitorId, event, project, store, message, ResolverFactory.createRecordableResolver(project), project == null ? null : project.getSchemaProvider());
	}

	public static A3MsgNodeProvider newInstance(String monitorId, MonitorEvent event, Project project, MessageModificationsStore store, Function<? super List<IPathSegment>, A3Message> message, Resolver<Recordable> resolver, SchemaProvider schemaProvider) {
		A3MsgNodeProvider node = new DefaultA3MsgNodeProvider(monitorId, event, schemaProvider, store, message, resolver, project != null ? project.getDataMaskValueProvider() : null);
		// Masking is added only for unmasked events while the registry holds data masks. The
		// value provider is null when there is no project.
		if (event instanceof UnmaskedMonitorEvent && RuleCacheRegistry.getInstance().hasDataMasks()) {
			return new DataMaskingDecorator(node, project != null ? project.getDataMaskValueProvider() : null);
		}
		// Without masking, the plain provider is returned, and getDataMaskDecoratedProvider can
		// still add masking to it later.
		return node;
	}
	
}
