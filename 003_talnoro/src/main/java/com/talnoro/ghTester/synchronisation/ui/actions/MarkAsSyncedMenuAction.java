/*
 * Swing menu action that marks a chosen list of items as resolved against one sync target. It
 * looks at each item whose model state says the target copy, or both copies, changed. For each one
 * it asks the target to mark it synced, then recomputes the item's state with SyncUtils from the
 * model, its source and the target. It writes that state back into the model and leaves all other
 * items untouched.
 */
package com.talnoro.ghTester.synchronisation.ui.actions;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.synchronisation.model.SyncModel;
import com.talnoro.ghTester.synchronisation.model.SyncSource;
import com.talnoro.ghTester.synchronisation.model.SyncSourceItem;
import com.talnoro.ghTester.synchronisation.model.SyncStatus;
import com.talnoro.ghTester.synchronisation.model.SyncTarget;
import com.talnoro.ghTester.synchronisation.model.SyncUtils;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;

public class MarkAsSyncedMenuAction extends AbstractAction {

	private final SyncModel m_syncModel;

	private final List<SyncSourceItem> m_syncTargetItems;

	private final SyncTarget m_syncTarget;

	/**
	 * The list is kept as given, so its contents are read when the action fires, not when it is
	 * built, and an empty list makes the action do nothing.
	 */
	public MarkAsSyncedMenuAction(SyncModel syncModel, SyncTarget syncTarget, List<SyncSourceItem> syncTargetItems) {
		super(GHMessages.MarkAsSyncedMenuAction_markAsResolved);
		m_syncModel = syncModel;
		m_syncTarget = syncTarget;
		m_syncTargetItems = syncTargetItems;
	}

	@Override
	public void actionPerformed(ActionEvent e) {

		for (int i = 0; i < m_syncTargetItems.size(); i++) {
			SyncSourceItem syncTargetItem = m_syncTargetItems.get(i);

			int syncState = m_syncModel.getSyncState(syncTargetItem);

			// Only items whose source and target copies, or target copy, were updated are marked as
			// resolved
			if (syncState != SyncStatus.STATUS_SOURCE_AND_TARGET_COPIES_UPDATED && syncState != SyncStatus.STATUS_TARGET_COPY_UPDATED) {
				continue;
			}

			SyncModel syncModel = m_syncModel;

			// Mark as synced on the target
			m_syncTarget.markAsSynced(syncModel, syncTargetItem);
			
			SyncSource syncSource = syncModel.getSource(syncTargetItem.getSyncSourceID());
			int newState = SyncUtils.getStateForItem(syncModel, syncSource, m_syncTarget, syncTargetItem);

			// Update the item's state in the sync model
			syncModel.updateSyncObject(syncSource, syncTargetItem, newState);
		}
	}
}
