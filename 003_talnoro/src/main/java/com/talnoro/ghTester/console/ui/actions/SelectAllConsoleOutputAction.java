/*
 * Selects all the text in a ConsolePanel's text pane as a menu or toolbar action. The constructor
 * sets the id, label, icon, tooltip and accessible name, and runWithEvent makes the selection, so
 * a later copy action takes the whole output.
 */
package com.talnoro.ghTester.console.ui.actions;

import com.talnoro.eclipse.jface.action.Action;
import com.talnoro.eclipse.jface.resource.ImageDescriptor;
import com.talnoro.ghTester.console.ui.ConsolePanel;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.event.ActionEvent;

@SuppressWarnings("serial")
public class SelectAllConsoleOutputAction extends Action {

    public static final String ID = "com.talnoro.ghtester.console.select";
    public static final String LABEL = GHMessages.SelectAllConsoleOutputAction_selectAll;
    /**
     * This icon is loaded from a different package tree than the other console icons.
     */
    public static final String PATH = "com/talnoro/a3/a3GUI/images/fieldchooser.gif";
    public static final String DESCRIPTION = ""; //$NON-NLS-1$

    private final ConsolePanel m_consolePanel;

    public SelectAllConsoleOutputAction(ConsolePanel consolePanel) {

        m_consolePanel = consolePanel;

        setId(ID);
        setText(LABEL);
        setImageDescriptor(ImageDescriptor.createFromImage(GeneralGUIUtils.getIcon(PATH).getImage()));
        setDescription(DESCRIPTION);
        setToolTipText(LABEL);
        setGuideAccessibleName("selectall");
    }

    public int getStyle() {
        return 1;
    }

    /**
     * The selection is made only in runWithEvent, so run does nothing.
     */
    @Override
    public void run() {

    }

    @Override
    public void runWithEvent(final ActionEvent event) {
        m_consolePanel.getTextPane().selectAll();
    }
}
