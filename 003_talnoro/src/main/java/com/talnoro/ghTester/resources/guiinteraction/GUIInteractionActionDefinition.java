/*
 * Defines the GUI interaction action, which hands compilation, saving and technical description to
 * a pluggable GUI integration reached through its properties object. The constructor starts with
 * the factory's default integration. restoreActionState rebuilds the properties from the
 * integration type stored in the "integration" child of the config and uses the TestDrive
 * integration when that child is absent. Every delegating method dereferences m_properties, so it
 * must be set before they run. The action cannot be created by users, is allowed in the default
 * containers except ENV_TASK, and opens in GUIInteractionActionEditor.
 */
package com.talnoro.ghTester.resources.guiinteraction;

import com.talnoro.config.Config;
import com.talnoro.ghTester.engine.Action;
import com.talnoro.ghTester.engine.Node;
import com.talnoro.ghTester.gui.ActionDefinition;
import com.talnoro.ghTester.gui.ActionDefinitionContainer;
import com.talnoro.ghTester.gui.CompileContext;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.ResourceDeserialisationContext;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class GUIInteractionActionDefinition extends ActionDefinition {

    public static final String DEFINITION_TYPE = "gui_interation_action";
    private static final String ICON = "com/talnoro/ghTester/images/guiinteration.png";

    /**
     * Holds the integration-specific settings and, through getIntegration, the integration itself;
     * the whole object is replaced whenever the integration changes or state is restored.
     */
    private GUIInteractionActionProperties m_properties = null;

    private static final Set<ActionDefinitionContainer> CUSTOM_CONTAINERS;
    static {
        // Copies the shared default set before removing ENV_TASK, so the defaults themselves stay
        // untouched; the result is wrapped as unmodifiable.
        Set<ActionDefinitionContainer> containers = new HashSet<ActionDefinitionContainer>(ActionDefinition.DEFAULT_CONTAINERS);
        containers.remove(ActionDefinitionContainer.ENV_TASK);

        CUSTOM_CONTAINERS = Collections.unmodifiableSet(containers);
    }

    @Override
    public boolean isUserCreatable() {
        return false;
    }

    public GUIInteractionActionDefinition(Project project) {
        super(project);
        // The default is the second configured integration when at least two are available, and
        // otherwise the null integration.
        setCurrentIntegration(GUIIntegrationFactory.getDefaultIntegration(project));
    }

    @Override
    public Set<ActionDefinitionContainer> getSupportedContainers() {
        return CUSTOM_CONTAINERS;
    }

    public void setCurrentIntegration(AbstractGUIIntegration integration) {
        // Discards any earlier settings; the new properties start from the integration's own
        // defaults.
        m_properties = integration.createProperties();
    }

    public GUIInteractionActionProperties getProperties() {
        return m_properties;
    }

    @Override
    protected boolean appendDefinitionActions(Node<Action> root, CompileContext context) {
        return m_properties.getIntegration().appendActions(this, root, context);
    }

    @Override
    protected void saveActionState(Config config) {
        m_properties.saveState(config);
    }

    @Override
    protected void restoreActionState(Config config, ResourceDeserialisationContext context) {
        AbstractGUIIntegration integration = null;

        // A config with no integration child is loaded with the TestDrive integration through
        // createBackwardsCompatible.
        Config c = config.getChild("integration");
        if(c == null) {
            integration = GUIIntegrationFactory.createBackwardsCompatible(getProject());
        } else {
            String type = c.getString("type", (String) null);
            // createIntegration throws IllegalArgumentException for a null type or an unknown
            // type; this is logged and the method returns, leaving m_properties unchanged.
            try {
                integration = GUIIntegrationFactory.createIntegration(getProject(), type);
            } catch(IllegalArgumentException e) {
                Logger.getLogger(GUIInteractionActionDefinition.class.getName()).log(Level.SEVERE,
                        "Failed to load GUIInteraction integration.", e);
                return;
            }
        }

        // New properties are created for the chosen integration and then filled from the whole
        // config, not just from the integration child.
        m_properties = integration.createProperties();
        m_properties.restoreState(config);
    }

    @Override
    public String getDisplayType() {
        return GHMessages.GUIInteractionActionDefinition_guiInteraction;
    }

    @Override
    public String getNewItemText() {
        return GHMessages.GUIInteractionActionDefinition_guiInteractionNewText;
    }

    @Override
    public String getIconURL() {
        return ICON;
    }

    @Override
    public String getXSLFilename() {
        return "guiInteraction.xsl";
    }

    @Override
    public String getLogType() {
        return "guiinteraction";
    }

    @Override
    public EditableResource create(Project aProject) {
        return new GUIInteractionActionDefinition(aProject);
    }

    @Override
    public String getType() {
        return DEFINITION_TYPE;
    }

    @Override
    public String getVersion() {
        return "1.0";
    }

    @Override
    public String generateTechnicalDescription() {
        // The integration builds the description from the current properties.
        return m_properties.getIntegration().generateTechnicalDescription(m_properties);
    }

    @Override
    public String getDisplayDescription() {
        return GHMessages.GUIInteractionActionDefinition_guiInteractionAction;
    }

    @Override
    public boolean hasResourceViewer() {
        return true;
    }

    @Override
    public GUIInteractionActionEditor getResourceViewer() {
        return new GUIInteractionActionEditor(this);
    }

    /**
     * Provides neither a start timing point nor an end timing point.
     */
    @Override
    public boolean hasStartTimingPoint() {
        return false;
    }

    @Override
    public boolean hasEndTimingPoint() {
        return false;
    }
}
