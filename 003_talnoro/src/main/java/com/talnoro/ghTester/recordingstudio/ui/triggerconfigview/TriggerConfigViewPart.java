/*
 * Builds a Swing view that lists only trigger resources from the logical root of the component
 * tree model, with its toolbar, context menu and global action handlers. createPartControl takes
 * the workspace and models from the page input and builds the filtered ComponentTree in a scroll
 * pane. It then wires the Find, run, open and delete handlers and creates the trigger actions;
 * those action fields must exist before the context menu's fill uses them. The inner
 * TriggerMenuSupport is reset for each menu by createMenuDecorator, which records rename
 * enablement and whether expand and collapse apply, and fill then reads that state. saveState and
 * restoreState keep the tree state under a "componenttree" child and stop or start the tree's
 * state-model updater.
 */
package com.talnoro.ghTester.recordingstudio.ui.triggerconfigview;

import com.talnoro.config.Config;
import com.talnoro.eclipse.jface.action.IAction;
import com.talnoro.eclipse.jface.action.IActions;
import com.talnoro.eclipse.jface.action.IMenuCreator;
import com.talnoro.eclipse.jface.action.IToolBarManager;
import com.talnoro.eclipse.jface.action.Separator;
import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.eclipse.ui.actions.ActionFactory;
import com.talnoro.eclipse.ui.part.ViewPart;
import com.talnoro.eclipse.ui.utils.UIUtils;
import com.talnoro.find.ShowFinderPanelAction;
import com.talnoro.ghTester.applicationmodel.ApplicationModelRoot;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.applicationmodel.ui.ApplicationModelUIStateModel;
import com.talnoro.ghTester.component.model.ComponentTreeModel;
import com.talnoro.ghTester.component.model.filters.BranchRemovingFilterModel;
import com.talnoro.ghTester.component.model.filters.RootFilterModel;
import com.talnoro.ghTester.component.ui.CommonActionFactory;
import com.talnoro.ghTester.component.ui.ComponentTree;
import com.talnoro.ghTester.component.ui.ComponentTreeRenderer;
import com.talnoro.ghTester.component.ui.ComponentTreeSearchSource;
import com.talnoro.ghTester.component.ui.ComponentTreeUtils;
import com.talnoro.ghTester.component.ui.IComponentNode;
import com.talnoro.ghTester.component.ui.IComponentTreeInputStrategy;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.ghTester.gui.workspace.actions.DeleteAction;
import com.talnoro.ghTester.gui.workspace.actions.OpenComponentTreeResource;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.recordingstudio.ui.triggers.AddSelectedTriggerToMenuAction;
import com.talnoro.ghTester.recordingstudio.ui.triggers.CreateTriggerAction;
import com.talnoro.ghTester.recordingstudio.ui.triggers.DeleteSelectedTriggerAction;
import com.talnoro.ghTester.recordingstudio.ui.triggers.RemoveSelectedTriggerFromMenuAction;
import com.talnoro.ghTester.recordingstudio.ui.triggers.RunSelectedTriggerAction;
import com.talnoro.ghTester.recordingstudio.ui.triggers.TriggerInputStrategy;
import com.talnoro.ghTester.suite.custom.ui.ReRunFailuresEllipseAction;
import com.talnoro.ghTester.suite.custom.ui.RunEllipsisAction;
import com.talnoro.ghTester.testexecution.ui.actions.RunButtonAction;
import com.talnoro.ghTester.testexecution.ui.actions.SelectionProviderRunnableIdProvider;
import com.talnoro.utils.StringUtils;

import java.awt.BorderLayout;
import java.util.Collections;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.tree.TreeSelectionModel;

import org.eclipse.core.runtime.IAdaptable;

public class TriggerConfigViewPart extends ViewPart {

	
	public static final String ID = "_com.talnoro.ghTester.recordingstudio.triggerconfigview";
	
	private ComponentTree m_tree;
	
	private IAction m_createTriggerAction;
	private IAction m_deleteTriggerAction;
	private IAction m_addTriggerToMenuAction;
	private IAction m_removeTriggerFromMenuAction;
	private IAction m_runTriggerAction;
	private IAction m_expandAction;
	private IAction m_collapseAction;


	public TriggerConfigViewPart() {
		super();
	}

