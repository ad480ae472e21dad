/*
 * Builds a Swing panel that shows a component tree in a scroll pane, with an expand/collapse
 * toolbar above it and, optionally, a resource-selection option panel, and tells listeners whether
 * the current tree selection is valid. The nested Builder collects the settings, and the private
 * constructor reads them in a fixed order: selection strategy, tree and filter list, layout,
 * finder action, filtering, selection mode, then listeners. Filtering first unwraps and disposes
 * the filter models stacked on the tree's unfiltered model, then wraps the m_filters list around
 * it. When options are shown, an option-specific filter is added on top. Tree selection changes
 * re-run the validity check, and option changes trigger a new filtering pass that restores the
 * previous selection.
 */
package com.talnoro.ghTester.component.ui;

import com.talnoro.eclipse.jface.action.Action;
import com.talnoro.eclipse.ui.PlatformUI;
import com.talnoro.eclipse.ui.actions.CollapseAction;
import com.talnoro.eclipse.ui.actions.ExpandAction;
import com.talnoro.find.ShowFinderPanelAction;
import com.talnoro.ghTester.applicationmodel.ApplicationModelRoot;
import com.talnoro.ghTester.applicationmodel.ui.ApplicationModelUIStateModel;
import com.talnoro.ghTester.component.model.ComponentTreeModel;
import com.talnoro.ghTester.component.model.filters.BranchRemovingFilterModel;
import com.talnoro.ghTester.component.model.filters.FilterModel;
import com.talnoro.ghTester.component.model.filters.FilterModelFactory;
import com.talnoro.ghTester.component.model.filters.RootFilterModel;
import com.talnoro.ghTester.gui.resourceselection.RSOFactory;
import com.talnoro.ghTester.gui.resourceselection.ResourceLabel;
import com.talnoro.ghTester.gui.resourceselection.ResourceSelectionConstants;
import com.talnoro.ghTester.gui.resourceselection.ResourceSelectionOptionPanel;
import com.talnoro.ghTester.gui.resourceselection.ResourceSelectionOptionPanelListener;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.interactiveguides.guideaccessibles.GuideAccessible;
import com.talnoro.interactiveguides.guideaccessibles.GuideAccessibles;
import com.talnoro.utils.genericGUI.KeyUtils;
import com.jidesoft.action.CommandBar;
import com.jidesoft.swing.JideButton;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreeCellRenderer;

import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.IStructuredSelection;

/**
 * A panel for selecting components.
 */
public class ResourceSelectorInlinePanel extends JPanel implements ResourceSelectionOptionPanelListener {

	/**
	 * Passed to RSOFactory as the reference when options are shown; otherwise it is not read.
	 */
	private final String m_referenceID;
	private final Project m_project;
	/**
	 * Decides node validity for isValidSelection and is handed to ComponentTreeUtils when
	 * setSelection locates a node.
	 */
	private final ValidSelectionStrategy m_selectionStrat;
	/**
	 * Controls whether the option panel is built and whether X_applyFilters adds the option
	 * filter; m_optionPanel is only created when this is true.
	 */
	private final boolean m_showOptions;
	private ResourceSelectionOptionPanel m_optionPanel;
	private JTextField m_nameTF;
	/**
	 * Created lazily by getToolbar, which X_buildTopPanel calls during construction.
	 */
	private CommandBar m_toolbar;
	private final ComponentTree m_tree;
	/**
	 * Ordered filter chain wrapped around the unfiltered model; with a physical root, index 0
	 * holds the root filter, and with selectable types, the last entry is a branch-removing
	 * filter.
	 */
	private List<FilterModel> m_filters;
	/**
	 * Option from the builder; setFilters reapplies with this value, because selectionChanged does
	 * not update it.
	 */
	private final int m_option;
	private final Collection<ResourceSelectorToolbarContributionFactory> m_toolbarContributions;
	private final ShowFinderPanelAction m_finderPanelAction;
	/**
	 * Copy-on-write so a listener can add or remove listeners while X_buildState is iterating.
	 */
	private final List<StateChangeListener> stateChangeListeners = new CopyOnWriteArrayList<>();

