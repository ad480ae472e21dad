/*
 * Walks a project's application model from a given item id and reports to an IModelVisitor the
 * path of each item, of its children and of its linked physical item, along with the physical
 * item's children. Ids already handled are kept in idsDiscovered, which is shared by every call on
 * one instance, so each id is expanded only once and cycles end. visitVirtualNode passes through
 * virtual component nodes and starts visit at every non-virtual node below them.
 */
package com.talnoro.ghTester.utils.scm;

import com.talnoro.ghTester.applicationmodel.ApplicationModelPathUtils;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.component.ui.IComponentNode;
import com.talnoro.ghTester.domainmodel.utils.DomainModelUtils;
import com.talnoro.ghTester.project.core.Project;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;

public final class LogicalVisitorRunner {
	private final List<String> idsDiscovered = new ArrayList<>();

	public LogicalVisitorRunner() {
		//nothing here
	}
	
	/**
	 * Seeded ids count as already visited, so visit neither reports nor expands them.
	 */
	public LogicalVisitorRunner(final Set<String> set) {
		idsDiscovered.addAll (set);
	}
	
	public void visit (final Project project, final String id, final IModelVisitor visitor) {
		if (project == null || id == null || visitor == null) {
			return;
		}
		
		final IApplicationModel model = project.getApplicationModel();
        final IApplicationItem item = model.getItem(id);
        
        if (idsDiscovered.contains(id)) {
        	return;
        }
        
        // Marked before recursing, so a child that leads back to an ancestor stops at once.
        idsDiscovered.add (id);
        
        if (item != null) {
        	final String pathResource = ApplicationModelPathUtils.getPathForID(id, model);
        	
        	// report the backing store path when it differs from the model path
        	final String relPath = project.getApplicationModel().getBackingStore().getRelativePath(id);
        	// For example, model path "a/b" and backing path "/a/b" count as the same, so the
        	// model path is reported; otherwise the backing-store path wins.
        	if (!samePath(pathResource, relPath)) {
        		visitor.pathDiscovered(relPath, id);
        	} else {
        		visitor.pathDiscovered(pathResource, id);
        	}
      
            
        	for (final IApplicationItem child : item.getChildren()) {
        		visit (project, child.getID(), visitor);
        	}
        	
        	final IApplicationItem physical = DomainModelUtils.getPhysicalItem(id, project);
        	if (physical != null) {
        		final IFile file = model.getBackingStore().findFileWithId(physical.getID());
        		if (file != null) {
        			final IPath path = file.getFullPath();
        			final String valuePath = path.toOSString();
        			// Marked visited right after reporting, so a later visit of this id returns at
        			// once; its children are still walked below even when no file was found.
        			visitor.pathDiscovered(valuePath, physical.getID());
        			idsDiscovered.add (physical.getID());
        		}
        		
        		 for (final IApplicationItem child : physical.getChildren()) {
                     this.visit(project, child.getID(), visitor);
                 }
        	}
        }
    }

	/**
	 * Only adds a missing leading "/" before comparing, so "a/b/" and "a/b" still differ.
	 */
	private boolean samePath(final String pathResource, final String relPath) {
		final String separator = "/";
		final String value1 = pathResource.startsWith(separator) ? pathResource : separator + pathResource;
		final String value2 = relPath.startsWith(separator) ? relPath : separator + relPath;
		return value1.equals(value2);
	}

    public void visitVirtualNode(final Project project, final IComponentNode rootNode, final IModelVisitor visitor) {
		if (project == null || rootNode == null || visitor == null) {
			return;
		}
		
		final List<IComponentNode> nodeList = rootNode.getChildren();
		for (final IComponentNode currentNode : nodeList) {
			// Virtual nodes are not visited themselves; the walk goes on through their children.
			if (!currentNode.getComponentNodeType().isVirutal()) {
				visit (project, currentNode.getID(), visitor);
			} else {
				visitVirtualNode (project, currentNode, visitor);
			}
		}
	}
}
