/*
 * Fills message trees from project schemas when tests and stubs are generated, and merges captured
 * header data into stored headers. The populateBody methods pick a payload schema, falling back to
 * the formatter's default schema source when none is known. They then apply it to the body via
 * populatePayload, which recurses into nested payloads and settles SOAP header processors between
 * header and body. The header-merging methods clone and transform a captured header, then merge it
 * through Config trees. The entry point for that merge is mergeConfigs, which overwrites
 * parameters and pairs child configs by name.
 */
package com.talnoro.ghTester.component.model.testgeneration;

import com.talnoro.a3.a3GUI.editor.messageeditor.actions.ApplyFormatterToNodeParameter;
import com.talnoro.a3.a3GUI.editor.messageeditor.actions.ApplySchemaToNodeParameter;
import com.talnoro.a3.a3GUI.editor.messageeditor.actions.MessageEditorActionUtils;
import com.talnoro.a3.a3core.MessageFormatter;
import com.talnoro.a3.a3core.Transport;
import com.talnoro.a3.a3core.TransportTemplate;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.a3.a3utils.MessageFormatterManager;
import com.talnoro.a3.a3utils.MessageSchema;
import com.talnoro.a3.a3utils.MessagingInteraction;
import com.talnoro.a3.a3utils.TransportManager;
import com.talnoro.a3.a3utils.extensions.messagereusetransformers.TransformationEntry;
import com.talnoro.a3.a3utils.nodeformatters.NodeFormatterManager;
import com.talnoro.a3.a3utils.nodeformatters.api.NodeFormatterFeature;
import com.talnoro.a3.a3utils.nodeformatters.api.SchemaPayloadMediator;
import com.talnoro.a3.a3utils.nodeprocessing.NodeProcessorExtension;
import com.talnoro.a3.a3utils.nodeprocessing.api.INodeProcessorConfiguration;
import com.talnoro.a3.a3utils.serialisation.DeserialisationContextFactory;
import com.talnoro.a3.a3utils.serialisation.MessageFieldNodeConfigSerializer;
import com.talnoro.a3.messagetype.InteractionBasedRootSelector;
import com.talnoro.a3.path.ContextAwareNameProvider;
import com.talnoro.a3.soap.soapheader.SOAPHeaderProccessingUtils;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.fieldactions.MessageProcessingUtils;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.component.model.EditablePayload;
import com.talnoro.ghTester.component.model.MEPProperties;
import com.talnoro.ghTester.component.model.Recordable;
import com.talnoro.ghTester.domainmodel.utils.DomainModelUtils;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.ProjectTagDataStore;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.SaveWizardTransformationRegistry;
import com.talnoro.ghTester.utils.TransportUtils;
import com.talnoro.lang.Provider;
import com.talnoro.management.Manager;
import com.talnoro.schema.Root;
import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaProperties;
import com.talnoro.schema.SchemaPropertyListener;
import com.talnoro.schema.SchemaProvider;
import com.talnoro.schema.mapping.MessageFieldNodeSettings;
import com.talnoro.schema.mapping.MessageSchemaApplicator;
import com.talnoro.tags.TagUtils;
import com.talnoro.type.NativeTypes;
import com.talnoro.utils.throwable.GHException;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;

//TODO: better name
//TODO: move everything to base tool component ... remove duplication
public class TestGenerationUtils {

    /**
     * Sentinel index meaning no matching target child was found during mergeConfigs.
     */
    private static final int NOT_FOUND = -1;
    /**
     * Parameter that tells apart sibling child configs sharing one element name, used for the
     * first, stricter matching pass in mergeConfigs.
     */
    private static final String NAME_PARAMETER = "name";

