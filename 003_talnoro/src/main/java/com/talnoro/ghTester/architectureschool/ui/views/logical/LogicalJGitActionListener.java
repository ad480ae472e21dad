package com.talnoro.ghTester.architectureschool.ui.views.logical;

import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.scm.JobStarterUtil;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.utils.scm.JGitCommandUtil;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Supports common functionalities for the various JGitActions supported for logical diagramming
 */
public abstract class LogicalJGitActionListener implements ActionListener  {

	protected final GHTesterWorkspace workspace;
	protected final View logicalViewPart;
	
	public LogicalJGitActionListener(GHTesterWorkspace workspace, View logicalViewPart) {
		this.workspace = workspace;
		this.logicalViewPart = logicalViewPart;
	}
	
    /**
     * Returns all the app items plus all the children of the given items
     */
    protected static final List<IApplicationItem> collectAllApplicationItem(List<IApplicationItem> nodes){
    	List<IApplicationItem> all = new ArrayList<>();
		for(IApplicationItem current : nodes) {
			if(!all.contains(current)) {
				all.add(current);
				// The children are copied into a list because the recursion takes a List. The
				// recursion goes as deep as the tree.
				all.addAll(collectAllApplicationItem(new ArrayList<>(current.getChildren())));
			}
		}
		return all;
    }
    
    /**
     * Returns true when the items contain a physical or logical root, in which case
     * the action is run globally without translating the selection.
     */
    protected static final boolean isGlobalAction(List<IApplicationItem> items){    	
    	return JGitCommandUtil.containsPhysicalOrLogicalRootFromIApplicationItem(items);
    }
   
    
    /**
     * Convert a list of IApplicationItem in a list of EditableResource targets
     */
    protected final List<EditableResource> editableFrom(List<IApplicationItem> allTheApplicationItems) {
    	IApplicationModel model = this.workspace.getProject().getApplicationModel();
        List<EditableResource> allTheResources = new ArrayList<>();
        for (IApplicationItem appItem : allTheApplicationItems) {
            EditableResource res = model.getEditableResource(appItem.getID());
            if (res != null && !allTheResources.contains(res)) {
                allTheResources.add(res);
            }
        }
		return allTheResources;
    }

    
    
    /**
     * A job for GitCommands processing when transport/folders need to scanned and translated
     */
    protected Set<String> executeTranslateSelectionWithDependenciesFromEditableJob(Component parent, Project project, List<EditableResource> nodes) throws IOException {
  	  return JobStarterUtil.executeTranslateSelectionWithDependenciesFromEditableJob(parent, project, nodes);
    }
    
}
