package com.talnoro.ghTester.resources.guiinteraction;

import com.talnoro.config.Config;
import com.talnoro.ghTester.engine.Action;
import com.talnoro.ghTester.engine.Node;
import com.talnoro.ghTester.gui.CompileContext;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.tags.TagFrameProvider;

/**
 * Base for one GUI tool integration. The factory keeps one instance per type and calls
 * createIntegration on it to make new ones.
 */
public abstract class AbstractGUIIntegration {

    private final Project m_project;

    public AbstractGUIIntegration(Project project) {
        m_project = project;
    }

    public Project getProject() {
        return m_project;
    }
    /**
     * Determines if this integration is available in the current environment.
     * @return <code>true</code> if this integration is available or <code>false</code> otherwise.
     * This is used to filter integrations that aren't available in the current environment.
     */
    public abstract boolean isAvailable();

    public abstract String getDisplayName();

    /**
     * GUIIntegrationFactory.createIntegration matches this with equals, so each integration needs
     * a distinct type.
     */
    public abstract String getIntegrationType();

    /**
     * The result is returned as the owning definition's appendDefinitionActions result.
     */
    public abstract boolean appendActions(GUIInteractionActionDefinition src, Node<Action> root, CompileContext context);

    public abstract void saveActionState(Config config, GUIInteractionActionProperties properties);
    public abstract void restoreActionState(Config config, GUIInteractionActionProperties properties);
    public abstract GUIInteractionActionProperties createProperties();
    public abstract String generateTechnicalDescription(GUIInteractionActionProperties properties);
    public abstract AbstractGUIIntegrationEditor getIntegrationEditor(GUIInteractionActionDefinition definition, GUIInteractionActionProperties props, TagFrameProvider tagFrameProvider);
    /**
     * Returns a new instance bound to the given project.
     */
    public abstract AbstractGUIIntegration createIntegration(Project project);
}
