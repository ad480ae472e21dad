/*
 * Final wizard page showing a fixed stub message, followed by the report's summary when a report
 * is given. It offers no next or back step and always allows finishing. Finishing does nothing,
 * and the page needs no processing.
 */
package com.talnoro.ghTester.gui.dbstub;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghv.jdbc.common.JDBCReport;
import com.talnoro.jdbc.DbConnectionPoolParameters;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.wizard.WizardPanel;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextArea;

class SummaryWizardPanel extends AbstractWizardPanel {

	private static final long serialVersionUID = 1L;

	private final JDBCReport report;
	
 	SummaryWizardPanel(Project p, DbConnectionPoolParameters params, BannerPanel.BannerBuilder banner, JDBCReport report, AbstractEditAction action) {
		super(p, params, banner, action);		
		// The report must be set before buildPanel, because building the body reads it.
		this.report = report;
		buildPanel();
	}

	@Override
	protected JComponent buildBody() {
		JPanel panel= new JPanel();
		panel.setLayout(new BorderLayout());
		String message = GHMessages.SummaryWizardPanel_dbStub;
		if(report != null) {
			// A blank line separates the summary from the message.
			message +=  "\n\n" + report.getSummaryMessage(); //$NON-NLS-1$ 
		}
        JTextArea text = new JTextArea(message);
        // The read-only wrapping text area takes the panel background so it reads as plain text.
        text.setBackground(panel.getBackground());
        text.setEditable(false);
        text.setLineWrap(true);
        text.setWrapStyleWord(true);
        panel.add(text, BorderLayout.CENTER);
        
		return panel;
	}
	
	public boolean hasNext() {
		return false;
	}
	
	public boolean canFinish() {
		return true;
	}

	public boolean canBack() {
		return false;
	}

	@Override
	public boolean validateNext(List<String> consoleMessages) {
		return false;
	}

	@Override
	public boolean validateFinish(List<String> consoleMessages) {
		return true;
	}

	@Override
	public WizardPanel next() {
		return null;
	}

	public void finish() {}
	
	@Override
	public boolean requiresProcessing() {
	    return false;
	}

}
