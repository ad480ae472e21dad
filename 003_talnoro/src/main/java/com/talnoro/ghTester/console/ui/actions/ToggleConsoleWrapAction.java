/*
 * Toggles word wrapping in a ConsolePanel's text pane and copies the state into the
 * CONSOLE_WRAP_PROPERTY system property. The checked flag holds the state: setChecked stores it
 * and then calls runWithEvent, which applies it to the pane and the property. Because of this, a
 * setChecked call from code takes effect at once, without a UI event.
 */
package com.talnoro.ghTester.console.ui.actions;

import com.talnoro.eclipse.jface.action.Action;
import com.talnoro.eclipse.jface.resource.ImageDescriptor;
import com.talnoro.ghTester.console.ui.ConsolePanel;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.event.ActionEvent;

@SuppressWarnings("serial")
public class ToggleConsoleWrapAction extends Action {

    public static final String PREVIOUS_SELECTION = "ToggleConsoleWrapActionselection";
    /**
     * The system property holding the current line wrapping state
     */
    public static final String CONSOLE_WRAP_PROPERTY = "com.talnoro.ghtester.consolewrap";

    public static final String ID = "com.talnoro.ghtester.console.wrap";
    public static final String LABEL = GHMessages.ToggleConsoleWrapAction_toggleLineWrapping;
    public static final String PATH = "com/talnoro/ghTester/images/wrap.gif";
    public static final String DESCRIPTION = ""; //$NON-NLS-1$

    private final ConsolePanel m_consolePanel;

    public ToggleConsoleWrapAction(ConsolePanel consolePanel) {

        m_consolePanel = consolePanel;

        setId(ID);
        setText(LABEL);
        setImageDescriptor(ImageDescriptor.createFromImage(GeneralGUIUtils.getIcon(PATH).getImage()));
        setDescription(DESCRIPTION);
        setToolTipText(LABEL);
        setGuideAccessibleName("togglelinewrapping");
    }
    
    
    @Override
    public void setChecked(boolean checked) {
        // super must run first so that runWithEvent reads the new isChecked value. The null event
        // is accepted because runWithEvent never uses it.
        super.setChecked(checked);
        runWithEvent(null);
    }
    
    public int getStyle() {
        return 2;
    }

    @Override
    public void run() {

    }

    @Override
    public void runWithEvent(final ActionEvent event) {
        m_consolePanel.getTextPane().setWordWrap(isChecked());
        // Stores the string "true" or "false", so the property is set only after the action has
        // been applied at least once.
        System.setProperty(CONSOLE_WRAP_PROPERTY, new Boolean(isChecked()).toString());
    }

}
