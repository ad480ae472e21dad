/*
 * Swing action that starts renaming the selected test node through the editor's controller.
 */
package com.talnoro.ghTester.gui.resourceviewer.testeditor;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class RenameAction extends AbstractAction {
    private final TestEditor<?> testEditor;
    private static final String ACTION_NAME = GHMessages.RenameAction_rename;

    public RenameAction( TestEditor<?> testEditor ) {
        super( ACTION_NAME, GeneralGUIUtils.getIcon( "com/talnoro/ghTester/images/wildcard.gif" ) ); //$NON-NLS-1$
        this.testEditor = testEditor;
        // The enabled state comes from canRename once, at construction; this class never
        // recomputes it when the selection later changes.
        setEnabled( this.testEditor.getController().canRename() );
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        testEditor.getController().renameNode();
    }
}
