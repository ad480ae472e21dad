package com.talnoro.ghTester.gui.resourceviewer.testeditor;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.utils.genericGUI.ImageRegistry;
import com.talnoro.utils.genericGUI.SharedImages;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.TransferHandler;

/**
 * The Edit > Cut menu item action.
 * <p>
 * Actually copies selected actions to the system clipboard and then deletes them.
 *
 */
class CutAction extends AbstractAction {
    
    /** The action name*/
    public static final String ACTION_NAME = GHMessages.CutAction_cut;
    
    private final TestEditor<?> m_testEditor;

    /**
     * Constructor.
     * @param testEditor The test editor for this action.
     */
    public CutAction(TestEditor<?> testEditor) {
        super(ACTION_NAME, ImageRegistry.getImage(SharedImages.CUT));
        m_testEditor = testEditor;
        // The enabled state is fixed here, so actionPerformed checks canCut again before acting.
        setEnabled(m_testEditor.getController().canCut());
        
    }

    /**
     * The caller chooses the enabled state instead of it being taken from canCut.
     */
    public CutAction(TestEditor<?> testEditor, boolean enable) {
        super(ACTION_NAME, ImageRegistry.getImage(SharedImages.CUT));
        m_testEditor = testEditor;
        setEnabled(enable);
        
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        if(m_testEditor.getController().canCut()) {
            // Swing's shared cut action works on the event's source component, so the source is
            // pointed at the test tree view.
            e.setSource(m_testEditor.getController().getView());
            TransferHandler.getCutAction().actionPerformed(e);
        }
    }
}
