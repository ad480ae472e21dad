/*
 * Shows the logical part of the application model as a Swing component tree inside a logical view
 * part. createPartControl builds the tree over a filtered model and registers its selection
 * provider with the view site. It then creates the global delete, open, copy, paste and find
 * actions, and finally installs an input strategy that routes deletion, double-click, context
 * menus and drag-and-drop back to those actions and to the menu decorator array. Selection
 * elements are component nodes, and application items are looked up by node ID in the project's
 * application model. restoreState starts the tree's state-model updater and saveState stops it.
 */
package com.talnoro.ghTester.architectureschool.ui.views.logical.tree;

import com.talnoro.config.Config;
import com.talnoro.eclipse.jface.action.AbstractActionIActionAdapter;
import com.talnoro.eclipse.jface.action.Action;
import com.talnoro.eclipse.jface.action.IMenuCreator;
import com.talnoro.eclipse.jface.action.IToolBarManager;
import com.talnoro.eclipse.ui.IActionBars;
import com.talnoro.eclipse.ui.actions.ActionFactory;
import com.talnoro.eclipse.ui.utils.UIUtils;
import com.talnoro.find.ShowFinderPanelAction;
import com.talnoro.ghTester.applicationmodel.ApplicationModelRoot;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.applicationmodel.ui.WorkbenchWindowContext;
import com.talnoro.ghTester.architectureschool.model.Dependency;
import com.talnoro.ghTester.architectureschool.ui.views.logical.AbstractView;
import com.talnoro.ghTester.architectureschool.ui.views.logical.ApplicationItemMenuDecorator;
import com.talnoro.ghTester.architectureschool.ui.views.logical.CopyAction;
import com.talnoro.ghTester.architectureschool.ui.views.logical.DependencySelection;
import com.talnoro.ghTester.architectureschool.ui.views.logical.DocumentationMenuDecorator;
import com.talnoro.ghTester.architectureschool.ui.views.logical.EditingMenuDecorator;
import com.talnoro.ghTester.architectureschool.ui.views.logical.InfrastructureBindingsMenuDecorator;
import com.talnoro.ghTester.architectureschool.ui.views.logical.JGitMenuDecorator;
import com.talnoro.ghTester.architectureschool.ui.views.logical.LogicalDeleteAction;
import com.talnoro.ghTester.architectureschool.ui.views.logical.LogicalResourceContributedMenuDecorator;
import com.talnoro.ghTester.architectureschool.ui.views.logical.LogicalRightClickMenuDecorator;
import com.talnoro.ghTester.architectureschool.ui.views.logical.LogicalViewPart;
import com.talnoro.ghTester.architectureschool.ui.views.logical.LogicalViewTransferHandler;
import com.talnoro.ghTester.architectureschool.ui.views.logical.OperationResourceUIContribution;
import com.talnoro.ghTester.architectureschool.ui.views.logical.PasteAction;
import com.talnoro.ghTester.architectureschool.ui.views.logical.RecordMenuDecorator;
import com.talnoro.ghTester.architectureschool.ui.views.logical.View;
import com.talnoro.ghTester.component.model.ComponentTreeModel;
import com.talnoro.ghTester.component.ui.CommonActionFactory;
import com.talnoro.ghTester.component.ui.ComponentTree;
import com.talnoro.ghTester.component.ui.ComponentTreeRenderer;
import com.talnoro.ghTester.component.ui.ComponentTreeSearchSource;
import com.talnoro.ghTester.component.ui.ComponentTreeUtils;
import com.talnoro.ghTester.component.ui.DefaultComponentTreeInputStrategy;
import com.talnoro.ghTester.component.ui.IComponentNode;
import com.talnoro.ghTester.component.ui.IComponentTreeInputStrategy;
import com.talnoro.ghTester.component.ui.actions.ComponentTreeResourceSelection;
import com.talnoro.ghTester.component.ui.actions.ResourceSelection;
import com.talnoro.ghTester.component.ui.transfer.ComponentNodeImportSupport;
import com.talnoro.ghTester.component.ui.transfer.ComponentTreeTransferHandler;
import com.talnoro.ghTester.gui.resourceviewer.ResourceViewerUtils;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.ghTester.gui.workspace.taskcontext.WorkspaceTaskContext;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;

