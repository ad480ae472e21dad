/*
 * Shows a split button for adding schemas. Clicking its main part opens a schema file chooser, and
 * its drop-down lists actions that create new schema resources, grouped into sub-menus by
 * category. The chooser and the menus both offer only the schema types the filter finds compatible
 * with the project's schema provider. When the chooser returns definitions, registered listeners
 * are told about the first one only.
 */
package com.talnoro.ghTester.schema.ui;

import com.talnoro.a3.a3utils.Envelope;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.schema.gui.SchemaSourceDefinition;
import com.talnoro.ghTester.schema.wizard.SchemaFilterParameter;
import com.talnoro.schema.SchemaType;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.jidesoft.swing.JideMenu;
import com.jidesoft.swing.JideSplitButton;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeMap;

import javax.swing.Action;

public class AddSchemaSplitButton extends JideSplitButton {

    public static interface SchemaAddedListener {
        void schemaAdded(SchemaSourceDefinition def);
    }

    /**
     * Shared by the click handler and addSchemas, so both paths use the same compatible type set.
     */
    private final SchemaFileSelector m_controller;
    private final List<SchemaAddedListener> listeners = new ArrayList<SchemaAddedListener>();


    public AddSchemaSplitButton(Component parent, Project project, SchemaFilterParameter filter, Envelope<MessageFieldNode> message) {
        super(GHMessages.AddSchemaSplitButton_NewButtonLabel, GeneralGUIUtils.getIcon("com/talnoro/ghTester/schema/books_new.png"));
        setToolTipText(GHMessages.AddSchemaSplitButton_NewButtonTooltip);

        // Computed once, so the menus and the file selector offer exactly the same schema types.
        Set<SchemaType> schemaTypes = filter.findAllCompatibleSchemaTypes(project.getSchemaProvider());
        createMenus(project, schemaTypes, message);

        m_controller = new SchemaFileSelector(parent, project, schemaTypes);
        addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                SchemaSourceDefinition[] definitions = m_controller.askForSchema();
                // A null or empty result fires nothing, and when several definitions come back
                // only index 0 is reported.
                if(definitions!=null && definitions.length>0) {
                    fireSchemaAdded(definitions[0]);
                }
            }
        });
    }

    private void fireSchemaAdded(SchemaSourceDefinition def) {
        for (SchemaAddedListener listener: listeners){
            listener.schemaAdded(def);
        }
    }

    /**
     * Builds one sub-menu per category, sorted by category name, with the actions in each sorted
     * by display name. Both levels are TreeMaps keyed by name, so two actions named X in category
     * C leave a single X item, the last one added.
     */
    private void createMenus(Project project, Set<SchemaType> schemaTypes, Envelope<MessageFieldNode> message) {

        SchemaLibraryActionFactory actionFactory = new SchemaLibraryActionFactory(project);

        Map<String, Map<String, NewSchemaAction>> categoryMenus = new TreeMap<String, Map<String, NewSchemaAction>>();
        List<NewSchemaAction> actions = actionFactory.createNewSchemaActions(schemaTypes, message);

        for (NewSchemaAction action : actions) {
            String category = action.getSchemaCategory();

            Map<String, NewSchemaAction> menu = categoryMenus.get(category);
            if (menu == null) {
                menu = new TreeMap<String, NewSchemaAction>();
                categoryMenus.put(category, menu);
            }
            // Action.NAME holds the schema type display name that NewSchemaAction passes to its
            // super constructor.
            menu.put((String) action.getValue(Action.NAME), action);
        }

        for (Entry<String, Map<String, NewSchemaAction>> menuData : categoryMenus.entrySet()) {
            JideMenu menu = new JideMenu(menuData.getKey());

            for (NewSchemaAction action : menuData.getValue().values()) {
                menu.add(action);
            }

            add(menu);
        }
    }

    public void addSchemaAddedListener(SchemaAddedListener listener) {
        // Keeps each listener at most once, so adding it twice still gives one notification per
        // schema.
        if(!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeSchemaAddedListener(SchemaAddedListener listener) {
        if(listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    /**
     * Unlike a button click, this path does not call fireSchemaAdded; the definitions go back only
     * to the caller.
     */
    public SchemaSourceDefinition[] addSchemas(File[] files) {
        return m_controller.addSchemas(files);
    }
}
