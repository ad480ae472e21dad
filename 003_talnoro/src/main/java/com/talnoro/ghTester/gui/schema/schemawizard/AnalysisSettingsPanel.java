/*
 * Builds the first page of the schema analysis wizard. It shows the source's display path and
 * external reference read-only, followed by the analysis options. WSDL sources get a choice
 * between a WS-I conformance report, selected by default, and schema analysis, and the settings
 * panel is enabled only while schema analysis is chosen; other sources get the settings panel
 * alone. validateNext checks the choices, checks that the WSDL parses and has services when WS-I
 * is chosen, and stores the two option flags in the wizard context, which AnalyseSchemaWizard
 * writes back to workspace preferences on finish. process runs the analysis and stores a
 * ProblemsModel under RESULTS for AnalysisResultsPanel, and next picks the WS-I options page or
 * the results page.
 */
package com.talnoro.ghTester.gui.schema.schemawizard;

import com.talnoro.a3.soap.wsdl.WSDLParser;
import com.talnoro.a3.soap.wsdl.WSDLSchemaSource;
import com.talnoro.a3.xml.schema.ExternalSchemaSource;
import com.talnoro.ghTester.applicationmodel.ApplicationModelPathUtils;
import com.talnoro.ghTester.gui.workspace.preferences.SchemaAnalysisSettingsPanel;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.problems.ProblemsModel;
import com.talnoro.schema.spi.xsd.internal.AnalysisContext;
import com.talnoro.utils.throwable.GHException;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.wizard.WizardContext;
import com.talnoro.wizard.WizardPanel;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.net.MalformedURLException;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.eclipse.core.runtime.IProgressMonitor;

public class AnalysisSettingsPanel extends WizardPanel
{
    private static final long    serialVersionUID = 1L;
    
    /** <CODE>Project</CODE> */
	private final Project        m_project;
	
	/** <CODE>SchemaSource</CODE> */
	private final ExternalSchemaSource m_schemaSource;
	
	/** <CODE>SchemaAnalysisSettingsPanel</CODE> */
	private SchemaAnalysisSettingsPanel m_settingsPanel = null;
	
	/**
	 * Non-null only for WSDL sources; every use checks for null, so other sources are treated as
	 * schema analysis only.
	 */
	private JRadioButton wsi = null;
	
	public AnalysisSettingsPanel(Project project, ExternalSchemaSource externalSchemaSource)
	{
		m_project = project;
		m_schemaSource = externalSchemaSource;
		
		buildPanel();
	}
	
	protected void buildPanel()
	{
		JPanel pnl;
		JPanel pnlAnalysisOptions;
		
		setLayout(new BorderLayout());
		
		BannerPanel bannerPanel = new BannerPanel();
		bannerPanel.setTitle("Analysis Settings");
		bannerPanel.setSubtitle("Specify the depth of analysis that you wish to perform on the Schema source");
		
		// Columns are label, 5px gap, fill; rows are schema, gap, location, gap, options, then a
		// filler, and "0,4,2,4" spans row 4 across all three columns.
		double[][] layout = new double[][] {{TableLayout.PREFERRED, 5, TableLayout.FILL},
											{TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, TableLayout.FILL}};
		pnl = new JPanel(new TableLayout(layout));
		pnl.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		
		pnl.add(new JLabel("Schema"), "0,0");
		
		String location = ApplicationModelPathUtils.getDisplayPathForID(m_schemaSource.getID(), m_project.getApplicationModel());
		// When no display path exists for the source id, placeholder text is shown instead.
		if (location == null) {
		    location = "<<Resource under creation>>";
		}
		JTextField txtf = new JTextField(location);
		txtf.setEditable(false);
		pnl.add(txtf, "2,0");
		
		pnl.add(new JLabel("Location"), "0,2");
		
		txtf = new JTextField(m_schemaSource.getExternalReference());
		txtf.setEditable(false);
		pnl.add(txtf, "2,2");
		
		// This branch decides whether wsi is created at all.
		if (m_schemaSource.getType().equals(WSDLSchemaSource.WSDL_SCHEMA))
		{
			ButtonGroup bg = new ButtonGroup();
			wsi = new JRadioButton("WS-I Conformance Report");
			final JRadioButton schemaAnalysis = new JRadioButton("Schema Analysis");
			bg.add(wsi);
			bg.add(schemaAnalysis);
			
			layout = new double[][] {{TableLayout.FILL},{TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.FILL}};
			pnlAnalysisOptions = new JPanel(new TableLayout(layout));
			pnlAnalysisOptions.setBorder(BorderFactory.createTitledBorder("Analysis Options"));
			pnlAnalysisOptions.add(wsi, "0,0");
			pnlAnalysisOptions.add(schemaAnalysis, "0,1");
						
			// The empty border indents the settings panel 20px under the radio buttons and keeps
			// its titled border inside.
			getSettingsPanel().setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(5, 20, 5, 0), getSettingsPanel().getBorder()));
			
			pnlAnalysisOptions.add(getSettingsPanel(), "0,2");
			
			// It starts disabled because WS-I is the initial selection; the listener below enables
			// it once schema analysis is selected.
			getSettingsPanel().setEnabled(false);
			wsi.setSelected(true);
			
