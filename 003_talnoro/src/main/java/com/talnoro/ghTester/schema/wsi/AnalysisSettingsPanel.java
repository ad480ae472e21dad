/*
 * The first wizard page. It shows the schema's display path and external reference as read-only
 * fields and embeds a SchemaAnalysisSettingsPanel holding two boolean options. loadWizardContext
 * copies the two flags from the wizard context into that panel. validateNext requires at least one
 * option to be set and writes both back to the context, where AnalyseSchemaWizard.processFinish
 * later persists them. process runs the analysis with the panel's current options, collects
 * problems into a new ProblemsModel and stores it under RESULTS. next() then obtains
 * AnalysisResultsPanel from the provider, and that panel reads the stored model.
 */
package com.talnoro.ghTester.schema.wsi;

import com.talnoro.ghTester.applicationmodel.ApplicationModelPathUtils;
import com.talnoro.ghTester.gui.workspace.preferences.SchemaAnalysisSettingsPanel;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.problems.ProblemsModel;
import com.talnoro.schema.AnalyseSchemaSource;
import com.talnoro.schema.spi.xsd.internal.AnalysisContext;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.wizard.WizardContext;
import com.talnoro.wizard.WizardPanel;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.eclipse.core.runtime.IProgressMonitor;

public class AnalysisSettingsPanel extends WizardPanel {
    private static final long serialVersionUID = 1L;
    
    private final Project m_project;
    private final AnalyseSchemaSource m_schemaSource;
    /**
     * Created lazily by getSettingsPanel. buildPanel calls it from the constructor, so it exists
     * before any wizard callback runs.
     */
    private SchemaAnalysisSettingsPanel m_settingsPanel = null;

    public AnalysisSettingsPanel( final Project project, final AnalyseSchemaSource source ) {
        super();
        m_project = project;
        m_schemaSource = source;
        buildPanel();
    }

    private void buildPanel() {
        setLayout( new BorderLayout() );
        
        BannerPanel banner = new BannerPanel();
        banner.setTitle( GHMessages.AnalysisSettingsPanel_analysisSettings );
        banner.setSubtitle( GHMessages.AnalysisSettingsPanel_specifyTheDepthOfAnalysis );
        
        // Columns are label (preferred width), 5-pixel gap, value (fills). Rows are three
        // preferred rows separated by 5-pixel gaps, plus a last row that absorbs the remaining
        // height. Schema, location and settings occupy rows 0, 2 and 4.
        double gap = 5;
        double labelSize = TableLayout.PREFERRED;
        double valueSize = TableLayout.FILL;
        double compSize = TableLayout.PREFERRED;
        double[][] doubles = new double[][] {
                {labelSize, gap, valueSize},
                {compSize, gap, compSize, gap, compSize, valueSize}
            };
        JPanel contentPanel = new JPanel( new TableLayout( doubles ));
        contentPanel.setBorder( BorderFactory.createEmptyBorder(5, 5, 5, 5));
        
        contentPanel.add( new JLabel( GHMessages.AnalysisSettingsPanel_schema), "0,0");
        // A null result means the id has no display path in the application model, so the
        // under-creation message is shown instead.
        String schemaName = ApplicationModelPathUtils.getDisplayPathForID(m_schemaSource.getID(), m_project.getApplicationModel());
        if ( schemaName == null) {
            schemaName = GHMessages.AnalysisSettingsPanel_resourceUnderCreation;
        }
        JTextField schemaLabel = new JTextField( schemaName);
        schemaLabel.setEditable( false);
        contentPanel.add( schemaLabel, "2,0");
        
        contentPanel.add( new JLabel( GHMessages.AnalysisSettingsPanel_location ), "0,2" );
        JTextField locationLabel = new JTextField( m_schemaSource.getExternalReference());
        locationLabel.setEditable( false );
        contentPanel.add( locationLabel, "2,2");
        
        // "0,4,2,4" spans columns 0 through 2 of row 4, so the settings panel takes the full
        // width.
        contentPanel.add( getSettingsPanel(), "0,4,2,4" );
        
        
        add( banner, BorderLayout.NORTH );
        add( contentPanel, BorderLayout.CENTER );
    }

    public boolean hasNext() {
        return true;
    }

    @Override
    public void initialiseFromWizardContext( WizardContext context ) {
    }
    
    public void loadWizardContext(WizardContext context) {
        // Reads from getWizardContext() rather than the context argument. These values come from
        // the preferences that the wizard constructor loaded.
        Boolean xmlValidation = (Boolean) getWizardContext().getAttribute( "XML.xmlValidation" );
        Boolean schemaSupport = (Boolean) getWizardContext().getAttribute( "schema.support" );
        
        getSettingsPanel().setSchemaValidity( xmlValidation );
        getSettingsPanel().setSchemaSupport( schemaSupport );
    }
    
    @Override
    public WizardPanel next() {
        // The provider that AnalyseSchemaWizard installed maps RESULTS to a new
        // AnalysisResultsPanel.
        return getWizardContext().getWizardPanelProvider().createNewPanel( AnalyseSchemaWizard.RESULTS );
    }

    @Override
    public boolean validateNext(List problems) {
        Boolean validity = getSettingsPanel().isSchemaValidity();
        Boolean support = getSettingsPanel().isSchemaSupport();
        
        // At least one option must be chosen. For example, validity false with support true stores
        // both flags and proceeds, while both false adds a message and blocks the next step.
        if ( validity || support) {
            // set flags in wizard context  
            getWizardContext().setAttribute( "XML.xmlValidation", validity );
            getWizardContext().setAttribute( "schema.support", support );
            return true;
        }
        problems.add( GHMessages.AnalysisSettingsPanel_chooseOneAnalysisOption);
        return false;
    }

    /**
     * Every caller shares this one instance, so the options the user changed are the ones that
     * validateNext and process read.
     */
    public SchemaAnalysisSettingsPanel getSettingsPanel() {
        if (m_settingsPanel == null) {
            m_settingsPanel = new SchemaAnalysisSettingsPanel();
            m_settingsPanel.setBorder( BorderFactory.createTitledBorder( GHMessages.AnalysisSettingsPanel_schemaAnalusisSettings));
        }
        return m_settingsPanel;
    }
    
    @Override
    public boolean requiresProcessing() {
        return true;
    }
    
    @Override
    public void process(IProgressMonitor monitor) {
        // UNKNOWN gives an indeterminate progress bar, because the analysis reports no total
        // amount of work.
        monitor.beginTask( null, IProgressMonitor.UNKNOWN );
        // Now we have to go for analysis
        ProblemsModel results = new ProblemsModel();
        // Takes the options from the panel as they stand now, not from the wizard context.
        AnalysisContext context = new AnalysisContext( results, getSettingsPanel().isSchemaValidity(), getSettingsPanel().isSchemaSupport() );
        // The analysis reports its problems through the context into the results model created
        // above.
        m_schemaSource.analyseSource( context, monitor );
        // Stored only after the analysis returns, so the results page receives a fully populated
        // model.
        getWizardContext().setAttribute( AnalyseSchemaWizard.RESULTS, results );
    }
}
