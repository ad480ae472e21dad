/*
 * Lets the user pick the resources the chosen external tool will run, and whether to refer to them
 * by name or by id. Inputs come from the wizard context when the panel is initialised. The tree is
 * filtered to the provider's executable types and limited to one item unless the provider allows
 * several. Next is enabled while the tree selection is valid. next() writes the chosen ids, the
 * name-or-id flag and the final resource list back to the context, then hands over to the tool's
 * own config panel or to the summary.
 */
package com.talnoro.ghTester.gui.workspace.actions.external;

import static com.talnoro.ghTester.gui.workspace.actions.external.ExternalToolConfigWizardConstants.MAIN_RESOURCE_ID_PROPERTY;
import static com.talnoro.ghTester.gui.workspace.actions.external.ExternalToolConfigWizardConstants.PROJECT_PROPERTY;
import static com.talnoro.ghTester.gui.workspace.actions.external.ExternalToolConfigWizardConstants.RESOURCES_SELECTION_PROPERTY;
import static com.talnoro.ghTester.gui.workspace.actions.external.ExternalToolConfigWizardConstants.TOOL_PROVIDER_PROPERTY;
import static com.talnoro.ghTester.gui.workspace.actions.external.ExternalToolConfigWizardConstants.WORKBENCH_WINDOW_PROPERTY;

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
import com.talnoro.interactiveguides.guideaccessibles.GuideAccessibles;
import com.talnoro.interactiveguides.guideaccessibles.RegistrationContext;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.wizard.WizardContext;
import com.talnoro.wizard.WizardPanel;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.viewers.IStructuredSelection;

public class ResourceSelectionWizardPanel extends WizardPanel {

	// Input
	private ExternalToolConfigProvider provider;
	/**
	 * Copied from the context in initialiseFromWizardContext; buildGUI depends on all of them
	 * being set.
	 */
	private Project project;
	private IWorkbenchWindow workbenchWindow;
	private String resourceId;

	// Containers
	private ResourceSelectorInlinePanel rsPanel;

	// Fields / selectors
	private final JRadioButton choiceName = new JRadioButton(GHMessages.ResourceSelectionWizardPanel_name);
	/**
	 * choiceName and choiceID share one ButtonGroup built in buildGUI, with name selected by
	 * default.
	 */
	private final JRadioButton choiceID = new JRadioButton(GHMessages.ResourceSelectionWizardPanel_id);

	@Override
	public void initialiseFromWizardContext(WizardContext context) {
	    // buildGUI dereferences provider, project and workbenchWindow without null checks, so
	    // these attributes must be in the context before this panel is initialised.
	    provider = (ExternalToolConfigProvider) context.getAttribute(TOOL_PROVIDER_PROPERTY);
	    project = (Project) context.getAttribute(PROJECT_PROPERTY);
		workbenchWindow = (IWorkbenchWindow)context.getAttribute(WORKBENCH_WINDOW_PROPERTY);
		resourceId = (String) context.getAttribute(MAIN_RESOURCE_ID_PROPERTY);
		buildGUI();
	}

	@Override
	public boolean hasNext() {
		// Delegates to the selector, whose state listener added in buildGUI refreshes the buttons
		// whenever validity changes.
		return rsPanel.isValidSelection();
	}

    @Override
    public boolean validateNext(List<String> messages) {
        // No extra checks here; hasNext already keeps Next disabled until the selection is valid.
        return true;
    }

	@Override
	public WizardPanel next() {
	    WizardContext context = getWizardContext();
	    List<String> resources = new ArrayList<String>();
	    IStructuredSelection selection = rsPanel.getSelection();
        // Each selected element is cast to IComponentNode and contributes its id, in the order the
        // selection lists them.
        for (Object node : selection.toList()) {
            resources.add(((IComponentNode)node).getID());
        }
        // The id list is stored before the name conversion below. RESOURCE_IDS_SELECTION_PROPERTY
        // therefore gets ids, while RESOURCES_SELECTION_PROPERTY gets whichever form the user
        // chose.
        context.setAttribute(ExternalToolConfigWizardConstants.RESOURCE_IDS_SELECTION_PROPERTY, resources);
		// Switch between name and IDs depending on user selection
	    if (choiceName.isSelected()) {
	    	// Name mode replaces the list with display paths looked up in the project's
	    	// application model for those ids.
	    	resources = TestResourceUtils.getTestableResourceDisplayPaths(project.getApplicationModel(), resources);
	    	context.setAttribute(ExternalToolConfigWizardConstants.RESOURCES_NAME_SELECTION_PROPERTY, true);
	    } else {
	    	context.setAttribute(ExternalToolConfigWizardConstants.RESOURCES_NAME_SELECTION_PROPERTY, false);
	    }
	    context.setAttribute(RESOURCES_SELECTION_PROPERTY, resources);

	    // The local re-reads the provider from the context and shadows the field of the same name.
	    ExternalToolConfigProvider provider = (ExternalToolConfigProvider) context.getAttribute(TOOL_PROVIDER_PROPERTY);
	    WizardPanel next = provider.getToolSpecificConfigPanel();
	    // A tool without its own config panel goes straight to the summary panel. A tool panel is
	    // tagged with the provider's short id plus Panel, e.g. short id "abc" gives "abcPanel".
	    if (next == null) {
	        next = getWizardContext().getWizardPanelProvider().createNewPanel(ExternalToolConfigWizard.WizardPanels.SUMMARY_PANEL.name());
        }
        else {
	        GuideAccessibles.setGuideAccessibleContainerName(next, provider.getShortId() + "Panel");
        }

		return next;
	}