	/**
	 * Order matters: m_tree and m_selectionStrat must exist before X_buildComponents (the toolbar
	 * binds actions to the tree), findPanel must exist before the finder action, and that action
	 * must exist before X_setActions registers it.
	 */
	private ResourceSelectorInlinePanel(final Builder builder) {
		m_project = builder.m_project;
		m_showOptions = builder.m_options;
		m_referenceID = builder.m_reference;
		m_option = builder.m_option;
		m_toolbarContributions = builder.m_toolbarExtensions;
		// Without an explicit strategy, validity is decided by the builder's selectable types,
		// which may be null.
		m_selectionStrat = builder.m_selStrat != null ? builder.m_selStrat : X_createTypesSelectionStrat(builder.m_selectableTypes);
		m_tree = X_buildTree(builder);

		JPanel findPanel = X_buildComponents(builder);

		this.m_finderPanelAction = new ShowFinderPanelAction(
				findPanel,
				new ComponentTreeSearchSource(
						this.m_tree, builder.m_project.getApplicationModel()));

		// Runs after X_buildTree, which has filled m_filters, so the first model the tree shows is
		// already filtered.
		X_applyFilters(builder.m_option);
		X_setSelection(builder);

		X_setActions(findPanel);
		X_buildState();
	}

	/**
	 * Casts whatever the tree's selection provider returns; callers rely on it being a structured
	 * selection.
	 */
	public IStructuredSelection getSelection() {
		return (IStructuredSelection) m_tree.getSelectionProvider().getSelection();
	}

	/**
	 * Checks the selected entry in are valid.
	 *
	 * @return
	 * 		<code>true</code> if all of the selected entries in the tree are valid
	 * 		according to the current selection strategy. Return <code>false</code>
	 * 		if there are no entries selected.
	 */
	public boolean isValidSelection() {
		// Returns false at the first invalid node; for example, with two selected nodes where only
		// the second fails the strategy, the result is false.
		for(final Object selectedNode : getSelection().toList()) {
			if (!m_selectionStrat.isValidSelection((IComponentNode)selectedNode)) {
				return false;
			}
		}

		// An empty selection skips the loop, so this line is what makes an empty selection
		// invalid.
		return !getSelection().isEmpty();
	}

	public void addStateChangeListener(final StateChangeListener listener) {
		stateChangeListeners.add(listener);
	}

	/**
	 * Removes from the same listener list that addStateChangeListener fills.
	 */
	public void removeSelectionListener(final StateChangeListener listener) {
		stateChangeListeners.remove(listener);
	}

	public String getNameText() {
		// could be null if the name text field was not created
		return m_nameTF != null ? m_nameTF.getText() : null;
	}

	public ComponentTree getTree() {
		return m_tree;
	}

