/*
 * Offers the Dockerfile templates found in the install's Docker templates directory, plus a
 * free-text comment, and keeps both in the "cloud.files.publish.params" object from the wizard
 * context. Initialisation lists the templates, builds the form, then restores any template and
 * comment already held in those parameters, so returning to the panel shows earlier input.
 * Completing the panel or going back writes the current values into the parameters, and moving on
 * leads to the output directory panel.
 */
package com.talnoro.ghTester.testfactory.ui.componentview.publish;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.systemproperties.InstallLocation;
import com.talnoro.wizard.WizardContext;
import com.talnoro.wizard.WizardPanel;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.io.File;
import java.io.FilenameFilter;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class DockerfileTemplatePanel extends WizardPanel {
	
	private String[] templateNames;
	private JComboBox<String> templateSelector;
	private final JTextArea comment = new JTextArea(3, 20);
	/**
	 * Set only when at least one template file exists; it decides whether the combo box is built
	 * and whether the wizard may move on.
	 */
	private boolean templatesFound = false; 

	public void initialiseFromWizardContext(WizardContext context) {
		
		final File templatesDir = InstallLocation.getDockerTempatesDirectory();
		if (templatesDir.exists()){
			
			final String [] templateFiles = templatesDir.list(new FilenameFilter() {	
				@Override
				public boolean accept(File dir, String name) {
					// Only files ending in ".template" count as templates.
					return name.endsWith(".template");
				}
			});
			
			templateNames = new String[templateFiles.length];
			for (int i = 0; i< templateFiles.length; i++){
				templatesFound = true;
				// Strips the suffix for display, so "basic.template" appears as "basic"; that
				// shortened name is what gets stored in the parameters.
				templateNames[i] = templateFiles[i].replace(".template", "");
			}
		}
		
		buildGUI();
		
		final CloudFilesPublishParametersImpl params = (CloudFilesPublishParametersImpl) wizardContext.getAttribute("cloud.files.publish.params");
		final String dt = params.getDockerfileTemplate();
		if (dt != null){
			templateSelector.setSelectedItem(dt);
		}
		final String dc = params.getDockerfileComment();
		if (dc != null){
			comment.setText(dc);
		}
	}
	
	private void buildGUI(){
		
		JPanel main = new JPanel(new TableLayout(new double[][]{{TableLayout.PREFERRED,5,TableLayout.FILL},{TableLayout.PREFERRED,20,TableLayout.PREFERRED}}));
		main.setBorder(GeneralGUIUtils.emptyBorder());

		// Without templates, an error label spanning both columns replaces the selector, and the
		// comment field is still shown.
		if (templatesFound){
		
			templateSelector = new JComboBox<String>(templateNames);
			main.add(new JLabel(GHMessages.DockerfileTemplatePanel_template),"0,0");
			main.add(templateSelector,"2,0");
		
		} else { 
			JLabel error = new JLabel(GHMessages.DockerfileTemplatePanel_noTemplatesFound);
			error.setForeground(Color.RED);
			main.add(error,"0,0,2,0");
		}
		
		main.add(new JLabel(GHMessages.DockerfileTemplatePanel_comment),"0,2");
		main.add(new JScrollPane(comment),"2,2");
        
		setLayout(new BorderLayout());

	    BannerPanel.BannerBuilder builder = new BannerPanel.BannerBuilder().supportHTML();
	    builder.title(GHMessages.DockerfileTemplatePanel_templateAndComment).text(GHMessages.DockerfileTemplatePanel_chooseTemplate);
        add(builder.build(), BorderLayout.NORTH);
        add(main, BorderLayout.CENTER);
	}
	
	public boolean canFinish() {
		return false;
	}

	@Override
	public boolean hasNext() {
		// With no templates the wizard cannot advance, so the user can only go back or cancel.
		return templatesFound;
	}
	@Override
	public boolean validateNext(List<String> errors) {
		return templatesFound;
	}
	@Override
	public WizardPanel next() {
		return getWizardContext().getWizardPanelProvider().createNewPanel(StubPublishWizardPanelProvider.WizardPanels.OUTPUT_DIR_PANEL.name());
	}
	
	@Override
	protected void panelCompleted() {
		
		final CloudFilesPublishParametersImpl params = (CloudFilesPublishParametersImpl) wizardContext.getAttribute("cloud.files.publish.params");
		if (templatesFound){
			params.setDockerfileTemplate((String) templateSelector.getSelectedItem());
		}
		// The comment is saved even when no template could be chosen.
		params.setDockerfileComment(comment.getText());
	}
	
	@Override
	public void back() {
		// Saves the current choices before returning, so that coming forward again restores them
		// through initialiseFromWizardContext; nothing is saved when no templates were found.
		if (templatesFound){
			
			final CloudFilesPublishParametersImpl params = (CloudFilesPublishParametersImpl) wizardContext.getAttribute("cloud.files.publish.params");
			params.setDockerfileTemplate((String) templateSelector.getSelectedItem());
			params.setDockerfileComment(comment.getText());
		}
		super.back();
	}

}
