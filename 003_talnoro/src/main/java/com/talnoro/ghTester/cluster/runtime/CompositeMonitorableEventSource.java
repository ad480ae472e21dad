/*
 * Presents several MonitorableEventSource members, all of one monitor source type, as a single
 * source. Construction checks that no member is null and that every member reports the type of the
 * first. addMonitor starts the same monitor id, with the same listener, on each member and records
 * which members accepted it; removeMonitor forgets the id and asks the members to stop the
 * monitor. A monitor therefore succeeds if any member accepts it, and events from all accepting
 * members reach the one listener.
 */
package com.talnoro.ghTester.cluster.runtime;

import com.talnoro.a3.a3core.SecurityContext;
import com.talnoro.config.Config;
import com.talnoro.eventmonitor.DirectionType;
import com.talnoro.eventmonitor.EventMonitorException;
import com.talnoro.eventmonitor.MonitorEventListener;
import com.talnoro.eventmonitor.MonitorableEventSource;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Provides the ability to aggregate multiple {@link MonitorableEventSource} into a single {@link MonitorableEventSource}. 
 */
public class CompositeMonitorableEventSource implements MonitorableEventSource
{
    /**
     * Member sources in the order given; add and remove visit them in this order.
     */
    private final MonitorableEventSource[] m_sources;
    private final String                   m_monitorSourceType;
    /**
     * Maps a monitor id to the members on which addMonitor succeeded. An id absent from this map
     * makes removeMonitor call no member and return true.
     */
    private final Map< String, List< MonitorableEventSource > > m_idToSource;
    
    private CompositeMonitorableEventSource( MonitorableEventSource[] sources )
    {
        X_assert( sources );
        
        m_sources = sources;
        m_idToSource = new ConcurrentHashMap< String, List< MonitorableEventSource > >();
        // Reading the first member's type is valid because X_assert has checked that every member
        // reports the same type.
        m_monitorSourceType = sources[ 0 ].getMonitorSourceType();
    }
    
    private void X_assert( MonitorableEventSource[] sources )
    {
        String type = null;
        
        for( int i = 0; i < sources.length; ++i )
        {
            MonitorableEventSource source = sources[ i ];
            if( source == null )
            {
                throw new IllegalArgumentException( "CompositeMonitorableEventSource cannot have a null member source" );
            }
            // The first member sets the expected type and each later member must match it; members
            // of types A, A, B fail on B, with both types named in the message.
            if( i == 0 )
            {
                 type = source.getMonitorSourceType();
            }
            else
            {
                if( !type.equals( source.getMonitorSourceType() ) )
                {
                    throw new IllegalArgumentException( "CompositeMonitorableEventSource has already encountered type " + type 
                                                          + ", so cannot support " + source.getMonitorSourceType() );
                }
            }
        }
    }
    
    
    /* (non-Javadoc)
     * @see com.talnoro.eventmonitor.MonitorableEventSource#addMonitor(java.lang.String, com.talnoro.config.Config, com.talnoro.eventmonitor.MonitorEventListener, com.talnoro.eventmonitor.DirectionType, com.talnoro.a3.a3core.SecurityContext)
     */
    @Override
    public void addMonitor( final String id, final Config config, final MonitorEventListener listener, final DirectionType initialDirection, final SecurityContext securityContext)
        throws EventMonitorException
    {
	// Start a monitor on each member of the cluster
	List< MonitorableEventSource > addedMonitors = new ArrayList<MonitorableEventSource>();
	// A failure on one member is logged and kept, and the loop goes on so the other members still
	// get the monitor. With three members where the second fails, two monitors start and no
	// exception is thrown.
	EventMonitorException exception = null;
	for( final MonitorableEventSource source : m_sources )
        {
	    try
	    {
	        source.addMonitor( id, config, listener, initialDirection, securityContext);
                addedMonitors.add(source);
	    }
	    catch(EventMonitorException ex)
	    {
                Logger.getLogger(getClass().getName()).log(Level.WARNING, ex.getMessage(), ex);
	        exception = ex;
	    }
        }
        
        
	// If no monitors have been created, then throw the last failure.
	if(addedMonitors.size() == 0)
	{
	    // The caller sees an error only when every member failed, and the error is the last
	    // member's exception.
	    throw exception;
	}
	else
	{
	    // Adding an id that is already recorded replaces its earlier list of members.
	    m_idToSource.put(id, addedMonitors);
	}
    }

    /* (non-Javadoc)
     * @see com.talnoro.eventmonitor.MonitorableEventSource#removeMonitor(java.lang.String)
     */
    @Override
    public boolean removeMonitor( final String monitorId ) throws EventMonitorException
    {
	boolean ret = true;
	EventMonitorException exception = null;
	// The id mapping is removed first, so a second removeMonitor for the same id calls no member
	// and returns true.
	final List<MonitorableEventSource> sources = m_idToSource.remove(monitorId);
	
	if(sources != null)
	{
	// The loop visits every member in m_sources. ret is combined with a logical AND, so one false
	// result makes the whole call return false.
	for(MonitorableEventSource source: m_sources)
	{
	        try
	        {
	            ret &= source.removeMonitor( monitorId );
	        }
	    catch (EventMonitorException ex)
	    {
	        // A member that throws does not stop the loop. Only the last exception is kept, and it
	        // is rethrown after all members are tried instead of returning ret.
	        exception = ex;
	    }
	}
	}
	
	if( exception != null )
	{
	    throw exception;
	}
	
	return ret;
    }
    
    /* (non-Javadoc)
     * @see com.talnoro.eventmonitor.MonitorableEventSource#getMonitorSourceType()
     */
    @Override
    public String getMonitorSourceType()
    {
        return m_monitorSourceType;
    }

    /**
     * The array is stored directly rather than copied, and the constructor validates it.
     */
    public static CompositeMonitorableEventSource create( MonitorableEventSource[] sources )
    {
        return new CompositeMonitorableEventSource( sources );
    }
}
