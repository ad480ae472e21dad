/*
 * Supplies the application model listeners that keep ClusterCache in step with cluster items. The
 * listeners are declared for items of one type and for add, remove and change events. Each event's
 * editable resource is deserialised and passed to the matching cache method. Every listener
 * created here writes to the same singleton cache, so several application models share one set of
 * clusters.
 */
package com.talnoro.ghTester.cluster.runtime;

import com.talnoro.ghTester.applicationmodel.ApplicationModelEvent;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.applicationmodel.IApplicationModelListener;
import com.talnoro.ghTester.applicationmodel.extensions.IApplicationModelListenerFactory;
import com.talnoro.ghTester.cluster.ClusterEditableResource;
import com.talnoro.ghTester.gui.ResourceDeserialisationContext;
import com.talnoro.ghTester.project.core.Project;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;

public class ClusterRegistryFactory implements IApplicationModelListenerFactory
{

    @Override
    public IApplicationModelListener newInstance( IApplicationModel model, Project project )
    {
        // Each call returns a fresh listener; the listener holds no state, because all state lives
        // in the cache.
        return new ClusterRegistry();
    }

    private static class ClusterRegistry implements IApplicationModelListener
    {

        @Override
        public void applicationItemEvent( ApplicationModelEvent event )
        {
            // The resource is deserialised with a default context for every event, removals
            // included, because every cache operation is keyed on its id.
            ClusterEditableResource resource = event.getEditableResource( ClusterEditableResource.class, 
                                                                          ResourceDeserialisationContext.createDefaultContext() );
            ClusterCache cc = ClusterCache.getInstance();
                                                                  
            switch( event.getType() )
            {
                case ITEM_ADDED:
                    cc.addCluster( resource );
                    break;
                case ITEM_REMOVED:
                    cc.removeCluster( resource );
                    break;
                case ITEM_CHANGED:
                    cc.updateCluster( resource );
                    break;
                // Other event types are ignored; supportedEvents lists only the three handled
                // above.
                default:
                    break;
            }
        }
    }

    @Override
    public EnumSet<ApplicationModelEvent.ApplicationModelEventType> supportedEvents() {
	return EnumSet.of( ApplicationModelEvent.ApplicationModelEventType.ITEM_ADDED, ApplicationModelEvent.ApplicationModelEventType.ITEM_REMOVED, ApplicationModelEvent.ApplicationModelEventType.ITEM_CHANGED );
    }

    @Override
    public Collection<String> supportedItems() {
	// Only this item type reaches the listener, and it is the same type that
	// ClusterUtils.getClusters queries.
	return Collections.singleton("ghtester_cluster");
    }
}
