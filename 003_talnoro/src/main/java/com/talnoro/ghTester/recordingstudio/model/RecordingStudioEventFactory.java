/*
 * Builds RecordingStudioEvent objects whose message tree is produced on demand by a chain of
 * A3MsgNodeProvider decorators rather than stored. createDefaultNodeProvider nests the chain so
 * that an outer get() first calls inward. The innermost provider converts the unmasked A3Message,
 * and then markup, node processor, SOAP schema and data masks are applied in that order on the way
 * back out. The message and action type are read through Provider callbacks at each get(), so
 * later changes to the source event are seen. createCopy rebuilds the same chain for an existing
 * event, lets the caller wrap it, and forwards setUsed back to the original.
 */
package com.talnoro.ghTester.recordingstudio.model;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3utils.A3MsgNode;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFormatterManager;
import com.talnoro.a3.a3utils.MessagePayloadMediator;
import com.talnoro.a3.soap.SOAPUtils;
import com.talnoro.eventmonitor.MonitorEvent;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.component.model.MEPProperties;
import com.talnoro.ghTester.component.model.Recordable;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.EventProcessingAction;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.MessageModificationsStore;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.ModificationKey;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.soap.SoapSchemaApplier;
import com.talnoro.lang.Function;
import com.talnoro.lang.Provider;
import com.talnoro.schema.SchemaProvider;
import com.talnoro.schema.dataMasking.DataMaskUtils;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

public class RecordingStudioEventFactory {
	/**
	 * Narrows Provider so that decorators can be typed against, and wrap, any node source of the
	 * chain.
	 */
	public interface A3MsgNodeProvider extends Provider<A3MsgNode> {
		@Override
		A3MsgNode get();
	}

	/**
	 * Base for chain links: get() simply delegates to the wrapped provider, and subclasses call
	 * super.get() first and then alter the returned node in place.
	 */
	public abstract static class A3MsgNodeProviderDecorator implements A3MsgNodeProvider {
		private final A3MsgNodeProvider provider;

		public A3MsgNodeProviderDecorator(final A3MsgNodeProvider provider) {
			this.provider = provider;
		}

		@Override
		public A3MsgNode get() {
			return this.provider.get();
		}
	}

	private RecordingStudioEventFactory() {
		// to prevent instantiation
	}

	/**
	 * Using the current system time for the <code>receivedTimestamp</code>, creates a <code>RecordingStudioEvent</code>
	 *
	 * @param eventSourceId  The ID of the event source
	 * @param beMonitorEvent The backend monitor event
	 * @param project        The Project
	 * @param modStore       The store of modifications in place.
	 */
	public static RecordingStudioEvent createEvent(final String eventSourceId,
			final MonitorEvent beMonitorEvent,
			final Project project,
			final MessageModificationsStore modStore) {
		// Same as the five-argument overload, stamping the event with the current wall-clock
		// milliseconds.
		return createEvent(eventSourceId, beMonitorEvent, project, modStore, System.currentTimeMillis());
	}

	public static RecordingStudioEvent createEvent(final String eventSourceId,
			final MonitorEvent beMonitorEvent,
			final Project project,
			final MessageModificationsStore modStore,
			final long receivedTimestamp) {

		// Read lazily so the action type is fetched from the event each time the node chain runs.
		final Provider<String> actionType = new Provider<String>() {
			@Override
			public String get() {
				return beMonitorEvent.getGHTesterActionType();
			}
		};

		final Provider<A3Message> message = new Provider<A3Message>() {
			@Override
			public A3Message get() {
				// The unmasked message is used so masking can be applied once, by the outermost
				// decorator.
				return beMonitorEvent.getUnMaskedA3Message();
			}
		};

		final A3MsgNodeProvider node = createDefaultNodeProvider(message, actionType, eventSourceId, modStore, project);

		return new RecordingStudioEvent(eventSourceId, beMonitorEvent, node, receivedTimestamp);
	}

	public static RecordingStudioEvent createCopy(final RecordingStudioEvent rsEvent,
			final Project project,
			final MessageModificationsStore modStore,
			final Function<A3MsgNodeProvider, A3MsgNodeProvider> decorate) {

		// Identity, backend event and timestamp come from the source event so the copy matches it;
		// only the node chain is new.
		final String eventSourceId = rsEvent.getMonitorId();
		final MonitorEvent beMonitorEvent = rsEvent.getDecoratedEvent();

		// The action type is taken from the RecordingStudioEvent rather than the backend event it
		// wraps.
		final Provider<String> actionType = new Provider<String>() {
			@Override
			public String get() {
				return rsEvent.getGHTesterActionType();
			}
		};

		final Provider<A3Message> message = new Provider<A3Message>() {
			@Override
			public A3Message get() {
				return beMonitorEvent.getUnMaskedA3Message();
			}
		};

		final A3MsgNodeProvider node = createDefaultNodeProvider(message, actionType, eventSourceId, modStore, project);

		// decorate receives the complete default chain, so the caller's wrapper runs after masking
		// and sees the final node. Overriding setUsed keeps the used flag of the source event in
		// step with the copy.
		return new RecordingStudioEvent(eventSourceId, beMonitorEvent, decorate.apply(node), rsEvent.getReceivedTimestamp()) {
			@Override
			public void setUsed(final boolean used) {
				super.setUsed(used);
				rsEvent.setUsed(used);
			}
		};
	}

