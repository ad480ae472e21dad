/*
 * A modal OK/Cancel dialog in which the user picks one or more nodes from a project's component
 * tree, optionally with a name field and a panel of resource-selection options. A Builder gathers
 * the settings and the private constructor reads its fields directly. The constructor builds the
 * tree, lays out the banner, toolbar, options and name field, wraps the tree model in a chain of
 * filter models, selects the initial node, binds keys and then computes whether OK is enabled.
 * After that, each tree selection change rechecks OK through the ValidSelectionStrategy, and each
 * option-panel change rebuilds the filter chain and restores the selection by ID.
 */
package com.talnoro.ghTester.component.ui;

import com.talnoro.eclipse.jface.action.Action;
import com.talnoro.eclipse.ui.PlatformUI;
import com.talnoro.eclipse.ui.actions.CollapseAction;
import com.talnoro.eclipse.ui.actions.ExpandAction;
import com.talnoro.find.ShowFinderPanelAction;
import com.talnoro.ghTester.applicationmodel.ApplicationModelRoot;
import com.talnoro.ghTester.applicationmodel.extensions.ApplicationModelTypeExtensionRegistry;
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
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.interactiveguides.guideaccessibles.GuideAccessible;
import com.talnoro.interactiveguides.guideaccessibles.GuideAccessibles;
import com.talnoro.utils.FileUtilities;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.utils.genericGUI.GHGenericDialog;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.KeyUtils;
import com.talnoro.utils.genericGUI.textfieldvalidation.FileNameOKStrategy;
import com.talnoro.utils.genericGUI.textfieldvalidation.FileNameValidationListener;
import com.talnoro.utils.genericGUI.textfieldvalidation.OKStrategy;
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
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreeCellRenderer;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.IStructuredSelection;

/**
 * Implements the option panel listener so that changes made in the option panel reach
 * selectionChanged, which refilters the tree.
 */
public class ResourceSelector extends GHGenericDialog implements ResourceSelectionOptionPanelListener {
	/**
	 * Creates extra toolbar actions for the selector's tree.
	 */
	public interface ResourceSelectorToolbarContributionFactory {

		/**
		 * Called once per factory, when the toolbar is first built, with this dialog's tree; the
		 * returned action becomes a JideButton placed after the collapse button.
		 */
		AbstractAction createAction(ComponentTree tree);

	}

	/**
	 * Passed, together with the option, to RSOFactory when the option panel is shown; otherwise it
	 * is not read.
	 */
	private final String m_referenceID;

	private final Project m_project;

	/**
	 * Either the builder's strategy or one built from the selectable types; it decides both
	 * whether OK is enabled and whether a double click counts.
	 */
	private final ValidSelectionStrategy m_selectionStrat;

	private final boolean m_showOptions;

	private final boolean m_showNames;

	/**
	 * Created only when m_showOptions is true, and stays null otherwise, so every use is guarded
	 * by that flag.
	 */
	private ResourceSelectionOptionPanel m_optionPanel;

	/**
	 * Created only when m_showNames is true; getNameText and X_buildState rely on that flag or a
	 * null check.
	 */
	private JTextField m_nameTF;


	/**
	 * Built lazily by getToolbar; the constructor's top panel triggers the first call.
	 */
	private CommandBar m_toolbar;

	private final ComponentTree m_tree;

	/**
	 * A private ArrayList copy made in X_buildTree, so root and branch filters can be added;
	 * setFilters later replaces it with the caller's list as is.
	 */
	private List<FilterModel> m_filters;

	private final OKStrategy m_okStrategy;

	/**
	 * The option from the builder; setFilters reapplies this value, while selectionChanged passes
	 * its own argument instead.
	 */
	private final int m_option;

	/**
	 * May be null or empty, in which case getToolbar adds no extra separator or buttons.
	 */
	private final Collection<ResourceSelectorToolbarContributionFactory> m_toolbarContributions;

	/** Necessary to support find... */
	private final ShowFinderPanelAction m_finderPanelAction;

