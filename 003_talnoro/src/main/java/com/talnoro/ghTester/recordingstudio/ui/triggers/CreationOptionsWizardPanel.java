/*
 * Shows the first page of the new-trigger wizard, where three radio buttons choose how a trigger
 * is made: from scratch, as a copy of an existing trigger, or by adding an existing trigger to the
 * menu. Each choice maps to a CreateTriggerCommand held in createAction. Every wizard callback
 * (hasNext, validateNext, next, canFinish, validateFinish, processFinish) is forwarded to that
 * command. The two choices that need an existing trigger reveal a component tree offering trigger
 * resources, and the commands read its selection. Radio clicks and tree selection changes both ask
 * the button mediator to re-query the page, so Next and Finish follow the current choice and
 * selection.
 */
package com.talnoro.ghTester.recordingstudio.ui.triggers;

import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.ghTester.applicationmodel.ApplicationModelRoot;
import com.talnoro.ghTester.applicationmodel.ui.ApplicationModelUIStateModel;
import com.talnoro.ghTester.component.model.AbstractTestableDefinition;
import com.talnoro.ghTester.component.model.ComponentTreeModel;
import com.talnoro.ghTester.component.model.filters.FilterModel;
import com.talnoro.ghTester.component.model.filters.FilterModelFactory;
import com.talnoro.ghTester.component.ui.ComponentTree;
import com.talnoro.ghTester.component.ui.IComponentNode;
import com.talnoro.ghTester.component.ui.ResourceSelector;
import com.talnoro.ghTester.editableresources.model.EditableResourceManagerUtils;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.recordingstudio.triggers.TriggerResource;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.wizard.WizardPanel;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

import org.eclipse.core.runtime.IProgressMonitor;

class CreationOptionsWizardPanel extends AbstractWizardPanel {
	static final String PANEL_ID = "CREATION_OPTIONS";

	private static final String ICON_PATH = EditableResourceManagerUtils.getDefaultIconURL("trigger_resource");
	private final AbstractTestableDefinition operation;

	/**
	 * One command per radio button, built once and reused; switching options only changes which
	 * one createAction points at.
	 */
	private final CreateTriggerCommand createNewTriggerAction = new CreateNewTriggerAction();
	private final CreateTriggerBasedOnTriggerAction createTriggerBasedOnTriggerAction = new CreateTriggerBasedOnTriggerAction();
	private final AddTriggerToMenuAction addTriggerToMenuAction = new AddTriggerToMenuAction();
	/**
	 * The current strategy that every wizard callback delegates to; it is set in the constructor
	 * and by the radio listeners, never to null.
	 */
	private CreateTriggerCommand createAction;

	private JRadioButton createTriggerRadio;
	private JRadioButton createBasedOnTriggerRadio;
	private JRadioButton addToMenuRadio;
	private JPanel triggerSelectionPanel;
	private ResourceSelector componentTreeDialog;

	CreationOptionsWizardPanel(final Project project, final IWorkbenchWindow window, final AbstractTestableDefinition operation) {
		super(project, window);
		this.operation = operation;
		// Matches createTriggerRadio, which is built already selected, and is set before
		// buildPanel() so the page and its strategy agree from the start.
		this.createAction = createNewTriggerAction;
		buildPanel();
	}

