/*
 * Edit > Delete action for the test editor's tree. delete asks the controller for the deletable
 * part of the selection and builds a confirmation message. It removes those nodes through the
 * controller only when the user answers OK. The action is enabled only when the controller's
 * canDeleteAny allows it.
 */
package com.talnoro.ghTester.gui.resourceviewer.testeditor;

import com.talnoro.ghTester.gui.FailurePathTestNode;
import com.talnoro.ghTester.gui.PassPathTestNode;
import com.talnoro.ghTester.gui.SubscribeActionDefinition;
import com.talnoro.ghTester.gui.TestNode;
import com.talnoro.ghTester.gui.TestNodeResource;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.ImageRegistry;
import com.talnoro.utils.genericGUI.SharedImages;

import java.awt.event.ActionEvent;
import java.text.MessageFormat;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

/**
 * The Test Editor Edit -> Delete action.
 *
 */
class DeleteAction extends AbstractAction {

    private final TestEditor<?> m_testEditor;
    private static final String ACTION_NAME = GHMessages.DeleteAction_delete2;
    

    /**
     * Constructor.
     * @param testEditor The test editor.
     */
    public DeleteAction(TestEditor<?> testEditor) {
        super(ACTION_NAME, ImageRegistry.getImage(SharedImages.DELETE));
        m_testEditor = testEditor;
        setEnabled(m_testEditor.getController().canDeleteAny());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        delete();
    }

    /**
     * Deletes the selected nodes after asking the user to confirm.
     */
    public void delete() {
        // The controller chooses which selected nodes may be deleted; this list, not the raw
        // selection, is what gets removed.
        List<TestNode> deletableNodes = m_testEditor.getController().getDeleteSelection();
        // nothing is deleted unless the user confirms
        int result = 1;
        
        // A multi-node deletion gets one generic prompt instead of a description of each node.
        if(deletableNodes.size() > 1) {            
            result = GeneralGUIUtils.showConfirmSelectNo(
                    GHMessages.DeleteAction_areYouWish, 
                    GHMessages.DeleteAction_confirmDelete, 
                    m_testEditor.getOwnerForDialog());
        } else {
            TestNode node = deletableNodes.get(0);
            
            if (node != null) {
                // Fail and pass path nodes are described through their parent action, because the
                // path belongs to that action.
                TestNodeResource parentResource = node.getParent().getResource();
                
                if(node instanceof FailurePathTestNode) {
                    String message;
                    // When the parent is a SubscribeActionDefinition, a different message key is
                    // used than for other parents.
                    if (parentResource instanceof  SubscribeActionDefinition) {
                        message = MessageFormat.format(GHMessages.DeleteAction_areYouSureYouWishToDeleteFailPaths, parentResource.getIdentifyingType(), parentResource.getTechnicalDescription());
                    }
                    else {
                        message = MessageFormat.format(GHMessages.DeleteAction_areYouSureYouWishToDeleteFailPath, parentResource.getIdentifyingType(), parentResource.getTechnicalDescription());
                    }
                    result = GeneralGUIUtils.showConfirmSelectNo(
                            message, 
                            GHMessages.DeleteAction_confirmDelete, 
                            m_testEditor.getOwnerForDialog());
                    
                } else if(node instanceof PassPathTestNode) {
                    String message = MessageFormat.format(GHMessages.DeleteAction_deletePassPath1, parentResource.getIdentifyingType(), parentResource.getTechnicalDescription());
                    result = GeneralGUIUtils.showConfirmSelectNo(
                            message,
                            GHMessages.DeleteAction_confirmDelete, 
                            m_testEditor.getOwnerForDialog());
                    
                } else {
                    // Ordinary action nodes are described by their own identifying type and
                    // technical description.
                    TestNodeResource resource = ( node ).getResource();
                    result = GeneralGUIUtils.showConfirmSelectNo(MessageFormat.format(GHMessages.DeleteAction_deletePassPath2, resource.getIdentifyingType(), resource.getTechnicalDescription()), GHMessages.DeleteAction_confirmDelete, m_testEditor.getOwnerForDialog());
                }
            }
        }

        // Any other answer leaves the tree unchanged.
        if( result == JOptionPane.OK_OPTION ) {
            m_testEditor.getController().removeNodes(deletableNodes);
        }
    }
}
