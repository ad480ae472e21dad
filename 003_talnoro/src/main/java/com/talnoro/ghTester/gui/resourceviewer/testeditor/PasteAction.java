/*
 * Paste action for the test editor that first asks the controller whether the clipboard contents
 * can be pasted, then hands the work to Swing's TransferHandler paste action with the editor's
 * view as the event source.
 */
package com.talnoro.ghTester.gui.resourceviewer.testeditor;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.utils.genericGUI.ImageRegistry;
import com.talnoro.utils.genericGUI.SharedImages;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.TransferHandler;

class PasteAction extends AbstractAction {
    private final TestEditor<?> testEditor;
    public static final String ACTION_NAME = GHMessages.PasteAction_paste;

    public PasteAction( TestEditor<?> testEditor ) {
        super( ACTION_NAME, ImageRegistry.getImage( SharedImages.PASTE ) );
        this.testEditor = testEditor;
        setEnabled( X_canPaste() );
    }

    /**
     * Takes the enabled state from the caller instead of reading the clipboard.
     */
    public PasteAction( TestEditor<?> testEditor, boolean enable ) {
        super( ACTION_NAME, ImageRegistry.getImage( SharedImages.PASTE ) );
        this.testEditor = testEditor;
        setEnabled( enable );
    }
    
    @Override
    public void actionPerformed( ActionEvent e ) {
        // The check runs again on each invocation, so a disabled paste still does nothing if the
        // clipboard changed after construction.
        if( X_canPaste()) {
            // TransferHandler's paste action works on the component in the event source, so the
            // source is switched from the button or menu item to the view.
            e.setSource( testEditor.getController().getView());
            TransferHandler.getPasteAction().actionPerformed( e );
        }
    }

    private boolean X_canPaste() {
        return testEditor.getController().canPaste( testEditor.getController().getView().getClipboard().getContents(testEditor) );
    }
}
