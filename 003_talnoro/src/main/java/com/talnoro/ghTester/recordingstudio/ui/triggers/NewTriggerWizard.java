/*
 * Runs a multi-page wizard for creating a trigger, whose pages share state only through the wizard
 * context's named attributes. The panel provider builds each page on demand by its ID and hands it
 * the operation stored under SELECTED_OPERATION, so the operation page must move on before later
 * pages see one. After the dialog closes, the getters read the outcome, the configured or added
 * trigger, and the run and add-to-menu flags back out of the same attributes.
 */
package com.talnoro.ghTester.recordingstudio.ui.triggers;

import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.ghTester.applicationmodel.ApplicationModelRoot;
import com.talnoro.ghTester.component.model.AbstractTestableDefinition;
import com.talnoro.ghTester.component.model.filters.FilterModel;
import com.talnoro.ghTester.component.model.filters.FilterModelFactory;
import com.talnoro.ghTester.component.ui.IComponentNode;
import com.talnoro.ghTester.component.ui.ResourceSelector;
import com.talnoro.ghTester.editableresources.model.EditableResourceManagerUtils;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.recordingstudio.triggers.TriggerResource;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.wizard.Wizard;
import com.talnoro.wizard.WizardContext;
import com.talnoro.wizard.WizardPanel;
import com.talnoro.wizard.WizardPanelProvider;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JScrollPane;

/**
 * The wizard of {@link CreateTriggerAction}: the operation the trigger publishes to, then how to
 * create it ({@link CreationOptionsWizardPanel}), its publisher ({@link EditPublisherWizardPanel})
 * and its name ({@link TriggerPropertiesWizardPanel}). The pages hand their results on through the
 * wizard context; the getters read them once the dialog has closed.
 */
public class NewTriggerWizard extends Wizard {
	private static final long serialVersionUID = 1L;

	/**
	 * ID of the first page; the other pages' IDs come from their own PANEL_ID constants.
	 */
	static final String SELECT_OPERATION_PANEL_ID = "SELECT_OPERATION";

	/** What the wizard did; CANCELLED unless it finished. */
	public enum Outcome {
		TRIGGER_CREATED, TRIGGER_ADDED_TO_MENU, CANCELLED
	}

	/**
	 * Set from processFinish; getOutcome reports CANCELLED while it is false, whatever the context
	 * holds.
	 */
	private boolean m_finished;

	public NewTriggerWizard(final IWorkbenchWindow window, final Project project) {
		final WizardContext context = getWizardContext();
		// The provider must be in the context before start, which asks it for the first page.
		context.setWizardPanelProvider(new PanelProvider(window, project));
		start(context.getWizardPanelProvider().createNewPanel(SELECT_OPERATION_PANEL_ID));
	}

	@Override
	protected void processFinish(final boolean shutdownSuccessful) {
		m_finished = shutdownSuccessful;
		super.processFinish(shutdownSuccessful);
	}

	public Outcome getOutcome() {
		// Two conditions are needed: a successful finish and an Outcome value under
		// WIZARD_OUTCOME. An absent or differently typed attribute also gives CANCELLED.
		final Object outcome = getWizardContext().getAttribute("WIZARD_OUTCOME");
		return m_finished && outcome instanceof Outcome ? (Outcome) outcome : Outcome.CANCELLED;
	}

	/** @return the trigger that the pages configured and saved */
	public TriggerResource getTriggerResource() {
		return (TriggerResource) getWizardContext().getAttribute("RESOURCE_CONFIGURATION");
	}

	/** @return the existing trigger chosen to be added to the menu */
	public TriggerResource getAddedTrigger() {
		return (TriggerResource) getWizardContext().getAttribute("ADDED_TRIGGER");
	}

	public AbstractTestableDefinition getOperationDefForTriggerResource() {
		return (AbstractTestableDefinition) getWizardContext().getAttribute("SELECTED_OPERATION");
	}

	public boolean getRunImmediately() {
		// Only Boolean.TRUE counts, so an unset attribute reads as false.
		return Boolean.TRUE.equals(getWizardContext().getAttribute("RUN_IMMEDIATELY"));
	}

	public boolean getAddToMenuImmediately() {
		// Same rule as getRunImmediately: an unset attribute means false.
		return Boolean.TRUE.equals(getWizardContext().getAttribute("ADD_TO_MENU_IMMEDIATELY"));
	}

	private class PanelProvider implements WizardPanelProvider {
		private final IWorkbenchWindow m_window;
		private final Project m_project;

