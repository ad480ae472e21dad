/*
 * Lets the user pick monitorable items from the logical component tree and adds their IDs to the
 * shared MonitorStateModel. run and runWithEvent both end in perform, which builds a
 * ResourceSelector through X_createDialog and shows it. After a confirmed selection, perform first
 * offers the dependencies of a single chosen item, then adds every chosen ID. The tree is narrowed
 * by a root filter plus CustomLogicalItemsBoundToPhysicalTypesFilterModel, whose type set comes
 * from a MonitorableFilter; two toolbar toggles flip that filter's flags and rebuild the filter
 * list so the tree updates in place. Under an interactive guide, the first chosen ID is handed
 * back to the guide context.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorconfigview;

import com.talnoro.eclipse.jface.resource.ImageDescriptor;
import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.eclipse.ui.actions.WorkbenchAction;
import com.talnoro.ghTester.applicationmodel.ApplicationModelRoot;
import com.talnoro.ghTester.applicationmodel.ui.ApplicationModelUIStateModel;
import com.talnoro.ghTester.component.model.ComponentTreeModel;
import com.talnoro.ghTester.component.model.filters.FilterModel;
import com.talnoro.ghTester.component.model.filters.FilterModelFactory;
import com.talnoro.ghTester.component.ui.IComponentNode;
import com.talnoro.ghTester.component.ui.ResourceSelector;
import com.talnoro.ghTester.domainmodel.model.DomainModelManager;
import com.talnoro.ghTester.domainmodel.utils.LogicalComponentUtils;
import com.talnoro.ghTester.editableresources.model.EditableResourceManagerUtils;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.recordingstudio.model.OperationMonitorFactory;
import com.talnoro.ghTester.recordingstudio.model.monitor.MonitorStateModel;
import com.talnoro.ghTester.recordingstudio.ui.monitorconfigview.dependencies.DependenciesDialog;
import com.talnoro.interactiveguides.GuideContext;
import com.talnoro.interactiveguides.guideaccessibles.GuideAccessible;
import com.talnoro.interactiveguides.guideaccessibles.GuideAccessibles;
import com.talnoro.interactiveguides.ui.GuideComponent;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.jidesoft.swing.JideToggleButton;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractAction;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.viewers.IStructuredSelection;

/**
 * An action for adding recordable resources to the Monitors view.
 *
 */
public class AddMonitorsAction extends WorkbenchAction {

	/**
	 * Receives every added ID, both the selected items and any dependencies picked in
	 * DependenciesDialog.
	 */
	private final MonitorStateModel m_model;

	/**
	 * Default icon for operation resources; used as the selector's icon and on the operations
	 * toggle button.
	 */
	private static final String ICON_PATH = EditableResourceManagerUtils.getDefaultIconURL( "operation_resource" );

