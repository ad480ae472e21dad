/*
 * Builds the test execution view: a component tree narrowed to test-related resources, driven by a
 * TestExecutionTreeController that supplies its input and fills the view toolbar. The tree becomes
 * the view's selection provider, which the run, run-with-options, rerun, open, find and search
 * global handlers and the guide-accessible run action all read. saveState and restoreState persist
 * the tree under a "componenttree" child config and stop and restart the tree's state-model
 * updater. restoreState also resyncs the tree from the UI state model. Both use m_tree, so
 * createPartControl has to have run first.
 */
package com.talnoro.ghTester.testexecution.ui;

import com.talnoro.config.Config;
import com.talnoro.eclipse.ui.IActionBars;
import com.talnoro.eclipse.ui.actions.ActionFactory;
import com.talnoro.eclipse.ui.part.ViewPart;
import com.talnoro.eclipse.ui.utils.UIUtils;
import com.talnoro.find.ShowFinderPanelAction;
import com.talnoro.ghTester.applicationmodel.ApplicationModelManager;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.applicationmodel.ui.ApplicationModelUIStateModel;
import com.talnoro.ghTester.component.model.ComponentTreeModel;
import com.talnoro.ghTester.component.ui.ComponentTree;
import com.talnoro.ghTester.component.ui.ComponentTreeRenderer;
import com.talnoro.ghTester.component.ui.ComponentTreeSearchSource;
import com.talnoro.ghTester.component.ui.ComponentTreeUtils;
import com.talnoro.ghTester.component.ui.actions.ComponentTreeClearSearchAction;
import com.talnoro.ghTester.component.ui.actions.ComponentTreeSearchAction;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.ghTester.gui.workspace.actions.OpenComponentTreeResource;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.suite.custom.ui.ReRunFailuresEllipseAction;
import com.talnoro.ghTester.suite.custom.ui.RunEllipsisAction;
import com.talnoro.ghTester.testexecution.ui.actions.RunButtonAction;
import com.talnoro.ghTester.testexecution.ui.actions.SelectionProviderRunnableIdProvider;
import com.talnoro.interactiveguides.guideaccessibles.GuideAccessible;
import com.talnoro.interactiveguides.guideaccessibles.GuideAwareJPanel;
import com.talnoro.interactiveguides.guideaccessibles.RegistrationContext;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.tree.DefaultTreeCellRenderer;

import org.eclipse.core.runtime.IAdaptable;

public class TestExecutionViewPart extends ViewPart {

	public static final String ID = "com.talnoro.ghTester.testexecutionview";

	/**
	 * Created in createPartControl and null until then.
	 */
	private ComponentTree m_tree;
	
	@Override
	public void createPartControl(JPanel parent) {
		
		// The workspace, the unfiltered tree model and the UI state model all come from adapters
		// on the page input, so that input must adapt to all three types.
		IAdaptable input = getViewSite().getPage().getInput();
		GHTesterWorkspace workspace = input.getAdapter(GHTesterWorkspace.class);
		ComponentTreeModel unfilteredModel = input.getAdapter(ComponentTreeModel.class);
		ApplicationModelUIStateModel stateModel = input.getAdapter(ApplicationModelUIStateModel.class);
		
		ComponentTreeModel testTreeModel = ComponentTreeUtils.getTestFilteredComponentTreeModel(workspace.getProject(), unfilteredModel);
		// Type identifiers passed to ComponentTree as its leaf types.
		List<String> leafTypes = new ArrayList<String>();
		leafTypes.add("test_resource");
		leafTypes.add("performance_test_resource");
		leafTypes.add("stub_resource");
		leafTypes.add("test_suite_resource");
        leafTypes.add("message_resource");
		
		Project project = workspace.getProject();

		ComponentTreeRenderer renderer = new ComponentTreeRenderer(project);
		m_tree = new ComponentTree(getViewSite().getPage(), workspace.getWorkspaceTaskContext(), project, testTreeModel, stateModel, leafTypes, renderer);
		TestExecutionViewPart.X_installBackgroundColor(m_tree, renderer);
		
		// Pressing Enter on a node opens its resource.
		m_tree.registerEnterToOpenResource();
		
        ComponentTreeSearchAction searchAction = new ComponentTreeSearchAction(m_tree);
        ComponentTreeClearSearchAction clearSearchAction = new ComponentTreeClearSearchAction(m_tree);
        
        TestExecutionTreeController controller = 
        	new TestExecutionTreeController(workspace, getViewSite().getPage(), m_tree, searchAction, clearSearchAction);
        
        // The controller is the tree's input strategy and fills the toolbar, and the same search
        // action is later bound as the global SEARCH handler.
        m_tree.setInputStrategy(controller);
		controller.populateToolbar(getViewSite().getActionBars().getToolBarManager());
		
		parent.setLayout(new BorderLayout());

		// This must precede the guide registration and X_registerRetargetableActions, because both
		// build their run strategies from getViewSite().getSelectionProvider().
		getViewSite().setSelectionProvider(m_tree.getSelectionProvider());
        
        // The guide-aware panel registers a "runselection" accessible that wraps a RunButtonAction
        // with the same command id as the global RUN handler.
        parent.add(new GuideAwareJPanel(new JScrollPane(m_tree)) {
            private static final long serialVersionUID = 1L;

            @Override
            public void registerGuideAccessibles(RegistrationContext context) {
                SelectionProviderRunnableIdProvider strategy =
                    new SelectionProviderRunnableIdProvider(project.getApplicationModel(), getViewSite().getSelectionProvider());
                GuideAccessible accessible = new GuideAccessible(new RunButtonAction(getViewSite().getPage(), "com.talnoro.ghtester.testexecution.runselection", strategy));
                context.register("runselection", accessible);
            }
        }, BorderLayout.CENTER);
		
		IApplicationModel appModel = project.getApplicationModel();
		ComponentTreeSearchSource searchSource = new ComponentTreeSearchSource(m_tree, appModel);
	    ShowFinderPanelAction findAction = new ShowFinderPanelAction(parent, searchSource);
	    
	    X_registerRetargetableActions(appModel, findAction, searchAction);
	
	    m_tree.setSelectedNode(ApplicationModelManager.getInstance().getApplicationRoot().getRootID(), false);
	    
	    setDefaultFocusComponent(m_tree);
	}
	
