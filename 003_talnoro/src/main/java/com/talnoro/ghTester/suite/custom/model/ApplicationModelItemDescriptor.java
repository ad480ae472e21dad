package com.talnoro.ghTester.suite.custom.model;

import javax.swing.Icon;

/**
 * A Description of an item within the application model.
 */
public class ApplicationModelItemDescriptor extends ResourceDescriptor
{
    /**
     * Adds nothing to ResourceDescriptor. Nodes in this package require this type.
     */
    public ApplicationModelItemDescriptor(final String text, final Icon icon,
            final String resourceId)
    {
        super(text, icon, resourceId);
    }
}
