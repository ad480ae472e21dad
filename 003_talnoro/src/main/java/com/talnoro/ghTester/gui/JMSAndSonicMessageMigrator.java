package com.talnoro.ghTester.gui;

import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.a3.a3utils.MessageFieldConversionUtils;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.a3.a3utils.MessageFormatterManager;
import com.talnoro.a3.a3utils.MessageSchema;
import com.talnoro.a3.a3utils.TransportManager;
import com.talnoro.a3.a3utils.TransportManagerException;
import com.talnoro.a3.a3utils.fieldexpander.FieldExpanderManager;
import com.talnoro.a3.a3utils.fieldexpander.FieldExpanderUtils;
import com.talnoro.a3.a3utils.fieldexpander.api.FieldExpanderProperties;
import com.talnoro.a3.a3utils.nodeprocessing.NodeProcessorManager;
import com.talnoro.fieldactions.MessageProcessingUtils;
import com.talnoro.ghTester.domainmodel.utils.LogicalComponentUtils;
import com.talnoro.ghTester.editableresources.model.EditableResourceFactory;
import com.talnoro.ghTester.editableresources.model.EditableResourceManager;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.resources.gui.messageactioneditor.MessageDefinition;
import com.talnoro.schema.spi.xml.XMLSchemaSourceConstants;
import com.talnoro.type.NativeTypes;

import java.util.Iterator;

/**
 * Utility methods that contains the appropriate methods to migrate legacy
 * JMS or SonicMQ messages.
 */
public class JMSAndSonicMessageMigrator {
	/**
	 * The id includes the "class " prefix and is compared verbatim with the stored formatter
	 * string.
	 */
	private static final String RPC_FORMATTER_ID = "class com.talnoro.a3.soap.RPCSOAPMessageFormatter";
	private static final String GH_XML_TEXT_FORMATTER_ID = "GH XML Text";
	private static final String GH_TEXT_FORMATTER_ID = "GH Text";

	/**
	 * Normalise legacy SonicMQ and JMS messages. 
	 * @param proj
	 * 	The project.
	 * @param messageDef
	 * 	The message to migrate.
	 * @param namespaceVersion
	 * 	The version of the stored message. A null value indicates the version is unknown.
	 */
    public static void migrateJMSAndSonicMessages(Project proj, MessageDefinition messageDef, String namespaceVersion) {
    	String nm_tid = messageDef.getTransportID();
        String formatterName = messageDef.getFormatter();

        // check whether the message is multi or single part
        if(messageDef.getFormatter() != null && messageDef.getFormatter().equals("Sonic_JMS_Message")) {
        	if(X_isMultipartMessageHeader(messageDef.getHeader())) {
        		X_setMultipartSchema(messageDef.getBody());
        	}
        }
        
    	// The header and body steps choose their output from the legacy formatterName, so the
    	// formatter is replaced last. A null formatter makes this check false, which keeps the
    	// equals calls below from seeing null.
    	if(X_messageRequiresMigration(proj, nm_tid, formatterName)) {
        	messageDef.setHeader(X_migrateHeaderMessage(formatterName, messageDef.getHeader()));
        	messageDef.setBody(X_migrateBodyMessage(messageDef.getBody(), formatterName));
        	messageDef.setFormatter(X_getFormatterNameForTransport(proj, nm_tid));
    	}

    	// possibly migrate the HTTP MIME Message
    	X_migrateHTTPMultipartMessage(messageDef, namespaceVersion);
    	
    }

