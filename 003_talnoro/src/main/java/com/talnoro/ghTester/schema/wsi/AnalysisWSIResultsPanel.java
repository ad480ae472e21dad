/*
 * Shows the WS-I conformance report as the last page of a wizard: a command bar for capturing the
 * HTML content, a titled banner, and a browser panel below them. When the wizard context is
 * loaded, the panel shows the results stored under AnalysisWSIOptionsPanel.WSI_RESULTS. The temp
 * file it reports is the options panel's static HTML report field, so the two panels share that
 * state.
 */
package com.talnoro.ghTester.schema.wsi;

import com.talnoro.common.gui.BrowserPanel;
import com.talnoro.common.gui.HTMLContentCapture;
import com.talnoro.common.gui.HTMLContentCaptureActionFactory;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.wizard.WizardContext;
import com.talnoro.wizard.WizardPanel;
import com.jidesoft.action.CommandBar;

import java.awt.BorderLayout;
import java.io.File;
import java.util.List;

import javax.swing.JPanel;

public class AnalysisWSIResultsPanel extends WizardPanel implements HTMLContentCapture {
	private static final long serialVersionUID = 4392768657815492911L;

	private BrowserPanel		m_panel;

	public AnalysisWSIResultsPanel() {
		// The browser panel is created here, so loadWizardContext can use m_panel directly without
		// a null check.
		buildPanel();
	}

	private void buildPanel() {
		setLayout(new BorderLayout());

	    JPanel topPanel = new JPanel(new BorderLayout());
	    topPanel.add(X_getAndConfigureToolbar(), BorderLayout.NORTH);

	    BannerPanel interior = new BannerPanel();
		interior.setTitle(GHMessages.AnalysisWSIResultsPanel_wsiConformanceReportResults);
		interior.setSubtitle(GHMessages.AnalysisWSIResultsPanel_viewWSIConformanceReport);
		topPanel.add(interior, BorderLayout.SOUTH);


	    add(topPanel, BorderLayout.NORTH);
	    add(X_getHtmlPanel(), BorderLayout.CENTER);

	    validate();
	}

	private CommandBar X_getAndConfigureToolbar() {
		final CommandBar commandBar = new CommandBar();

		HTMLContentCaptureActionFactory actionFactory = new HTMLContentCaptureActionFactory(this);
		actionFactory.addButtons(commandBar);

		return commandBar;
	}

	/**
	 * No next page, and canFinish and validateFinish both return true, so this page can only
	 * finish the wizard.
	 */
	public boolean hasNext() {
		return false;
	}

	public void initialiseFromWizardContext(WizardContext context) {
	}

	public void loadWizardContext(WizardContext context) {
		// A File result is opened in the browser, any other non-null value is wrapped in an HTML
		// body through its string form, and a missing result shows a localised "no results"
		// message.
		Object wsi_results = context.getAttribute(AnalysisWSIOptionsPanel.WSI_RESULTS);
		if( wsi_results == null ) {
			m_panel.setHtml( "<html>" + GHMessages.AnalysisWSIResultsPanel_noResultsToDisplay + "</html>" );
		}
		else if( wsi_results instanceof File ) {
			m_panel.open( (File) wsi_results );
		}
		else {
			m_panel.setHtml("<html><body>" + wsi_results + "</body></html>");
		}
    }

    public WizardPanel next() {
    	return null;
    }

    public boolean validateNext(List<String> problems) {
    	return false;
    }

	public boolean canFinish() {
		return true;
	}

	public boolean validateFinish(List<String> problems) {
		return true;
	}

	private BrowserPanel X_getHtmlPanel() {
		// Created lazily once, so buildPanel and getHtmlPanel share the same instance.
		if (m_panel == null) {
			m_panel = new BrowserPanel();
		}
		return m_panel;
	}

	public BrowserPanel getHtmlPanel() {
		return X_getHtmlPanel();
	}

	public File getTempFile() {
		return AnalysisWSIOptionsPanel.m_HTMLReport;
	}

	public void saveFileResources(File f) {
	}
}
