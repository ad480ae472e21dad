package com.talnoro.ghTester.gui.workspace.actions.governance;

import com.talnoro.a3.soap.wsdl.WSDLSchemaSource;
import com.talnoro.ghTester.component.model.AbstractTestableDefinition;
import com.talnoro.ghTester.component.model.Recordable;
import com.talnoro.ghTester.component.ui.IComponentNode;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.resources.registry.IGovernanceRegistryResource;

import java.io.Serializable;

/**
 * Holds either a fully resolved selection (registry resource, schema and operation) or a
 * placeholder with only the selected node and its service component. For a placeholder, getSchema
 * returns null.
 */
public class GovernanceSelectionInformation implements Serializable {

    private final EditableResource       editableResource;
    private final WSDLSchemaSource       schema;
    private final IComponentNode         selectedNode;
    private final IComponentNode         operationNode;
    private final Recordable             operation;
    /**
     * Not final, because GovernanceNodeSelectionManager sets it on a result it has just resolved.
     */
    private IComponentNode               serviceComponentNode;
    private IGovernanceRegistryResource  govRegistryResource;

    public GovernanceSelectionInformation(IGovernanceRegistryResource govRegistryResource, WSDLSchemaSource schema, EditableResource editableResource, IComponentNode selectedNode,
            IComponentNode operationNode, Recordable operation ){

        this.govRegistryResource = govRegistryResource;
        this.schema = schema;
        this.editableResource = editableResource;
        this.selectedNode = selectedNode;
        this.operationNode = operationNode;
        this.operation = operation;
        this.serviceComponentNode = null;
    }

    /**
     * Placeholder form: schema, resource, operation node, operation and registry resource all stay
     * null. Resolving it produces a new instance rather than filling this one in.
     */
    public GovernanceSelectionInformation(IComponentNode selectedNode, IComponentNode serviceComponentNode) {
        this.schema = null;
        this.editableResource = null;
        this.selectedNode = selectedNode;
        this.operationNode = null;
        this.operation = null;
        this.serviceComponentNode = serviceComponentNode;
    }

    /**
     * Returns the editable resource for the selected node
     * @return the editable resource for the selected node
     */
    public EditableResource getResource() {
        return editableResource;
    }

    /**
     * @return the WSDL schema source of the operation, or null if none was resolved.
     */

    public WSDLSchemaSource getSchema() {
        return schema;
    }

    /**
     * Returns the tree node that was used to construct this GovernanceSelectionInformation.
     * Note that the tree node passed in here may have a WSDL operation as a parent.
     * @return the selected component node.
     */
    public IComponentNode getNode() {
        return selectedNode;
    }

    /**
     * Returns the WSDL operation that was passed in on construction of this object.
     *
     * @return the WSDL operation definition.
     */
    public AbstractTestableDefinition getOperation() {
        // The cast assumes the stored Recordable is an AbstractTestableDefinition. A placeholder
        // returns null.
        return (AbstractTestableDefinition)operation;
    }

    /**
     * @return the operation node that is contained in selected node
     */
    public IComponentNode getOperationNode() {
        return operationNode;
    }

    /**
     * @return the wsdl component node that contains the operation node
     */
    public IComponentNode getServiceComponentNode() {
        return serviceComponentNode;
    }

    public void setServiceComponentNode(IComponentNode serviceComponentNode) {
        this.serviceComponentNode = serviceComponentNode;
    }

    public IGovernanceRegistryResource getGovRegistryResource() {
        return govRegistryResource;
    }

}
