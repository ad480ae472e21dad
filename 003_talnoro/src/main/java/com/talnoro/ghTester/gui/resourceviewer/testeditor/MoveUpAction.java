/*
 * Swing action that moves the test editor's current selection up one place by calling moveUp on
 * the editor's controller.
 */
package com.talnoro.ghTester.gui.resourceviewer.testeditor;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class MoveUpAction extends AbstractAction {
    private final TestEditor<?> m_testEditor;
    public static final String ACTION_NAME = GHMessages.MoveUpAction_moveUp;

    public MoveUpAction( TestEditor<?> testEditor ) {
        super( ACTION_NAME, GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/Up16.gif") ); //$NON-NLS-1$
        m_testEditor = testEditor;
        // The enabled state comes from canMoveUp once, at construction; this class never
        // recomputes it when the selection later changes.
        setEnabled( m_testEditor.getController().canMoveUp() );
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        m_testEditor.getController().moveUp();
    }
}
