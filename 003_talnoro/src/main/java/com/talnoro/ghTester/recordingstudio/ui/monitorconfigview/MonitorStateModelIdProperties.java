/*
 * Abstract source of per-id display data (a name, a display path and a pair of colours) that
 * subclasses supply, plus a listener list that subclasses notify through firePropertyChanged when
 * an id's properties change.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorconfigview;

import com.talnoro.utils.PairValue;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

public abstract class MonitorStateModelIdProperties {

	private final List<IdPropertiesChangedListener> m_listeners = new ArrayList<IdPropertiesChangedListener>();
	public abstract String getName(String id);

	public abstract String getDispayPath(String id);

	public abstract PairValue<Color, Color> getColours(String id);
	
	public void addIdPropertiesChangedListener(IdPropertiesChangedListener l) {
		synchronized(m_listeners) {
			m_listeners.add(l);
		}
	}

	public void removeIdPropertiesChangedListener(IdPropertiesChangedListener l) {
		synchronized(m_listeners) {
			m_listeners.remove(l);
		}
	}

	/**
	 * Calls each registered listener in registration order on the caller's thread, holding the
	 * list's lock the whole time.
	 */
	protected void firePropertyChanged(String id) {
		synchronized(m_listeners) {
			for(IdPropertiesChangedListener l : m_listeners) {
				l.IdPropertiesChanged(id);
			}
		}
	}
}