	/**
	 * The order of steps matters: the tree must exist before the panels that embed it and the
	 * toolbar that acts on it; the finder action needs the find panel; filters are applied before
	 * the default selection reads the root of the filtered model; and X_buildState comes last so
	 * OK reflects the initial selection.
	 */
	private ResourceSelector(final Builder builder) {
		super(GeneralGUIUtils.getWindowForParent(builder.m_parent),
				GHMessages.ResourceSelector_select, OK_CANCEL,
				true);
		m_project = builder.m_project;
		m_showNames = builder.m_names;
		m_showOptions = builder.m_options;
		m_referenceID = builder.m_reference;
		m_option = builder.m_option;
		m_toolbarContributions = builder.m_toolbarExtensions;

		m_selectionStrat = builder.m_selStrat != null ? builder.m_selStrat
				: X_createTypesSelectionStrat(builder.m_selectableTypes);

		m_okStrategy = new FileNameOKStrategy();
		m_tree = X_buildTree(builder);
		JPanel findPanel = X_buildComponents(builder);

		// The finder action shows its panel inside findPanel and searches the tree against the
		// project's application model.
		m_finderPanelAction = new ShowFinderPanelAction(findPanel, new ComponentTreeSearchSource(m_tree, m_project.getApplicationModel()));

		X_applyFilters(builder.m_option);
		pack();
		// Keeps the height computed by pack but fixes the width at 480 pixels.
		setSize(480, getHeight());
		setLocationRelativeTo(GeneralGUIUtils.getWindowForParent(getParent()));

		X_setSelection(builder);
		X_setActions(findPanel);
		X_buildState();
	}

	/**
	 * @return the selection of the tree. This can
	 * contain one or more items depending on the option passed into the builder.
	 */
	public IStructuredSelection getSelection() {
		// The elements are treated as IComponentNode elsewhere in this class, as X_buildState and
		// selectionChanged cast them.
		return (IStructuredSelection) m_tree.getSelectionProvider()
				.getSelection();
	}

	/**
	 * This will return null if showNames was set false in the builder.
	 * @return the content of the name field.
	 */
	public String getNameText() {
		return m_nameTF != null ? m_nameTF.getText() : null;
	}

	/**
	 * @return the tree in the tree selector that the user is selecting from.
	 */
	public ComponentTree getTree() {
		return m_tree;
	}

