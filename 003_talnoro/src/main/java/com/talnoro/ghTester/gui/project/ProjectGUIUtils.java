/*
 * Checks proposed project names and turns an Eclipse resource into a Swing tree path. A name is
 * rejected when it is null, blank, or contains any of a fixed set of punctuation characters, and
 * accepted otherwise. The tree path is built by walking up the resource's parent chain and
 * collecting each step, so the result runs from the topmost ancestor down to the given resource.
 */
package com.talnoro.ghTester.gui.project;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import javax.swing.tree.TreePath;

import org.eclipse.core.resources.IResource;

public class ProjectGUIUtils
{
	/**
	 * Message text that pairs with the character rule enforced by isProjectNameValid.
	 */
	public static final String INVALID_PROJECT_NAME_ERROR = GHMessages.ProjectGUIUtils_theProjectNameCannotContain;

	public static boolean isProjectNameValid(String projectName)
	{
		// Null and blank names return false here, so the character checks below never see a null
		// string.
		if (StringUtils.isBlankOrNull(projectName))
		{
			return false;
		}
		
		boolean valid = true;
		
		// Each branch only tests whether one character occurs, so its position does not matter;
		// the first match sets false and skips the remaining checks, e.g. "a/b" stops at the '/'
		// test.
		if (projectName.lastIndexOf('\\') != -1)
		{
			valid = false;
		}
		else if (projectName.lastIndexOf('/') != -1)
		{
			valid = false;
		}
		else if (projectName.lastIndexOf(':') != -1)
		{
			valid = false;
		}
		else if (projectName.lastIndexOf('*') != -1)
		{
			valid = false;
		}
		else if (projectName.lastIndexOf('?') != -1)
		{
			valid = false;
		}
		else if (projectName.lastIndexOf('"') != -1)
		{
			valid = false;
		}
		else if (projectName.lastIndexOf('<') != -1)
		{
			valid = false;
		}
		else if (projectName.lastIndexOf('>') != -1)
		{
			valid = false;
		}
		else if (projectName.lastIndexOf('|') != -1)
		{
			valid = false;
		}
		else if (projectName.lastIndexOf('$') != -1)
		{
			valid = false;
		}
		else if (projectName.lastIndexOf('&') != -1)
		{
			valid = false;
		}
		else if (projectName.lastIndexOf('+') != -1)
		{
			valid = false;
		}
		else if (projectName.lastIndexOf(',') != -1)
		{
			valid = false;
		}
		else if (projectName.lastIndexOf(';') != -1)
		{
			valid = false;
		}
		else if (projectName.lastIndexOf('=') != -1)
		{
			valid = false;
		}
		else if (projectName.lastIndexOf('@') != -1)
		{
			valid = false;
		}
		else if (projectName.lastIndexOf('%') != -1)
		{
			valid = false;
		}
		else if (projectName.lastIndexOf('{') != -1)
		{
			valid = false;
		}
		else if (projectName.lastIndexOf('}') != -1)
		{
			valid = false;
		}
		else if (projectName.lastIndexOf('[') != -1)
		{
			valid = false;
		}
		else if (projectName.lastIndexOf(']') != -1)
		{
			valid = false;
		}
		else if (projectName.lastIndexOf('~') != -1)
		{
			valid = false;
		}
		else if (projectName.lastIndexOf('^') != -1)
		{
			valid = false;
		}
		else if (projectName.lastIndexOf('\'') != -1)
		{
			valid = false;
		}
		
		// A name that passes every test, such as "My Project_1", returns true; spaces, dots,
		// hyphens and underscores are not in the list.
		return valid;
	}
	
	public static TreePath getTreePath(IResource resource)
	{
		List<IResource> path = new ArrayList<IResource>();
		populateTreePathList(resource, path);
		// The array keeps the list order, topmost ancestor first and the given resource last,
		// which is the order a TreePath expects.
		return new TreePath(path.toArray(new IResource[path.size()]));
	}

	private static void populateTreePathList(IResource resource, List<IResource> path)
	{
		// Inserting at index 0 before recursing means each ancestor lands in front of its child;
		// for a file under src in project P, the list grows [file], [src, file], [P, src, file],
		// and then the workspace root is placed first.
		path.add(0, resource);
		
		// Recursion ends at the first resource with no parent; the starting resource itself must
		// not be null.
		if (resource.getParent() != null)
		{
			populateTreePathList(resource.getParent(), path);	
		}
	}
}
