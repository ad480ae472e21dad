/*
 * View part that hosts the console. createPartControl finds the workspace from the page input,
 * builds the panel and its controller, places the panel, adds the controller's actions to the
 * toolbar and registers the run and open handlers. It also publishes the console's resource ID as
 * the view's selection. dispose lets the controller save its preference before the base class
 * tears the part down, and it relies on createPartControl having set the controller.
 */
package com.talnoro.ghTester.console.ui;

import com.talnoro.eclipse.jface.action.IToolBarManager;
import com.talnoro.eclipse.ui.actions.ActionFactory;
import com.talnoro.eclipse.ui.part.ViewPart;
import com.talnoro.ghTester.component.ui.actions.OpenAction;
import com.talnoro.ghTester.component.ui.actions.ResourceSelection;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;

import java.awt.BorderLayout;

import javax.swing.JPanel;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.StructuredSelection;

/**
 * View part that shows the console output of the current job.  The current
 * job is the one selected in the workspace job model, or the most recently
 * added one.
 *
 */
public class ConsoleViewPart extends ViewPart {
    /**
     * Identifier under which this view is registered.
     */
    public static final String ID = "com.talnoro.ghtester.gui.console";

    private ConsolePanel consolePanel;
    private ConsoleViewController controller;

    @Override
    public void dispose() {
        // Saves the wrap setting before the base class disposes the part.
        controller.dipose();
        super.dispose();
    }

    @Override
    public void createPartControl(JPanel panel) {
        IAdaptable input = getViewSite().getPage().getInput();
        // Stays null when the page has no input and is passed on as is.
        GHTesterWorkspace workspace = null;
        if ( input != null ) {
            workspace = input.getAdapter( GHTesterWorkspace.class );
        }
        consolePanel = new ConsolePanel( workspace, getViewSite().getPage().getWorkbenchWindow());
        // The controller takes the panel, so the panel is built first.
        controller = new ConsoleViewController( workspace, getViewSite().getPage(), consolePanel);

        panel.setLayout( new BorderLayout() );
        panel.add( consolePanel, BorderLayout.CENTER );

        IToolBarManager toolBarManager = getViewSite().getActionBars().getToolBarManager();
        // Toolbar order: wrap, scroll lock, separator, select all, copy, clear.
        toolBarManager.add(controller.getLineWrapAction());
        toolBarManager.add(controller.getScrollLockAction());
        toolBarManager.addSeparator();
        toolBarManager.add(controller.getSelectAllAction());
        toolBarManager.add(controller.getCopyAction());
        toolBarManager.add(controller.getClearAction());

        // The run, "run_ellipsis" and "rerun" handlers are the controller's run actions, which it
        // enables only while a job is shown.
        getViewSite().getActionBars().setGlobalActionHandler(ActionFactory.RUN.getId(), controller.getRunAction());
        getViewSite().getActionBars().setGlobalActionHandler("run_ellipsis", controller.getRunEllipsisAction());
        getViewSite().getActionBars().setGlobalActionHandler("rerun", controller.getReRunFailuresAction());

        // One selection object serves both the Open action and the selection provider, so both see
        // the same resource ID.
        ConsoleResourceSelection resourceProvider = new ConsoleResourceSelection( consolePanel);
        getViewSite().getActionBars().setGlobalActionHandler(ActionFactory.OPEN.getId(), new OpenAction( getViewSite().getPage().getWorkbenchWindow(), resourceProvider));
        getViewSite().setSelectionProvider( new ResourceSelectionAdaptor( resourceProvider));

        // The console's text pane takes focus by default when the view is activated.
        setDefaultFocusComponent( consolePanel.getTextPane());
    }

    /**
     * Adapts a ResourceSelection to ISelectionProvider. Each getSelection call builds a new
     * selection from the current IDs; no listeners are stored, so consumers learn the selection
     * only by asking for it.
     */
    private static class ResourceSelectionAdaptor implements ISelectionProvider {
        private final ResourceSelection resourceSelection;

        public ResourceSelectionAdaptor(ResourceSelection resourceSelection) {
            this.resourceSelection = resourceSelection;
        }

        /*
         * (non-Javadoc)
         *
         * @see org.eclipse.jface.viewers.ISelectionProvider#
         * addSelectionChangedListener
         * (org.eclipse.jface.viewers.ISelectionChangedListener)
         */
        @Override
        public void addSelectionChangedListener(ISelectionChangedListener listener) {}

        /*
         * (non-Javadoc)
         *
         * @see org.eclipse.jface.viewers.ISelectionProvider#getSelection()
         */
        @Override
        public ISelection getSelection() {
            // Wraps the one-element list from ConsoleResourceSelection; that element is null when
            // the panel has no resource.
            return new StructuredSelection(resourceSelection.getSelectedResourceIDs());
        }

        /*
         * (non-Javadoc)
         *
         * @see org.eclipse.jface.viewers.ISelectionProvider#
         * removeSelectionChangedListener
         * (org.eclipse.jface.viewers.ISelectionChangedListener)
         */
        @Override
        public void removeSelectionChangedListener(ISelectionChangedListener listener) {}

        /*
         * (non-Javadoc)
         *
         * @see org.eclipse.jface.viewers.ISelectionProvider#setSelection(org.
         * eclipse.jface.viewers.ISelection)
         */
        @Override
        public void setSelection(ISelection selection) {

        }

    }
}
