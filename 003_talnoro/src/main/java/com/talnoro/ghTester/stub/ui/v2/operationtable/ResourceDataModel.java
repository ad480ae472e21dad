package com.talnoro.ghTester.stub.ui.v2.operationtable;

import com.talnoro.config.Config;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Associates some data with a bunch of resources. Any implementation of
 * a {@link ResourceModel} could be attached to this model so that data
 * is managed automatically.
 * 
 */
public class ResourceDataModel<T> implements ResourceModelListener {
	private volatile ResourceModel model;
	private final DataHandler<T> dataHandler;
	private final CopyOnWriteArrayList<ResourceDataModelListener> listeners = new CopyOnWriteArrayList<ResourceDataModelListener>();

	private final Object dataLock = new Object();
	private final Map<String, T> data;
	/**
	 * Resource ids in row order. This array is replaced as a whole, never edited in place.
	 */
	private String[] resourcesInView;

	public ResourceDataModel(DataHandler<T> dataHandler) {
		this.resourcesInView = new String[0];
		this.dataHandler = dataHandler;
		this.data = new HashMap<String, T>();
	}

	public void link(ResourceModel model) {
		if(this.model != null) {
			throw new IllegalStateException("Already linked, call unlink() first");
		}
		// The first fill is queued on the dispatch thread like later changes, so rows appear only
		// after that task runs.
		scheduleUpdate(Collections.<String>emptySet(), model.getResourceIds());
		model.addListener(this);
		this.model = model;
	}

	public void unlink() {
		if(model == null) {
			throw new IllegalStateException("Not linked");
		}
		model.removeListener(this);
		model = null;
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

	public String getResourceIdAt(int viewRow) {
		return resourcesInView[viewRow];
	}

	/**
	 * Gets data held in the data model for the given view row.
	 *
	 * @param viewRow the row number in the view we should get the data for.
	 * @return the data for the given row, or {@code null} if none can be found
	 */
	public T getDataAt(int viewRow) {
		return data.get(resourcesInView[viewRow]);
	}

	/**
	 * Returns copies made by the data handler, so changing the result never alters the held data.
	 */
	public Map<String,T> getData() {
		synchronized (dataLock) {
			Map<String, T> ret = new HashMap<String, T>();
			for(String resourceId : data.keySet()) {
				ret.put(resourceId, dataHandler.createCopy(data.get(resourceId)));
			}
			return Collections.unmodifiableMap(ret);
		}
	}

	/**
	 * Writes one entry child per resource, with the id under key and the handler's output under
	 * value.
	 */
	public void saveState(Config config) {
		for(Map.Entry<String, T> entry : getData().entrySet()) {
			Config key = config.createNew("entry");
			key.set("key", entry.getKey());

			Config value = key.createNew("value");
			dataHandler.saveToConfig(value, entry.getValue());

			config.addChild(key);
			key.addChild(value);
		}
	}

	public void restoreState(Config config) {
		if(config == null) {
			return;
		}
		
		boolean updated = false;
		synchronized (dataLock) {
			for(Iterator<Config> entries = config.getChildrenCalled("entry").iterator(); entries.hasNext(); ) {
				Config entry = entries.next();
				// A restored entry overwrites data for the same id. Entries are never removed when
				// a resource leaves the view, so values for absent ids are kept.
				data.put(entry.getString("key"), dataHandler.restoreFromConfig(entry.getChild("value")));
				updated = true;
			}
		}
		if(!updated) {
			return;
		}

		// Listeners are told on the dispatch thread, and only when at least one entry was read.
		GeneralGUIUtils.executeInDispatchThreadLater(new Runnable() {
			@Override
			public void run() {
				fireDataUpdated();
			}
		});
	}

	public void setValue(String key, T value) {
		data.put(key, value);
		fireDataUpdated();
	}

	/**
	 * Sets the data for the given view row.
	 *
	 * @param row the row number in the view
	 * @param value the new data value associated with this view row
	 */
	public void setValue(int row, T value) {
		synchronized(dataLock) {
			data.put(resourcesInView[row], value);
		}

		fireDataUpdated();
	}

	private void fireDataUpdated() {
		for(ResourceDataModelListener l : listeners) {
			l.dataUpdated();
		}
	}

	@Override
	public void resourcesChanged(Set<String> oldIds, Set<String> newIds) {
		scheduleUpdate(oldIds, newIds);
	}

	private void scheduleUpdate(final Set<String> oldResourceIds, final Set<String> newResourceIds) {
		GeneralGUIUtils.executeInDispatchThreadLater(new Runnable() {
			@Override
			public void run() {
				doUpdate(oldResourceIds, newResourceIds);
			}
		});
	}

	/**
	 * Existing data for an id is kept; only ids without data get a fresh value from the handler.
	 */
	private void doUpdate(Set<String> oldResourceIds, Set<String> newResourceIds) {
		synchronized (dataLock) {
			for(String resourceId : newResourceIds) {
				if(!data.containsKey(resourceId)) {
					data.put(resourceId, dataHandler.createNew(resourceId));
				}
			}
			// Row order follows the iteration order of the new id set.
			this.resourcesInView = newResourceIds.toArray(new String[newResourceIds.size()]);
		}

		for(ResourceDataModelListener l : listeners) {
			l.resourcesInViewChanged();
		}
	}
}
