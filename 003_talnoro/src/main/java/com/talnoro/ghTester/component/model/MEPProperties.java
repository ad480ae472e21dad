package com.talnoro.ghTester.component.model;

import com.talnoro.a3.a3utils.A3MsgNode;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.fieldexpander.FieldExpanderManager;
import com.talnoro.a3.a3utils.nodeformatters.NodeFormatterManager;
import com.talnoro.a3.a3utils.nodeprocessing.api.INodeProcessorConfiguration;
import com.talnoro.config.Config;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.ExpansionProperties;
import com.talnoro.schema.DefaultSchemaProvider;
import com.talnoro.schema.SchemaProvider;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * Manages the properties for a component with an MEPType.
 */
public interface MEPProperties {

    /**
     * Get the schema and root for this endpoint.
     */
    interface Payload {

        /**
         * A default implementation that has an empty schema and root. Use {@link #isValid(Payload)}
         * to check if this is correctly set up.
         */
        Payload NONE = new Payload() {

            @Override
            public String getSchema() {
                return null;
            }

            @Override
            public String getRoot() {
                return null;
            }

            @Override
            public String getNodeFormatter() {
                return null;
            }
        };

        /**
         * @return the ID of the schema that states the structure of the payload.
         */
        String getSchema();

        /**
         * @return the root element within the schema of the payload.
         */
        String getRoot();

        /**
         * @return the node formatter (if any specified) for creating messages of this type.
         */
        String getNodeFormatter();

        /**
         * @return nested payload data, empty by default.
         */
        default Map<String, Payload> getNested() {
            // Implementations without nested payloads need not override this; callers get an empty
            // map rather than null.
            return Collections.emptyMap();
        }

        /**
         * @param payload
         *            the payload to check.
         * @return whether both the schema and root of the payload are provided.
         */
        static boolean isValid(Payload payload) {
            // Blank strings count as missing, so Payload.NONE is never valid. The payload itself
            // must not be null.
            if (StringUtils.isNotBlank(payload.getSchema()) && StringUtils.isNotBlank(payload.getRoot())) {
                return true;
            }

            return false;
        }
    }

    /**
     * Manages the properties of a physical endpoint.
     */
    interface EndpointGetter {

        /**
         * @return the transport type or transport config ID of this endpoint.
         */
        String getTransportID();

        /**
         * @return the ID of the node formatter used to create the message.
         */
        String getFormatterID();

        /**
         * For formatters that support it, the ID of a config resource that will express the desired
         * dynamic formatter.
         *
         * @return the ID of the dynamic node formatter config resource of the message.
         */
        String getDynamicFormatterID();

        /**
         * @return the properties to be used by the dynamic node formatter identified by
         *         {@link #getDynamicFormatterID()}.
         */
        MessageFieldNode getHeaderNode();

        /**
         * @return the header configuration of this endpoint.
         */
        Config getHeaderConfig();
    }

    /**
     * Manages the properties of a physical or logical endpoint.
     */
    interface EndpointSetter {

        /**
         * Sets the transport type or transport config ID of this endpoint.
         */
        void setTransportID(String id);

        /**
         * Sets the ID of the node formatter used to create the message.
         */
        void setFormatterID(String id);

        /**
         * For formatters that support it, sets the ID of a config resource that expresses the desired
         * dynamic formatter.
         */
        void setDynamicFormatterID(String id);

        /**
         * Sets the field node of the message properties expected by the dynamic formatter for this
         * action.
         */
        void setHeader(A3MsgNode header);

        /**
         * @deprecated Use {@link #setHeader(A3MsgNode)}.
         */
        @Deprecated
        void setHeader(MessageFieldNode header);

        /**
         * @deprecated Use {@link #setHeader(A3MsgNode)}.
         */
        @Deprecated
        void setHeader(Config messageHeaders);

        /**
         * Copies the values of the {@link EndpointGetter} into this {@link EndpointSetter }.
         *
         * @param from
         *            - the {@link EndpointGetter} from which to copy the values.
         */
        void copyOf(EndpointGetter from);
    }

    /**
     * Get the source of this MEP properties.
     */
    Recordable getSource();

    /**
     * @param index
     *            {@code 0} - first action, {@code 1} - second action.
     * @return the payload of the action at the given index.
     */
    Payload getPayload(int index);

    /**
     * @return the type of MEP for this component exchange.
     */
    MEPType getMEPType();

    /** @return the schema of the first message of the exchange */
    default String getMEPStartSchemaName() {
        return getPayload(0).getSchema();
    }

    /** @return the root, in its schema, of the first message of the exchange */
    default String getMEPStartSchemaRoot() {
        return getPayload(0).getRoot();
    }

    /** @return the schema of the second message of the exchange */
    default String getMEPEndSchemaName() {
        return getPayload(1).getSchema();
    }

    /** @return the root, in its schema, of the second message of the exchange */
    default String getMEPEndSchemaRoot() {
        return getPayload(1).getRoot();
    }

