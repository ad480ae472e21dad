/*
 * Builds the all-resources toolbox by running the shared entry filter twice into one list, first
 * for the logical view and then for the physical, so logical entries come first in the pop-up.
 */
package com.talnoro.ghTester.toolbox;

import com.talnoro.eclipse.ui.IViewSite;
import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.KeyStroke;

/**
 * Opens the toolbox of all resources (Ctrl+Alt+A): the logical ones, then the physical ones.
 */
public class OpenAllResourcesToolboxAction extends AbstractOpenToolboxAction {

    /**
     * Kept so every opening rebuilds its entries against the same workspace, window and site.
     */
    private final GHTesterWorkspace m_workspace;
    private final IWorkbenchWindow m_window;
    private final IViewSite m_site;

    public OpenAllResourcesToolboxAction(JFrame frame, GHTesterWorkspace workspace, IWorkbenchWindow window, IViewSite site) {
        // The name is also the action-map key, so it has to differ from the other toolbox actions'
        // names.
        super(frame, "OpenAllResourcesToolboxAction", KeyStroke.getKeyStroke(KeyEvent.VK_A, InputEvent.CTRL_DOWN_MASK | InputEvent.ALT_DOWN_MASK));
        m_workspace = workspace;
        m_window = window;
        m_site = site;
    }

    @Override
    protected List<ToolboxEntry> getToolboxEntries() {
        List<ToolboxEntry> entries = new ArrayList<>();
        addEntries(entries, m_workspace, m_window, m_site, true);
        // A type that passes both filters gets two entries, one for each descriptor context.
        addEntries(entries, m_workspace, m_window, m_site, false);
        return entries;
    }
}
