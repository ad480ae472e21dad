/*
 * Wizard step that lets the user pick several project resources from a tree that is filtered down
 * to the logical application model root. initialiseFromWizardContext builds the inner selector
 * from the project and from adapters of the active workbench page's input, and the other methods
 * depend on that having run first. Next is enabled only when the selection holds a concrete,
 * non-root node. On next the selected node IDs are written into the shared wizard context, and
 * control moves to the environment selection step.
 */
package com.talnoro.ghTester.gui.wizards.exportresources;

import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.ghTester.applicationmodel.ApplicationModelRoot;
import com.talnoro.ghTester.applicationmodel.ui.ApplicationModelUIStateModel;
import com.talnoro.ghTester.component.model.ComponentTreeModel;
import com.talnoro.ghTester.component.model.filters.FilterModel;
import com.talnoro.ghTester.component.model.filters.FilterModelFactory;
import com.talnoro.ghTester.component.ui.IComponentNode;
import com.talnoro.ghTester.component.ui.ResourceSelectorInlinePanel;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.wizard.WizardContext;
import com.talnoro.wizard.WizardPanel;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.tree.TreePath;

import org.eclipse.core.runtime.IAdaptable;

@SuppressWarnings("nls")
public class ResourceSelectionPanel extends WizardPanel {

	/**
	 * Created in initialiseFromWizardContext and null until then, so hasNext, next and the
	 * listeners all depend on initialisation having happened.
	 */
	private ResourceSelectorInlinePanel resourceSelectionPanel;

	@Override
	public void initialiseFromWizardContext(WizardContext context) {
		final IWorkbenchWindow window = ExportContextUtils.getWindow(context);

		resourceSelectionPanel = createResourceSelectorPanel(window.getFrame(), ExportContextUtils.getProject(context), window.getActivePage().getInput());
		resourceSelectionPanel.setFinderPanelParent(this);

		// Layout must come after the selector exists, because layoutUi adds it and reads its tree
		// selection.
		layoutUi();

		addListeners();
	}

	/**
	 * True when at least one selected node is neither virtual nor the logical root itself;
	 * selecting only the root, or only virtual grouping nodes, keeps Next disabled.
	 */
	public boolean hasNext() {
		return (((List<IComponentNode>) resourceSelectionPanel.getSelection().toList())
				.stream()
				.filter(n -> !n.getComponentNodeType().isVirutal() && !n.getID().equals(ApplicationModelRoot.LOGICAL.getRootID()))
				.findFirst()
				.isPresent());
	}

	@Override
	public boolean validateNext (List<String> messages) {
		return true;
	}

	@Override
	public WizardPanel next() {
		// Stores the ID of every selected node, without the virtual/root filtering used by
		// hasNext.
		ExportContextUtils.setSelectedResources(getWizardContext(), ((List<IComponentNode>) resourceSelectionPanel.getSelection().toList())
				.stream()
				.map(node -> node.getID())
				.collect(Collectors.toList()));

		return new EnvironmentSelectionPanel();
	}

	private void addListeners() {
		// The isValid flag is ignored; updateButtons makes the wizard re-query hasNext, so any
		// change in the selection re-evaluates the button state.
		resourceSelectionPanel.addStateChangeListener(new ResourceSelectorInlinePanel.StateChangeListener() {

			@Override
			public void stateChanged(boolean isValid) {
				getButtonMeditator().updateButtons();
			}
		});
	}

	private void layoutUi() {
		setLayout(new BorderLayout());

		add(createBannerPanel(), BorderLayout.NORTH);

		add(resourceSelectionPanel, BorderLayout.CENTER);

		// JTree returns null when nothing is selected, hence the null check; otherwise the first
		// preselected node is scrolled into view.
		TreePath[] paths = resourceSelectionPanel.getTree().getSelectionPaths();
		if(paths != null && paths.length > 0) {
			resourceSelectionPanel.getTree().scrollPathToVisible(paths[0]);
		}
	}

	private static ResourceSelectorInlinePanel createResourceSelectorPanel(Frame frame, Project project, IAdaptable input) {
		ComponentTreeModel unfilteredModel = null;
		ApplicationModelUIStateModel stateModel = null;
		// With no page input, both models stay null and are passed to the builder as null.
		if (input != null) {
			unfilteredModel = input.getAdapter(ComponentTreeModel.class);
			stateModel = input.getAdapter(ApplicationModelUIStateModel.class);
		}
		List<FilterModel> filters = new ArrayList<>();
		filters.add(FilterModelFactory.createRootFilter(ApplicationModelRoot.LOGICAL.getRootID()));
		ResourceSelectorInlinePanel.Builder b = new ResourceSelectorInlinePanel.Builder(frame, project, unfilteredModel);
		// Multi-select, restricted by a single filter rooted at the logical application model
		// root.
		b.stateModel(stateModel)
		 .filters(filters)
		 .selectionSingle(false);
		return b.build();
	}

	private BannerPanel createBannerPanel() {
		BannerPanel.BannerBuilder builder = new BannerPanel.BannerBuilder();
		builder.title(GHMessages.ResourceSelectionPanel_bannerTitle);
		builder.text(GHMessages.ResourceSelectionPanel_bannerText);
		return builder.build();
	}
}
