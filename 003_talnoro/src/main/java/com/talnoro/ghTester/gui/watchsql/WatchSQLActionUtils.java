/*
 * Static helpers that read and change three kinds of action on a FieldNode: its primary action
 * (validation), the first action of its filter group (filtering) and the actions of type 2 in its
 * field action group (storing). Text is read or set only on editable actions. When the needed
 * action is absent, most helpers do nothing or return null or false. setFilterText adds an
 * equality action in that case, and setStoreText removes a store action when given blank text.
 * cloneFieldNode copies a node by writing it to an in-memory XML config and reading it into a new
 * node.
 */
package com.talnoro.ghTester.gui.watchsql;

import com.talnoro.a3.a3utils.serialisation.DeserialisationContext;
import com.talnoro.a3.a3utils.serialisation.DeserialisationContextFactory;
import com.talnoro.a3.a3utils.serialisation.MessageFieldNodeConfigSerializer;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.fieldactions.EditableFieldAction;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionGroup;
import com.talnoro.fieldactions.MessageFieldActionFactory;
import com.talnoro.fieldactions.store.StoreAction;
import com.talnoro.fieldactions.validate.equality.EqualityAction;
import com.talnoro.tags.TagDataStore;

import org.apache.commons.lang.StringUtils;

public class WatchSQLActionUtils {

    /**
     * Deep copies the field node
     */
    public static FieldNode cloneFieldNode(FieldNode node) {
        // Saves with saveState but rebuilds with restoreFieldsState, so the clone gets whatever
        // that method restores from the saved config.
        Config config = new SimpleXMLConfig();
        MessageFieldNodeConfigSerializer.saveState(node, config);
        FieldNode clone = new FieldNode();
        DeserialisationContext context = DeserialisationContextFactory.createDefaultContext();
        MessageFieldNodeConfigSerializer.restoreFieldsState(clone, config, context);
        return clone;
    }

    /**
     * Set any validation text
     */
    public static void setValidationText(FieldNode node, String text) {
        // Only an editable primary action takes the text; a non-editable or missing one leaves the
        // node unchanged.
        FieldAction fa = node.getPrimaryAction();
        if (fa != null && fa instanceof EditableFieldAction) {
            ((EditableFieldAction)fa).setValue(text);
        }
    }

    /**
     * Get the validation text from the node
     */
    public static String getValidationText(FieldNode node) {
        FieldAction fa = node.getPrimaryAction();
        if(fa != null && fa instanceof EditableFieldAction) {
            return ((EditableFieldAction)fa).getValue();
        }
        // Null means there is no primary action or it is not editable, not that the text is empty.
        return null;
    }

    /**
     * Enable/disable the validation strategy for the field node
     */
    public static void setValidationEnabled( FieldNode node, boolean enabled ) {
        FieldAction fa = node.getPrimaryAction();
        if (fa != null) {
            fa.setEnabled(enabled);
        }
    }

    /**
     * Is the validation strategy for the field node enabled?
     */
    public static boolean isValidationEnabled( FieldNode node ) {
        FieldAction fa = node.getPrimaryAction();
        if (fa != null) {
            return fa.isEnabled();
        }
        // A node without a primary action counts as not validated.
        return false;
    }

    /**
     * Set any filtering text
     */
    public static void setFilterText(FieldNode node, String text) {
        FieldActionGroup grp = node.getFilterActionGroup();
        // Only the first filter action is considered; the null check covers a group that yields no
        // action at index 0.
        FieldAction fa = grp.get(0);
        if (fa != null && fa instanceof EditableFieldAction) {
            ((EditableFieldAction)fa).setValue(text);
        } else if (text != null && StringUtils.isNotBlank(text)) {
            // With no editable first action and non-blank text, an equality action holding the
            // text is added to the filter group. Blank or null text adds nothing.
            EqualityAction action = new EqualityAction();
            action.setValue(text);
            grp.add(action);
        }
    }

