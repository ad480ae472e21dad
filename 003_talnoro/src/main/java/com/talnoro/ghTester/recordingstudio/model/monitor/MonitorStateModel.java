/*
 * Holds the monitor entries keyed by id, each with its enabled state, validity and problems, and
 * tells registered listeners about every change. Mutations change the map while synchronized on it
 * and then deliver events to each listener on the calling thread. New entries come from a
 * MonitorEntryFactory. saveState and restoreState carry the entries through Config, and restore
 * clears the model first. A predicate decides which ids a restore may bring back.
 */
package com.talnoro.ghTester.recordingstudio.model.monitor;

import com.talnoro.config.Config;
import com.talnoro.eventmonitor.MonitorEntry;
import com.talnoro.ghTester.editableresources.registry.EditableResourcePropertyCache;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.recording.RecordingMenu;
import com.talnoro.problems.Problem;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class MonitorStateModel  {
    
    private static final String ENTRIES_CONFIG = "entries";

    private static final String ADD_HOC_ID_CONFIG = "adhocIds";

    private static final String ID_CONFIG = "ids";

    private final Map<String, MonitorEntry> m_monitoredIds = new HashMap<String, MonitorEntry>();

    /**
     * CopyOnWriteArrayList lets a listener add or remove listeners while an event is being
     * delivered, without disturbing the loop that is running.
     */
    private final List<MonitorStateModelListener> m_listeners = new CopyOnWriteArrayList<MonitorStateModelListener>();
    private final MonitorEntryFactory m_monitorEntryFactory;
    /**
     * Consulted only during restore; an entry whose id it rejects is dropped silently.
     */
    private final Predicate<String> m_restorableId; 

    public MonitorStateModel(EditableResourcePropertyCache propertyCache) {
    	// The default predicate accepts every id, so restore keeps every saved entry.
    	this (new MonitorEntryFactory(propertyCache), Predicates.<String>alwaysTrue());
    }
    
    public MonitorStateModel(MonitorEntryFactory factory, Predicate<String> restorableId) {
    	m_monitorEntryFactory = factory;
    	m_restorableId = restorableId;
    }

    public void addMonitorModelListener(MonitorStateModelListener l) {
        // Duplicates are ignored, so a listener registered twice still gets one call per event.
        if (!m_listeners.contains(l)) {
            m_listeners.add(l);
        }
    }

    public void removeMonitorModelListener(MonitorStateModelListener l) {
        m_listeners.remove(l);
    }

    public void saveState(Config config) {
        X_saveState(config);
    }

    public void restoreState(Config config) {
        // Clearing and reloading under one lock keeps other synchronized callers from seeing a
        // half-restored map. The REMOVED and ADDED events are delivered while that lock is held.
        synchronized (m_monitoredIds) {
        	removeAll();
            X_restoreState(config);
        }
    }

    public Collection<String> getMonitorableIds() {
        return new ArrayList<String>(m_monitoredIds.keySet());
    }
    
    public Collection<String> getEnabledMonitorableIds() {
    	final List<String> ret = new ArrayList<String>();
    	synchronized (m_monitoredIds) {
    		for (final String key : m_monitoredIds.keySet()) {
    			if (m_monitoredIds.get(key).isEnabled()) {
    				ret.add(key);
    			}
    		}
    	}
    	return ret;
    }
    
    public MonitorEntry getMonitorEntry(String id) {
    	return m_monitoredIds.get(id);
    }

    /**
     * Factory entries start enabled; if the id is already present, the existing entry stays and no
     * event fires.
     */
    public void add(String id) {
        X_addMonitor(id, false);
    }
    
    /**
     * Replaces any entry with the same id, which fires REMOVED for the old one before ADDED for
     * the new one.
     */
    public void add(final MonitorEntry newEntry) {
        add(newEntry, true);
    }

    public void add(final MonitorEntry newEntry, boolean overwrite) {
        addMonitorEntry(newEntry, overwrite);
    }

    public void addAdhoc(String id) {
        X_addMonitor(id, true);
    }

    /**
     * An id that is not in the model still produces a REMOVED event. ALL_DISABLED follows whenever
     * no enabled entry remains, including when the model is now empty.
     */
    public void remove(String id) {
        synchronized (m_monitoredIds) {
            m_monitoredIds.remove(id);
        }
        X_fireEvent(MonitorStateModelEvent.createRemovedEvent(id, this));
        if(X_allMonitorsDisabled()){
        	X_fireEvent(MonitorStateModelEvent.createAllDisabledEvent(this));
        }
    }

    public void setEnabledState(String id, boolean enabledState) {
        synchronized(m_monitoredIds) {
            // Unknown ids and unchanged states return early, so listeners only hear of real
            // transitions.
            if (!m_monitoredIds.containsKey(id) || m_monitoredIds.get(id).isEnabled() == enabledState) {
                return;
            }
            m_monitoredIds.get(id).setEnabled(enabledState);
        }
        
        if(enabledState){
            X_fireEvent(MonitorStateModelEvent.createEnabledEvent(id, this));
        } else {
        	X_fireEvent(MonitorStateModelEvent.createDisabledEvent(id, this));
        	// Example: with a enabled and b disabled, disabling a fires DISABLED for a and then
        	// ALL_DISABLED.
        	if(X_allMonitorsDisabled()){
        		X_fireEvent(MonitorStateModelEvent.createAllDisabledEvent(this));
        	}
        }
    }

    /**
     * Only notifies; validity itself is read from the entry by isMonitorValid.
     */
    public void fireMonitorValidityEvent(String id, boolean isValid) {
        if(isValid){
        	X_fireEvent(MonitorStateModelEvent.createValidEvent(id, this));
        } else {
        	X_fireEvent(MonitorStateModelEvent.createInvalidEvent(id, this));
        }
    }
    
    public void removeAll(){
    	List<String> ids = null;
    	synchronized (m_monitoredIds) {
    		// Keys are copied first because each remove call changes the map.
    		ids = new ArrayList<String>(m_monitoredIds.keySet());
    	}
    	for (String id : ids) {
    		remove(id);
    	}
    }
    
    public boolean isMonitoringEnabled(final String id) {
    	synchronized (m_monitoredIds) {
    		if (m_monitoredIds.containsKey(id)) {
    			return m_monitoredIds.get(id).isEnabled();
    		}
    		return false;
		}
    }
    
    public boolean isMonitorValid(final String id) {
    	synchronized (m_monitoredIds) {
    		if (m_monitoredIds.containsKey(id)) {
    			return m_monitoredIds.get(id).isValid();
    		}
    		return false;
		}
    }

    private void X_addMonitor(String id, boolean isAdhoc) {
        addMonitorEntry(m_monitorEntryFactory.create(id, isAdhoc), false);
    }

	private void addMonitorEntry(final MonitorEntry newEntry, boolean overwrite) {
        synchronized (m_monitoredIds) {
            if (m_monitoredIds.containsKey(newEntry.getId())) {
            	if (overwrite) {
            		// The lock is re-entrant, so remove runs here while the lock is still held,
            		// and its events reach listeners before the new entry is put.
            		remove(newEntry.getId());
            	} else {
            		return;
            	}
            }
            m_monitoredIds.put(newEntry.getId(), newEntry);
        }
        X_fireEvent(MonitorStateModelEvent.createAddedEvent(newEntry.getId(), this));
	}

    private boolean X_allMonitorsDisabled() {
    	final Collection<String> monitoredList = getEnabledMonitorableIds();
    	return monitoredList.isEmpty();
	}

	private void X_fireEvent(MonitorStateModelEvent event) {
        for (MonitorStateModelListener l : m_listeners) {
            l.monitorStateModelChanged(event);
        }
    }

    private void X_saveState(Config config) {
        synchronized (m_monitoredIds) {
        	// Each entry writes itself into a fresh child of "entries". The group is attached only
        	// if it has at least one child, so an empty model adds nothing to config.
        	Config entries = config.createNew(ENTRIES_CONFIG);
        	for (String id : m_monitoredIds.keySet()) {
        		Config entryConfig = entries.createNew();
        		m_monitoredIds.get(id).saveState(entryConfig);
        		entries.addChild(entryConfig);
        	}
        	if (entries.isNotEmpty()) {
        		config.addChild(entries);
        	}
        }
    }

    private void X_restoreState(Config config) {
    	// Ad-hoc ids are restored before plain ids, and both before "entries". Because restore
    	// never overwrites, the first occurrence of an id wins. saveState writes neither of these
    	// two delimited keys.
    	X_restoreMonitorEntry(config.getString(ADD_HOC_ID_CONFIG), true);
    	X_restoreMonitorEntry(config.getString(ID_CONFIG), false);
    	Config entries = config.getChild(ENTRIES_CONFIG);
    	if (entries != null) {
    		for (Config c : entries.getChildren()) {
    			X_restoreMonitorEntry(m_monitorEntryFactory.create(c));
    		}
    	}
    }
    
    // delimitedIds is a comma separated list of "id|enabled" pairs
    private void X_restoreMonitorEntry(String delimitedIds, final boolean isAdhoc) {
    	if(delimitedIds != null) {
    		String[] ids = delimitedIds.split(",");
    		if (ids != null) {
    			for (String pair : ids) {
    				// Example: "a|true,b|false,c" restores a enabled and b disabled, and skips c
    				// because it has no second part. Boolean.valueOf gives false for any text
    				// other than "true", ignoring case.
    				String[] idAndEnabled = pair.split("\\|");
    				if (idAndEnabled.length == 2) {
    					MonitorEntry entity = m_monitorEntryFactory.create(idAndEnabled[0], isAdhoc);
    					entity.setEnabled(Boolean.valueOf(idAndEnabled[1]));
    					X_restoreMonitorEntry(entity);
    				}
    			}
    		}
    	}
    }

	private void X_restoreMonitorEntry(final MonitorEntry entity) {
		// Goes through addMonitorEntry without overwrite, so an id already restored is kept as it
		// was.
		if (m_restorableId.apply(entity.getId()))
		{
			addMonitorEntry(entity, false);
		}
	}

	/**
	 * Returns false and fires nothing when the id is unknown. Otherwise it records the problem on
	 * the entry and fires INFORMATION.
	 */
	public boolean addProblem(String monitorId, Problem p) {
		synchronized (m_monitoredIds) {
			if (!m_monitoredIds.containsKey(monitorId)) {
				return false;
			}
			m_monitoredIds.get(monitorId).getProblems().addProblem(p);
		}
		X_fireEvent(MonitorStateModelEvent.createInformationEvent(monitorId, this));
		return true;
	}
	
	/**
	 * For callers that changed an entry's problems themselves; it fires INFORMATION and stores
	 * nothing.
	 */
	public void problemsUpdated(String monitorId) {
		X_fireEvent(MonitorStateModelEvent.createInformationEvent(monitorId, this));
	}
	
	/**
	 * Wraps the menu so that each event is handed to it from a Runnable queued through
	 * GeneralGUIUtils.executeInDispatchThreadLater, not called directly on the thread that fired
	 * the event.
	 */
	public static MonitorStateModelListener inEventDispatchThread(final RecordingMenu delegate) {
		return new MonitorStateModelListener() {
			@Override
			public void monitorStateModelChanged(final MonitorStateModelEvent event) {
				GeneralGUIUtils.executeInDispatchThreadLater(new Runnable() {
					@Override
					public void run() {
						delegate.monitorStateModelChanged(event);
					}
				});
			}};
	}
}
