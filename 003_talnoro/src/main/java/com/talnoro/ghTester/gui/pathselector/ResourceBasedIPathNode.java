/*
 * Builds a tree node from a workspace resource, using its project-relative path. Only containers
 * become branches.
 */
package com.talnoro.ghTester.gui.pathselector;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IResource;

public class ResourceBasedIPathNode extends DefaultIPathNode {

	private final IResource m_resource;

	public ResourceBasedIPathNode(IResource resource){
		this(resource, resource.getName());
	}
	
	/**
	 * A caller-supplied name replaces the resource name, and is still cut at its first dot.
	 */
	public ResourceBasedIPathNode(IResource resource, String name) {
		super(name, resource.getProjectRelativePath().toString());

		m_resource = resource;
	}

	@Override
	public boolean isLeaf(){
		return !(m_resource instanceof IContainer);
	}

}
