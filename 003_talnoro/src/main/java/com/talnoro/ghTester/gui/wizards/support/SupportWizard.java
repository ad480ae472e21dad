package com.talnoro.ghTester.gui.wizards.support;

import com.talnoro.ghTester.gui.wizards.Wizard;
import com.talnoro.ghTester.gui.wizards.WizardListener;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.wizard.WizardContext;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ArrayList;
import java.util.Properties;

import javax.swing.JDialog;
import javax.swing.JFrame;

public class SupportWizard extends JDialog implements WizardListener {

	private static final String IMAGE_URL = "com/talnoro/ghTester/images/greenhatwizard.jpg";
	
	/**
	 * Shared state for every panel; it is keyed by string attribute names.
	 */
	private WizardContext wc = null;
	
	/**
	 * True after a cancel or a window close, false after a normal finish.
	 */
	private boolean m_cancelled=false;
	
	public SupportWizard(JFrame parent, Project project, String appName, String copyrightYear, String version, String consoleOutput) {
		// The true argument makes the dialog modal, so a caller's setVisible(true) blocks until
		// dispose is called.
		super(parent, "Support File Creation", true);
		addWindowListener(createAppCloser());
		
		setResizable(true);
		
		wc = new WizardContext();
		// The welcome panel reads "PATH" in next(), so it must be set here before the wizard
		// starts.
		wc.setAttribute("PATH", "DEFAULT_PATH");
		wc.setAttribute("DEFAULT_PATH", "True");
		wc.setAttribute("DIRECTORY", project.getProjectRootPath());
		wc.setAttribute("EMAIL_PRODUCT", "GH_TESTER_ISSUE:");
		wc.setAttribute("GH_TESTER_TITLE", appName);
		wc.setAttribute("COPYRIGHT_YEAR", copyrightYear);
		wc.setAttribute("VERSION_NUMBER", version);
		wc.setAttribute("CONSOLE_OUTPUT", consoleOutput);
		// Each of these collections is created here once and handed to the panels, which fill them
		// in later steps.
		wc.setAttribute("FILE_LIST", new ArrayList());
		wc.setAttribute("JVM_PROPS", new Properties());
		wc.setAttribute("TP_PROPS", new Properties());
		wc.setAttribute("ICON_URL", IMAGE_URL);
		
		SupportWelcomePanel firstWizard = new SupportWelcomePanel();
		ImportFilesWizardPanel secondWizard = new ImportFilesWizardPanel();
		JVMWizardPanel thirdWizard = new JVMWizardPanel();
		ThirdPartyWizardPanel fourthWizard = new ThirdPartyWizardPanel();
		SupportFinalWizardPanel finalWizard = new SupportFinalWizardPanel(project);
		
		// Only the forward links are set here; the order of these calls gives the page order shown
		// to the user.
		firstWizard.setNextWizard(secondWizard);
		secondWizard.setNextWizard(thirdWizard);
		thirdWizard.setNextWizard(fourthWizard);
		fourthWizard.setNextWizard(finalWizard);
		
		Wizard wizard = new Wizard(wc);
		wizard.addWizardListener(this);
		setContentPane(wizard);
		// pack runs before start, so the dialog is sized from the content pane as first laid out.
		pack();
		
		wizard.start(firstWizard);
	}
	
	private WindowListener createAppCloser() {
		return new WindowAdapter() {      
			// Closing the window counts as a cancel.
			public void windowClosing(WindowEvent we) {
				m_cancelled=true;
				SupportWizard.this.dispose();
			}
		};
	}

	public void wizardFinished(Wizard wizard) {
		m_cancelled = false;
		dispose();
	}
	
	
	
	public void wizardCancelled(Wizard wizard) {
		m_cancelled = true;
		dispose();
	}

	public void wizardPanelChanged(Wizard wizard) {
	}
}