public class TreeView extends AbstractView {
	
	private ShowFinderPanelAction findAction;
	/**
	 * Assigned in createPartControl; the decorator array, toolbar and dispose all read it later,
	 * so they need that call to have happened first.
	 */
	private ComponentTree tree;
	/**
	 * Filled by createActions and also returned from the input strategy, which overrides the
	 * tree's own delete handling.
	 */
	private Action deleteAction;

	private Action openAction;
	private Action copyAction;
	private Action pasteAction;
	
	/**
	 * The entries are passed in this order to buildContextMenu, so their position decides where
	 * each group appears in the popup. The anonymous decorator reads the tree field when a menu is
	 * built, not when the array is created, which is why it still works although tree is null
	 * while this array is initialised.
	 */
	private final LogicalRightClickMenuDecorator [] menuDecorators = new LogicalRightClickMenuDecorator [] {
			new ApplicationItemMenuDecorator(),
			new LogicalRightClickMenuDecorator() {
				
				@Override
				public boolean willContributeItems(GHTesterWorkspace ghTesterWorkspace,
						View logicalViewPart) {
					return true;
				}
				
				@Override
				public void buildMenu(JPopupMenu menu, GHTesterWorkspace ghTesterWorkspace,
						View logicalViewPart) {
					menu.add(CommonActionFactory.getInstance().createMenuItem("EXPAND", tree));
					menu.add(CommonActionFactory.getInstance().createMenuItem("COLLAPSE", tree));
				}
			},
			new LogicalResourceContributedMenuDecorator(),
			new OperationResourceUIContribution(),
			new InfrastructureBindingsMenuDecorator(),
			new EditingMenuDecorator(), 
			new DocumentationMenuDecorator(),
			new RecordMenuDecorator(),
			new JGitMenuDecorator()
	};

	public TreeView(LogicalViewPart logicalViewPart) {
		super(logicalViewPart);
	}


	@Override
	public void selectApplicationItem(IApplicationItem appItem) {
		System.out.println("selectionApplicationItem: " + appItem);
		
	}

	@Override
	public void createPartControl(JPanel parent) {
		
		// The tree shows a logically filtered copy of the unfiltered model rather than the model
		// itself.
		ComponentTreeModel logicalModel = ComponentTreeUtils.getLogicalFilteredComponentTreeModel(getUnfilteredTreeModel());
		
		tree = new ComponentTree(getViewSite().getPage(), new WorkspaceTaskContext(getWorkspace()), getWorkspace().getProject(), logicalModel, getStateModel(), Collections.emptyList(), new ComponentTreeRenderer(getWorkspace().getProject()));
		
		tree.setTransferHandler(new LogicalViewTransferHandler(this, getWorkspace()));
		
		// Registered before createActions, because several actions and isLogicalRootSelected read
		// the selection through getViewSite().getSelectionProvider().
		getViewSite().setSelectionProvider(tree.getSelectionProvider());
		
		// Must run before the input strategy is installed, since the strategy returns the
		// deleteAction and openAction fields that this call fills.
		this.createActions(parent, tree);
		
		tree.setInputStrategy(createInputStrategy());
		
		JScrollPane sp = new JScrollPane(tree);
		parent.setLayout(new BorderLayout());
		parent.add(sp, BorderLayout.CENTER);
		
	}

	@Override
	public void persistViewState() throws CoreException {
	}

	@Override
	public void saveState(Config memento) {
		// Stopping the updater here pairs with the start at the end of restoreState.
		tree.getStateModelUpdater().stopUpdating();
	}

	@Override
	public void restoreState(Config memento) {
		// The "componenttree" child is optional; without it the tree keeps its current state, but
		// the initialisation below still runs.
		Config treeMemento = memento.getChild("componenttree");
		if(treeMemento!=null) {
			tree.restoreState(treeMemento);
		}
		
		ComponentTreeUtils.initialiseComponentTreeFromApplicationModelUIStateModel(tree, tree.getTreeStateModel());
		
		// Updates resume only after the tree has been restored and initialised from the state
		// model.
		tree.getStateModelUpdater().startUpdating();
	}