	/**
     * Migrate HTTP multipart messages. This involves re-parenting the header nodes
     * of the child nodes within a multipart message.
     * @param messageDef
     * @param namespace
     */
	private static void X_migrateHTTPMultipartMessage(MessageDefinition messageDef, String namespace) {
		if(messageDef.getFormatter() == null) {
			return;
		}
		
		
		// A null namespace means the version is unknown, and it is handled like 1.0 and 1.1.
		if(messageDef.getFormatter().equals("MIME Content") && (
				namespace == null || 
				namespace.equals("1.1") || 
				namespace.equals("1.0"))) {

			MessageFieldNode message = messageDef.getBody();
			Iterator<MessageFieldNode> i = message.getChildren().iterator();
			while(i.hasNext()) {
				MessageFieldNode contentChild = i.next();
				String contentChildName = contentChild.getName();
				String contentChildMetaType = contentChild.getMetaType();
				if(contentChildName != null && contentChildName.equals("content") && 
						contentChildMetaType != null && contentChildMetaType.equals("Multipart/Related")) {
					
					// get all the children and see whether they have header fields, if not add them
					Iterator<MessageFieldNode> k = contentChild.getChildren().iterator();
					while(k.hasNext()) {
						MessageFieldNode partNode = k.next();
						// Only parts with no /header child get one; parts that already have a
						// header are left unchanged.
						MessageFieldNode headerNode = MessageProcessingUtils.getNodeFromPath("/header", partNode);
						// it doesn't have a header
						if(headerNode == null) {
							// create a header holding the content description and type fields of the part
							headerNode = MessageFieldNodes.create("header", NativeTypes.MESSAGE.getInstance());
							headerNode.setMetaType("Header");
							headerNode.setSchemaName(partNode.getSchemaName());
							Iterator<MessageFieldNode> n = partNode.getChildren().iterator();
							while(n.hasNext()) {
								MessageFieldNode node = n.next();
								if(node.getName().equals("Content Description") || 
										node.getName().equals("Content Type")) {
									headerNode.addChild(node);
								}
							}
							// Index 0 makes the new header the first child of the part.
							partNode.addChild(headerNode, 0);
						}
					}
				}
			}
			
		}
	}

	/**
	 * This method will determine whether a component is a SonicMQ multipart message. 
	 * @param header
	 * 	The header of the message.
	 * @return true if the message is a multipart, false otherwise.
	 */
	private static boolean X_isMultipartMessageHeader(MessageFieldNode header) {
		MessageField rootField = MessageFieldConversionUtils.createMessageField(header);
		// Only a header that converts to a message field with a value can be multipart.
		if(rootField.containsMessage() && rootField.getValue() != null) {
			Message msg = (Message)rootField.getValue();
			MessageField messageTypeField = msg.getChild("MessageType");
			// The type is checked before the cast below so that a non-string MessageType returns
			// false instead of throwing.
			if(messageTypeField != null && messageTypeField.getType() == NativeTypes.STRING.getType()) {
				String messageType = (String)messageTypeField.getValue();
				if(messageType != null && messageType.equals("progress.client.MultipartMessage")) {
					return true;
				}
			}
		}
		return false;
	}
	

    /**
     * This method will traverse all of the non-expanded MessageFieldNodes for a body and
     * set the multipart schema on those without a schema.
     * @param node
     */
    private static void X_setMultipartSchema(MessageFieldNode node) {
    	// update the schema for this node if it has none
    	if(node.getSchemaName() == null || node.getSchemaName().equals("")) {
    		// Both null and empty schema names are replaced.
    		node.setSchemaName("Multipart");
    	}
    	
    	// The node itself is updated above, but the walk doesn't descend past a node whose parent
    	// is expanded.
    	if(!FieldExpanderUtils.isParentExpanded(node)) {
        	if(node.getChildCount() > 0) {
        		for(int i = 0; i < node.getChildCount(); i++) {
        			X_setMultipartSchema(node.getChild(i));
        		}
        	}
    	}
    }
    
   
	/**
	 * This method will change the schemaName property of a message to a new name.
	 * @param oldSchemaName
	 * @param newSchemaName
	 * @param message
	 */
	private static void X_applySchemaNameToMessage(String oldSchemaName, String newSchemaName, MessageFieldNode message) {
		// A null oldSchemaName matches only nodes whose schema name is null.
		if((message.getSchemaName() == null && oldSchemaName == null) || (message.getSchemaName() != null && message.getSchemaName().equals(oldSchemaName)))  {
			message.setSchemaName(newSchemaName);
		}

		// Nodes with field expander properties are renamed themselves, but their children are not
		// visited.
		if(message.getFieldExpanderProperties() == null) {
			Iterator<MessageFieldNode> i = message.getChildren().iterator();
			while(i.hasNext()) {
				MessageFieldNode child = i.next();
				X_applySchemaNameToMessage(oldSchemaName, newSchemaName, child);
			}
		}
	}