	/**
	 * Each later call returns the same CommandBar. The layout is a separator, expand, collapse,
	 * then optionally a second separator and one button per contribution factory, in the
	 * collection's iteration order.
	 */
	public CommandBar getToolbar() {
		if (m_toolbar == null) {
			m_toolbar = new CommandBar();

			// names the toolbar for the interactive guides
			GuideAccessibles.setGuideAccessibleContainerName(m_toolbar, "toolbar");

			Action expandAction = new ExpandAction(m_tree);
			// The button's icon is created from the action's image descriptor, so the button and
			// the action stay separate objects kept in step by listeners.
			final JideButton expandButton = new JideButton(new ImageIcon(expandAction.getImageDescriptor().createImage()));

			// Clicks are forwarded with the Swing event to runWithEvent, which ties the
			// JFace-style action to the Swing button.
			expandButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					expandAction.runWithEvent(e);
				}
			});

			// pass on state changes to the button if they occur
			expandAction.addPropertyChangeListener(new IPropertyChangeListener() {
				@Override
				public void propertyChange(PropertyChangeEvent event) {
					// Only the "enabled" property is mirrored onto the button; other property
					// changes from the action are ignored.
					if (event.getProperty().equals("enabled")) { //$NON-NLS-1$
						expandButton.setEnabled(expandAction.isEnabled());
					}
				}
			});

			GuideAccessible expandAccessible = new GuideAccessible(expandButton);
			expandAccessible.setAction(expandAction);
			// Registers the button under the name "expand" inside the container named "toolbar",
			// so interactive guides can find it and run its action.
			GuideAccessibles.setGuideAccessible(expandButton, "expand", expandAccessible); //$NON-NLS-1$

			Action collapseAction = new CollapseAction(m_tree);
			final JideButton collapseButton = new JideButton(new ImageIcon(collapseAction.getImageDescriptor().createImage()));

			collapseButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					collapseAction.runWithEvent(e);
				}
			});

			// pass on state changes to the button if they occur
			collapseAction.addPropertyChangeListener(new IPropertyChangeListener() {
				@Override
				public void propertyChange(PropertyChangeEvent event) {
					if (event.getProperty().equals("enabled")) { //$NON-NLS-1$
						collapseButton.setEnabled(collapseAction.isEnabled());
					}
				}
			});

			GuideAccessible colllapseAccessible = new GuideAccessible(collapseButton);
			colllapseAccessible.setAction(collapseAction);
			// Same registration as for the expand button, under the name "collapse".
			GuideAccessibles.setGuideAccessible(collapseButton, "collapse", colllapseAccessible); //$NON-NLS-1$

			m_toolbar.addSeparator();
			m_toolbar.add(expandButton);
			m_toolbar.add(collapseButton);

			if (m_toolbarContributions != null && !m_toolbarContributions.isEmpty()) {
				m_toolbar.addSeparator();
				for (ResourceSelectorToolbarContributionFactory contributionFactory : m_toolbarContributions) {
					AbstractAction extension = contributionFactory.createAction(m_tree);
					m_toolbar.add(new JideButton(extension));
				}
			}
		}

		return m_toolbar;
	}

	private JPanel X_buildComponents(final Builder builder) {
		JPanel findPanel = new JPanel(new BorderLayout());
		findPanel.add(X_createMainPanel(builder), BorderLayout.CENTER);
		add(findPanel, BorderLayout.CENTER);
		return findPanel;
	}

	private JPanel X_createMainPanel(Builder builder) {
		JPanel main = new JPanel(new BorderLayout());
		main.add(X_buildTopPanel(builder), BorderLayout.NORTH);
		main.add(new JScrollPane(m_tree), BorderLayout.CENTER);
		if (m_showNames) {
			main.add(X_buildNamePanel(), BorderLayout.SOUTH);
		}
		return main;
	}

	/**
	 * Uses the builder's TreeCellRenderer when one is given and a default ComponentTreeRenderer
	 * otherwise. The physical renderer replaces the builder's renderer only when a renderer was
	 * supplied, so with physicalRoot true and no renderer the default renderer stays.
	 */
	private ComponentTree X_buildTree(final Builder builder) {
		ComponentTreeModel model = builder.m_model;

		ApplicationModelUIStateModel state = builder.m_state;

		ComponentTree ret;
		// A copy of the selectable types, or null when none were set.
		List<String> leafTypes = builder.m_selectableTypes != null ? new ArrayList<>(builder.m_selectableTypes) : null;
		if (builder.m_renderer == null) {
			ret = new ComponentTree(PlatformUI.getWorkbench()
					.getActiveWorkbenchWindow().getActivePage(), null,
					m_project, model, state, leafTypes,
					new ComponentTreeRenderer(m_project));
		} else {
			ret = new ComponentTree(PlatformUI.getWorkbench()
					.getActiveWorkbenchWindow().getActivePage(), null,
					m_project, model, state, leafTypes, builder.m_renderer);
		}
		// The input strategy lets a double click on a valid node confirm the dialog.
		ret.setInputStrategy(new SelectionInputStrategy());
		// turn on the physical renderer
		if (builder.m_physical && builder.m_renderer != null) {
			ret.setCellRenderer(new ComponentTreeRenderer(m_project, true));
		}

		// Copying matters because filters(FilterModel...) stores a fixed-size Arrays.asList view,
		// and the root filter appended next would otherwise fail on add.
		m_filters = builder.m_filters != null ? new ArrayList<>(builder.m_filters) : new ArrayList<>();
		// The root filter goes to the front of the list and the branch-removing filter to the end,
		// so the chain starts at the physical root before types are pruned.
		if (builder.m_physical) {
			X_appendRootFilter();
		}
		if (builder.m_selectableTypes != null && !builder.m_selectableTypes.isEmpty()) {
			X_appendBranchRemovingFilter(builder);
		}
		return ret;
	}


	/**
	 * Makes the first filter root the physical view. An empty list gets a new root filter. An
	 * existing RootFilterModel at index 0 is retargeted in place. Any other first filter gets a
	 * root filter inserted before it, e.g. [TypeFilter] becomes [RootFilter(physical),
	 * TypeFilter].
	 */
	private void X_appendRootFilter() {
		String phyiscalID = ApplicationModelRoot.PHYSICAL.getRootID();
		if (m_filters.isEmpty()) {
			m_filters.add(FilterModelFactory.createRootFilter(phyiscalID));
		} else {
			FilterModel filterModel = m_filters.get(0);
			if (filterModel instanceof RootFilterModel) {
				RootFilterModel rootModel = (RootFilterModel) filterModel;
				IComponentNode rootNode = rootModel.getRootComponent();
				if (rootNode == null || !rootNode.getID().equals(phyiscalID)) {
					// This mutates the caller's filter object itself, since only the list was
					// copied and not its elements.
					rootModel.setRootID(phyiscalID);
				}
			} else {
				m_filters.add(0, FilterModelFactory.createRootFilter(phyiscalID));
			}
		}

	}


	/**
	 * Appends a branch-removing filter for the selectable types unless the last filter already is
	 * one. For example, [Root] becomes [Root, BranchRemoving(types)], while [Root, BranchRemoving]
	 * is left unchanged and keeps the types of the existing filter.
	 */
	private void X_appendBranchRemovingFilter(Builder builder) {
		FilterModel filterModel = m_filters.isEmpty() ? null : m_filters.get(m_filters.size() - 1);
		if (!(filterModel instanceof BranchRemovingFilterModel)) {
			m_filters.add(FilterModelFactory.createBranchRemovingFilter(builder.m_selectableTypes));
		}
	}

	private Component X_buildTopPanel(final Builder builder) {
		// One fill-width column and four rows: banner, toolbar, a 5-pixel gap, then the option
		// panel, whose row stays empty when options are hidden.
		JPanel ret = new JPanel(new TableLayout(new double[][] {
				{ TableLayout.FILL }, { TableLayout.PREFERRED,
						TableLayout.PREFERRED, 5, TableLayout.PREFERRED } }));

		ret.add(X_buildBanner(builder), "0,0"); //$NON-NLS-1$
		ret.add(getToolbar(), "0,1"); //$NON-NLS-1$

		if (m_showOptions) {
			m_optionPanel = new ResourceSelectionOptionPanel();
			m_optionPanel.setResourceSelectionOption(builder.m_option);
			m_optionPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
			ret.add(m_optionPanel, "0,3"); //$NON-NLS-1$
		}
		return ret;
	}

	/**
	 * A banner builder from the Builder takes precedence; otherwise a default banner is used, with
	 * the builder's icon path or the built-in folder image.
	 */
	private BannerPanel X_buildBanner(final Builder builder) {
		BannerPanel ret = null;
		if (builder.m_bannerBuilder != null) {
			ret = builder.m_bannerBuilder.build();
		} else {
			String icon = builder.m_icon != null ? builder.m_icon
					: "com/talnoro/ghTester/images/newfolder.gif"; //$NON-NLS-1$
			ret = new BannerPanel();
			ret.setTitle(GHMessages.ResourceSelector_selectAres);
			ret.setSubtitle(GHMessages.ResourceSelector_browseAvailale);
			ret.setIcon(GeneralGUIUtils.getIcon(icon));
		}
		return ret;
	}

	private JPanel X_buildNamePanel() {
		m_nameTF = new JTextField();
		// The validation listener enables or disables the OK button as the text changes, so both
		// it and X_buildState write the same button state. This needs the superclass to have
		// created the OK button already.
		m_nameTF.getDocument().addDocumentListener(
				new FileNameValidationListener(m_nameTF, m_okStrategy,
						getOKButton()));
		JPanel ret = new JPanel(new TableLayout(new double[][] {
				{ TableLayout.PREFERRED, 5, TableLayout.FILL }, { TableLayout.PREFERRED } }));
		ret.add(new JLabel(GHMessages.ResourceSelector_name), "0,0"); //$NON-NLS-1$
		ret.add(m_nameTF, "2,0"); //$NON-NLS-1$
		return ret;
	}

	private void X_setActions(JPanel findPanel) {
		// The dialog is marked cancelled before onCancel runs.
		KeyStroke escape = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
		// WHEN_ANCESTOR_OF_FOCUSED_COMPONENT makes Escape and Enter act while the tree or one of
		// its children has focus.
		m_tree.getInputMap(
				JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(escape, "escape");
		m_tree.getActionMap().put("escape", new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				ResourceSelector.this.setCancelled(true);
				ResourceSelector.this.onCancel();
			}
		});
		KeyStroke enter = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
		m_tree.getInputMap(
				JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(enter, "enter");
		m_tree.getActionMap().put("enter", new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Enter confirms only when OK is enabled, so the keyboard obeys the same validity
				// check as the button.
				if (ResourceSelector.this.getOKButton().isEnabled()) {
					ResourceSelector.this.onOK();
				}
			}
		});

		m_tree.getSelectionModel().addTreeSelectionListener(
				new TreeSelectionListener() {
					@Override
					public void valueChanged(TreeSelectionEvent e) {
						X_buildState();
					}
				});

		KeyStroke findKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F, KeyUtils.getPortableControlDownMask());
		m_tree.getActionMap().put("find-resource", m_finderPanelAction);
		// Bound with WHEN_IN_FOCUSED_WINDOW, so the find shortcut, F with the modifier from
		// KeyUtils, works anywhere in the dialog, not only in the tree.
		m_tree.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(findKeyStroke, "find-resource");

		if (m_showOptions) {
			m_optionPanel.addResourceSelectionOptionPanelListener(this);
		}

	}

	private void X_setSelection(final Builder builder) {
		// Without an explicit selection the root of the current, already filtered, model is
		// selected.
		String selection = builder.m_sel != null ? builder.m_sel
				: X_getRootID();
		ComponentTreeUtils.setSingleSelection(m_tree, builder.m_selSingle);
		ComponentTreeUtils.setSelectionLocation(m_tree, m_selectionStrat,
				selection);
	}

	private ValidSelectionStrategy X_createTypesSelectionStrat(
			final Set<String> types) {
		return ValidSelectionStrategyFactory
				.createTypeValidSelectionStrategy(types);
	}

	private String X_getRootID() {
		ComponentTreeModel model = m_tree.getModel();
		IComponentNode root = (IComponentNode) model.getRoot();
		return root.getID();
	}


	/**
	 * OK is enabled only when the selection is non-empty and every selected node passes the
	 * strategy. For example, with two nodes selected and the second invalid, the loop stops there,
	 * OK is disabled and the name field is left alone.
	 */
	private void X_buildState() {
		boolean enabled = true;

		for (Object selectedNode : getSelection().toList()) {
			if (!m_selectionStrat.isValidSelection((IComponentNode) selectedNode)) {
				enabled = false;
				break;
			}
		}
		if (getSelection().isEmpty()) {
			enabled = false;
		}

		getOKButton().setEnabled(enabled);

		// so if the name panel is visible and we have selected a valid 'something' then we need to copy its name
		// to the name panel.
		//
		if (m_showNames && enabled) {
			IComponentNode node = (IComponentNode) m_tree.getLastSelectedPathComponent();
			if (node != null) {
				// Copies the last selected node's name without its extension and selects all of
				// it, so typing replaces it. Setting the text also fires the validation listener
				// on the name field.
				m_nameTF.setText(FileUtilities.trimExtension(node.getName()));
				m_nameTF.selectAll();
			}
		}
	}

	@Override
	public void onOK() {
		// The tree is disposed before the superclass closes the dialog; the same happens for
		// Cancel, Escape and double click.
		m_tree.dispose();
		super.onOK();
	}

	@Override
	protected void onCancel() {
		m_tree.dispose();
		super.onCancel();
	}

	@Override
	public void selectionChanged(final int resourceSelectionOption) {
		// The selection is captured before refiltering because setModel replaces the model the
		// tree shows.
		IStructuredSelection selectedNodes = getSelection();
		switch (resourceSelectionOption) {
		case ResourceSelectionConstants.DIRECTLY_REFERENCED_RSO:
			X_applyFilters(ResourceSelectionConstants.DIRECTLY_REFERENCED_RSO);
			break;
		case ResourceSelectionConstants.DIRECTLY_REFERENCED_AND_INHERITED_RSO:
			X_applyFilters(ResourceSelectionConstants.DIRECTLY_REFERENCED_AND_INHERITED_RSO);
			break;
		// Any option value other than the two referenced modes falls back to showing all
		// resources.
		default:
			X_applyFilters(ResourceSelectionConstants.ALL_RESOURCES_RSO);
		}

		// Restore the previous selection on the refiltered tree.
		if (selectedNodes != null) {
			// Nodes are reselected one by one by ID on the new model.
			m_tree.clearSelection();
			for (Object node : selectedNodes.toList()) {
				m_tree.setSelectedNode(((IComponentNode)node).getID(), false);
			}
		}
	}

	/**
	 * The caller's list is used as given, without the physical root or branch filters the
	 * constructor would add, and is applied with the builder's option.
	 */
	public void setFilters(List<FilterModel> filters) {
		m_filters = filters;
		X_applyFilters(m_option);
		m_tree.revalidate();
	}

	/**
	 * @param parent the component that hosts the finder panel
	 */
	public void setFinderPanelParent(JComponent parent) {
		m_finderPanelAction.setParentPanel(parent);
	}

	/**
	 * Unwinds the current chain first. When the tree shows a filtered model, the tree is switched
	 * back to the unfiltered model and the chain is walked through getModel, disposing each
	 * FilterModel until the unfiltered model is reached. The walk expects every wrapper in that
	 * chain to be a FilterModel.
	 */
	private void X_applyFilters(int option) {
		ComponentTreeModel currentModel = m_tree.getModel();
		ComponentTreeModel unfilteredModel = m_tree.getUnfilteredModel();
		if (!currentModel.equals(unfilteredModel)) {
			m_tree.setModel(unfilteredModel);
			// Find filter models and dispose them.
			while (currentModel != null) {
				if (currentModel.equals(unfilteredModel)) {
					currentModel = null;
					continue;
				} else {
					if (currentModel instanceof FilterModel) {
						FilterModel filterModel = (FilterModel) currentModel;
						currentModel = filterModel.getModel();
						filterModel.dispose();
					}
				}
			}
		}
		if (m_filters != null) {
			// Each filter in m_filters is disposed before ComponentTreeUtils.wrapModels wraps the
			// same list around the unfiltered model.
			for (FilterModel filterModel : m_filters) {
				filterModel.dispose();
			}
		}
		ComponentTreeModel treeModel = ComponentTreeUtils.wrapModels(m_tree.getModel(), m_filters);
		// When options are shown, the option filter from RSOFactory becomes the outermost model,
		// above the listed filters.
		if (m_showOptions) {
			treeModel = RSOFactory.createComponentTreeFilter(option,
					treeModel,
					m_project.getApplicationModel(), m_referenceID, m_project.getEditableResourcePropertyCache());
		}
		m_tree.setModel(treeModel);
	}

	/**
	 * Some fields are public and others are private, but the enclosing constructor reads all of
	 * them directly. The constructor rejects a null parent or project, and build also requires a
	 * model.
	 */
	public static class Builder {
		public Collection<ResourceSelectorToolbarContributionFactory> m_toolbarExtensions;
		private TreeCellRenderer m_renderer;
		public ResourceLabel.RenderingStrategy m_rendering;
		public final Project m_project;
		public boolean m_physical;
		public Set<String> m_selectableTypes;
		public ValidSelectionStrategy m_selStrat;
		public String m_reference;
		private final Component m_parent;
		private ComponentTreeModel m_model;
		private boolean m_options;
		private int m_option;
		private boolean m_names;
		private String m_icon;
		private ApplicationModelUIStateModel m_state;
		public List<FilterModel> m_filters;
		/**
		 * Selection is single by default unless selectionSingle(false) is called.
		 */
		private boolean m_selSingle = true;
		public String m_sel;
		private BannerPanel.BannerBuilder m_bannerBuilder;

		/**
		 * The model may still be null here; it can be set later with unfilteredModel, and build
		 * checks it.
		 */
		public Builder(final Component parent, final Project project,
				final ComponentTreeModel model) {
			if (parent == null || project == null) {
				throw new IllegalArgumentException(
						"A selection dialog must have a non null\nFrame = "
								+ parent + "\n" +
								"Project = " + project + ".");
			}
			m_parent = parent;
			m_project = project;
			m_model = model;
		}

		/**
		 * Returns void, so it cannot be chained like the other setters.
		 */
		public void unfilteredModel(ComponentTreeModel model) {
			m_model = model;
		}

		public Builder showOptions(final boolean options) {
			m_options = options;
			return this;
		}

		public Builder option(final int option) {
			m_option = option;
			return this;
		}

		public Builder showNames(final boolean names) {
			m_names = names;
			return this;
		}

		public Builder icon(final String path) {
			m_icon = path;
			return this;
		}

		/**
		 * Stores a TreeCellRenderer in m_renderer, which X_buildTree uses; the other overload
		 * stores a strategy in the separate m_rendering field.
		 */
		@Deprecated
		public Builder renderer(TreeCellRenderer renderer) {
			m_renderer = renderer;
			return this;
		}

		/**
		 * Specify the rendering strategy for the labels of the nodes in the application component tree.
		 * @param renderer the strategy used to generate the label text that goes with
		 * each node.
		 * @return the builder instance that can be chained.
		 */
		public Builder renderer(ResourceLabel.RenderingStrategy renderer) {
			m_rendering = renderer;
			return this;
		}

		public Builder reference(final String id) {
			m_reference = id;
			return this;
		}

		public Builder stateModel(final ApplicationModelUIStateModel state) {
			m_state = state;
			return this;
		}

		public Builder filters(final FilterModel... filters) {
			// Arrays.asList returns a fixed-size view backed by the array; the dialog's
			// constructor copies it before appending.
			m_filters = Arrays.asList(filters);
			return this;
		}

		public Builder filters(final List<FilterModel> filters) {
			m_filters = filters;
			return this;
		}

		public Builder selectableTypes(final Set<String> types) {
			m_selectableTypes = types;
			return this;
		}

		public Builder selectableTypes(final String type) {
			// An immutable one-element set.
			m_selectableTypes = Collections.singleton(type);
			return this;
		}

		public Builder physicalRoot(final boolean physical) {
			m_physical = physical;
			return this;
		}

		public Builder selectionStrategy(final ValidSelectionStrategy selectionStrat) {
			m_selStrat = selectionStrat;
			return this;
		}

		public Builder selectionSingle(final boolean single) {
			m_selSingle = single;
			return this;
		}

		public Builder selection(final String id) {
			m_sel = id;
			return this;
		}

		/**
		 * Add any custom tool bar buttons.
		 * @param extensions factories for the extra toolbar actions
		 * @return the builder instance that can be chained.
		 */
		public Builder toolbarExtensions(final Collection<ResourceSelectorToolbarContributionFactory> extensions) {
			m_toolbarExtensions = extensions;
			return this;
		}

		/**
		 * Returns void, so it cannot be chained.
		 */
		public void banner(BannerPanel.BannerBuilder bannerBuilder) {
			m_bannerBuilder = bannerBuilder;
		}

		/**
		 * Applies the same conditions as build without throwing, so callers can check before
		 * calling it.
		 */
		public boolean canBuild() {
			return m_parent != null && m_project != null && m_model != null;
		}

		public ResourceSelector build() {
			if (m_parent == null || m_project == null || m_model == null) {
				throw new IllegalArgumentException(
						"A selection dialog must have a non null\nFrame = " + m_parent + "\n" +
								"Project = " + m_project + "\n" +
								"Tree Model = " + m_model);
			}
			return new ResourceSelector(this);
		}


		/**
		 * Will create a builder which filters on the container types, rooted at the logical view.
		 * The 'exclude' values can be used to fine tune the list of container types.
		 * @param parent the parent component of the dialog
		 * @param project the project
		 * @param input adapts to the unfiltered tree model and the UI state model
		 * @param selection the id of the initially selected node
		 * @param exclude container types to exclude from the set, e.g. test cases.
		 * @return the resource selector builder that has been configured for container selection.
		 */
		public static Builder createContainerResourceSelector(final Component parent, final Project project,
				final IAdaptable input, final String selection, final String... exclude) {
			// only create containers.
			List<FilterModel> filters = new ArrayList<>();

			// we need to root the 'logical' container tree.
			filters.add(FilterModelFactory.createRootFilter(ApplicationModelRoot.LOGICAL.getRootID()));

			// we really want only the containers streaming from the root.
			List<String> inc = new ArrayList<>(ApplicationModelTypeExtensionRegistry.getInstance().getContainerTypes());
			// removeAll drops every excluded type. For example, container types [A, B, C] with
			// exclude B gives [A, C], and this one list feeds both the type filter and the
			// selection strategy.
			inc.removeAll(Arrays.asList(exclude));


			// The filters are wrapped in list order: the logical root filter, then this
			// container-type filter, then the test lab filter.
			filters.add(FilterModelFactory.createTypeFilter(true, inc, null));

			// ensure test lab nodes don't pollute the view.
			filters.add(ComponentTreeUtils.getFilterForTestLab(project, null));

			ValidSelectionStrategy okStrategy = ValidSelectionStrategyFactory.createTypeValidSelectionStrategy(
					new HashSet<>(inc));

			// With a null input the model stays null, so canBuild returns false and build throws.
			// physicalRoot and selectableTypes are left unset, so the dialog adds no physical root
			// filter and no branch-removing filter.
			ComponentTreeModel unfilteredModel = null;
			ApplicationModelUIStateModel stateModel = null;
			if (input != null) {
				unfilteredModel = ComponentTreeModel.class.cast(input.getAdapter(ComponentTreeModel.class));
				stateModel = ApplicationModelUIStateModel.class.cast(input.getAdapter(ApplicationModelUIStateModel.class));
			}

			ResourceSelector.Builder b = new ResourceSelector.Builder(parent, project, unfilteredModel);
			return b.stateModel(stateModel).
					filters(filters).
					selection(selection).
					selectionStrategy(okStrategy);
		}
	}

	/**
	 * A double click is allowed only on nodes the selection strategy accepts. The override action
	 * is created once and then reused, and both of its entry points call onOK, which disposes the
	 * tree.
	 */
	private class SelectionInputStrategy extends
			DefaultComponentTreeInputStrategy {

		private Action m_okAction;

		@Override
		public boolean canDoubleClick(final IComponentNode node) {
			return m_selectionStrat.isValidSelection(node);
		}

		@Override
		public Action getOverideDoubleClickAction() {
			if(m_okAction == null) {
				m_okAction = new Action() {
					@Override
					public void run() {
						onOK();
					}

					@Override
					public void runWithEvent(final ActionEvent event) {
						onOK();
					}
				};
			}
			return m_okAction;
		}
	}

}
