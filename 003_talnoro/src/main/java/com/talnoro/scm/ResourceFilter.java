/*
 * Decides for each resource whether it is kept, and offers two shared filters that split resources
 * by whether they are containers.
 */
package com.talnoro.scm;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IResource;

public interface ResourceFilter {

    public static final ResourceFilter FOLDERS_ONLY = new ResourceFilter() {
        @Override
        public boolean accept(IResource resource) {
            return resource instanceof IContainer;
        }
    };

    /**
     * The exact complement of FOLDERS_ONLY, so every resource passes exactly one of the two.
     */
    public static final ResourceFilter FILES_ONLY = new ResourceFilter() {
        @Override
        public boolean accept(IResource resource) {
            return !(resource instanceof IContainer);
        }
    };

    public boolean accept(IResource resource);
}
