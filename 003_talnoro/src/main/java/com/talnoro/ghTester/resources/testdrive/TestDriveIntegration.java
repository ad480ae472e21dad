/*
 * Plugs TestDrive into the GUI interaction framework by supplying the property object, editor and
 * runtime action for a TestDrive step, and by building its summary text. Saving and restoring hand
 * the Config straight to the properties object, which manages its own child entries. Availability
 * depends only on a system property that names a path that exists.
 */
package com.talnoro.ghTester.resources.testdrive;

import com.talnoro.config.Config;
import com.talnoro.ghTester.engine.Action;
import com.talnoro.ghTester.engine.Node;
import com.talnoro.ghTester.gui.CompileContext;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.resources.gui.testdrive.TestDriveIntegrationEditor;
import com.talnoro.ghTester.resources.guiinteraction.AbstractGUIIntegration;
import com.talnoro.ghTester.resources.guiinteraction.AbstractGUIIntegrationEditor;
import com.talnoro.ghTester.resources.guiinteraction.GUIInteractionActionDefinition;
import com.talnoro.ghTester.resources.guiinteraction.GUIInteractionActionProperties;
import com.talnoro.ghTester.runtime.actions.TestDriveAction;
import com.talnoro.tags.TagFrameProvider;

import java.io.File;
import java.text.MessageFormat;

/**
 * Integrates test drive with gh tester
 */
public class TestDriveIntegration extends AbstractGUIIntegration {

    public static final String INTEGRATION_TYPE = "TestDrive"; //$NON-NLS-1$

    /**
     * Create a new TestDrive integration
     */
    public TestDriveIntegration(Project project) {
        super(project);
    }

    @Override
    public boolean appendActions(GUIInteractionActionDefinition definition, Node<Action> parent, CompileContext context) {
        // Compiling adds one TestDriveAction under the parent and always reports success.
        parent.addNode( new TestDriveAction(definition, getProject()) );
        return true;
    }


    @Override
    public void saveActionState(Config config, GUIInteractionActionProperties properties) {
        properties.saveState(config);
    }

    @Override
    public void restoreActionState(Config config,
        GUIInteractionActionProperties properties) {
        properties.restoreState(config);
    }

    @Override
    public String generateTechnicalDescription(GUIInteractionActionProperties properties) {
        // The cast assumes the properties came from createProperties; any other subclass throws
        // ClassCastException.
        TestDriveActionProperties props = (TestDriveActionProperties)properties;
        ScriptIdentifier script = props.getScript();
        final String description;
        // A missing script, or a script with no name, yields the fixed no-script message instead
        // of a formatted one.
        if (script == null || script.getScriptName() == null) {
            description = GHMessages.TestDriveIntegration_noScript;
        } else {
            // The connection must be non-null here, because its name fills the second placeholder;
            // after restoreState it always is.
            description = MessageFormat.format(GHMessages.TestDriveIntegration_runFrom, script.getFullName(), props.getConnection().getName());
        }

        return description;
    }

    @Override
    public TestDriveActionProperties createProperties() {
        return new TestDriveActionProperties(this);
    }

    @Override
    public boolean isAvailable() {
        try {
            // If the property is unset, TestDrive is treated as not installed.
            String path = System.getProperty("greenhat.testdrive.path"); //$NON-NLS-1$
            if (path == null) {
                return false;
            }
            File file = new File(path);
            return file.exists();
        } catch (Throwable t) {
            return false;
        }
    }

    @Override
    public AbstractGUIIntegrationEditor getIntegrationEditor(
        GUIInteractionActionDefinition definition,
        GUIInteractionActionProperties properties, TagFrameProvider tagFrameProvider) {
        // tagFrameProvider is not passed on; the editor receives only the project, the definition
        // and the properties.
        return new TestDriveIntegrationEditor(getProject(), definition, properties);
    }

    @Override
    public AbstractGUIIntegration createIntegration(Project project) {
        // Creates a separate integration bound to the given project.
        return new TestDriveIntegration(project);
    }

    @Override
    public String getIntegrationType() {
        return INTEGRATION_TYPE;
    }

    @Override
    public String getDisplayName() {
        return GHMessages.TestDriveIntegration_testDrive;
    }

}
