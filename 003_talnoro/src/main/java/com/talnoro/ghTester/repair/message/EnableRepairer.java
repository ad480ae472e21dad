package com.talnoro.ghTester.repair.message;

import com.talnoro.a3.a3GUI.editor.messageeditor.MessageModel;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.message.repair.RepairResult;
import com.talnoro.a3.a3utils.message.repair.RepairResult.ResultSummary;
import com.talnoro.fieldactions.FieldActionCategory;
import com.talnoro.fieldactions.FieldActionGroup;
import com.talnoro.ghTester.gui.workspace.ui.actions.RuleCacheStatusManagement;
import com.talnoro.ghTester.nls.GHMessages;

import java.awt.Window;

/**
 * Enables all inner {@link FieldAction}s for the supplied category
 */
public final class EnableRepairer extends ChangeEnabledStateRepairer {

    private static final String SUCCESS_MESSAGE = GHMessages.EnableRepairer_successfullyEnabled;

    /**
     * {@inheritDoc}
     * 
     * If the selection's category is a filter and the filter group is empty a
     * filter will be added
     */
    @Override
    public ResultSummary repair( MessageFieldNode expectedField,
                                 MessageFieldNode receivedMessageFieldNode,
                                 FieldActionCategory fieldActionCategory,
                                 RuleCacheStatusManagement ruleCacheStatusManagement,
                                 Window parent ) {
        
        //add a default filter action when the filter group has no actions
        FieldActionGroup categoryActionGroup = RepairerUtils.getActionGroup( expectedField, fieldActionCategory );
        
        // An empty filter group would leave nothing to enable, so one default filter action is
        // added first. Other categories and non-empty groups are left as they are.
        if( fieldActionCategory == FieldActionCategory.FILTER && categoryActionGroup.isEmpty() ) {
            categoryActionGroup.add( MessageModel.getDefaultFieldActionForFilter( expectedField ) );
        }

        // The category's rules are still disabled even though the actions are being switched on.
        disableRulesAndRepair( expectedField, receivedMessageFieldNode, fieldActionCategory, true );

        return RepairResult.createPassed( SUCCESS_MESSAGE, expectedField );
    }

    @Override
    public String getRepairName() {
        return GHMessages.EnableRepairer_enableFieldValidation;
    }
}
