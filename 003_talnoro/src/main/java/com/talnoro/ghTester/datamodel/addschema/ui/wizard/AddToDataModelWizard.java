/*
 * Sets up the add-to-data-model wizard. The static launch call builds the wizard, which stores the
 * project, the path list and the target namespace in its shared WizardContext, starts on the
 * model-name panel and is then shown in a WizardDialog. Panels are created by ID through the inner
 * provider. Every panel reads the shared context through the ContextKeys enum, using the generic
 * getContextAttribute helper.
 */
package com.talnoro.ghTester.datamodel.addschema.ui.wizard;

import com.talnoro.ghTester.datamodel.wizard.ModelNameWizardPanel;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.utils.PairValue;
import com.talnoro.wizard.Wizard;
import com.talnoro.wizard.WizardContext;
import com.talnoro.wizard.WizardDialog;
import com.talnoro.wizard.WizardPanel;
import com.talnoro.wizard.WizardPanelProvider;

import java.awt.Component;
import java.util.List;

import org.eclipse.core.resources.IProject;

public class AddToDataModelWizard extends Wizard {
	/**
	 * Keys into the shared WizardContext. Only PROJECT, PATHS and TARGET_NAMESPACE are stored by
	 * this class, so any other key must be put in before a panel reads it.
	 */
	public enum ContextKeys {
		PROJECT,
		PATHS,
		TARGET_NAMESPACE,
		DATA_MODEL_NAME,
		ENTITIES,
		ROOT;
	}
	
	/**
	 * Panel IDs. The provider matches on each constant's name(), so renaming a constant changes
	 * the ID string that callers pass.
	 */
	public enum WizardPanels {
		MODEL_NAME,
		ENTITY_MAPPINGS,
		SUMMARY;
	}
	
	private AddToDataModelWizard(final IProject project, final List<PairValue<List<String>, Boolean>> paths, final String targetNamespace) {
		final WizardContext wizardContext = getWizardContext();
		// The provider must be installed before start, because the first panel is obtained from
		// it.
		wizardContext.setWizardPanelProvider( new PanelProvider() );
		wizardContext.setAttribute(ContextKeys.PROJECT, project);
		wizardContext.setAttribute(ContextKeys.PATHS, paths);
		wizardContext.setAttribute(ContextKeys.TARGET_NAMESPACE, targetNamespace);
		start(wizardContext.getWizardPanelProvider().createNewPanel(WizardPanels.MODEL_NAME.name()));
	}
	
	private class PanelProvider implements WizardPanelProvider {
		@Override
		public WizardPanel createNewPanel(final String wizardPanelID) {
			if (WizardPanels.MODEL_NAME.name().equals(wizardPanelID)) {
				return new ModelNameWizardPanel();
			}
			else if (WizardPanels.ENTITY_MAPPINGS.name().equals(wizardPanelID)) {
				return new EntityMappingsWizardPanel(getWizardContext());
			}
			else if (WizardPanels.SUMMARY.name().equals(wizardPanelID)) {
				return new SummaryWizardPanel(getWizardContext());
			}
			
			// An unrecognised ID yields null, so callers must ask for one of the three
			// WizardPanels names.
			return null;
		}
	}
	
	public static void launch(final Component parent, final IProject project, final List<PairValue<List<String>, Boolean>> paths, final String targetNamespace) {
		final AddToDataModelWizard wizard = new AddToDataModelWizard(project, paths, targetNamespace);
		final WizardDialog dialog = new WizardDialog(parent, 
				GHMessages.AddToDataModelWizard_addToDataModelWizard,
				wizard);
		dialog.setVisible(true);
	}
	
	/**
	 * The cast is unchecked, so a wrong target type surfaces as a ClassCastException at the
	 * caller's assignment rather than inside this method.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T getContextAttribute(final Enum<ContextKeys> key, final WizardContext wizardContext) {
		return (T) wizardContext.getAttribute(key);
	}
}
