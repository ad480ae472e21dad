/*
 * A single shared instance holds the ordered list of trigger resource IDs shown in the toolbar
 * trigger menu, plus the ID of the last run trigger. loadTriggerMenuSettings fills this state from
 * a Config once and registers an application-model listener that drops removed triggers.
 * setupConfiguration writes the same state back into a Config. add and remove change the list and
 * notify the TriggerMenuListeners, while setLastRunTrigger records the ID and forwards it to the
 * TriggerListener set through setTriggerListener.
 */
package com.talnoro.ghTester.recordingstudio.ui.triggers;

import com.talnoro.config.Config;
import com.talnoro.ghTester.applicationmodel.ApplicationModelEvent;
import com.talnoro.ghTester.applicationmodel.IApplicationModelListener;
import com.talnoro.ghTester.applicationmodel.IApplicationModelListeners;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.recordingstudio.triggers.TriggerListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class TriggerMenuProvider {
	/**
	 * Created eagerly; the private constructor leaves getInstance as the only way to reach it.
	 */
	private static final TriggerMenuProvider INSTANCE = new TriggerMenuProvider();
	private static final String TRIGGERS_PARENT_ATTR = "triggers";
	private static final String TRIGGER_ID_ATTR = "id";
	private static final String TRIGGER_ATTR = "trigger";
	private static final String LAST_RUN_TRIGGER_ID = "lastRunTriggerID";

	public static TriggerMenuProvider getInstance() {
		return INSTANCE;
	}

	private TriggerMenuProvider() {
		
	}

	/**
	 * Stays null until loadTriggerMenuSettings runs; until then the getters report an empty menu
	 * and no trigger children are saved.
	 */
	private List<String> m_triggerResourceIDs = null;
	private String m_lastRunTriggerID = null;
	private TriggerListener m_triggerListener = null;

	/** Notifies listeners when the content of the menu changes */
	private final Collection<TriggerMenuListener> m_listeners = new HashSet<>();

	/**
	 * Saved shape: an element named "triggers" with a lastRunTriggerID attribute and one "trigger"
	 * child per ID carrying an "id" attribute. For example, the list [a, b] gives two children in
	 * that order.
	 */
	public void setupConfiguration(Config config) {
		config.setName(TRIGGERS_PARENT_ATTR);
		setupLastRunTrigger(config);
		setupTriggerResources(config);
	}

	private void setupTriggerResources(Config config) {
		if (m_triggerResourceIDs == null) {
			return;
		}
		for (String triggerResourceID : m_triggerResourceIDs) {
			Config triggerConfig = config.createNew();
			triggerConfig.setName(TRIGGER_ATTR);
			triggerConfig.set(TRIGGER_ID_ATTR, triggerResourceID);
			config.addChild(triggerConfig);
		}
	}
	
	private void setupLastRunTrigger(Config config) {
		// A null ID is saved as "". Loading uses "" as its default, so a missing or cleared
		// last-run trigger reads back as "".
		if (m_lastRunTriggerID != null) {
			config.set(LAST_RUN_TRIGGER_ID, StringUtils.defaultString(m_lastRunTriggerID));
		} else {
			config.set(LAST_RUN_TRIGGER_ID, "");
		}
	}

	/**
	 * Only the first call loads anything; later calls return at once, even for another project,
	 * and add no second listener. The method is synchronized so that concurrent callers see a
	 * single null check.
	 */
	public synchronized void loadTriggerMenuSettings(Project project, Config config) {
		if (m_triggerResourceIDs != null) {
			return;
		}
		// The list is assigned before reading, so that if extraction throws, the menu is empty
		// rather than null and no retry happens. The last-run ID is read first, so it can be kept
		// even when reading the trigger list fails.
		m_triggerResourceIDs = new ArrayList<String>();

		try {
			m_lastRunTriggerID = extractLastRunTriggerIDFrom(config, project);
			m_triggerResourceIDs = extractTriggerResourceIDsFrom(config, project);
		} catch (Exception exception) {
			// unreadable settings leave the menu empty
		}
		
		// The listener runs on the event dispatch thread and receives only ITEM_REMOVED events for
		// "trigger_resource" items. It removes the ID and notifies the menu listeners.
		project.getApplicationModel().addListener(IApplicationModelListeners.inEventDispatchThread(new IApplicationModelListener() {
			@Override
			public void applicationItemEvent(ApplicationModelEvent evt) {
				remove(evt.getItem().getID());
			}
		}), EnumSet.of(ApplicationModelEvent.ApplicationModelEventType.ITEM_REMOVED), Collections.singleton("trigger_resource"));
	}

	private ArrayList<String> extractTriggerResourceIDsFrom(Config config, Project project) {
		ArrayList<String> triggerResourceIDs = new ArrayList<String>();

		for (Iterator<Config> iterator = config.getChildren().iterator(); iterator.hasNext();) {
			Config child = iterator.next();

			String triggerResourceID = child.getString(TRIGGER_ID_ATTR);
			// IDs that are no longer in the application model are dropped while loading, so the
			// next save omits them.
			if (project.getApplicationModel().containsItem(triggerResourceID)) {
				triggerResourceIDs.add(triggerResourceID);
			}
		}

		return triggerResourceIDs;
	}
	
	private String extractLastRunTriggerIDFrom(Config config, Project project) {
		// A missing attribute yields "".
		return config.getString(LAST_RUN_TRIGGER_ID, "");
	}

	/**
	 * Set the last run trigger and notify the trigger listener
	 * @param lastRunTrigger The ID of the last run trigger
	 */
	public void setLastRunTrigger(String lastRunTrigger) {
		m_lastRunTriggerID = lastRunTrigger;
		// setTriggerListener must have been called first, because the listener is invoked
		// directly.
		m_triggerListener.triggerRun(lastRunTrigger);
	}

	public String getLastRunTriggerID() {
		return m_lastRunTriggerID;
	}

	public void add(String triggerResourceID) {
		// A repeated ID is ignored and no listener is notified; settings must already be loaded,
		// since the list is used directly.
		if (existsInMenu(triggerResourceID)) {
			return;
		}
		m_triggerResourceIDs.add(triggerResourceID);
		notifyAddedListeners(triggerResourceID);
	}

	/**
	 * Return the trigger IDs that menus are populated from
	 */
	public List<String> getTriggersInMenu() {
		if (m_triggerResourceIDs == null) {
			return new ArrayList<String>();
		}
		// Returns the live list, not a copy, so callers see later add and remove calls.
		return m_triggerResourceIDs;
	}

	/**
	 * Return true if this trigger exists in the menu
	 */
	public boolean existsInMenu(String triggerResourceIDToFind) {
		boolean exists = false;
		if (m_triggerResourceIDs == null) {
			return exists;
		}
		for (String triggerResourceInList : m_triggerResourceIDs) {
			// A null ID is never found, because equals(null) is false.
			if (triggerResourceInList.equals(triggerResourceIDToFind)) {
				return true;
			}
		}
		return exists;
	}

	public void remove(String triggerResourceID) {
		// Removes the first equal entry; listeners are notified even when the ID was not in the
		// list.
		m_triggerResourceIDs.remove(triggerResourceID);
		notifyRemovedListeners(triggerResourceID);
	}

	public void addTriggerMenuListener(TriggerMenuListener listener) {
		m_listeners.add(listener);
	}

	public void removeTriggerMenuListener(TriggerMenuListener listener) {
		m_listeners.remove(listener);
	}

	private void notifyAddedListeners(String triggerResourceID) {
		// Listeners are held in a HashSet, so each one is notified once, in no set order.
		for (TriggerMenuListener listener : m_listeners) {
			listener.triggerAddedToMenu(triggerResourceID);
		}
	}

	private void notifyRemovedListeners(String triggerResourceID) {
		for (TriggerMenuListener listener : m_listeners) {
			listener.triggerRemovedFromMenu(triggerResourceID);
		}
	}

	public void setTriggerListener(TriggerListener listener) {
		m_triggerListener = listener;
	}
}