	@Override
	public void createPartControl(final JPanel panel) {
		
		GHTesterWorkspace workspace = X_getWorkspace();
		IAdaptable input = this.getViewSite().getPage().getInput();
		
		ComponentTreeModel componentTreeModel = null;
		ApplicationModelUIStateModel applicationModelUIStateModel = null;
		if (input != null) {
			// The page input's adapters supply the workspace, the full component tree model and
			// the UI state model that the trigger tree is built from.
			workspace = input.getAdapter(GHTesterWorkspace.class);
			componentTreeModel =  input.getAdapter(ComponentTreeModel.class);
			applicationModelUIStateModel = input.getAdapter(ApplicationModelUIStateModel.class);
		}
		
    	// This application model is shared by the Find source and the run-selection provider
    	// below.
    	IApplicationModel appModel = workspace.getProject().getApplicationModel();

		// The tree is built before anything else because the Find source, the global handlers and
		// the actions all take it or its selection provider.
		m_tree = X_buildTriggerTree(panel, workspace, componentTreeModel, applicationModelUIStateModel);
		
		// Pressing Enter on a node opens its resource.
		m_tree.registerEnterToOpenResource();
		
		// add the tree
		panel.setLayout(new BorderLayout());
		panel.add(new JScrollPane(m_tree), BorderLayout.CENTER);
		
    	// add Find support
    	ComponentTreeSearchSource componentTreeSearchSource = new ComponentTreeSearchSource(m_tree, appModel);
    	// The tree's selection provider must be set here, before the run strategy below reads it
    	// back from the view site.
    	getViewSite().setSelectionProvider(m_tree.getSelectionProvider());
    	ShowFinderPanelAction showFinderPanelAction = new ShowFinderPanelAction(panel, componentTreeSearchSource);
    	// Installs the finder panel as this view's global Find handler, searching the tree through
    	// the component search source.
    	UIUtils.installGlobalFindAction(getViewSite().getActionBars(), showFinderPanelAction);
		
    	// The run, run-ellipsis and rerun handlers all work out what to run from the tree's
    	// current selection through this provider.
    	SelectionProviderRunnableIdProvider strategy = new SelectionProviderRunnableIdProvider(appModel, getViewSite().getSelectionProvider());
    	
    	getViewSite().getActionBars().setGlobalActionHandler(ActionFactory.RUN.getId(),  new RunButtonAction(getViewSite().getPage(), "com.talnoro.ghtester.testexecution.runselection", strategy));
    	getViewSite().getActionBars().setGlobalActionHandler("run_ellipsis", RunEllipsisAction.createRetarget(getViewSite().getPage(), strategy));
    	getViewSite().getActionBars().setGlobalActionHandler("rerun", ReRunFailuresEllipseAction.createRetarget(getViewSite().getPage(), strategy));
    	// The global Open handler opens the selected tree resource.
    	getViewSite().getActionBars().setGlobalActionHandler(ActionFactory.OPEN.getId(), new OpenComponentTreeResource(m_tree));
		
		// create the actions
		X_createActions(workspace, m_tree);
		
		// add the actions that we need to the action bar
		X_addActionsToActionBar();
		
		getViewSite().setSelectionProvider(m_tree.getSelectionProvider());
		
    	DeleteAction<IComponentNode> deleteAction = new DeleteAction<IComponentNode>(workspace.getProject(), getViewSite().getPage().getWorkbenchWindow().getFrame(), getViewSite().getSelectionProvider());
    	// The predicate from ComponentTreeUtils decides which of the selected tree nodes the
    	// global Delete handler may remove.
    	deleteAction.setDeletionPredicate(ComponentTreeUtils.getDeletePredicate(m_tree));
    	getViewSite().getActionBars().setGlobalActionHandler(ActionFactory.DELETE.getId(), deleteAction);
    	
		// set the default focus component
		setDefaultFocusComponent(m_tree);
	}


	@Override
	public void saveState(Config config) {
		// Tree state goes under a child named "componenttree", the same name restoreState looks
		// up.
		Config treeConfig = config.createNew("componenttree");
		m_tree.saveState(treeConfig);
		config.addChild(treeConfig);
		// Stops the tree's state-model updater after saving; restoreState restarts it, so the two
		// calls pair up.
		m_tree.getStateModelUpdater().stopUpdating();
	}

	
	@Override
	public void restoreState(Config config) {
		Config treeConfig = config.getChild("componenttree");
		m_tree.restoreState(treeConfig);
		// After the saved configuration is applied, the tree is re-initialised from its UI state
		// model, and only then is the updater started again.
		ComponentTreeUtils.initialiseComponentTreeFromApplicationModelUIStateModel(m_tree, m_tree.getTreeStateModel());
		m_tree.getStateModelUpdater().startUpdating();
	}

	
	