	public static A3MsgNodeProvider createDefaultNodeProvider(final Provider<A3Message> message,
			final Provider<String> actionType,
			final String eventSourceId,
			final MessageModificationsStore modStore,
			final Project project) {

		// Each wrapping puts the new decorator outside the previous one; since every decorator
		// calls the inner provider first, their changes are applied in the order written here.
		A3MsgNodeProvider node = new DefaultA3MsgNodeProvider(message, actionType);

		node = new MarkupDecorator(node, actionType, eventSourceId, modStore, project);
		node = new NodeProcessorDecorator(node, actionType, eventSourceId, project);
		node = new SOAPDecorator(node, actionType, eventSourceId, project);
		// Outermost, so masks are applied last, after schemas and markup have shaped the tree.
		node = new DataMakingDecorator(node, project);

		return node;
	}

	/**
	 * True only for "send_request_action" and "publish_action"; any other value, including null,
	 * gives false.
	 */
	private static boolean X_isStart(final Provider<String> actionType) {
		final String actionTypeString = actionType.get();
		return "send_request_action".equals(actionTypeString) || "publish_action".equals(actionTypeString);
	}

	public static class DefaultA3MsgNodeProvider implements A3MsgNodeProvider {
		/**
		 * Action types whose messages are turned into a subscriber-side node; any other action
		 * type, including null, gives a publisher-side node.
		 */
		private static final Set<String> INBOUND_ACTIONS = Collections.unmodifiableSet(new HashSet<String>() {
			{
				add("subscribe_action");
				add("receive_reply_action");
				add("receive_request_action");
			}
		});

		private final Provider<A3Message> message;
		private final Provider<String> actionType;

		public DefaultA3MsgNodeProvider(final Provider<A3Message> message,
				final Provider<String> actionType) {
			this.message = message;
			this.actionType = actionType;
		}

		@Override
		public A3MsgNode get() {
			// The message provider is called on every get(), so each call converts the message
			// again.
			return isInbound() ? A3MsgNode.toSubscriber(this.message.get()) : A3MsgNode.toPublisher(this.message.get());
		}

		private boolean isInbound(){
			return INBOUND_ACTIONS.contains(this.actionType.get());
		}
	}

	/**
	 * Applies modifications stored under a fixed ModificationKey to the body of the inner node;
	 * when the store has nothing for the key the node is returned unchanged.
	 */
	public static class StoredModificationDecorator extends A3MsgNodeProviderDecorator {
		private final ModificationKey key;
		private final MessageModificationsStore modificationStore;
		private final SchemaProvider schemaProvider;

		public StoredModificationDecorator(final A3MsgNodeProvider provider,
				final ModificationKey key,
				final MessageModificationsStore modificationStore,
				final Project project) {
			super(provider);

			this.key = key;
			this.modificationStore = modificationStore;
			// The schema provider is read once here, so it reflects the project at construction
			// time.
			this.schemaProvider = project.getSchemaProvider();
		}

		@Override
		public A3MsgNode get() {
			final A3MsgNode node = super.get();

			final MessageModificationsStore.StoredPathModifications modifications = this.modificationStore.getModification(this.key);
			if (modifications != null) {
				EventProcessingAction.applyStoredModifications(node.getBody(), modifications, this.schemaProvider, null);
			}

			return node;
		}
	}

	public static class MarkupDecorator extends A3MsgNodeProviderDecorator {
		private final Project project;
		private final Provider<String> actionType;
		private final String monitorId;
		private final MessageModificationsStore modificationsStore;

		public MarkupDecorator(final A3MsgNodeProvider node,
				final Provider<String> actionType,
				final String monitorId,
				final MessageModificationsStore modificationsStore,
				final Project project) {
			super(node);
			this.actionType = actionType;
			this.monitorId = monitorId;
			this.modificationsStore = modificationsStore;
			this.project = project;
		}