    /**
     * Determine whether a message requires migrating
     * @param proj
     *		The project that contains the message
     * @param nm_tid
     *		The transport id to extract the transport definition.
     * @param formatterName
     *		The name of the current formatter for the message.
     */
    private static boolean X_messageRequiresMigration(Project proj, String nm_tid, String formatterName) {
        if(nm_tid != null) {
        	String logicalItemType = LogicalComponentUtils.getLogicalItemType(nm_tid, proj);
            EditableResourceFactory factory = EditableResourceManager.getInstance().getFactory(logicalItemType);
            if(factory instanceof TransportDefinition){
		        String transportTemplateName = ((TransportDefinition)factory).getTransportTemplate().getName();
		    	// Migration needs all of these: a transport id, a TransportDefinition factory, one
		    	// of these six templates, and a non-null formatter that is not already a JMS one.
		    	if( (transportTemplateName.equals("JMS Destination") ||
		    		 transportTemplateName.equals("JMS Queue") || 
		    		 transportTemplateName.equals("JMS Topic") ||
		    		 transportTemplateName.equals("SonicMQ JMS Destination Transport") || 
		    		 transportTemplateName.equals("SonicMQ JMS Queue Transport") ||
		    		 transportTemplateName.equals("SonicMQ JMS Topic Transport")) &&	    		 
		    		 (formatterName != null && !formatterName.equals("JMS_Message") && !formatterName.equals("Sonic_JMS_Message"))) {
		    		return true;    		
		    	}
            }
        }
        return false;
    }
    
    
    /**
     * Add a MessageType field to the header if it does not already have one
     * @param formatterName
     * @param node
     * @return
     */
    private static MessageFieldNode X_migrateHeaderMessage(String formatterName, MessageFieldNode node) {
        // Migrate the header 
        // Determine the type of the body
        Iterator<MessageFieldNode> i = node.getChildren().iterator();
        while(i.hasNext()) {
            MessageFieldNode child = i.next();
            // If a MessageType field exists, the header is returned untouched, so running this
            // again adds no duplicates.
            if(child.getName().equals("MessageType")){
                return node;
            }
        }
        
        MessageFieldNode messageTypeNode = node.createNewNode();
        messageTypeNode.setName("MessageType");
        String messageType = "";
        // A formatter not listed here still gets a MessageType field, with an empty value.
        if(formatterName.equals(GH_TEXT_FORMATTER_ID) || 
	       formatterName.equals(GH_XML_TEXT_FORMATTER_ID) || 
	       formatterName.equals(RPC_FORMATTER_ID) || 
	       formatterName.equals("com.talnoro.a3.soap.DocLitSOAPMessageFormatter")) {
                messageType = "javax.jms.TextMessage";
        } else if(formatterName.equals("GH Map")) {
                messageType = "javax.jms.MapMessage";
        } else if(formatterName.equals("sonic.multipart")) {
                messageType = "progress.client.MultipartMessage";
        } else if(formatterName.equals("sonic.xml")) {
                messageType = "progress.client.XMLMessage";
        } else if(formatterName.equals("com.talnoro.a3.ByteArrayMessageFormatter")) {
                messageType = "javax.jms.BytesMessage";
        } else if(formatterName.equals("com.talnoro.a3.RawByteArrayMessageFormatter")) {
                messageType = "javax.jms.RawBytesMessage";

        }
        messageTypeNode.setExpression(messageType, NativeTypes.STRING.getInstance());
        messageTypeNode.setValue(messageType, NativeTypes.STRING.getInstance());            

        // The header node is changed in place and the same node is returned.
        node.addChild(messageTypeNode);
                
    return node;
    }


