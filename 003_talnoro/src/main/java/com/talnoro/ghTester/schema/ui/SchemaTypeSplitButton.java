/*
 * Builds an always-dropdown split button whose menus group the schema types and message formatters
 * offered by the filter parameter by descriptor category, and tracks which one is current. Entries
 * are collected into sorted maps, category to name to action, so menus and their items both come
 * out alphabetically; the same order is recorded in schemaTypesInOrder for next, previous and
 * direct selection. Every selection, from a menu item or from a select method, goes through
 * fireSchemaTypeSelected. The button registers itself as the first listener, so its text, icon and
 * current type are updated before other listeners run.
 */
package com.talnoro.ghTester.schema.ui;

import com.talnoro.a3.a3utils.nodeformatters.NodeFormatterManager;
import com.talnoro.a3.a3utils.nodeformatters.api.NodeFormatterFeature;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.schema.wizard.SchemaFilterParameter;
import com.talnoro.schema.SchemaProvider;
import com.talnoro.schema.SchemaType;
import com.talnoro.schema.SchemaTypeDescriptor;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.jidesoft.swing.JideMenu;
import com.jidesoft.swing.JideSplitButton;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 * <p>Split button that displays the available schema types. The menu selection are grouped
 * by the categories defined by the schema type descriptors.
 * 
 *
 */
public class SchemaTypeSplitButton extends JideSplitButton implements SchemaTypeSelectionListener {
    private final Project project;
    private final SchemaFilterParameter schemaTypesProvider;
    private final List<SchemaTypeSelectionListener> listeners = new ArrayList<SchemaTypeSelectionListener>();
    private SchemaType currentType;
    private SchemaTypeDescriptor currentDescriptor;
    /**
     * Actions in the order the menus display them; the index lookups for next, previous and
     * selectSchemaType run over this list.
     */
    private final List<SchemaTypeAction> schemaTypesInOrder = new ArrayList<SchemaTypeAction>();

    public SchemaTypeSplitButton(final Project project, final SchemaFilterParameter schemaTypesProvider) {
        this.project = project;
        this.schemaTypesProvider = schemaTypesProvider;

        setAlwaysDropdown(true);
        setButtonStyle(TOOLBOX_STYLE);

        // Registered first, so this button's own state is updated before any later listener is
        // called.
        addSchemaTypeSelectionListener(this);
        buildMenus(project);
    }

    public void selectFirstSchemaType() {
        // Takes the first item of the first category menu, which is the alphabetically first name
        // in the alphabetically first category, and fires it as a non-manual selection; with no
        // menus, or a first component that is not a menu, nothing happens.
        Component c = getMenuComponent(0);
        if (c != null && c instanceof JMenu) {
            final JMenu menu = (JMenu) c;
            c = menu.getMenuComponent(0);
            if (c != null && c instanceof JMenuItem) {

                final JMenuItem item = (JMenuItem) c;
                final Action action = item.getAction();
                if (action instanceof SchemaTypeAction) {
                    final SchemaTypeAction schemaAction = (SchemaTypeAction) action;
                    fireSchemaTypeSelected(schemaAction.schemaType, schemaAction.schemaTypeDescriptor, false);
                }
            }
        }
    }

    @Override
    public void schemaTypeSelected(final SchemaType schemaType, final SchemaTypeDescriptor descriptor, final boolean manuallySelected) {
        // Only this listener writes the current type and descriptor, so they always hold the last
        // fired selection.
        currentType = schemaType;
        currentDescriptor = descriptor;
        setText(descriptor.getName());
        setIcon(GeneralGUIUtils.getIcon(descriptor.getIconPath()));
    }

    public void addSchemaTypeSelectionListener(final SchemaTypeSelectionListener listener) {
        // Duplicates are ignored, so a listener is called once per selection however often it was
        // added.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeSchemaTypeSelectionListener(final SchemaTypeSelectionListener listener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    public SchemaType getCurrentType() {
        return currentType;
    }

    public SchemaTypeDescriptor getCurrentDescriptor() {
        return currentDescriptor;
    }

