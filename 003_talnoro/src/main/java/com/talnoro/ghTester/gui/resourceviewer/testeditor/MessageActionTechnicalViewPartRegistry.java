/*
 * Builds the short text fragments of a message action's technical view: a name and link part, an
 * endpoint part, a timeout part, a transport part and a schema part. Each fragment comes back as a
 * String, or as null when there is nothing to say. getProvider resolves a transport template. If
 * the template is itself an EndpointTechnicalDescriber, it wraps it; otherwise it looks up the
 * template's name in a static map filled at class load. Most providers extend AbstractPartProvider
 * and only swap the describer returned by the protected getResourcePart hook, which supplies the
 * endpoint string, its fallback and its format pattern; a few also override getRoot or
 * getSchemaPart.
 */
package com.talnoro.ghTester.gui.resourceviewer.testeditor;

import com.talnoro.a3.a3core.EndpointTechnicalDescriber;
import com.talnoro.a3.a3core.TransportTemplate;
import com.talnoro.a3.a3utils.Envelope;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.config.Config;
import com.talnoro.ghTester.applicationmodel.ApplicationModelPathUtils;
import com.talnoro.ghTester.gui.SubscribeActionDefinitionProperties;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.resources.gui.messageactioneditor.MessageDefinition;
import com.talnoro.ghTester.resources.gui.messageactioneditor.MessageDefinitionProxy;
import com.talnoro.ghTester.schema.SchemaSourceIDMapperRegistry;
import com.talnoro.ghTester.schema.SchemaUtils;
import com.talnoro.utils.FileUtilities;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class MessageActionTechnicalViewPartRegistry {

    /**
     * Contract for one transport family's technical-view text; each method returns a finished
     * fragment, or null when that part should be left out.
     */
    public static interface MessageActionTechnicalViewPartProvider {
        /**
         * Returns the part of the technical view describing the message name and any linked messages, or null.
         */
        public String getMessageNamePart(Project project, MessageDefinition messageProperties);

        /**
         * Returns the part of the technical view describing the endpoint, or null.
         */
        public String getResourcePart(Envelope<MessageFieldNode> properties);

        /**
         * Returns the part of the technical view describing a non-default timeout, or null.
         */
        public String getTimeoutPart(Envelope<MessageFieldNode> properties);

        /**
         * Returns the part of the technical view describing the transport, or null.
         */
        public String getTransportPart(GetTransportNames transportNames, MessageDefinition properties);

        /**
         * Returns the part of the technical view describing the schema, or null.
         */
        public String getSchemaPart(Project project, MessageDefinition properties);

    }

    /**
     * Shared template for providers: the name, schema, timeout, transport and endpoint parts are
     * computed here, with getResourcePart() and getRoot() as the hooks subclasses override. The
     * endpoint, timeout and transport methods are final, so only the hooks can change what they
     * produce.
     */
    private static abstract class AbstractPartProvider implements MessageActionTechnicalViewPartProvider {

        /**
         * Combines the active body and header links with the message name. Links resolve through
         * the application model by proxy ID; the name comes from getRoot when a subclass supplies
         * one, else from the body node. Example: body and header both linked to "Order" with name
         * "Req" gives the linked pattern filled with "Order", a space, then "Req" in double
         * quotes. No links and a blank name give null.
         */
        @Override
        public String getMessageNamePart(Project project, MessageDefinition messageProperties) {
            String name = null;

            String linkedBody = null;
            String linkedHeader = null;
            // Inactive proxies are ignored, so a link that exists but is switched off adds
            // nothing.
            MessageDefinitionProxy bodyProxy = messageProperties.getBodyProxy();
            if (bodyProxy != null && bodyProxy.isActive()) {
                linkedBody = ApplicationModelPathUtils.getNameForID(bodyProxy.getProxyId(), project.getApplicationModel());
            }

            MessageDefinitionProxy headerProxy = messageProperties.getHeaderProxy();
            if (headerProxy != null && headerProxy.isActive()) {
                linkedHeader = ApplicationModelPathUtils.getNameForID(headerProxy.getProxyId(), project.getApplicationModel());
            }

            MessageFieldNode root = getRoot(messageProperties);
            if (root != null) {
                name = root.getName();
            } else {
                name = messageProperties.getBody().getName();
            }

            // The same target for both links collapses into one phrase; otherwise each present
            // link gets its own pattern.
            StringBuilder result = new StringBuilder();
            if (linkedBody != null && linkedHeader != null) {
                if (linkedBody.equals(linkedHeader)) {
                    result.append(MessageFormat.format(GHMessages.MessageActionTechnicalViewPartRegistry_linked, linkedBody));

                } else {
                    result.append(MessageFormat.format(GHMessages.MessageActionTechnicalViewPartRegistry_linkedHeaderAndBody, linkedBody, linkedHeader));
                }
            } else if (linkedBody != null) {
                result.append(MessageFormat.format(GHMessages.MessageActionTechnicalViewPartRegistry_linkedToBodyMessage, linkedBody));

            } else if (linkedHeader != null) {
                result.append(MessageFormat.format(GHMessages.MessageActionTechnicalViewPartRegistry_linkedToHeaderMessage, linkedHeader));

            }

            // The space separates the link phrase from the quoted name only when a link phrase was
            // written.
            if (StringUtils.isNotBlank(name)) {
                if (result.length() > 0) {
                    result.append(' ');
                }

                result.append('"');
                result.append(name);
                result.append('"');
            }

            // Returning null instead of an empty string lets callers drop the part entirely.
            if (result.length() > 0) {
                return result.toString();
            }
            return null;
        }

        /**
         * Returns the describer used to build the endpoint part of the message.
         *
         * @return the describer for the endpoint being published or subscribed to
         */
        protected EndpointTechnicalDescriber getResourcePart() {
            return new DefaultResourcePart();
        }

        /**
         * Chooses the subscriber or publisher lookup by envelope type, falls back to the
         * describer's default when the result is blank, then fills the describer's pattern.
         * Example: a JMS queue publisher with a blank destination gets the anyQueue text placed
         * into the onQueue pattern. If the default is also blank, or the pattern is null, the
         * result is null.
         */
        @Override
        public final String getResourcePart(Envelope<MessageFieldNode> props) {
            // A fresh describer is made on each call; the describers defined here keep no state
            // between calls.
            EndpointTechnicalDescriber resource = getResourcePart();
             String endpoint;
            // Subscribe actions read the endpoint from the subscriber config. Every other envelope
            // is treated as a publisher.
            if (props instanceof SubscribeActionDefinitionProperties) {
                SubscribeActionDefinitionProperties subProps = (SubscribeActionDefinitionProperties) props;
                endpoint = resource.getEndpointForSubscriber(subProps.getSubscriberConfig());
            } else {
                endpoint = resource.getEndpointForPublisher( props.getHeader() );
            }

            if (StringUtils.isBlank(endpoint)) {
                // no specific description is available so return a default
                // value.
                endpoint = resource.getEndpointDefaultValue();
            }

            // A null pattern suppresses the part even when an endpoint string was found.
            if (StringUtils.isNotBlank(endpoint)) {
                String format = resource.getEndpointMessageFormatPattern();
                if ( format != null ) {
                    return MessageFormat.format( format, endpoint );
                }
            }
            return null;
        }

        /**
         * Hook for providers whose message content sits below a wrapper node; returning null makes
         * the name and schema parts read from the message body.
         */
        protected MessageFieldNode getRoot(MessageDefinition messageProperties) {
            return null;
        }

        /**
         * Takes the schema ID from getRoot or the body, then prefers, in order: the
         * application-model resource name without its file extension, then a child schema source
         * display name, then the raw ID. Only a non-blank result is formatted with the usingSchema
         * pattern; a null schema ID gives null.
         */
        @Override
        public String getSchemaPart(Project project, MessageDefinition messageProperties) {
            String schema = null;

            MessageFieldNode root = getRoot(messageProperties);
            if (root != null) {
                schema = root.getSchemaName();
            } else {
                schema = messageProperties.getBody().getSchemaName();
            }

            if (schema != null) {
                // The schema source ID is mapped to an item ID before the application-model name
                // lookup.
                String resourceName = ApplicationModelPathUtils.getNameForID(X_getLogicalId(schema), project.getApplicationModel());
                if (resourceName != null) {
                    schema = FileUtilities.trimExtension(resourceName);

                } else {
                    // When the schema has no application-model resource, a child schema source
                    // name is tried; if that is null too, the raw schema ID stays.
                    String childSchemaSourceName = SchemaUtils.getChildSchemaSourceDisplayName(project, schema);
                    if (childSchemaSourceName != null) {
                        schema = childSchemaSourceName;
                    }
                }

                if (StringUtils.isNotBlank(schema)) {
                    return MessageFormat.format(GHMessages.MessageActionTechnicalViewPartRegistry_usingSchema, schema);
                }
            }
            return null;
        }

        /**
         * Only subscribe actions carry a timeout; any other envelope, or a blank non-default
         * timeout, gives null.
         */
        @Override
        public final String getTimeoutPart(Envelope<MessageFieldNode> props) {
            if (props instanceof SubscribeActionDefinitionProperties) {
                String timeOut = ((SubscribeActionDefinitionProperties) props).getNonDefaultTimeout();
                if (StringUtils.isNotBlank(timeOut)) {
                    return MessageFormat.format(GHMessages.MessageActionTechnicalViewPartRegistry_timeout, timeOut);
                }
            }

            return null;
        }

        /**
         * The caller-supplied lookup turns the transport ID into a display name; a blank name
         * leaves the part out.
         */
        @Override
        public final String getTransportPart(GetTransportNames transportNames, MessageDefinition properties) {
            String transportID = properties.getTransportID();

            String transport = transportNames.get(transportID);
            if (StringUtils.isNotBlank(transport)) {
                return MessageFormat.format(GHMessages.MessageActionTechnicalViewPartRegistry_via, transport);
            }

            return null;
        }


        /**
         * Maps a schema source ID to an item ID through the mapper registered for that source ID;
         * the result feeds the name lookup in getSchemaPart.
         */
        private String X_getLogicalId(String schemaId) {
            return SchemaSourceIDMapperRegistry.getFromSourceID(schemaId).getItemID(schemaId);
        }

    }

    /**
     * Uses the AbstractPartProvider behaviour with the DefaultResourcePart describer, whose every
     * method returns null. Its endpoint part is therefore always null, while the name, schema,
     * timeout and transport parts still appear.
     */
    private static class DefaultPartProvider extends AbstractPartProvider {

    }

    /**
     * Base describer that yields nothing; subclasses override only the lookups, default and
     * pattern they need, and any method left alone keeps the part empty.
     */
    public static class DefaultResourcePart implements EndpointTechnicalDescriber {
        @Override
        public String getEndpointForPublisher(MessageFieldNode publishHeader) {
            return null;
        }

        @Override
        public String getEndpointForSubscriber(Config subscriberConfig) {
            return null;
        }

        @Override
        public String getEndpointDefaultValue() {
            return null;
        }

        @Override
        public String getEndpointMessageFormatPattern() {
            return null;
        }
    }

    /**
     * Describer for transports where publishers and subscribers name the endpoint with the same
     * field: the publish header child and the subscriber config key both use getFieldName(). Both
     * lookups are final, so subclasses supply only the field name and the pattern.
     */
    abstract static class SymetricResourcePart extends DefaultResourcePart {
        abstract protected String getFieldName();

        @Override
        final public String getEndpointForPublisher(MessageFieldNode publishHeader) {
            // The publisher side shows the child's expression, not its value.
            MessageFieldNode child = MessageFieldNodes.getChildByName(publishHeader, new String[] {getFieldName() });
            if (child != null) {
                return child.getExpression();
            }
            return null;
        }

        @Override
        final public String getEndpointForSubscriber(Config subscriberConfig) {
            return subscriberConfig.getString(getFieldName());
        }
    }


    /**
     * Describes the endpoint by the "Subject" field and replaces the schema part with a
     * message-type description.
     */
    static class SmartSocketsPartProvider extends AbstractPartProvider {

        @Override
        protected EndpointTechnicalDescriber getResourcePart() {
            return new SymetricResourcePart() {
                @Override
                protected String getFieldName() {
                    return "Subject";
                }

                @Override
                public String getEndpointMessageFormatPattern() {
                    return GHMessages.MessageActionTechnicalViewPartRegistry_onSubject;
                }
            };
        }

        /**
         * Reads the message type from the subscriber config key "MessageType" for subscribe
         * actions, or otherwise from a header child of that name. A null type gives the
         * unconfigured-type text and the literal "<None>" gives the any-message-type text. Any
         * other value, for example "Quote", is formatted with the usingMessageType pattern.
         */
        @Override
        public String getSchemaPart(Project project, MessageDefinition messageProperties) {
            String msgType = null;
            if (messageProperties instanceof SubscribeActionDefinitionProperties) {
                SubscribeActionDefinitionProperties subProps = (SubscribeActionDefinitionProperties )messageProperties;
                Config subConfig = subProps.getSubscriberConfig();
                msgType = subConfig.getString("MessageType");

            } else {
                MessageFieldNode child = MessageFieldNodes.getChildByName(messageProperties.getHeader(), new String[] {"MessageType"});
                if (child != null) {
                    // The header child's value must be a String for this cast.
                    msgType = (String) child.getValue();
                }
            }

            if (msgType == null) {
                return GHMessages.MessageActionTechnicalViewPartRegistry_wihtAnUnconfiguredMessageType;

            } else if ("<None>".equals(msgType)) {  //$NON-NLS-1$
                return GHMessages.MessageActionTechnicalViewPartRegistry_toAnyMessagetype;

            } else {
                return MessageFormat.format(GHMessages.MessageActionTechnicalViewPartRegistry_usingMessageType, msgType);
            }
        }

    }

    /**
     * The endpoint is the "subject" field of the publish header or the subscriber config; with no
     * default set, a blank subject leaves the part out.
     */
    static class SubjectPartProvider extends AbstractPartProvider {

        @Override
        protected EndpointTechnicalDescriber getResourcePart() {
            return new SymetricResourcePart() {
                @Override
                protected String getFieldName() {
                    return "subject"; //$NON-NLS-1$
                }

                @Override
                public String getEndpointMessageFormatPattern() {
                    return GHMessages.MessageActionTechnicalViewPartRegistry_onSubject;
                }
            };
        }
    }

    /**
     * Publishers read the header path jmsHeaderFields then JMSDestination, taking the node's value
     * rather than its expression; subscribers read the JMSDestination config key. Subclasses add
     * the pattern and the fallback text.
     */
    static class JMSResourcePart extends DefaultResourcePart {
        @Override
        public String getEndpointForPublisher(MessageFieldNode publishHeader) {
            MessageFieldNode child = MessageFieldNodes.getChildByName(publishHeader, new String[] {"jmsHeaderFields", "JMSDestination"});
            if (child != null) {
                return (String) child.getValue();
            }
            return null;
        }

        @Override
        public String getEndpointForSubscriber(Config subscriberConfig) {
            return subscriberConfig.getString("JMSDestination");
        }
    }


    /**
     * Queue flavour: a blank destination falls back to the anyQueue text inside the onQueue
     * pattern.
     */
    static class JMSQueuePartProvider extends AbstractPartProvider {

        @Override
        protected EndpointTechnicalDescriber getResourcePart() {
            return new JMSResourcePart() {

                @Override
                public String getEndpointMessageFormatPattern() {
                    return GHMessages.MessageActionTechnicalViewPartRegistry_onQueue;
                }
                @Override
                public String getEndpointDefaultValue() {
                    return GHMessages.MessageActionTechnicalViewPartRegistry_anyQueue;
                }
            };
        }
    }

    /**
     * Topic flavour: same lookups, with the topic pattern and the anyTopic fallback.
     */
    static class JMSTopicPartProvider extends AbstractPartProvider {

        @Override
        protected EndpointTechnicalDescriber getResourcePart() {
            return new JMSResourcePart() {

                @Override
                public String getEndpointMessageFormatPattern() {
                    return GHMessages.MessageActionTechnicalViewPartRegistry_onTopic;
                }
                @Override
                public String getEndpointDefaultValue() {
                    return GHMessages.MessageActionTechnicalViewPartRegistry_anyTopic;
                }
            };
        }
    }

    /**
     * Generic destination flavour, shared by several transport names in the map, with the
     * anyDestination fallback.
     */
    static class JMSDestinationPartProvider extends AbstractPartProvider {
        @Override
        protected EndpointTechnicalDescriber getResourcePart() {
            return new JMSResourcePart() {
                @Override
                public String getEndpointMessageFormatPattern() {
                    return GHMessages.MessageActionTechnicalViewPartRegistry_onDestination;
                }
                @Override
                public String getEndpointDefaultValue() {
                    return GHMessages.MessageActionTechnicalViewPartRegistry_anyDestination;
                }
            };
        }
    }

    /**
     * Socket providers give no name part. When the message uses the "GH Text" formatter and its
     * first body child is an expanded node named "text", the schema is read from that child's
     * first child. The endpoint part stays null because the default describer is kept.
     */
    private static class IPPartProvider extends AbstractPartProvider {
        @Override
        public String getMessageNamePart(Project project, MessageDefinition messageProperties) {
            return null;
        }

        @Override
        protected MessageFieldNode getRoot(MessageDefinition messageProperties) {
            // The body's first child may be null, which the condition checks before reading its
            // name; a null result from this method sends callers back to the body.
            MessageFieldNode textChild = messageProperties.getBody().getChild(0);
            if ("GH Text".equals(messageProperties.getFormatter()) && textChild != null && "text".equals(textChild.getName()) && textChild.isExpanded()) { //$NON-NLS-1$ //$NON-NLS-2$
                return textChild.getChild(0);
            }
            return null;
        }
    }

    /**
     * Its own map entry, with every rule of IPPartProvider.
     */
    private static class TcpPartProvider extends IPPartProvider {
    }

    /**
     * Its own map entry, with every rule of IPPartProvider.
     */
    private static class UdpPartProvider extends IPPartProvider {
    }


    /**
     * Publishers show the expression of the first requestLine then endpoint node inside the
     * fromTheURL pattern; subscribers and blank endpoints fall back to the URLNotSpecified text.
     * getRoot unwraps "GH Text" bodies the same way as IPPartProvider, but here the name part is
     * kept.
     */
    static class HTTPPartProvider extends AbstractPartProvider {
        @Override
        protected EndpointTechnicalDescriber getResourcePart() {
            return new DefaultResourcePart() {
                @Override
                public String getEndpointForPublisher(MessageFieldNode publishHeader) {
                    // Only the first match is used; an empty array or a null first entry falls
                    // through to the default.
                    MessageFieldNode [] fields = publishHeader.findChildren(new String[] {"requestLine", "endpoint"});
                    if (fields.length > 0 && fields[0] != null) {
                        return fields[0].getExpression();
                    }
                    return null;
                }

                @Override
                public String getEndpointDefaultValue() {
                    return GHMessages.MessageActionTechnicalViewPartRegistry_URLNotSpecified;
                }

                @Override
                public String getEndpointMessageFormatPattern() {
                    return GHMessages.MessageActionTechnicalViewPartRegistry_fromTheURL;
                }
            };
        }

        @Override
        protected MessageFieldNode getRoot(MessageDefinition messageProperties) {
            MessageFieldNode textChild = messageProperties.getBody().getChild(0);
            if ("GH Text".equals(messageProperties.getFormatter()) && textChild != null && "text".equals(textChild.getName()) && textChild.isExpanded()) { //$NON-NLS-1$ //$NON-NLS-2$
                return textChild.getChild(0);
            }
            return null;
        }
    }

    /**
     * All three endpoint sources are null here, subscriber included, so getResourcePart returns
     * null before the fromTheFile pattern is reached. The name, schema and transport parts still
     * appear.
     */
    static class FileContentPartProvider extends AbstractPartProvider {
        @Override
        protected EndpointTechnicalDescriber getResourcePart() {
            return new DefaultResourcePart() {
                @Override
                public String getEndpointForPublisher(MessageFieldNode publishHeader) {
                    return null;
                }

                @Override
                public String getEndpointDefaultValue() {
                    return null;
                }

                @Override
                public String getEndpointMessageFormatPattern() {
                    return GHMessages.MessageActionTechnicalViewPartRegistry_fromTheFile;
                }
            };
        }
    }


    /**
     * The publisher endpoint needs both a "from" and a "recipientAddresses" node. It is built as
     * the from label, the sender expression, the to label and the recipient expression, and the
     * whole string then goes into the fromTheAddresses pattern. A missing node, or any subscriber,
     * gives the addressesNotSpecified fallback.
     */
    static class EmailContentPartProvider extends AbstractPartProvider {
        @Override
        protected EndpointTechnicalDescriber getResourcePart() {
            return new DefaultResourcePart() {
                @Override
                public String getEndpointForPublisher(MessageFieldNode publishHeader) {
                    MessageFieldNode [] froms = publishHeader.findChildren(new String[] {"from"});
                    MessageFieldNode [] tos = publishHeader.findChildren(new String[] {"recipientAddresses"});
                    // Each array's length and first entry are checked before getExpression, so a
                    // header missing either field takes the default.
                    if (froms.length > 0 && tos.length > 0 && froms[0] != null && tos[0] != null) {
                        return GHMessages.MessageActionTechnicalViewPartRegistry_from
                                + froms[0].getExpression()
                                + GHMessages.MessageActionTechnicalViewPartRegistry_to
                                + tos[0].getExpression();
                    }
                    return null;
                }

                @Override
                public String getEndpointDefaultValue() {
                    return GHMessages.MessageActionTechnicalViewPartRegistry_addressesNotSpecified;
                }

                @Override
                public String getEndpointMessageFormatPattern() {
                    return GHMessages.MessageActionTechnicalViewPartRegistry_fromTheAddresses;
                }
            };
        }
    }

    /**
     * The publisher endpoint is the expression of the first header then service node, shown with
     * the usingService pattern; subscribers and blank services use the "with" text as the
     * fallback.
     */
    static class WMISPartProvider extends AbstractPartProvider {
        @Override
        protected EndpointTechnicalDescriber getResourcePart() {
            return new DefaultResourcePart() {
                @Override
                public String getEndpointForPublisher(MessageFieldNode publishHeader) {
                    MessageFieldNode [] fields = publishHeader.findChildren(new String[] {"header", "service"});
                    if (fields.length > 0 && fields[0] != null) {
                        return fields[0].getExpression();
                    }
                    return null;
                }

                @Override
                public String getEndpointDefaultValue() {
                    return GHMessages.MessageActionTechnicalViewPartRegistry_with;
                }

                @Override
                public String getEndpointMessageFormatPattern() {
                    return GHMessages.MessageActionTechnicalViewPartRegistry_usingService;
                }
            };
        }
    }

    /**
     * The endpoint is the "subject" field, the same as in SubjectPartProvider.
     */
    static class WMBrokerPartProvider extends AbstractPartProvider {
        @Override
        protected EndpointTechnicalDescriber getResourcePart() {
            return new SymetricResourcePart() {
                @Override
                protected String getFieldName() {
                    return "subject"; //$NON-NLS-1$
                }

                @Override
                public String getEndpointMessageFormatPattern() {
                    return GHMessages.MessageActionTechnicalViewPartRegistry_onSubject;
                }
            };
        }
    }

    /**
     * Maps a template name to its provider. The static block below fills it once, and getProvider
     * only reads it afterwards. Keys must equal TransportTemplate.getName() exactly, since the
     * String lookup is case-sensitive; several names hold separate instances of the same provider
     * class.
     */
    private static Map<String, MessageActionTechnicalViewPartProvider> m_providers = new HashMap<String, MessageActionTechnicalViewPartProvider>();
    static {
        m_providers.put("HTTP", new HTTPPartProvider());  //$NON-NLS-1$
        m_providers.put("TCP-UDP Sockets", new IPPartProvider());  //$NON-NLS-1$
        m_providers.put("TCP Sockets", new TcpPartProvider());  //$NON-NLS-1$
        m_providers.put("UDP Sockets", new UdpPartProvider());  //$NON-NLS-1$

        m_providers.put("TIBCO Active Enterprise", new SubjectPartProvider());  //$NON-NLS-1$
        m_providers.put("TIBCO Rendezvous", new SubjectPartProvider());  //$NON-NLS-1$
        m_providers.put("TIBCO SmartSockets", new SmartSocketsPartProvider());  //$NON-NLS-1$

        m_providers.put("JMS Topic", new JMSTopicPartProvider());  //$NON-NLS-1$
        m_providers.put("JMS Queue", new JMSQueuePartProvider());  //$NON-NLS-1$
        m_providers.put("JMS Destination", new JMSDestinationPartProvider());  //$NON-NLS-1$
        m_providers.put("IBM Websphere SIBus", new JMSDestinationPartProvider());  //$NON-NLS-1$
        m_providers.put("TIBCO EMS", new JMSDestinationPartProvider());  //$NON-NLS-1$
        m_providers.put("SonicMQ JMS Topic Transport", new JMSTopicPartProvider());  //$NON-NLS-1$
        m_providers.put("SonicMQ JMS Queue Transport", new JMSQueuePartProvider());  //$NON-NLS-1$
        m_providers.put("SonicMQ JMS Destination Transport", new JMSDestinationPartProvider());  //$NON-NLS-1$


        m_providers.put("IBM Websphere MQ", new IBMMQPartProvider());  //$NON-NLS-1$

        m_providers.put("webMethods Integration Server", new WMISPartProvider());  //$NON-NLS-1$
        m_providers.put("webMethods Broker", new WMBrokerPartProvider());  //$NON-NLS-1$
        m_providers.put("File", new FileContentPartProvider());  //$NON-NLS-1$
        m_providers.put("Email", new EmailContentPartProvider());  //$NON-NLS-1$
        m_providers.put("tibco_tra_file_resource", new FileContentPartProvider());  //$NON-NLS-1$
        // Entries using DefaultPartProvider get the name, schema, timeout and transport parts but
        // never an endpoint part.
        m_providers.put("SAP RFC", new DefaultPartProvider());  //$NON-NLS-1$


        // The tag entry describes only the transport part.
        m_providers.put("Tags", new TagPartProvider()); //$NON-NLS-1$

        m_providers.put("FIX over TCP", new DefaultPartProvider()); //$NON-NLS-1$

        m_providers.put("IBM CICS Transaction Gateway", new IBMCTGPartProvider());  //$NON-NLS-1$
        m_providers.put("IBM IMS Connect", new IBMIMSConnectPartProvider());  //$NON-NLS-1$
        m_providers.put("rabbitmq", new DefaultPartProvider());  //$NON-NLS-1$
        m_providers.put("software AG UM", new DefaultPartProvider());  //$NON-NLS-1$
    }


    /**
     * The publisher endpoint names the "connectToName" value as the datastore together with the
     * "transactionName" value. The concatenated string is never null, so the default is not used
     * for publishers; subscribers get no endpoint part.
     */
    static class IBMIMSConnectPartProvider extends AbstractPartProvider {

        @Override
        protected EndpointTechnicalDescriber getResourcePart() {
            return new EndpointTechnicalDescriber() {

                private String getTransactionName(MessageFieldNode mfn) {
                    MessageFieldNode child = MessageFieldNodes.getChildByName(mfn, new String[] { "transactionName" });
                    // The child's value is cast to String, and the method returns null when the
                    // child is absent.
                    return child != null ? (String) child.getValue() : null;
                }

                private String getDatastoreName(MessageFieldNode mfn) {
                    MessageFieldNode child = MessageFieldNodes.getChildByName(mfn, new String[] { "connectToName" });
                    return child != null ? (String) child.getValue() : null;
                }

                @Override
                public String getEndpointForPublisher(MessageFieldNode publishHeader) {
                    // Example: connectToName "DS1" and transactionName "TX1" give datastore 'DS1'
                    // and transaction name 'TX1'.
                    return "datastore '" + getDatastoreName(publishHeader) + "' and transaction name '" + getTransactionName(publishHeader) + "'";
                }

                @Override
                public String getEndpointForSubscriber(Config subscriberConfig) {
                    return null;
                }

                @Override
                public String getEndpointDefaultValue() {
                    return null;
                }

                @Override
                public String getEndpointMessageFormatPattern() {
                    return "to " + GHMessages.MessageActionTechnicalViewPartRegistry_fromTheAddresses;
                }
            };
        }


    }

    /**
     * Same shape as IBMIMSConnectPartProvider, except that the datastore comes from the
     * "datastoreName" field.
     */
    static class IBMCTGPartProvider extends AbstractPartProvider {

        @Override
        protected EndpointTechnicalDescriber getResourcePart() {
            return new EndpointTechnicalDescriber() {

                private String getTransactionName(MessageFieldNode mfn) {
                    MessageFieldNode child = MessageFieldNodes.getChildByName(mfn, new String[] { "transactionName" });
                    return child != null ? (String) child.getValue() : null;
                }

                private String getDatastoreName(MessageFieldNode mfn) {
                    MessageFieldNode child = MessageFieldNodes.getChildByName(mfn, new String[] { "datastoreName" });
                    return child != null ? (String) child.getValue() : null;
                }

                @Override
                public String getEndpointForPublisher(MessageFieldNode publishHeader) {
                    return "datastore '" + getDatastoreName(publishHeader) + "' and transaction name '" + getTransactionName(publishHeader) + "'";
                }

                @Override
                public String getEndpointForSubscriber(Config subscriberConfig) {
                    return null;
                }

                @Override
                public String getEndpointDefaultValue() {
                    return null;
                }

                @Override
                public String getEndpointMessageFormatPattern() {
                    return "to " + GHMessages.MessageActionTechnicalViewPartRegistry_fromTheAddresses;
                }
            };
        }
    }


    /**
     * The publisher endpoint is read from siblings of the publish header through its parent: the
     * "queueManagerName" value always, prefixed by the "queueName" value when the first child of
     * an expanded "accessType" node has the value "0". Example: access "0", queue Q1 and manager
     * QM1 give queue 'Q1' in queue manager 'QM1'. Any other access value gives just queue manager
     * 'QM1'. Subscribers get no endpoint part.
     */
    static class IBMMQPartProvider extends AbstractPartProvider {

        @Override
        protected EndpointTechnicalDescriber getResourcePart() {
            return new EndpointTechnicalDescriber() {

                @Override
                public String getEndpointForPublisher(MessageFieldNode publishHeader) {
                    // The parent and its queueManagerName child are used without null checks, so
                    // the header must sit under a parent that has that child.
                    MessageFieldNode accessChild = publishHeader.getParent().getChild("accessType");
                    String access = "";
                    // The expanded check and the null check on the first child guard the cast; a
                    // collapsed accessType leaves the prefix empty.
                    if (accessChild != null && accessChild.isExpanded() && accessChild.getChild(0) != null) {
                        String selectedAccess = (String) accessChild.getChild(0).getValue();
                        if ("0".equals(selectedAccess)) {
                            access = "queue '" + publishHeader.getParent().getChild("queueName").getValue() + "' in ";
                        }
                    }
                    return access + "queue manager '" + publishHeader.getParent().getChild("queueManagerName").getValue() + "'";
                }

                @Override
                public String getEndpointForSubscriber(Config subscriberConfig) {
                    return null;
                }

                @Override
                public String getEndpointDefaultValue() {
                    return null;
                }

                @Override
                public String getEndpointMessageFormatPattern() {
                    return "to " + GHMessages.MessageActionTechnicalViewPartRegistry_fromTheAddresses;
                }
            };
        }


    }



    /**
     * Implements the interface directly, so it takes none of the base behaviour: every part is
     * null except the transport part.
     */
    private static class TagPartProvider implements MessageActionTechnicalViewPartProvider {

        @Override
        public String getMessageNamePart(Project project, MessageDefinition messageProperties) {
            return null;
        }

        @Override
        public String getResourcePart(Envelope<MessageFieldNode> properties) {
            return null;
        }

        @Override
        public String getSchemaPart(Project project, MessageDefinition messageProperties) {
            return null;
        }

        @Override
        public String getTimeoutPart(Envelope<MessageFieldNode> properties) {
            return null;
        }

        /**
         * For subscribe actions, removes two characters from each end of the configured tagName
         * and formats the rest with processContent; for example, "xxNAMEyy" (length 8) becomes
         * "NAME". A null name, one of four characters or fewer, or any non-subscribe action gives
         * the unsupportedUsage text.
         */
        @Override
        public String getTransportPart(GetTransportNames transportNames, MessageDefinition properties) {
            if (properties instanceof SubscribeActionDefinitionProperties) {
                Config subConfig = ((SubscribeActionDefinitionProperties) properties).getSubscriberConfig();
                String tagName = subConfig.getString("tagName"); //$NON-NLS-1$
                if (tagName != null && tagName.length() > 4) {
                    return MessageFormat.format(GHMessages.MessageActionTechnicalViewPartRegistry_processContent, tagName.substring(2, tagName.length() - 2));
                }

            }
            return GHMessages.MessageActionTechnicalViewPartRegistry_unsupportedUsage;
        }

    }

    /**
     * A fresh instance on each call, not taken from the map; its endpoint part is always null.
     */
    public static MessageActionTechnicalViewPartProvider getDefaultProvider() {
        return new DefaultPartProvider();
    }

    /**
     * A null ID and an unknown template each throw with a message. A template that is itself an
     * EndpointTechnicalDescriber wins over the map: it is wrapped in a new provider whose endpoint
     * comes from the template. Otherwise the map is looked up by template name, and a missing
     * entry throws with that name. Describer templates therefore never reach the map, even when
     * their name has an entry.
     */
    public static MessageActionTechnicalViewPartProvider getProvider(final TransportTemplateRegistry templates, String transportID) throws Exception {
        if (transportID == null) {
            throw new Exception(GHMessages.MessageActionTechnicalViewPartRegistry_noTransportSelected);
        }

        TransportTemplate template = templates.getTemplate(transportID);
        if (template == null) {
            throw new Exception(GHMessages.MessageActionTechnicalViewPartRegistry_transfortNotFound);
        }

        if (template instanceof EndpointTechnicalDescriber) {
            final EndpointTechnicalDescriber describer = (EndpointTechnicalDescriber) template;
            // The wrapper keeps the base name, schema, timeout and transport logic and the default
            // getRoot.
            return new AbstractPartProvider() {

                @Override
                protected EndpointTechnicalDescriber getResourcePart() {
                    return describer;
                }
            };
        }

        MessageActionTechnicalViewPartProvider provider = m_providers.get(template.getName());
        if (provider == null) {
            throw new Exception(MessageFormat.format(GHMessages.MessageActionTechnicalViewPartRegistry_noTechView, template.getName()));
        }

        return provider;
    }
}
