package com.talnoro.ghTester.gui.schema.schemawizard;

import com.talnoro.a3.xml.schema.ExternalSchemaSource;
import com.talnoro.ghTester.gui.TagDataStoreConfig;
import com.talnoro.ghTester.gui.schema.SchemaSourceDefinition;
import com.talnoro.ghTester.project.ProjectTagDataStore;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.preferences.WorkspacePreferences;
import com.talnoro.wizard.Wizard;
import com.talnoro.wizard.WizardPanel;
import com.talnoro.wizard.WizardPanelProvider;

/**
 * A <CODE>Wizard</CODE> which analyses a schema source for validity and
 * feature support.
 * @see com.talnoro.wizard.Wizard
 */
public class AnalyseSchemaWizard extends Wizard
{
	/**
	 * Key used to store the results of the 
	 * {@link com.talnoro.ghTester.gui.schema.schemawizard.AnalysisSettingsPanel}
	 * in the shared <CODE>WizardContext</CODE>.
	 */	
	protected static final String RESULTS = "results";
	
	/**
	 * Key used to store the current WS-I options in 
	 * the shared <CODE>WizardContext</CODE>.
	 */
	protected static final String WSI_OPTIONS = "wsi_options";

	
	/**
	 * Key used to store the current WS-I results in 
	 * the shared <CODE>WizardContext</CODE>.
	 */	
	protected static final String WSI_RESULTS = "wsi_results";	
	
	/**
	 * Key used to store the current schema source in 
	 * the shared <CODE>WizardContext</CODE>.
	 */
	protected static final String SCHEMA_SOURCE = "schema_source";
	
	public AnalyseSchemaWizard(Project project, SchemaSourceDefinition schemaResource)
	{	
		// new Boolean(String) is true only for "true", ignoring case. A missing preference gives
		// false.
		Boolean xmlValidation = new Boolean(WorkspacePreferences.getInstance().getPreference("XML.xmlValidation"));
		Boolean schemaSupport = new Boolean(WorkspacePreferences.getInstance().getPreference("schema.support"));

		// The preferences are seeded into the context under their own keys. The settings panel
		// reads them, validateNext overwrites them, and processFinish saves them.
		getWizardContext().setAttribute("XML.xmlValidation", xmlValidation);
		getWizardContext().setAttribute("schema.support", schemaSupport);
		
		getWizardContext().setWizardPanelProvider(new AnalyseWizardPanelProvider());

		TagDataStoreConfig ssSettings = new TagDataStoreConfig(new ProjectTagDataStore(project));
		// The source is built from a fresh save of the definition's state. The template must
		// create an ExternalSchemaSource, or the cast fails.
		schemaResource.saveSchemaSourceState(ssSettings);
		ExternalSchemaSource externalSchemaSource = (ExternalSchemaSource) schemaResource.getSchemaSourceTemplate().create(ssSettings, schemaResource.getIdentityProvider());
		
		getWizardContext().setAttribute(SCHEMA_SOURCE, externalSchemaSource);
		
		// The provider and attributes are set before starting, since the first panel reads both.
		start(new AnalysisSettingsPanel(project, externalSchemaSource));
	}
	
	/** 
	 * @see com.talnoro.wizard.Wizard#processFinish(boolean)
	 */
	protected void processFinish(boolean shutdownSuccessful)
	{
		// Whatever values are in the context are saved on every finish, whether or not shutdown
		// succeeded.
		Boolean xmlValidation = (Boolean) getWizardContext().getAttribute("XML.xmlValidation");
		Boolean schemaSupport = (Boolean) getWizardContext().getAttribute("schema.support");
		WorkspacePreferences.getInstance().setPreference("XML.xmlValidation",xmlValidation.toString());		
		WorkspacePreferences.getInstance().setPreference("schema.support",schemaSupport.toString());		
		super.processFinish(shutdownSuccessful);
	}
	
	/**
	 * A <CODE>WizardPanelProvider</CODE> for the <CODE>AnalyseSchemaWizard</CODE>.
	 */
	private class AnalyseWizardPanelProvider implements WizardPanelProvider
	{
		/**
		 * Implemented from <CODE>WizardPanelProvider</CODE>, creates a new 
		 * <CODE>WizardPanel</CODE> according to the identifier. If the wizardPanelID does not
		 * specify an option which is accepted by this class, null is returned.
		 * 
		 * @param wizardPanelID the identifier for the panel to be created.
		 * 
		 * @return a new <CODE>WizardPanel</CODE> or null if <CODE>wizardPanelID</CODE> does 
		 * not specify an option which is accepted by this class. 
		 */
		public WizardPanel createNewPanel(String wizardPanelID)
		{
			// SCHEMA_SOURCE and any unknown id give null. A null id throws.
			if (wizardPanelID.equals(RESULTS))
			{
				return new AnalysisResultsPanel();
			} 
			else if (wizardPanelID.equals(WSI_OPTIONS))
			{
				return new AnalysisWSIOptionsPanel();
			} 
			else if (wizardPanelID.equals(WSI_RESULTS))
			{
				return new AnalysisWSIResultsPanel();
			}
			return null;
		}
	}
}