    private void fireSchemaTypeSelected(final SchemaType schemaType, final SchemaTypeDescriptor descriptor, final boolean manuallySelected) {
        for (final SchemaTypeSelectionListener listener : listeners) {
            listener.schemaTypeSelected(schemaType, descriptor, manuallySelected);
        }
    }

    private void buildMenus(final Project project) {
        // get all the known schema types
        clear();
        // clear has already dropped the old menus and reset the current type and descriptor
        // without telling listeners, so after a refresh getCurrentType returns null until
        // something is selected again.
        final Map<String, Map<String, SchemaTypeAction>> menuData = new TreeMap<String, Map<String, SchemaTypeAction>>();
        final SchemaProvider schemaProvider = project.getSchemaProvider();
        for (final SchemaType schemaType : schemaTypesProvider.getSchemaTypes()) {
            final SchemaTypeDescriptor descriptor = schemaProvider.getSchemaTypeDescriptor(schemaType);
            // Types without a descriptor are left out, since category, name and icon all come from
            // the descriptor.
            if (descriptor != null) {
                addSchemaOrFormatter(project.getSchemaProvider(), menuData, schemaType, descriptor, null);
            }
        }

        // choose appropriate formatters
        final NodeFormatterManager manager = NodeFormatterManager.getInstance();
        for (final String formatterID : schemaTypesProvider.getFormatterIds()) {

            final NodeFormatterFeature feature = manager.getNodeFormatterFeature(formatterID);

            if (feature != null) {
                final SchemaTypeDescriptor descriptor = feature.getDescriptor();
                final SchemaTypeDescriptor groupDescriptor = manager.getGroupDesciptor(descriptor);
                // Formatters belonging to a group descriptor are skipped here, as are features
                // whose message format is null.
                if (groupDescriptor == null) {
                    final SchemaType schemaType = feature.getMessageFormat();
                    if (schemaType != null) {
                        // For the formatter with ID doc_lit, the entry uses the schema provider's
                        // descriptor for the message-format type instead of the feature's own; if
                        // there is none, only its sub types can be added.
                        if ("doc_lit".equals(feature.getFormatterID())) {
                            final SchemaTypeDescriptor docLitDescriptor = project.getSchemaProvider().getSchemaTypeDescriptor(schemaType);
                            if (docLitDescriptor != null) {
                                addSchemaOrFormatter(project.getSchemaProvider(), menuData, schemaType, docLitDescriptor, formatterID);
                            }
                        } else if (!feature.isMessageFormat()) {
                            // A feature that is not a message format is skipped entirely,
                            // including its sub schema types.
                            continue;
                        } else {
                            addSchemaOrFormatter(project.getSchemaProvider(), menuData, schemaType, descriptor, formatterID);
                        }

                        // Sub types are added even when the parent entry itself was suppressed for
                        // having no data source.
                        addSubSchemaTypes(menuData, schemaProvider, formatterID, schemaType);
                    }
                }
            }
        }

        // One menu per category, with actions recorded in the same order, so index 0 of
        // schemaTypesInOrder is the first item of the first menu.
        for (final Map.Entry<String, Map<String, SchemaTypeAction>> category : menuData.entrySet()) {
            final JideMenu menu = new JideMenu(category.getKey());
            for (final SchemaTypeAction action : category.getValue().values()) {
                final JMenuItem item = new JMenuItem(action);

                menu.add(item);
                schemaTypesInOrder.add(action);
            }
            add(menu);
        }
    }

    private void addSubSchemaTypes(final Map<String, Map<String, SchemaTypeAction>> menuData, final SchemaProvider schemaProvider, final String formatterID, final SchemaType schemaType) {
        // Walks the sub type tree depth first: each child is added if it has a descriptor, and its
        // own children are visited whether or not it had one.
        for (final SchemaType childSchemaType : schemaProvider.getSubSchemaTypes(schemaType)) {
            final SchemaTypeDescriptor descriptor = schemaProvider.getSchemaTypeDescriptor(childSchemaType);
            if (descriptor != null) {
                addSchemaOrFormatter(schemaProvider, menuData, childSchemaType, descriptor, formatterID);
            }

            addSubSchemaTypes(menuData, schemaProvider, formatterID, childSchemaType);
        }
    }

