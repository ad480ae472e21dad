/*
 * Toggles scroll lock on a ConsolePanel. The action keeps a checked state, and runWithEvent pushes
 * that state to the panel, so after each event the panel's lock follows the action's checked flag.
 */
package com.talnoro.ghTester.console.ui.actions;

import com.talnoro.eclipse.jface.action.Action;
import com.talnoro.eclipse.jface.resource.ImageDescriptor;
import com.talnoro.ghTester.console.ui.ConsolePanel;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.event.ActionEvent;

@SuppressWarnings("serial")
public class ToggleConsoleScrollAction extends Action {

    public static final String ID = "com.talnoro.ghtester.console.scroll";
    public static final String LABEL = GHMessages.ToggleConsoleScrollAction_lock;
    public static final String PATH = "com/talnoro/ghTester/images/lock.gif";
    public static final String DESCRIPTION = ""; //$NON-NLS-1$

    private final ConsolePanel m_consolePanel;

    public ToggleConsoleScrollAction(ConsolePanel consolePanel) {

        m_consolePanel = consolePanel;

        setId(ID);
        setText(LABEL);
        setImageDescriptor(ImageDescriptor.createFromImage(GeneralGUIUtils.getIcon(PATH).getImage()));
        setDescription(DESCRIPTION);
        setToolTipText(LABEL);
        setGuideAccessibleName("togglescrolllock");
    }

    /**
     * Returns 2, where the clear, copy and select-all actions return 1. This action and the wrap
     * toggle, the two that read isChecked, share this value.
     */
    public int getStyle() {
        return 2;
    }

    @Override
    public void run() {

    }

    @Override
    public void runWithEvent(final ActionEvent event) {
        // Reads the checked state when the event fires rather than flipping a flag of its own.
        m_consolePanel.setScrollLock(isChecked());
    }

}
