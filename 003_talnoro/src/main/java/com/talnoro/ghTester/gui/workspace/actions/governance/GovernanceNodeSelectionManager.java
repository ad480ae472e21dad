/*
 * Resolves a project-tree node to governance selection details. It walks up to the nearest
 * operation or WSDL service component ancestor, then checks that the operation's two payloads
 * share one WSDL schema whose registry resource forwards to a governance registry resource.
 * getSelectionInfo makes the first pass; for a service component it returns a partial record
 * holding only the selected node and the component. chooseSelectionInfo then completes that record
 * by picking one operation under the component: the sole distinct registry service, a match on the
 * test suite's service key, or the user's choice in a dialog. The state provider and template type
 * set at construction filter every lookup.
 */
package com.talnoro.ghTester.gui.workspace.actions.governance;

import com.talnoro.a3.soap.wsdl.WSDLSchemaSource;
import com.talnoro.ghTester.component.model.Recordable;
import com.talnoro.ghTester.component.ui.IComponentNode;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.TestSuiteResource;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.resources.registry.IGovernanceRegistryResource;
import com.talnoro.ghTester.resources.registry.IRegistryResource;
import com.talnoro.ghTester.resources.registry.IRegistryResourceManager;
import com.talnoro.schema.SchemaSource;

import java.awt.Component;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class GovernanceNodeSelectionManager {

    private final Project     m_project;
    private final Component   m_parentComponent;
    /**
     * When null, every selected node passes the enabled check in buildSelectionInformation.
     */
    private final GovernanceNodeStateProvider m_stateProvider;
    /**
     * When null, any node type may be selected; otherwise the selected node's type must equal this
     * string exactly.
     */
    private final String m_templateType;

    public GovernanceNodeSelectionManager( Project project, Component parentComponent, GovernanceNodeStateProvider stateProvider, String templateType ) {
        m_project = project;
        m_parentComponent = parentComponent;
        m_stateProvider = stateProvider;
        m_templateType = templateType;
    }

    public GovernanceNodeSelectionManager( Project project, Component parentComponent, String templateType ) {
        // Passes a null state provider, so no enabled check is made.
        this( project, parentComponent, null, templateType );
    }

    /**
     * Returns a full record when the nearest qualifying ancestor is an operation. It returns a
     * partial record with no schema when that ancestor is a service component with at least one
     * governed operation child, and null otherwise. Example: a node two levels below an operation
     * resolves against that operation.
     */
    public GovernanceSelectionInformation getSelectionInfo(IComponentNode node) {
        IComponentNode parent = getOperationOrComponentParent( node );
        if (parent == null) {
            return null;
        }

        if ( parent.getType().equals( "operation_resource" )) {
            return buildSelectionInformation( parent, node );
        } else if (parent.getType().equals( "wsdl_service_component" )
                && containsCentraSiteOperation(node, parent)) {
            // This partial record has a null schema and a set service component, which tells
            // chooseSelectionInfo that an operation must still be chosen.
            return new GovernanceSelectionInformation(node, parent);
        }
        return null;
    }

    public GovernanceSelectionInformation chooseSelectionInfo(GovernanceSelectionInformation selectionInfo, boolean requiresWSDLChoice) {
        if (selectionInfo == null){
            return null;
        }

        // A record with a schema but no service component came from the operation branch of
        // getSelectionInfo and is already complete.
        if (selectionInfo.getServiceComponentNode() == null
                && selectionInfo.getSchema() != null) {
            return selectionInfo;
        }

        // Picks an operation under the service component and rebuilds the full record against it.
        // A null pick (no operations, a cancelled dialog or no key match) makes
        // buildSelectionInformation return null.
        GovernanceSelectionInformation selectedValue = buildSelectionInformation(selectOperationNode(selectionInfo.getServiceComponentNode(), selectionInfo.getNode(), requiresWSDLChoice), selectionInfo.getNode());
        if (selectedValue != null) {
            // The full-record constructor leaves the service component unset, so it is copied over
            // from the partial record.
            selectedValue.setServiceComponentNode(selectionInfo.getServiceComponentNode());
        }

        return selectedValue;
    }

    /**
     * Check under the serviceComponentNode WSDL operations for one of type CentraSite.
     */
    private boolean containsCentraSiteOperation(IComponentNode selectedNode, IComponentNode serviceComponentNode) {
        // Checks direct children only and stops at the first operation that yields a record with a
        // schema.
        List<IComponentNode> children = serviceComponentNode.getChildren();
        for (IComponentNode child : children) {
            if (child.getType().equals("operation_resource")) {
                GovernanceSelectionInformation selectionInfo = buildSelectionInformation(child, selectedNode);
                if (selectionInfo != null && selectionInfo.getSchema() != null) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Constructs a GovernanceSelectionInformation from a WSDL operation tree node
     * and the selected node by looking both up by ID. Returns null if the nodes
     * are missing, of the wrong type, disabled, or the operation is not backed by
     * a governance registry resource.
     *
     * @param operationNode
     *            component node representing the WSDL operation tree node.
     * @param selectedNode
     *            the currently selected node in the project tree.
     * @return the selection information, or null.
     */
    private GovernanceSelectionInformation buildSelectionInformation(IComponentNode operationNode, IComponentNode selectedNode) {
        // Both nodes must be present, and the template type filter applies to the selected node,
        // not to the operation.
        if (selectedNode != null && operationNode != null && ( m_templateType == null || selectedNode.getType().equals(m_templateType))){

            EditableResource editableResource = (m_project.getApplicationModel().getEditableResource(selectedNode.getID() ));
            // The state provider is asked with showUI false, so this check runs during plain
            // selection lookup.
            if (m_stateProvider == null || m_stateProvider.isEnabled( m_project, selectedNode, editableResource, false)){


                Recordable operation = (Recordable)m_project.getApplicationModel().getEditableResource(
                                operationNode.getID());

                // Payload 0 and payload 1 must name the same schema ID; the cast above requires
                // the operation's resource to be a Recordable.
                String startID = operation.getProperties().getPayload(0).getSchema();
                String endID = operation.getProperties().getPayload(1).getSchema();

                // Schema IDs can be null, so just check that they're the same.
                // If they're not then something is set to null or the two sides are different.
                if( startID != null && endID != null && startID.equals(endID) ){
                    SchemaSource schema = m_project.getSchemaProvider().getSource(startID);

                    if( schema != null && schema instanceof WSDLSchemaSource ){

                        String regResourceId = ((WSDLSchemaSource)schema).getRegistryResourceID();
                        IRegistryResourceManager rrm = m_project.getRegistryResourceManager();
                        if (rrm != null) {
                            IRegistryResource res = rrm.getRegistryResource(regResourceId);
                            // Only a forwarding registry resource whose delegate is a governance
                            // registry resource produces a record; anything else gives null.
                            if (res instanceof IRegistryResource.ForwardingRegistryResource) {
                                IRegistryResource.ForwardingRegistryResource fwRes = (IRegistryResource.ForwardingRegistryResource) res;
                                if (fwRes.delegate() instanceof IGovernanceRegistryResource) {
                                    return new GovernanceSelectionInformation(((IGovernanceRegistryResource) fwRes.delegate()), (WSDLSchemaSource)schema,
                                                    editableResource, selectedNode, operationNode,
                                                    operation);
                                }
                            }
                        }
                    }
                }
            }
        }

        return null;
    }

    private IComponentNode selectOperationNode(IComponentNode componentNode, IComponentNode suiteNode, boolean requiresWSDLChoice) {
        // Keyed by registry service key, so several operations of one service collapse to the
        // first one seen in child order.
        Map<String, WSDLOperation> wsdlMap = new HashMap<String, WSDLOperation>();
        List<IComponentNode> children = componentNode.getChildren();
        for (IComponentNode child : children) {
            if (child.getType().equals("operation_resource")) {
                addUniqueWSDLToMap(wsdlMap, child);
            }
        }

        // If no WSDL operations return null
        // If only one WSDL operation, then use it
        // Otherwise match against the suite, or let the user choose
        if (wsdlMap.size() == 0) {
            return null;
        } else if (wsdlMap.size() == 1) {
            WSDLOperation op = wsdlMap.values().iterator().next();
            return op.getOperationNode();
        } else if (!requiresWSDLChoice) {
            return findMatchingOperationNode(componentNode, suiteNode);
        } else {
            return selectWSDLOperationNode(wsdlMap);
        }
    }

    private IComponentNode findMatchingOperationNode(IComponentNode componentNode, IComponentNode suiteNode) {
        if (componentNode != null) {
            String regSvcKey = getRegServiceKeyFromSuiteNode(suiteNode);
            if (regSvcKey != null) {
                return findOperationNode(componentNode, regSvcKey);
            }
        }
        return null;
    }

    private IComponentNode findOperationNode(IComponentNode componentNode, String regSvcKey) {
        // Unlike addUniqueWSDLToMap, only payload 0's schema is consulted here.
        for (IComponentNode child : componentNode.getChildren()) {
            if (child.getType().equals("operation_resource")) {
                Recordable operation = (Recordable)m_project.getApplicationModel().getEditableResource( child.getID());
                String schemaID = operation.getProperties().getPayload(0).getSchema();
                SchemaSource schema = m_project.getSchemaProvider().getSource(schemaID);
                if (schema != null && schema instanceof WSDLSchemaSource) {
                    WSDLSchemaSource wsdlSchema = (WSDLSchemaSource)schema;
                    // The first child whose schema carries the same registry service key wins.
                    if (StringUtils.equals(regSvcKey, wsdlSchema.getRegistryServiceKey())) {
                        return child;
                    }
                }

            }
        }
        return null;
    }

    private String getRegServiceKeyFromSuiteNode(IComponentNode suiteNode) {
        // Only test suite nodes supply the WSDL operation schema ID used for matching; any other
        // node type gives null.
        if (suiteNode != null && suiteNode.getType().equals("test_suite_resource")) {
            TestSuiteResource suiteResource = (TestSuiteResource)m_project.getApplicationModel().getEditableResource(suiteNode.getID());
            if (suiteResource != null) {
                String schemaID = suiteResource.getWSDLOperationSchemaID();
                if (schemaID != null) {
                    SchemaSource schema = m_project.getSchemaProvider().getSource(schemaID);
                    if (schema != null && schema instanceof WSDLSchemaSource) {
                        WSDLSchemaSource wsldSchema = (WSDLSchemaSource) schema;
                        return wsldSchema.getRegistryServiceKey();
                    }
                }
            }
        }
        return null;
    }

    private IComponentNode selectWSDLOperationNode(Map<String, WSDLOperation> wsdlMap) {
        GovernanceWSDLSelectionDialog dlg =
                new GovernanceWSDLSelectionDialog(m_parentComponent, wsdlMap);
        dlg.setVisible(true);
        // A cancelled dialog yields null, which chooseSelectionInfo passes on as a null result.
        if ( dlg.wasCancelled() ) {
            return null;
        }
        return dlg.getSelectedOperation().getOperationNode();
    }
    /**
     * Adds the operation only when both payloads use one WSDL schema with a non-null registry
     * service key that is not yet mapped, so the first operation per key is kept.
     */
    private void addUniqueWSDLToMap(Map<String, WSDLOperation> wsdlMap, IComponentNode operationNode) {
        Recordable operation = (Recordable)m_project.getApplicationModel().getEditableResource( operationNode.getID());

        String startID = operation.getProperties().getPayload(0).getSchema();
        String endID = operation.getProperties().getPayload(1).getSchema();

        // Schema IDs can be null, so just check that they're the same.
        // If they're not then something is set to null or the two sides are different.
        if( startID != null && endID != null && startID.equals(endID) ){
            SchemaSource schema = m_project.getSchemaProvider().getSource(startID);

            if( schema != null && schema instanceof WSDLSchemaSource ){
                WSDLSchemaSource wsdlSchema = (WSDLSchemaSource)schema;
                String regKey = wsdlSchema.getRegistryServiceKey();
                if (regKey != null && wsdlMap.get(regKey) == null) {
                    wsdlMap.put(regKey, new WSDLOperation(operationNode, wsdlSchema));
                }
            }
        }
    }

    /**
     * Recurses upward until a parent of either type is found. The node itself is never tested, so
     * an operation node passed directly resolves to its ancestors. Reaching a node with no parent
     * returns null.
     */
    private IComponentNode getOperationOrComponentParent(IComponentNode node) {
        if (node == null) {
            return null;
        }
        IComponentNode parent = node.getParent();
        if(parent == null){
            return null;
        }
        if (!parent.getType().equals( "operation_resource") && !parent.getType().equals( "wsdl_service_component" )) {
            return getOperationOrComponentParent(parent);
        }

        return parent;
    }

    /**
     * Map value pairing an operation node with its WSDL schema; toString gives the schema's
     * display name.
     */
    static class WSDLOperation {
        private final IComponentNode operationNode;
        private final WSDLSchemaSource schema;
        public WSDLOperation(IComponentNode operationNode, WSDLSchemaSource schema) {
            this.operationNode = operationNode;
            this.schema = schema;
        }
        public IComponentNode getOperationNode() {
            return operationNode;
        }
        public WSDLSchemaSource getSchema() {
            return schema;
        }
        @Override
        public boolean equals(Object obj) {
            // Compares by registry service key only, matching how addUniqueWSDLToMap keys the map;
            // stored entries always have a non-null key.
            return schema.getRegistryServiceKey().equals(((WSDLOperation)obj).schema.getRegistryServiceKey());
        }

        @Override
        public int hashCode() {
            int result = 17;
            // Example: a key whose hash is h gives 37 * 17 + h = 629 + h.
            result = 37 * result + schema.getRegistryServiceKey().hashCode();
            return result;
        }
        @Override
        public String toString() {
            return schema.getDisplayName();
        }
    }
}
