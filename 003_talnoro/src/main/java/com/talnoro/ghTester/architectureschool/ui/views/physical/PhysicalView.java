/*
 * Shows the physical part of the component tree in a Swing tree inside a workbench view.
 * createPartControl takes the workspace, tree model and UI state model from the page input. It
 * narrows the model to the physical root and wraps it for the project's network, then builds the
 * tree, which appears only after the network model first reports a change. It then fills the
 * toolbar and binds the global delete, open, copy and paste handlers. saveState and restoreState
 * keep the tree's state in a "componenttree" child config and stop or start the tree's state model
 * updater. selectApplicationItem depends on the window context built in createPartControl, so that
 * method must run first.
 */
package com.talnoro.ghTester.architectureschool.ui.views.physical;

import com.talnoro.config.Config;
import com.talnoro.eclipse.jface.action.IAction;
import com.talnoro.eclipse.jface.action.IToolBarManager;
import com.talnoro.eclipse.ui.part.ViewPart;
import com.talnoro.ghTester.applicationmodel.ApplicationModelRoot;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.applicationmodel.ui.ApplicationModelUIStateModel;
import com.talnoro.ghTester.applicationmodel.ui.WorkbenchWindowContext;
import com.talnoro.ghTester.architectureschool.ui.actions.CreateSynchronizationSourceAction;
import com.talnoro.ghTester.architectureschool.ui.actions.ToolbarAction;
import com.talnoro.ghTester.architectureschool.ui.views.ApplicationItemSelector;
import com.talnoro.ghTester.architectureschool.ui.views.MenuUtils;
import com.talnoro.ghTester.component.model.ComponentTreeModel;
import com.talnoro.ghTester.component.model.filters.RootFilterModel;
import com.talnoro.ghTester.component.model.filters.TypeFilterModel;
import com.talnoro.ghTester.component.ui.ActionFactory;
import com.talnoro.ghTester.component.ui.CommonActionFactory;
import com.talnoro.ghTester.component.ui.ComponentTree;
import com.talnoro.ghTester.component.ui.ComponentTreeRenderer;
import com.talnoro.ghTester.component.ui.ComponentTreeUtils;
import com.talnoro.ghTester.domainmodel.model.DomainModelManager;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.ghTester.gui.workspace.actions.OpenComponentTreeResource;
import com.talnoro.ghTester.gui.workspace.actions.PhysicalDeleteAction;
import com.talnoro.ghTester.network.model.NetworkModel;
import com.talnoro.ghTester.network.model.NetworkModelListener;
import com.talnoro.ghTester.network.ui.NetworkComponentTreeModel;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.licence.Product;
import com.talnoro.utils.EclipseUtils;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IConfigurationElement;

public class PhysicalView extends ViewPart implements ApplicationItemSelector {

	public static final String ID = "com.talnoro.ghcTester.architectureschool.ui.PhysicalView";

	private GHTesterWorkspace m_workspace;
	private Project m_project;
	private ComponentTreeModel m_treeModel;
	private ApplicationModelUIStateModel m_stateModel;
	private ComponentTree m_tree;
	private WorkbenchWindowContext workbenchWindowContext;
	
	/**
	 * Removes hidden tree items (e.g. agent actions) on all except performance
	 * test edition.
	 *
	 * @param theModel  the base tree model, before any filtering (required)
	 * @return  the tree model with hidden items removed, or the same model
	 *          if all items are visible
	 */
	private final ComponentTreeModel removeHiddenItems( final ComponentTreeModel theModel )
	{
		if (Product.getProduct().hasPerformanceTests())
		{
			return theModel;
		}
		
		// filter out agent actions
		final TypeFilterModel  typeFilterModel  =  new  TypeFilterModel( theModel, false,
												                         Collections.<String>emptyList(),
												                         Collections.singleton( "agent_action" ) );
		return  typeFilterModel;
	}
	
