/*
 * Defines an agent as a project resource whose only state is one AgentProperties object, which
 * also acts as its own descriptor and factory. Saving and restoring pass the config node straight
 * to those properties. AgentEditor edits the definition and writes the edited properties back
 * through setProperties. The list label is built from the host and port, with placeholder text for
 * either one when it is missing.
 */
package com.talnoro.ghTester.performance.agent;

import com.talnoro.config.Config;
import com.talnoro.ghTester.gui.AbstractEditableResource;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.EditableResourceDescriptor;
import com.talnoro.ghTester.gui.ResourceDeserialisationContext;
import com.talnoro.ghTester.gui.resourceviewer.ResourceViewer;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;

public class AgentDefinition extends AbstractEditableResource implements EditableResourceDescriptor {
    public static final String ENGINE_ICON_PATH = "com/talnoro/ghTester/images/RIT_16.png";

    public static final String ENGINE_TYPE = "enginetype";

    public static final String ENGINE_DEFAULT = "default";

    public static final String TEMPLATE_TYPE = "agent_action";

    private final static String VERSION = "1.0";

    /**
     * Starts as an empty properties object, so a new definition can be saved and described before
     * it is edited.
     */
    private AgentProperties m_props = new AgentProperties();

    // - - - - - - - - - - - - Constructors - - - - - - - - - - - - - - -

    public AgentDefinition(Project project) {
        super(project);
    }

    // - - - - - - - - - - - - - Life cycle - - - - - - - - - - - - - - - - -

    @Override
    public boolean hasResourceViewer() {
        return true;
    }

    @Override
    public ResourceViewer getResourceViewer() {
        // Builds a new editor on each call, and the editor reads the current properties when it is
        // created.
        return new AgentEditor(this);
    }

    // - - - - - - - - - - - - - - - - Properties - - - - - - - - - - - - - - -

    public AgentProperties getProperties() {
        return m_props;
    }

    public void setProperties(AgentProperties props) {
        // Replaces the reference rather than copying values, so a properties object fetched
        // earlier no longer reflects this definition.
        m_props = props;
    }

    // - - - - - - - - - - - - - - - - Serialisation - - - - - - - - - - - - - - -

    @Override
    public void saveResourceState(Config resourceNode) {
        m_props.saveState(resourceNode);
    }

    @Override
    public void restoreResourceState(Config resourceNode, ResourceDeserialisationContext context) {
        m_props.restoreState(resourceNode);
    }

    // - - - - - - - - - - - - - - - EditableResourceDescriptor implementation - - - - - - - - - - - - - -

    @Override
    public EditableResource create(Project project) {
        // Factory method: the new definition gets fresh empty properties and shares no state with
        // this one.
        return new AgentDefinition(project);
    }

    @Override
    public String getType() {
        return TEMPLATE_TYPE;
    }

    @Override
    public String getVersion() {
        return VERSION;
    }

    @Override
    public String getDisplayDescription() {
        String host = m_props.getHost();

        // Null and empty both count as missing; a host of only spaces is kept as it is.
        if (host == null || host.equals("")) { //$NON-NLS-1$
            host = GHMessages.AgentDefinition_noHostDefined;
        }

        String port = m_props.getPort();

        if (port == null || port.equals("")) { //$NON-NLS-1$
            port = GHMessages.AgentDefinition_noPortDefined;
        }

        // With host "h1" and an empty port, this gives the prefix message, then "h1:", then the
        // no-port message, then "]".
        return GHMessages.AgentDefinition_9 + host + ":" + port + ']';  //$NON-NLS-1$
    }

}
