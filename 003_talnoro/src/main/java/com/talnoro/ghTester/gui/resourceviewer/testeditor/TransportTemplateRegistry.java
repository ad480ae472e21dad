package com.talnoro.ghTester.gui.resourceviewer.testeditor;

import com.talnoro.a3.a3core.TransportTemplate;

/**
 * Registry for transport templates.
 */
public interface TransportTemplateRegistry
{
    /**
     * Get the template for a given ID.
     * @param id The ID.
     * @return The transport template.
     */
    public TransportTemplate getTemplate( String id ) throws Exception;
}