	private void X_createActions(GHTesterWorkspace workspace, ComponentTree tree) {
		// This is the component-tree ActionFactory, not the imported workbench ActionFactory whose
		// ids register the Run, Open and Delete handlers.
		com.talnoro.ghTester.component.ui.ActionFactory actionFactory = null;
		
		IWorkbenchWindow window = this.getViewSite().getPage().getWorkbenchWindow();
		
		// The actions are held in fields because both the toolbar and the context menu's fill
		// method use them.
		m_createTriggerAction = new CreateTriggerAction(window, workspace);
		m_deleteTriggerAction = new DeleteSelectedTriggerAction(this.getViewSite(), workspace, window);
		m_addTriggerToMenuAction = new AddSelectedTriggerToMenuAction(this.getViewSite(), workspace);
		m_removeTriggerFromMenuAction = new RemoveSelectedTriggerFromMenuAction(this.getViewSite(), workspace);
		m_runTriggerAction = new RunSelectedTriggerAction(this.getViewSite(), workspace, this.getViewSite().getPage().getWorkbenchWindow());
		actionFactory = CommonActionFactory.getInstance();
		// Expand and collapse come from the shared CommonActionFactory by string key and are bound
		// to this tree.
		m_expandAction   = actionFactory.createAction("EXPAND", tree);
		m_collapseAction = actionFactory.createAction("COLLAPSE", tree);
	}

	
	
	private void X_addActionsToActionBar() {

		// The toolbar holds create, then add and remove for the trigger menu, then expand and
		// collapse, with separators between groups; delete and run appear only in the context
		// menu.
		IToolBarManager toolBarManager = this.getViewSite().getActionBars().getToolBarManager();
		toolBarManager.add(m_createTriggerAction);
		toolBarManager.add(new Separator());
		toolBarManager.add(m_addTriggerToMenuAction);
		toolBarManager.add(m_removeTriggerFromMenuAction);
		
		toolBarManager.add(new Separator());
        toolBarManager.add(m_expandAction);
        toolBarManager.add(m_collapseAction);                                
	}
	
	
	/**
	 * @return a new, properly initialised tree which contains only "triggers"
	 */
	private ComponentTree X_buildTriggerTree(JPanel panel, GHTesterWorkspace workspace, ComponentTreeModel treeModel, ApplicationModelUIStateModel stateModel) {
	    
		// Keeps only the subtree under the logical root.
		ComponentTreeModel logicalOnly = new RootFilterModel(treeModel, ApplicationModelRoot.LOGICAL.getRootID());
		// A second filter layered on the logical-only model and configured with the single type
		// "trigger_resource"; the tree below is also given that same type as its list of types.
		ComponentTreeModel noTriggerVirtualFoldersModel = new BranchRemovingFilterModel(logicalOnly, Collections.singleton("trigger_resource"));

		// create the new tree
		ComponentTree tree = 
			new ComponentTree(
					this.getViewSite().getPage(),
					workspace.getWorkspaceTaskContext(),
					workspace.getProject(), 
					noTriggerVirtualFoldersModel, stateModel,
					Collections.singletonList("trigger_resource"),
			        new ComponentTreeRenderer(workspace.getProject())
					);
		
		// Context menus for this tree come from TriggerMenuSupport, which the input strategy uses
		// as its menu decorator factory.
		TriggerInputStrategy triggerInputStrategy = new TriggerInputStrategy(tree, new TriggerMenuSupport(tree));
		tree.setInputStrategy(triggerInputStrategy);
		
		TreeSelectionModel sm = tree.getSelectionModel();
		// Only one node can be selected at a time, so the first node the menu decorator inspects
		// is the whole selection.
		sm.setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);

