/*
 * Refreshes the resources chosen in a selection provider from the application model's backing
 * store. runWithEvent reads the current selection and converts a non-empty structured selection to
 * resource IDs through ComponentTreeUtils. It then hands the job returned by the backing store's
 * refresh to a progress dialog parented on the workbench window's frame. run forwards to
 * runWithEvent with a null event, so both entry points share one path. An empty selection, or one
 * that is not structured, does nothing.
 */
package com.talnoro.ghTester.component.ui.actions;

import com.talnoro.eclipse.jface.action.Action;
import com.talnoro.eclipse.jface.resource.ImageDescriptor;
import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.component.ui.ComponentTreeUtils;
import com.talnoro.ghTester.gui.resourceviewer.testdata.simpledatasource.SimpleDataSourceEditor;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.progressmonitor.JobInfo;
import com.talnoro.progressmonitor.ProgressDialog;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.ImageRegistry;
import com.talnoro.utils.genericGUI.SharedImages;

import java.awt.event.ActionEvent;
import java.util.List;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;

/**
 * Action that refreshes the selected resources from the backing store.
 */
public class RefreshAction extends Action {
    private static final String ID = "com_talnoro_ghTester_component_ui_actions_RefreshAction_id"; //$NON-NLS-1$
    private final IWorkbenchWindow m_window;
    private final ISelectionProvider m_selection;
    private final IApplicationModel m_model;

    public RefreshAction( final IWorkbenchWindow window, final ISelectionProvider selection, final IApplicationModel model) {
        m_window = window;
        m_selection = selection;
        m_model = model;

        setText(GHMessages.RefreshAction_refresh1);
        setId(ID);
        // Plain push button, so the action has no checked state to keep.
        setStyle(AS_PUSH_BUTTON);
        setEnabled(true);
        setImageDescriptor(ImageDescriptor.createFromImage(ImageRegistry.getImage(SharedImages.REFRESH).getImage()));
    }

    @Override
    public void run() {
        // The event is never read by runWithEvent, so passing null is enough.
        runWithEvent(null);
    }

    @Override
    public void runWithEvent(final ActionEvent event) {
        final ISelection selection = m_selection.getSelection();
        // The instanceof test guards the cast below. An empty selection skips the dialog entirely.
        if (!selection.isEmpty() && selection instanceof IStructuredSelection) {
            // convert nodes to IDs
            final List<String> ids = ComponentTreeUtils.convertNodesToIds((IStructuredSelection) selection);
            final ProgressDialog dialog = new ProgressDialog(m_window.getFrame(),
                    new JobInfo(GHMessages.RefreshAction_refresh2,
                            GHMessages.RefreshAction_refreshingSelected, 
                            GeneralGUIUtils.getIcon(SimpleDataSourceEditor.ICON_PATH)));
            dialog.setDelay(800, 800);
            // The refresh job is built from the whole ID list at once, so all selected resources
            // are refreshed under one dialog.
            dialog.invokeAndWait(m_model.getBackingStore().refresh(ids));
        }
    }
}