	public AddMonitorsAction(IWorkbenchWindow workbenchWindow, MonitorStateModel model) {
		super(workbenchWindow);
		m_model = model;

		setText(GHMessages.AddMonitorsAction_addMonitor);
		setToolTipText(GHMessages.AddMonitorsAction_SelectOperation1);
		setImageDescriptor(ImageDescriptor.createFromImage(GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/add.png").getImage()));
		setEnabled(true);
		setDescription(GHMessages.AddMonitorsAction_SelectOperation2);
		setStyle(AS_PUSH_BUTTON);

		// perform passes this name to GuideComponent.resolveGuideContext to find a guide context
		// when none is given.
		setGuideAccessibleName( "addmonitors" );
	}

	@Override
	public void run() {
		// Both entry points ignore their event and call perform with no guide context, which
		// perform then tries to resolve.
		runWithEvent(null);
	}

	@Override
	public void runWithEvent(ActionEvent arg0) {
		perform( null );
	}

	@Override
    public void perform( GuideContext context ) {
		ResourceSelector dialog = X_createDialog();

		// A null context is looked up from this action's guide accessible name; if it is still
		// null, the dialog runs without a guide model.
		context = GuideComponent.resolveGuideContext(context, this, getGuideAccessibleName());
		if (context != null) {
			dialog.setGuideModel(context.getGuideModel());
		}

		dialog.enableGuideAccessibleRegistration();

		dialog.setVisible(true);

		// this will stall until user selects or cancels
		if (!dialog.wasCancelled()) {
			IStructuredSelection selectedNodes = dialog.getSelection();
			// Dependencies go into the model before the selected nodes themselves, and the
			// selection comes back unchanged.
			selectedNodes = X_selectDependencies(selectedNodes);
			X_updateMonitors(selectedNodes);

			if (context != null) {
				// An empty selection returns nothing to the guide; otherwise only the first
				// selected node's ID is returned, even when several were chosen.
				if (!selectedNodes.isEmpty()) {
					IComponentNode firstElement = (IComponentNode) selectedNodes.getFirstElement();
					context.setReturnValue(firstElement.getID());
				}
			}
		}
	}

	/**
	 * Adds the IDs in selection order; the cast requires every selected element to be an
	 * IComponentNode.
	 */
	private void X_updateMonitors(IStructuredSelection selectedNodes) {
		@SuppressWarnings("unchecked")
		List<IComponentNode> l = (List<IComponentNode>) selectedNodes.toList();
		for ( IComponentNode node : l ) {
			m_model.add(node.getID());
		}
	}

	/**
	 * Only a selection of exactly one node prompts for dependencies; a null selection, or one with
	 * zero or several nodes, passes through and nothing extra is added. Each ID chosen in
	 * DependenciesDialog goes straight into the monitor model.
	 */
	private IStructuredSelection X_selectDependencies(IStructuredSelection selectedNodes) {
		if (selectedNodes != null && selectedNodes.size() == 1) {
			IComponentNode node = (IComponentNode) selectedNodes.getFirstElement();
			Set<String> selectedDependencies = DependenciesDialog.selectDependencies(getWorkbenchWindow(), node.getID());
			for (String id : selectedDependencies ) {
					m_model.add(id);
			}
			return selectedNodes;
		}
		return selectedNodes;
	}

	private ResourceSelector X_createDialog() {
		IWorkbenchWindow window = getWorkbenchWindow();
		// The active page's input supplies the workspace, the unfiltered component tree and the UI
		// state model through getAdapter.
		IAdaptable input = window.getActivePage().getInput();
		GHTesterWorkspace workspace = input.getAdapter(GHTesterWorkspace.class);
		ComponentTreeModel unfilteredModel = input.getAdapter(ComponentTreeModel.class);
		ApplicationModelUIStateModel stateModel = input.getAdapter(ApplicationModelUIStateModel.class);

		// Starts with both operations and other resources shown, matching the two toggle buttons
		// that X_appendToolBar sets to selected.
		final MonitorableFilter filter = new MonitorableFilter();

		ResourceSelector.Builder builder = new ResourceSelector.Builder(window.getFrame(), workspace.getProject(), unfilteredModel);
		// Multiple selection is allowed, and selectable types are limited to the factory's
		// monitorable types, while the filters decide which tree nodes appear.
		builder.stateModel(stateModel).filters(X_createFilters(workspace, filter.getPhysicalTypes())).selectionSingle(false).icon( ICON_PATH ).selectableTypes(OperationMonitorFactory.getInstance().getMonitorableTypes());

		final ResourceSelector rs = builder.build();

		// The toolbar buttons are added after build because they need the built selector to push
		// new filters into.
		X_appendToolBar(input, workspace, rs, filter);

		return rs;
	}

	/**
	 * Returns a fresh list on each call: a root filter on the logical application model root, then
	 * a filter keeping logical items bound to the given types. The type set is captured when the
	 * filter is made, so a change to MonitorableFilter only takes effect through a new list.
	 */
	private List<FilterModel> X_createFilters(GHTesterWorkspace workspace, Set<String> types) {
		List<FilterModel> filters = new ArrayList<>();
		filters.add(FilterModelFactory.createRootFilter(ApplicationModelRoot.LOGICAL.getRootID()));
		filters.add( new CustomLogicalItemsBoundToPhysicalTypesFilterModel(workspace.getProject(), true, types ));
		return filters;
	}

	private void X_appendToolBar(IAdaptable input, final GHTesterWorkspace workspace, final ResourceSelector resourceSelector, final MonitorableFilter filter) {

		// Each toggle sets one flag on the shared filter, recomputes the type set, replaces the
		// selector's filters and then updates its own tooltip to match the new state.
		JideToggleButton operation = new JideToggleButton(new AbstractAction(null, GeneralGUIUtils.getIcon(ICON_PATH)) {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				JideToggleButton button = (JideToggleButton) e.getSource();
				filter.setShowOperations(button.isSelected());
				resourceSelector.setFilters(X_createFilters(workspace, filter.getPhysicalTypes()));

				setOperationTooltip(button);
			}

		});

		// Selected at start to match MonitorableFilter's defaults; the tooltip is then set
		// directly to match that state.
		operation.setSelected( true );

		setOperationTooltip(operation);

		GuideAccessibles.setGuideAccessible(operation, "operation", new GuideAccessible(operation));

		JideToggleButton resources = new JideToggleButton(new AbstractAction(null, GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/rubixcube.png")) {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				JideToggleButton button = (JideToggleButton) e.getSource();
				filter.setShowResources(button.isSelected());
				resourceSelector.setFilters(X_createFilters(workspace, filter.getPhysicalTypes()));

				setRecordableTooltip(button);
			}
		});

		GuideAccessibles.setGuideAccessible(resources, "resources", new GuideAccessible(resources));

		resources.setSelected(true);

		setRecordableTooltip(resources);

		resourceSelector.getToolbar().addSeparator();
		resourceSelector.getToolbar().add(operation);
		resourceSelector.getToolbar().add(resources);
	}

