/*
 * Adds the component items selected in the active view to the recording studio's monitor
 * configuration. It keeps only items whose type the OperationMonitorFactory can monitor. If the
 * project has no environment, it first makes sure one is chosen, then switches perspective and
 * feeds the item IDs into the monitor config view's state model. For a single item, the user can
 * also pick dependencies to add. As a part listener, the action enables itself only while one
 * specific view is the active part.
 */
package com.talnoro.ghTester.recordingstudio.ui.actions;

import com.talnoro.eclipse.jface.resource.ImageDescriptor;
import com.talnoro.eclipse.ui.IPartListener;
import com.talnoro.eclipse.ui.IWorkbenchPartReference;
import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.eclipse.ui.actions.WorkbenchAction;
import com.talnoro.eclipse.ui.utils.PerspectiveSwitcher;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.component.ui.IComponentNode;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.ghTester.gui.workspace.environment.model.WorkspaceEnvironmentUtils;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.recordingstudio.model.OperationMonitorFactory;
import com.talnoro.ghTester.recordingstudio.ui.monitorconfigview.MonitorConfigViewPart;
import com.talnoro.ghTester.recordingstudio.ui.monitorconfigview.dependencies.DependenciesDialog;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;

@SuppressWarnings("serial")
public class WorkbenchAddMonitorAction extends WorkbenchAction implements IPartListener {

    private static final String DESCRIPTION = GHMessages.WorkbenchAddMonitorAction_monitorSelectedItem;

    /**
     * Public and static, so the image is loaded once at class initialisation and shared by every
     * instance.
     */
    public static final ImageIcon ICON = GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/record_add_monitor.png"); //$NON-NLS-1$

    private final GHTesterWorkspace m_testerWorkspace;

    public WorkbenchAddMonitorAction(final IWorkbenchWindow window, final GHTesterWorkspace testerWorkspace) {
        super(window);
        this.m_testerWorkspace = testerWorkspace;

        setText(GHMessages.WorkbenchAddMonitorAction_addMonitor);
        setToolTipText(GHMessages.WorkbenchAddMonitorAction_addSelectedItems);
        setImageDescriptor(ImageDescriptor.createFromImage(ICON.getImage()));
        setEnabled(true);
        setDescription(DESCRIPTION);
        setStyle(AS_PUSH_BUTTON);
        setGuideAccessibleName("addmonitor"); //$NON-NLS-1$
        // Registering on the active page at construction is what lets partActivated toggle the
        // enabled state, so the window must already have an active page here.
        window.getActivePage().addPartListener(this);
    }

	@Override
	public void run() {
		runWithEvent(null);
	}

