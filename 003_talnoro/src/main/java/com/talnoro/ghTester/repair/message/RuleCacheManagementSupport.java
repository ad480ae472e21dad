/*
 * Declares one setter through which an implementer is handed a RuleCacheStatusManagement strategy.
 */
package com.talnoro.ghTester.repair.message;

import com.talnoro.ghTester.gui.workspace.ui.actions.RuleCacheStatusManagement;

public interface RuleCacheManagementSupport {

	void setRuleCacheStatusManagementStrategy(RuleCacheStatusManagement strategy);
}
