package com.talnoro.ghTester.gui.messagerepair;

import com.talnoro.ghTester.gui.messagecomparison.RepairCallback;
import com.talnoro.ghTester.gui.workspace.ui.actions.RuleCacheStatusManagement;
import com.talnoro.ghTester.repair.action.RepairMessageProvider;

import java.awt.Window;

/**
 * Both repair methods report their outcome through the callback rather than a return value; only
 * the synchronous one waits for completion.
 */
public interface RepairHandler {

	/**
	 * Handles the repair in a non-blocking way.
	 *
	 */
	void handleRepair(final RepairMessageProvider repairMessageSource,  final RepairCallback callback, Window parentWindow);

	/**
	 * Blocks until the repair has been completed, or errors.
	 *
	 */
	void handleRepairSynchronously(final RepairMessageProvider repairMessageSource,  final RepairCallback callback, Window parentWindow);

	void setRuleCacheStatusManagementStrategy(RuleCacheStatusManagement userSelectionHandler);

}
