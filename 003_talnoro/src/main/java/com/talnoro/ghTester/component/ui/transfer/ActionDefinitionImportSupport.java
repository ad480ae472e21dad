/*
 * Imports action definitions dropped or pasted onto a ComponentTree by turning each message action
 * into a standalone message resource in the application model. doImport reads the serialised
 * definitions from the transferable and restores them against the tree's project. For each one it
 * extracts the message definition and builds a GHMessageResource, converting subscriber headers
 * and bodies to producer form. It then adds a clone of that resource under the nearest operation
 * or grouping ancestor of the target node. Failures reading or restoring the transfer data end the
 * import silently, while application-model errors are shown in an error dialog.
 */
package com.talnoro.ghTester.component.ui.transfer;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.ghTester.applicationmodel.ApplicationModelException;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.component.ui.ComponentTree;
import com.talnoro.ghTester.component.ui.ComponentTreeUtils;
import com.talnoro.ghTester.component.ui.IComponentNode;
import com.talnoro.ghTester.gui.AbstractMessageResource;
import com.talnoro.ghTester.gui.ActionDefinition;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.GHMessageResource;
import com.talnoro.ghTester.gui.MessageActionDefinition;
import com.talnoro.ghTester.gui.SubscribeActionDefinitionProperties;
import com.talnoro.ghTester.gui.actionconverter.MessageActionDefinitionMorpher;
import com.talnoro.ghTester.resources.gui.messageactioneditor.MessageDefinition;
import com.talnoro.type.NativeTypes;
import com.talnoro.utils.FileUtilities;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

import javax.swing.TransferHandler;

/**
 * Enables import of action definitions into a {@link ComponentTree} as message resources.
 */
public class ActionDefinitionImportSupport extends ComponentTreeTransferHandler.ImportSupport {

    /**
     * Sole instance; the private constructor prevents any other from being created.
     */
    public static final ComponentTreeTransferHandler.ImportSupport INSTANCE = new ActionDefinitionImportSupport();

    private ActionDefinitionImportSupport() {
        // Passes the superclass the flavor that ActionDefinitionTransferable offers its
        // definitions under.
        super(ActionDefinitionTransferable.ACTION_DEFINITION_FLAVOR);
    }

    @Override
    public boolean doImport(int lastExportAction, TransferHandler.TransferSupport support) {
        // The cast assumes the import target is always a ComponentTree.
        ComponentTree tree = (ComponentTree) support.getComponent();
        // The node found here is narrowed later to an operation or grouping ancestor before
        // anything is added.
        IComponentNode targetNode = ComponentTreeTransferUtils.getTargetNode(support, tree);
        Transferable t = support.getTransferable();
        try {
            Object object = t.getTransferData(ActionDefinitionTransferable.ACTION_DEFINITION_FLAVOR);
            // Any other payload type falls to the else branch and imports nothing.
            if (object instanceof SerialisedActionDefinitionsProvider) {
                // this is an internal flavour from ghTester
                SerialisedActionDefinitionsProvider actionDefinitionsProvider = (SerialisedActionDefinitionsProvider) object;
                // Each restored definition is converted on its own, so one that yields no resource
                // does not stop the others.
                for (ActionDefinition actDef : actionDefinitionsProvider.restoreDefinitions(tree.getProject())) {
                    MessageDefinition msgDef = X_getMessageDefinition(actDef);
                    X_createAndAddGHMessageResource(tree, targetNode, actDef, msgDef);
                }
                return false;
            } else {
                // not an internal transfer, nothing to import
                return false;
            }
        } catch (UnsupportedFlavorException e) {
            // Transfer and restore failures all occur before the loop adds anything, and end the
            // import without a message.
            return false;
        } catch (IOException e) {
            return false;
        } catch (SerialisedActionDefinitionsProvider.SerialisedActionDefinitionException e) {
            return false;
        }
    }

    /**
     * Returns null for any action that is not a MessageActionDefinition, which the caller treats
     * as nothing to import.
     */
    private MessageDefinition X_getMessageDefinition(ActionDefinition actDef) {
        MessageDefinition msgDef = null;
        if (actDef instanceof MessageActionDefinition) {
            msgDef = ((MessageActionDefinition) actDef).getDefinitionProperties();
        }
        return msgDef;
    }

    /**
     * Builds a resource only when the definition has a body; otherwise msgResource stays null and
     * nothing is added.
     */
    private void X_createAndAddGHMessageResource(ComponentTree tree, IComponentNode targetNode, ActionDefinition actDef, MessageDefinition msgDef) {
        if (msgDef == null) {
            return;
        }

        MessageFieldNode body   = msgDef.getBody();
        MessageFieldNode header = msgDef.getHeader();

        AbstractMessageResource msgResource = null;

        if (body != null) {
            msgResource             = new GHMessageResource(tree.getProject());

            // Only subscriber definitions are converted; other message definitions keep their
            // header and body as they are.
            if (msgDef instanceof SubscribeActionDefinitionProperties) {
                // If this is an subscriber, we have to turn it into producer.
                if (!header.isPublisher()) {
                    SubscribeActionDefinitionProperties subDefProps = (SubscribeActionDefinitionProperties) msgDef;

                    // The producer header is rebuilt from the subscriber configuration and the
                    // definition's transport ID.
                    header = MessageActionDefinitionMorpher.mapSubscriberConfigToProducerHeaderNode(actDef.getProject(), subDefProps.getSubscriberConfig(), msgDef.getTransportID());
                }
                if (!body.isPublisher()) {
                    // A subscriber body is replaced by a fresh node of the native MESSAGE type
                    // that receives a copy of its fields.
                    MessageFieldNode newBody = MessageFieldNodes.create(null, NativeTypes.MESSAGE.getInstance());
                    newBody.copyOf(body);
                    body = newBody;
                }
            }

            // Keeps the original transport ID and formatter but pairs them with the possibly
            // converted header and body.
            msgResource.setMessageProperties(new MessageDefinition(msgDef.getTransportID(), msgDef.getFormatter(), header, body));
        }

        if ( msgResource != null ) {
            // The technical description becomes the item name once its file extension is trimmed.
            X_addMessageResourceToApplicationModel( tree, targetNode, msgResource, actDef.getTechnicalDescription() );
        }
    }

    /**
     * Adds a copy of the resource under the nearest operation or grouping node.
     * @return the added item, or null if nothing was added
     */
    private IApplicationItem X_addMessageResourceToApplicationModel(ComponentTree tree, IComponentNode selectedNode, EditableResource editableResource, String name) {

        IApplicationItem ret = null;
        try {
            // Searches from the selected node itself upwards; with no operation or grouping
            // ancestor, nothing is added.
            IComponentNode targetNode = ComponentTreeUtils.getAncestorOrSelfOfItemType(selectedNode, "operation_resource", "grouping_resource");
            if (targetNode == null) { return null; }

            if (editableResource != null) {
                // A clone is added, so the model does not hold the resource instance built by the
                // caller.
                ret = tree.getApplicationModel().addItem(targetNode.getID(), FileUtilities.trimExtension(name), editableResource.clone());
            }
        } catch (ApplicationModelException e) {
            // Model errors are reported in a dialog parented to the tree's window, and null is
            // returned.
            GeneralGUIUtils.showError("Error occurred while copying node(s): " + e.getMessage(), GeneralGUIUtils.getWindowForParent(tree));
        }
        return ret;
    }

}
