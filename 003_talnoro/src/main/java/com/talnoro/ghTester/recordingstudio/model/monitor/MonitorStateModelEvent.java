/*
 * Immutable notice of one change to a MonitorStateModel, holding a type code, the affected monitor
 * id and the model that fired it. Instances come only from the static factories, one per type, so
 * getType always returns one of the constants declared here.
 */
package com.talnoro.ghTester.recordingstudio.model.monitor;

public class MonitorStateModelEvent
{
	
    /**
     * Type codes 0 to 7 reported by getType; each has exactly one factory method below.
     */
    public static final int ADDED = 0;
    public static final int REMOVED = 1;
    public static final int ENABLED = 2;
    public static final int DISABLED = 3;
    public static final int INVALID = 4;
    public static final int VALID = 5;
    public static final int ALL_DISABLED = 6;
    public static final int INFORMATION = 7;

    private final int m_type;
    private final String m_id;
    private final MonitorStateModel m_model;

    /**
     * Private so that every event is built through a factory, and its type therefore always
     * matches its meaning.
     */
    private MonitorStateModelEvent(String id, int type, MonitorStateModel model) {
        m_type = type;
        m_id = id;
        m_model = model;
    }
    
    public static MonitorStateModelEvent createAddedEvent(final String id, final MonitorStateModel model)
    {
    	return new MonitorStateModelEvent(id, ADDED, model);
    }
    
    public static MonitorStateModelEvent createRemovedEvent(final String id, final MonitorStateModel model)
    {
    	return new MonitorStateModelEvent(id, REMOVED, model);
    }
    
    public static MonitorStateModelEvent createEnabledEvent(final String id, final MonitorStateModel model)
    {
    	return new MonitorStateModelEvent(id, ENABLED, model);
    }
    
    public static MonitorStateModelEvent createDisabledEvent(final String id, final MonitorStateModel model)
    {
    	return new MonitorStateModelEvent(id, DISABLED, model);
    }
    
    public static MonitorStateModelEvent createInvalidEvent(final String id, final MonitorStateModel model)
    {
    	return new MonitorStateModelEvent(id, INVALID, model);
    }
    
    public static MonitorStateModelEvent createValidEvent(final String id, final MonitorStateModel model)
    {
    	return new MonitorStateModelEvent(id, VALID, model);
    }
    
    /**
     * The only factory without an id: getId returns null for ALL_DISABLED because the event
     * concerns the whole model.
     */
    public static MonitorStateModelEvent createAllDisabledEvent(final MonitorStateModel model)
    {
    	return new MonitorStateModelEvent(null, ALL_DISABLED, model);
    }
    
    public static MonitorStateModelEvent createInformationEvent(final String id, final MonitorStateModel model)
    {
    	return new MonitorStateModelEvent(id, INFORMATION, model);
    }
    
    public int getType() {
        return m_type;
    }

    public String getId() {
        return m_id;
    }
    
    /**
     * Lets a listener query the source model while handling an event, for example calling
     * isMonitoringEnabled with getId.
     */
    public MonitorStateModel getModel() {
    	return m_model;
    }
}
