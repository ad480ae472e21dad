/*
 * Tells the generic actions editor which field actions an SQL command may use: only equality
 * checks for validation and only copy actions for storing. getSupportedTypes picks a list by the
 * category's outer type, and isSupportedAction accepts a type found in either list. New actions
 * come from the shared factory, and removal is refused when it would empty a group.
 */
package com.talnoro.ghTester.resources.gui.sql;

import com.talnoro.fieldactions.AbstractFieldActionTypeMediator;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionCategory;
import com.talnoro.fieldactions.FieldActionGroup;
import com.talnoro.fieldactions.FieldActionUtils;
import com.talnoro.fieldactions.MessageFieldActionFactory;
import com.talnoro.fieldactions.store.copy.CopyStoreAction;
import com.talnoro.fieldactions.validate.equality.EqualityAction;

import java.util.Collections;
import java.util.List;

/**
 * A definition of the action types that are available within the actions editor
 * of the {@link SQLCommandActionEditor}
 *
 */
public class SQLCommandActionTypeMediator extends AbstractFieldActionTypeMediator {

    /**
     * Built once and shared by every mediator instance, together with the store list below.
     */
    private final static List<Class<? extends FieldAction>> SUPPORTED_VALIDATE_ACTIONS = FieldActionUtils
            .unmodifiableList(
                    EqualityAction.class);

    private static final List<Class<? extends FieldAction>> SUPPORTED_STORE_ACTIONS = FieldActionUtils
            .unmodifiableList(
                    CopyStoreAction.class);

    @SuppressWarnings("unchecked")
    @Override
    public List<Class<? extends FieldAction>> getSupportedTypes(FieldActionCategory category) {
        switch (category.getOuterType()) {
            // validate category
            case 1:
                return SUPPORTED_VALIDATE_ACTIONS;
            // store category
            case 2:
                return SUPPORTED_STORE_ACTIONS;

            default:
                // Any other category offers no action types; for example, an outer type of 3 gets
                // an empty list.
                return Collections.emptyList();
        }
    }

    @Override
    public boolean isSupportedAction(Class<? extends FieldAction> actionType) {
        // The category is not checked here: a type passes when it appears in either list, so
        // CopyStoreAction is accepted wherever it is asked about.
        if ((!SUPPORTED_STORE_ACTIONS.contains(actionType) && !SUPPORTED_VALIDATE_ACTIONS.contains(actionType))) {
            return false;
        }
        return true;
    }

    @Override
    public FieldAction getNewFieldActionInstance(FieldActionCategory category) {
        return MessageFieldActionFactory.getFieldActionInstance(category, null);
    }

    @Override
    public boolean canRemoveAction(Class<? extends FieldAction> action, FieldActionGroup group) {
        // Removal is allowed only while the group holds at least two actions, so the last
        // remaining action can never be removed. For example, size 1 gives false and size 2 gives
        // true.
        if (group.size() > 1) {
            return true;
        }
        return false;
    }
}
