/*
 * Swing menu action that sets the perform-synchronisation flag to one fixed value on every item of
 * every source in a SyncModel. The boolean passed with the name picks that value, so an instance
 * built with true and one built with false make opposite choices.
 */
package com.talnoro.ghTester.synchronisation.ui.actions;

import com.talnoro.ghTester.synchronisation.model.SyncModel;
import com.talnoro.ghTester.synchronisation.model.SyncSource;
import com.talnoro.ghTester.synchronisation.model.SyncSourceItem;

import java.awt.event.ActionEvent;
import java.util.Collection;
import java.util.List;

import javax.swing.AbstractAction;

public class SelectionChoiceMenuAction extends AbstractAction {
	private final boolean m_performSync;
	
	private final SyncModel m_model;

	public SelectionChoiceMenuAction(SyncModel model, String name, boolean performSync) {
		super(name);
		m_model = model;
		m_performSync = performSync;
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		List<SyncSource> allSources= m_model.getAllSources();
		for (SyncSource src : allSources){
			Collection<SyncSourceItem> syncObjectsForSource= m_model.getSyncObjectsForSource(src);
			for (SyncSourceItem item : syncObjectsForSource){
				// Only items returned by getSyncObjectsForSource for some source are touched.
				m_model.setPerformSynchronisation(item, m_performSync);
			}
		}
	}

}