	public void createPartControl(JPanel theRootPanel) {
		// The three models come from adapter lookups on the page input. m_workspace is
		// dereferenced just below, so the view needs an input that adapts to GHTesterWorkspace.
		IAdaptable input = getViewSite().getPage().getInput();
		if (input != null) {
			m_workspace = input.getAdapter(GHTesterWorkspace.class);
			m_treeModel = input.getAdapter(ComponentTreeModel.class);
			m_stateModel = input.getAdapter(ApplicationModelUIStateModel.class);
		}

		m_project=m_workspace.getProject();
	
		DomainModelManager domainModelManager = DomainModelManager.getInstance();
		// The physical types are copied into a local list so the removals below change only local
		// data.
		List<String> physicalResourceTypes =new ArrayList<String>();
		for(String type:domainModelManager.getPhysicalTypes()) {
			physicalResourceTypes.add(type);
		}
		// Leaf types are every physical type except sub-net and host machine resources. For
		// example, physical types {sub_net_resource, host_machine_resource, X} give the leaf list
		// {X}.
		List<String> leafTypes = new ArrayList<String>(physicalResourceTypes);
		leafTypes.remove("sub_net_resource");
		leafTypes.remove("host_machine_resource");
		
		// filter the model
		ComponentTreeModel rootFilter = new RootFilterModel(m_treeModel, ApplicationModelRoot.PHYSICAL.getRootID());
		
		// Filtering runs in this order: restrict to the PHYSICAL root, wrap in the project's
		// NetworkComponentTreeModel, then drop agent actions in removeHiddenItems inside the
		// constructor call below.
		ComponentTreeModel filteredModel=new NetworkComponentTreeModel(rootFilter, m_workspace.getProject());
		
		
		m_tree = new ComponentTree(getViewSite().getPage(), m_workspace.getWorkspaceTaskContext(), m_project,
				this.removeHiddenItems( filteredModel ), m_stateModel,leafTypes,
				new ComponentTreeRenderer(m_project));
		
		PhysicalInputStrategy inputStrategy = new PhysicalInputStrategy(m_workspace, getViewSite().getPage().getWorkbenchWindow(), m_tree,getViewSite());
		
		m_tree.setInputStrategy(inputStrategy);
		// This replaces the renderer passed to the constructor with one built with the extra true
		// flag.
		m_tree.setCellRenderer(new ComponentTreeRenderer(m_project, true));
		m_tree.registerEnterToOpenResource();

		// Publishing the tree's selection provider lets other workbench parts follow the tree's
		// selection.
		getViewSite().setSelectionProvider(m_tree.getSelectionProvider());
		
		theRootPanel.setLayout(new BorderLayout());
		// The scrolled tree is not added here; disableTreeWhileLoading shows a loading label and
		// swaps the tree in later.
		disableTreeWhileLoading(theRootPanel, new JScrollPane(m_tree), m_project.getNetworkModel());
		
		// Kept in a field because selectApplicationItem forwards selections through this context.
		workbenchWindowContext = new PhysicalTreeWorkbenchWindowContext(m_workspace, getViewSite().getPage().getWorkbenchWindow(), m_tree, getViewSite());
		IToolBarManager toolBarManager = getViewSite().getActionBars().getToolBarManager();
		// Tagged menus from "default.descriptor" come first on the toolbar, then a separator.
		MenuUtils.buildTaggedMenus(getViewSite().getPage().getWorkbenchWindow(), m_workspace, getViewSite(), workbenchWindowContext, toolBarManager, "default.descriptor");
		toolBarManager.addSeparator();
		
		IConfigurationElement[] extensions = EclipseUtils.getConfigurationElementsFor("com.talnoro.ghTester.architectureSchoolToolbarItem");
		// Each extension yields a ToolbarAction from its "toolbarActionImpl" attribute. A failure
		// in one extension prints the trace and skips only that one.
		for(IConfigurationElement e:extensions){
			try{
			ToolbarAction ta=(ToolbarAction) e.createExecutableExtension("toolbarActionImpl");
			ta.setWorkbenchWindow(getViewSite().getPage().getWorkbenchWindow());
			ta.setWorkspace(m_workspace);
			toolBarManager.add(ta);
			} catch (Throwable t){
				t.printStackTrace();
			}
		}
		
		// The separator depends on how many extensions are declared, so it is added even if every
		// extension failed.
		if (extensions.length>0){
			toolBarManager.addSeparator();
		}
		
		CreateSynchronizationSourceAction resourceAction = new CreateSynchronizationSourceAction(m_workspace, getViewSite().getPage().getWorkbenchWindow(), getViewSite(), "default.descriptor");
		// The sync source action goes on the toolbar only if it is enabled when created, and its
		// text is cleared first.
		if (resourceAction.isEnabled()){
			resourceAction.setText(null);
			toolBarManager.add(resourceAction);
			toolBarManager.addSeparator();
		}
        ActionFactory factory=CommonActionFactory.getInstance();
		
		toolBarManager.add(factory.createAction("EXPAND", m_tree));
		toolBarManager.add(factory.createAction("COLLAPSE", m_tree));
		
		
		registerRetargetableActions();

		setDefaultFocusComponent(m_tree);
	}
	
