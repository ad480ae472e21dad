/*
 * Builds a Swing view that shows the logical root of the application model as a component tree
 * limited to messages, requirements and registered container types. createPartControl reads the
 * workspace, tree model and UI state model from the page input, then wraps the model in a root
 * filter and a parent-child filter before building the tree. It also adds the tree to the panel
 * and wires find, selection, toolbar and global edit actions to it. It must run before the other
 * methods, because m_tree is only assigned there. saveState stops the tree's state-model updater
 * after writing the tree state, and restoreState starts it again after reading that state back.
 */
package com.talnoro.ghTester.requirements.ui;

import com.talnoro.config.Config;
import com.talnoro.eclipse.jface.action.IAction;
import com.talnoro.eclipse.ui.part.ViewPart;
import com.talnoro.eclipse.ui.utils.UIUtils;
import com.talnoro.find.ShowFinderPanelAction;
import com.talnoro.ghTester.applicationmodel.ApplicationModelRoot;
import com.talnoro.ghTester.applicationmodel.extensions.ApplicationModelTypeExtensionRegistry;
import com.talnoro.ghTester.applicationmodel.ui.ApplicationModelUIStateModel;
import com.talnoro.ghTester.component.model.ComponentTreeModel;
import com.talnoro.ghTester.component.model.filters.ParentChildFilterModel;
import com.talnoro.ghTester.component.model.filters.RootFilterModel;
import com.talnoro.ghTester.component.ui.ActionFactory;
import com.talnoro.ghTester.component.ui.CommonActionFactory;
import com.talnoro.ghTester.component.ui.ComponentTree;
import com.talnoro.ghTester.component.ui.ComponentTreeRenderer;
import com.talnoro.ghTester.component.ui.ComponentTreeSearchSource;
import com.talnoro.ghTester.component.ui.ComponentTreeUtils;
import com.talnoro.ghTester.component.ui.IComponentNode;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.ghTester.gui.workspace.actions.DeleteAction;
import com.talnoro.ghTester.gui.workspace.actions.OpenComponentTreeResource;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.utils.genericGUI.SharedImages;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.eclipse.core.runtime.IAdaptable;

public class RequirementsViewPart extends ViewPart {

	/**
	 * LABEL and DESCRIPTION hold the same message, and PATH is the full path of the shared message
	 * image.
	 */
	public static final String ID = "_com.talnoro.ghTester.requirements.messagepalette";
	public static final String LABEL = GHMessages.RequirementsViewPart_requirement;
	public static final String PATH = SharedImages.MESSAGE.getFullPath();
	public static final String DESCRIPTION = GHMessages.RequirementsViewPart_requirement;

	/**
	 * Null until createPartControl runs, so getTree, saveState, restoreState and selectAndShow
	 * depend on that call having happened first.
	 */
	private ComponentTree m_tree;

	public ComponentTree getTree() {
		return m_tree;
	}
	
