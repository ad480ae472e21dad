/*
 * Wraps one extension configuration element. It reads its "id" attribute and builds its
 * "factoryClass" executable extension on demand.
 */
package com.talnoro.ghTester.applicationmodel.extensions;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;

class ApplicationModelListenerFactoryItem {

    private final IConfigurationElement element;
        
    public ApplicationModelListenerFactoryItem(IConfigurationElement m_element) {
        this.element = m_element;        
    }
    
    public IApplicationModelListenerFactory getInstance() throws CoreException {
        // The cast throws ClassCastException if the configured class does not implement
        // IApplicationModelListenerFactory.
        return (IApplicationModelListenerFactory)element.createExecutableExtension("factoryClass");        
    }
    
    public String getId() {
        return element.getAttribute("id");
    }
    
}
