/*
 * Supplies the colours, name and display path for monitored item IDs, read from the application
 * model and kept in a per-ID cache. Each getter goes through X_getFromCache, which fills a missing
 * entry through X_cache on first request. The object listens for item events on monitorable types.
 * Such an event drops that item's entry and, if one was cached, fires a property change for the ID
 * so the next request rebuilds it. dispose removes the listener.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorconfigview;

import com.talnoro.ghTester.applicationmodel.ApplicationModelEvent;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.applicationmodel.IApplicationModelListener;
import com.talnoro.ghTester.component.model.Recordable;
import com.talnoro.ghTester.editableresources.model.EditableResourceManager;
import com.talnoro.ghTester.gui.EditableResourceDescriptor;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.recordingstudio.model.OperationMonitorFactory;
import com.talnoro.utils.PairValue;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

public class ApplicationModelIdProperties extends MonitorStateModelIdProperties implements IApplicationModelListener {

	private static class CacheEntry {
		public final PairValue<Color, Color> colours;
		public final String name;
		public final String displayPath;

		/**
		 * The colour pair holds the background first and then a foreground computed from it; a
		 * null background becomes white.
		 */
		public CacheEntry(String name, String displayPath, Color backgroundColour) {

			this.name = name;
			this.displayPath = displayPath;
			colours = X_createColourPair(backgroundColour);


		}

		private PairValue<Color, Color> X_createColourPair(Color backgroundColour) {
			Color bg = backgroundColour == null ? Color.WHITE : backgroundColour;
			Color fg = null;
			fg = GeneralGUIUtils.getForgroundForBackground(bg);
			return PairValue.of(bg, fg);
		}
	}

	/**
	 * Shared entry for IDs that are missing or not Recordable: a white background, with the
	 * not-found text as both name and path. It is cached like any other entry, so such an ID is
	 * looked up once until an event removes it.
	 */
	private static final CacheEntry NOT_RECORDABLE = new CacheEntry(GHMessages.ApplicationModelIdProperties_idNotFound, GHMessages.ApplicationModelIdProperties_idNotFound, Color.WHITE);
	private final IApplicationModel m_applicationModel;
	private final Map<String, CacheEntry> m_cache = new HashMap<>();

	public ApplicationModelIdProperties(IApplicationModel model) {
		m_applicationModel = model;

		// Listen for item events so that cached entries can be purged
		model.addListener(this, IApplicationModel.EVENTS_WITH_ITEM, OperationMonitorFactory.getInstance().getMonitorableTypes());

	}

	public void dispose() {
		m_applicationModel.removeListener(this);
	}

	@Override
	public PairValue<Color, Color> getColours(String id) {
		return X_getFromCache(id).colours;
	}

	@Override
	public String getName(String id) {
		return X_getFromCache(id).name;
	}

	@Override
	public String getDispayPath(String id) {
		return X_getFromCache(id).displayPath;
	}

	@Override
	public void applicationItemEvent(ApplicationModelEvent event) {
		// Locking m_cache stops this removal from interleaving with the check-then-fill in
		// X_getFromCache.
		synchronized (m_cache) {
			IApplicationItem item = event.getItem();
			if (item != null) {
				String id = item.getID();
				// Only an ID that was cached fires a change, so events for IDs never requested
				// stay silent.
				if ( m_cache.remove(id) != null) {
					this.firePropertyChanged(id);
				}
			}
		}

	}

	private CacheEntry X_getFromCache(String id) {
		synchronized (m_cache) {
			// X_cache always puts an entry, so the get below never returns null; the lock is
			// reentrant, so the nested synchronized block in X_cache does not block.
			if ( ! m_cache.containsKey(id)) {
				X_cache(id);
			}
			return m_cache.get(id);
		}
	}

	private void X_cache(String id) {
		synchronized (m_cache) {
			IApplicationItem item = m_applicationModel.getItem(id);
			// Recordable status comes from the class registered for the item's type, and it is
			// checked before the editable resource is cast.
			if (item != null && Recordable.class.isAssignableFrom(EditableResourceManager.getInstance().getClassOf(item.getType()))) {
				Recordable resource = (Recordable) m_applicationModel.getEditableResource(id);
				Color colour = GeneralGUIUtils.getColorFromString(resource.getColorString());
				String name = null;

				// Descriptor resources use their display description as the name; other resources
				// use the item's name.
				if (resource instanceof EditableResourceDescriptor) {
					name = ((EditableResourceDescriptor) resource).getDisplayDescription();
				} else {
					name = item.getName();
				}

				m_cache.put(id, new CacheEntry(name, item.getDisplayPath(), colour));
			} else {
				m_cache.put( id, NOT_RECORDABLE);
			}
		}
	}


}
