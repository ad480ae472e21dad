package com.talnoro.ghTester.repair.message;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionCategory;
import com.talnoro.fieldactions.FieldActionGroup;

import java.util.Arrays;
import java.util.List;

/**
 * Enables or disables the supplied {@link MessageFieldNode} and disable all
 * that MessageFieldNode's {@link FieldActionCategory} rules
 */
public abstract class ChangeEnabledStateRepairer extends FieldRepairer {

    /**
     * Inner action types whose enabled state is left unchanged.
     */
    public static final List < Integer > IGNORED_INNER_ACTION_TYPES = Arrays.asList( new Integer[] { 5, 6 } );
    
    /**
     * These repairs only change the expected field's actions, so neither a received field nor a
     * memento is asked for.
     */
    @Override
    public boolean isReceivedFieldRequired() {
        return false;
    }
    
    @Override
    public boolean isMementoRequired() {
        return false;
    }
    
    /**
     * Changes {@link MessageFieldNode}'s enabled state to true/false and
     * disables all its {@link FieldActionCategory} rules
     * 
     * @param expectedField
     *            the field to disable
     * @param receivedField
     *            the received value to make the changes to
     * @param fieldActionCategory
     *            the category to disable the rules for
     * @param isEnabled
     *            whether this field is enabled state is true/false
     */
    protected static final void disableRulesAndRepair( MessageFieldNode expectedField,
                                                       MessageFieldNode receivedField,
                                                       FieldActionCategory fieldActionCategory,
                                                       boolean isEnabled ) {
        // The category's rules are disabled first, and then the actions' enabled flag is set to
        // isEnabled.
        RepairerUtils.disableRulesForCategory( expectedField, fieldActionCategory );
        repair( expectedField, receivedField, fieldActionCategory, isEnabled );
    }
    
    /**
     * Enables/Disables the {@link MessageFieldNode}'s actions in the given category
     * 
     * @param expectedField
     *            the field to enable/disable
     * @param fieldActionCategory
     *            the category (value or filter) to enable/disable
     * @param isEnabled
     *            whether the field will be enabled/diabled
     */
    protected static final void repair( MessageFieldNode expectedField,
                                        MessageFieldNode receivedField,
                                        FieldActionCategory fieldActionCategory,
                                        boolean isEnabled ) {
        // Only actions whose outer type is 1 and whose action type is not in
        // IGNORED_INNER_ACTION_TYPES are changed; all others keep their state. An empty group
        // changes nothing.
        FieldActionGroup categoryActionGroup = RepairerUtils.getActionGroup( expectedField, fieldActionCategory );
        for( FieldAction innerAction : categoryActionGroup ) {
            // The action type is boxed so that List.contains, which compares with equals, can
            // match the Integer entries.
            if( innerAction.getOuterType() == 1 && !IGNORED_INNER_ACTION_TYPES.contains( Integer.valueOf( innerAction.getActionType() ) ) ) {
                innerAction.setEnabled( isEnabled );
            }
        }
    }
}
