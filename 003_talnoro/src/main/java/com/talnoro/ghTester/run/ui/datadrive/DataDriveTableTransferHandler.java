/*
 * Accepts plain-text transfers into a DataDriveTable and inserts each line of the text as a new
 * row value in the table's model. importData takes the insert position from the drop location for
 * drag and drop, or from the current selection for paste. X_addRows then adds the rows in order
 * and selects them. If the text cannot be read, an error is shown and an empty list is returned,
 * so nothing is imported and the transfer reports failure.
 */
package com.talnoro.ghTester.run.ui.datadrive;

import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.Component;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.JTable;
import javax.swing.TransferHandler;

/**
 * The transfer handler for the {@link DataDriveTable}.
 *
 */
class DataDriveTableTransferHandler extends TransferHandler {

	@Override
	public boolean canImport(final TransferSupport support) {
		return support.isDataFlavorSupported(DataFlavor.stringFlavor);
	}

	@Override
	public boolean importData(final TransferSupport support) {
		Component component = support.getComponent();
		if (component instanceof DataDriveTable) {
			List<String> rows = X_getTransferText(support);
			if (!rows.isEmpty()) {
				DataDriveTable table = (DataDriveTable) component;
				// Drag and drop and paste need different offsets because only a drop carries a
				// target location, while a paste relies on the selection.
				int offset = support.isDrop() ? X_getDropOffset(support) : X_getPasteOffset(table);

				X_addRows(rows, table, offset);
				return true;
			}
		}
		return false;
	}

	private int X_getDropOffset(TransferSupport support) {
		JTable.DropLocation dropLocation = (JTable.DropLocation) support.getDropLocation();
		int dropRow = dropLocation.getRow();
		// When the drop lands on an existing row rather than between rows, the new rows go after
		// it; for example, dropping onto row 2 inserts at index 3.
		return dropLocation.isInsertRow() ? dropRow : dropRow + 1;
	}

	private int X_getPasteOffset(final DataDriveTable table) {
		boolean isEmpty = table.getSelectionModel().isSelectionEmpty();
		// With nothing selected the rows are appended at the end; otherwise they go just after the
		// first selected row.
		return isEmpty ? table.getRowCount() : table.getSelectedRow() + 1;
	}

	private void X_addRows(final List<String> rows, final DataDriveTable table, final int offset) {
		DataDriveTableModel model = table.getDataDriveTableModel();

		table.clearSelection();
		for (int i = 0; i < rows.size(); i++) {
			// Adding each row at offset + i keeps the pasted order; for example, offset 3 with
			// three rows fills indexes 3, 4 and 5.
			model.addValue(rows.get(i), offset + i);
		}

		// Selects exactly the inserted block, which is 3 to 5 in the example above.
		table.getSelectionModel().setSelectionInterval(offset, offset + rows.size() - 1);
	}

	private List<String> X_getTransferText(final TransferSupport support) {
		try {
			String data = (String) support.getTransferable().getTransferData(DataFlavor.stringFlavor);
			// Newlines take precedence, so text containing both newlines and tabs becomes one row
			// per line and keeps its tabs inside the values.
			if (data.contains("\n")) {
				return Arrays.asList(data.split("\n"));
			} else if (data.contains("\t")) {
				return Arrays.asList(data.split("\t"));
			} else {
				return Collections.singletonList(data);
			}
		} catch (UnsupportedFlavorException e) {
			GeneralGUIUtils.showError("importData: unsupported data flavor. " + e.getMessage(), support.getComponent());
		} catch (IOException e) {
			GeneralGUIUtils.showError("importData: I/O exception. " + e.getMessage(), support.getComponent());
		}

		return Collections.emptyList();
	}
}
