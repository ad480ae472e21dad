/*
 * Converts every selected test action to the type produced by one toolbox factory template, and is
 * offered as an item in the change-action-type menu. When fired, actionPerformed first makes sure
 * no selected action is still open in an editor view. It then morphs each node's ActionDefinition
 * with the ActionMorpher and inserts the result into the tree beside the original. After that it
 * removes the originals, selects the converted nodes and reports any failures. Failures collect in
 * a ProblemsModel that is created on the first failure, and it stays null when every conversion
 * succeeds.
 */
package com.talnoro.ghTester.gui.resourceviewer.testeditor;

import com.talnoro.ghTester.editableresources.model.EditableResourceFactory;
import com.talnoro.ghTester.editableresources.model.EditableResourceTypeDescriptor;
import com.talnoro.ghTester.gui.ActionDefinition;
import com.talnoro.ghTester.gui.TestNode;
import com.talnoro.ghTester.gui.actionconverter.ActionMorpher;
import com.talnoro.ghTester.gui.actionconverter.ResourceMorphException;
import com.talnoro.ghTester.gui.resourceviewer.testeditor.actioneditorview.CloseType;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.problems.AbstractProblem;
import com.talnoro.problems.Problem;
import com.talnoro.problems.ProblemSource;
import com.talnoro.problems.ProblemsModel;
import com.talnoro.problems.gui.DefaultProblemsDialog;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.AbstractAction;

class ChangeActionTypeAction extends AbstractAction {

    /**
     * Stays null until X_addProblem records a failure; X_showProblems reads null as "nothing to
     * report".
     */
    private ProblemsModel m_problemsModel;
    
    private final EditableResourceFactory m_template;
    /**
     * Held by reference rather than copied, so the action converts the nodes that were selected
     * when the menu was built.
     */
    private final List<TestNode>          m_selectedNodes;
    private final ActionMorpher           m_actionMorpher;
    private final TestEditor<?>           m_testEditor;
        
    public ChangeActionTypeAction(TestEditor<?> testEditor, EditableResourceFactory template, EditableResourceTypeDescriptor descriptor, List<TestNode> selectedNodes, ActionMorpher actionMorpher) {
        super(descriptor.getDisplayType(),  GeneralGUIUtils.getIcon(descriptor.getIconURL()));
        
        m_testEditor  = testEditor; 
        m_template = template;
        m_selectedNodes = selectedNodes;
        m_actionMorpher = actionMorpher;
    }
    
    @Override
    public void actionPerformed(ActionEvent e) {
        // Stops the whole conversion when a selected action's open view could not be closed, so no
        // half-converted state is left behind.
        if(X_cannotChangeType()) return;
        
        TestTree tree = m_testEditor.getController().getView();
       
        List<TestNode> selection = new ArrayList<TestNode>(m_selectedNodes.size());
        List<TestNode> failed = new ArrayList<TestNode>();
        
        for(TestNode node : m_selectedNodes) {
            ActionDefinition ad = (ActionDefinition) node.getResource();
            
            try {
                ActionDefinition newAd = m_actionMorpher.morphAction(ad, m_template);
                // Selecting the node first makes the new definition go in relative to it; the code
                // then takes the node's next sibling as the converted node.
                tree.setSelection(node);
                tree.addActionDefinitions(new ActionDefinition[]{newAd});
                
                // When the morpher hands back the same object, nothing changed, so the old
                // definition is not disposed and the editor is not marked dirty.
                if(newAd != ad) {
                    selection.add(node.getNextSibling());
                    ad.dispose();
                    m_testEditor.fireDirty();
                }

            } catch (ResourceMorphException ex) {
                X_addProblem(new ConversionProblem(ad, GHMessages.ChangeActionTypeAction_failedToConvertAction + ex.getMessage()));
                // A failed node is kept so the second loop leaves the unconverted action in the
                // tree.
                failed.add(node);
            }
        }
        
        // Removal runs only after every insertion, so each sibling lookup in the first loop
        // happens while the original node is still in place.
        for(TestNode node : m_selectedNodes) {
            if(failed.contains(node)) continue;
            m_testEditor.getController().removeNode(node);
        }
        
        tree.setSelection(selection);
        tree.resetView();
        
        X_showProblems();
    }
    
 
    private void X_addProblem(ConversionProblem problem) {
        if(m_problemsModel == null) {
            m_problemsModel = new ProblemsModel();
        }
        
        m_problemsModel.addProblem(problem);
    }
    
    private void X_showProblems() {
        if(m_problemsModel == null) return;
        
        Window f = GeneralGUIUtils.getWindowForParent(m_testEditor.getController().getView());
        
        DefaultProblemsDialog dpd = new DefaultProblemsDialog(
                f, 
                GHMessages.ChangeActionTypeAction_actionConversionProblem1, 
                GHMessages.ChangeActionTypeAction_someOfSelectedAction, 
                m_problemsModel, 
                null);
        
        dpd.setLocationRelativeTo(f);
        dpd.setVisible(true);
        
        dpd.dispose();
    }
    
    /**
     * Returns true when the change must be abandoned. Only the first selected node with an active
     * view decides the outcome. When the editor is docked, that view is closed with OK and the
     * method gives up only if the close fails. When it is undocked, the user gets an error and the
     * change is refused.
     */
    private boolean X_cannotChangeType() {
        Collection<String> active = m_testEditor.getActiveViewIds();
        
        for(TestNode node : m_selectedNodes) {
            if(active.contains(node.getResource().getID())) {
                if (m_testEditor.isActionEditorDocked()){
                    return !m_testEditor.closeView(node.getResource(), CloseType.OK);
                } else {
                    GeneralGUIUtils.showErrorWithTitle(GHMessages.ChangeActionTypeAction_youMayNotChange, GHMessages.ChangeActionTypeAction_editorOpen, m_testEditor.getController().getView());
                    return true;
                }                    
            }
        }
        
        return false;
    }
    
    /**
     * Reported with ERROR severity; its source names the action that could not be converted.
     */
    private class ConversionProblem extends AbstractProblem {


        public ConversionProblem(ActionDefinition ad, String problemReport) {
            super(new ConversionProblemSource(ad), problemReport, Problem.ERROR);
        }

        public String getTypeDescription() {
            return GHMessages.ChangeActionTypeAction_actionConversionProblem2;
        }
        
    }
    private class ConversionProblemSource implements ProblemSource {
        private final ActionDefinition m_ad;
        
        public ConversionProblemSource(ActionDefinition ad) {
            m_ad = ad;
        }
        
        @Override
        public String toString() {
            // Shown in the problems dialog as the display type followed by the technical
            // description, for example "type: description".
            return m_ad.getDisplayType() + ": " + m_ad.getTechnicalDescription(); //$NON-NLS-1$
        }
        
    }
}
