/*
 * Wraps one plug-in configuration element: getItemType reads its itemType attribute, and each
 * getDisconnector call has the platform instantiate the class named by the class attribute and
 * casts it to Disconnector.
 */
package com.talnoro.ghTester.architectureschool.extensions;

import com.talnoro.ghTester.architectureschool.model.Disconnector;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;

public class DisconnectorItem
{
    private final IConfigurationElement m_element;

    public DisconnectorItem(IConfigurationElement element)
    {
        m_element = element;
    }
    
    public String getItemType()
    {
        return m_element.getAttribute("itemType");
    }
    
    public Disconnector getDisconnector() throws CoreException
    {
        return (Disconnector) m_element.createExecutableExtension("class");
    }
}
