/*
 * Tells PromptUserConfirmation whether to show its rule dialog; false means no dialog.
 */
package com.talnoro.ghTester.gui.messagecomparison;

public interface PromptRuleCacheProvider {

	boolean promptRuleCache();

}