	@Override
	public void createPartControl(final JPanel parent) {
		// Look up the workspace, the tree model and the UI state model from the page input.
		IAdaptable input = getViewSite().getPage().getInput();
		GHTesterWorkspace workspace = null;
		ComponentTreeModel model = null;
		ApplicationModelUIStateModel uiStateModel = null;
		// When the page has no input, all three lookups stay null.
		if (input != null) {
		    workspace = input.getAdapter(GHTesterWorkspace.class);
		    model = input.getAdapter(ComponentTreeModel.class);
		    uiStateModel = input.getAdapter(ApplicationModelUIStateModel.class);
		}

		// Compute which child types each container type accepts
		final ApplicationModelTypeExtensionRegistry extensionRegistry = ApplicationModelTypeExtensionRegistry.getInstance();
		// This Iterable is walked twice, once to build the child list and once to key the map, so
		// both passes rely on it yielding the same types.
		Iterable<String> containerTypes = extensionRegistry.getContainerTypes();
        // Every key maps to the one shared containers list, so a change to that list shows up
        // under every parent type. For example, container types a and b give the list
        // [message_resource, requirements, a, b] under keys a, b and requirements.
        Map<String, List<String>> validChildTypes = new HashMap<String, List<String>>();
		List<String> containers = new ArrayList<String>();
		containers.add("message_resource");
		containers.add("requirements");
		for (String containerType : containerTypes) {
		    containers.add(containerType);
		}
		// Every container type accepts the same child types
		for (String serviceSubject : containerTypes) {
		    validChildTypes.put(serviceSubject, containers);
		}
		// Requirements accept the same child types too
		validChildTypes.put("requirements", containers);
		
		// Hides everything outside the logical application model root before the parent-child
		// rules are applied.
		ComponentTreeModel filteredModel = new RootFilterModel(model, ApplicationModelRoot.LOGICAL.getRootID());
		
		List<String> leaves = new ArrayList<String>();
		// Messages should not contain sub items
		leaves.add("message_resource");
		
		// Parent types are the map's keys: the registered container types plus "requirements".
		ParentChildFilterModel filteredModel1 = new ParentChildFilterModel(filteredModel, validChildTypes);

		// Create the tree
		m_tree = new ComponentTree(
				getViewSite().getPage(),
				workspace.getWorkspaceTaskContext(),
				workspace.getProject(),
				filteredModel1,
				uiStateModel,
				leaves,
				new ComponentTreeRenderer(workspace.getProject()));
		
		m_tree.setInputStrategy(new RequirementsInputStrategy());
        // Lets the Enter key open the selected resource.
        m_tree.registerEnterToOpenResource();

		parent.setLayout(new BorderLayout());
		parent.add(new JScrollPane(m_tree), BorderLayout.CENTER);

		// Make find work
		final ComponentTreeSearchSource source = new ComponentTreeSearchSource(m_tree, workspace.getProject().getApplicationModel());
		final ShowFinderPanelAction findAction = new ShowFinderPanelAction(parent, source);
		UIUtils.installGlobalFindAction(getViewSite().getActionBars(), findAction);
		
        // This has to come before the delete action is built, because that action reads the view
        // site's selection provider.
        getViewSite().setSelectionProvider(m_tree.getSelectionProvider());
        
		// Toolbar actions
		getViewSite().getActionBars().getToolBarManager().add(new NewMessageToolbarAction(m_tree));
		getViewSite().getActionBars().getToolBarManager().addSeparator();
		// Actions come from the common factory by string key, each bound to this tree.
		ActionFactory f = CommonActionFactory.getInstance();
		getViewSite().getActionBars().getToolBarManager().add(f.createAction("EXPAND", m_tree));
		getViewSite().getActionBars().getToolBarManager().add(f.createAction("COLLAPSE", m_tree));
		getViewSite().getActionBars().getToolBarManager().add(f.createAction("USER_FILTER", m_tree));

        IAction cut = CommonActionFactory.getInstance().createAction("CUT", m_tree);
        IAction copy = CommonActionFactory.getInstance().createAction("COPY", m_tree);
        IAction paste = CommonActionFactory.getInstance().createAction("PASTE", m_tree);
        // The three edit actions are enabled explicitly before they are registered as global
        // handlers.
        cut.setEnabled(true);
        copy.setEnabled(true);
        paste.setEnabled(true);

        // Routes the workbench's global cut, copy and paste commands to the tree's actions while
        // this view is active.
        getViewSite().getActionBars().setGlobalActionHandler(com.talnoro.eclipse.ui.actions.ActionFactory.CUT.getId(), cut);
        getViewSite().getActionBars().setGlobalActionHandler(com.talnoro.eclipse.ui.actions.ActionFactory.COPY.getId(), copy);
        getViewSite().getActionBars().setGlobalActionHandler(com.talnoro.eclipse.ui.actions.ActionFactory.PASTE.getId(), paste);
        
        DeleteAction<IComponentNode> deleteAction = new DeleteAction<IComponentNode>(workspace.getProject(), getViewSite().getPage().getWorkbenchWindow().getFrame(), getViewSite().getSelectionProvider());
        // The tree supplies the rule that decides which selected nodes may be deleted.
        deleteAction.setDeletionPredicate(ComponentTreeUtils.getDeletePredicate(getTree()));
        getViewSite().getActionBars().setGlobalActionHandler(com.talnoro.eclipse.ui.actions.ActionFactory.DELETE.getId(), deleteAction);
        
        getViewSite().getActionBars().setGlobalActionHandler(com.talnoro.eclipse.ui.actions.ActionFactory.OPEN.getId(), new OpenComponentTreeResource(getTree()));
	}
	
	@Override
	public void saveState(Config config) {
		// The child name "componenttree" must match the one restoreState reads. The updater is
		// stopped only after the state has been written.
		Config c = config.createNew("componenttree");
		m_tree.saveState(c);
		config.addChild(c);
		m_tree.getStateModelUpdater().stopUpdating();
	}

	@Override
	public void restoreState(Config config) {
		// Reads the same child written by saveState.
		Config c = config.getChild("componenttree");
		m_tree.restoreState(c);

        // Runs after the saved tree state is applied and before the updater restarts.
        ComponentTreeUtils.initialiseComponentTreeFromApplicationModelUIStateModel(m_tree, m_tree.getTreeStateModel());
        
		m_tree.getStateModelUpdater().startUpdating();
	}

    public void selectAndShow(final String id) {
        m_tree.setSelectedNode(id, true);
    }

}
