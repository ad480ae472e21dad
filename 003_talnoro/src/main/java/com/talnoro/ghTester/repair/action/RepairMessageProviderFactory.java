/*
 * Creates a repair provider from an action definition, its received message and the tag store.
 */
package com.talnoro.ghTester.repair.action;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.ghTester.gui.ActionDefinition;
import com.talnoro.tags.TagDataStore;

public interface RepairMessageProviderFactory {
    RepairMessageProvider createRepairMessageProvider(ActionDefinition sad, A3Message received, TagDataStore store);
}
