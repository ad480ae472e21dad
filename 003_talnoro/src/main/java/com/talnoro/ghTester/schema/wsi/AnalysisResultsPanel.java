/*
 * The last wizard page. It shows the ProblemsModel that the settings page's processing stored
 * under AnalyseSchemaWizard.RESULTS. A banner sits above a ProblemsPanel, which fills a single
 * table-layout cell inside a 5-pixel border. loadWizardContext hands the stored model to that
 * panel. The page has no next page and always accepts finish.
 */
package com.talnoro.ghTester.schema.wsi;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.problems.ProblemsModel;
import com.talnoro.problems.gui.ProblemsPanel;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.wizard.WizardContext;
import com.talnoro.wizard.WizardPanel;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public final class AnalysisResultsPanel extends WizardPanel {
    private static final long serialVersionUID = 1L;
    
    /**
     * Created once with the page. loadWizardContext replaces only its model, never the panel
     * itself.
     */
    private final ProblemsPanel resultsPanel = new ProblemsPanel();
    
    public AnalysisResultsPanel() {
        super();
        buildPanel();
    }

    private void buildPanel() {
        setLayout( new BorderLayout() );
        
        BannerPanel banner = new BannerPanel();
        banner.setTitle( GHMessages.AnalysisResultsPanel_analysisResults );
        banner.setSubtitle( GHMessages.AnalysisResultsPanel_viewTheResultsOfTheSchemaAnalysis );
        
        // One column and one row, both TableLayout.FILL, so the problems panel takes all the
        // space inside the 5-pixel border.
        double[][] doubles = new double[][] {
                {TableLayout.FILL},
                {TableLayout.FILL}
            };
        JPanel contentPanel = new JPanel( new TableLayout( doubles ));
        contentPanel.setBorder( BorderFactory.createEmptyBorder(5, 5, 5, 5));
        
        // "0,0" is the single filling cell of the layout.
        contentPanel.add( resultsPanel, "0,0" );
        
        add( banner, BorderLayout.NORTH );
        add( contentPanel, BorderLayout.CENTER );
    }

    public boolean hasNext() {
        // Answers false here, and next() and validateNext also refuse, so this page always ends
        // the wizard.
        return false;
    }
    
    @Override
    public void initialiseFromWizardContext( WizardContext context ) {
    }
    
    public void loadWizardContext(WizardContext context) {
        ProblemsModel results = (ProblemsModel) context.getAttribute( AnalyseSchemaWizard.RESULTS );
        // The attribute is absent if processing never stored results. In that case the panel keeps
        // whatever model it already had.
        if ( results != null ) {
            resultsPanel.setProblemsModel( results);
        }
    }
    
    @Override
    public WizardPanel next() {
        return null;
    }

    @Override
    public boolean validateNext(List<String> problems) {
        return false;
    }

    /**
     * Finishing is allowed at once, and validateFinish adds no problems.
     */
    public boolean canFinish() {
        return true;
    }
    
    @Override
    public boolean validateFinish(List<String> problems) {
        return true;
    }

    public boolean requiresFinishProcessing() {
        return true;
    }
}
