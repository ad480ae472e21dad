/*
 * Help action bound to F1 that launches the product help. run() is empty, so help opens only
 * through runWithEvent or actionPerformed.
 */
package com.talnoro.ghTester.gui.workspace.actions;

import com.talnoro.eclipse.jface.action.Action;
import com.talnoro.eclipse.jface.resource.ImageDescriptor;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.HelpGUIUtils;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

public class HelpContentsAction extends Action {
    public HelpContentsAction() {
        setId("com.talnoro.helpContentsAction");
        setImageDescriptor(ImageDescriptor.createFromImage(GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/help_contents.gif").getImage()));
        setText(GHMessages.HelpContentsAction_content);
        setToolTipText(GHMessages.HelpContentsAction_help);
        setStyle(AS_PUSH_BUTTON);
        // F1 with no modifier keys.
        setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0));
        setGuideAccessibleName("helpcontents");
        setEnabled(true);
    }

    /**
     * Routes the Swing entry point to runWithEvent so it also launches help.
     */
    public void actionPerformed(ActionEvent e) {
        runWithEvent(null);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void run() {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void runWithEvent(ActionEvent event) {
        HelpGUIUtils.launchHelp();
    }
}
