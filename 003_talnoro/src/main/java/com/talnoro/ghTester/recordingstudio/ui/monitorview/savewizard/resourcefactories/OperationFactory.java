/*
 * Turns recorded monitor groups of type OPERATION into operation resources and returns their IDs.
 * For each group it reuses an ID already attached to the first wizard item if there is one.
 * Otherwise it works out a message exchange pattern and its start and end messages from the first
 * transaction. It then reuses an operation with the same name under the parent, or creates one.
 * New or found IDs are written back onto the MonitorData so that later factories can attach
 * resources under the operation.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.resourcefactories;

import com.talnoro.a3.a3utils.A3MsgNode;
import com.talnoro.a3.a3utils.Envelope;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFormatterManager;
import com.talnoro.a3.a3utils.fieldexpander.api.FieldExpanderProperties;
import com.talnoro.a3.a3utils.nodeformatters.NodeFormatterManager;
import com.talnoro.a3.a3utils.nodeformatters.api.NodeFormatterFeature;
import com.talnoro.a3.a3utils.nodeformatters.api.SchemaPayloadMediator;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.component.model.EditableMEPProperties;
import com.talnoro.ghTester.component.model.EditablePayload;
import com.talnoro.ghTester.component.model.MEPProperties;
import com.talnoro.ghTester.component.model.MEPType;
import com.talnoro.ghTester.component.model.MessagingOperationDefinition;
import com.talnoro.ghTester.editableresources.model.EditableResourceFactory;
import com.talnoro.ghTester.editableresources.model.EditableResourceManager;
import com.talnoro.ghTester.editableresources.model.EditableResourceManagerUtils;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.Transaction;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.RecordingStudioWizardItem;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.RecordingStudioWizardItem.MonitorData;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.RecordingStudioWizardItem.MonitorData.MonitorType;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.RecordingStudioWizardUtils;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.extension.RecordingStudioWizardContributionProvider;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.extension.RecordingStudioWizardExtensionFactory;
import com.talnoro.problems.ProblemsModel;
import com.talnoro.schema.Root;
import com.talnoro.schema.Schema;
import com.talnoro.utils.GeneralUtils;
import com.talnoro.utils.Iterables;
import com.talnoro.wizard.WizardContext;
import com.google.common.base.Function;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.ObjectUtils;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Creates Operation resources from the recorded transactions selected in the save wizard.
 */
final class OperationFactory implements ResourceFactory {
    /**
     * Event type strings compared with RecordingStudioWizardItem.getType() to choose the exchange
     * pattern.
     */
    private static final String SUBSCRIBE_TYPE = "subscribe_action"; //$NON-NLS-1$
    private static final String RECEIVE_REPLY_TYPE = "receive_reply_action"; //$NON-NLS-1$
    private static final String PUBLISH_TYPE = "publish_action"; //$NON-NLS-1$

    @Override
    public List<String> create(WizardContext context, ProblemsModel problems, IProgressMonitor monitor) {
        // Expects the context attributes "project", "select.individually" and, for shared parents,
        // "parent.id".
        Project project = (Project) context.getAttribute("project"); //$NON-NLS-1$

        Map<MonitorData, List<Transaction>> operationIdToGroups = RecordingStudioWizardUtils.getMonitorDataToGroupedEventsMap(context);

        List<String> returnedIds = new ArrayList<>();

        try {
            monitor.beginTask(GHMessages.OperationFactory_creatingOp, operationIdToGroups.size());

            for (Map.Entry<MonitorData, List<Transaction>> entry : operationIdToGroups.entrySet()) {

                MonitorData data = entry.getKey();
                // Other monitor types are skipped without a progress tick.
                if (data.getType() != MonitorType.OPERATION) {
                    continue;
                }

                List<Transaction> groups = entry.getValue();

                // Groups are expected to be non-empty; the first item carries any resource ID
                // already assigned.
                RecordingStudioWizardItem firstItem = Iterables.getFirst(groups).getItem();
                String monitorId = firstItem.getMonitorDataResourceId();

                // Already saved: the existing ID is returned as is and nothing is created.
                if (monitorId != null) {
                    returnedIds.add(monitorId);
                    monitor.worked(1);
                    continue;
                }

                Configuration configuration = getConfiguration(groups, project);

                final String parentId = getParentFunction(context).apply(data);
                final String name = data.getName();
                Operation operation = new Operation(name, parentId, configuration);

                String id;

                // Matches by type "operation_resource" and name under the parent, so a second save
                // with the same name reuses the earlier resource.
                if (operation.exists(project)) {
                    id = operation.getExisting(project);
                } else {
                    id = operation.create(project, problems);
                }

                // The ID is stored on the MonitorData so that later steps, such as the
                // parameterised test factory using getResourceId as the parent ID, see it.
                if (id != null) {
                    data.setResourceId(id);
                    returnedIds.add(id);
                }
            }

            return returnedIds;
        } finally {
            monitor.done();
        }
    }

