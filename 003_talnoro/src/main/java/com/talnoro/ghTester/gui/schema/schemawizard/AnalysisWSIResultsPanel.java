/*
 * Final wizard page that shows the WS-I report. loadWizardContext reads WSI_RESULTS: a File is
 * opened in the browser panel, any other value is shown as HTML text, and a placeholder appears
 * when nothing is there. The page cannot advance but can always finish. Toolbar capture actions
 * use this panel as the HTMLContentCapture source, taking the browser from getHtmlPanel and the
 * file from the options panel's static report field.
 */
package com.talnoro.ghTester.gui.schema.schemawizard;

import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.common.gui.BrowserPanel;
import com.talnoro.common.gui.HTMLContentCapture;
import com.talnoro.common.gui.HTMLContentCaptureActionFactory;
import com.talnoro.wizard.WizardContext;
import com.talnoro.wizard.WizardPanel;
import com.jidesoft.action.CommandBar;

import java.awt.BorderLayout;
import java.io.File;
import java.util.List;

import javax.swing.JPanel;

public class AnalysisWSIResultsPanel extends WizardPanel implements HTMLContentCapture {

	private static final long serialVersionUID = 4392768657815492911L;

	private BrowserPanel m_panel;

	public AnalysisWSIResultsPanel() {
		super();
		// Building in the constructor creates m_panel through X_getHtmlPanel, so loadWizardContext
		// can use m_panel directly.
		buildPanel();
	}

	private void buildPanel() {
		setLayout(new BorderLayout());

		JPanel topPanel = new JPanel(new BorderLayout());
		topPanel.add(X_getAndConfigureToolbar(), BorderLayout.NORTH);

		BannerPanel bannerPanel = new BannerPanel();
		bannerPanel.setTitle("WS-I Conformance Report Results");
		bannerPanel.setSubtitle("View the WS-I Conformance Report that has been generated from your WSDL.");
		topPanel.add(bannerPanel, BorderLayout.SOUTH);

		add(topPanel, BorderLayout.NORTH);
		add(X_getHtmlPanel(), BorderLayout.CENTER);
		validate();
	}

	/**
	 * Get the configured toolbar
	 */
	private CommandBar X_getAndConfigureToolbar() {
		CommandBar toolbar = new CommandBar();

		// The factory receives this panel as capture source; its buttons act through getHtmlPanel
		// and getTempFile.
		HTMLContentCaptureActionFactory htmlFactory = new HTMLContentCaptureActionFactory(this);
		htmlFactory.addButtons(toolbar);

		return toolbar;
	}

	@Override
	public boolean hasNext() {
		return false;
	}

	@Override
	public void initialiseFromWizardContext(WizardContext context) {

	}

	@Override
	public void loadWizardContext(WizardContext context) {
		Object reportSource = context.getAttribute(AnalysisWSIOptionsPanel.WSI_RESULTS);

		// Null means no result has been stored in the context yet.
		if (reportSource == null) {
			m_panel.setHtml("<html><body>There are no results to display</body></html>");
		} else {
			if (reportSource instanceof File) {
				m_panel.open((File) reportSource);
			} else {
				// Non-File values, such as the error string from process, are converted with
				// toString and wrapped in an html body.
				m_panel.setHtml(new StringBuilder("<html><body>").append(reportSource).append("</body></html>").toString());
			}
		}
	}

	@Override
	public WizardPanel next() {
		return null;
	}

	@Override
	public boolean validateNext(List<String> validationMessages) {
		return false;
	}

	@Override
	public boolean canFinish() {
		return true;
	}

	@Override
	public boolean validateFinish(List<String> validationMessages) {
		return true;
	}

	private BrowserPanel X_getHtmlPanel() {
		if (m_panel == null) {
			m_panel = new BrowserPanel();
		}
		return m_panel;
	}

	@Override
	public BrowserPanel getHtmlPanel() {
		return X_getHtmlPanel();
	}

	@Override
	public File getTempFile() {
		// Returns the file from the last successful generation in the options panel, or null if
		// none has succeeded.
		return AnalysisWSIOptionsPanel.m_HTMLReport;
	}

	@Override
	public void saveFileResources(File resourceDirectory) {
		// No extra resources are saved.
	}
}
