/*
 * Repairs an expected SQL message field by replacing its field actions with those of the received
 * field, after the rule cache status strategy decides how to proceed. The chosen option decides
 * whether the copy happens at all and whether rules of the given category are then disabled on the
 * expected field.
 */
package com.talnoro.ghTester.repair.message;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.message.repair.RepairResult;
import com.talnoro.a3.a3utils.serialisation.MessageFieldNodeConfigSerializer;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.fieldactions.FieldActionCategory;
import com.talnoro.fieldactions.FieldActionGroup;
import com.talnoro.ghTester.gui.workspace.ui.actions.RuleCacheStatusManagement;
import com.talnoro.ghTester.nls.GHMessages;

import java.awt.Window;

/**
 * Overwrites the field actions of an expected SQL field with those of the
 * received field.
 */
public final class SQLOverwriteExpectedFieldRepairer extends FieldRepairer {

    @Override
    public RepairResult.ResultSummary repair(final MessageFieldNode expected, final MessageFieldNode received, final FieldActionCategory fieldActionCategory,
                              final RuleCacheStatusManagement ruleCacheStatusManagement, final Window window) {
        // The strategy is asked first. Any answer other than CANCEL goes ahead, and DISABLE also
        // disables rules afterwards.
        RuleCacheStatusManagement.OverwriteOptions userSelection = ruleCacheStatusManagement.doHandle(expected);
        if (userSelection != RuleCacheStatusManagement.OverwriteOptions.CANCEL) {
            // Kept because the serializer call below may put a new group on the node. This
            // instance is refilled and put back, so the node ends with its original group object.
            FieldActionGroup originalFag = expected.getFieldActionGroup();
            
            // Copy the received field's actions onto the expected field via a serialised config.
            SimpleXMLConfig config = new SimpleXMLConfig();
            received.getFieldActionGroup().saveState(config);
            MessageFieldNodeConfigSerializer.setFieldActionGroup(expected, config, true);
            
            // Load the copied actions back into the original group instance.
            config.clear();
            expected.getFieldActionGroup().saveState(config);
            originalFag.restoreState(config);
            expected.setFieldActionGroup(originalFag);
            
            // Runs after the original group is reinstated, so the disabling acts on the group the
            // node finally holds.
            if (userSelection == RuleCacheStatusManagement.OverwriteOptions.DISABLE) {
                RepairerUtils.disableRulesForCategory(expected, fieldActionCategory);
            }

            return RepairResult.createPassed(OverwriteExpectedFieldRepairer.SUCCESS_MESSAGE, expected);
        }
        return RepairResult.createCancelled();
    }

    @Override
    public String getRepairName() {
        return GHMessages.SQLOverwriteExpectedFieldRepairer_overwriteExpectedField;
    }
}
