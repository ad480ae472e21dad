/*
 * Applies a ResourceFilter to an array and returns a new array holding the accepted resources in
 * their original order.
 */
package com.talnoro.scm;

import java.util.ArrayList;

import org.eclipse.core.resources.IResource;

public class ResourceFilters {

    public static IResource[] apply(ResourceFilter filter, IResource[] resources) {
        if (resources != null) {
            ArrayList<IResource> filtered = new ArrayList<IResource>();
            for(IResource resource : resources) {
                if (filter.accept(resource)) {
                    filtered.add(resource);
                }
            }

            return filtered.toArray(new IResource[filtered.size()]);
        }
        
        // A null input yields null rather than an empty array, so callers must check for it.
        return null;
    }
}
