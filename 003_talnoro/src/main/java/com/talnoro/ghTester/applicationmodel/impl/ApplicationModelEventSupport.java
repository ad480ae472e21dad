package com.talnoro.ghTester.applicationmodel.impl;

import com.talnoro.ghTester.applicationmodel.ApplicationModelEvent;
import com.talnoro.ghTester.applicationmodel.ApplicationModelEvent.ApplicationModelEventType;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.applicationmodel.IApplicationModelListener;
import com.talnoro.ghTester.gui.EditableResource;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Listener registry keyed by event type, then by resource type. The null resource-type key means
 * all items. All access is guarded by m_listeners.
 */
public class ApplicationModelEventSupport implements IApplicationModelEventSupport {

	// Map of maps. Map's key is the event type. The value is a map from the resource type to the list of listeners of that type.
	// the resource type may be null which indicates the listener wants to get events for all items of the given event type.

	//If the resource type is not null, then the listener wants to get the event if and only if item in the event matches the resource type.
	private final Map<ApplicationModelEventType, Map<String, List<IApplicationModelListener>>> m_listeners = new EnumMap<ApplicationModelEventType, Map<String, List<IApplicationModelListener>>>(ApplicationModelEventType.class);


	/* (non-Javadoc)
	 * @see com.talnoro.ghTester.applicationmodel.impl.IApplicationModelEventSupport#fireEvent(com.talnoro.ghTester.applicationmodel.IApplicationModel, com.talnoro.ghTester.applicationmodel.ApplicationModelEvent.ApplicationModelEventType, com.talnoro.ghTester.applicationmodel.IApplicationItem, com.talnoro.ghTester.gui.EditableResource)
	 */
	@Override
	public void fireEvent(final IApplicationModel model, final ApplicationModelEventType eventType, final IApplicationItem item, final EditableResource meta) {
		// Events with a null item are dropped unless their type is in EVENTS_WITHOUT_ITEM.
		if( item != null || IApplicationModel.EVENTS_WITHOUT_ITEM.contains(eventType)){
			final ApplicationModelEvent event = new ApplicationModelEventImpl(model, eventType, item, meta);
			synchronized(m_listeners){
				// Creates an empty map for the event type even when no listener is registered for
				// it.
				final Map<String, List<IApplicationModelListener>> resourceMap = X_fetchResourceMap(m_listeners, eventType);
				String itemId = null;

				// send to listeners registered for the item's type
				if(item != null){
					itemId = item.getID();

					final String type = item.getType();
					if (type != null) {
						// A listener registered under both the item's type and the null key
						// receives this event once from each.
						X_sendEvent(event, resourceMap.get(type), itemId);
					}
				}

				// send to listeners registered for all events (type=null)..
				X_sendEvent(event, resourceMap.get(null), itemId );
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.talnoro.ghTester.applicationmodel.impl.IApplicationModelEventSupport#addListener(com.talnoro.ghTester.applicationmodel.IApplicationModelListener, java.util.EnumSet, java.util.Collection)
	 */
	@Override
	public void addListener(final IApplicationModelListener l, final EnumSet<ApplicationModelEventType> events, Collection<String> items) {
		// This is an identity comparison. Only the ALL_ITEMS constant itself maps to the null "all
		// items" key; an equal collection does not.
		if(IApplicationModel.ALL_ITEMS == items){
			items = Collections.singleton(null);
		}

		synchronized(m_listeners){
			for (final ApplicationModelEventType event : events) {

				final Map<String, List<IApplicationModelListener>> resourceMap = X_fetchResourceMap(m_listeners, event);
				Collection<String> resourceForEvent = items;
				// Item-less event types are always registered under the null key, whatever items
				// was given.
				if(IApplicationModel.EVENTS_WITHOUT_ITEM.contains(event)){
					resourceForEvent = Collections.singleton(null);
				}

				for (final String resource : resourceForEvent) {
					final List<IApplicationModelListener> listeners = X_fetchListeners(resourceMap, resource);
					// Duplicate registration for the same event and resource is ignored, by equals
					// on the listener.
					if(!listeners.contains(l)){
						listeners.add(l);
					}else{
						Logger.getLogger(getClass().getName()).fine("Ignoring attempt to re-add listener: " + l);
					}
				}
			}

		}

	}

	/* (non-Javadoc)
	 * @see com.talnoro.ghTester.applicationmodel.impl.IApplicationModelEventSupport#removeListener(com.talnoro.ghTester.applicationmodel.IApplicationModelListener)
	 */
	@Override
	public void removeListener(final IApplicationModelListener l) {
		synchronized(m_listeners){
			// Removes the listener from every event and resource list. Emptied lists and maps stay
			// in place.
			for (final Map<String, List<IApplicationModelListener>> resourceMaps : m_listeners.values()) {
				for (final List<IApplicationModelListener> listeners : resourceMaps.values()) {
					listeners.remove(l);
				}
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.talnoro.ghTester.applicationmodel.impl.IApplicationModelEventSupport#dispose()
	 */
	@Override
	public void dispose() {
		synchronized(m_listeners){
			m_listeners.clear();
		}
	}

	/**
	 * Called while holding m_listeners. A listener that adds or removes listeners during dispatch
	 * re-enters the lock on the same thread. The copy-on-write lists keep the running iteration
	 * unaffected.
	 */
	private void X_sendEvent( final ApplicationModelEvent event, final Collection<IApplicationModelListener> listeners, final String itemId) {
		if(listeners != null && !listeners.isEmpty()){

			for (final IApplicationModelListener l : listeners) {
				try {
					l.applicationItemEvent(event);
				} catch (final Throwable e) {
					Logger.getLogger(DefaultApplicationModel.class.getName()).log(Level.SEVERE, null, e);
				}
			}
		}

	}

	private Map<String, List<IApplicationModelListener>> X_fetchResourceMap( final Map<ApplicationModelEventType, Map<String, List<IApplicationModelListener>>> events, final ApplicationModelEventType event) {
		Map<String, List<IApplicationModelListener>> resourceMap = events.get(event);
		if(resourceMap == null){
			// HashMap is used because it accepts the null "all items" key.
			resourceMap = new HashMap<String, List<IApplicationModelListener>>();
			events.put(event, resourceMap);
		}
		return resourceMap;
	}
	private List<IApplicationModelListener> X_fetchListeners( final Map<String, List<IApplicationModelListener>> resourceMap, final String resource) {
		List<IApplicationModelListener> listeners = resourceMap.get(resource);
		if(listeners == null){
			listeners = new CopyOnWriteArrayList<IApplicationModelListener>();
			resourceMap.put(resource, listeners);
		}
		return listeners;
	}

}
