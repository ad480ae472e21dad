/*
 * Provides the first page of the support wizard: a read-only, word-wrapped text area showing the
 * getTitle text inside a titled border. The page always allows Next and never allows Finish.
 * next() reads the shared "PATH" context attribute to choose between the alternate and the normal
 * next panel.
 */
package com.talnoro.ghTester.gui.wizards.support;

import com.talnoro.ghTester.gui.wizards.WizardPanel;
import com.talnoro.ghTester.gui.wizards.picture.PictureWizardPanel;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTextArea;

/**
 * This class is used to display the main content
 * panel of the support wizard 
 * 
 * It displays a default title panel and this can be
 * overridden by a sub class that passes a title  
 */
public class SupportWelcomePanel extends PictureWizardPanel {

	
	public SupportWelcomePanel() {
	}
	
	/**
	 * Builds a fresh panel on each call, so subclasses that override getTitle change the text
	 * shown here.
	 */
	public JPanel getContentPanel() {
		JPanel content = new JPanel(new BorderLayout());
        content.setBorder(BorderFactory.createTitledBorder("Support File Creation"));
        JTextArea text = new JTextArea(getTitle());
        
        text.setEditable(false);
        text.setLineWrap(true);
        text.setWrapStyleWord(true);
        text.setMargin(new Insets(3, 5, 3, 5));
        // Copying the panel's font and background makes the text area read as a plain label rather
        // than an input box.
        text.setFont(getFont());
        text.setBackground(getBackground());
        
        content.add(text, BorderLayout.CENTER);
        return content;
	}

	public String getTitle() {
		return "This wizard will help you gather the files together so that you can get support from Green Hat.\n\n"+
		"By running through this wizard you will enable the support team to deal with your query more efficiently.\n\n" +
		"This wizard has four stages:\n\n" +
		"1) Select files from project\n" +
		"2) Confirm JVM information\n" +
		"3) Confirm third party information\n" +
		"4) You will then be able to send the details by email to Green Hat or save the details to file for later\n\n" +
		"Please press next to continue...";
	}
	
	public void display() {
	}
	
	public boolean hasNext() {
		return true;
	}
	
	/**
	 * Validation always passes, so this page never blocks moving on.
	 */
	public boolean validateNext(List list) {
		boolean finish = true;
		
		return finish;
	}

	
	public WizardPanel next() {
		// Relies on "PATH" having been set before this runs; SupportWizard sets it to
		// "DEFAULT_PATH", which leads to getNextWizard, and only the exact value "ADVANCED_PATH"
		// switches to getAlternateWizard.
		String whichPathSelected = (String)getWizardContext().getAttribute("PATH");
    	if (whichPathSelected.equals("ADVANCED_PATH")) {
    		return getAlternateWizard();
    	}
    	return getNextWizard();
	}

		
	public boolean canFinish() {
		return false;
	}
	
	public boolean validateFinish(List list) {
		return false;
	}
	   
	public void finish() {
	}
}
