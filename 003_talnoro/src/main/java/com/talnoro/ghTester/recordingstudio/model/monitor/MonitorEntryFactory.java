/*
 * Picks the monitor entry class for an id by reading its "physicalInfrastructureType" property
 * from the shared cache. Only the value "http_transport" selects HttpMonitorEntry. Any other
 * value, including null, selects DefaultMonitorEntry. The Config overload reads the id from
 * "monitor_id" and lets the chosen class build itself from that config, while the id overloads
 * construct the entry directly.
 */
package com.talnoro.ghTester.recordingstudio.model.monitor;

import com.talnoro.config.Config;
import com.talnoro.eventmonitor.DefaultMonitorEntry;
import com.talnoro.eventmonitor.HttpMonitorEntry;
import com.talnoro.eventmonitor.MonitorEntry;
import com.talnoro.ghTester.editableresources.registry.EditableResourcePropertyCache;

/**
 * Creates a {@link MonitorEntry} appropriate to the physical infrastructure type of the monitored resource.
 */
public class MonitorEntryFactory{

    private final EditableResourcePropertyCache m_propertyCache;

    public MonitorEntryFactory(final EditableResourcePropertyCache propertyCache)
    {
        m_propertyCache = propertyCache;
    }
    
    public MonitorEntry create(Config config)
    {
        
        final String id = config.getString("monitor_id");
        if("http_transport".equals(X_getMonitorType(id)))
        {
            return HttpMonitorEntry.create(config);
        }
        else
        {
            return DefaultMonitorEntry.create(config);
        }
    }
    
    /**
     * Shorthand that always creates the entry enabled.
     */
    public MonitorEntry create(final String id, final boolean adHoc)
    {
        return create(id, true, adHoc);
    }


    public MonitorEntry create(final String id, boolean enabled, final boolean adHoc)
    {
        if("http_transport".equals(X_getMonitorType(id)))
        {
            return new HttpMonitorEntry(id, enabled, adHoc);
        }
        else
        {
            return new DefaultMonitorEntry(id, enabled, adHoc);
        }
    }

    private String X_getMonitorType(String id) {
        return m_propertyCache.getProperty(id, "physicalInfrastructureType");
    }
}
