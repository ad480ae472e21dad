/*
 * Wraps clearing of a ConsolePanel as a menu or toolbar action. The constructor stores the panel
 * and sets the id, label, icon, empty description, tooltip and accessible name, and runWithEvent
 * calls the panel's clear.
 */
package com.talnoro.ghTester.console.ui.actions;

import com.talnoro.eclipse.jface.action.Action;
import com.talnoro.eclipse.jface.resource.ImageDescriptor;
import com.talnoro.ghTester.console.ui.ConsolePanel;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.event.ActionEvent;

@SuppressWarnings("serial")
public class ClearConsoleAction extends Action {

    public static final String ID = "com.talnoro.ghtester.console.clear";
    public static final String LABEL = GHMessages.ClearConsoleAction_clear;
    public static final String PATH = "com/talnoro/ghTester/images/clear.gif";
    public static final String DESCRIPTION = ""; //$NON-NLS-1$

    private final ConsolePanel m_consolePanel;

    public ClearConsoleAction(ConsolePanel consolePanel) {

        m_consolePanel = consolePanel;

        setId(ID);
        setText(LABEL);
        // The icon is loaded from the classpath location PATH through GeneralGUIUtils and wrapped
        // as an ImageDescriptor.
        setImageDescriptor(ImageDescriptor.createFromImage(GeneralGUIUtils.getIcon(PATH).getImage()));
        setDescription(DESCRIPTION);
        setToolTipText(LABEL);
        setGuideAccessibleName("clear");
    }

    public int getStyle() {
        return 1;
    }

    /**
     * The clearing is done only in runWithEvent, so run does nothing.
     */
    @Override
    public void run() {

    }

    @Override
    public void runWithEvent(final ActionEvent event) {
        m_consolePanel.clear();
    }
}