	private static void X_installBackgroundColor(JComponent tree, DefaultTreeCellRenderer renderer) {
		// The tint applies only when this system property is set. Its value is read as hex, so
		// "FFE0E0" parses to 16769248 and gives red 255, green 224 and blue 224.
		String color = System.getProperty("greenhat.lab.color");
		if (color != null) {
			int c;
			try {
				c = Integer.parseInt(color, 16);
			} catch(Throwable t) {
				// Any value that does not parse as hex falls back to the fixed colour 0xADD8E6
				// instead of failing view creation.
				c = 0xADD8E6;
			}
			
			Color bg = new Color(c);
			tree.setBackground(bg);
			// The renderer paints unselected cells with its own colour, so it gets the same
			// background or rows would not match the tree.
			renderer.setBackgroundNonSelectionColor(bg);
		}
	}
	
	@Override
	public void saveState(Config config) {
		// The child name must match the one restoreState looks up.
		Config treeConfig = config.createNew("componenttree");
		m_tree.saveState(treeConfig);
		config.addChild(treeConfig);
		// State-model updates stop once the tree state is saved; restoreState restarts them.
		m_tree.getStateModelUpdater().stopUpdating();
	}
	
	@Override
	public void restoreState(Config config) {
		Config treeConfig = config.getChild("componenttree");
		// With no saved tree config, restoring is skipped, but the tree is still initialised from
		// the UI state model and updating still restarts.
		if (treeConfig != null) {
			m_tree.restoreState(treeConfig);
		}

        ComponentTreeUtils.initialiseComponentTreeFromApplicationModelUIStateModel(m_tree, m_tree.getTreeStateModel());
        m_tree.getStateModelUpdater().startUpdating();
	}
	
	
	private void X_registerRetargetableActions(IApplicationModel appModel, ShowFinderPanelAction findAction, ComponentTreeSearchAction searchAction) {
		IActionBars ab = getViewSite().getActionBars();
		
        UIUtils.installGlobalFindAction(ab, findAction);

		// One selection-based strategy is shared by the run, run-with-options and rerun handlers,
		// so each acts on whatever is selected when it fires.
		SelectionProviderRunnableIdProvider strategy = new SelectionProviderRunnableIdProvider(appModel, getViewSite().getSelectionProvider());
		ab.setGlobalActionHandler(ActionFactory.RUN.getId(), 
				new RunButtonAction(getViewSite().getPage(), "com.talnoro.ghtester.testexecution.runselection", strategy));
		ab.setGlobalActionHandler("run_ellipsis", RunEllipsisAction.createRetarget(getViewSite().getPage(), strategy));
		ab.setGlobalActionHandler("rerun", ReRunFailuresEllipseAction.createRetarget(getViewSite().getPage(), strategy));
		
		// OPEN opens the resource selected in this view's tree.
		ab.setGlobalActionHandler(ActionFactory.OPEN.getId(), new OpenComponentTreeResource(m_tree));
		
		ab.setGlobalActionHandler(ActionFactory.SEARCH.getId(), searchAction);
	}
}
