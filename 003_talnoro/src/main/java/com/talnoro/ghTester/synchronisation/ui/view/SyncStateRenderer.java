package com.talnoro.ghTester.synchronisation.ui.view;

import com.talnoro.ghTester.nls.GHMessages;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Maps integer sync-state codes to localized text. Values that are not Integers are shown
 * unchanged.
 */
public class SyncStateRenderer extends DefaultTableCellRenderer
{
	@Override
	public Component getTableCellRendererComponent(final JTable table, Object value, final boolean isSelected, final boolean hasFocus, final int row, final int column)
	{
		if (value instanceof Integer)
		{
			switch ((Integer) value)
			{
				case 1:
					value = GHMessages.SyncStateRenderer_noLocalCopyExists;
					break;

				case 2:
					value = GHMessages.SyncStateRenderer_inSync;
					break;

				case 3:
					value = GHMessages.SyncStateRenderer_sourceCopyUpdated;
					break;

				case 4:
					value = GHMessages.SyncStateRenderer_localCopyUpdated;
					break;

				case 5:
					value = GHMessages.SyncStateRenderer_sourceAndLocalCopiesUpdated;
					break;

				// Codes 6 and 8 share the same message.
				case 6:
				case 8:
					value = GHMessages.SyncStateRenderer_localCopyAlreadyExists;
					break;

				case 7:
					value = GHMessages.SyncStateRenderer_sourceCopyNoLongerExists;
					break;

				// Any other integer, including 0 and negatives, shows the unknown-state text.
				default:
					value = GHMessages.SyncStateRenderer_unknownState;
			}
		}
		return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
	}
}
