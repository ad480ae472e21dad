/*
 * Builds a Swing panel in which the user ticks components of the workspace component tree, limited
 * to a given set of IDs, and then reads back the ticked IDs. The tree's model is the active page
 * input's ComponentTreeModel wrapped with a logical-root filter and the nested
 * DependenciesFilterModel. That filter shows only paths leading to an ID in the set and treats
 * those IDs as the leaves. Four shared Action objects drive both the toolbar and the right-click
 * popup, and any tree selection or check change re-runs X_buttonStateChanged to enable or disable
 * them. getSelection walks the checked state down from the root, while refreshTree swaps in a new
 * filtered model and clears all checks.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorconfigview.dependencies;

import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.find.CloseableFinderPanel;
import com.talnoro.ghTester.applicationmodel.ApplicationModelRoot;
import com.talnoro.ghTester.applicationmodel.ui.ApplicationModelUIStateModel;
import com.talnoro.ghTester.component.model.ComponentTreeModel;
import com.talnoro.ghTester.component.model.filters.FilterModel;
import com.talnoro.ghTester.component.model.filters.FilterModelFactory;
import com.talnoro.ghTester.component.ui.ComponentTreeRenderer;
import com.talnoro.ghTester.component.ui.ComponentTreeSearchSource;
import com.talnoro.ghTester.component.ui.ComponentTreeUtils;
import com.talnoro.ghTester.component.ui.IComponentNode;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

import org.eclipse.core.runtime.IAdaptable;

/**
 * The dependencies panel allows the user to select a number of options from a
 * particular component in the component model.  
 */
public class BaseDependenciesPanel {

	/**
	 * Classpath image paths for the four actions, loaded through GeneralGUIUtils.getIcon when
	 * X_createActions runs.
	 */
	private static final String CHECKSELECTED_ICON = "com/talnoro/ghTester/images/checkSelected16.png";
	private static final String UNCHECKSELECTED_ICON = "com/talnoro/ghTester/images/uncheckSelected16.png";
	private static String CHECKALL_ICON = "com/talnoro/ghTester/images/checkAll16.png";
	private static String UNCHECKALL_ICON = "com/talnoro/ghTester/images/uncheckAll16.png";


	/**
	 * Outer container returned by getComponent: the toolbar sits in NORTH and the scrolled tree in
	 * CENTER, and the finder panel is attached to it too.
	 */
	private final JPanel m_panel = new JPanel(new BorderLayout());
	/**
	 * Created once in X_createTree; refreshTree replaces only its model, so the listeners added
	 * there stay attached.
	 */
	private CheckBoxComponentTree m_tree;
	private final IWorkbenchWindow m_window;

	/**
	 * Each action is a single instance shared by the toolbar and every popup menu, so enabling it
	 * in X_buttonStateChanged updates both places.
	 */
	private Action m_checkAllAction;
	private Action m_uncheckAllAction;
	private Action m_checkSelectedAction;
	private Action m_uncheckSelectedAction;

	private JToolBar m_toolbar;


	/**
	 * Builds the whole UI at once, so the window must already have an active page whose input
	 * adapts to GHTesterWorkspace and ComponentTreeModel.
	 */
	public BaseDependenciesPanel( IWorkbenchWindow window, Set<String> dependencies ) {

		m_window = window;
		initUI(dependencies);
	}

	/**
	 * Returns the selection the user has chosen from dependencies
	 * @return a set of IDs that represent the selection made by the user
	 */
	public Collection< ? extends String> getSelection() {
		final Set<String> selection = new HashSet<String>();
		// Starts at the model root; a checked subtree contributes only its topmost checked ID (see
		// getSelectedNodesRecursively).
		getSelectedNodesRecursively(selection, m_tree.getModel().getRootComponent());
		return selection;
	}

	/**
	 * Refreshes the tree with the specified dependencies set
	 * @param dependencies
	 */
	public void refreshTree(Set<String> dependencies){
		m_tree.setModel(X_createModel(dependencies));
		// A fresh model starts with every leaf unchecked, so ticks made for the previous
		// dependency set are not carried over.
		m_tree.checkAllLeaves(m_tree.getModel().getRootComponent(), false);
		GeneralGUIUtils.expandAllNodes(m_tree);
	}

	/**
	 * Builds a new filtered view on each call: the workspace tree is first cut to the logical
	 * application-model root, then to nodes on a path toward one of the dependency IDs.
	 */
	private ComponentTreeModel X_createModel(Set<String> dependencies ) {
		final IAdaptable input = m_window.getActivePage().getInput();

		final List<FilterModel> filters = new ArrayList<FilterModel>();
		filters.add(FilterModelFactory.createRootFilter(ApplicationModelRoot.LOGICAL.getRootID()));
		filters.add(new DependenciesFilterModel(input, dependencies));
		final ComponentTreeModel model = ComponentTreeUtils.wrapModels(
				input.getAdapter(ComponentTreeModel.class), filters);

		return model;
	}
	