		PanelProvider(final IWorkbenchWindow window, final Project project) {
			m_window = window;
			m_project = project;
		}

		@Override
		public WizardPanel createNewPanel(final String wizardPanelId) {
			// Read on every call before the branch, so a page gets the operation chosen at the
			// time it is built; before the first page moves on, it is null.
			final AbstractTestableDefinition operation = getOperationDefForTriggerResource();
			if (SELECT_OPERATION_PANEL_ID.equals(wizardPanelId)) {
				return new SelectOperationWizardPanel(m_project, m_window);
			} else if (CreationOptionsWizardPanel.PANEL_ID.equals(wizardPanelId)) {
				return new CreationOptionsWizardPanel(m_project, m_window, operation);
			} else if (EditPublisherWizardPanel.PANEL_ID.equals(wizardPanelId)) {
				// The trigger resource is read from the context now, so the publisher page sees
				// what was stored before it was created.
				return new EditPublisherWizardPanel(m_project, m_window, operation, getTriggerResource(), NewTriggerWizard.this);
			} else if (TriggerPropertiesWizardPanel.PANEL_ID.equals(wizardPanelId)) {
				return new TriggerPropertiesWizardPanel(m_project, m_window);
			}
			// An unknown ID gives no page.
			return null;
		}
	}

	/**
	 * Picks the operation of the logical model that the trigger belongs to; a double click moves
	 * on.
	 */
	private class SelectOperationWizardPanel extends AbstractWizardPanel {
		private static final long serialVersionUID = 1L;
		private static final String OPERATION_TYPE = "operation_resource";

		private ResourceSelector m_selector;

		SelectOperationWizardPanel(final Project project, final IWorkbenchWindow window) {
			super(project, window);
			buildPanel();
		}

		@Override
		protected JComponent buildBanner() {
			final BannerPanel.BannerBuilder builder = new BannerPanel.BannerBuilder();
			builder.title(GHMessages.CreateTriggerAction_createATrigger3);
			builder.text(GHMessages.OutputComponent_selectOperation);
			return builder.build();
		}

		@Override
		protected JComponent buildBody() {
			// The same single type drives the branch filter, the selectable types and the icon.
			// The root filter limits the tree to the logical model's root.
			final Set<String> types = Collections.singleton(OPERATION_TYPE);
			final List<FilterModel> filters = Arrays.asList(
					FilterModelFactory.createRootFilter(ApplicationModelRoot.LOGICAL.getRootID()),
					FilterModelFactory.createBranchRemovingFilter(types));
			final ResourceSelector.Builder b = new ResourceSelector.Builder(this.window.getFrame(), this.project, getComponentTree());
			b.stateModel(getTreeStateModel()).filters(filters).selectableTypes(types)
					.icon(EditableResourceManagerUtils.getDefaultIconURL(OPERATION_TYPE));
			m_selector = b.build();
			m_selector.getTree().setInputStrategy(new WizardComponentTreeInputStrategy(NewTriggerWizard.this));
			// Button states follow the tree selection, since hasNext depends on it.
			m_selector.getTree().addTreeSelectionListener(e -> getButtonMeditator().updateButtons());
			return new JScrollPane(m_selector.getTree());
		}

		private AbstractTestableDefinition getSelectedOperation() {
			// Only the first selected node counts. No selection, or a folder or other
			// non-operation node, gives null; otherwise the node's ID is resolved to the editable
			// resource in the application model.
			final IComponentNode node = (IComponentNode) m_selector.getSelection().getFirstElement();
			if (node == null || !OPERATION_TYPE.equals(node.getType())) {
				return null;
			}
			return (AbstractTestableDefinition) this.project.getApplicationModel().getEditableResource(node.getID());
		}

		@Override
		public boolean hasNext() {
			return getSelectedOperation() != null;
		}

		@Override
		public boolean validateNext(final List<String> errors) {
			if (getSelectedOperation() == null) {
				errors.add(GHMessages.StateTransitionTable_selectAnOperation);
				return false;
			}
			return true;
		}

		@Override
		public WizardPanel next() {
			// Stored before the next page is created, since the provider reads the operation from
			// the context when it builds that page.
			getWizardContext().setAttribute("SELECTED_OPERATION", getSelectedOperation());
			return getWizardContext().getWizardPanelProvider().createNewPanel(CreationOptionsWizardPanel.PANEL_ID);
		}

		@Override
		public boolean canFinish() {
			// The wizard can't finish from this page; an operation must be chosen first.
			return false;
		}
	}
}