    private static Function<MonitorData, String> getParentFunction(WizardContext context) {
        // The attribute is unboxed to boolean. When it is true each monitor keeps its own parent;
        // otherwise one "parent.id" value is used for all.
        if ((boolean) context.getAttribute("select.individually")) { //$NON-NLS-1$
            return new Function<MonitorData, String>() {

                @Override
                public String apply(MonitorData from) {
                    return from.getParentId();
                }
            };
        }
        return new Function<MonitorData, String>() {
            private final String parentId;
            {
                parentId = (String) context.getAttribute("parent.id"); //$NON-NLS-1$
            }
            @Override
            public String apply(MonitorData from) {
                return parentId;
            }
        };
    }

    /**
     * The pattern comes from the first event of the first group. Subscribe or receive-reply yields
     * OUT_ONLY with no end node. Publish looks for a later subscribe and yields IN_OUT_PUBLISH;
     * anything else looks for a later receive-reply and yields IN_OUT. If no such response
     * follows, the type falls back to IN_ONLY. For example, [publish_action, subscribe_action]
     * gives IN_OUT_PUBLISH with the second message as endNode, while [send, publish] finds no
     * receive-reply and gives IN_ONLY.
     */
    private static Configuration getConfiguration(List<Transaction> groups, Project project) {
        Transaction firstGroup = groups.iterator().next();
        RecordingStudioWizardItem firstEvent = firstGroup.getItem();

        Configuration configuration = new Configuration();
        configuration.startNode = ResourceFactoryUtils.getReusableMessage(project, firstEvent.getMessage());
        if(SUBSCRIBE_TYPE.equals(firstEvent.getType()) || RECEIVE_REPLY_TYPE.equals(firstEvent.getType())) {
            configuration.type = MEPType.OUT_ONLY;
            return configuration;
        } else {

            String targetResponseType;
            if (PUBLISH_TYPE.equals(firstEvent.getType())) {
                configuration.type = MEPType.IN_OUT_PUBLISH;
                targetResponseType = SUBSCRIBE_TYPE;
            } else {
                configuration.type = MEPType.IN_OUT;
                targetResponseType = RECEIVE_REPLY_TYPE;
            }
            // Only items after the first are searched, and the first item of the target type
            // becomes the end node.
            for (RecordingStudioWizardItem item : GeneralUtils.subList(firstGroup.getItems(), 1)) {
                if (targetResponseType.equals(item.getType())) {
                    configuration.endNode = ResourceFactoryUtils.getReusableMessage(project, item.getMessage());
                    return configuration;
                }
            }
        }
        // Reached only when no response item was found, so endNode stays null here.
        configuration.type = MEPType.IN_ONLY;
        return configuration;


    }

    /**
     * Holds the name, parent and configuration for one operation. create builds a new resource,
     * while exists and getExisting look for one already there.
     */
    public static class Operation {

        private final String name;
        private final String parentId;
        private final Configuration configuration;

        public Operation(String name, String parentId, Configuration configuration) {
            this.name = name;
            this.parentId = parentId;
            this.configuration = configuration;
        }

        public String create(Project project, ProblemsModel problemsModel) {
            EditableResourceFactory template = EditableResourceManager.getInstance().getFactory("operation_resource"); //$NON-NLS-1$
            MessagingOperationDefinition operationResource = (MessagingOperationDefinition) template.create(project);

            EditableMEPProperties properties = operationResource.getProperties();

            properties.setMEPType(configuration.type);
            // Index 0 setters describe the request side from the start message; the test and stub
            // setters are passed together.
            setEndpoint(project, operationResource, configuration.startNode, operationResource.getProperties().getTestEndpointSetter(0), operationResource.getProperties().getStubEndpointSetter(0));
            // The second endpoint pair, at index 1, is filled only when the pattern's size exceeds
            // one.
            if (configuration.type.size() > 1) {
                setEndpoint(project, operationResource, configuration.endNode, operationResource.getProperties().getTestEndpointSetter(1), operationResource.getProperties().getStubEndpointSetter(1));
            }

            setSchema(operationResource.getProject(), operationResource.getProperties().getPayload(0), configuration.startNode);
            // The second payload gets a schema only when a response message was found.
            if (configuration.endNode != null) {
                setSchema(operationResource.getProject(), operationResource.getProperties().getPayload(1), configuration.endNode);
            }

            // Saved under the parent first, so the returned ID is that of the saved resource.
            RecordingStudioWizardUtils.save(problemsModel, operationResource, this.name, parentId);
            return operationResource.getID();
        }

        private static void setSchema(Project project, EditablePayload target, A3MsgNode source) {
            addPayload(project, target, MessageFormatterManager.getPayload((Envelope) source), false);
        }

