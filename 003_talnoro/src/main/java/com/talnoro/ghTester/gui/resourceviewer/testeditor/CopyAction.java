/*
 * Edit > Copy action that hands copying to Swing's shared TransferHandler copy action, with the
 * editor's tree view as the event source. Its enabled state comes from the controller's canCopy or
 * from an explicit flag, and canCopy is checked again each time it fires.
 */
package com.talnoro.ghTester.gui.resourceviewer.testeditor;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.utils.genericGUI.ImageRegistry;
import com.talnoro.utils.genericGUI.SharedImages;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.TransferHandler;

/**
 * The Edit > Copy menu item action.
 * <p>
 * Actually copies selected actions to the system clipboard.
 *
 */
class CopyAction extends AbstractAction {
    
    /** The action name */
    public static final String ACTION_NAME = GHMessages.CopyAction_copy;
    
    private final TestEditor<?> m_testEditor;

    /**
     * Constructor.
     * @param testEditor The test editor.
     */
    public CopyAction(TestEditor<?> testEditor) {
        super(ACTION_NAME, ImageRegistry.getImage(SharedImages.COPY));
        m_testEditor = testEditor;
        setEnabled(m_testEditor.getController().canCopy());
    }
    
    public CopyAction(TestEditor<?> testEditor, boolean enable ) {
        super(ACTION_NAME, ImageRegistry.getImage(SharedImages.COPY));
        m_testEditor = testEditor;
        setEnabled(enable);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        if(m_testEditor.getController().canCopy()) {
            // TransferHandler's shared copy action works on the event's source component, so the
            // source is replaced with the tree view whose transfer handler performs the copy.
            e.setSource(m_testEditor.getController().getView());
            TransferHandler.getCopyAction().actionPerformed(e);
        }
    }
}