	@Override
	protected JComponent buildBanner() {
		final BannerPanel.BannerBuilder builder = new BannerPanel.BannerBuilder();
		builder.title(GHMessages.CreationOptionsWizardPanel_triggerCreationOption);
		builder.text(GHMessages.CreationOptionsWizardPanel_selectHowToCreateTrigger);
		builder.icon(GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/RIT_16.png")); //$NON-NLS-1$
		return builder.build();
	}

	@Override
	protected JComponent buildBody() {
		// One fill column; the rows are the options panel at preferred height, a 5-pixel gap, then
		// the trigger selection panel taking the remaining height, matching the cells "0, 0" and
		// "0, 2" below.
		double tableInfo[][] = {
				{TableLayout.FILL},
				{TableLayout.PREFERRED,5.0,TableLayout.FILL}
		};

		JPanel bodyPanel = new JPanel(new TableLayout(tableInfo));

		bodyPanel.add(buildOptionsPanel(), "0, 0");
		bodyPanel.add(buildTriggerSelectionPanel(), "0, 2");

		return bodyPanel;
	}

	public boolean hasNext() {
		// The problem list is thrown away and only the boolean matters. For example, with the
		// add-to-menu option validateNext always answers false, so Next stays disabled.
		return this.createAction.validateNext(new ArrayList<String>());
	}

	@Override
	public boolean validateNext(final List problems) {
		return this.createAction.validateNext(problems);
	}

	@Override
	public WizardPanel next() {
		return this.createAction.doNext();
	}

	public boolean canFinish() {
		// Same pattern as hasNext. Only AddTriggerToMenuAction can answer true, and only when a
		// valid trigger is selected that is not yet on the menu.
		return this.createAction.validateFinish(new ArrayList<String>());
	}

	@Override
	public boolean validateFinish(final List problems) {
		return this.createAction.validateFinish(problems);
	}

	public boolean requiresFinishProcessing() {
		// Always true, so processFinish reaches the current command. Only AddTriggerToMenuAction
		// does work there; the other two return false.
		return true;
	}

	@Override
	public boolean processFinish(final IProgressMonitor monitor) {
		return this.createAction.processFinish(monitor);
	}

	/**
	 * Builds and declares the trigger selection panel
	 */
	private JPanel buildTriggerSelectionPanel() {
		this.triggerSelectionPanel = new JPanel();
		triggerSelectionPanel.setLayout(new BorderLayout());

		// initially hide this one.
		triggerSelectionPanel.setVisible(false);

		// add a component tree to it.
		triggerSelectionPanel.add(buildComponentTreePanel(getWorkspace(), getComponentTree(), getTreeStateModel()));

		return triggerSelectionPanel;
	}

	private JPanel buildComponentTreePanel (final GHTesterWorkspace workspace, final ComponentTreeModel unfilteredModel, final ApplicationModelUIStateModel stateModel) {
		// The same one-element set is passed both to the branch-removing filter and as the
		// selectable types, so the tree offers only trigger resources for selection.
		final Set<String> types = Collections.singleton("trigger_resource");
		final List<FilterModel> filters = createComponentFilters(types);

		final ResourceSelector.Builder b = new ResourceSelector.Builder(this.window.getFrame(), workspace.getProject(), unfilteredModel);

		b.stateModel(stateModel).filters(filters).selectableTypes(types).icon(ICON_PATH);
		// Kept in a field because its getSelection() is the source for every later selection check
		// and lookup.
		this.componentTreeDialog = b.build();

		// toolbar above the scrollable component tree
		JPanel innerPanel = new JPanel(new TableLayout(new double[][]{{TableLayout.FILL},
				{TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.FILL}}));
		innerPanel.add(this.componentTreeDialog.getToolbar(), "0,0");
		innerPanel.add(new JScrollPane(this.componentTreeDialog.getTree()), "0,2");

		JPanel outerPanel = new JPanel(new BorderLayout());
		outerPanel.add(innerPanel, BorderLayout.CENTER);

		componentTreeDialog.setFinderPanelParent(outerPanel);

		// Selection changes make the mediator re-query hasNext and canFinish, so the buttons
		// update as soon as a trigger is picked or cleared.
		addComponentTreeListener(componentTreeDialog.getTree());

		return outerPanel;
	}

	private void addComponentTreeListener(ComponentTree tree) {
		tree.addTreeSelectionListener(new TreeSelectionListener() {

			@Override
			public void valueChanged(final TreeSelectionEvent event) {
				updateProgressButtons();
			}

		});
	}

	private List<FilterModel> createComponentFilters(final Set<String> types) {
		List<FilterModel> filters = new ArrayList<FilterModel>();
		// Limits the tree to the logical application model root and, through the branch-removing
		// filter, prunes branches by the given types.
		filters.add(FilterModelFactory.createRootFilter(ApplicationModelRoot.LOGICAL.getRootID()));
		filters.add(FilterModelFactory.createBranchRemovingFilter(types));
		return filters;
	}

	/**
	 * builds the options panel, which determines how to create the trigger:
	 * from scratch, based on an existing trigger, or by adding an existing trigger to the menu.
	 */
	private JPanel buildOptionsPanel() {
		// Three rows, one per radio button, with a 5-pixel vertical gap.
		GridLayout gridLayout = new GridLayout(3, 1, 0, 5);
		JPanel optionsPanel = new JPanel(gridLayout);

		// Now create the relevant components.
		buildCreateTriggerRadio();
		buildCreateBasedOnTriggerRadio();
		buildAddToMenuRadio();

		// create button group
		ButtonGroup group = new ButtonGroup();
		// The group makes the three buttons mutually exclusive, so only one listener's strategy is
		// active at a time.
		group.add(createTriggerRadio);
		group.add(createBasedOnTriggerRadio);
		group.add(addToMenuRadio);

		// add them to the panel
		optionsPanel.add(createTriggerRadio);
		optionsPanel.add(createBasedOnTriggerRadio);
		optionsPanel.add(addToMenuRadio);

		return optionsPanel;
	}

	/**
	 * Creates the create trigger radio button
	 */
	private void buildCreateTriggerRadio() {
		this.createTriggerRadio = new JRadioButton(GHMessages.CreationOptionsWizardPanel_createATrigger, true); // initially selected
		this.createTriggerRadio.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(final ActionEvent e) {
				// Creating from scratch needs no existing trigger, so the tree is hidden; any
				// selection in it is left as it was.
				triggerSelectionPanel.setVisible(false);
				createAction = createNewTriggerAction;
				updateProgressButtons();
			}

		});
	}

	/**
	 * Creates the create trigger based on another radio button
	 */
	private void buildCreateBasedOnTriggerRadio() {
		this.createBasedOnTriggerRadio = new JRadioButton(GHMessages.CreationOptionsWizardPanel_createTriggerBased);
		this.createBasedOnTriggerRadio.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(final ActionEvent e) {
				// Copying needs a source trigger, so the tree is shown before the strategy is
				// switched and the buttons are refreshed.
				triggerSelectionPanel.setVisible(true);
				createAction = createTriggerBasedOnTriggerAction;
				updateProgressButtons();
			}

		});
	}

	/**
	 * Creates the add trigger to menu button.
	 */
	private void buildAddToMenuRadio() {
		this.addToMenuRadio = new JRadioButton(GHMessages.CreationOptionsWizardPanel_addTrigger);
		this.addToMenuRadio.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(final ActionEvent e) {
				// Adding to the menu also needs an existing trigger, so the tree is shown.
				triggerSelectionPanel.setVisible(true);
				createAction = addTriggerToMenuAction;
				updateProgressButtons();
			}

		});
	}

	/**
	 * Notifies the button mediator that the buttons need to be updated.
	 */
	private void updateProgressButtons() {
		getButtonMeditator().updateButtons();
	}

	/**
	 * gets the selected trigger resource from the selector and returns it
	 * @return the selected trigger resource. Null if none is selected.
	 */
	private TriggerResource getSelectedTriggerResource() {
		// Only the first selected element is used. When it is null, no lookup is made and null is
		// returned.
		IComponentNode selectedNode = (IComponentNode) this.componentTreeDialog.getSelection().getFirstElement();
		TriggerResource triggerResource = null;
		if (selectedNode != null) {
			// The node's ID is resolved to the editable resource in the project's application
			// model, and the result is cast to TriggerResource.
			triggerResource = (TriggerResource) this.project.getApplicationModel().getEditableResource(selectedNode.getID());
		}

		return triggerResource;
	}

	/**
	 * @param problems
	 * @return true if the selection is a trigger, false otherwise, adds a problem to the problem list.
	 */
	private boolean isSelectionValid(final List<String> problems) {
		// Order matters: isSelectionATrigger casts and reads the first element, so the
		// short-circuit runs it only after isSelectionEmpty has returned false.
		if (isSelectionEmpty() || !isSelectionATrigger()) {
			problems.add(GHMessages.CreationOptionsWizardPanel_mustChooseTrigger);
			return false;
		}
		return true;
	}

	private boolean isSelectionATrigger() {
		// Precondition: the selection must not be empty, because the first element is dereferenced
		// directly.
		return ((IComponentNode) this.componentTreeDialog.getSelection().getFirstElement()).getType().equals("trigger_resource");
	}

	private boolean isSelectionEmpty() {
		return this.componentTreeDialog.getSelection().isEmpty();
	}

	private class CreateNewTriggerAction implements CreateTriggerCommand {
		@Override
		public WizardPanel doNext() {
			// Records the outcome before moving to the edit page; unlike the copy path, no
			// RESOURCE_CONFIGURATION is set here.
			getWizardContext().setAttribute("WIZARD_OUTCOME", NewTriggerWizard.Outcome.TRIGGER_CREATED);
			return getWizardContext().getWizardPanelProvider().createNewPanel(EditPublisherWizardPanel.PANEL_ID);
		}

		@Override
		public boolean validateFinish(final List<String> data) {
			// This path has Next always allowed and Finish refused, with an explanatory problem,
			// so the user must continue to later pages.
			data.add(GHMessages.CreationOptionsWizardPanel_cannotFinish1);
			return false;
		}

		@Override
		public boolean validateNext(final List<String> data) {
			return true;
		}

		@Override
		public boolean processFinish(final IProgressMonitor monitor) {
			// not supported.
			return false;
		}
	}

	private class CreateTriggerBasedOnTriggerAction implements CreateTriggerCommand {
		@Override
		public WizardPanel doNext() {
			TriggerResource selectedTriggerResource = getSelectedTriggerResource();
			// Null when nothing resolves from the selection; validateNext refuses Next when the
			// selection is empty or not a trigger.
			if (selectedTriggerResource == null) {
				return null;
			}

			// The clone, not the selected trigger, is given this wizard's operation and passed on
			// as RESOURCE_CONFIGURATION for the edit page.
			TriggerResource newTriggerResource = (TriggerResource) selectedTriggerResource.clone();
			newTriggerResource.setRecordable(operation);

			getWizardContext().setAttribute("RESOURCE_CONFIGURATION", newTriggerResource);
			getWizardContext().setAttribute("WIZARD_OUTCOME", NewTriggerWizard.Outcome.TRIGGER_CREATED);

			return getWizardContext().getWizardPanelProvider().createNewPanel(EditPublisherWizardPanel.PANEL_ID);
		}

		@Override
		public boolean validateFinish(final List<String> data) {
			data.add(GHMessages.CreationOptionsWizardPanel_cannotFinish2);
			return false;
		}

		@Override
		public boolean validateNext(final List<String> data) {
			// Next is allowed only when a trigger is selected; isSelectionValid adds the problem
			// message otherwise.
			if (!isSelectionValid(data)) {
				return false;
			}
			return true;
		}

		@Override
		public boolean processFinish(final IProgressMonitor monitor) {
			// not supported
			return false;
		}
	}

	private class AddTriggerToMenuAction implements CreateTriggerCommand {
		@Override
		public boolean validateNext(final List<String> data) {
			// Adding to the menu has no further pages, so Next is always refused with a message
			// and the user must use Finish.
			data.add(GHMessages.CreationOptionsWizardPanel_enoughInfoToAddTrigger);
			return false;
		}

		@Override
		public WizardPanel doNext() {
			return null;
		}

		@Override
		public boolean validateFinish(final List<String> data) {
			// Both checks may add a problem, and isTriggerPresentInMenu runs only when the
			// selection is valid. For example, a selected trigger whose ID the menu already holds
			// gives false with the already-in-menu problem.
			if (isSelectionValid(data) && !isTriggerPresentInMenu(data)) {
				return true;
			}
			return false;
		}

		@Override
		public boolean processFinish(final IProgressMonitor monitor) {
			TriggerResource triggerResource = getSelectedTriggerResource();
			if (triggerResource != null) {
				// The context attributes are set only when a trigger is resolved; otherwise the
				// outcome is left untouched and false is returned.
				getWizardContext().setAttribute("ADDED_TRIGGER", triggerResource);
				getWizardContext().setAttribute("WIZARD_OUTCOME", NewTriggerWizard.Outcome.TRIGGER_ADDED_TO_MENU);
			}
			return triggerResource != null;
		}

		private boolean isTriggerPresentInMenu(final List<String> problemList) {
			TriggerResource triggerResource = getSelectedTriggerResource();
			// The lookup is by resource ID in the shared TriggerMenuProvider instance. With no
			// resolved trigger it reports not present and adds no problem.
			if (triggerResource != null && TriggerMenuProvider.getInstance().existsInMenu(triggerResource.getID())) {
				problemList.add(GHMessages.CreationOptionsWizardPanel_triggerAlreadyInMenu);
				return true;
			}
			return false;
		}
	}
}