		@Override
		public A3MsgNode get() {
			final A3MsgNode node = super.get();

			// eventSource may be null when the monitor id does not name a Recordable; the schema
			// is still applied, and the lookup of stored modifications below is then skipped.
			final Recordable eventSource = EventProcessingAction.getRecordableDefinition(this.project, this.monitorId);
			EventProcessingAction.applyMessageSchema(eventSource, node, this.project.getSchemaProvider(), this.project);

			MessageModificationsStore.StoredPathModifications pathModifications = null;

			if (eventSource != null && this.modificationsStore != null) {
				// Modifications are looked up by the recordable's own ID and the current action
				// type, so requests and replies of one monitor can carry different edits.
				pathModifications = this.modificationsStore.getModification(eventSource.getID(), this.actionType.get());
			}

			// Marks up the body with expander roots for this action type, any stored path
			// modifications (possibly null) and the header node.
			EventProcessingAction.markupNode(
					node.getBody(),
					true,
					EventProcessingAction.getExpanderRoots(eventSource, this.actionType.get()),
					this.project.getSchemaProvider(),
					pathModifications,
					node.getHeader());

			return node;
		}
	}

	public static class SOAPDecorator extends A3MsgNodeProviderDecorator {
		private final Project project;
		private final Provider<String> actionType;
		private final String monitorId;

		public SOAPDecorator(final A3MsgNodeProvider node,
				final Provider<String> actionType,
				final String monitorId,
				final Project project) {
			super(node);
			this.actionType = actionType;
			this.monitorId = monitorId;
			this.project = project;
		}

		@Override
		public A3MsgNode get() {
			final A3MsgNode node = super.get();
			// Only a body holding a SOAP envelope gets the SOAP schema; other messages pass
			// through untouched.
			final MessageFieldNode soapNode = SOAPUtils.getSoapEnvelope(node.getBody());
			if (soapNode != null) {
				// X_isStart selects the start or the end side of the exchange for the schema; the
				// first child of the body is passed as the node to apply it to.
				SoapSchemaApplier.apply(
						X_isStart(this.actionType),
						this.monitorId,
						(MessageFieldNode) node.getBody().getChild(0),
						this.project.getApplicationModel(),
						this.project.getSchemaProvider());
			}

			return node;

		}
	}

	public static class DataMakingDecorator extends A3MsgNodeProviderDecorator {
		private final Project project;

		public DataMakingDecorator(final A3MsgNodeProvider node,
				final Project project) {
			super(node);
			this.project = project;
		}

		@Override
		public A3MsgNode get() {
			final A3MsgNode node = super.get();
			DataMaskUtils.processMasks(node.getBody(), this.project.getDataMaskValueProvider());
			return node;
		}
	}

	/**
	 * Sets the node processor of the matching test endpoint header, taken from the
	 * {@link MEPProperties} of the event source, onto the message payload node.
	 */
	public static class NodeProcessorDecorator extends A3MsgNodeProviderDecorator {
		private final String monitorId;
		private final Project project;
		private final Provider<String> actionType;

		public NodeProcessorDecorator(final A3MsgNodeProvider node,
				final Provider<String> actionType,
				final String monitorId,
				final Project project) {
			super(node);
			this.monitorId = monitorId;
			this.project = project;
			this.actionType = actionType;
		}

		@Override
		public A3MsgNode get() {
			final A3MsgNode node = super.get();
			// Work is done only when the body names a schema that the project's schema provider
			// knows; otherwise the node is returned as is.
			final String schemaName = node.getBody().getSchemaName();
			boolean isStart = RecordingStudioEventFactory.X_isStart(this.actionType);
			if (StringUtils.isNotBlank(schemaName) && this.project.getSchemaProvider().getSchema(schemaName) != null) {

				final MEPProperties mepProperties = getMepProperties(this.monitorId, this.project.getApplicationModel());
				if (mepProperties != null) {
					final MessageFieldNode payloadNode = findPayload(node.getBody());
					// Test endpoint 0 is used for start actions and 1 for all others, e.g.
					// "publish_action" uses 0 while "subscribe_action" uses 1.
					final MessageFieldNode headerNode = mepProperties.getTestEndpointGetter(isStart ? 0 : 1).getHeaderNode();
					// A missing header node leaves the payload's current node processor in place.
					if (headerNode != null) {
						payloadNode.setNodeProcessor(headerNode.getNodeProcessor());
					}
				}
			}
			return node;
		}

		/**
		 * Returns the payload node found by the mediator for the node's schema, falling back to
		 * the node itself when there is no mediator or it finds no payload.
		 */
		private MessageFieldNode findPayload(final MessageFieldNode node) {
			final MessagePayloadMediator mpm = MessageFormatterManager.getMessagePayloadMediator(node.getSchemaName());
			if (mpm == null) {
				return node;
			}

			final MessageFieldNode payload = mpm.getPayload(node);
			if (payload == null) {
				return node;
			}

			return payload;
		}

		/**
		 * Returns null when the id names no resource or one that is not a Recordable, which makes
		 * get() skip the node processor step.
		 */
		private static MEPProperties getMepProperties(final String monitorId, final IApplicationModel appModel) {
			final EditableResource eventSource = appModel.getEditableResource(monitorId);
			if (eventSource instanceof Recordable) {
				return ((Recordable) eventSource).getProperties();
			}

			return null;
		}
	}
}
