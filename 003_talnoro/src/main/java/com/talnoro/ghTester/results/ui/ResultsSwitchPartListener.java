/*
 * When the results perspective becomes active, this listener picks one results resource from
 * whatever the user last worked on and passes its id to the gallery controller through
 * setResourceID. perspectiveActivated checks the perspective id, then X_selectResultsResource
 * chooses a source. That source is the selection of the last active view if PerspectiveSwitcher
 * recorded one, and otherwise the active editor's input. In both paths a resource counts only if
 * its type is in ResultsGalleryController.RESULTS_RESOURCES, and the nested ResultsFilter applies
 * that test to selection items, component nodes and raw id strings.
 */
package com.talnoro.ghTester.results.ui;

import com.talnoro.eclipse.ui.IEditorPart;
import com.talnoro.eclipse.ui.IPerspectiveDescriptor;
import com.talnoro.eclipse.ui.IPerspectiveListener;
import com.talnoro.eclipse.ui.IWorkbenchPage;
import com.talnoro.eclipse.ui.utils.PerspectiveSwitcher;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.component.ui.IComponentNode;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.utils.SelectionUtils;

import org.eclipse.jface.viewers.ISelectionProvider;

public class ResultsSwitchPartListener implements IPerspectiveListener {

    private final ResultsGalleryController m_panel;

    private final ResultsFilter m_resultsFilter;

    public ResultsSwitchPartListener(IApplicationModel model, ResultsGalleryController panel) {
        m_panel = panel;
        m_resultsFilter = new ResultsFilter(model);
    }

    @Override
    public void perspectiveActivated(IWorkbenchPage page, IPerspectiveDescriptor perspective) {
        // Activating any other perspective leaves the panel untouched.
        if(perspective.getId().equals("_com.talnoro.ghTester.results")) {
            X_selectResultsResource(page);
        }
    }

    @Override
    public void perspectiveChanged(IWorkbenchPage page, IPerspectiveDescriptor perspective, String changeId) {
        // don't care
    }

    private void X_selectResultsResource(IWorkbenchPage page) {
        String lastActivePartId = PerspectiveSwitcher.getLastActiveViewId();
        // The editor is consulted only when no view id is recorded. A recorded view with nothing
        // suitable selected does not fall back to the editor.
        if(lastActivePartId != null) {
            X_selectFromView(page, lastActivePartId);
        } else {
            X_selectFromEditor(page);
        }
    }

    private void X_selectFromView(IWorkbenchPage page, String lastActivePartId) {
        // A view that is not open on this page yields no provider, so nothing is selected.
        ISelectionProvider selection = page.findView(lastActivePartId) != null
                ? page.findView(lastActivePartId).getViewSite().getSelectionProvider() : null;

        if (selection != null) {
            // Because the loop returns on its first pass, only the first accepted id reaches the
            // panel. An empty result leaves the panel unchanged.
            for ( String id : SelectionUtils.getSelectedIds(selection, m_resultsFilter) ) {
                m_panel.setResourceID(id);
                return;
            }
        }
    }

    private void X_selectFromEditor(IWorkbenchPage page) {
        IEditorPart activeEditor = page.getActiveEditor();
        if(activeEditor != null) {
            EditableResource adapter = activeEditor.getEditorInput().getAdapter(EditableResource.class);
            // Editor inputs that cannot adapt to EditableResource, or whose type is not a results
            // type, are ignored.
            if (adapter != null && ResultsGalleryController.RESULTS_RESOURCES.contains(adapter.getType())) {
                m_panel.setResourceID(adapter.getID());
            }
        }
    }

    private static class ResultsFilter implements SelectionUtils.SelectionFilter {

        private final IApplicationModel m_model;

        public ResultsFilter(IApplicationModel model) {
            m_model = model;
        }

        @Override
        public boolean accept(IApplicationItem item) {
            return ResultsGalleryController.RESULTS_RESOURCES.contains(item.getType());
        }

        @Override
        public boolean accept(IComponentNode node) {
            return ResultsGalleryController.RESULTS_RESOURCES.contains(node.getType());
        }

        @Override
        public boolean accept(String rawString) {
            // Raw strings are treated as item ids. An id the model does not know is rejected
            // rather than passed on.
            IApplicationItem item = m_model.getItem(rawString);
            if(item != null) {
                return accept(item);
            }
            return false;
        }

    }
}