        /**
         * Copies the formatter, schema and root of the source node into the target payload.
         *
         * @param project - the project into which the payload will be added
         * @param target - the target payload
         * @param source - the source {@link MessageFieldNode}
         * @param formatterOnly - only fill the target when the source has field expander properties
         * @return true if nested payloads were resolved for the target
         */
        private static boolean addPayload(Project project, EditablePayload target, MessageFieldNode source, boolean formatterOnly) {
            // There are three outcomes. With field expander properties, the formatter, schema and
            // root are copied and nested payloads are resolved. Without them, nothing is written
            // when formatterOnly is set. Otherwise a message node's own schema and definition ID
            // are used, with no formatter. Only the first path can return true.
            if (source != null) {
                FieldExpanderProperties properties = source.getFieldExpanderProperties();
                if (properties != null) {
                    target.setNodeFormatter(source.getNodeFormatter());
                    target.setSchema(properties.getSchemaName());
                    String rootID = properties.getRoot();
                    // With no explicit root, the first child's associated definition ID is used;
                    // it stays null when there is no child.
                    if (rootID == null) {
                        MessageFieldNode child = source.getChild(0);
                        if (child != null) {
                            rootID = child.getAssocDefID();
                        }
                    }
                    target.setRoot(rootID);
                    return addChildPayloads(project, target, source);
                }
                // Nested payloads pass true here because a nest is kept only when this method
                // returns true, so writing plain schema data into it would be discarded anyway.
                if (formatterOnly){
                    return false;
                }
                if (source.isMessage()) {
                    target.setNodeFormatter(null);
                    target.setSchema(source.getSchemaName());
                    target.setRoot(source.getAssocDefID());
                }
            }
            return false;
        }

        /**
         * Appends a nested set of {@link EditablePayload}s representing the nodes handled by
         * the target's node formatter. Returns false if the formatter, schema or root cannot be resolved.
         *
         * @param project - the project into which the payload will be added
         * @param target - the target payload
         * @param source - the source {@link MessageFieldNode}
         */
        private static boolean addChildPayloads(Project project, EditablePayload target, MessageFieldNode source) {

            // Formatter feature, schema and root are resolved in order, and any missing one stops
            // nesting. The target keeps the values already set on it.
            NodeFormatterFeature feature = NodeFormatterManager.getInstance().getNodeFormatterFeature(target.getNodeFormatter());
            if (feature == null){
                return false;
            }
            Schema schema = project.getSchemaProvider().getSchema(target.getSchema());
            if (schema == null){
                return false;
            }
            Root root = schema.getRoots().getChild(target.getRoot());
            if (root == null){
                return false;
            }

            // One mediator per nested key; each extracts a sub-payload from the source node.
            Map<String, SchemaPayloadMediator> mediators = feature.getSchemaPayloadMediatorsFor(schema, root, source.getCoreType());

            for(Map.Entry<String, SchemaPayloadMediator> entry : mediators.entrySet()) {
                EditablePayload nest = new EditablePayload();

                // Recursion with formatterOnly true: a nest is stored under its key only if it had
                // field expander properties and its own resolution succeeded. The method returns
                // true even when nothing is nested.
                if(addPayload(project, nest, entry.getValue().getPayload(source), true)) {
                    target.getNested().put(entry.getKey(), nest);
                }
            }
            return true;
        }

        private static void setEndpoint(Project project, MessagingOperationDefinition operation, A3MsgNode message, MEPProperties.EndpointSetter... endpointSetter) {
            // The extension factory is chosen by the physical transport type resolved from the
            // message's logical transport ID; with no factory the endpoints are left unset.
            RecordingStudioWizardExtensionFactory factory = RecordingStudioWizardContributionProvider.
                    getFactoryForTransportType(EditableResourceManagerUtils.getPhysicalTypeUsingLogicalID(project, message.getTransportID()));

            if (factory != null) {
                factory.createOperationMetadataBuilder().build(operation, message, EditableMEPProperties.asAggregate(endpointSetter));
            }
        }

        /**
         * Looks only at direct children of the parent; names are compared with ObjectUtils.equals,
         * so two null names also count as equal.
         */
        public boolean exists(Project project) {
            IApplicationItem parent = project.getApplicationModel().getItem(this.parentId);
            for (IApplicationItem child : parent.getChildren()) {
                if ("operation_resource".equals(child.getType()) && ObjectUtils.equals(child.getName(), this.name)) { //$NON-NLS-1$
                    return true;
                }
            }
            return false;
        }

        /**
         * Same criteria as exists; returns the first matching child's ID, or null when there is
         * none.
         */
        public String getExisting(Project project) {
            IApplicationModel model = project.getApplicationModel();
            IApplicationItem parent = model.getItem(this.parentId);
            for (IApplicationItem child : parent.getChildren()) {
                if ("operation_resource".equals(child.getType()) && ObjectUtils.equals(child.getName(), this.name)) { //$NON-NLS-1$
                    return child.getID();
                }
            }
            return null;
        }
    }

    /**
     * Mutable result of getConfiguration; endNode is set only for request/response patterns where
     * a response was found.
     */
    static class Configuration {

        A3MsgNode startNode;
        A3MsgNode endNode;
        MEPType type;
    }
}
