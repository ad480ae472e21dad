/*
 * Supplies repair message providers only for the retrieve task and retrieve case action
 * definitions. Each matching call builds a new ActionDefinitionRepairMessageProvider from the
 * definition, message and tags it is given. Any other definition gets null, so callers must check
 * the result.
 */
package com.talnoro.ghTester.bpm.util;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.ghTester.bpm.action.RetrieveCaseActionDefinition;
import com.talnoro.ghTester.bpm.action.RetrieveTaskActionDefinition;
import com.talnoro.ghTester.gui.ActionDefinition;
import com.talnoro.ghTester.repair.action.ActionDefinitionRepairMessageProvider;
import com.talnoro.ghTester.repair.action.RepairMessageProvider;
import com.talnoro.ghTester.repair.action.RepairMessageProviderFactory;
import com.talnoro.tags.TagDataStore;

/**
 * Factory class used to get all BPM related repair message
 * providers.
 *
 */
public class BPMMessageRepairProviderItemFactory implements RepairMessageProviderFactory {

    /* (non-Javadoc)
     * @see com.talnoro.ghTester.repair.action.RepairMessageProviderFactory#createRepairMessageProvider(com.talnoro.ghTester.gui.ActionDefinition, com.talnoro.a3.a3core.A3Message, com.talnoro.tags.TagDataStore)
     */
    @Override
    public RepairMessageProvider createRepairMessageProvider(ActionDefinition actionDefinition, A3Message message,
                                                             TagDataStore tags) {
        // instanceof is false for a null definition, so a null argument falls through to the null
        // return.
        if (actionDefinition instanceof RetrieveTaskActionDefinition ||
            actionDefinition instanceof RetrieveCaseActionDefinition) {

            // The three arguments are passed through unchanged.
            return new ActionDefinitionRepairMessageProvider(actionDefinition, message, tags);
        }

        return null;
    }

}
