/*
 * Converts message actions among three publish-side and three subscribe-side types, building a new
 * resource of the target type in the same project. Within one side the original body and header
 * are reused, and between subscribe types the subscriber config is carried over. Crossing sides
 * rebuilds the body into the node kind of the new side. It also translates between a producer
 * header and a subscriber config through the transport's mapper, using the public static helpers.
 * Transport-bound state is copied only when the original names a transport.
 */
package com.talnoro.ghTester.gui.actionconverter;

import com.talnoro.a3.a3core.DefaultMessage;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.a3.a3core.TransportTemplate;
import com.talnoro.a3.a3utils.MessageFieldConversionUtils;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.a3.a3utils.SubscriberMessageFieldNodes;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghTester.domainmodel.utils.LogicalComponentUtils;
import com.talnoro.ghTester.editableresources.model.EditableResourceFactory;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.MessageActionDefinition;
import com.talnoro.ghTester.gui.SubscribeActionDefinitionProperties;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.resources.gui.messageactioneditor.MessageDefinition;
import com.talnoro.ghTester.utils.TransportUtils;
import com.talnoro.type.NativeTypes;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class MessageActionDefinitionMorpher extends EditableResourceMorpherTemplate {

    /**
     * s_allTypes is the union of the two side sets and serves as both the from and to set, so any
     * pair of the six types is accepted; the template still rejects same-type pairs.
     */
    private static Set<String> s_allTypes = new HashSet<String>();
    private static Set<String> s_pubTypes = new HashSet<String>();
    private static Set<String> s_subTypes = new HashSet<String>();

    static {
        s_pubTypes.add("publish_action");
        s_pubTypes.add("send_request_action");
        s_pubTypes.add("send_reply_action");

        s_subTypes.add("subscribe_action");
        s_subTypes.add("receive_reply_action");
        s_subTypes.add("receive_request_action");

        s_pubTypes = Collections.unmodifiableSet(s_pubTypes);
        s_subTypes = Collections.unmodifiableSet(s_subTypes);

        s_allTypes.addAll(s_subTypes);
        s_allTypes.addAll(s_pubTypes);
        s_allTypes = Collections.unmodifiableSet(s_allTypes);
    }

    @Override
	protected EditableResource doMorph( EditableResource source,  EditableResourceFactory to) throws ResourceMorphException {
        Project project = source.getProject();
        EditableResource newRes= to.create(project);

        MessageDefinition origMD = ((MessageActionDefinition) source).getDefinitionProperties();

        MessageFieldNode newMessage = origMD.getBody();
        MessageFieldNode newSettings = origMD.getHeader();
        Config newSubConfig = null;

        // Both sides subscribe: the config is taken as-is; the cast requires the source definition
        // to be SubscribeActionDefinitionProperties.
        if(s_subTypes.contains(to.getType()) && s_subTypes.contains(source.getType())){
            //if morphed from subscribe action, take the config from the md
            newSubConfig = ((SubscribeActionDefinitionProperties)origMD).getSubscriberConfig();
        }

        // When false, only a subscribe-to-subscribe config is transferred; body, header, formatter
        // and transport on the new definition are left as the factory created them.
        boolean transportDefined = origMD.getTransportID() != null;

        if( s_pubTypes.contains(source.getType()) && s_subTypes.contains(to.getType())) {
            //if the source is pub/send/reply action, use their info for sub
            newMessage = SubscriberMessageFieldNodes.create();
            MessageFieldNodes.copyToFrom(newMessage, origMD.getBody());

            if (transportDefined) {
                newSubConfig = mapProducerHeaderNodeToSubscriberConfigForId(project, origMD.getHeader(), origMD.getTransportID());
            }


        }else if(s_subTypes.contains(source.getType()) && s_pubTypes.contains(to.getType()) ){

            //if the source is a subscriber action, copy the body and map its config into a producer header
            newMessage = MessageFieldNodes.create();
            MessageFieldNodes.copyToFrom(newMessage, origMD.getBody());

            if (transportDefined) {
                SubscribeActionDefinitionProperties sadp = (SubscribeActionDefinitionProperties) origMD;
                // Subscribe to publish: the subscriber config is mapped into a producer header,
                // which is null if the source had no subscriber config.
                newSettings = mapSubscriberConfigToProducerHeaderNode(project, sadp.getSubscriberConfig(), sadp.getTransportID());
            }
        }

        // The cast requires the factory to create a MessageActionDefinition for every target type
        // this morpher accepts.
        MessageDefinition newMD = ((MessageActionDefinition)newRes).getDefinitionProperties();

        if (transportDefined) {
            newMD.setFormatter(origMD.getFormatter());
            newMD.setTransportID(origMD.getTransportID());
            newMD.setBody(newMessage);
            newMD.setHeader(newSettings);
        }

        // set the subscriber config
        if (s_subTypes.contains(to.getType()) && newSubConfig != null) {
            ((SubscribeActionDefinitionProperties) newMD).setSubscriberConfig(newSubConfig);
        }

        return newRes;
    }

    /**
     * Wraps a new empty DefaultMessage in a MESSAGE-typed field, lets the transport's mapper
     * populate it from the config, and converts the field to a node; a null config returns null.
     */
    public static MessageFieldNode mapSubscriberConfigToProducerHeaderNode(Project project, Config subscriberConfig, String transportId) {

        MessageFieldNode newSettings = null;

        if( subscriberConfig != null) {

            MessageField messageField = new MessageField();

            Message message = new DefaultMessage();
            messageField.setValue(message, NativeTypes.MESSAGE.getType());

            TransportTemplate.TransportMapperUtils messageConverter = TransportUtils.getTransportMapperUtils(project, transportId);

            //if there is no mapper for the transport the message is left unpopulated
            if(messageConverter != null) {
                messageConverter.mapSubToPub(subscriberConfig, message);
            }

            newSettings = MessageFieldConversionUtils.createMessageFieldNode(messageField);
        }
        return newSettings;
    }

    /**
     * Returns null for a null header; otherwise resolves the transport id to its logical type and
     * delegates.
     */
    public static Config mapProducerHeaderNodeToSubscriberConfigForId(Project project, MessageFieldNode headerNode, String transportId) {
        Config newSubConfig = null;

        if( headerNode != null) {
            String logicalItemType = LogicalComponentUtils.getLogicalItemType(transportId, project);
            return mapProducerHeaderNodeToSubscriberConfigForType( headerNode, logicalItemType );
        }
        return newSubConfig;
    }

    /**
     * Never returns null: the config stays empty when no mapper exists for the type.
     */
    public static Config mapProducerHeaderNodeToSubscriberConfigForType(MessageFieldNode producerHeaderNode, String logicalTransportType) {
        Config newSubConfig = new SimpleXMLConfig();

        TransportTemplate.TransportMapperUtils messageConverter = TransportUtils.getTransportMapperUtilsForType(logicalTransportType);

        //if there is no mapper for the transport type the config is left empty
        if(messageConverter != null) {
            messageConverter.mapPubToSub(producerHeaderNode, newSubConfig);
        }
        return newSubConfig;
    }

    @Override
    public final Set<String> getFromResourceTypes() {
        return s_allTypes;
    }

    @Override
    public final Set<String> getToResourceTypes() {
        return s_allTypes;
    }
}
