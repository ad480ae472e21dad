/*
 * Wraps another repair callback so a window shows a chosen cursor while a repair runs. The
 * constructor records the window's current cursor type and then switches to the target cursor.
 * onResult forwards the result to the wrapped callback, then puts back the recorded cursor, even
 * if that callback throws.
 */
package com.talnoro.ghTester.gui.messagecomparison;

import com.talnoro.a3.a3utils.message.repair.RepairResult;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Window;

public final class CursorChangeRepairCallback implements RepairCallback {
	private final RepairCallback repairCallback;
	private final Window	        cursorOwner;
	private final int               cursor;

	public CursorChangeRepairCallback(final Window cursorOwner, final int targetCursor, final RepairCallback repairCallback) {
		this.repairCallback = repairCallback;
		this.cursorOwner = cursorOwner;
		// Read before the switch below, so this holds the cursor to restore rather than the
		// target.
		cursor = cursorOwner.getCursor().getType();
    	X_setCursor(cursorOwner, targetCursor);
	}

	@Override
	public void onResult(final RepairResult.ResultSummary executionState) {
		try {
			repairCallback.onResult(executionState);
		} finally {
			X_setCursor(cursorOwner, cursor);
		}
	}

	private void X_setCursor(final Component component, final int cursor) {
		component.setCursor(Cursor.getPredefinedCursor(cursor));
	}
}