		// return it
		return tree;
	}


    /**
     * Returns null when the page has no input.
     */
    private GHTesterWorkspace X_getWorkspace() {
        IAdaptable input = this.getViewSite().getPage().getInput();
        GHTesterWorkspace workspace = null;
        if (input != null) {
            workspace = input.getAdapter(GHTesterWorkspace.class);
        }       
        return workspace;
    }


	/**
	 * Builds the trigger context menu based on the selection in the component tree.
	 */
	private class TriggerMenuSupport implements IMenuCreator, TriggerInputStrategy.TriggerMenuDecoratorFactory {
	
		
		private final JMenuItem m_renameMenuItem;    // cache in order to update enablement when selection changed
		/**
		 * Created once and re-added to every menu that fill builds.
		 */
		private final JMenuItem m_refreshMenuItem;
		private boolean m_includeExpandAndCollapse;  // set when the first selected node has children
		
		
		private TriggerMenuSupport(ComponentTree tree) {
			
			// Rename and refresh come from the shared factory by string key, once per
			// TriggerMenuSupport.
			com.talnoro.ghTester.component.ui.ActionFactory actionFactory = CommonActionFactory.getInstance();
			m_renameMenuItem  = actionFactory.createMenuItem("RENAME", tree);
			m_refreshMenuItem = actionFactory.createMenuItem("REFRESH", tree);
		}
		
		
		// ***************************************************************************
		// TriggerMenuDecoratorFactory Implementation
		// ***************************************************************************
		
		
		@Override
		public IMenuCreator createMenuDecorator(IComponentTreeInputStrategy im, ComponentTree tree, List<IComponentNode> pathsToRoot) {
			// Both flags are reset before each menu, so state from an earlier selection never
			// carries over; an empty selection leaves rename disabled and omits expand and
			// collapse.
			m_renameMenuItem.setEnabled(false);
			m_includeExpandAndCollapse = false;
		
			if(!pathsToRoot.isEmpty()) {
				IComponentNode firstSelected = pathsToRoot.get(0);
				// 1. Rename
				m_renameMenuItem.setEnabled(im.canRename(firstSelected));
						    
				// 2. Expand and collapse
				if (firstSelected.getChildren().size() != 0) {	
					m_includeExpandAndCollapse = true;	  // branches - need to expand or collapse
				}
			}		    
			
			// Returns itself, so fill reads the flags set by this call; each fill reflects the
			// most recent call to createMenuDecorator.
			return this;
		}
		
		
		// ***************************************************************************
		// IMenuCreator Implementation
		// ***************************************************************************
		
		
		//  1. 'new' menu
		//  2. Separator
		//  3. Expand   | only if the first selected node has children
		//  4. Collapse | only if the first selected node has children
		//  5. Separator
		//  6. Rename     (disabled when invalid selections made) 
		//  7. Delete
		//  8. Separator
		//  9. Add to Trigger Menu
		// 10. Remove from Trigger Menu
		// 11. Separator
		// 12. Run
		// 13. Separator
		// 14. Refresh   
		@Override
		public void fill(JMenu menu) {
			
			// The "new" submenu holds only the create-trigger action, added by populateNewMenu.
			JMenu newMenu = new JMenu(GHMessages.TriggerConfigViewPart_new);
			populateNewMenu(newMenu);
			menu.add(newMenu);            
			
			menu.addSeparator();
			
			// For example, a folder node with three children gets expand, collapse and a
			// separator, while a leaf trigger's menu goes straight from the first separator to
			// rename.
			if(m_includeExpandAndCollapse) {
				// Each fill wraps the shared actions in fresh JMenuItems through IActions.adapt,
				// while rename and refresh reuse their cached items.
				menu.add(IActions.adapt(new JMenuItem(), m_expandAction));
				menu.add(IActions.adapt(new JMenuItem(), m_collapseAction));
				menu.addSeparator();
			}

			menu.add(m_renameMenuItem);
			menu.add(IActions.adapt(new JMenuItem(), m_deleteTriggerAction));
			menu.addSeparator();
			
			menu.add(IActions.adapt(new JMenuItem(), m_addTriggerToMenuAction));
			menu.add(IActions.adapt(new JMenuItem(), m_removeTriggerFromMenuAction));
			menu.addSeparator();
			
			menu.add(IActions.adapt(new JMenuItem(), m_runTriggerAction));
			menu.addSeparator();
			
			// Refresh sits alone as the last entry, after the separator that follows Run.
			menu.add(m_refreshMenuItem);
		}


		public void populateNewMenu(JMenu newMenu) {
			newMenu.add(IActions.adapt(new JMenuItem(), m_createTriggerAction));			
		}
	}

	
	
	public void selectTrigger(String triggerID) {
		// A null or blank id is ignored; any other id is passed to the tree, which selects the
		// node with that id.
		if(StringUtils.isBlankOrNull(triggerID)) {
			return;
		}
		m_tree.setSelectedNode(triggerID, true);
	}	
}
