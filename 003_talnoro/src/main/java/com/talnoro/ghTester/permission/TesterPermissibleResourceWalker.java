/*
 * Gives permission checks a flat, one-level resource hierarchy: the parent of null is the root
 * resource supplied at construction, and every other resource has no parent.
 */
package com.talnoro.ghTester.permission;

import com.talnoro.permission.api.PermissibleResource;
import com.talnoro.permission.api.impl.PermissibleResourceWalker;

public class TesterPermissibleResourceWalker implements PermissibleResourceWalker {

    private final PermissibleResource m_rootResource;

    public TesterPermissibleResourceWalker(PermissibleResource rootPermissibleResource) {
        m_rootResource = rootPermissibleResource;
    }

    @Override
    public PermissibleResource getParentResource(PermissibleResource resource) {
        if (resource == null) {
            return m_rootResource;
        } else {
            return null;
        }
    }
}
