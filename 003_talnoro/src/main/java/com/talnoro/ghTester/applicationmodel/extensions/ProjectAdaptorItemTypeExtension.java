/*
 * Thin view over one configuration element. Each getter reads one named attribute on every call
 * and returns null when that attribute is absent, as IConfigurationElement.getAttribute does.
 */
package com.talnoro.ghTester.applicationmodel.extensions;

import org.eclipse.core.runtime.IConfigurationElement;

class ProjectAdaptorItemTypeExtension {
    
    private final IConfigurationElement m_element;
        
    public ProjectAdaptorItemTypeExtension(IConfigurationElement m_element) {
        // Keeps only the element reference; nothing is read until a getter is called.
        this.m_element = m_element;        
    }

    public String getType() {
        return m_element.getAttribute("type");
    }

    public String getSearchCandidate() {
        return m_element.getAttribute("searchCandidate");
    }

    public String getId() {
        return m_element.getAttribute("id");
    }
    
    public String getSystemPropertyForEnablement() {
        return m_element.getAttribute("systemPropertyForEnablement");
    }
    
    public String getEnablementValue() {
        return m_element.getAttribute("enablementValue");
    }
}