    /**
     * Get the filtering text from the node
     */
    public static String getFilterText(FieldNode node) {
        FieldActionGroup grp = node.getFilterActionGroup();
        FieldAction fa = grp.get(0);
        if(fa != null && fa instanceof EditableFieldAction) {
            return ((EditableFieldAction)fa).getValue();
        }
        // Null when the first filter action is missing or not editable.
        return null;
    }

    /**
     * Is the filtering strategy for the field node enabled?
     */
    public static boolean isFilterEnabled(FieldNode node) {
        FieldActionGroup grp = node.getFilterActionGroup();
        FieldAction fa = grp.get(0);
        if (fa != null) {
            return fa.isEnabled();
        }
        // No first filter action means filtering is reported as disabled.
        return false;
    }

    /**
     * Enable/disable the filtering strategy for the field node
     */
    public static void setFilterEnabled(FieldNode node, boolean enabled) {
        FieldActionGroup grp = node.getFilterActionGroup();
        FieldAction fa = grp.get(0);
        if (fa != null) {
            fa.setEnabled(enabled);
        }
    }

    /**
     * Set any storage text
     *
     * TODO we only support setting one store at the moment but we could support many
     */
    public static void setStoreText(FieldNode node, String text, TagDataStore tagStore) {
        FieldActionGroup actions = node.getFieldActionGroup();
        // Selects the actions of type 2, which the code below casts to StoreAction.
        FieldActionGroup storeGroup = actions.getActionsOfType(2);
        // Changes are made only when exactly one store action exists: blank text removes it,
        // otherwise its value is set and its name reset to the default. With zero or several, no
        // store action changes here.
        if (storeGroup.size() == 1) {
            StoreAction action = (StoreAction)storeGroup.get(0);
            if (StringUtils.isBlank(text)) {
                actions.remove(action);
            } else {
                action.setValue(text);
                action.setDefaultActionName();
            }
        }
        // Runs in every case, including when no single store action was found, passing the node's
        // actions and the tag store to the factory.
        MessageFieldActionFactory.addNewStoreActionTags(actions, tagStore);
    }

    /**
     * Get the store text from the node
     */
    public static String getStoreText( FieldNode node ) {

        FieldActionGroup actions = node.getFieldActionGroup();
        FieldActionGroup storeGroup = actions.getActionsOfType(2);
        int groupCount = storeGroup.size();
        // With one store action its value is returned as is. With several, the values are joined
        // by commas, e.g. "a", "b", "c" gives "a,b,c". With none, null is returned.
        if(groupCount == 1) {
            StoreAction action = (StoreAction)storeGroup.get(0);
            return action.getValue();
        } else if (groupCount > 1) {
            String string = "";
            for (int i = 0; i < groupCount; ++i) {
                StoreAction action = (StoreAction)storeGroup.get(i);
                string += action.getValue();
                if (i != groupCount - 1) string += ",";
            }
            return string;
        }
        return null;
    }

    /**
     * Is the storing strategy for the field node enabled?
     */
    public static boolean isStoreEnabled(FieldNode node) {
        FieldActionGroup actions = node.getFieldActionGroup();
        FieldActionGroup storeGroup = actions.getActionsOfType(2);
        // Only the first store action decides the enabled state; the null check covers a group
        // that yields no action at index 0.
        FieldAction fa = storeGroup.get(0);
        if (fa != null) {
            return fa.isEnabled();
        }
        return false;
    }

    /**
     * Enable/disable the storing strategy for the field node
     */
    public static void setStoreEnabled(FieldNode node, boolean enabled) {
        FieldActionGroup actions = node.getFieldActionGroup();
        FieldActionGroup storeGroup = actions.getActionsOfType(2);
        // Enabling or disabling affects the first store action only, even when several exist.
        FieldAction fa = storeGroup.get(0);
        if (fa != null) {
            fa.setEnabled(enabled);
        }
    }
}