	@Override
	public void dispose() {
		tree.dispose();
		// findAction is set only in createActions, so disposing requires createPartControl to have
		// run.
		this.findAction.dispose();
	}

	@Override
	public WorkbenchWindowContext getWorkbenchWindowContext() {
		
		return new WorkbenchWindowContext() {
			
			@Override
			public IApplicationItem[] getSelectedItems() {
				// Each selected node's ID is resolved in the application model; an empty or
				// non-structured selection gives an empty array, never null.
				ISelection selection = getViewSite().getSelectionProvider().getSelection();
				if(!selection.isEmpty()  && selection instanceof StructuredSelection) {
					List<IApplicationItem> items =  new ArrayList<IApplicationItem>();
					for(Iterator<IComponentNode> it = ((StructuredSelection) selection).iterator(); it.hasNext(); ) {
						items.add(getWorkspace().getProject().getApplicationModel().getItem(it.next().getID()));
					}
					return items.toArray(new IApplicationItem[items.size()]);
				} else {
					return new IApplicationItem[0];
				}
			}
			
			@Override
			public void setSelectedItem(IApplicationItem resource) {
			}
		};
	}

	@Override
	public void buildViewToolbarItems(IToolBarManager toolBarManager) {
		toolBarManager.addSeparator();
		// Uses the tree field, so this must be called after createPartControl.
		toolBarManager.add(CommonActionFactory.getInstance().createAction("EXPAND", tree));
		toolBarManager.add(CommonActionFactory.getInstance().createAction("COLLAPSE", tree));
	}

	@Override
	public List<Dependency> getSelectedDependencies() {
		return Collections.emptyList();
	}

	@Override
	public Properties getDependencyFilterProperties() {
		// this view doesn't show dependencies
		return new Properties();
	}
	
	@Override
	public void setDependencyFilterProperties(Properties properties) {
		// this view doesn't show dependencies
	}

	@Override
	public Action getDeleteAction() {
		return deleteAction;
	}

	@Override
	public JComponent getParentComponent() {
		return this.tree;
	}

	@Override
	public void selectAndShow(String searchContextSource,
			IApplicationItem... items) {
	}

	@Override
	public List<IApplicationItem> getAllItems() {
		return Collections.emptyList();
	}
	
	private void createActions(final JPanel panel, final ComponentTree tree) {
		// Each action is registered as the global handler for its ActionFactory ID, which lets the
		// standard delete, open, copy, paste and find commands reach this tree.
		final IActionBars bars = this.getViewSite().getActionBars();
		
		deleteAction = createDeleteAction(tree);
		
		bars.setGlobalActionHandler(ActionFactory.DELETE.getId(),deleteAction );
		
		openAction = createOpenAction(tree);
		
		bars.setGlobalActionHandler( ActionFactory.OPEN.getId(), openAction);
		
		// CopyAction and PasteAction are wrapped in AbstractActionIActionAdapter to fit the Action
		// type the fields and action bars use.
		copyAction = new AbstractActionIActionAdapter(new CopyAction(tree, getViewSite().getSelectionProvider()));
		bars.setGlobalActionHandler( ActionFactory.COPY.getId(), copyAction);
		
		pasteAction = new AbstractActionIActionAdapter(new PasteAction(tree));
		bars.setGlobalActionHandler( ActionFactory.PASTE.getId(), pasteAction);

		
		findAction = new ShowFinderPanelAction(panel, new ComponentTreeSearchSource(tree, getWorkspace().getProject().getApplicationModel()));
		UIUtils.installGlobalFindAction(bars, findAction);
	}
	
	/**
	 * Returns true if any selected node has type "logical_grouping_resource". For example,
	 * selecting a service node together with such a grouping node gives true, which disables both
	 * delete and open.
	 */
	private boolean isLogicalRootSelected() {
		ISelection selection = this.getViewSite().getSelectionProvider().getSelection();
		if (selection instanceof StructuredSelection) {
			for (Iterator<?> iter = ((StructuredSelection) selection).iterator(); iter.hasNext();) {
				IComponentNode node = (IComponentNode) iter.next();
				if (node.getType().equals("logical_grouping_resource")) {
					return true;
				}
			}
		}
		
		return false;
	}

