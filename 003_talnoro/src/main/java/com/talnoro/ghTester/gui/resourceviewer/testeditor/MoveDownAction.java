/*
 * Swing action that moves the test editor's current selection down one place by calling moveDown
 * on the editor's controller.
 */
package com.talnoro.ghTester.gui.resourceviewer.testeditor;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class MoveDownAction extends AbstractAction {
    private final TestEditor<?> m_testEditor;
    private static final String ACTION_NAME = GHMessages.MoveDownAction_moveDown;

    public MoveDownAction( TestEditor<?> testEditor ) {
        super( ACTION_NAME, GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/Down16.gif") ); //$NON-NLS-1$
        m_testEditor = testEditor;
        // The enabled state comes from canMoveDown once, at construction; this class never
        // recomputes it when the selection later changes.
        setEnabled( m_testEditor.getController().canMoveDown() );
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        m_testEditor.getController().moveDown();
    }
}
