/*
 * Runs the analysis of one schema source. The constructor copies two workspace preferences into
 * the wizard context as Booleans. It saves the resource's state into a project-backed config,
 * builds an AnalyseSchemaSource from that config and stores it under SCHEMA_SOURCE. It then starts
 * on AnalysisSettingsPanel, whose next() asks the panel provider for RESULTS and gets
 * AnalysisResultsPanel. The settings panel may change the two flags in the context, and
 * processFinish writes their final values back to the preferences.
 */
package com.talnoro.ghTester.schema.wsi;

import com.talnoro.ghTester.gui.TagDataStoreConfig;
import com.talnoro.ghTester.project.ProjectTagDataStore;
import com.talnoro.ghTester.schema.gui.SchemaSourceDefinition;
import com.talnoro.preferences.WorkspacePreferences;
import com.talnoro.schema.AnalyseSchemaSource;
import com.talnoro.wizard.Wizard;
import com.talnoro.wizard.WizardPanel;
import com.talnoro.wizard.WizardPanelProvider;

public class AnalyseSchemaWizard extends Wizard {
    private static final long serialVersionUID = 1L;

    /**
     * Serves both as the panel id that the provider recognises and as the context key under which
     * the ProblemsModel is stored.
     */
    protected static final String RESULTS = "results";
    protected static final String SCHEMA_SOURCE = "schema_source";

    public AnalyseSchemaWizard(final SchemaSourceDefinition schemaResource) {
        super();
        
        // new Boolean(String) is true only for "true" in any letter case, so a missing or unset
        // preference becomes false.
        @SuppressWarnings("deprecation")
        Boolean xmlValidation =  new Boolean( WorkspacePreferences.getInstance().getPreference( "XML.xmlValidation" ));

        @SuppressWarnings("deprecation")
        Boolean schemaSupport =  new Boolean( WorkspacePreferences.getInstance().getPreference( "schema.support" ));

        getWizardContext().setAttribute( "XML.xmlValidation", xmlValidation );
        getWizardContext().setAttribute( "schema.support", schemaSupport );
        getWizardContext().setWizardPanelProvider( new AnalyseWizardPanelProvider() );

        final TagDataStoreConfig config = new TagDataStoreConfig(new ProjectTagDataStore(schemaResource.getProject()));
        // The state must be written into the config before the factory reads it on the next line.
        schemaResource.saveSchemaSourceState(config);

        // The cast throws ClassCastException if the factory returns anything other than an
        // AnalyseSchemaSource.
        final AnalyseSchemaSource source = (AnalyseSchemaSource)schemaResource.getSchemaSourceFactory().create( config, schemaResource.getIdentityProvider() );
        getWizardContext().setAttribute( AnalyseSchemaWizard.SCHEMA_SOURCE, source);
        
        start( new AnalysisSettingsPanel( schemaResource.getProject(), source ));
    }
    
    @Override
    protected void processFinish(boolean hasNext) {
        Boolean xmlValidation = (Boolean) getWizardContext().getAttribute( "XML.xmlValidation" );
        Boolean schemaSupport = (Boolean) getWizardContext().getAttribute( "schema.support" );

        // Both attributes are non-null because the constructor set them, and they are stored back
        // as "true" or "false".
        WorkspacePreferences.getInstance().setPreference( "XML.xmlValidation", xmlValidation.toString() );
        WorkspacePreferences.getInstance().setPreference( "schema.support", schemaSupport.toString() );
        
        super.processFinish(hasNext);
    }
    
    private class AnalyseWizardPanelProvider implements WizardPanelProvider {
        @Override
        public WizardPanel createNewPanel( String wizardPanelID ) {
            WizardPanel thePanel = null;
            // Any id other than RESULTS yields null.
            if ( wizardPanelID.equals( RESULTS )) {
                thePanel = new AnalysisResultsPanel();
            }
            return thePanel;
        }
    }
}
