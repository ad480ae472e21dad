/*
 * Builds, on the first call, one DisconnectorItem for each configuration element of the
 * disconnector extension point, and returns that same list on every later call. The method is
 * synchronized, so two threads cannot both build the list. An element whose wrapping throws is
 * printed and skipped. Callers get the shared ArrayList itself, not a copy.
 */
package com.talnoro.ghTester.architectureschool.extensions;

import com.talnoro.utils.EclipseUtils;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;

public class DisconnectorRegistry
{
    private static List<DisconnectorItem> s_disconnectorItems;
    
    public synchronized static List<DisconnectorItem> getExtensions()
    {
        if(s_disconnectorItems != null)
            return s_disconnectorItems;
            
        s_disconnectorItems = new ArrayList<DisconnectorItem>();
        for(final IConfigurationElement element : EclipseUtils.getConfigurationElementsFor("com.talnoro.ghTester.disconnector"))
        {
            try
            {
                s_disconnectorItems.add(new DisconnectorItem(element));
            }
            catch (Throwable exception)
            {
                exception.printStackTrace();
            }
        }
        return s_disconnectorItems;
    }
}