	/**
	 * A selected button shows the hide text, since clicking it would hide operations; an
	 * unselected one shows the show text.
	 */
	private void setOperationTooltip(JideToggleButton button) {
		if (button.isSelected()) {
			button.setToolTipText(GHMessages.AddMonitorsAction_hideOperations);
		} else {
			button.setToolTipText(GHMessages.AddMonitorsAction_showOperations);
		}
	}

	private void setRecordableTooltip(JideToggleButton button) {
		if (button.isSelected()) {
			button.setToolTipText(GHMessages.AddMonitorsAction_hideRecordable);
		} else {
			button.setToolTipText(GHMessages.AddMonitorsAction_showRecordable);
		}
	}

	/**
	 * Holds the two toggle flags and turns them into the set of physical types the tree filter
	 * accepts.
	 */
	private class MonitorableFilter {
		private boolean m_showOperations = true;
		private boolean m_showResources = true;

		/**
		 * Example: if the monitorable types are operation_resource plus two others, both flags on
		 * give all three types. Resources off gives only operation_resource, and operations off
		 * gives the two others. Both off give an empty set, against which the tree filter matches
		 * nothing.
		 */
		public Set<String> getPhysicalTypes(){
			Set<String> set = new HashSet<>();
			if (m_showResources ) {
				set.addAll(OperationMonitorFactory.getInstance().getMonitorableTypes());
				set.remove("operation_resource"); // Resource show/hide toggle hides all non operation resources
			}
			if (m_showOperations) {
				set.add("operation_resource");
			}
			return set;
		}

		public void setShowOperations(boolean showOperations) {
			m_showOperations = showOperations;
		}

		public void setShowResources(boolean showResources) {
			m_showResources = showResources;
		}
	}

	/**
	 * Custom filter model for showing logical items bound to a given set of
	 * physical types.
	 */
	private class CustomLogicalItemsBoundToPhysicalTypesFilterModel extends FilterModel {

		private final Project m_project;
		/**
		 * Physical types an item must resolve to, directly or through a descendant, to stay
		 * visible.
		 */
		private final Set<String> m_physicalTypes;

		public CustomLogicalItemsBoundToPhysicalTypesFilterModel(Project project, boolean mustVerify, Set<String> physicalTypes) {
			super(null);
			m_project = project;
			m_physicalTypes = physicalTypes;
		}

		@Override
		public boolean validFilteredChild(IComponentNode parent, IComponentNode child) {
			// A child is kept only if it is a grouping resource or a logical type, and it or one
			// of its descendants resolves to one of the physical types. All other nodes are
			// rejected, and every node is rejected when the type set is null.
			if ( m_physicalTypes != null && (child.getType().equals( "grouping_resource" ) || DomainModelManager.getInstance().isLogicalType( child.getType() )) ) {
				return isInDependencyHierarchy(child);
			} else {
				return false;
			}
		}

		/**
		 * Depth-first search that stops at the first match: a grouping node is kept if any node
		 * below it, at any depth, has a logical item type in the set. A null node counts as no
		 * match.
		 */
		private boolean isInDependencyHierarchy(IComponentNode node){
			if ( node == null) {
				return false;
			}
			// The type is resolved through the project from the node ID, not read from
			// node.getType().
			String type = LogicalComponentUtils.getLogicalItemType(node.getID(), m_project);
			if (m_physicalTypes.contains(type)) {
				return true;
			}
			for (IComponentNode child : node.getChildren()) {
				if (isInDependencyHierarchy(child)) {
					return true;
				}
			}
			return false;
		}
	}
}
