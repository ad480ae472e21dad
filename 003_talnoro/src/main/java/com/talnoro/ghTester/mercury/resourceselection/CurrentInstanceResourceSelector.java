/*
 * Shows a dialog listing the open project's logical application tree, lets the user pick a test,
 * test suite or performance test resource, and writes that choice back into the QC properties
 * file. The constructor adapts the active workbench page's input to the tree model and its UI
 * state model. process first resolves a preselected resource from the properties, then builds a
 * tree component whose anonymous helper supplies those models, the filters and the selection rule.
 * After the dialog closes it returns a QC return code: cancelled, or processed once the chosen
 * item has been refreshed into the properties.
 */
package com.talnoro.ghTester.mercury.resourceselection;

import com.talnoro.eclipse.ui.PlatformUI;
import com.talnoro.find.CloseableFinderPanel;
import com.talnoro.ghTester.applicationmodel.ApplicationModelException;
import com.talnoro.ghTester.applicationmodel.ApplicationModelRoot;
import com.talnoro.ghTester.applicationmodel.ApplicationModelUtils;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.applicationmodel.ui.ApplicationModelUIStateModel;
import com.talnoro.ghTester.component.model.ComponentTreeModel;
import com.talnoro.ghTester.component.model.filters.FilterModel;
import com.talnoro.ghTester.component.model.filters.FilterModelFactory;
import com.talnoro.ghTester.component.ui.ComponentTreeSearchSource;
import com.talnoro.ghTester.component.ui.ComponentTreeUtils;
import com.talnoro.ghTester.component.ui.IComponentNode;
import com.talnoro.ghTester.component.ui.TreeCompletableComponent;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.utils.genericGUI.CompletenessDialog;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JPanel;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.IAdaptable;

/**
 * Uses the currently open instance of the GH Web Testing IDE to select a new resource
 */
public class CurrentInstanceResourceSelector {

	private final GHTesterWorkspace m_workspace;

	/**
	 * Resource type strings that count as testable; the same set prunes tree branches, marks leaf
	 * types and decides whether a selected node is acceptable.
	 */
	private static final Set<String> s_testableTypes = new HashSet<String>();
	static {
		s_testableTypes.add("test_resource"); //$NON-NLS-1$
		s_testableTypes.add("test_suite_resource"); //$NON-NLS-1$
		s_testableTypes.add("performance_test_resource"); //$NON-NLS-1$
	}

	/**
	 * Both models are adapted from the same page input in the constructor and reach the tree only
	 * through the helper's getters.
	 */
	ComponentTreeModel m_treeModel;
	ApplicationModelUIStateModel m_stateModel;

	public CurrentInstanceResourceSelector(GHTesterWorkspace workspace){
		m_workspace = workspace;
		// obtain a reference to the tree model for the workspace.
		IAdaptable input = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getInput();
		m_treeModel = input.getAdapter(ComponentTreeModel.class);
		m_stateModel = input.getAdapter(ApplicationModelUIStateModel.class);
	}

