/*
 * Defines the saved, editable network virtualisation environment task. It keeps one properties
 * object, which it shares by reference with every runtime action it appends at compile time and
 * with the editor panel, and it hands saving and restoring to that object. The technical
 * description comes from the configured provider's action. A fixed message segment replaces it
 * when the step is unconfigured or the action type is unknown to the provider.
 */
package com.talnoro.ghTester.environment.tasks.nv;

import com.talnoro.config.Config;
import com.talnoro.ghTester.engine.Action;
import com.talnoro.ghTester.engine.Node;
import com.talnoro.ghTester.gui.CompileContext;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.EnvironmentTaskActionDefinition;
import com.talnoro.ghTester.gui.ResourceDeserialisationContext;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;

public final class NetworkVirtualisationActionDefinition extends EnvironmentTaskActionDefinition {
    private static final long                               serialVersionUID = 1L;
    /**
     * Type key returned by getType, identifying this kind of definition.
     */
    public static final String                              DEFINITION_TYPE = "network_virtualisation_action";
    private static final String                             VERSION = "1.0";
    /**
     * Created empty in the constructor and never replaced, so the action, the editor and
     * persistence all work on this one object.
     */
    private final        NetworkVirtualisationActionProperties properties;

    public NetworkVirtualisationActionDefinition(final Project project) {
        super(project);
        properties = new NetworkVirtualisationActionProperties();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public EditableResource create(final Project project) {
        // The new definition starts with empty properties and copies nothing from this instance.
        return new NetworkVirtualisationActionDefinition(project);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getType() {
        return DEFINITION_TYPE;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getVersion() {
        return VERSION;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getLogType() {
        return "networkVirtualisation";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getDisplayDescription() {
        return GHMessages.NetworkVirtualisationActionDefinition_displayDescription;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getDisplayType() {
        return GHMessages.NetworkVirtualisationActionDefinition_displayType;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getNewItemText() {
        return GHMessages.NetworkVirtualisationActionDefinition_newItemText;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getIconURL() {
        return "com/talnoro/ghTester/images/network_virtualisation.png";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getXSLFilename() {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean appendDefinitionActions(final Node<Action> parent, final CompileContext context) {
        // Adds exactly one action node, which holds a reference to the live properties rather than
        // a snapshot.
        parent.addNode(new NetworkVirtualisationAction(this, properties));
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveActionState(final Config config) {
        // All step state goes through the properties, so the saved form is decided there.
        properties.saveState(config);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void restoreActionState(final Config config, final ResourceDeserialisationContext context) {
        properties.restoreState(config);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean hasResourceViewer() {
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public NetworkVirtualisationActionEditor getResourceViewer() {
        return new NetworkVirtualisationActionEditor(this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String generateTechnicalDescription() {
        final NetworkVirtualisationProvider provider = properties.getProvider();
        final Config actionConfig = properties.getActionConfig();
        // Both values are required: a provider with an action type but no saved action config
        // still counts as unconfigured.
        if (provider == null || actionConfig == null) {
            return GHMessages.NetworkVirtualisationActionDefinition_unconfiguredNameSegment;
        } else {
            NetworkVirtualisationProviderAction action;
            try {
                action = provider.getAction(properties.getActionType());
            } catch (final UnknownNetworkVirtualisationProviderActionException e) {
                // The provider no longer offers the stored type, for example after a saved step is
                // restored under a provider that dropped that action.
                return GHMessages.NetworkVirtualisationActionDefinition_unkownProviderNameSegment;
            }
            // A single space is put in front of the action's description, so "X" becomes " X".
            return new StringBuilder()
                           .append(" ")
                           .append(action.generateDescription(this))
                           .toString();
        }
    }
    
    public NetworkVirtualisationActionProperties getProperties() {
        return properties;
    }
}