	@Override
	public void runWithEvent(final ActionEvent event) {
		// Only the selection provider is null-checked, so the chain expects an active page and an
		// active view to exist.
		final ISelectionProvider selectionProvider = getWorkbenchWindow().getActivePage().getActiveView().getViewSite().getSelectionProvider();
		if (selectionProvider != null) {
			final ISelection selection = selectionProvider.getSelection();
			// An empty selection, or one that is not structured, makes the action do nothing.
			if (selection instanceof IStructuredSelection && !selection.isEmpty()) {
				final List<String> selectedOperationIds = new ArrayList<String>();
				final Iterator<?> iterator = ((IStructuredSelection) selection).iterator();
				// Selected items whose type is not in this set are skipped without any message.
				final Set<String> validSources = OperationMonitorFactory.getInstance().getMonitorableTypes();
				while (iterator.hasNext()) {
					final Object selectionObject = iterator.next();
					// Component nodes carry their own type and ID. Plain strings are treated as
					// IDs and resolved through the project's application model. Elements of any
					// other kind are ignored.
					if (selectionObject instanceof IComponentNode) {
						if (validSources.contains(((IComponentNode) selectionObject).getType())) {
							selectedOperationIds.add(((IComponentNode) selectionObject).getID());
						}
					} else if (selectionObject instanceof String) {
						final String selectedID = (String) selectionObject;
						final IApplicationItem item = m_testerWorkspace.getProject().getApplicationModel().getItem(selectedID);
						if (validSources.contains(item.getType())) {
							selectedOperationIds.add(selectedID);
						}
					}
				}
				// Because of the short-circuit, the environment check and its prompt happen only
				// when at least one item qualified. For example, if three nodes are selected and
				// one is monitorable, the list holds one ID.
				if (selectedOperationIds.size() > 0 && X_environmentSet()) {
					// The view is looked up after the perspective switch, which opens it. The cast
					// expects this ID to map to a MonitorConfigViewPart.
					PerspectiveSwitcher.doSwitch(getWorkbenchWindow().getActivePage(), "_com.talnoro.ghTester.recordingstudio"); //$NON-NLS-1$
					final MonitorConfigViewPart monitorConfigView = (MonitorConfigViewPart) getWorkbenchWindow().getActivePage().findView("_com.talnoro.ghTester.recordingstudio.monitorconfigview"); //$NON-NLS-1$

					// Add the selected items to the monitor config view; for a single selection also add the chosen dependencies.
					for (final String id : selectedOperationIds) {
						monitorConfigView.getMonitorStateModel().add(id);
					}
					// The dependency dialog appears only for exactly one qualifying item. If two
					// are selected, both are added and no dialog is shown.
					if (selectedOperationIds.size() == 1) {
						final Set<String> selectedDependencies = DependenciesDialog.selectDependencies(getWorkbenchWindow(), selectedOperationIds.get(0));
						for (final String id : selectedDependencies) {
							monitorConfigView.getMonitorStateModel().add(id);
						}
					}
				}
			}
		}

	}

	/**
	 * Returns true at once when the project has an environment ID. Otherwise it asks a Yes/No
	 * question. On Yes, it shows the environments and checks again, so the user is asked
	 * repeatedly until an environment is set or they give any reply other than Yes, which returns
	 * false.
	 */
	private boolean X_environmentSet() {
		boolean envSet = false;
		final Project project = m_testerWorkspace.getProject();
		if (project.getEnvironmentRegistry().getEnvironmentID() == null) {
			int reply;
			reply = JOptionPane.showConfirmDialog(getWorkbenchWindow().getFrame(), GHMessages.WorkbenchAddMonitorAction_currentlyNoEnv, GHMessages.WorkbenchAddMonitorAction_cannotAddMonitors, JOptionPane.YES_NO_OPTION);
			if (reply == JOptionPane.YES_OPTION) {
				WorkspaceEnvironmentUtils.showEnvironments(project, getWorkbenchWindow());
				envSet = X_environmentSet();
			}
		} else {
			envSet = true;
		}
		return envSet;
	}

	@Override
	public void partActivated(final IWorkbenchPartReference partRef) {
		// Any other part becoming active disables the action. setEnabled is called only when the
		// state actually changes.
		final boolean enabled = "architectureschool_logical_diagram_view".equals(partRef.getId()); //$NON-NLS-1$
		if (enabled != isEnabled()) {
			setEnabled(enabled);
		}
	}

	/**
	 * The remaining IPartListener callbacks are required by the interface and do nothing.
	 */
	@Override
	public void partVisible(final IWorkbenchPartReference partRef) {
	}

	@Override
	public void partOpened(final IWorkbenchPartReference partRef) {
	}

	@Override
	public void partBroughtToTop(final IWorkbenchPartReference partRef) {
	}

	@Override
	public void partClosed(final IWorkbenchPartReference partRef) {
	}

	@Override
	public void partDeactivated(final IWorkbenchPartReference partRef) {
	}

	@Override
	public void partHidden(final IWorkbenchPartReference partRef) {
	}

	@Override
	public void partInputChanged(final IWorkbenchPartReference partRef) {
	}

}
