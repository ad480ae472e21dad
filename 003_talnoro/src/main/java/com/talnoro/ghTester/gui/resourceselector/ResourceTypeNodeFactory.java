/*
 * Factory whose createNodeInstance returns a ResourceTypeNode, passing the same arguments in the
 * constructor's order: project, icon, display name, type, extension, then subRoots.
 */
package com.talnoro.ghTester.gui.resourceselector;

import com.talnoro.ghTester.project.core.Project;

public class ResourceTypeNodeFactory extends NodeFactory {
	
	/** Creates new node type */
	@Override
	public ResourceNode createNodeInstance(final Project project,  
						  				   String extension, 
						  				   String icon,
						  				   String type, 
						  				   String displayName, 
						  				   String[] subRoots) {
		return new ResourceTypeNode(project, icon, displayName, type, extension, subRoots);
	}

}