	private Action createDeleteAction(final ComponentTree tree) {
		// The delete action sees application item IDs through the selection adapter rather than
		// component nodes.
		return new LogicalDeleteAction(getWorkspace().getProject(), tree, ComponentNodeSlectionToAppItemSelection.adapt(getViewSite().getSelectionProvider()), DependencySelection.NONE) {
			@Override
			protected boolean computeEnableState() {
				// Enabled only for a non-empty selection that contains no logical grouping node.
				return (!getViewSite().getSelectionProvider().getSelection().isEmpty() && !isLogicalRootSelected());
			}
		};
	}
	
	private Action createOpenAction(ComponentTree tree) {
		final ResourceSelection selection = new ComponentTreeResourceSelection(tree);
		
		final Action action = new Action() {
			@Override
			public void run() {

				// An empty selection leaves the action doing nothing.
				if (selection.isSelectionEmpty()) {
					return;
				}
				// With several nodes selected, only the first ID is opened.
				String id = selection.getSelectedResourceIDs().get(0);
				// The logical root's ID is rejected even if the grouping-type check in the
				// enablement listener let it through.
				if (ApplicationModelRoot.LOGICAL.getRootID().equals(id)) {
					// The root node is selected
					// editing the root is not allowed
					return;
				}
									
				IApplicationItem item = getWorkspace().getProject().getApplicationModel().getItem(id);
				// An ID that no longer resolves to an item is ignored rather than opening an
				// editor.
				if(item==null) {
					return;
				}
				
				ResourceViewerUtils.DialogResourceEditor dialogEditor = ResourceViewerUtils.getDialogEditor(getViewSite(), item, "logical.descriptor");
				// getDialogEditor may return null for items without a "logical.descriptor" editor,
				// in which case nothing is shown.
				if (dialogEditor != null) {
					dialogEditor.setVisible(true);
				}
			}

			@Override
			public void runWithEvent(ActionEvent e) {			
				run();
			}
			
		};

		// Enablement is recomputed only when the selection changes, using the same rule as the
		// delete action.
		getViewSite().getSelectionProvider().addSelectionChangedListener(new ISelectionChangedListener() {
			
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				action.setEnabled(!event.getSelection().isEmpty() && !isLogicalRootSelected());
			}
		});
		
		return action;
	}

	private IComponentTreeInputStrategy createInputStrategy() {
		
		// Returning false from copyChildNodes makes drops import a source node without copying its
		// children.
		ComponentTreeTransferHandler.ImportSupport importSupport = new ComponentNodeImportSupport() {
			@Override
			protected boolean copyChildNodes(IComponentNode sourceNode) {
				return false;
			}
		};
		
		// Delete, rename and double-click are allowed for every node here; refusing the logical
		// root is left to the overriding actions' own checks.
		return new DefaultComponentTreeInputStrategy() {
			@Override
			public boolean canDelete(IComponentNode node) {
				return true;
			}
			
			@Override
			public Action getOverideDeleteAction() {
				return deleteAction;
			}
			
			@Override
			public boolean canRename(IComponentNode node) {
				 return true;
			}
			
			@Override
			public boolean canDoubleClick(IComponentNode node) {
				return true;
			}
			
			@Override
			public Action getOverideDoubleClickAction() {
				return openAction;
			}
			
			@Override
			public IMenuCreator getMenuPopulator(ComponentTree componentTree,
					List<IComponentNode> nodes) {
				// The nodes argument is not consulted; the menu is built from the shared decorator
				// array, which reads the current selection.
				return new IMenuCreator() {
					
					@Override
					public void fill(JMenu menu) {
						buildContextMenu(menu.getPopupMenu(), menuDecorators);
				
					}
				};
			}
			
			@Override
			public boolean supportsDragAndDrop() {
				return true;
			}
			
			@Override
			protected Iterable<ComponentTreeTransferHandler.ImportSupport> getImportSupportList() {
				// This single import support is the only one offered for drag-and-drop.
				return Collections.singletonList(importSupport);
			}
			
		};
	}
}
