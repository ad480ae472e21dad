package com.talnoro.ghTester.gui.schema.schemawizard;

import com.talnoro.problems.ProblemsModel;
import com.talnoro.problems.gui.AbstractProblemsPanel;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.wizard.WizardContext;
import com.talnoro.wizard.WizardPanel;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * This panel shows the results of the schema analysis.
 */
public class AnalysisResultsPanel extends WizardPanel
{
	/** <CODE>ResultsPanel</CODE> */
	private ResultsPanel m_resultsPanel = null;
	
	/**
	 * This is the final page: it has no next page, and finish is always allowed.
	 */
	public AnalysisResultsPanel()
	{
		buildPanel();
	}
	
	protected void buildPanel()
	{
		setLayout(new BorderLayout());
		
		BannerPanel bannerPanel = new BannerPanel();
		bannerPanel.setTitle("Analysis Results");
		bannerPanel.setSubtitle("View the results of the Schema analysis");
		
		// A single filling cell gives the whole area below the banner to the results.
		double[][] layout = new double[][] {{TableLayout.FILL}, {TableLayout.FILL}};
		JPanel pnl = new JPanel(new TableLayout(layout));
		pnl.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		pnl.add(getResultsPanel(), "0,0");
		
		add(bannerPanel, BorderLayout.NORTH);
		add(pnl, BorderLayout.CENTER);
	}
	
	/** 
	 * @see com.talnoro.wizard.WizardPanel#hasNext()
	 */
	public boolean hasNext()
	{
		return false;
	}

	/** 
	 * @see com.talnoro.wizard.WizardPanel#initialiseFromWizardContext(WizardContext)
	 */
	public void initialiseFromWizardContext(WizardContext context)
	{
		// not needed, but for completeness
	}
	
	/** 
	 * @see com.talnoro.wizard.WizardPanel#loadWizardContext(WizardContext)
	 */
	public void loadWizardContext(WizardContext context)
	{
		// RESULTS is stored by AnalysisSettingsPanel.process. When it is absent, the panel keeps
		// its existing model.
		ProblemsModel results = (ProblemsModel) context.getAttribute(AnalyseSchemaWizard.RESULTS);
		if (results != null)
		{
			getResultsPanel().setProblemsModel(results);
		}
	}

	/** 
	 * @see com.talnoro.wizard.WizardPanel#next()
	 */
	public WizardPanel next()
	{
		return null;
	}
	
	/** 
	 * @see com.talnoro.wizard.WizardPanel#validateNext(List)
	 */
	public boolean validateNext(List warningMessages)
	{
		return false;
	}
	
	/** 
	 * @see com.talnoro.wizard.WizardPanel#canFinish()
	 */
	public boolean canFinish()
	{
		return true;
	}
	
	/** 
	 * @see com.talnoro.wizard.WizardPanel#validateFinish(List)
	 */
	public boolean validateFinish(List warningMessages)
	{
		return true;
	}
	
	/**
	 * Returns <CODE>true</CODE> if this <CODE>WizardPanel</CODE> requires some processing to be
	 * executed when the user clicks finish.
	 * 
	 * @return <CODE>true</CODE> if this <CODE>WizardPanel</CODE> requires some processing to
	 * be executed when the user clicks finish; <CODE>false</CODE> otherwise.
	 */
	public boolean requiresFinishProcessing()
	{
		return true;
	}
	
	/**
	 * The <CODE>ProblemsPanel</CODE> derivative which shows the analysis results.
	 */
	private class ResultsPanel extends AbstractProblemsPanel
	{
		public ResultsPanel()
		{
			buildPanel();
		}		
	}	
    /**
     * Helper method to return the <CODE>ResultsPanel</CODE>.
     * @return the <CODE>ResultsPanel</CODE>.
     */
	protected ResultsPanel getResultsPanel()
	{
		// Built once, so buildPanel and loadWizardContext work on the same instance.
		if (m_resultsPanel == null)
		{
			m_resultsPanel = new ResultsPanel();
		}
		return m_resultsPanel;
	}
}
