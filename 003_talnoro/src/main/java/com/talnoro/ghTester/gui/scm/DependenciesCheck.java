/*
 * Gathers the files under the project's directory that a DependencyFileFilter accepts, starting
 * from either selected component tree nodes or a list of editable resources. Selected nodes are
 * expanded to themselves plus every descendant, mapped to editable resources through the component
 * tree's application model, and passed to the filter along with every registered environment. The
 * directory walk then recurses into the subdirectories the filter lets through and collects the
 * matching files.
 */
package com.talnoro.ghTester.gui.scm;

import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.component.ui.ComponentTree;
import com.talnoro.ghTester.component.ui.IComponentNode;
import com.talnoro.ghTester.environment.model.Environment;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.stub.publish.DependencyFileFilter;
import com.talnoro.ghTester.utils.scm.ViewPartUtil;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public final class DependenciesCheck {

	public static List<File> collectAllDependencies(Set<IComponentNode> nodes, Project project) throws IOException {
		DependencyFileFilter filter = createDependencyFileFilter(nodes, project);
		// The walk starts at the folder that holds the project file.
		return collectFiles(new File(project.getProjectFilePath()).getParentFile(), filter);
	}

	public static List<File> collectAllDependenciesFromEditable(List<EditableResource> editableResources, Project project) throws IOException {
		DependencyFileFilter filter = createDependencyFileFilterFromEditable(editableResources, project);
		return collectFiles(new File(project.getProjectFilePath()).getParentFile(), filter);
	}
	
	private static List<File> collectFiles(File source, FileFilter filter) throws IOException {
		List<File> allTheFiles = new ArrayList<File>();
		// A missing root gives an empty list rather than an error.
		if (source.exists()) {
			// The filter is applied to directories as well, so a rejected directory is never
			// descended into.
			File[] sourceFiles = source.listFiles(filter);
			// listFiles returns null when the path is not a directory or cannot be read, and that
			// level is then skipped.
			if (sourceFiles != null) {
				for (File sourceFile : sourceFiles) {
					if (sourceFile.isDirectory()) {						
						allTheFiles.addAll(collectFiles(sourceFile, filter));
					} else {
						// This check looks only at files already gathered at this level or from
						// earlier subdirectories, and it costs a linear scan for each file.
						if(!allTheFiles.contains(sourceFile)) {
							allTheFiles.add(sourceFile);
						}
					}
				}				
			}
		}
		return allTheFiles;
	}
	
	private static Iterable<Environment> getEnvironments(Project project) {
		Collection<String> environmentsId = project.getEnvironmentRegistry().getEnvironmentIDs();
		List<Environment> envs = new ArrayList<Environment>();
		for(String id: environmentsId) {
			// Each environment is looked up by its ID, in the order the registry returns the IDs.
			envs.add(project.getEnvironmentRegistry().getEnvironment(id));
		}
		return envs;
	}

	private static DependencyFileFilter createDependencyFileFilter(Set<IComponentNode> nodes, Project project) {
		List<IComponentNode> nodeList = new ArrayList<IComponentNode>();
		for (IComponentNode node : nodes) {
			// If a node and one of its ancestors are both selected, the subtree is added twice, so
			// the same resources can reach the filter more than once.
			nodeList.addAll(thisAndDescendants(node));
		}
		// This cancel flag starts as false and nothing here sets it.
		AtomicBoolean cancel = new AtomicBoolean(false);
		return new DependencyFileFilter(getEditableFromSelection(nodeList).stream(), project, getEnvironments(project), cancel);
	}
	
	private static DependencyFileFilter createDependencyFileFilterFromEditable(List<EditableResource> editableResources, Project project) {
		AtomicBoolean cancel = new AtomicBoolean(false);
		return new DependencyFileFilter(editableResources.stream(), project, getEnvironments(project), cancel);
	}

	private static List<EditableResource> getEditableFromSelection(List<IComponentNode> nodes) {
		List<EditableResource> resources = new ArrayList<EditableResource>();
		for (IComponentNode node : nodes) {
			EditableResource resource = editableResourceFrom(node);
			if (resource != null) {
				resources.add(resource);
			}
		}
		return resources;
	}

	private static List<IComponentNode> thisAndDescendants(IComponentNode node) {
		List<IComponentNode> nodes = new ArrayList<IComponentNode>();
		nodes.add(node);
		for (IComponentNode descendant : node.getChildren()) {
			nodes.addAll(thisAndDescendants(descendant));
		}
		return nodes;
	}

	private static EditableResource editableResourceFrom(IComponentNode node) {
		ComponentTree tree = ViewPartUtil.getTestFactoryComponentTree();
		// When no component tree is available, every node maps to null and is dropped, so the
		// filter receives an empty stream.
		if (tree != null) {
			IApplicationModel model = tree.getApplicationModel();
			return model.getEditableResource(node.getID());
		}
		return null;
	}
}
