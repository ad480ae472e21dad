package com.talnoro.scm;

import com.talnoro.utils.FileUtilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

/**
 * Utility methods for dealing with IResource objects.
 */
public class IResourceUtils {

    /**
     * Walk up the resource structure from the resource pointed to by from until the
     * resource pointed to by to (or the root) is reached. The list is filled with each
     * resource along the path, ordered from the top down, including from but not to.
     * @param from       the resource at the bottom (deepest) of the path
     * @param to         the resource at the top of the path, or null for the root
     * @param pathToFill the list to fill with this path - it will be modified in this method.
     */
    public static void X_getPathTo(IResource from, IResource to, List<? super IResource> pathToFill) {
        // step up through the parents until to or the root is reached
        while (from != null && !from.equals(to)) {
            // prepend so the list runs from the top down
            pathToFill.add(0, from);
            // and step back
            from = from.getParent();
        }
    }

    /**
     * Joins names from just below to down to resource with "/". For resource a/b/c and to = a this
     * gives "b/c". It gives an empty string when resource is to, and the full path from the root
     * when to is not an ancestor.
     */
    public static String createPathTo(IResource resource, IResource to) {
        List<IResource> segments = new LinkedList<IResource>();
        X_getPathTo(resource, to, segments);

        StringBuilder pathBuffer = new StringBuilder();
        boolean firstSegment = true;
        for (IResource segment : segments) {
            // don't add trailing forward slash
            if (!firstSegment) {
                pathBuffer.append("/");
            } else {
                firstSegment = false;
            }
            pathBuffer.append(segment.getName());
        }

        return pathBuffer.toString();
    }

	public static String getNameWithoutExtension(String fullPath) {
		return FileUtilities.trimExtension(getNameFromFullPath(fullPath, "/"));
	}

	public static String getExtension(String fullPath) {
    	String extension = null;
    	int extensionIndex = fullPath.lastIndexOf(".");
		// The dot must come after the last slash and not be last. "a.txt" gives "txt", while
		// "dir.v1/file" and "a." give null.
		if (extensionIndex != -1 && extensionIndex < fullPath.length() - 1 && extensionIndex > fullPath.lastIndexOf("/")) {
    		extension = fullPath.substring(extensionIndex + 1, fullPath.length());
    	}

    	return extension;
	}

	private static String getNameFromFullPath(String fullPath, String separator) {
		String name = fullPath;
		int lastSlashIndex = fullPath.lastIndexOf(separator);
		// The path is returned unchanged when there is no separator or only a trailing one, so
		// "a/b/" stays "a/b/".
		if (lastSlashIndex != -1 && lastSlashIndex + 1 < fullPath.length()) {
			name = fullPath.substring(lastSlashIndex + 1);
		}
		return name;
	}

	/**
	 * True when resource is existingResource itself or one of its ancestors, compared by identity.
	 */
	public static boolean parentExists(IResource resource, IResource existingResource) {
			  if (existingResource==null)
			   return false;
			  else
			  if (resource==existingResource)
			   return true;
			  else
			   return parentExists(resource, existingResource.getParent());
			 }

	/**
	 * Ancestors are matched by project-relative path string, not identity, so resources in
	 * different projects can match. Returns the deepest shared one, or null.
	 */
	public static IResource getCommonAncestorOrSelf(IResource r1, IResource r2) {
	    Map<String, IResource> resourceMap = new HashMap<String, IResource>();
	    while (r1 != null) {
	        resourceMap.put(r1.getProjectRelativePath().toString(), r1);
	        r1 = r1.getParent();
	    }
	    while (r2 != null) {
	        if (resourceMap.containsKey(r2.getProjectRelativePath().toString())) {
	            return r2;
	        }
	        r2 = r2.getParent();
	    }
	    return null;
	}

	/**
	 * Runs from the topmost ancestor down, ending with to itself.
	 */
	public static IResource[] getPath(IResource to) {
		ArrayList<IResource> resources = new ArrayList<IResource>();
		X_getPathTo(to, null, resources);

		return resources.toArray(new IResource[resources.size()]);
	}

	/**
	 * Case-insensitive, and filteredChildren are ignored. If "a.txt" is taken this tries "a
	 * (2).txt", then "a (3).txt", always built from the original name.
	 */
	public static String generateUniqueName(final IContainer parent, final String name, IResource... filteredChildren) throws CoreException {
	    String result = name;
	    int count = 2;
	    while (!isNameUnique(parent,result, Arrays.asList(filteredChildren))) {
	        String extension = getExtension(name);
	        String withoutExtension = FileUtilities.trimExtension(name);
	        if (extension == null) {
                result = name + " (" + count + ")";
            } else {
                result = withoutExtension + " (" + count + ")." + extension;
            }
	        ++count;
	    }

	    return result;
	}

    private static boolean isNameUnique(IContainer parent, String name, List<IResource> filteredChildren) throws CoreException {
        for(IResource child : parent.members()) {
            if (!filteredChildren.contains(child)) {
                if (child.getName().toLowerCase().equals(name.toLowerCase())) {
                    return false;
                }
            }
        }

        return true;
    }

	/**
	 * Only strict ancestors are checked, never resource itself.
	 */
	public static boolean predecessorExists(IResource resource,
			List<IResource> resourcesList) {

		if (resource == null) {
			return false;
		} else if (resourcesList.contains(resource.getParent())) {
			return true;
		} else {
			return predecessorExists(resource.getParent(), resourcesList);
		}

	}
}
