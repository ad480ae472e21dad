/*
 * Rebuilds a message payload under a given root node when a message formatter's own schema does
 * not support the target schema's type. buildNode clears the root, applies the formatter's schema,
 * and takes the payload from that schema's mediator. If that payload compiles to a byte array
 * while the target schema accepts strings, a byte array encoding formatter is applied and the
 * payload moves to the child inside the new structure. A null result means no rebuild was needed
 * or a step failed; the static overload mediates a schema onto a freshly created message node.
 */
package com.talnoro.ghTester.component.model.testgeneration;

import com.talnoro.a3.a3GUI.editor.messageeditor.actions.ApplyFormatterToNodeParameter;
import com.talnoro.a3.a3GUI.editor.messageeditor.actions.MessageEditorActionUtils;
import com.talnoro.a3.a3utils.FirstChildPayloadMediator;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.a3.a3utils.MessageFormatterManager;
import com.talnoro.a3.a3utils.MessagePayloadMediator;
import com.talnoro.a3.a3utils.MessageSchema;
import com.talnoro.a3.a3utils.nodeformatters.NodeFormatterManager;
import com.talnoro.ghTester.resources.gui.messageactioneditor.WorkspaceSettings;
import com.talnoro.schema.Root;
import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaProvider;
import com.talnoro.schema.SchemaSource;
import com.talnoro.schema.SchemaType;
import com.talnoro.schema.mapping.MessageFieldNodeSettings;
import com.talnoro.schema.mapping.MessageSchemaApplicator;
import com.talnoro.type.NativeTypes;
import com.talnoro.type.Type;
import com.talnoro.utils.throwable.GHException;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class MessagePayloadBuilder {

	private final SchemaProvider m_schemaProvider;
	private final String m_msgFormatterId;
	private final String m_schemaToApply;
	private final MessageFieldNodeSettings m_mfnSettings;
	/**
	 * Its content is replaced: the children are removed whenever buildNode reaches the rebuild
	 * step.
	 */
	private final MessageFieldNode m_rootNode;

	/**
	 * Payload mediator that, for an expanded node with children, returns the first child of the
	 * payload rather than the payload itself, skipping the intermediate parent structure.
	 */
	public static class ExpandedPayloadMediator extends FirstChildPayloadMediator {
		@Override
		public MessageFieldNode getPayload(MessageFieldNode node) {
			// Collapsed nodes and nodes without children are returned unchanged.
			if (MessageFieldNodes.isExpanded(node) && node.getChildCount() > 0) {
				// The inherited payload is resolved first, and its first child is what gets
				// returned.
				node = super.getPayload(node);
				return node.getChild(0);
			}
			return node;
		}
	}
	
	public MessagePayloadBuilder(SchemaProvider schemaProvider, String msgFormatterId, String schemaToApply, MessageFieldNodeSettings mfnSettings, MessageFieldNode rootNode)
	{
		this.m_schemaProvider   = schemaProvider;
		this.m_msgFormatterId   = msgFormatterId;
		this.m_schemaToApply    = schemaToApply;
		this.m_mfnSettings      = mfnSettings;
		this.m_rootNode         = rootNode;
	}

	/**
	 * Returns null on three paths: the formatter has no message schema, the target schema is
	 * already supported, or applying the schema fails. Otherwise the payload may be bridged when
	 * its collapsed type is not among the target compile types.
	 */
	public MessageFieldNode buildNode() {
		MessageSchema messageSchemaForFormatter = MessageFormatterManager.getMessageSchema(this.m_msgFormatterId);
		if (messageSchemaForFormatter == null)
			return null;

		// if the schema type is supported by the message schema, then return
		// DON'T rebuild the payload
		if (X_matchesMessageSchema(messageSchemaForFormatter)) {
			return null;
		}

		MessageFieldNode payloadNode = X_buildMessageForMsgFormatterAndGetPayloadNode(messageSchemaForFormatter);
		if (payloadNode == null) {
			return null;
		}

		// A null collapsed type skips bridging, so the mediated payload is returned as is.
		Type payloadCompileType = MessageFieldNodes.getCollapsedType(payloadNode);

		if (payloadCompileType != null) {
			Collection<Type> targetCompileTypeIds = X_getTargetCompileTypeIds();

			// If the payload node compile type is already among the compile types, no bridging needed
			if (targetCompileTypeIds.contains(payloadCompileType) == false) {				
				payloadNode = X_createBridgeStructureAndGetPayloadNode(payloadNode, payloadCompileType, targetCompileTypeIds);
			}
		}

		return payloadNode;
	}

	/**
	 * True only when the supported types and the target schema name are both present and the
	 * target source's type equals one of those types. An unknown source or null inputs give false,
	 * which leads to a rebuild.
	 */
	private boolean X_matchesMessageSchema(MessageSchema messageSchemaForFormatter) {
		SchemaType[] schemaTypes = messageSchemaForFormatter.getSupportedSchemaTypes();
		if( schemaTypes != null && this.m_schemaToApply != null) {
			SchemaSource schemaSource = m_schemaProvider.getSource(this.m_schemaToApply);
			if( schemaSource != null ) {
				SchemaType type = schemaSource.getType();

				for( SchemaType st : schemaTypes) {
					if ( st.equals(type) ) {
						return true;
					}
				}
			} else {
				return false;
			}
		}
		return false;
	}

	private MessageFieldNode X_buildMessageForMsgFormatterAndGetPayloadNode(MessageSchema messageSchemaForFormatter) {

		String schemaName = messageSchemaForFormatter.getSchemaSourceID();
		if (schemaName != null) {
			this.m_rootNode.removeAllChildren();  // build the message from the rootNode, so any previous schema content is removed for the new formatter
			return getNodeMediatedTo(m_schemaProvider, schemaName, null, m_mfnSettings, m_rootNode);
		}
		return null;
	}
	
	/*
	 * Applies the schema and gets the payload node
	 * without needing a MessageEditor instance
	 */
	private static MessageFieldNode getNodeMediatedTo(SchemaProvider schemaProvider, String schemaName, String rootID, MessageFieldNodeSettings mfnSettings, MessageFieldNode rootNode)
	{
		// Without a payload mediator for the schema nothing is applied and null is returned.
		MessagePayloadMediator mediator = MessageFormatterManager.getMessagePayloadMediator( schemaName );
		if (mediator == null)
			return null;

		Schema schema = schemaProvider.getSchema( schemaName );
		// A null rootID selects the schema's first root, otherwise the root with that ID is used;
		// a missing root yields null.
		Root root;
		if ( rootID == null )
			root = Schema.getFirstRoot( schema, null );
		else
			root = schema.getRoots().getChild( rootID );
		
		if ( root != null ) {
			try {
				// The payload is initialised only when the schema was applied; a false result or a
				// GHException returns null.
				if ( MessageSchemaApplicator.apply(rootNode, schemaProvider, schemaName, root.getID(), mfnSettings, true) ) {
					return mediator.initPayload(rootNode, schema, root, mfnSettings);
				}
			} catch (GHException e) {
				e.printStackTrace();
				// no point in continuing if invalid Schema source
			}
		}

		return null;
	}

	/**
	 * Uses the workspace settings and a new empty node of the native message type, so no caller
	 * node is modified; the returned payload lives inside that new node.
	 */
	public static MessageFieldNode getNodeMediatedTo(SchemaProvider schemaProvider, String schemaSourceName, String rootID) {
		MessageFieldNodeSettings mfnSettings = WorkspaceSettings.getInstance(); 
		// get the node where the formatter is applied
		MessageFieldNode rootNode = MessageFieldNodes.create("",  NativeTypes.MESSAGE.getInstance());			
		
		return getNodeMediatedTo(schemaProvider, schemaSourceName, rootID, mfnSettings, rootNode);
	}


	/**
	 * Bridges only one case, a byte array payload whose target accepts strings. Any other
	 * combination returns the payload unchanged, so buildNode may return a payload whose type the
	 * target lacks.
	 */
	private MessageFieldNode X_createBridgeStructureAndGetPayloadNode(MessageFieldNode payloadNode, Type payloadCompileType, Collection<Type> targetCompileTypeIds) {
		if (NativeTypes.BYTE_ARRAY.getInstance().equals(payloadCompileType)) {
			if (targetCompileTypeIds.contains(NativeTypes.STRING.getInstance())) {
				ApplyFormatterToNodeParameter obj = new ApplyFormatterToNodeParameter(
						"byte_array_encoding_node_formatter", m_schemaProvider, this.m_mfnSettings);
				MessageEditorActionUtils.applyFormatterToNode(obj, payloadNode);
				
				//use the ExpandedPayloadMediator so the payload is the child inside
				//the bridging structure that has just been created
				MessagePayloadMediator mediator = new ExpandedPayloadMediator();
				payloadNode = mediator.initPayload(payloadNode, null, null, null);				
			}
		}
		return payloadNode;
	}

	/**
	 * Collects the compile types of every node formatter registered for the target schema's type.
	 * If the target source is unknown, the set is empty: buildNode then finds no match, and the
	 * bridge step finds no string type and leaves the payload alone.
	 */
	private Set<Type> X_getTargetCompileTypeIds() {
		Set<Type> compileTypes = new HashSet<Type>();
		SchemaSource schemaSource = m_schemaProvider.getSource(this.m_schemaToApply);
		if (schemaSource != null) {
			Iterable<String> formatterIdsBySchemaType = m_schemaProvider.getFormatterIdsBySchemaType(schemaSource.getType());
			for (String formatterId : formatterIdsBySchemaType) {
				compileTypes.addAll( NodeFormatterManager.getInstance().getCompileTypesForNodeFormatterId( formatterId ) );
			}
			
			// fall back to a string type when no compile types were found
			if (compileTypes.isEmpty()) {
				compileTypes.add(NativeTypes.STRING.getInstance());
			}
		}
		return compileTypes;
	}


}