	private void buildGUI() {
		// The frame and the active page's input come from the workbench window; the input supplies
		// the tree and UI state models.
		rsPanel = getResourceSelectorPanel(workbenchWindow.getFrame(), project, workbenchWindow.getActivePage().getInput());
		rsPanel.addStateChangeListener(new ResourceSelectorInlinePanel.StateChangeListener() {

			@Override
			public void stateChanged(boolean isValid) {
				// Re-evaluates the wizard buttons whenever the selector's validity changes,
				// keeping Next in step with hasNext.
				ResourceSelectionWizardPanel.this.getButtonMeditator().updateButtons();
			}
		});

		// Applies the starting resource id when one was given, or when the selector starts empty;
		// in that case a null id is passed on.
		if(resourceId != null || rsPanel.getSelection().isEmpty()) {
			rsPanel.setSelection(resourceId);
		}
		// TableLayout sizes: values other than FILL and PREFERRED are pixels. Here the
		// selector fills, then a 5px gap, the radio row, and a 10px margin.
		JPanel main = new JPanel(new TableLayout(new double[][]{{TableLayout.FILL},{TableLayout.FILL, 5, TableLayout.PREFERRED, 10}}));
		main.setBorder(GeneralGUIUtils.emptyBorder());
		main.add(rsPanel, "0,0");

		// Columns are the label, a 5px gap, the name radio, a 10px gap, and the id radio filling
		// the rest; cell strings are "column,row".
		JPanel referencesPanel = new JPanel(new TableLayout(new double[][]{{TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 10, TableLayout.FILL}, {TableLayout.PREFERRED}}));
		// Label wording follows whether the tool takes one resource or several.
		if (provider.allowMultipleResources()) {
			referencesPanel.add(new JLabel(GHMessages.ResourceSelectionWizardPanel_referUsingPlural), "0,0");
		} else {
			referencesPanel.add(new JLabel(GHMessages.ResourceSelectionWizardPanel_referUsing), "0,0");
		}
    	ButtonGroup group = new ButtonGroup();
    	group.add(choiceName);
    	group.add(choiceID);
    	// Name is the default, so next() stores display paths unless the user picks ID.
    	choiceName.setSelected(true);
    	referencesPanel.add(choiceName, "2,0");
    	referencesPanel.add(choiceID, "4,0");
    	main.add(referencesPanel, "0,2");

		setLayout(new BorderLayout());
		BannerPanel.BannerBuilder bannerBuilder = ExternalToolConfigWizardPanelProvider.newBannerBuilder();
		// The banner title and text also switch between singular and plural wording.
		if (provider.allowMultipleResources()) {
			bannerBuilder.title(GHMessages.ResourceSelectionWizardPanel_selectResources).text(GHMessages.ResourceSelectionWizardPanel_selectResourcesDesc);
		} else {
			bannerBuilder.title(GHMessages.ResourceSelectionWizardPanel_selectResource).text(GHMessages.ResourceSelectionWizardPanel_selectResourceDesc);
		}
        add(bannerBuilder.build(), BorderLayout.NORTH);
        add(main, BorderLayout.CENTER);
	}

    @Override
    public void registerGuideAccessibles(RegistrationContext context) {
        // not necessary here
    }

	/**
	 * Get the filtered resource selection panel for the provider's executable types.
	 *
	 * @param owner
	 * @param project
	 * @param input
	 * @return the panel
	 */
	private ResourceSelectorInlinePanel getResourceSelectorPanel(final Frame owner, final Project project, final IAdaptable input) {

		// The same type set drives both the branch filter and the selectable types, so only
		// resources of those types can be chosen.
		final Set<String> types = provider.getExecutableTypes();

		ComponentTreeModel unfilteredModel = null;
		ApplicationModelUIStateModel stateModel = null;

		// Without a page input, both models stay null and are passed to the builder as null.
		if(input != null){
			unfilteredModel = input.getAdapter(ComponentTreeModel.class);
			stateModel = input.getAdapter(ApplicationModelUIStateModel.class);
		}

		final List<FilterModel> filters = new ArrayList<FilterModel>();
		// Restricts the tree to the logical application model root.
		filters.add(FilterModelFactory.createRootFilter(ApplicationModelRoot.LOGICAL.getRootID()));

		//only allow components of the provider's executable types to be selected from the tree component
		filters.add(FilterModelFactory.createBranchRemovingFilter(types));

		ResourceSelectorInlinePanel.Builder builder = new ResourceSelectorInlinePanel.Builder(owner, project, unfilteredModel);

		// Selection is single unless the provider allows several resources.
		builder.stateModel(stateModel)
				.filters(filters)
				.selectableTypes(types)
				.selectionSingle(!provider.allowMultipleResources());

		return builder.build();
	}
}
