/*
 * Defines a test action that runs a command, keeping its settings in one RunCommandProperties
 * object that is created on first use. Tags, compilation into a RunCommandAction, saving,
 * restoring and the technical description all read that object through getRunCommandProperties, so
 * they share one instance. The editor is a RunCommandActionEditor built around this definition,
 * and the action reports both a start and an end timing point.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.a3.a3utils.MessageActionUtils;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.config.Config;
import com.talnoro.ghTester.engine.Action;
import com.talnoro.ghTester.engine.Node;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.runtime.actions.RunCommandAction;
import com.talnoro.utils.net.IDNUtils;

import org.apache.commons.lang.StringUtils;

public class RunCommandActionDefinition extends ActionDefinition {
    private static final long serialVersionUID = -7343806163444160218L;
    private static final String VERSION = "1.0";
    /**
     * Returned by getType; it is public so other code can name this definition type.
     */
    public static final String DEFINITION_TYPE = "run_command_action";

    private RunCommandProperties m_runCommandProperties;

    public RunCommandActionDefinition(Project project) {
        super(project);
    }

    @Override
    public String getXSLFilename() {
        return "runCommand.xsl";
    }

    @Override
    public String getLogType() {
        return "runCommand";
    }

    @Override
    public String getType() {
        return DEFINITION_TYPE;
    }

    /**
     * Returns a new, blank definition for the given project; no settings are copied from this one.
     */
    @Override
    public EditableResource create(Project project) {
        return new RunCommandActionDefinition(project);
    }

    @Override
    public String getIconURL() {
        return "com/talnoro/ghTester/images/cmdline16.gif";
    }

    @Override
    public RunCommandActionEditor getResourceViewer() {
        return new RunCommandActionEditor(this);
    }

    @Override
    public boolean hasResourceViewer() {
        return true;
    }

    @Override
    public String getVersion() {
        return VERSION;
    }

    @Override
    public String getDisplayType() {
        return GHMessages.RunCommandActionDefinition_runCommand;
    }

    @Override
    public String getNewItemText() {
        return GHMessages.RunCommandActionDefinition_runCommandNewText;
    }

    @Override
    public String getDisplayDescription() {
        return GHMessages.RunCommandActionDefinition_specifyCommand;
    }

    /**
     * Only the message field node held in the properties contributes tags, and includeStoreActions
     * is passed on unchanged.
     */
    @Override
    public String[] getTags(boolean includeStoreActions) {
        return MessageActionUtils.getTags(includeStoreActions, new MessageFieldNode[] { getRunCommandProperties().getMessage() });
    }

    @Override
    public String[] getStoreTags() {
        return MessageActionUtils.getStoreTags(new MessageFieldNode[] { getRunCommandProperties().getMessage() });
    }

    /**
     * Adds a single RunCommandAction that is given the same properties object this definition
     * holds, and reports that an action was added.
     */
    @Override
    protected boolean appendDefinitionActions(Node<Action> parent, CompileContext cxt) {
        parent.addNode(new RunCommandAction(this, getRunCommandProperties()));
        return true;
    }

    /**
     * Lazy creation means callers never see null. The defaults are an empty command, EndOf.Test
     * and three separate default field action groups.
     */
    public RunCommandProperties getRunCommandProperties() {
        if (m_runCommandProperties == null) {
            m_runCommandProperties = new RunCommandProperties("", false,
                    RunCommandAction.EndOf.Test,
                    true,
                    RunCommandProperties.getDefaultFieldActionGroup(),
                    RunCommandProperties.getDefaultFieldActionGroup(),
                    RunCommandProperties.getDefaultFieldActionGroup());

        }
        return m_runCommandProperties;
    }

    @Override
    public boolean hasStartTimingPoint() {
        return true;
    }

    @Override
    public boolean hasEndTimingPoint() {
        return true;
    }

    @Override
    protected void saveActionState(Config config) {
        getRunCommandProperties().save(config);
    }

    /**
     * Loads into the lazily created properties, so restoring works even before anything else has
     * touched them; the deserialisation context is not used.
     */
    @Override
    protected void restoreActionState(Config config, ResourceDeserialisationContext context) {
        getRunCommandProperties().load(config);
    }

    /**
     * Gives a one-line summary of the command. For example, user "u", host "h" and command
     * "ls\n-l" give ` as u on h: "ls -l"` with a leading space. A blank host leaves out the user
     * and host part. An empty or null command returns the no-command message.
     */
    @Override
    public String generateTechnicalDescription() {
        String command = getRunCommandProperties().getCommand();
        if ( StringUtils.isNotEmpty(command)) {
            RemoteConnectionParameters params = getRunCommandProperties().getRemoteConnectionParameters();
            final StringBuilder sb = new StringBuilder();
            if (!params.getHost().trim().equals("")){
                sb.append(" as ");
                sb.append(params.getUser());
                sb.append(" on ");
                // The host is passed through IDNUtils.decodeHost before it is shown.
                sb.append(IDNUtils.decodeHost(params.getHost()));
                sb.append(": ");
            }
            sb.append('"');
            // Newlines are replaced with spaces so the description stays on one line.
            sb.append(command.replace("\n", " "));
            sb.append('"');
            return sb.toString();
        } else {
            return GHMessages.RunCommandActionDefinition_noCommandDefined;
        }
    }
}