			schemaAnalysis.addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent event)
				{
					getSettingsPanel().setEnabled(schemaAnalysis.isSelected());
				}
			});
			
			pnl.add(pnlAnalysisOptions, "0,4,2,4");
		} else {
			pnl.add(getSettingsPanel(), "0,4,2,4");
		}
		
		add(bannerPanel, BorderLayout.NORTH);
		add(pnl, BorderLayout.CENTER);	
	}
	
	/** 
	 * @see com.talnoro.wizard.WizardPanel#hasNext()
	 */
	public boolean hasNext()
	{
		// Always true because every path leads on; next decides which page follows.
		return true;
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
		// These flags were put in the context by the wizard constructor from workspace
		// preferences.
		Boolean xmlValidation = (Boolean) getWizardContext().getAttribute("XML.xmlValidation");
		Boolean schemaSupport = (Boolean) getWizardContext().getAttribute("schema.support");

		getSettingsPanel().setSchemaValidity(xmlValidation);
		getSettingsPanel().setSchemaSupport(schemaSupport);
	}

	/** 
	 * @see com.talnoro.wizard.WizardPanel#next()
	 */
	public WizardPanel next()
	{
		// WS-I leads to the options page; otherwise, including every non-WSDL source, the results
		// page follows.
		if (wsi != null && wsi.isSelected())
		{
			return getWizardContext().getWizardPanelProvider().createNewPanel(AnalyseSchemaWizard.WSI_OPTIONS);
		}
		return getWizardContext().getWizardPanelProvider().createNewPanel(AnalyseSchemaWizard.RESULTS);
	}
	
	/** 
	 * @see com.talnoro.wizard.WizardPanel#validateNext(List)
	 */
	public boolean validateNext(List warningMessages)
	{
		Boolean xmlValidation = getSettingsPanel().isSchemaValidity();
		Boolean schemaSupport = getSettingsPanel().isSchemaSupport();
		
		// This rejects only a WSDL source with schema analysis chosen and both boxes off; for
		// non-WSDL sources wsi is null and the check is skipped.
		if ((wsi != null && ! wsi.isSelected()) &&
		    ! xmlValidation.booleanValue() && ! schemaSupport.booleanValue())
		{
			warningMessages.add("Please choose at least one analysis option");
			return false;
		}
		
		if (wsi != null && wsi.isSelected())
		{
			try
			{
				// The WSDL is parsed from the source URI. A definition with zero services, or a
				// URL or parse failure, adds a warning and blocks moving on.
				WSDLParser parser = new WSDLParser(m_schemaSource.getURI().toURL());
				parser.parse();
				if (parser.getDefinition().getServices().size() == 0)
				{
					warningMessages.add("There are no service definitions present in the WSDL, a conformance report cannot be run.");
					return false;
				}
			}
			catch (MalformedURLException mue)
			{
				warningMessages.add("Unable to process WSDL file, " + mue.getMessage());
				return false;
			}
			catch (GHException ie)
			{
				warningMessages.add("Unable to process WSDL file, " + ie.getMessage());
				return false;
			}
		}			
		
		// The flags are stored only after every check passes, so processFinish persists the values
		// the user confirmed.
		getWizardContext().setAttribute("XML.xmlValidation", xmlValidation);
		getWizardContext().setAttribute("schema.support", schemaSupport);
		
		return true;
	}
	
	/**
	 * Returns <CODE>SchemaAnalysisSettingsPanel</CODE>.
	 * @return <CODE>SchemaAnalysisSettingsPanel</CODE>.
	 */
	public SchemaAnalysisSettingsPanel getSettingsPanel()
	{
		if (m_settingsPanel == null)
		{
			// Created once, so both layout branches and all the option reads share this instance.
			m_settingsPanel = new SchemaAnalysisSettingsPanel();
			m_settingsPanel.setBorder(BorderFactory.createTitledBorder("Schema Analysis Settings"));
		}
		return m_settingsPanel;
	}
	
	/**
	 * Returns <CODE>true</CODE> if this <CODE>WizardPanel</CODE> requires some processing to be
	 * executed.
	 * 
	 * @return <CODE>true</CODE>, the schema analysis is run in
	 * {@link #process(IProgressMonitor)}.
	 */
	public boolean requiresProcessing()
	{
		return true;
	}

	/** 
	 * @see com.talnoro.wizard.WizardPanel#process(IProgressMonitor)
	 */
	public void process(IProgressMonitor pm)
	{
		// The total work is unknown, so the monitor shows indeterminate progress.
		pm.beginTask(null, IProgressMonitor.UNKNOWN);
		ProblemsModel problemsModel = new ProblemsModel();
		// The analysis uses the checkbox values as they stand when processing runs.
		AnalysisContext context = new AnalysisContext(problemsModel, getSettingsPanel().isSchemaValidity(),
				getSettingsPanel().isSchemaSupport());
		m_schemaSource.analyseSchemaSource(context, pm);

	    // AnalysisResultsPanel.loadWizardContext reads this key; if it is missing, that panel
	    // shows nothing.
	    getWizardContext().setAttribute(AnalyseSchemaWizard.RESULTS, problemsModel);
	}
}
