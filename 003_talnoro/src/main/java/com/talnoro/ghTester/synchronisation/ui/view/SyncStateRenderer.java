/*
 * Table cell renderer that replaces integer SyncStatus codes with localised messages before normal
 * rendering. Values that are not Integers pass through unchanged to DefaultTableCellRenderer.
 */
package com.talnoro.ghTester.synchronisation.ui.view;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.synchronisation.model.SyncStatus;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class SyncStateRenderer extends DefaultTableCellRenderer
{
	@Override
	public Component getTableCellRendererComponent(final JTable table, Object value, final boolean isSelected, final boolean hasFocus, final int row, final int column)
	{
		// Null and non-Integer values skip translation and are rendered as they are.
		if (value instanceof Integer)
		{
			switch ((Integer) value)
			{
				case SyncStatus.STATUS_NO_TARGET_COPY_EXISTS:
					value = GHMessages.SyncStateRenderer_noLocalCopyExists;
					break;

				case SyncStatus.STATUS_IN_SYNC:
					value = GHMessages.SyncStateRenderer_inSync;
					break;

				case SyncStatus.STATUS_SOURCE_COPY_UPDATED:
					value = GHMessages.SyncStateRenderer_sourceCopyUpdated;
					break;

				case SyncStatus.STATUS_TARGET_COPY_UPDATED:
					value = GHMessages.SyncStateRenderer_localCopyUpdated;
					break;

				case SyncStatus.STATUS_SOURCE_AND_TARGET_COPIES_UPDATED:
					value = GHMessages.SyncStateRenderer_sourceAndLocalCopiesUpdated;
					break;

				// These two codes share the same message.
				case SyncStatus.STATUS_TARGET_COPY_ALREADY_EXISTS:
				case SyncStatus.STATUS_TARGET_NOT_SYNCHRONISED:
					value = GHMessages.SyncStateRenderer_localCopyAlreadyExists;
					break;

				case SyncStatus.STATUS_SOURCE_TARGET_NO_LONGER_EXISTS:
					value = GHMessages.SyncStateRenderer_sourceCopyNoLongerExists;
					break;

				// Any code not listed above shows the unknown-state message.
				default:
					value = GHMessages.SyncStateRenderer_unknownState;
			}
		}
		// The superclass applies the selection and focus colours and displays the message string.
		return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
	}
}
