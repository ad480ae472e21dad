/*
 * Copies the text selected in a ConsolePanel's text pane to the system clipboard as a menu or
 * toolbar action. The constructor sets the id, label, shared copy icon, tooltip and accessible
 * name, and runWithEvent does the copy.
 */
package com.talnoro.ghTester.console.ui.actions;

import com.talnoro.eclipse.jface.action.Action;
import com.talnoro.eclipse.jface.resource.ImageDescriptor;
import com.talnoro.ghTester.console.ui.ConsolePanel;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.utils.genericGUI.ImageRegistry;
import com.talnoro.utils.genericGUI.SharedImages;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;

@SuppressWarnings("serial")
public class CopyConsoleOutputAction extends Action {

    private static final String ID = "com.talnoro.ghtester.console.copy";
    private static final String LABEL = GHMessages.CopyConsoleOutputAction_copy;
    private static final String DESCRIPTION = ""; //$NON-NLS-1$

    private final ConsolePanel m_consolePanel;

    public CopyConsoleOutputAction(ConsolePanel consolePanel) {

        m_consolePanel = consolePanel;

        setId(ID);
        setText(LABEL);
        // Unlike the other console actions, this icon comes from the shared ImageRegistry rather
        // than from a classpath path.
        setImageDescriptor(ImageDescriptor.createFromImage(ImageRegistry.getImage(SharedImages.COPY).getImage()));
        setDescription(DESCRIPTION);
        setToolTipText(LABEL);
        setGuideAccessibleName("copy");
    }

    public int getStyle() {
        return 1;
    }

    @Override
    public void run() {

    }

    @Override
    public void runWithEvent(final ActionEvent event) {
        final StringSelection stringSelection =  new StringSelection(m_consolePanel.getTextPane().getSelectedText());
        // The panel is passed as the clipboard owner, so ConsolePanel must implement
        // ClipboardOwner, and it is the object told when other content replaces this selection.
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(stringSelection, m_consolePanel);
    }

}