	/**
	 * @return	A return value suitable for Quality Center
	 */
	public int process(QCFileUtilities.QCPropertiesFile props){

		// May be null when no resource in the properties matches, in which case the tree starts
		// with no previous selection.
		String selection = X_getSelection(props);
		CompletenessDialog dialog = new CompletenessDialog(null, GHMessages.CurrentInstanceResourceSelector_resSelection);
		TreeCompletableComponent treeComponent = new TreeCompletableComponent(m_workspace.getProject(), PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(), m_workspace, X_getHelper(selection));

		dialog.setIconImage(GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/RIT_48.png").getImage()); //$NON-NLS-1$

		JPanel mainPanel = new JPanel(new BorderLayout());
		mainPanel.add(treeComponent, BorderLayout.CENTER);

		// Created only for the wiring its constructor does between the dialog and a search over
		// the tree; no reference is kept.
		new CloseableFinderPanel(dialog, treeComponent, new ComponentTreeSearchSource(treeComponent.getTree(), m_workspace.getProject().getApplicationModel()));
		dialog.setContentComponent(mainPanel);
		dialog.showHelpButton(false);
		dialog.setBannerBuilder( new BannerPanel.BannerBuilder()
				.iconPath("com/talnoro/ghTester/images/RIT_48.png") //$NON-NLS-1$
				.title(GHMessages.CurrentInstanceResourceSelector_testableRes)
				.text(GHMessages.CurrentInstanceResourceSelector_pleaseSelectATestable)
		);

		// Registering the tree lets the dialog consult it for completeness before it can finish.
		dialog.registerCompleteableComponent(treeComponent);

		// pack lays out the components, then the size is overridden to half the screen, for
		// example 960 by 540 on a 1920 by 1080 display.
		dialog.pack();
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		dialog.setSize(screenSize.width / 2, screenSize.height / 2);
		GeneralGUIUtils.centreOnScreen(dialog);
		// The lines after this read the dialog's outcome, so they rely on this call returning only
		// once the dialog has closed.
		dialog.setVisible(true);


		if (dialog.wasCancelled()) {
			return QCConstants.QC_RETVAL_CANCELLED;
		}

		// The tree's selection path is mapped to its node, whose ID is looked up in the project's
		// application model.
		IComponentNode node = ComponentTreeUtils.convertPathToNode(treeComponent.getTree().getSelectionPath());
		IApplicationItem item = m_workspace.getProject().getApplicationModel().getItem(node.getID());
		QCFileUtilities.refresh(props, m_workspace.getProject(), item);
		return QCConstants.QC_RETVAL_PROCESSED_OK;
	}

	/**
	 * Resolves the resource to preselect, trying the resource ID, then the resource path, then the
	 * previous resource; blank values are skipped and the first match wins, otherwise null is
	 * returned.
	 */
	private String X_getSelection(QCFileUtilities.QCPropertiesFile props) {
		IApplicationItem item = null;
		Project project = m_workspace.getProject();

		if(StringUtils.isNotBlank(props.propsResourceID)) {
			item = project.getApplicationModel().getItem(props.propsResourceID);
		}

		if(item == null && StringUtils.isNotBlank(props.propsResourcePath)) {
			try {
				// The path is matched only among executable items; an ApplicationModelException is
				// ignored so the search falls through to the previous resource.
				item = ApplicationModelUtils.getSingleMatchedItem(project.getApplicationModel(), ApplicationModelUtils.Executables, props.propsResourcePath);
			} catch (ApplicationModelException e) {}
		}

		if(item == null && StringUtils.isNotBlank(props.previousResource)) {
			item = project.getApplicationModel().getItem(props.previousResource);
		}

		return item != null ? item.getID() : null;
	}

	private TreeCompletableComponent.TreeUIHelper X_getHelper(final String defaultSelectionID) {
		return new TreeCompletableComponent.TreeUIHelper() {
			@Override
			public List<FilterModel> getFilters() {
				List<FilterModel> filters = new ArrayList<FilterModel>();
				// Restricts the tree to the logical root and removes branches that hold none of
				// the testable types.
				filters.add(FilterModelFactory.createRootFilter(ApplicationModelRoot.LOGICAL.getRootID()));
				filters.add(FilterModelFactory.createBranchRemovingFilter(s_testableTypes));
				return filters;
			}

			@Override
			public String getPreviousSelection() {
				return defaultSelectionID;
			}

			@Override
			public ApplicationModelUIStateModel getTreeStateModel() {
				return m_stateModel;
			}

			@Override
			public ComponentTreeModel getUnfilteredModel() {
				return m_treeModel;
			}

			@Override
			public boolean isValidSelection(IComponentNode selectedNode) {
				// Nodes of any other type, such as folders, are rejected as a selection.
				return s_testableTypes.contains(selectedNode.getType());
			}

			@Override
			public void setLeafComponents(Collection<String> leafTypes) {
				// Adds to the collection the caller passes in rather than returning a new one.
				leafTypes.addAll(s_testableTypes);
			}
		};
	}
}
