/*
 * Describes one external tool to the configuration wizard. The resource selection panel uses its
 * executable types and its single-or-multiple choice to shape the tree. The summary panel asks it
 * for the generated text, the file-type filters and the default extension.
 */
package com.talnoro.ghTester.gui.workspace.actions.external;

import com.talnoro.wizard.WizardContext;
import com.talnoro.wizard.WizardPanel;

import java.util.List;
import java.util.Set;

public interface ExternalToolConfigProvider {

    String getDescription();
    
    String getShortId();
    
    boolean allowMultipleResources();
    
    Set<String> getExecutableTypes();
    
    boolean supportsPreview();
    
    String generateContents(List<String> resources, String environmentName, WizardContext context);
    
    /**
     * A null result sends the wizard from resource selection straight to the summary panel.
     */
    WizardPanel getToolSpecificConfigPanel();
    
    String[][] getFileTypeOptions();

    String getRequiredFilename();

    String getRequiredFilenameMessage();

    String getOutputFileExtension();

    /**
     * @return an optional tool-specific selection panel, or null if the tool has none
     */
    default WizardPanel getToolSpecificSelectionPanel() {
    	return null;
    }
}
