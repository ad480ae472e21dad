/*
 * Turns recorded message nodes into stub definitions. populateStubDefinition either pairs nodes as
 * start and reply, or treats each node alone, and hands every resulting sequence to a
 * MessageActionPopulator. Starts go through createStart and replies through createStubReply. Both
 * call applySchema, which marks up the body using modifications from the shared
 * MessageModificationsStore, keyed by recordable ID and action type. Entry i of the selection
 * array supplies the action type for node i.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview;

import com.talnoro.a3.a3utils.A3MsgNode;
import com.talnoro.a3.a3utils.Envelope;
import com.talnoro.a3.a3utils.Envelopes;
import com.talnoro.a3.a3utils.FilterMessageFieldNode;
import com.talnoro.a3.a3utils.FilterMessageFieldNodes;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodeFactory;
import com.talnoro.schema.mapping.MessageFieldNodeSettings;
import com.talnoro.a3.a3utils.extensions.messagereusetransformers.MessageReuseTransformerFactory;
import com.talnoro.ghTester.component.model.MEPProperties;
import com.talnoro.ghTester.component.model.Recordable;
import com.talnoro.ghTester.component.model.testgeneration.MessageActionPopulator;
import com.talnoro.ghTester.gui.StubDefinition;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.recordingstudio.model.RecordingStudioEvent;
import com.talnoro.ghTester.utils.TransportUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * This class is primarily responsible for stitching together request/response/endresponse event data into
 * a structure suitable for an endpoint, ready to be populated into a stub/mocker/virtual service.
 *
 */
public class StubGenerationHelper {
	/**
	 * Source of the stored path modifications that applySchema looks up for each start and reply.
	 */
	private final MessageModificationsStore m_modificationStore;

	public StubGenerationHelper(MessageModificationsStore modificationStore){
		m_modificationStore = modificationStore;
	}

	/**
	 * Represents a grouping of request/replies or single event whichever is suitable.
	 *
	 */
	public class PairRequestRepliesInput {
		private final MEPProperties m_properties;
		private final List<RecordingStudioEvent> m_selection;
		private final List<A3MsgNode> m_nodes;

		public PairRequestRepliesInput(MEPProperties properties, List<A3MsgNode> nodes, RecordingStudioEvent[] selection) {
			m_properties = properties;
			// A null selection becomes an empty list; otherwise Arrays.asList gives a fixed-size
			// view backed by the caller's array, while nodes are copied into a new list.
			m_selection = selection == null ? new ArrayList<RecordingStudioEvent>() : Arrays.asList(selection);
			m_nodes = new ArrayList<>(nodes);
		}

		private RecordingStudioEvent[] getSelection(){
			return m_selection.toArray(new RecordingStudioEvent[0]);
		}

		/**
		 * Walks the nodes two at a time, making node i a start and node i+1 its reply; for
		 * example, five nodes give the sequences (0,1), (2,3) and (4), the last being a start
		 * alone.
		 */
		private Collection<List<Envelope<MessageFieldNode>>> pairUp() {
			Collection<List<Envelope<MessageFieldNode>>> pairs = new LinkedList<List<Envelope<MessageFieldNode>>>();

			RecordingStudioEvent[] selection = getSelection();
			for(int i=0; i < m_nodes.size(); i+=2) { // intentionally skip all the ends because these will be processed in the start pass.
				Envelope<MessageFieldNode> first = m_nodes.get(i);
				@SuppressWarnings("null")
				boolean isSecond = i+1 < m_nodes.size();
				@SuppressWarnings("null")
				A3MsgNode second = isSecond ? m_nodes.get(i+1) : null;

				Envelope<MessageFieldNode> start = createStart(m_properties, first, selection[i].getGHTesterActionType());

				// The reply is added only when a following node exists and its selection entry is
				// non-null; otherwise the start forms a one-element sequence.
				if (isSecond && selection[i+1] != null ){
					pairs.add(Arrays.asList(start, createStubReply(m_properties.getSource(), second, selection[i+1].getGHTesterActionType())));
				} else {
					pairs.add(Arrays.asList(start));
				}
			}
			return pairs;
		}
	}

