/*
 * Runs the WS-I conformance report step of the schema wizard. initialiseFromWizardContext parses
 * the WSDL named by the context's "schema_source" attribute and then builds the settings UI from
 * the parsed definition. Moving on is allowed only when parsing produced a definition.
 * validateNext copies the settings into the context and requires a port. process generates the
 * report and stores either the report File or an HTML error string under WSI_RESULTS, where
 * AnalysisWSIResultsPanel reads it. The settings panel is created lazily, so it must first be
 * requested after parsing.
 */
package com.talnoro.ghTester.gui.schema.schemawizard;

import com.talnoro.a3.soap.wsdl.WSDLParser;
import com.talnoro.a3.xml.schema.ExternalSchemaSource;
import com.talnoro.ghTester.gui.workspace.preferences.WsiConformanceReportSettingsPanel;
import com.talnoro.ghTester.wsi.WSIReportGenerator;
import com.talnoro.ghTester.wsi.WSIReportSettings;
import com.talnoro.utils.throwable.GHException;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.wizard.WizardContext;
import com.talnoro.wizard.WizardPanel;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.io.File;
import java.net.MalformedURLException;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.wsdl.Definition;

import org.eclipse.core.runtime.IProgressMonitor;

public class AnalysisWSIOptionsPanel extends WizardPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * Context key: validateNext stores the settings object under it and loadWizardContext reads it
	 * back into the settings panel.
	 */
	private static final String WSI_SETTINGS = "wsi_settings";
	/**
	 * Serves as the context key for the report outcome and as the panel id passed to
	 * createNewPanel in next().
	 */
	public static final String WSI_RESULTS = "wsi_results";

	private WsiConformanceReportSettingsPanel m_settings;
	private Definition wsdlDefinition;

	/**
	 * Shared with AnalysisWSIResultsPanel.getTempFile. It is assigned only when generateReport
	 * returns, so a failed run leaves the previous value, which is null if no run has succeeded.
	 */
	public static File m_HTMLReport;

	public void buildPanel() {
		setLayout(new BorderLayout());

		BannerPanel topPanel = new BannerPanel();
		topPanel.setTitle("WS-I Conformance Report Options");
		topPanel.setSubtitle("Specify the required options to run the WS-I Conformance Report");

		// One column and one row, both FILL, so the settings panel takes all space inside the
		// 5-pixel border.
		double[][] size = new double[][] {{ TableLayout.FILL }, { TableLayout.FILL }};

		JPanel centerPanel = new JPanel(new TableLayout(size));
		centerPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		centerPanel.add(getSettingsPanel(), "0,0");

		add(topPanel, BorderLayout.NORTH);
		add(centerPanel, BorderLayout.CENTER);
		validate();
	}

	/**
	 * Overridden to ensure that we can parse the WSDL as passed in through the wizard context.
	 */
	@Override
	public boolean hasNext() {
		// This is only valid if we could parse the WSDL.
		if (wsdlDefinition != null) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void initialiseFromWizardContext(WizardContext context) {
		// The attribute is cast to ExternalSchemaSource, and its URI is turned into the URL handed
		// to the parser.
		ExternalSchemaSource schemaSource = (ExternalSchemaSource) context.getAttribute("schema_source");

		// Parse the WSDL first; on failure the definition is left null.
		try {
			WSDLParser parser = new WSDLParser(schemaSource.getURI().toURL());
			parser.parse();
			wsdlDefinition = parser.getDefinition();
		} catch (MalformedURLException e) {
			e.printStackTrace();
			wsdlDefinition = null;
		} catch (GHException e) {
			e.printStackTrace();
			wsdlDefinition = null;
		}
		// Building comes after parsing because buildPanel calls getSettingsPanel, which captures
		// wsdlDefinition only once, when it first creates the panel.
		buildPanel();
	}

	@Override
	public void loadWizardContext(WizardContext context) {
		// Reads back the settings object that validateNext stored under WSI_SETTINGS.
		getSettingsPanel().setSettings((WSIReportSettings) context.getAttribute(WSI_SETTINGS));
	}

	/*
	 * (non-Javadoc)
	 * @see com.talnoro.wizard.WizardPanel#next()
	 */
	@Override
	public WizardPanel next() {
		return getWizardContext().getWizardPanelProvider().createNewPanel(WSI_RESULTS);
	}

	@Override
	public boolean validateNext(List<String> validationMessages) {
		// Settings are stored before the port check, so the user's choices are kept in the context
		// even when validation fails.
		getWizardContext().setAttribute(WSI_SETTINGS, getSettingsPanel().getSettings());

		boolean returnVal = true;

		// Without a selected port the report cannot run, so a message is added and false is
		// returned to block the step.
		if (getSettingsPanel().getSettings().getPort() == null) {
			validationMessages.add("A WSDL Port must be selected to run the report.");
			returnVal = false;
		}
		return returnVal;
	}

	/*
	 * (non-Javadoc)
	 * @see com.talnoro.wizard.WizardPanel#requiresProcessing()
	 */
	@Override
	public boolean requiresProcessing() {
		// Returning true makes the wizard call process() for this step.
		return true;
	}

	/*
	 * (non-Javadoc)
	 * @see com.talnoro.wizard.WizardPanel#process(org.eclipse.core.runtime.IProgressMonitor)
	 */
	@Override
	public void process(IProgressMonitor monitor) {
		// Progress of unknown length while the report is generated.
		monitor.beginTask(null, IProgressMonitor.UNKNOWN);

		try {
			WSIReportGenerator wsiGenerator = new WSIReportGenerator(getSettingsPanel().getSettings());
			// The assignment inside the argument stores the same File both in the static field and
			// in the context.
			getWizardContext().setAttribute(WSI_RESULTS, m_HTMLReport = wsiGenerator.generateReport());
		} catch (Exception e) {
			e.printStackTrace();
			// On any exception the context receives an HTML string with the message instead of a
			// File. The results panel displays it as text.
			getWizardContext().setAttribute(WSI_RESULTS, new StringBuilder("<html><body>ERROR: ").append(e.getMessage()).append("</body></html>").toString());
		}
	}

	protected WsiConformanceReportSettingsPanel getSettingsPanel() {
		if (m_settings == null) {
			// Created once; the definition passed here is whatever wsdlDefinition held at the
			// first call, possibly null if parsing failed.
			m_settings = new WsiConformanceReportSettingsPanel(wsdlDefinition);

			// Copies the WSDL URI from the context's schema_source into the settings, so the
			// wizard context must already be set at the first call.
			m_settings.getSettings().setWsdlURI(((ExternalSchemaSource) getWizardContext().getAttribute("schema_source")).getURI());
		}
		return m_settings;
	}
}
