/*
 * Works out the schema name and root ID for a recorded event's payload. For an event from an
 * "operation_resource" monitor both values come from that monitor's MEP properties: payload 0 for
 * the start of the exchange, payload 1 otherwise. For any other monitor, the event's masked
 * message is first marked up against the recordable definition resolved from the monitor ID. Its
 * body is then searched depth first for a field that expands successfully, using stored expansion
 * settings for the event's monitor and action type when present, or content recognition otherwise.
 * The search changes the message nodes it expands, and when nothing expands the pair holds two
 * nulls.
 */
package com.talnoro.ghTester.recordingstudio.adhocmonitor;

import com.talnoro.a3.a3utils.A3MsgNode;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.fieldexpander.FieldExpanderUtils;
import com.talnoro.a3.a3utils.fieldexpander.api.ExpandSettings;
import com.talnoro.a3.a3utils.fieldexpander.api.FieldExpanderProperties;
import com.talnoro.a3.a3utils.nodeformatters.NodeFormatterManager;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.component.model.MEPProperties;
import com.talnoro.ghTester.component.model.Recordable;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.recordingstudio.model.RecordingStudioEvent;
import com.talnoro.ghTester.recordingstudio.model.ResolverFactory;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.ContentRecognitionSupport;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.EventProcessingAction;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.ExpansionProperties;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.MessageModificationsStore;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.RecordingStudioEventModificationKey;
import com.talnoro.schema.SchemaProvider;
import com.talnoro.utils.PairValue;

public final class Utils {

    /**
     * Get the schema name and root for the event's payload, taken from the MEP of an
     * operation monitor or otherwise from the first expandable field of the event.
     */
    public static PairValue<String, String> getSchemaNameAndRoot(Project project, RecordingStudioEvent event,
            boolean isStart, MessageModificationsStore modificationsStore) {

        String monitorId = event.getMonitorId();

        IApplicationModel model = project.getApplicationModel();

        String schemaName = null;
        String rootId = null;
        if ("operation_resource".equals(model.getItemType(monitorId))) {
            // Operation resources are cast to Recordable; for a non-start event the monitor's MEP
            // must have a second payload.
            Recordable def = (Recordable) model.getEditableResource(monitorId);

            MEPProperties props = def.getProperties();

            // For example, isStart true reads getPayload(0), and false reads getPayload(1), the
            // other side of the exchange.
            if (isStart) {
                schemaName = props.getPayload(0).getSchema();
                rootId = props.getPayload(0).getRoot();
            } else {
                schemaName = props.getPayload(1).getSchema();
                rootId = props.getPayload(1).getRoot();
            }
            return PairValue.of(schemaName, rootId);
        } else {
            return X_getSchemaNameAndRootFromEvent(event, project, modificationsStore);
        }
    }

    private static PairValue<String, String> X_getSchemaNameAndRootFromEvent(RecordingStudioEvent event, Project project,
            MessageModificationsStore modificationsStore) {

        A3MsgNode node = event.getMaskedA3MsgNode();

        // The markup step needs the monitor's recordable definition so that the body's fields are
        // annotated before they are searched.
        Recordable definition = ResolverFactory.createRecordableResolver(project).resolve(event.getMonitorId());

        EventProcessingAction.basicMarkup(definition, node, project.getSchemaProvider());

        // Stored modifications are looked up by monitor ID together with action type, and a
        // missing entry is handled inside the search.
        PairValue<String, String> found = X_locateFirstExpansion(node.getBody(), project.getSchemaProvider(), modificationsStore.getModification(new RecordingStudioEventModificationKey(event.getMonitorId(), event.getGHTesterActionType())));
        // Turns the search's null into a pair of nulls, so callers never get a null pair.
        return found != null ? found : PairValue.of(null, null);
    }

    private static PairValue<String, String> X_locateFirstExpansion(MessageFieldNode node, SchemaProvider schemaProvider,
            MessageModificationsStore.StoredPathModifications storedPathModifications) {
        // A null body gives null.
        if (node != null) {
            ContentRecognitionSupport support = new ContentRecognitionSupport(NodeFormatterManager.getInstance(), schemaProvider);
            // The search is depth first: each child that cannot be expanded is descended into.
            // Its result is returned only when it is not null; otherwise later siblings are
            // examined.
            for (MessageFieldNode child : node.getChildren()) {
                if (FieldExpanderUtils.canExpandField(child)) {
                    child.setContentType(null);
                    ExpansionProperties exProps = null;
                    // Stored settings for the field's path take precedence, and content
                    // recognition is only used when none are stored.
                    if (storedPathModifications != null) {
                        exProps = storedPathModifications.getExpansionPropertiesForPath(child);
                    }
                    if (exProps == null) {
                        exProps = support.getExpansionProperties(child);
                    }

                    if (exProps != null) {
                        FieldExpanderProperties props = exProps.getFieldExpanderProperties();
                        // A null error means the expansion succeeded; if it failed or no settings
                        // were found, the search moves to the next sibling without descending into
                        // this field.
                        String error = FieldExpanderUtils.expandField(props.getId(), props, child, new ExpandSettings(true), true);
                        if (error == null) {
                            // The expanded content is taken to start at the field's first child,
                            // which supplies both the schema name and the root definition ID.
                            MessageFieldNode rootOfExpansion = child.getChild(0);
                            String schemaName = rootOfExpansion.getSchemaName();
                            String rootId = rootOfExpansion.getAssocDefID();

                            return PairValue.of(schemaName, rootId);
                        }
                    }
                } else {
                    // A field that cannot be expanded is searched recursively, and a non-null
                    // result ends the whole search.
                    PairValue<String, String> found = X_locateFirstExpansion(child, schemaProvider, storedPathModifications);
                    if (found != null) {
                        return found;
                    }
                }
            }
        }
        // null when no expandable field yielded a schema.
        return null;
    }
}