	public CheckBoxComponentTree getTree(){
		return m_tree;
	}

	
	private void initUI(Set<String> dependencies)	{
		// Actions must exist before createToolBar runs, because the toolbar adds the action fields
		// directly; the tree comes last because X_createTree ends by calling X_buttonStateChanged,
		// which touches both the tree and the actions.
		X_createActions();


		m_toolbar = createToolBar();

		m_panel.add(m_toolbar, BorderLayout.NORTH);

		X_createTree(dependencies);
	}

	private void X_createTree(Set<String> dependencies)	{
		final IAdaptable input = m_window.getActivePage().getInput();

		final GHTesterWorkspace workspace = input.getAdapter(GHTesterWorkspace.class);


		m_tree = new CheckBoxComponentTree(
				m_window.getActivePage(),
				workspace.getWorkspaceTaskContext(),
				workspace.getProject(),
				X_createModel(dependencies),
				input.getAdapter(ApplicationModelUIStateModel.class),
				null, 
				new ComponentTreeRenderer(workspace.getProject()));

		GeneralGUIUtils.expandAllNodes(m_tree);

		// The popup check runs on both press and release because Swing platforms differ in which
		// of the two events reports isPopupTrigger.
		m_tree.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(final MouseEvent e) { maybeShowPopup(e); }

			@Override
			public void mouseReleased(final MouseEvent e) { maybeShowPopup(e); }

			private void maybeShowPopup(final MouseEvent e) {
				if (e.isPopupTrigger()) {
					// A new menu is built for each trigger, but from the same shared actions, so
					// it shows their current enabled state.
					final JPopupMenu popup = createPopupMenu();
					popup.show(e.getComponent(), e.getX(), e.getY());
				}
			}
		});
		m_panel.add(new JScrollPane(m_tree), BorderLayout.CENTER);

		// Allow searching
		new CloseableFinderPanel(m_panel, m_panel, new ComponentTreeSearchSource(m_tree,  workspace.getProject().getApplicationModel()));

		// Any check toggle or selection change re-evaluates which actions are enabled, and the
		// direct call below sets the initial state.
		m_tree.addCheckedStateChangedListener(X_createCheckedStateChangedListener());
		m_tree.getSelectionModel().addTreeSelectionListener(X_createTreeSelectionListener());
		X_buttonStateChanged();
	}

	private TreeSelectionListener X_createTreeSelectionListener() {
		return new TreeSelectionListener() {

			@Override
			public void valueChanged(final TreeSelectionEvent e) {
				X_buttonStateChanged();
			}
		};
	}

	private CheckedStateChangedListener X_createCheckedStateChangedListener() {
		return new CheckedStateChangedListener() {

			@Override
			public void stateChanged(final IComponentNode node, final boolean newValue) {
				X_buttonStateChanged();
			}
		};
	}

	/**
	 * The all-actions are enabled when the root has at least one child, and the selected-actions
	 * when the tree has any selection. For example, with leaves present but nothing selected, both
	 * all-actions are on and both selected-actions are off.
	 */
	private void X_buttonStateChanged() {
		boolean allState = false;
		boolean selectedState = false;

		selectedState = !m_tree.isSelectionEmpty();
		if (m_tree.getModel().getRootComponent() != null) {
			allState = m_tree.getModel().getRootComponent().getChildren().size() > 0;
		}
		m_checkAllAction.setEnabled(allState);
		m_uncheckAllAction.setEnabled(allState);
		m_checkSelectedAction.setEnabled(selectedState);
		m_uncheckSelectedAction.setEnabled(selectedState);
	}


	private void X_createActions() {
		m_checkAllAction = new AbstractAction(GHMessages.BaseDependenciesPanel_includeAll, GeneralGUIUtils.getIcon(CHECKALL_ICON)) {
			@Override
			public void actionPerformed(final ActionEvent e) {
				m_tree.checkAllLeaves(m_tree.getModel().getRootComponent(), true);
			}
		};
		m_checkAllAction.putValue(Action.SHORT_DESCRIPTION, GHMessages.BaseDependenciesPanel_includeAllReference);

		m_uncheckAllAction = new AbstractAction(GHMessages.BaseDependenciesPanel_excludeAll, GeneralGUIUtils.getIcon(UNCHECKALL_ICON)) {
			@Override
			public void actionPerformed(final ActionEvent e) {
				m_tree.checkAllLeaves(m_tree.getModel().getRootComponent(), false);
			}
		};
		m_uncheckAllAction.putValue(Action.SHORT_DESCRIPTION, GHMessages.BaseDependenciesPanel_excludeAllReferences);

		m_checkSelectedAction = new AbstractAction(GHMessages.BaseDependenciesPanel_includeSelected, GeneralGUIUtils.getIcon(CHECKSELECTED_ICON)) {
			@Override
			public void actionPerformed(final ActionEvent e) {
				X_checkSelectedPaths(true);
			}
		};
		m_checkSelectedAction.putValue(Action.SHORT_DESCRIPTION, GHMessages.BaseDependenciesPanel_includeAllSelectedRef);

		m_uncheckSelectedAction = new AbstractAction(GHMessages.BaseDependenciesPanel_excludeSelected, GeneralGUIUtils.getIcon(UNCHECKSELECTED_ICON)) {
			@Override
			public void actionPerformed(final ActionEvent e) {
				X_checkSelectedPaths(false);
			}
		};
		m_uncheckSelectedAction.putValue(Action.SHORT_DESCRIPTION, GHMessages.BaseDependenciesPanel_excludeAllSelectedReferences);
	}

	/**
	 * Depth-first walk: a checked node adds its own ID and its children are not visited, while an
	 * unchecked node defers to its children. Example: root unchecked, A checked with children B
	 * and C, and D unchecked with checked child E gives {A, E}. A null node adds nothing.
	 */
	private void getSelectedNodesRecursively(Set<String> list, final IComponentNode node ) {
		if (node != null) {
			if (node.isChecked()) {
				list.add(node.getID());
			} else {
				for (final IComponentNode element : node.getChildren()) {
					getSelectedNodesRecursively(list, element);
				}
			}
		}		
	}

	/**
	 * Sets the state for all of the selected paths. Only leaf nodes accepted
	 * by the filter model whose state differs are changed.
	 * @param state the state to set checkboxes to
	 */
	private void X_checkSelectedPaths(final boolean state) {
		// These actions are enabled only while the tree selection is non-empty, as set by
		// X_buttonStateChanged.
		final TreePath[] paths = m_tree.getSelectionPaths();

		X_checkSelectedPaths(paths, state);
	}

	private void X_checkSelectedPaths(final TreePath[] paths, final boolean state) {
		for (final TreePath path : paths) {
			final IComponentNode node = (IComponentNode) path.getLastPathComponent();
			// A node is toggled only if the model reports it as a leaf (a dependency ID), its
			// check differs from state, and the filter still accepts it under its parent; folders
			// and nodes that already match are skipped. The cast requires the wrapped model to be
			// a FilterModel.
			if (m_tree.getModel().isLeafComponent(node) && state != node.isChecked() 
					&& ((FilterModel)m_tree.getModel()).validFilteredChild(node.getParent(), node)) {
				m_tree.setChecked(node, state);
			}
		}
	}
	/**
	 * Gets the visual Dependencies Panel
	 * @return the component to render this
	 */
	public Component getComponent() {
		return m_panel;
	}

	/**
	 * Overridable; initUI calls it only after X_createActions, so an override can use the action
	 * fields.
	 */
	protected JToolBar createToolBar() {
		final JToolBar tb = new JToolBar();
		tb.add(m_checkAllAction);
		tb.add(m_uncheckAllAction);
		tb.addSeparator();
		tb.add(m_checkSelectedAction);
		tb.add(m_uncheckSelectedAction);

		return tb;
	}

	/**
	 * Overridable; called on each popup trigger with the same shared actions the toolbar holds.
	 */
	protected JPopupMenu createPopupMenu() {
		final JPopupMenu menu = new JPopupMenu();
		menu.add(m_checkAllAction);
		menu.add(m_uncheckAllAction);
		menu.addSeparator();
		menu.add(m_checkSelectedAction);
		menu.add(m_uncheckSelectedAction);

		return menu;
	}

	/** 
	 * This Filter model allow us to constrain what is shown in the
	 * tree on the dialog. 
	 */
	private static class DependenciesFilterModel extends FilterModel
	{
		/**
		 * The IDs the tree is narrowed to, kept by reference to the caller's set.
		 */
		Set<String> m_dependencies;

		public DependenciesFilterModel(final IAdaptable input, Set<String> dependencies)
		{
			m_dependencies = dependencies;

		}

		/**
		 * Rejects every child of a dependency node, so dependencies appear as leaves with nothing
		 * below them; otherwise it keeps a child only if the child or one of its descendants is a
		 * dependency. Example with set {S} and chain R > F > S > O: F is kept (descendant S), S is
		 * kept (itself) and O is dropped (parent S).
		 */
		@Override
		public boolean validFilteredChild(final IComponentNode parent, final IComponentNode child)
		{
			if (parent != null && m_dependencies.contains( parent.getID() )) {
				return false;
			}
			else return isInDependencyHierarchy(child);
		}

		/**
		 * Depth-first search that returns on the first match; a null node gives false.
		 */
		private boolean isInDependencyHierarchy(final IComponentNode node) {
			if (node == null) {
				return false;
			} else if( m_dependencies.contains( node.getID() )) {
				return true;
			} else {
				for(final IComponentNode child : node.getChildren()) {
					if(isInDependencyHierarchy(child)) {
						return true;
					}
				}
			}
			return false;
		}

		/**
		 * Only dependency IDs count as leaves, and X_checkSelectedPaths relies on this to decide
		 * which nodes it may toggle.
		 */
		@Override
		public boolean isLeafComponent(final IComponentNode node) {
			return m_dependencies.contains( node.getID() );
		}
	};


}
