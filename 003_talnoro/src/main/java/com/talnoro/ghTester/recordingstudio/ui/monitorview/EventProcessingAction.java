package com.talnoro.ghTester.recordingstudio.ui.monitorview;

import com.talnoro.a3.a3GUI.editor.messageeditor.actions.ApplyFormatterToNodeParameter;
import com.talnoro.a3.a3GUI.editor.messageeditor.actions.MessageEditorActionUtils;
import com.talnoro.a3.a3core.MessageFormatter;
import com.talnoro.a3.a3core.TextSchemaSource;
import com.talnoro.a3.a3utils.A3MsgNode;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFormatterManager;
import com.talnoro.a3.a3utils.MessageSchema;
import com.talnoro.a3.a3utils.fieldexpander.FieldExpanderUtils;
import com.talnoro.a3.a3utils.nodeformatters.NodeFormatterManager;
import com.talnoro.a3.messagetype.MessageTypeUtils;
import com.talnoro.ghTester.component.model.MEPProperties;
import com.talnoro.ghTester.component.model.MEPPropertiesUtils;
import com.talnoro.ghTester.component.model.Recordable;
import com.talnoro.ghTester.domainmodel.utils.LogicalComponentUtils;
import com.talnoro.ghTester.project.ProjectTagDataStore;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.recordingstudio.adhocmonitor.AdhocMonitorResource;
import com.talnoro.schema.SchemaProvider;
import com.talnoro.schema.SchemaType;
import com.talnoro.schema.mapping.MessageFieldNodeSettings;
import com.talnoro.schema.mapping.MessageSchemaMapper;
import com.google.common.base.Function;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Supplier;
import java.util.stream.Stream;

/**
 * Static helpers that give a recorded message its transport, formatter and schema, and expand
 * nested fields. Not instantiable.
 */
public class EventProcessingAction {

    private EventProcessingAction() {}

    /**
     * Returns null when no formatter is registered for the message. The checks run in order: a
     * String "usefulID" property wins whenever the schema reports supported types, before the
     * transport-specific cases below.
     */
    private static String getMessageSchemaID(A3MsgNode msg) {
        String schemaId = null;
        MessageFormatter formatter = MessageFormatterManager.getFormatter(msg.getFormatter());
        if (formatter != null) {
            schemaId = formatter.getID();
            // determine the schema
            if (formatter.isDynamic()) {
                // A dynamic formatter takes the message type from the header. With no header, the
                // formatter ID is kept.
                MessageFieldNode headerNode = msg.getHeader();
                if (headerNode != null) {
                    schemaId = MessageTypeUtils.getTypeFromHeader(headerNode);

                    // fall back to the formatter ID when the header gives no type
                    if (schemaId == null) {
                        schemaId = formatter.getID();
                    }
                }
            }

            // For dynamic formatters this lookup uses the type from the header, not the formatter
            // ID.
            MessageSchema messageSchema = MessageFormatterManager.getMessageSchema(schemaId);
            SchemaType[] schemaTypes = messageSchema.getSupportedSchemaTypes();
            if (schemaTypes != null) {
                Object property = msg.getProperty("usefulID"); //$NON-NLS-1$
                if (property instanceof String) {
                    return (String) property;
                }
            }

            // Integration Server messages use the transport ID as the schema ID
            if ("webMethods Integration Server".equals(schemaId)) { //$NON-NLS-1$
                return msg.getTransportID();
            }

            if ("com.talnoro.FIX".equals(schemaId)) { //$NON-NLS-1$
                return (String) msg.getProperty("usefulID"); //$NON-NLS-1$
            }

            // In the remaining cases the result is the schema's source ID, or the text schema type
            // when none is given. The formatter-derived ID is not returned.
            String schemaName = messageSchema.getSchemaSourceID();
            if(schemaName == null) {
                schemaName = TextSchemaSource.SCHEMA_TYPE.text();
            }
            schemaId = schemaName;
        }
        return schemaId;
    }

    /**
     * Supplies candidate expansion properties for a field in precedence order: stored
     * modifications, then MEP properties, then an empty default. RECOGNITION has neither source,
     * so it offers only the default.
     */
    public static class ExpansionPropertiesResolver {
        public static final ExpansionPropertiesResolver RECOGNITION = new ExpansionPropertiesResolver(null, null);
        public MessageModificationsStore.StoredPathModifications fromModificationStore;
        public Function<? super SchemaProvider, ExpansionProperties> fromMepProperties;

        public ExpansionPropertiesResolver(MessageModificationsStore.StoredPathModifications pathModifications, Function<? super SchemaProvider, ExpansionProperties> fromMEPProperties) {
            this.fromModificationStore = pathModifications;
            this.fromMepProperties = fromMEPProperties;
        }

        /**
         * Resolver used for the children of an expanded node. It keeps the stored modifications
         * but drops the MEP source, so MEP properties only take part at the level where they first
         * matched.
         */
        public ExpansionPropertiesResolver matched(ExpansionProperties expansionProperties) {
            MessageModificationsStore.StoredPathModifications scopedToExpansion = fromModificationStore;
            return new ExpansionPropertiesResolver(scopedToExpansion, null);
        }