    /** @return true when the type of the exchange has a second message */
    default boolean isMEPEndUsed() {
        return getMEPType().size() > 1;
    }

    /**
     * @return the average time the stub will take to respond.
     */
    int getStubAverageResponseTime();

    /**
     * @return the maximum time the stub will take to respond when stubbing a response in an
     *         exchange.
     */
    int getStubMaximumResponseTime();

    /**
     * @return the minimum time the stub will take to respond when stubbing a response in an
     *         exchange.
     */
    int getStubMinimumResponseTime();

    /**
     * @param index
     *            {@code 0} - first action</br>
     *            {@code 1} - second action</br>
     *            {@code >1} - undefined</br>
     * @return the stub endpoint details of the action at the given index.
     */
    EndpointGetter getStubEndpointGetter(int index);

    /**
     * @param index
     *            {@code 0} - first action</br>
     *            {@code 1} - second action</br>
     *            {@code >1} - undefined</br>
     * @return the test endpoint details of the action at the given index.
     */
    EndpointGetter getTestEndpointGetter(int index);

    /**
     * @return whether strict action typing is used.
     */
    boolean isStrict();

    /**
     * Creates expansion properties for the provided action type.
     *
     * @param mepProperties
     *            the MEP properties to use for expansion.
     * @param ghTesterActionType
     *            the action type to create expansion properties for.
     * @param schemaProvider
     *            the schema provider to use for the expansion properties.
     * @return the expansion properties, or {@code null} if they could not be created.
     */
    static ExpansionProperties getExpansionProperties(MEPProperties mepProperties, String ghTesterActionType, SchemaProvider schemaProvider) {
        // Returns null when no valid payload matches the action type, or when the schema provider
        // finds no node formatter for that schema and root.
        Payload payloadByActionType = getPayloadByActionType(mepProperties, ghTesterActionType);

        if (payloadByActionType != null) {
            String nodeFormatterId = DefaultSchemaProvider.getNodeFormatterByRoot(schemaProvider, payloadByActionType.getSchema(), payloadByActionType.getRoot());

            if (nodeFormatterId != null) {
                MessageFieldNode propsFieldNode = MEPProperties.getHeaderByActionType(mepProperties, ghTesterActionType);
                // A missing header is allowed; the expansion properties then carry no message
                // properties node.
                INodeProcessorConfiguration messagePropertiesNode = (propsFieldNode == null ? null : propsFieldNode.getNodeProcessor());

                return new ExpansionProperties(nodeFormatterId, payloadByActionType.getSchema(), payloadByActionType.getRoot(),
                                FieldExpanderManager.getInstance().createProperties(schemaProvider,
                                                                                   NodeFormatterManager.getInstance().getFieldExpanderID(nodeFormatterId)),
                                messagePropertiesNode);
            }
        }

        return null;
    }

    static MessageFieldNode getHeaderByActionType(MEPProperties mepProperties, String ghTesterActionType) {
        // Only publish and send request count as outgoing and read index 0. Every other value,
        // including null and unknown types, reads the incoming endpoint at index 1.
        boolean incoming = !Arrays.asList("publish_action", "send_request_action").contains(ghTesterActionType);
        EditableMEPProperties editableProperties = null;
        boolean strict = mepProperties.isStrict();
        // temporarily force strict mode while reading the incoming header
        if (!strict && mepProperties instanceof EditableMEPProperties && incoming) {
            editableProperties = (EditableMEPProperties) mepProperties;
            editableProperties.setStrict(true);
        }
        try {
            // The previous strict value is put back in the finally block, even if reading the
            // header throws.
            return mepProperties.getTestEndpointGetter(incoming ? 1 : 0).getHeaderNode();
        } finally {
            if (editableProperties != null) {
                editableProperties.setStrict(strict);
            }
        }
    }

    /**
     * Null properties give null rather than an exception.
     */
    static Payload getPayloadByActionType(MEPProperties mepProperties, String ghTesterActionType) {
        if (mepProperties != null) {
            // Both payloads are fetched before branching, so getPayload must accept 0 and 1 for
            // every MEP type. It must not return null, because isValid would then throw;
            // Payload.NONE serves as the empty value.
            Payload outgoing = mepProperties.getPayload(0);
            Payload incoming = mepProperties.getPayload(1);

            // Producer action types use only the outgoing payload and consumer types use only the
            // incoming one. Neither falls back to the other index when its payload is invalid.
            if ("publish_action".equals(ghTesterActionType) || "send_request_action".equals(ghTesterActionType)) {
                return Payload.isValid(outgoing) ? outgoing : null;
            } else if ("subscribe_action".equals(ghTesterActionType) || "receive_reply_action".equals(ghTesterActionType)) {
                return Payload.isValid(incoming) ? incoming : null;
            } else {
                // Any other action type, including null, prefers a valid outgoing payload, then a
                // valid incoming one, and otherwise returns null.
                if (Payload.isValid(outgoing)) {
                    return outgoing;
                }
                if (Payload.isValid(incoming)) {
                    return incoming;
                }
            }
        }

        return null;
    }
}
