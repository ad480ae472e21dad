/*
 * Menu action that opens the function list dialog over its parent frame, with its label and icon
 * set at construction.
 */
package com.talnoro.ghTester.functions.ui;

import com.talnoro.eclipse.jface.action.Action;
import com.talnoro.eclipse.jface.resource.ImageDescriptor;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.event.ActionEvent;

import javax.swing.JFrame;

public class ViewAllFunctionsAction extends Action {

    private final JFrame parentFrame;

    public ViewAllFunctionsAction( JFrame jframe ) {
        parentFrame = jframe;

        setText(GHMessages.ViewAllFunctionsAction_viewAllFunction);
        setEnabled( true );
        setStyle( AS_PUSH_BUTTON );
        setImageDescriptor(ImageDescriptor.createFromImage(
                GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/regexp.gif").getImage()));
        setGuideAccessibleName("viewfunctions");
    }

    @Override
    public void run() {
        // The event is unused, so null is passed.
        runWithEvent(null);
    }

    @Override
    public void runWithEvent( ActionEvent e ) {
        // A new dialog is made on each click, so the registry is read and sorted again every time.
        final FunctionsDialog dialog = new FunctionsDialog(
                parentFrame, GHMessages.ViewAllFunctionsAction_function);
        dialog.setVisible(true);
    }
}
