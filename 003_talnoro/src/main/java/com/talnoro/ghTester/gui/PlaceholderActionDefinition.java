package com.talnoro.ghTester.gui;

import com.talnoro.config.Config;
import com.talnoro.ghTester.engine.Action;
import com.talnoro.ghTester.engine.Node;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;

/**
 * A step that does nothing when run. It is also what a saved step becomes when no installed
 * plug-in provides its type: it then keeps the step's type, version and saved settings, and saves
 * them back unchanged, so the step survives until its plug-in is installed again.
 */
public class PlaceholderActionDefinition extends ActionDefinition {

    public static final String DEFINITION_TYPE = "placeholder_action";

    private static final String VERSION = "1.0";

    private String m_type = DEFINITION_TYPE;
    private String m_version = VERSION;
    /** The settings of a step of another type, as they were saved; null for a plain placeholder. */
    private Config m_savedSettings;

    public PlaceholderActionDefinition(Project project) {
        super(project);
    }

    @Override
    public void restoreState(Config config, ResourceDeserialisationContext context) {
        m_type = config.getString("type", DEFINITION_TYPE); //$NON-NLS-1$
        m_version = config.getString("version", VERSION); //$NON-NLS-1$
        super.restoreState(config, context);
    }

    @Override
    protected boolean appendDefinitionActions(Node<Action> parent, CompileContext context) {
        return true;
    }

    @Override
    protected void saveActionState(Config config) {
        if (m_savedSettings != null) {
            // Settings that the base class has just written win over the saved copies.
            for (String name : m_savedSettings.getParameters().keySet()) {
                if (!config.hasParameter(name)) {
                    config.set(name, m_savedSettings.getString(name));
                }
            }
            for (Config child : m_savedSettings.getChildren()) {
                config.addChild(child.clone());
            }
        }
    }

    @Override
    protected void restoreActionState(Config config, ResourceDeserialisationContext context) {
        m_savedSettings = DEFINITION_TYPE.equals(m_type) ? null : config.clone();
    }

    @Override
    public String getType() {
        return m_type;
    }

    @Override
    public String getVersion() {
        return m_version;
    }

    @Override
    public EditableResource create(Project project) {
        return new PlaceholderActionDefinition(project);
    }

    @Override
    public String getDisplayDescription() {
        return GHMessages.PlaceholderActionDefinition_description;
    }

    @Override
    public String getDisplayType() {
        return GHMessages.PlaceholderActionDefinition_placeholder;
    }

    @Override
    public String getNewItemText() {
        return GHMessages.PlaceholderActionDefinition_placeholder;
    }

    @Override
    public String getIconURL() {
        return "com/talnoro/ghTester/images/empty.png"; //$NON-NLS-1$
    }

    @Override
    public String generateTechnicalDescription() {
        return DEFINITION_TYPE.equals(m_type) ? getBusinessDescription() : m_type;
    }

    @Override
    public String getXSLFilename() {
        return null;
    }

    @Override
    public String getLogType() {
        return null;
    }

    @Override
    public boolean hasResourceViewer() {
        return false;
    }

    @Override
    public ActionEditor<PlaceholderActionDefinition> getResourceViewer() {
        return null;
    }
}
