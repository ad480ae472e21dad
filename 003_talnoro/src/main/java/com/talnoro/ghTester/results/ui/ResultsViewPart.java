/*
 * Hosts the results gallery as a workbench view. createPartControl reads the workspace and models
 * from the page input and builds a ResultsGalleryController. It then registers global handlers for
 * clipboard, run, run ellipsis, rerun, open and delete, and attaches a perspective listener. State
 * saving, state restoring and deep-link selection are handed to that controller, so
 * createPartControl must run before any of them. dispose removes the perspective listener.
 */
package com.talnoro.ghTester.results.ui;

import com.talnoro.config.Config;
import com.talnoro.eclipse.jface.action.AbstractActionIActionAdapter;
import com.talnoro.eclipse.ui.actions.ActionFactory;
import com.talnoro.eclipse.ui.part.ViewPart;
import com.talnoro.ghTester.applicationmodel.ApplicationModelRoot;
import com.talnoro.ghTester.applicationmodel.ui.ApplicationModelUIStateModel;
import com.talnoro.ghTester.component.model.ComponentTreeModel;
import com.talnoro.ghTester.component.model.filters.RootFilterModel;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.ghTester.link.DeepLink;
import com.talnoro.ghTester.suite.custom.ui.ReRunFailuresEllipseAction;
import com.talnoro.ghTester.suite.custom.ui.RunEllipsisAction;
import com.talnoro.ghTester.testexecution.ui.actions.RunButtonAction;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.text.DefaultEditorKit;

import org.eclipse.core.runtime.IAdaptable;

public class ResultsViewPart extends ViewPart {
	public static final String ID = "com.talnoro.ghTester.results.resultsview"; //$NON-NLS-1$

    private ResultsGalleryController m_panel;
    private ResultsSwitchPartListener m_perspectiveListener;

    public void createPartControl(JPanel panel) {

        // Without page input, the workspace and both models stay null and are passed on as they
        // are.
        IAdaptable input = getViewSite().getPage().getInput();

        GHTesterWorkspace workspace = null;
        ComponentTreeModel unfilteredModel = null;
        ApplicationModelUIStateModel stateModel = null;
        if (input != null) {
            workspace = input.getAdapter(GHTesterWorkspace.class);
            unfilteredModel = input.getAdapter(ComponentTreeModel.class);
            stateModel = input.getAdapter(ApplicationModelUIStateModel.class);
        }

        // Route the clipboard key bindings to the standard text actions
        getViewSite().getActionBars().setGlobalActionHandler(ActionFactory.PASTE.getId(), new AbstractActionIActionAdapter(new DefaultEditorKit.PasteAction()));
        getViewSite().getActionBars().setGlobalActionHandler(ActionFactory.COPY.getId(),  new AbstractActionIActionAdapter(new DefaultEditorKit.CopyAction()));
        getViewSite().getActionBars().setGlobalActionHandler(ActionFactory.CUT.getId(),  new AbstractActionIActionAdapter(new DefaultEditorKit.CutAction()));
        // The gallery gets a view of the component tree rooted at the logical application model
        // root, not the full tree.
        ComponentTreeModel logicalRootModel = new RootFilterModel(unfilteredModel, ApplicationModelRoot.LOGICAL.getRootID());
        m_panel = new ResultsGalleryController(workspace, getViewSite().getPage().getWorkbenchWindow(), logicalRootModel, stateModel);
        // One provider backs run, run ellipsis and rerun, so all three act on the runnable IDs
        // taken from the results panel.
        final ResultsPanelRunnableIdProvider strategy = new ResultsPanelRunnableIdProvider(m_panel);
        getViewSite().getActionBars().setGlobalActionHandler(ActionFactory.RUN.getId(), new RunButtonAction(getViewSite().getPage(), "com.talnoro.ghtester.testexecution.runtestview", strategy )); //$NON-NLS-1$
        getViewSite().getActionBars().setGlobalActionHandler("run_ellipsis", RunEllipsisAction.createRetarget(getViewSite().getPage(), strategy));
        getViewSite().getActionBars().setGlobalActionHandler("rerun", ReRunFailuresEllipseAction.createRetarget(getViewSite().getPage(), strategy));
        getViewSite().getActionBars().setGlobalActionHandler(ActionFactory.OPEN.getId(), new OpenTestResultsTreeResourceAction(m_panel));
        // Delete is handled by the controller's own action.
        getViewSite().getActionBars().setGlobalActionHandler(ActionFactory.DELETE.getId(), m_panel.getDeleteActionHandler());
        panel.setLayout(new BorderLayout());
        panel.add(m_panel.getComponent(), BorderLayout.CENTER);

        // The listener holds the application model and the controller, and it stays registered on
        // the workbench window until dispose.
        m_perspectiveListener = new ResultsSwitchPartListener(workspace.getProject().getApplicationModel(), m_panel);
        getViewSite().getPage().getWorkbenchWindow().addPerspectiveListener(m_perspectiveListener);
        setDefaultFocusComponent(m_panel.getComponent());
    }

    @Override
    public void restoreState( Config state ) {
        m_panel.restoreState( state );
    }

    @Override
    public void saveState( Config state ) {
        m_panel.saveState( state );
    }

    public void setSelection(DeepLink resourceExecution) {
        m_panel.setSelection(resourceExecution);
    }

    @Override
    public void dispose() {
        // The null check covers a part disposed before its controls were created, and clearing the
        // field stops a repeated dispose from removing the listener twice.
        if (m_perspectiveListener != null) {
            getViewSite().getPage().getWorkbenchWindow().removePerspectiveListener(m_perspectiveListener);
            m_perspectiveListener = null;
        }
        super.dispose();
    }
}