	/**
	 * Fills stub with one populated sequence per pair or per single node; selection must have an
	 * entry at every index of nodes.
	 */
	final void populateStubDefinition(Recordable recordable, StubDefinition stub, List<A3MsgNode> nodes, RecordingStudioEvent[] selection){
		MEPProperties properties = recordable.getProperties();
		// More than one MEP type means the nodes are paired into request and reply; otherwise each
		// node becomes its own start-only sequence.
		if(properties.getMEPType().size() > 1){
			Collection<List<Envelope<MessageFieldNode>>> requestReplies = new PairRequestRepliesInput(properties, nodes, selection).pairUp();
			for(List<Envelope<MessageFieldNode>> sequence : requestReplies){
				buildStub(properties, stub, sequence);
			}

		} else {
			for(int i=0; i < nodes.size(); i++){
				@SuppressWarnings("null")
				Envelope<MessageFieldNode> node = nodes.get(i);
				RecordingStudioEvent event = selection[i];
				List<Envelope<MessageFieldNode>> sequence = Collections.singletonList(createStart(properties, node, event.getGHTesterActionType()));
				buildStub(properties, stub, sequence);
			}
		}
	}

	/**
	 * Protected so a subclass can supply a different populator.
	 */
	protected MessageActionPopulator createPopulator(Recordable recordable, MessageFieldNodeSettings settings, List<Envelope<MessageFieldNode>> sequence) {
		return EventProcessingAction.createPopulator(recordable, settings, sequence);
	}

	/**
	 * Each sequence gets its own populator, built from the source recordable and its MEP settings;
	 * null is passed as the last argument.
	 */
	private void buildStub(MEPProperties properties, StubDefinition stub, List<Envelope<MessageFieldNode>> sequence) {
		MessageActionPopulator populator = createPopulator(properties.getSource(), EventProcessingAction.getMessageFieldNodeSettings(properties), sequence);
		populator.populateStubDefinition(stub, properties, null);
	}

	private Envelope<MessageFieldNode> createStart(MEPProperties properties, Envelope<MessageFieldNode> node, String actionType) {
		Recordable recordable = properties.getSource();
		boolean isConsumer = properties.getMEPType().get(0).getCompliment().isConsumer();

		MessageFieldNode head;
		MessageFieldNode body;

		// For a consumer complement, fresh FilterMessageFieldNode objects are filled from the
		// recorded header and body via copyToFrom; otherwise the recorded node objects themselves
		// are marked up.
		if (isConsumer){
			head = new FilterMessageFieldNode();
			body = new FilterMessageFieldNode();
			MessageFieldNodeFactory.copyToFrom(head, node.getHeader());
			MessageFieldNodeFactory.copyToFrom(body, node.getBody());
		} else {
			head = node.getHeader();
			body = node.getBody();
		}
		applySchema(recordable, actionType, body, head);

		// Filters are created only after applySchema has marked up the body.
		if (isConsumer){
			FilterMessageFieldNodes.createFilters(body);
		}
		return Envelopes.create(head, body);
	}

	/**
	 * Adds default reply header fields, then applies schema markup to the node's own body and
	 * header and wraps them in a new envelope; a null node throws NullPointerException.
	 */
	private Envelope<MessageFieldNode> createStubReply(Recordable recordable, A3MsgNode node, String actionType) {

		if (node == null)
			throw new NullPointerException("endNode can not be null");

		modifyEndHeader(recordable.getProject(), node);
		MessageFieldNode body = node.getBody();
		applySchema(recordable, actionType, body, node.getHeader());
		return Envelopes.create(node.getHeader(), body);
	}

	/**
	 * Passes the stored modification for this recordable ID and action type to markupNode,
	 * together with the expander roots, the project's schema provider, the header and the MEP
	 * settings.
	 */
	private void applySchema(Recordable recordable, String actionType, MessageFieldNode body, MessageFieldNode header) {
		MessageModificationsStore.StoredPathModifications modification = m_modificationStore.getModification(recordable.getID(), actionType);
		MessageFieldNodeSettings settings = EventProcessingAction.getMessageFieldNodeSettings(recordable.getProperties());

		EventProcessingAction.Root[] roots = EventProcessingAction.getExpanderRoots(recordable, null);
		EventProcessingAction.markupNode(body, roots,
				recordable.getProject().getSchemaProvider(),
				modification, header, settings);
	}



	/**
	 * Header fields are added only when the project maps the node's transport ID to a template
	 * name.
	 */
	private static void modifyEndHeader(Project project, A3MsgNode endNode) {
		String transportTemplateName = TransportUtils.getTransportTemplateName(project, endNode.getTransportID());
		if (transportTemplateName != null) {
			MessageReuseTransformerFactory.addDefaultReplyHeaderFields(transportTemplateName, endNode.getHeader());
		}
	}




}