	@Override
	public void selectApplicationItem(IApplicationItem toSelect) {
		workbenchWindowContext.setSelectedItem(toSelect);
	}
	
	/**
	 * The loading label fills the panel until the network model's first change. The listener then
	 * swaps in the tree on the Swing event thread.
	 */
	private void disableTreeWhileLoading(final JPanel container, final JComponent component, final NetworkModel networkModel){
		container.add(new JLabel(GHMessages.PhysicalView_loading), BorderLayout.NORTH);
		networkModel.addNetworkModelListener(new NetworkModelListener() {
			@Override
			public void onChange() {
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run(){
						// removeAll drops the loading label, and validate plus repaint are needed
						// because the children changed after layout.
						container.removeAll();
						container.add(component, BorderLayout.CENTER);
						container.validate();
						container.repaint();
					}
				});
				// The listener removes itself, so only the first change swaps the content and
				// later changes leave the panel alone.
				networkModel.removeNetworkModelListener(this);
			}
		}, true);
	}
	
	private void registerRetargetableActions(){
		PhysicalDeleteAction deleteAction = new PhysicalDeleteAction(m_workspace.getProject(), getViewSite().getPage().getWorkbenchWindow().getFrame(), m_tree);
		getViewSite().getActionBars().setGlobalActionHandler(com.talnoro.eclipse.ui.actions.ActionFactory.DELETE.getId(), deleteAction);
		getViewSite().getActionBars().setGlobalActionHandler(com.talnoro.eclipse.ui.actions.ActionFactory.OPEN.getId(), new OpenComponentTreeResource(getComponentTree()));	
		
		CommonActionFactory commonActionFactory = (CommonActionFactory) CommonActionFactory.getInstance();
		IAction copy = commonActionFactory.createAction("COPY", m_tree);
		IAction paste = commonActionFactory.createAction("PASTE", m_tree);

		// Copy and paste are forced enabled before being bound as global handlers.
		copy.setEnabled(true);
		paste.setEnabled(true);

		getViewSite().getActionBars().setGlobalActionHandler(com.talnoro.eclipse.ui.actions.ActionFactory.COPY.getId(), copy);
		getViewSite().getActionBars().setGlobalActionHandler(com.talnoro.eclipse.ui.actions.ActionFactory.PASTE.getId(), paste);

	}

	@Override
	public void saveState(Config theConfig) {
		// The tree state goes into a "componenttree" child, the name restoreState reads back.
		// Saving also stops the state model updater, which restoreState starts again.
		Config treeConfig = theConfig.createNew("componenttree");
		m_tree.saveState(treeConfig);
		theConfig.addChild(treeConfig);
		
		m_tree.getStateModelUpdater().stopUpdating();
	}

	@Override
	public void restoreState(Config theConfig) {
		Config treeConfig = theConfig.getChild("componenttree");
		// With no saved child, the tree state restore is skipped, but the tree is still
		// initialised from its state model and updating restarts.
		if (treeConfig != null) {
			m_tree.restoreState(treeConfig);
		}
		
		ComponentTreeUtils.initialiseComponentTreeFromApplicationModelUIStateModel(m_tree, m_tree.getTreeStateModel());

		m_tree.getStateModelUpdater().startUpdating();
	}

	
	
	public ComponentTree getComponentTree() {
		return m_tree;
	}
}
