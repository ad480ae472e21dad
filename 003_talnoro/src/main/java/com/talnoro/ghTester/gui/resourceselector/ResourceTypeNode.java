/*
 * Tree node for one resource type: the superclass constructor takes every setting, then the node
 * builds its structure and finally clears its icon path.
 */
package com.talnoro.ghTester.gui.resourceselector;

import com.talnoro.ghTester.project.core.Project;

public class ResourceTypeNode 
extends AbstractResourceTypeNode {

	
	public ResourceTypeNode(Project project, 
			String icon,
			String displayName,
			String type, 
			String extension, 
			String[] subRoots) {
		super(project, icon, displayName, type, extension, subRoots);
		
		buildStructure();
		
		// root node should not display any icon
		setIconPath(null);
	}
}