    private void clear() {
        removeAll();
        currentType = null;
        currentDescriptor = null;
        schemaTypesInOrder.clear();
    }

    private void addSchemaOrFormatter(SchemaProvider schemaProvider, Map<String, Map<String, SchemaTypeAction>> menuData, SchemaType schemaType, SchemaTypeDescriptor descriptor, String formatterID) {
        // suppress schema type if there is no data source.
        if (schemaProvider.getSourceIdsOfSchemaType(schemaType).isEmpty()) {
            return;
        }
        // Category maps are created on first use; within a category the descriptor name is the
        // key, so a later type with the same category and name replaces the earlier one.
        Map<String, SchemaTypeAction> actions = menuData.get(descriptor.getCategory());
        if (actions == null) {
            actions = new TreeMap<String, SchemaTypeAction>();
            menuData.put(descriptor.getCategory(), actions);
        }

        actions.put(descriptor.getName(), new SchemaTypeAction(schemaType, descriptor));
    }

    private int getActionIndexFromType(final SchemaType type) {
        for (int i = 0; i < schemaTypesInOrder.size(); i++) {
            final SchemaTypeAction action = schemaTypesInOrder.get(i);
            // Returns the first matching position, or -1 when no action matches, in which case the
            // callers fire nothing.
            if (action.matches(type)) {
                return i;
            }
        }

        return -1;
    }

    public void selectNextSchemaType() {
        int matchingIndex = getActionIndexFromType(currentType);
        if (matchingIndex > -1) {
            // Wraps around: with three actions, index 2 steps to 3, which is reset to 0.
            if (++matchingIndex >= schemaTypesInOrder.size()) {
                matchingIndex = 0;
            }

            final SchemaTypeAction action = schemaTypesInOrder.get(matchingIndex);
            fireSchemaTypeSelected(action.schemaType, action.schemaTypeDescriptor, false);
        }
    }

    public void selectPreviousSchemaType() {
        int matchingIndex = getActionIndexFromType(currentType);
        if (matchingIndex > -1) {
            // Wraps the other way: index 0 steps to -1 and becomes size - 1.
            if (--matchingIndex < 0) {
                matchingIndex = schemaTypesInOrder.size() - 1;
            }

            final SchemaTypeAction action = schemaTypesInOrder.get(matchingIndex);
            fireSchemaTypeSelected(action.schemaType, action.schemaTypeDescriptor, false);
        }
    }

    public void refreshSchemaTypes() {
        buildMenus(project);
    }

    public boolean selectSchemaType(final SchemaType schemaType) {
        int matchingIndex = getActionIndexFromType(schemaType);
        if (matchingIndex > -1) {
            final SchemaTypeAction action = schemaTypesInOrder.get(matchingIndex);
            // Fires the stored action's type and descriptor as a non-manual selection.
            fireSchemaTypeSelected(action.schemaType, action.schemaTypeDescriptor, false);
            return true;
        }

        return false;
    }

    private class SchemaTypeAction extends AbstractAction {
        private final SchemaType schemaType;
        private final SchemaTypeDescriptor schemaTypeDescriptor;

        private SchemaTypeAction(final SchemaType schemaType, final SchemaTypeDescriptor descriptor) {
            super(descriptor.getName(), GeneralGUIUtils.getIcon(descriptor.getIconPath()));

            this.schemaType = schemaType;
            this.schemaTypeDescriptor = descriptor;
            this.putValue(SHORT_DESCRIPTION, descriptor.getDescription());
        }

        @Override
        public void actionPerformed(final ActionEvent e) {
            // Menu clicks are the only path that reports manuallySelected as true.
            fireSchemaTypeSelected(schemaType, schemaTypeDescriptor, true);
        }

        public boolean matches(final SchemaType schemaType) {
            // Null-safe equality: two nulls match, a single null does not, otherwise equals
            // decides.
            if (schemaType == null && this.schemaType == null) {
                return true;
            } else if (schemaType == null || this.schemaType == null) {
                return false;
            } else {
                return schemaType.equals(this.schemaType);
            }
        }
    }
}