	/**
	 * Built only on the first call; later calls return the same bar.
	 */
	public CommandBar getToolbar() {
		if (m_toolbar == null) {
			m_toolbar = new CommandBar();
			GuideAccessibles.setGuideAccessibleContainerName(m_toolbar, "toolbar");

			final Action expandAction = new ExpandAction(m_tree);
			// The button's icon is created from the action's image descriptor, and clicks are
			// forwarded to the action with the Swing event.
			final JideButton expandButton = new JideButton(new ImageIcon(expandAction.getImageDescriptor().createImage()));
			expandButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					expandAction.runWithEvent(e);
				}
			});
			// Mirrors the action's "enabled" property onto the button, so the button follows the
			// tree state the action tracks.
			expandAction.addPropertyChangeListener(new IPropertyChangeListener() {
				@Override
				public void propertyChange(final PropertyChangeEvent event) {
					if (event.getProperty().equals("enabled")) {
						expandButton.setEnabled(expandAction.isEnabled());
					}
				}

			});
			// Registers the button for interactive guides under the name "expand", tied to the
			// same action.
			final GuideAccessible expandAccessible = new GuideAccessible(expandButton);
			expandAccessible.setAction(expandAction);
			GuideAccessibles.setGuideAccessible(expandButton, "expand", expandAccessible);

			final Action collapseAction = new CollapseAction(m_tree);
			final JideButton collapseButton = new JideButton(new ImageIcon(collapseAction.getImageDescriptor().createImage()));
			collapseButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					collapseAction.runWithEvent(e);
				}
			});
			collapseAction.addPropertyChangeListener(new IPropertyChangeListener() {
				@Override
				public void propertyChange(final PropertyChangeEvent event) {
					if (event.getProperty().equals("enabled")) {
						collapseButton.setEnabled(collapseAction.isEnabled());
					}
				}

			});
			final GuideAccessible colllapseAccessible = new GuideAccessible(collapseButton);
			colllapseAccessible.setAction(collapseAction);
			GuideAccessibles.setGuideAccessible(collapseButton, "collapse", colllapseAccessible);

			// A separator, then expand and collapse; contributed buttons get a second separator
			// only when at least one factory is present.
			m_toolbar.addSeparator();

			m_toolbar.add(expandButton);
			m_toolbar.add(collapseButton);

			if (m_toolbarContributions != null && !m_toolbarContributions.isEmpty()) {
				m_toolbar.addSeparator();

				for (ResourceSelectorToolbarContributionFactory contributionFactory : m_toolbarContributions) {
					// Each factory builds its action against this tree, so contributed buttons
					// work on the same tree.
					AbstractAction extension = contributionFactory.createAction(m_tree);
					m_toolbar.add(new JideButton(extension));
				}
			}
		}
		return m_toolbar;
	}

	/**
	 * Lays out this panel as one cell that fills both ways and returns the inner panel, which the
	 * finder action uses as its host.
	 */
	private JPanel X_buildComponents(Builder builder) {
		final JPanel findPanel = new JPanel(new BorderLayout());

		findPanel.add(X_createMainPanel(builder), BorderLayout.CENTER);

		// A single cell that fills both directions.
		this.setLayout(new TableLayout(
				new double[][] {{TableLayout.FILL}, {TableLayout.FILL}}
		));


		this.add(findPanel, "0,0");
		return findPanel;
	}

	private JPanel X_createMainPanel(Builder builder) {
		final JPanel main = new JPanel(new BorderLayout());

		main.add(X_buildTopPanel(builder),
		        BorderLayout.NORTH);

		// The tree is wrapped in a scroll pane so large trees scroll inside the panel.
		final JScrollPane scroller = new JScrollPane(m_tree);
		main.add(scroller, BorderLayout.CENTER);
		return main;
	}

	private ComponentTree X_buildTree(Builder builder) {
		final ComponentTreeModel model = builder.m_model;
		final ApplicationModelUIStateModel state = builder.m_state;

		// make a copy of the selectable types
		final List<String> leafTypes = builder.m_selectableTypes != null ? new ArrayList<String>(builder.m_selectableTypes) : null;
		final ComponentTree ret;

		// Without a custom renderer a default ComponentTreeRenderer is used; both branches need an
		// active workbench window and page.
		if (builder.m_renderer == null){
			ret = new ComponentTree(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(), null, m_project, model, state, leafTypes, new ComponentTreeRenderer(m_project));
		}
		else {
			ret = new ComponentTree(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(), null, m_project, model, state, leafTypes, builder.m_renderer);
		}

		// A physical root with a custom renderer replaces that renderer with the flagged
		// ComponentTreeRenderer; with no custom renderer the default one stays.
		if (builder.m_physical && builder.m_renderer != null) {
			ret.setCellRenderer(new ComponentTreeRenderer(m_project, true));
		}

		// Copied because the append methods below add to the list, and a list from
		// filters(varargs) is fixed-size and would reject adds.
		m_filters = builder.m_filters != null ? new ArrayList<FilterModel>(builder.m_filters) : new ArrayList<FilterModel>();
		if (builder.m_physical) {
			X_appendRootFilter();
		}

		if (builder.m_selectableTypes != null && !(builder.m_selectableTypes.isEmpty())) {
			X_appendBranchRemovingFilter(builder);
		}

		return ret;
	}

	/**
	 * Keeps the physical root filter at index 0: with an empty list it is added; if index 0 is
	 * already a root filter, it is retargeted only when its root is missing or has a different ID;
	 * otherwise a new one is inserted in front.
	 */
	private void X_appendRootFilter() {
		final String phyiscalID = ApplicationModelRoot.PHYSICAL.getRootID();

		if (m_filters.isEmpty()) {
			m_filters.add(FilterModelFactory.createRootFilter(phyiscalID));
		}
		else {
			FilterModel filterModel = m_filters.get(0);
			if (filterModel instanceof RootFilterModel) {
				RootFilterModel rootModel = (RootFilterModel)filterModel;
				IComponentNode rootNode = rootModel.getRootComponent();
				if (rootNode == null || !rootNode.getID().equals( phyiscalID)) {
					rootModel.setRootID( phyiscalID);
				}
			}
			else {
				// adding the root component filter as the first one
				m_filters.add(0, FilterModelFactory.createRootFilter(phyiscalID));
			}
		}
	}

	private void X_appendBranchRemovingFilter(Builder builder) {
		// Appended only when the list is empty or does not already end with a branch-removing
		// filter, so a builder list ending in one is not given a duplicate.
		if (m_filters.isEmpty() || !(m_filters.get(m_filters.size()-1) instanceof BranchRemovingFilterModel)) {
			m_filters.add(FilterModelFactory.createBranchRemovingFilter(builder.m_selectableTypes));
		}
	}

	private Component X_buildTopPanel(Builder builder) {
		// One filling column; rows are the toolbar, a 5-pixel gap and the option panel in row 2.
		final JPanel ret = new JPanel(new TableLayout(
		        new double[][]{
		                {TableLayout.FILL}, //column
		                {TableLayout.PREFERRED, 5, TableLayout.PREFERRED}}));	//rows
		ret.add(getToolbar(), "0, 0");

		if (m_showOptions){
			m_optionPanel = new ResourceSelectionOptionPanel();
			// Starts the option panel on the builder's option, matching the filtering applied in
			// the constructor.
			m_optionPanel.setResourceSelectionOption(builder.m_option);
			m_optionPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));

			ret.add(m_optionPanel, "0, 2");
		}

		return ret;
	}

	private void X_setActions(JPanel findPanel) {
		// Each tree selection change re-runs the validity check and notifies listeners.
		m_tree.getSelectionModel().addTreeSelectionListener(new TreeSelectionListener() {
			@Override
			public void valueChanged(TreeSelectionEvent e) {
				X_buildState();
			}
		});

		// F combined with the control mask supplied by KeyUtils opens the finder panel.
		final KeyStroke findKeyStroke =
        		KeyStroke.getKeyStroke(
        				KeyEvent.VK_F,
        				KeyUtils.getPortableControlDownMask());

        	m_tree.getActionMap().put("find-resource", m_finderPanelAction);

        	// Bound in WHEN_IN_FOCUSED_WINDOW so the shortcut works while any component in the
        	// window has focus, not only the tree.
        	m_tree.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
        		.put(findKeyStroke, "find-resource");


        // The option panel exists only when options are shown, so the listener is registered only
        // then.
        if (m_showOptions) {
        	m_optionPanel.addResourceSelectionOptionPanelListener(this);
        }
    }

	private void X_setSelection(final Builder builder) {
		// The builder defaults to single selection unless selectionSingle(false) was called.
		ComponentTreeUtils.setSingleSelection(m_tree, builder.m_selSingle);
	}

	public void setSelection(String selection) {
		// A null argument selects the root of the tree's current model.
		final String selection1 = selection == null ? X_getRootID() : selection;
		ComponentTreeUtils.setSelectionLocation(m_tree, m_selectionStrat, selection1);
	}

	private ValidSelectionStrategy X_createTypesSelectionStrat(Set<String> m_selectableTypes) {
		return ValidSelectionStrategyFactory.createTypeValidSelectionStrategy(m_selectableTypes);
	}

	/**
	 * Takes the root of the current, possibly filtered, model and expects it to be a component
	 * node.
	 */
	private String X_getRootID() {
		ComponentTreeModel model = m_tree.getModel();
		IComponentNode root = (IComponentNode)model.getRoot();
		return root.getID();
	}

	private void X_buildState() {
		// Computed once and then passed unchanged to every listener.
		final boolean isValid = isValidSelection();
		for (StateChangeListener l : stateChangeListeners) {
			l.stateChanged(isValid);
		}
    }

	@Override
	public void selectionChanged(int resourceSelectionOption) {
		// Captured before refiltering, because the tree's model is replaced below; the nodes are
		// then reselected by ID in the new model.
		final IStructuredSelection selectedNodes  = getSelection();

		switch (resourceSelectionOption) {
		case ResourceSelectionConstants.DIRECTLY_REFERENCED_RSO:
			X_applyFilters(ResourceSelectionConstants.DIRECTLY_REFERENCED_RSO);
			break;
		case ResourceSelectionConstants.DIRECTLY_REFERENCED_AND_INHERITED_RSO:
			X_applyFilters(ResourceSelectionConstants.DIRECTLY_REFERENCED_AND_INHERITED_RSO);
			break;
		// Only the two referenced options pass through unchanged; every other option value is
		// treated as ALL_RESOURCES_RSO.
		default:
			X_applyFilters(ResourceSelectionConstants.ALL_RESOURCES_RSO);
		}

		if (selectedNodes != null) {
			m_tree.clearSelection();
			for(final Object selectedNode : selectedNodes.toList()) {
				m_tree.setSelectedNode(((IComponentNode)selectedNode).getID(), false);
			}
		}
	}

	/**
	 * Uses the given list as is, without a copy and without adding the root or branch-removing
	 * filters, and reapplies it with the constructor's option.
	 */
	public void setFilters(List<FilterModel> filters) {
		this.m_filters = filters;
		X_applyFilters(this.m_option);
		m_tree.revalidate();
	}

	public void setFinderPanelParent(JComponent panel) {
		m_finderPanelAction.setParentPanel(panel);
	}

	/**
	 * Example: with a chain of option filter, branch filter, root filter and the unfiltered model,
	 * the loop disposes the three filters and stops at the unfiltered model.
	 */
	private void X_applyFilters(final int option) {
		// unwrap and dispose the filter models currently applied to the tree
		ComponentTreeModel currentModel = m_tree.getModel();
		ComponentTreeModel unfilteredModel = m_tree.getUnfilteredModel();
		if (!currentModel.equals(unfilteredModel)) {
			// The unfiltered model is set on the tree first, so the wrapModels call below starts
			// from it.
			m_tree.setModel(unfilteredModel);
			while ( currentModel != null) {
				if (currentModel.equals(unfilteredModel)) {
					currentModel = null;
				}
				else {
					if (currentModel instanceof FilterModel) {
						FilterModel fm = (FilterModel) currentModel;
						currentModel = fm.getModel();
						fm.dispose();
					}
				}
			}
		}
		// Each filter in the list is disposed before being wrapped again.
		if (m_filters != null) {
			for (FilterModel filterModel : m_filters) {
				filterModel.dispose();
			}
		}

		ComponentTreeModel treeModel = ComponentTreeUtils.wrapModels(m_tree.getModel(), m_filters);
		if ( m_showOptions) {
			// When options are shown, the option filter is outermost, wrapping the already
			// filtered model.
			treeModel = RSOFactory.createComponentTreeFilter(option, treeModel, m_project.getApplicationModel(), m_referenceID, m_project.getEditableResourcePropertyCache());
		}
		m_tree.setModel(treeModel);
	}

	public static interface ResourceSelectorToolbarContributionFactory {
		AbstractAction createAction(final ComponentTree parent);
	}

	public static interface StateChangeListener {
		void stateChanged(boolean validSelection);
	}

	/**
	 * Collects settings for the panel; some fields are public and may be set directly as well as
	 * through the chained setters.
	 */
	public static class Builder {
		public Collection<ResourceSelectorToolbarContributionFactory> m_toolbarExtensions;
		private TreeCellRenderer m_renderer;
		public ResourceLabel.RenderingStrategy m_rendering;
		private final Component m_parent;
		public final Project m_project;
		private ComponentTreeModel m_model;
		private boolean m_options;
		private int m_option;
		public boolean m_physical;
		private String m_icon;
		private ApplicationModelUIStateModel m_state;
		public List<FilterModel> m_filters;
		public Set<String> m_selectableTypes;
		public ValidSelectionStrategy m_selStrat;
		public String m_reference;
		private boolean m_selSingle = true;

		/**
		 * Parent and project are checked here; a null model is allowed until build, which rejects
		 * it.
		 */
		public Builder(final Component parent, final Project project, final ComponentTreeModel model) {
			if (parent == null || project== null) {
				throw new IllegalArgumentException("A selection dialog must have a non null\n" +
						"Frame = " + parent + "\n" +
						"Project = " + project + ".");
			}

			this.m_parent = parent;
			this.m_project = project;
			this.m_model = model;
		}

		/**
		 * Replaces the model given to the constructor; unlike the other setters, it does not
		 * return the builder.
		 */
		public void unfilteredModel(ComponentTreeModel unfilteredModel) {
			m_model = unfilteredModel;
		}

		public Builder showOptions(boolean options) {
			this.m_options = options;
			return this;
		}

		public Builder option(int option) {
			this.m_option = option;
			return this;
		}

		public Builder icon(String icon) {
			this.m_icon = icon;
			return this;
		}

		@Deprecated
		public Builder renderer(TreeCellRenderer renderer) {
			this.m_renderer = renderer;
			return this;
		}

		public Builder renderer(ResourceLabel.RenderingStrategy renderer) {
			m_rendering = renderer;
			return this;
		}

		public Builder reference(String refID) {
			this.m_reference = refID;
			return this;
		}

		public Builder stateModel(ApplicationModelUIStateModel state) {
			this.m_state = state;
			return this;
		}

		/**
		 * Stores the fixed-size list from Arrays.asList; the panel copies it before adding root or
		 * branch filters.
		 */
		public Builder filters(FilterModel... filters) {
			this.m_filters = Arrays.asList(filters);
			return this;
		}

		public Builder filters(List<FilterModel> filters) {
			this.m_filters = filters;
			return this;
		}

		public Builder selectableTypes(Set<String> selectableTypes) {
			m_selectableTypes = selectableTypes;
			return this;
		}

		public Builder selectableTypes(String selectableType) {
			// Stores an immutable one-element set.
			m_selectableTypes = Collections.singleton(selectableType);
			return this;
		}

		public Builder physicalRoot(boolean physical) {
			this.m_physical = physical;
			return this;
		}

		public Builder selectionStrategy(ValidSelectionStrategy selectionStrat) {
			m_selStrat = selectionStrat;
			return this;
		}

		public Builder selectionSingle(boolean selSingle) {
			m_selSingle = selSingle;
			return this;
		}

		public Builder toolbarExtensions(final Collection<ResourceSelectorToolbarContributionFactory> toolbarExtensions) {
			this.m_toolbarExtensions = toolbarExtensions;
			return this;
		}

		/**
		 * Runs the same checks as build, but returns false instead of throwing.
		 */
		public boolean canBuild() {
			if (m_parent == null || m_project== null || m_model==null) {
				return false;
			}

			return true;
		}

		public ResourceSelectorInlinePanel build() {
			// Throws for a missing parent, project or model.
			if (m_parent == null || m_project== null || m_model==null) {
				throw new IllegalArgumentException("A selection dialog must have a non null\n" +
						"Frame = " + m_parent + "\n" +
						"Project = " + m_project + "\n" +
						"Tree Model = " + m_model);
			}

			return new ResourceSelectorInlinePanel(this);
		}
	}
}
