package com.talnoro.ghTester.gui;

import com.talnoro.ghTester.gui.resourceviewer.testeditor.TestTree;

/**
 * The TestNodeResource interface is an interface that each test
 * node must implement.
 */
public interface TestNodeResource extends EditableResource
{
    /**
     * Gets the technical description of the resource.
     */
    public String getTechnicalDescription();

    
    public void setTechnicalDescription( String technicalDescription );

    
    /**
     * Kept separate from getTechnicalDescription. Use that getter for the stored value.
     */
    public String getTechnicalDescriptionRenderText();

    
    /**
     * Gets the business description of the resource.
     */
    public String getBusinessDescription();

    
    public void setBusinessDescription( String businessDescription );

    
    /**
     * Kept separate from getBusinessDescription. Use that getter for the stored value.
     */
    public String getBusinessDescriptionRenderText();

    
    /**
     * Gets the identity of the resource along with the resource type.
     */
    public String getIdentifyingType();
    
    
    /**
     * returns true if the description for the node associated with the 
     * lifeline is multiline.
     */
    public boolean isMultiline();
    
    /**
     * This method should return the name of the folder that contains the 
     * HTML description for the node.
     */
    public String getHtmlFolderName();
    
    /**
     * This method is called when the node is added to a test tree.
     */
    public void onAddedToTree(TestTree tree);
}