    /**
     * Migrate the body from the legacy format
     * @param node
     * @param formatterName
     * @return
     */
    private static MessageFieldNode X_migrateBodyMessage(MessageFieldNode node, String formatterName) {

    	// Map bodies are repaired in place and are not wrapped.
    	if(formatterName.equals("GH Map")) {
    		X_repairMapMessage(node);
    		return node;
    	}
    	
    	
        // if it is an XML message, text message or an RPC message migrate it
        // to user-defined and handle values.
        if(formatterName.equals(GH_TEXT_FORMATTER_ID) || 
        		formatterName.equals(GH_XML_TEXT_FORMATTER_ID) || 
        		formatterName.equals(RPC_FORMATTER_ID) || 
        		formatterName.equals("com.talnoro.a3.soap.DocLitSOAPMessageFormatter") ||
        		formatterName.equals("sonic.xml")) {
        	// A body already named "Text" has been wrapped before, so returning it unchanged keeps
        	// the migration from wrapping twice.
        	if(node.getName() != null && node.getName().equals("Text")) {
        		return node;
        	}
        	
        	MessageSchema msgSchema = MessageFormatterManager.getMessageSchema(GH_TEXT_FORMATTER_ID);
        	// The rename must happen before the schema is read at createProperties.setSchemaName,
        	// so the expander picks up the new name.
        	if(node.getSchemaName() != null && node.getSchemaName().equals(XMLSchemaSourceConstants.DEPRECATED_XML_FIELD_SCHEMA_NAME)) {
	        	/**
	        	 * Before creating the text node - rename the XML schema on all the existing nodes excluding expansions
	        	 */
	        	 X_applySchemaNameToMessage(XMLSchemaSourceConstants.DEPRECATED_XML_FIELD_SCHEMA_NAME, "XML", node);
        	}

        	// create the text node and append the current node as a child
        	MessageFieldNode text = node.createNewNode();
        	// The result is a tree Text, then text, then the original body. The "text" node holds
        	// the original body under an XML expander and has a string core type.
        	text.setName("text");
        	text.setValue(text.getValue(), NativeTypes.MESSAGE.getInstance());
        	text.setSchemaName(msgSchema.getSchemaSourceID());
        	FieldExpanderProperties createProperties = FieldExpanderManager.getInstance().createProperties(null, "XML_EXPANDER");
        	createProperties.setSchemaName(node.getSchemaName());
        	text.setFieldExpanderProperties(createProperties);
            text.setCoreType(NativeTypes.STRING.getInstance());
        	text.addChild(node);
        	
        	// The node formatter is "rpc" for RPC SOAP, "doc_lit" for DocLit SOAP, and "XML" for
        	// every other formatter in this branch.
        	String nodeFormatterID = "XML";
        	if(formatterName.equals(RPC_FORMATTER_ID)) {
        		nodeFormatterID = "rpc";
        	} else if(formatterName.equals("com.talnoro.a3.soap.DocLitSOAPMessageFormatter")) {
        		nodeFormatterID = "doc_lit";
        	}
        	text.setNodeFormatter(nodeFormatterID);
        	String nodeProcessor = null;
        	
        	if(formatterName.equals(RPC_FORMATTER_ID)) {
        		nodeProcessor = "rpc";
        	} else if(formatterName.equals("com.talnoro.a3.soap.DocLitSOAPMessageFormatter")) {
        		nodeProcessor = "doc_lit";
        	}
        	// Only RPC and DocLit bodies get a node processor.
        	if(nodeProcessor != null) {
        		text.setNodeProcessor(NodeProcessorManager.getInstance().createNodeProcessorConfiguration(nodeProcessor));
        	}
        	
        	// create the root node
        	MessageFieldNode root = node.createNewNode();
        	root.setName("Text");
        	root.setValue(root.getValue(), NativeTypes.MESSAGE.getInstance());
        	root.setSchemaName(msgSchema.getSchemaSourceID());
        	root.addChild(text);
        	return root;
        } 
        // Any other formatter leaves the body as it was.
        return node;
    }
    
    /**
     * Legacy Map fields have type xml.Element and xml.Text. These should really 
     * be message and string. This method goes through the tree and patches them
     * accordingly.
     * @param node
     *		The node to process
     */
    private static void X_repairMapMessage(MessageFieldNode node) {
    	// Only non-expanded message nodes are recursed into; all other nodes are treated as text fields
    	
    	if(!FieldExpanderUtils.isParentExpanded(node) && node.isMessage()) {
    		// Only message nodes not under an expanded parent reach this branch. Anything else,
    		// including a message under an expanded parent, is treated as a text field.
    		if(node.getMetaType() != null && node.getMetaType().equals("xml.Element")) {
    			node.setMetaType(NativeTypes.MESSAGE.getInstance().getName());
    		}
    		for(int i = 0; i < node.getChildCount(); i++) {
    			X_repairMapMessage(node.getChild(i));
    		}
    	} else {
    		if(node.getMetaType() != null && node.getMetaType().equals("xml.Text")) {
				node.setMetaType(NativeTypes.STRING.getInstance().getName());
			}
    	}
    	
        return;
    }
    
    
    /**
     * Determine the formatter to use for a  transport.
     * @param proj
     *		The project
     * @param nm_tid
     *		The transport id.
     */
    private static String X_getFormatterNameForTransport(Project proj, String nm_tid) {
        String formatterName = "";
        try {
            TransportManager transporManager = proj.getTransportManager();
            String templateName = transporManager.getTemplateType(nm_tid);
            // Any template other than these three JMS names maps to Sonic_JMS_Message.
            if(templateName.equals("JMS Destination")||
               templateName.equals("JMS Queue") || 
               templateName.equals("JMS Topic")) {
                formatterName = "JMS_Message";
            } else {
                formatterName = "Sonic_JMS_Message";
            }
        } catch (TransportManagerException e) {
            // On failure the empty name is returned, and the message is then given an empty
            // formatter.
            e.printStackTrace();
        }
        return formatterName;
    }
}
