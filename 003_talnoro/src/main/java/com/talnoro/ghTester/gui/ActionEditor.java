package com.talnoro.ghTester.gui;

import com.talnoro.find.SearchSourceClient;
import com.talnoro.ghTester.gui.resourceviewer.ResourceViewer;
import com.talnoro.ghTester.gui.resourceviewer.testeditor.ActionEditorAction;
import com.talnoro.tags.TagFrameProvider;
import com.talnoro.utils.genericGUI.CommonUserOption;

/**
 * A ResourceViewer for ActionDefinitions.
 *
 */
public interface ActionEditor<T extends ActionDefinition> extends ResourceViewer<T> {
	
	/**
	 * Editors come from ActionDefinition.getResourceViewer. The TagFrameProvider overload sets the
	 * frame provider on the viewer before returning it.
	 */
	void addSearchCapability(SearchSourceClient client);
	
    /**
     * Returns editor actions
     * @return
     */
    ActionEditorAction[] getActions();
    
    /** 
     * Returns the frame provider attached to this editor.
     *  
     * @return The tag frame provider.
     */
    TagFrameProvider getTagFrameProvider();
    
    /** 
     * Sets the frame provider attached to this editor.
     *  
     * @param provider  The tag frame provider.
     */
    void setTagFrameProvider(TagFrameProvider provider);
    
    /**
     * Shows the tag frame.
     */
    void showTagFrame();    
    
    /**
     * Returns the default height for the editor
     * @return the height the editor should be open at if a new one is created
     */
    public int getDefaultHeight();
    
	boolean viewerCanClose();
	
	void closeOpenResourceViewers();

	/**
	 * Called prior to the viewer closing.
	 */
	CommonUserOption preClose();
}
