package com.talnoro.ghTester.tests.actions.model;

import com.talnoro.a3.plugins.ServiceReference;
import com.talnoro.a3.plugins.ServiceRegistry;
import com.talnoro.ghTester.component.ui.transfer.ActionDefinitionTransferable;
import com.talnoro.ghTester.gui.ActionDefinition;
import com.talnoro.ghTester.gui.ActionDefinitionContainer;
import com.talnoro.ghTester.gui.TransferableFactory;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.tests.actions.extensions.TestActionTemplatePlugin;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Enum singleton. The static block below runs only after INSTANCE has been constructed, so
 * getInstance() is already usable there.
 */
public enum ActionDefinitionRegistry {
    INSTANCE;

    public static ActionDefinitionRegistry getInstance() {
        return INSTANCE;
    }

    /** This extension will return all action extensions */
    public static final String ALL_ACTION_EXTENSION = "all_actions";

    /** This extension contains actions that should not appear in the list of add-able actions */
    public static final String HIDDEN_ACTION_EXTENSION = "Hidden Actions";

    private final Map<String, ActionDefinition> m_actionDefinitionFactories;

    private final ActionDefinitionTransferable m_actionDefinitionTransferableFactory;

    static {
        // Get all the action definitions declared.
        for (ServiceReference<TestActionTemplatePlugin> a3extension : ServiceRegistry.getServiceReferences(TestActionTemplatePlugin.EXTENSION_POINT_ID)) {
            // Each extension is loaded in its own try, so one failing plug-in does not stop the
            // rest from registering.
            try {
                TestActionTemplatePlugin extension = a3extension.getService();
                getInstance().registerActionDefinitionFactory(extension.getActionTemplate());
            } catch (final NoClassDefFoundError e) {
                Logger.getLogger(ActionDefinitionRegistry.class.getName()).log(Level.INFO, "Plug-in unable to load External Resource extension for " + a3extension.getUniqueIdentifier()+" as missing JARs");
            } catch (final Exception ex) {
                Logger.getLogger(ActionDefinitionRegistry.class.getName()).log(Level.INFO, "Unable to load the " + a3extension.getUniqueIdentifier() + " extension: " + ex.getMessage());
            }
        }
    }

    private ActionDefinitionRegistry() {
        m_actionDefinitionFactories = new HashMap<String, ActionDefinition>();
        // The empty transferable is registered with TransferableFactory for as long as the
        // registry lives. dispose() unregisters it but keeps every registered definition.
        m_actionDefinitionTransferableFactory = new ActionDefinitionTransferable(new ActionDefinition[]{}, null, null);

        // allow transferability
        TransferableFactory factory = TransferableFactory.getInstance();
        factory.register(m_actionDefinitionTransferableFactory);
    }

    public void registerActionDefinitionFactory(ActionDefinition template) {
        // Definitions are keyed by getType(). A later template with the same type replaces the
        // earlier one.
        m_actionDefinitionFactories.put(template.getType(), template);
    }

    public void dispose() {
        TransferableFactory factory = TransferableFactory.getInstance();
        factory.unregister(m_actionDefinitionTransferableFactory);
    }

    public Iterable<String> getActionDefinitionTypes() {
        // This is the map's live key set, not a copy, so later registrations show up in it.
        return m_actionDefinitionFactories.keySet();
    }

    /**
     * @param container The graph container to return supported actions for
     * @return An unmodifiable list of the action types supported by this graph container
     */
    public Iterable<String> getActionDefinitionTypes(ActionDefinitionContainer container) {
        Set<String> types = new HashSet<String>();
        for (Map.Entry<String, ActionDefinition> entry : m_actionDefinitionFactories.entrySet()) {
            // A type is included only if its definition lists this exact container among its
            // supported containers.
            if (entry.getValue().getSupportedContainers().contains(container)) {
                types.add(entry.getKey());
            }
        }
        return Collections.unmodifiableSet(types);
    }


    public ActionDefinition getFactory(String type) {
        return m_actionDefinitionFactories.get(type);
    }

    /**
     * Returns the ActionDefinitions Type Ids whose created actions are instances of the given class
     *
     * @param project
     *            The project used to create each action.
     * @param implementedClass
     *            The class that an {@link ActionDefinition} Must implement to be in the list.
     * @return The action defintions that implement the class.
     */
    public Set<String> getActionDefinitionTypesThatImplement(final Project project, final Class<?> implementedClass) {
        // This builds a new action for every registered type just to test its class, so the cost
        // grows with the number of types.
        Set<String> types = new HashSet<String>();
        for (final String type : ActionDefinitionRegistry.getInstance().getActionDefinitionTypes()) {
            // getFactory cannot return null here, because every type comes from the map's own
            // keys.
            if (implementedClass.isInstance(ActionDefinitionRegistry.getInstance().getFactory(type).create(project))) {
                types.add(type);
            }
        }

        return Collections.unmodifiableSet(types);
    }

}