        /**
         * Each supplier runs only when the stream reaches it, so a caller taking the first match
         * never builds later options. Null results are skipped. The raw cast only changes the
         * declared element type.
         */
        @SuppressWarnings({ "unchecked", "rawtypes" })
        public Stream<ExpansionProperties> getExpansionPropertiesForPath(MessageFieldNode node, SchemaProvider sp) {
            // One slot for the empty default, plus one for each configured source.
            int numOptions = 1;
            if(fromModificationStore != null) {
                numOptions += 1;
            }
            if(fromMepProperties != null) {
                numOptions += 1;
            }
            List<Supplier<ExpansionProperties>> options = new ArrayList<>(numOptions);
            if(fromModificationStore != null) {
                options.add(()->{return fromModificationStore.getExpansionPropertiesForPath(node);});
            }
            if(fromMepProperties != null) {
                options.add(()->{return fromMepProperties.apply(sp);});
            }
            options.add(()->{return ExpansionProperties.empty(sp, node);});

            return (Stream) options.stream()
                            .map(Supplier::get)
                            .filter(Objects::nonNull);
        }
    }

    /**
     * Walks the children of msgRoot depth first. A null root is a no-op. The header is cloned for
     * each probe, so it must be non-null once an expandable field is reached.
     */
    public static void expandWithSchema(final Project project, final SchemaProvider schemas, MessageFieldNode msgRoot, MessageFieldNode header, MessageFieldNodeSettings config, ExpansionPropertiesResolver resolver) {
        if(msgRoot == null) {
            return;
        }

        NodeFormatterManager nfm = NodeFormatterManager.getInstance();
        for(MessageFieldNode node : msgRoot.getChildren()) {
            if (FieldExpanderUtils.canExpandField(node)) {
                if (nfm.isExpandableType(node.getType())) {
                    node.setContentType(null); // this allows the formats to match
                    // Each candidate is tried on clones, so a failing or throwing attempt leaves
                    // node and header untouched. Only the first candidate that succeeds is applied
                    // to the real nodes.
                    resolver.getExpansionPropertiesForPath(node, schemas)
                        .filter(properties -> {
                            try{
                                // probe on copies to see whether this expansion applies
                                return doExpand(project, schemas, config, properties, node.cloneNode(), header.cloneNode());
                            } catch (Throwable t) {
                                // no need to report probe errors
                            }
                            return false;
                        })
                        .findFirst()
                        .ifPresent(match -> {
                            // only if this changes anything do we recurse
                            doExpand(project, schemas, config, match, node, header);
                            // The children of the expanded node use the narrowed resolver from
                            // matched.
                            expandWithSchema(project, schemas, node, header, config, resolver.matched(match));
                        });
                } else {
                    // The field's type has no node formatter, so look inside it with the same
                    // resolver.
                    expandWithSchema(project, schemas, node, header, config, resolver);
                }
            } else {
                // nodes that cannot be expanded: look at their children
                expandWithSchema(project, schemas, node, header, config, resolver);
            }
        }
    }

    /**
     * Returns true only when the formatter produced a result. Project tags are supplied only when
     * a project is given.
     */
    private static boolean doExpand(final Project project, final SchemaProvider schemas, MessageFieldNodeSettings config, ExpansionProperties expansion, MessageFieldNode body, MessageFieldNode header) {
        ApplyFormatterToNodeParameter apply = expansion.toFormatterParameter(schemas, config);
        if(project != null) {
            apply.tags(new ProjectTagDataStore(project));
        }
        MessageFieldNode expansionResult = MessageEditorActionUtils.applyFormatterToNode(
                apply
                , body
                , header
                );
        if(expansionResult != null) {
            return true;
        }
        return false;
    }

    /**
     * Defers the MEP lookup until a schema provider is known. Returns null when there is no
     * recordable or it has no properties, which the resolver treats as no MEP source.
     */
    public static Function<? super SchemaProvider, ExpansionProperties> getExpansionPropertiesFromMepProperties(Recordable recordable, String ghTesterActionType) {
        if(recordable != null) {
            MEPProperties mepProperties = recordable.getProperties();
            if(mepProperties != null) {
                return sp ->
                    MEPProperties.getExpansionProperties(mepProperties, ghTesterActionType, sp)
                ;
            }
        }
        return null;
    }

    /**
     * Sets the transport and default formatter from the recordable's first test endpoint, then
     * maps the body to the derived schema. With a null recordable the node's existing formatter is
     * used. With no schema ID the body is left unmapped.
     */
    public static void basicMarkup(Recordable recordable, A3MsgNode node, SchemaProvider schemas) {
        if(recordable != null) {
            MEPProperties mepProperties = recordable.getProperties();
            MEPProperties.EndpointGetter endpoint = mepProperties.getTestEndpointGetter(0);
            node.setTransportID(endpoint.getTransportID());

            String type = LogicalComponentUtils.getLogicalItemType(endpoint.getTransportID(), recordable.getProject());
            // An ad hoc monitor falls back to its own infrastructure type when the transport
            // yields no logical item type.
            if (type == null && recordable instanceof AdhocMonitorResource) {
                type = ((AdhocMonitorResource) recordable).getInfrastructureType();
            }
            String formatterId = MEPPropertiesUtils.getDefaultFormatterID(type, endpoint);
            node.setFormatter(formatterId);
        }

        String schemaId = getMessageSchemaID(node);
        if(schemaId != null) {
            MessageFieldNode body = node.getBody();
            body.setSchemaName(schemaId);
            MessageSchemaMapper.mapToSchema(schemas, body);
        }
    }
}
