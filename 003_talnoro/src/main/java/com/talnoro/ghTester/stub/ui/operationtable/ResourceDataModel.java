/*
 * Holds one value of type T per resource id, kept in step with a linked ResourceModel, and exposes
 * those values by table row through resourcesInView. Id changes arrive through resourcesChanged
 * and are applied later on the Swing event thread by doUpdate, which creates values for new ids
 * and rebuilds the row order; listeners then get resourcesInViewChanged. Edits made through
 * setValue or restoreState fire dataUpdated. getData, and saveState through it, work on copies
 * made by the DataHandler.
 */
package com.talnoro.ghTester.stub.ui.operationtable;

import com.talnoro.config.Config;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class ResourceDataModel<T> implements ResourceModelListener {

	/**
	 * volatile so that the link and unlink checks see the latest value; null means unlinked.
	 */
	private volatile ResourceModel model;
	private final DataHandler<T> dataHandler;
	private final CopyOnWriteArrayList<ResourceDataModelListener> listeners = new CopyOnWriteArrayList<ResourceDataModelListener>();

	private final Object dataLock = new Object();
	/**
	 * Written under dataLock. Ids that leave the view keep their values, so this map can hold more
	 * keys than resourcesInView.
	 */
	private final Map<String, T> data;
	/**
	 * Row order of the table, replaced whole in doUpdate. It stays empty until the first scheduled
	 * update has run.
	 */
	private String[] resourcesInView = new String[0];

	public ResourceDataModel(DataHandler<T> dataHandler) {
		this.dataHandler = dataHandler;
		data = new HashMap<String, T>();
	}
	
	public void link(ResourceModel model) {
		if (this.model != null) {
			throw new IllegalStateException("Already linked, call unlink() first");
		}
		
		// Queues an update that treats every current id as new, so values exist for all of them
		// once it runs on the event thread. A second link needs unlink first.
		scheduleUpdate(Collections.<String>emptySet(), model.getResourceIds());
		model.addListener(this);
		this.model = model;
	}
	
	public void unlink() {
		if (this.model == null) {
			throw new IllegalStateException("Not linked");
		}
		
		this.model.removeListener(this);
		this.model = null;
	}
	
	public void addListener(ResourceDataModelListener listener) {
		listeners.add(listener);
	}
	
	public void removeListener(ResourceDataModelListener listener) {
		listeners.remove(listener);
	}
	
	public int getResourcesInViewSize() {
		return resourcesInView.length;
	}

	/**
	 * viewRow indexes resourcesInView, from 0 to getResourcesInViewSize() - 1. An index outside
	 * that range throws ArrayIndexOutOfBoundsException.
	 */
	public String getResourceIdAt(int viewRow) {
		return resourcesInView[viewRow];
	}
	
	public T getDataAt(int viewRow) {
		return data.get(resourcesInView[viewRow]);
	}

	/**
	 * The returned map cannot be changed and holds the handler's copies, not the stored values.
	 */
	public Map<String, T> getData() {
		synchronized (dataLock) {
			Map<String, T> ret = new HashMap<String, T>();

			for (String resourceId : data.keySet()) {
				ret.put(resourceId, dataHandler.createCopy(data.get(resourceId)));
			}

			return Collections.unmodifiableMap(ret);
		}
	}
	
	/**
	 * Writes one "entry" child per id, with the id under "key" and the handler's output in a
	 * nested "value" child; restoreState reads the same shape back.
	 */
	public void saveState(Config config) {
		for (Map.Entry<String, T> entry : getData().entrySet()) {
			Config key = config.createNew("entry");
			key.setString("key", entry.getKey());

			Config value = key.createNew("value");
			dataHandler.saveToConfig(value, entry.getValue());

			config.addChild(key);
			key.addChild(value);
		}
	}

	public void restoreState(Config config) {
		if (config == null) {
			return;
		}

		// Records whether any entry was read, so a config with no entries fires no event.
		boolean updated = false;

		synchronized (dataLock) {
			for (Iterator<Config> entries = config.getChildrenWithName_iterator("entry"); entries.hasNext(); ) {
				Config entry = entries.next();
				data.put(entry.getString("key"), dataHandler.restoreFromConfig(entry.getChild("value")));
				updated = true;
			}
		}

		if (updated == false) {
			return;
		}

		// Restored values replace or add to existing ones but leave the row order alone. Listeners
		// are told on the event thread after the lock is released.
		GeneralGUIUtils.executeInDispatchThreadLater(new Runnable() {
			@Override
			public void run() {
				fireDataUpdated();
			}
		});
	}

	/**
	 * row is a view index. The value is stored under the id at that row, and the event fires on
	 * the calling thread.
	 */
	public void setValue(int row, T value) {
		synchronized (dataLock) {
			data.put(resourcesInView[row], value);
		}
		fireDataUpdated();
	}

	private void fireDataUpdated() {
		for (ResourceDataModelListener l : listeners) {
			l.dataUpdated();
		}
	}	

	@Override
	public void resourcesChanged(Set<String> oldIds, Set<String> newIds) {
		scheduleUpdate(oldIds, newIds);
	}
	
	/**
	 * Defers doUpdate to the event thread, so resourcesInView is only rebuilt there.
	 */
	private void scheduleUpdate(final Set<String> oldResourceIds, final Set<String> newResourceIds) {
		GeneralGUIUtils.executeInDispatchThreadLater(new Runnable() {
			@Override
			public void run() {
				doUpdate(oldResourceIds, newResourceIds);
			}
		});
	}
	
	private void doUpdate(Set<String> oldResourceIds, Set<String> newResourceIds) {
		synchronized (dataLock) {
			for (String resourceId : newResourceIds) {
				// Existing values are kept, so an id that leaves the view and comes back gets its
				// old value.
				if (data.containsKey(resourceId) == false) {
					data.put(resourceId, dataHandler.createNew(resourceId));
				}
			}
	
			// Row order follows the iteration order of newResourceIds.
			resourcesInView = newResourceIds.toArray(new String[newResourceIds.size()]);
		}
		
		// Listeners are called outside the lock.
		for (ResourceDataModelListener l : listeners) {
			l.resourcesInViewChanged();
		}
	}
}