    /**
     * @return true is the passed in schema ID references a wsdl schema. else false.
     */
    public static boolean requiresBindingsSettings(final IApplicationModel model, final String schemaID) {
        // A null ID or an unknown resource yields false; only a resource whose type is exactly
        // "wsdl_schema" yields true.
        if (schemaID != null) {
            final EditableResource resource = model.getEditableResource(schemaID);
            if (resource != null && "wsdl_schema".equals(resource.getType())) { //$NON-NLS-1$
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Populate the body message field node if it has not already been.
     */
    public static MessageFieldNode populateBody(Component parent, Project project, MessageFieldNodeSettings settings, MEPProperties.EndpointGetter endpoint,
            SchemaProperties schemaProps, MessageFieldNode header, MessageFieldNode body,
            MEPProperties.Payload payload, MessagingInteraction action, boolean... populatePayload) {
        // Resolves the transport ID and formatter ID from the endpoint, then delegates to the
        // overload below with the same remaining arguments.
        return populateBody(parent, project, settings, endpoint.getTransportID(),
                MessagePopulatorUtils.getMessageFormatterID(endpoint), schemaProps, header, body, payload, action, populatePayload);
    }

    public static MessageFieldNode populateBody(Component parent, Project project, MessageFieldNodeSettings settings, String transportID, String messageFormatter,
            SchemaProperties schemaProps, MessageFieldNode header, MessageFieldNode body,
            MEPProperties.Payload payload, MessagingInteraction action, boolean... populatePayload) {

        // The builder may return null; the body node is then used as the target instead.
        MessageFieldNode payloadNode = new MessagePayloadBuilder(project.getSchemaProvider(), messageFormatter, payload.getSchema(), settings, body).buildNode();

        // if we couldn't get the spec's schema name *and* didn't find the schema ID previously,
        // use the default schema this action type expects
        if (payloadNode == null && payload.getSchema() == null) {
        	// Fallback: ask the formatter for its default schema source and choose a root that
        	// fits this interaction.
        	MessageSchema messageSchemaForFormatter = MessageFormatterManager.getMessageSchema(messageFormatter);
        	if (messageSchemaForFormatter != null) {


                InteractionBasedRootSelector selector = new InteractionBasedRootSelector(action);

                String sourceId = messageSchemaForFormatter.getSchemaSourceID();

                SchemaProvider schemaProvider = project.getSchemaProvider();
                // Takes the first schema from the source for which the selector finds a root, then
                // stops; if none matches, the original payload stays in place.
                for (String schema : schemaProvider.getSchemasBySource(sourceId)) {
                    Schema s = schemaProvider.getSchema(schema);
                    if (s != null) {
                        Root root = selector.getRoot(s);
                        if (root != null) {
                            // Replaces the local payload only, so the caller's payload object is
                            // not changed.
                            payload = new EditablePayload(null, schema, root.getID());
                            break;
                        }
                    }
                }
        	}
        }

        // The built payload node, when there is one, takes precedence over the body as the node to
        // populate.
        return populatePayload(parent, project, settings, transportID, schemaProps, header, payloadNode != null ? payloadNode : body, payload);
    }

    /**
     * Returns null unless the schema resolves and the target is not a message node. Otherwise it
     * returns the target's first child, or the result of the last nested payload populated. The
     * optional prefix is set only by the recursive call for nested payloads.
     */
    private static MessageFieldNode populatePayload(Component parent, Project project, MessageFieldNodeSettings settings, String transportID,
            SchemaProperties schemaProps, MessageFieldNode header, MessageFieldNode target, MEPProperties.Payload payload, String... schemaPathPrefix) {

        MessageFieldNode rootNode = null;
        SchemaProvider schemaProvider = project.getSchemaProvider();
        Schema schema = null;
        // Blank or unresolvable schema names skip all work, and the method returns null.
        if (!StringUtils.isBlank(payload.getSchema()) && (schema = schemaProvider.getSchema(payload.getSchema())) != null) {
            // May be null when there is no header or the transport is not HTTP, JMS or TIBCO EMS.
            SchemaPropertyListener listener = createSchemaPropertyListener(project, transportID, header, target);

            if (target.isMessage()) {
                // Message nodes get the schema applied directly, with no formatter, no SOAP header
                // handling and no nested payloads.
                MessageSchemaApplicator.apply(target, new ApplySchemaToNodeParameter(schemaProvider, settings)
                        .withErrorsShown(parent)
                        .schema(payload.getSchema(), payload.getRoot())
                        .with(schemaProps, listener));
            } else {
                // Chooses the node formatter from the schema properties and the payload's
                // formatter ID.
                String formatter = MessagePopulatorUtils.getSchemaNodeFormatterID(schemaProps, payload.getNodeFormatter());
                if (schemaPathPrefix.length > 0) {
                    // This mutates the shared settings object, which is passed unchanged into
                    // later recursive calls.
                    settings.setSchemaPathPrefix(schemaPathPrefix[0]);
                }
                // Applies the formatter and schema to the target with the header passed alongside;
                // errors are shown against the parent component, and any existing data may be kept
                // after a prompt.
                MessageEditorActionUtils.applyFormatterToNode(new ApplyFormatterToNodeParameter(formatter, schemaProvider, settings)
                        .withErrorsShown(parent)
                        .schema(payload.getSchema(), payload.getRoot())
                        .with(schemaProps, listener)
                        .tags(new ProjectTagDataStore(project))
                        .recursivelyExpandContents()
                        .promptToRetainData(), target, header);

                // give pre-existing header details precedence over 'dummy' headers added to the message through the schema
                if (header.getNodeProcessor() != null && preventOverrideSOAPHeaders(header, target)) {
                    // Runs when preventOverrideSOAPHeaders returns true. The header's node
                    // processor then moves onto the target and is cleared from the header, so only
                    // one node holds it.
                    target.setNodeProcessor(header.getNodeProcessor());
                    header.setNodeProcessor(null);
                }

                // Taken after the formatter has rebuilt the target, so it reflects the applied
                // schema.
                rootNode = target.getChild(0);

                // if the payload has nested payloads, populate the nested fields
                if (!payload.getNested().isEmpty()) {
                    // Nested payloads are only followed when the payload's formatter exposes a
                    // feature that supplies mediators.
                    NodeFormatterFeature feature = NodeFormatterManager.getInstance().getNodeFormatterFeature(payload.getNodeFormatter());
                    if (feature != null) {
                        Map<String, SchemaPayloadMediator> points =
                                feature.getSchemaPayloadMediatorsFor(schema, schema.getRoots().getChild(payload.getRoot()), target.getCoreType());
                        for (Entry<String, MEPProperties.Payload> entry : payload.getNested().entrySet()) {
                            // Mediators are keyed by the nested payload key. A key with no
                            // mediator, or a mediator returning no node, is skipped.
                            SchemaPayloadMediator point = points.get(entry.getKey());
                            MessageFieldNode nested = null;
                            if (point != null) {
                                nested = point.getPayload(target);
                            }
                            if (nested != null) {
                                String nestedSchemaKeyType = entry.getKey();
                                String nestedSchemaValueType = entry.getValue().getRoot();
                                if (nestedSchemaValueType.endsWith("]")) {
                                    // Keeps only the text inside the last brackets, e.g. a root of
                                    // "Order[Item]" becomes "Item", giving a prefix of
                                    // "/body/Item" for key "body".
                                    nestedSchemaValueType = nestedSchemaValueType.substring(nestedSchemaValueType.lastIndexOf("[")+1, nestedSchemaValueType.lastIndexOf("]"));
                                }
                                //TODO: not sure what to do with rootNode
                                rootNode = populatePayload(parent, project, settings, transportID, schemaProps, header, nested, entry.getValue(),  new StringBuilder("/").append(nestedSchemaKeyType).append("/").append(nestedSchemaValueType).toString());  //$NON-NLS-1$
                            }
                        }

                    }
                }
            }
        }

        return rootNode;
    }

    /**
     * Returns false only when both nodes have processors, the target's is a SOAP processor, the
     * header carries no SOAP header state and the target does. In that case it settles the
     * processors itself and keeps the schema-supplied SOAP headers. A true result tells the caller
     * to move the header's processor onto the target as usual.
     */
    private static boolean preventOverrideSOAPHeaders(MessageFieldNode sourceNode, MessageFieldNode targetNode) {
        INodeProcessorConfiguration source = sourceNode.getNodeProcessor();
        INodeProcessorConfiguration target = targetNode.getNodeProcessor();
        // Each condition is needed before getExtension can be called on either processor.
        if (target != null && source != null && SOAPHeaderProccessingUtils.isSOAPNodeProcessor(target)) {
            NodeProcessorExtension sourceProc = source.getExtension("soap.headers"); //$NON-NLS-1$
            NodeProcessorExtension targetProc = target.getExtension("soap.headers"); //$NON-NLS-1$

            Config sourceConfig = getSOAPHeaderConfig(sourceProc);
            Config targetConfig = getSOAPHeaderConfig(targetProc);

            // The target's headers come from the schema, and the header node has none of its own
            // to contribute.
            if (sourceConfig == null && targetConfig != null) {
                // we need to merge and prioritise the target
                if (target.getID() == null && sourceProc != null) {
                    // there is no id. its just a dialog. so lets not override
                    targetNode.setNodeProcessor(sourceNode.getNodeProcessor());
                }
                // Cleared in both branches so the header node no longer carries a processor.
                sourceNode.setNodeProcessor(null);

                // Reads the processor now on the target, which may be the header's, and restores
                // the target's saved SOAP header state into it.
                NodeProcessorExtension newProc = targetNode.getNodeProcessor().getExtension("soap.headers"); //$NON-NLS-1$
                newProc.restoreState(targetConfig);
                return false;
            }
        }
        // else let caller work as per usual
        return true;
    }

    /**
     * Treats an absent extension and an extension with empty saved state alike, returning null for
     * both, so callers test just for null.
     */
    private static Config getSOAPHeaderConfig(NodeProcessorExtension proc) {
        Config config = null;
        if (proc != null) {

            config = proc.saveState();
            // Saved state is assumed non-null here; an empty config means no headers were set.
            if (config.isEmpty()) {
                config = null;
            }
        }
        return config;
    }

    /**
     * Returns null when the template cannot be resolved or offers no formatters. "File" transports
     * always get the raw byte formatter.
     */
    public static String getFormatterID(Project project, String logicalTransportID) {
        TransportTemplate template = getTransportTemplate(project, logicalTransportID);
        if (template != null) {
            if ("File".equals(template.getName())) { //$NON-NLS-1$
                return "com.talnoro.a3.RawByteArrayMessageFormatter"; //$NON-NLS-1$
            }
            // else
            List<String> formatterIDs = new ArrayList<String>();
            // TODO ensure "body" is the action to use
            Iterator<String> it = template.getCompiledType();
            // Collects the IDs of every formatter registered for each compiled type, in order; the
            // same ID may appear more than once.
            while (it.hasNext()) {
                Iterator<MessageFormatter> formatterIterator = MessageFormatterManager.getFormatters(it.next());
                while (formatterIterator.hasNext()) {
                    formatterIDs.add(formatterIterator.next().getID());
                }
            }
            // Preference order is HTTP_Message, then GH Text, then whatever formatter was found
            // first.
            if (formatterIDs.contains("HTTP_Message")) { //$NON-NLS-1$
                return "HTTP_Message"; //$NON-NLS-1$
            }
            if (formatterIDs.contains("GH Text")) { //$NON-NLS-1$
                return "GH Text"; //$NON-NLS-1$
            }
            if (!formatterIDs.isEmpty()) {
                return formatterIDs.get(0);
            }
        }

        return null;
    }

    /**
     * Chooses a header-updating listener by transport name. A null header, an unresolved template
     * or any other transport yields null, and the schema is then applied with no listener.
     */
    private static SchemaPropertyListener createSchemaPropertyListener(Project project, String transportID, MessageFieldNode headerNode, MessageFieldNode bodyNode) {
        if (headerNode != null) {
            TransportTemplate transportTemplate = getTransportTemplate(project, transportID);
            if (transportTemplate != null) {
                String transportName = transportTemplate.getName();

                // HTTP needs an exact name match, whereas the JMS and TIBCO EMS checks match by
                // prefix.
                if (transportName.equals("HTTP")) { //$NON-NLS-1$
                    return new HTTPSchemaListener(headerNode);
                }

                if (transportName.startsWith("JMS")) { //$NON-NLS-1$
                    return new JMSSchemaListener(headerNode);
                }

                if (transportName.startsWith("TIBCO EMS")) { //$NON-NLS-1$
                    return new JMSSchemaListener(headerNode);
                }
            }
        }
        return null;
    }

    /**
     * Any exception from the lookup is caught and turned into a null result, so callers only have
     * to check for null.
     */
    private static TransportTemplate getTransportTemplate(Project project, String transportID) {
        TransportTemplate template = null;
        try {
            template = TransportUtils.getTransportTemplateUsingID(project, transportID);
        } catch (Exception e) {
        }
        return template;
    }

    /**
     * Builds a fresh tree from the operation's first payload, which is payload index 0. It returns
     * a node holding an error or "no schema" message instead of throwing. The stub variant below
     * does the same with index 1.
     */
    public static MessageFieldNode generateRootNodeFromSchema(final Project project, String operationID, final MessageFieldNodeSettings editingSettings) {
        final Recordable def = (Recordable) project.getApplicationModel().getEditableResource(operationID);
        if (def != null) {
            String schemaName = def.getProperties().getPayload(0).getSchema();
            final String rootID = def.getProperties().getPayload(0).getRoot();

            String schemaNameForBody = null;
            String rootIDForBody = null;
            String payLoadKey = null;

            // Reads only the first nested entry, if any; the loop breaks after one pass.
            for (Iterator<Entry<String, MEPProperties.Payload>> iterator = def.getProperties().getPayload(0).getNested().entrySet().iterator(); iterator.hasNext();) {
            	Entry<String, MEPProperties.Payload> entry = iterator.next();
            	schemaNameForBody = entry.getValue().getSchema();
            	rootIDForBody = entry.getValue().getRoot();
            	payLoadKey = entry.getKey();
                break;
            }
            // Both schema name and root are needed; otherwise the method falls through to the "no
            // schema" node.
            if (schemaName != null && rootID != null) {
                final MessageFieldNode rootNode = MessageFieldNodes.create();
                try {
                   // A false result from applying the main schema also falls through to the "no
                   // schema" node.
                   if (MessageSchemaApplicator.apply(rootNode, project.getSchemaProvider(), schemaName, rootID, editingSettings, false)){
                       if (schemaNameForBody!=null && rootIDForBody!=null){
    	                   final MessageFieldNode rootNodeForBody=MessageFieldNodes.create();
    	                   if (MessageSchemaApplicator.apply(rootNodeForBody, project.getSchemaProvider(), schemaNameForBody, rootIDForBody, editingSettings, false)){
    	            		   // The nested root goes in as the first child of every top-level
    	            		   // child whose name equals the nested key. A second child is then
    	            		   // removed, so the nested tree replaces what the schema put there.
    	            		   for(MessageFieldNode child : rootNode.getChildren()){
    	            			   if (payLoadKey.equals(child.getName())){
    	           				        child.addChild(rootNodeForBody,0);
    	           				        if (child.getChildren().size()>1){
    	           				        	child.removeChild(1);
    	           				        }
    	            			   }
    	            		   }
    	                       // Returned whether or not any child matched the key.
    	                       return rootNode;
    	                   }
                        }
	                   // Reached when there is no nested payload, or when the nested schema fails
	                   // to apply; the main tree is returned without it.
	                   return rootNode;
                   }
                } catch (GHException e) {
                    // A schema error becomes a message node holding the exception text, not a
                    // thrown exception.
                    return MessageFieldNodes.create(e.getMessage(), NativeTypes.MESSAGE.getInstance());
                }
            }
        }

        return MessageFieldNodes.create(GHMessages.TestGenerationUtils_noSchemaDefined2, NativeTypes.MESSAGE.getInstance());
    }
    
    /**
     * Same steps as generateRootNodeFromSchema, but it reads payload index 1 for stubs.
     */
    public static MessageFieldNode generateRootNodeFromSchemaForStub(final Project project, String operationID, final MessageFieldNodeSettings editingSettings) {
        final Recordable def = (Recordable) project.getApplicationModel().getEditableResource(operationID);
        if (def != null) {
            String schemaName = def.getProperties().getPayload(1).getSchema();
            final String rootID = def.getProperties().getPayload(1).getRoot();
            
            String schemaNameForBody = null;
            String rootIDForBody = null;
            String payLoadKey = null;

            // As above, only the first nested entry of payload 1 is used.
            for (Iterator<Entry<String, MEPProperties.Payload>> iterator = def.getProperties().getPayload(1).getNested().entrySet().iterator(); iterator.hasNext();) {
            	Entry<String, MEPProperties.Payload> entry = iterator.next();
            	schemaNameForBody = entry.getValue().getSchema();
            	rootIDForBody = entry.getValue().getRoot();
            	payLoadKey = entry.getKey();
                break;
            }
                        
            if (schemaName != null && rootID != null) {
                final MessageFieldNode rootNode = MessageFieldNodes.create();
                try {
                   // A false result falls through to the "no schema" node at the end.
                   if (MessageSchemaApplicator.apply(rootNode, project.getSchemaProvider(), schemaName, rootID, editingSettings, false)){
                       if (schemaNameForBody!=null && rootIDForBody!=null){
    	                   final MessageFieldNode rootNodeForBody=MessageFieldNodes.create();
    	                   if (MessageSchemaApplicator.apply(rootNodeForBody, project.getSchemaProvider(), schemaNameForBody, rootIDForBody, editingSettings, false)){
    	            		   // Puts the nested root first under each child named by the key and
    	            		   // drops the previous first child.
    	            		   for(MessageFieldNode child : rootNode.getChildren()){
    	            			   if (payLoadKey.equals(child.getName())){
    	           				        child.addChild(rootNodeForBody,0);
    	           				        if (child.getChildren().size()>1){
    	           				        	child.removeChild(1);
    	           				        }
    	            			   }
    	            		   }
    	                       // Returned once the nested schema applies, even if no child name
    	                       // matched.
    	                       return rootNode;
    	                   }
                        }
	                   // Returned when there is no nested payload or the nested schema failed to
	                   // apply.
	                   return rootNode;
                   }
                } catch (GHException e) {
                    // Schema errors become a message node carrying the exception text.
                    return MessageFieldNodes.create(e.getMessage(), NativeTypes.MESSAGE.getInstance());
                }
            }
        }

        // Shared fallback for a missing resource, a missing schema or root, or a main schema that
        // failed to apply.
        return MessageFieldNodes.create(GHMessages.TestGenerationUtils_noSchemaDefined2, NativeTypes.MESSAGE.getInstance());
    }
    
    /**
    * @param project 
    * Merge the captured header message into the target store of persisted headers.
    * This method clones the captured message before processing.
    *  
    * @param transportID
    * @param captured 
    * @param target
    *
    */
    public static void mergeHeaders(Project project, String transportID, MessageFieldNode captured, Config target) {
        // A null target or null captured header leaves everything unchanged.
        if (target != null && captured != null) {
            // Works on a clone, so the transformation and mapping below leave the caller's node as
            // it was.
            captured = captured.cloneNode();
            
            // Stops without merging when no transport template exists for the ID.
            if (!transformMessageHeaderForReuse(project, transportID, captured)) {
                return;
            }
            
            // The header tree is first mapped into a Config and then merged into the stored
            // config.
            mergeHeaderNodeWithHeaderConfig(captured, target, transportID, project);
        }
    }
    
    /**
    * @param project
    *  
    * @param transportID 
    * @param captured 
    * @param target
    *
    */
    public static void mergeHeaders(Project project, String transportID, MessageFieldNode captured, MessageFieldNode target) {
        // Nothing happens if either node is null.
        if (target != null && captured != null) {
            // Cloned so the transformation below does not alter the caller's captured tree.
            captured = captured.cloneNode();
            
            if (!transformMessageHeaderForReuse(project, transportID, captured)) {
                return;
            }
            
            // Copies the captured content into a node created from the target, so both trees share
            // the target's kind before the merge.
            if (captured.isPublisher() != target.isPublisher()) {
                // they don't match, so lets copy the captured tree and invert the direction (a.k.a. 'pub' node) if required.
                MessageFieldNode temp = target.createNewNode();
                temp.copyOf(captured);
                captured = temp;
            }
            // Merges through Config form, so the rules of mergeConfigs also hold for node trees.
            mergeHeaderNodes(captured, target);
        }
    }
    
    private static void mergeHeaderNodeWithHeaderConfig(MessageFieldNode source, Config targetConfig, String transportID, Project project) {
   		// The mapper utilities convert the publisher-side node into subscriber-side configuration.
   		TransportTemplate.TransportMapperUtils ttu = TransportUtils.getTransportMapperUtils(project, transportID);
   		
   		Config sourceConfig = new SimpleXMLConfig();
   		//map PUB source node into SUB config
   	    try {
   	        // A mapping exception is ignored. The merge then goes on with whatever the mapper had
   	        // written to sourceConfig, which may be nothing.
   	        ttu.mapPubToSub(source, sourceConfig);
   	    } catch (Exception e) {
   	    }
   		
   		// Parameters in the stored target config are overwritten unless they contain tags.
   		mergeConfigs(sourceConfig, targetConfig);
    }
    
	private static void mergeHeaderNodes(MessageFieldNode source, MessageFieldNode target) {
		  // Both nodes are saved to Config so mergeConfigs can combine them. The target is then
		  // rebuilt from the merged config.
		  Config targetConfig = new SimpleXMLConfig();
          MessageFieldNodeConfigSerializer.saveState(target, targetConfig);
          
          Config sourceConfig = new SimpleXMLConfig();
          MessageFieldNodeConfigSerializer.saveState(source, sourceConfig);
          
          mergeConfigs(sourceConfig, targetConfig);
          
          // Restoring replaces the target's contents with the merged state, using a default
          // deserialisation context.
          MessageFieldNodeConfigSerializer.restoreState(target, targetConfig, DeserialisationContextFactory.createDefaultContext());
	}

	/**
	 * Returns false, and leaves the header alone, when the transport template is missing.
	 * Otherwise it runs the template's reuse transformer on the header and returns true.
	 */
	public static boolean transformMessageHeaderForReuse(final Project project, String transportID, MessageFieldNode header) {
	    TransportTemplate tt = TransportUtils.getTransportTemplate(project, transportID);
	    // if the template is null don't do any transformation
	    if (tt == null) {
	        return false;
	    }
	    // Resolved lazily: the transport instance for the logical ID in the project's current
	    // environment is looked up only if the transformer calls get().
	    Provider<Transport> transportProvider = new Provider<Transport>() {
            @Override
            public Transport get() {
                TransportManager transportManager = project.getTransportManager();
                return DomainModelUtils.getInstanceForLogical(
                         transportManager, transportID, 
                         project.getEnvironmentRegistry().getEnvironment(), project.getApplicationModel());
            }
	    };
	    // The transformer receives the header as a map keyed by context-aware path names.
	    Map<String, MessageFieldNode> tree =  MessageProcessingUtils.flattenTree(header, new ContextAwareNameProvider());
	    getTransformer(tt).transformMessageHeader(tree, transportProvider);
	    return true;
	}
	
	/**
	 * Attaches the optional transformations the save wizard registry holds for this template's
	 * name, when there are any.
	 */
	private static TransportTemplate.MessageHeaderReuseTransformer getTransformer(TransportTemplate tt) {
	    final TransportTemplate.MessageHeaderReuseTransformer transformer = tt.getTransformer();
        Map<String, List<TransformationEntry>> map = SaveWizardTransformationRegistry.getInstance().getTransforms();
        if (map != null) {
            List<TransformationEntry> transforms = map.get(tt.getName());
            if (transforms != null) {
                transformer.setOptionalTransformations(transforms);
            }
        }
        return transformer;
    }

    /**
	 * (Use as a sort of "deep map" where values can be lists of config)
	 * 
	 * Merges source config into the target one. Allows overwriting by other
	 * config elements (with the same names) or adding separate elements
	 * altogether.
	 * 
	 * @param sourceConfig
	 *            The one to be merged from.
	 * @param targetConfig
	 *            The one to be overwritten.
	 */
	public static void mergeConfigs(Config sourceConfig, Config targetConfig) {
		// First pass: copy every source parameter into the target, except where the target already
		// holds a tagged value for that name. Such a value is kept, so tag expressions survive the
		// merge.
		Iterator<String> paramNames = sourceConfig.getParameters_keySet()
				.iterator();
		if (paramNames != null) {

			while (paramNames.hasNext()) {
				String paramName = paramNames.next();
				String sourceValue = sourceConfig.getString(paramName);
				boolean overwrite = true;
				if (targetConfig.getParameters_containsKey(paramName)) {
					if (TagUtils.containsTags(targetConfig.getString(paramName))) {
						overwrite = false;
					}
				}
				if (overwrite) {
					targetConfig.set(paramName, sourceValue);
				}
			}
		}

		// Works on copied lists, so matched children can be removed as they are paired without
		// changing the configs' own child lists.
		List<Config> sourceChildren = getListFromIterator(sourceConfig);
		List<Config> targetChildren = getListFromIterator(targetConfig);

		// Walks backwards so removing index i leaves the indices of unvisited source children
		// valid. Each pass pairs a target child with at most one source child.
		for (int i = sourceChildren.size() - 1; i >= 0; i--) {
			Config sourceChild = sourceChildren.get(i);
			String sourceConfigName = sourceChild.getName();
			String sourceChildNameParam = sourceChild.getString(NAME_PARAMETER, null);

			// Children with no element name or no "name" parameter are left for the looser second
			// pass.
			if (sourceConfigName == null || sourceChildNameParam == null) {
				continue;
			}

			int targetIndex = NOT_FOUND;

			for (int j = 0; j < targetChildren.size(); j++) {
				Config possConfig = targetChildren.get(j);
				String possConfigName = possConfig.getName();
				String possChildNameParam = possConfig.getString(NAME_PARAMETER, null);

				if (ObjectUtils.equals(possConfigName, sourceConfigName)
						&& ObjectUtils.equals(possChildNameParam, sourceChildNameParam)) {
					// First match wins. For example, source children header(name=A) and
					// header(name=B) against target header(name=B) pair B with B here, leaving A
					// for the next pass.
					targetIndex = j;
					break;
				}
			}

			if (targetIndex != NOT_FOUND) {
				mergeConfigs(sourceChildren.remove(i), targetChildren.remove(targetIndex));
			}
		}

		// Second pass over the children left unpaired: match by element name alone. In the example
		// above, A finds no remaining target child named header, so a copy of it is appended.
		for (int i = sourceChildren.size() - 1; i >= 0; i--) {
			Config sourceChild = sourceChildren.remove(i);
			String sourceConfigName = sourceChild.getName();
			if (sourceConfigName == null) {
				continue;
			}

			int targetIndex = NOT_FOUND;

			for (int j = 0; j < targetChildren.size(); j++) {
				Config possConfig = targetChildren.get(j);
				String possConfigName = possConfig.getName();

				// A leftover source child can merge into a target child with the same element name
				// but a different "name" parameter, and its parameters then overwrite that
				// child's.
				if (ObjectUtils.equals(possConfigName, sourceConfigName)) {
					targetIndex = j;
					break;
				}
			}

			if (targetIndex != NOT_FOUND) {
				// Removing the paired target child stops another leftover source child from
				// merging into it.
				mergeConfigs(sourceChild, targetChildren.remove(targetIndex));
			} else {
				// Appended children are deep copies and are not added to targetChildren, so later
				// source children never merge into them.
				SimpleXMLConfig clone = new SimpleXMLConfig();
				sourceChild.copyTo(clone);
				targetConfig.addChild(clone);
			}
		}

	}

	/**
	 * Copies the config's children into a new ArrayList; an absent iterator gives an empty list.
	 */
	private static List<Config> getListFromIterator( Config sourceConfig ) {
	    List<Config> list = new ArrayList<Config>();
	    Iterator<Config> children = sourceConfig.getChildren().iterator();
	    if (children != null) {
    		while (children.hasNext() ) {
    			Config config = children.next();
    			list.add(config);
    		}
    		return list;
	    }
	    return list;
	}

}
