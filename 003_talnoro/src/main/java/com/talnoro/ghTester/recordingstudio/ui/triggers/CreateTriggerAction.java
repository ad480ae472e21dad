/*
 * Opens a modeless new-trigger wizard and acts on its result when the dialog closes. For one
 * outcome it builds a Trigger from the chosen resource and operation, announces it through a
 * property change, highlights it in the tree, and can then run it and add it to the trigger menu.
 * For the other outcome it adds an existing trigger to the menu through the TriggerMenuProvider
 * singleton.
 */
package com.talnoro.ghTester.recordingstudio.ui.triggers;

import com.talnoro.eclipse.jface.action.Action;
import com.talnoro.eclipse.jface.resource.ImageDescriptor;
import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.ghTester.component.model.AbstractTestableDefinition;
import com.talnoro.ghTester.editableresources.model.EditableResourceUtils;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.recordingstudio.triggers.Trigger;
import com.talnoro.ghTester.recordingstudio.triggers.TriggerResource;
import com.talnoro.ghTester.recordingstudio.triggers.TriggerUtils;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.ImageRegistry;
import com.talnoro.utils.genericGUI.SharedImages;
import com.talnoro.wizard.WizardDialog;

import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class CreateTriggerAction extends Action {
	/**
	 * Property name used by fireTriggerCreated. Listeners receive the new Trigger as both the old
	 * value and the new value.
	 */
	public static final String TRIGGER_CREATED = "TRIGGER_ADDED";
	private final GHTesterWorkspace m_testerWorkspace;
	private final IWorkbenchWindow m_window;

	public CreateTriggerAction(final IWorkbenchWindow window, final GHTesterWorkspace testerWorkspace) {
		m_window = window;
		m_testerWorkspace = testerWorkspace;

		setId("com.talnoro.ghTester.recordingStudio.createTriggerAction");
		setText(GHMessages.CreateTriggerAction_trigger);
		setDescription(GHMessages.CreateTriggerAction_createATrigger1);
		setToolTipText(GHMessages.CreateTriggerAction_createATrigger2);

		setImageDescriptor(ImageDescriptor.createFromImage(ImageRegistry.getImage(SharedImages.NEW).getImage()));
		setEnabled(true);
		setGuideAccessibleName("createtrigger");

		setStyle(AS_PUSH_BUTTON);
	}

	@Override
	public void run() {
		// The event argument is never read, so both entry points simply open the wizard.
		runWithEvent(null);
	}

	@Override
	public void runWithEvent(final ActionEvent e) {
		startWizard();
	}

	private void startWizard() {
		displayWizard();
	}

	private void handleWizardOutcome(final NewTriggerWizard wizard) {
		// Any outcome that is not one of the two handled cases falls to default and does nothing.
		switch (wizard.getOutcome()) {
		case TRIGGER_CREATED:
			createTriggerFromWizard(wizard);
			break;

		case TRIGGER_ADDED_TO_MENU:
			addTriggerToMenu(wizard.getAddedTrigger());
			break;
		default:
			break;
		}
	}

	private void createTriggerFromWizard(final NewTriggerWizard wizard) {
		// create the trigger and select in the tree.
		final TriggerResource resource = wizard.getTriggerResource();
		final AbstractTestableDefinition operation = wizard.getOperationDefForTriggerResource();
		final Trigger t = new Trigger(EditableResourceUtils.getDisplayDescription(resource), operation, resource,
				m_testerWorkspace);
		// Listeners hear about the new trigger before it is highlighted, run or added to the menu.
		fireTriggerCreated(t);

		// highlight it in the tree
		TriggerUtils.showTriggerInView(m_window, resource.getID());
		// Running comes before adding to the menu. Both steps read flags the user set in the
		// wizard.
		runImmediatelyIfSet(wizard, resource);
		addToMenuImmediatelyIfSet(wizard, t);
	}

	private void addToMenuImmediatelyIfSet(final NewTriggerWizard wizard, final Trigger t) {
		if (wizard.getAddToMenuImmediately()) {
			addTriggerToMenu(t.getTriggerResource());
		}
	}

	private void runImmediatelyIfSet(final NewTriggerWizard wizard, final TriggerResource resource) {
		if (wizard.getRunImmediately()) {
			TriggerUtils.executeTrigger(resource.getID(), m_testerWorkspace.getProject(),
					m_testerWorkspace.getRunHistory(), m_window);
		}
	}

	/**
	 * Launch the wizard, we will call back once the wizard has been completed.
	 *
	 * @return the wizard being shown
	 */
	private NewTriggerWizard displayWizard() {
		// A new wizard is created on each call, and the dialog is modeless, so more than one
		// create dialog can be open at the same time.
		final NewTriggerWizard wizard = new NewTriggerWizard(m_window, m_testerWorkspace.getProject());

		final WizardDialog dlg = new WizardDialog(m_window.getFrame(), GHMessages.CreateTriggerAction_createATrigger3,
				wizard);
		// Because the dialog is modeless, setVisible returns at once and the returned wizard has
		// no result yet. That is why the outcome is handled in the windowClosed listener.
		dlg.setModalityType(Dialog.ModalityType.MODELESS);
		dlg.setSize(600, 640);
		GeneralGUIUtils.centreOnScreen(dlg);

		// install a listener to the result.
		dlg.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosed(final WindowEvent e) {
				// Runs on the AWT event thread after the dialog is disposed, when the wizard's
				// outcome is final.
				handleWizardOutcome(wizard);
			}
		});

		dlg.setVisible(true);
		return wizard;
	}

	private void addTriggerToMenu(final TriggerResource triggerResource) {
		// Only the resource ID is passed to the provider, which matches how the selection actions
		// ask existsInMenu by ID.
		TriggerMenuProvider.getInstance().add(triggerResource.getID());
	}

	private void fireTriggerCreated(final Trigger trigger) {
		firePropertyChange(TRIGGER_CREATED, trigger, trigger);
	}
}
