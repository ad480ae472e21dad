/*
 * Base wizard page for sync source wizards that carries a string id and hands next() to the
 * SyncSourceWizardController stored in the wizard context. It also reads whether the context asks
 * for advanced options.
 */
package com.talnoro.ghTester.architectureschool.ui.wizard;

import com.talnoro.wizard.WizardContext;
import com.talnoro.wizard.WizardPanel;

public abstract class AbstractSyncSourceWizardPanel extends WizardPanel {
	private static final long serialVersionUID = 1L;

	private final String id;

	public AbstractSyncSourceWizardPanel(String id) {
		this(id, null);
	}

	public AbstractSyncSourceWizardPanel(String id, WizardContext context) {
		super(context);
		this.id = id;
	}

	public String getId() {
		return id;
	}

	@Override
	public WizardPanel next() {
		return getWizardController()
				.next(getWizardContext(), this);
	}

	public boolean showAdvancedOptions(WizardContext context) {
		Object option = context.getAttribute(NewEditableResourceWizard.SHOW_COMPONENT_PANEL);
		// Only a Boolean attribute counts; if the attribute is absent or of another type, the
		// answer is false.
		if (option instanceof Boolean) {
			return (Boolean) option;
		} else {
			return false;
		}

	}

	protected SyncSourceWizardController getWizardController() {
		return (SyncSourceWizardController) getWizardContext()
				.getAttribute(NewEditableResourceWizard.SYNC_SOURCE_CONTROLLER);
	}

}
