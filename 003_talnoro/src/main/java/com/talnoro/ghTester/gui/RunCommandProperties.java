/*
 * Holds the settings for running a command: the command text, kill and wait options, encoding,
 * timeout, remote connection parameters, the user to run as, and three field action groups for
 * standard output, standard error and exit code. getMessage builds a schema-based message node
 * whose first three children carry those groups, and setMessage reads them back from the same
 * child positions. save writes every setting into a Config under fixed keys and named children,
 * and load reads them back with defaults. When no exit-code group child exists, load calls
 * migrate, which turns the legacy exitCode, checkExitCode and exitTag keys into an equality action
 * and a copy-store action.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.ValidationMessageFieldNode;
import com.talnoro.config.Config;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionGroup;
import com.talnoro.fieldactions.store.StoreAction;
import com.talnoro.fieldactions.store.copy.CopyStoreAction;
import com.talnoro.fieldactions.validate.equality.EqualityAction;
import com.talnoro.ghTester.gui.ExecutionUser.ExecutionUserMethod;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.runtime.actions.RunCommandAction.EndOf;
import com.talnoro.ghTester.runtime.actions.RunCommandSchemaSource;
import com.talnoro.schema.StaticSchemaProvider;
import com.talnoro.schema.mapping.MessageFieldNodeSettings;
import com.talnoro.schema.mapping.MessageSchemaApplicator;
import com.talnoro.type.NativeTypes;
import com.talnoro.utils.throwable.GHException;

import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.Arrays;

import org.apache.commons.lang.StringUtils;

public class RunCommandProperties {

    /**
     * Key for the standard error group child; the standard output group uses the literal
     * "fieldActionGroup" in both save and load, so those two literals must stay equal.
     */
    private static final String STD_ERR_FIELD_ACTION_GROUP = "stdErrFieldActionGroup";

    private static final String COMMAND = "command";

    private static final String KILL_PROCESS = "killProcess";

    private static final String WAIT_UNTIL_COMPLETE = "waitUntilComplete";

    /**
     * This key, EXIT_CODE and EXIT_TAG are only read by migrate and are never written by save.
     */
    private static final String CHECK_EXIT_CODE = "checkExitCode";

    private static final String EXIT_CODE = "exitCode";

    private static final String EXIT_TAG = "exitTag";

    /**
     * Holds the EndOf value as written by toString and parsed back by EndOf.of.
     */
    private static final String KILL_PROCESS_AFTER = "killAfter";

    private static final String EXIT_CODE_FIELD_ACTION_GROUP = "exitCodeFieldActionGroup";

    private static final String REMOTE_PARAMETERS_CONFIG = "remote";

    private static final String EXECUTION_USER_CONFIG = "executeUser";

    private static final String EXECUTION_USER_ENABLED_VALUE = "enabled";

    private static final String EXECUTION_USER_METHOD_VALUE = "method";

    private static final String EXECUTION_USER_REF_CONFIG = "resourceReference";

    private static final String EXECUTION_USER_SUDO_VALUE = "sudo";

    private static final String ENCODING = "encoding";

    private static final String TIMEOUT = "timeout";

    private RemoteConnectionParameters m_remoteConnectionParameters;

    private String m_command;

    /**
     * Builds a new group on each call, holding one EqualityAction constructed with false, so
     * callers never share an instance.
     */
    public static FieldActionGroup getDefaultFieldActionGroup() {
        return new FieldActionGroup(Arrays.<FieldAction> asList(new EqualityAction(false)));
    }

    /**
     * While null, save omits the killAfter key, and load then falls back to EndOf.Test.
     */
    private EndOf m_killProcessAtEndOf = null;

    private boolean m_wait = true;

    private boolean m_kill = false;

    private FieldActionGroup m_stdOutFieldActionGroup;

    private FieldActionGroup m_stdErrFieldActionGroup;

    private FieldActionGroup m_exitCodeFieldActionGroup;

    /**
     * setEncoding ignores null or blank input, so this field stays non-blank unless it is assigned
     * directly.
     */
    private String m_encoding = StandardCharsets.UTF_8.name();

    /**
     * Kept as the raw string; nothing in this class parses it.
     */
    private String m_timeout = "";

    /**
     * setExecutionUser and load both replace null with a default ExecutionUser, so save can call
     * methods on it without a null check.
     */
    private ExecutionUser m_executionUser = new ExecutionUser();

    public RunCommandProperties(final String command, final boolean isKill,
            final EndOf killAtEndOf, final boolean isWait, final FieldActionGroup stdOutActions, final FieldActionGroup stdErrActions,
            final FieldActionGroup exitCodeActions) {
        setCommand(command);
        setKillProcess(isKill);
        setKillProcessAtEndOf(killAtEndOf);
        setWaitForCommandToFinish(isWait);
        setStdOutFieldActionGroup(stdOutActions);
        setStdErrFieldActionGroup(stdErrActions);
        setExitCodeFieldActionGroup(exitCodeActions);
        // Every instance starts with fresh remote parameters; load replaces them only when a
        // "remote" child exists.
        setRemoteConnectionParameters(RemoteConnectionParameters.create());
    }

    private FieldActionGroup getExitCodeFieldActionGroup() {
        return m_exitCodeFieldActionGroup;
    }

    private void setExitCodeFieldActionGroup(FieldActionGroup exitCodeFieldActionGroup) {
        m_exitCodeFieldActionGroup = exitCodeFieldActionGroup;
    }

    public void setRemoteConnectionParameters(final RemoteConnectionParameters params) {
        m_remoteConnectionParameters = params;
    }

    public RemoteConnectionParameters getRemoteConnectionParameters() {
        return m_remoteConnectionParameters;
    }

    public String getCommand() {
        return m_command;
    }

    public void setCommand(String command) {
        m_command = command;
    }

    public EndOf getKillProcessAtEndOf() {
        return m_killProcessAtEndOf;
    }

    public void setKillProcessAtEndOf(final EndOf killProcessAtEndOf) {
        m_killProcessAtEndOf = killProcessAtEndOf;
    }

    public boolean isWaitForCommandToFinish() {
        return m_wait;
    }

    public void setWaitForCommandToFinish(final boolean waitForCommandToFinish) {
        m_wait = waitForCommandToFinish;
    }

    public String getTimeout() {
        return m_timeout;
    }

    /**
     * Callers must use this spelling, setTimout, which load also uses.
     */
    public void setTimout(final String time) {
        m_timeout = time;
    }

    public ExecutionUser getExecutionUser() {
        return m_executionUser;
    }

    public void setExecutionUser(ExecutionUser executionUser) {
        // A null argument becomes a default ExecutionUser.
        if(executionUser == null) {
            executionUser = new ExecutionUser();
        }

        m_executionUser = executionUser;
    }

    private FieldActionGroup getStdErrFieldActionGroup() {
        return m_stdErrFieldActionGroup;
    }

    private FieldActionGroup getStdOutFieldActionGroup() {
        return m_stdOutFieldActionGroup;
    }

    public void setStdErrFieldActionGroup(final FieldActionGroup stdErrFieldActionGroup) {
        m_stdErrFieldActionGroup = stdErrFieldActionGroup;
    }

    public void setStdOutFieldActionGroup(final FieldActionGroup stdOutFieldActionGroup) {
        m_stdOutFieldActionGroup = stdOutFieldActionGroup;
    }

    public MessageFieldNode getMessage() {
        final MessageFieldNode node = new ValidationMessageFieldNode("", NativeTypes.MESSAGE.getInstance());
        try {
            // Applying the schema creates the child fields; if it throws, the stack trace is
            // printed and the child lookups below still run.
            MessageSchemaApplicator.apply(node, StaticSchemaProvider.getSchemaProvider(),
                    RunCommandSchemaSource.SCHEMA_TYPE.text(), "", MessageFieldNodeSettings.NONE, false);
        } catch (final GHException exception) {
            exception.printStackTrace();
        }
        // Positions 0, 1 and 2 hold the standard output, standard error and exit code groups;
        // setMessage reads the same positions, so the two methods must change together.
        node.getChild(0).setFieldActionGroup(getStdOutFieldActionGroup());
        node.getChild(1).setFieldActionGroup(getStdErrFieldActionGroup());
        node.getChild(2).setFieldActionGroup(getExitCodeFieldActionGroup());

        return node.cloneNode();
    }

    /**
     * Takes the three groups by child position, in the order getMessage sets them.
     */
    public void setMessage(final MessageFieldNode node) {
        setStdOutFieldActionGroup(node.getChild(0).getFieldActionGroup());
        setStdErrFieldActionGroup(node.getChild(1).getFieldActionGroup());
        setExitCodeFieldActionGroup(node.getChild(2).getFieldActionGroup());

    }

    public boolean isKillProcess() {
        return m_kill;
    }

    public void setKillProcess(final boolean kill) {
        this.m_kill = kill;
    }

    public String getEncoding() {
        return m_encoding;
    }

    public void setEncoding(final String encoding) {
        // For example, setEncoding("  ") keeps the previous value, such as "UTF-8".
        if (encoding != null && !encoding.trim().isEmpty()) {
            m_encoding = encoding;
        }
    }

    public void save(final Config config) {
        config.set(COMMAND, getCommand());
        config.set(KILL_PROCESS, isKillProcess());

        // killAfter is written only when set; on load its absence means EndOf.Test.
        if (getKillProcessAtEndOf() != null) {
            config.set(KILL_PROCESS_AFTER, getKillProcessAtEndOf().toString());
        }

        config.set(WAIT_UNTIL_COMPLETE, isWaitForCommandToFinish());
        config.set(ENCODING, m_encoding);
        config.set(TIMEOUT, m_timeout);

        // Remote parameters go into their own child named "remote". m_remoteConnectionParameters
        // must be non-null here.
        final Config remoteConfig = config.createNew(REMOTE_PARAMETERS_CONFIG);
        m_remoteConnectionParameters.saveToConfig(remoteConfig);
        config.addChild(remoteConfig);

        // Each group becomes a named child, so all three groups must be non-null when save runs.
        // The constructor stores its arguments as given.
        config.addChild(saveFieldActionGroup(config, "fieldActionGroup", getStdOutFieldActionGroup()));
        config.addChild(saveFieldActionGroup(config, STD_ERR_FIELD_ACTION_GROUP, getStdErrFieldActionGroup()));
        config.addChild(saveFieldActionGroup(config, EXIT_CODE_FIELD_ACTION_GROUP, getExitCodeFieldActionGroup()));

        Config executeUser = config.createNew(EXECUTION_USER_CONFIG);
        executeUser.set(EXECUTION_USER_ENABLED_VALUE, m_executionUser.isEnabled());
        executeUser.set(EXECUTION_USER_METHOD_VALUE, m_executionUser.getMethod().toString());
        // The sudo key is written only when true; load defaults it to the legacy "SUDO" method
        // check, so a missing key reads as false unless the method value is "SUDO".
        if(m_executionUser.isSudo()) {
            executeUser.set(EXECUTION_USER_SUDO_VALUE, m_executionUser.isSudo());
        }
        // The identity child is written only when an identity exists; load sets the identity to
        // null when the child is absent.
        if (m_executionUser.getIdentity() != null) {
            Config rr = executeUser.createNew(EXECUTION_USER_REF_CONFIG);
            m_executionUser.getIdentity().saveState(rr);
            executeUser.addChild(rr);
        }
        config.addChild(executeUser);
    }

    /**
     * Creates an unnamed child through the factory config and then names it; the caller is
     * responsible for adding it to the parent.
     */
    private Config saveFieldActionGroup(final Config factory, final String name, final FieldActionGroup action) {
        final Config config = factory.createNew();
        action.saveState(config);
        config.setName(name);
        return config;

    }

    /**
     * Missing keys fall back to defaults: command "", kill false, wait true, encoding UTF-8,
     * timeout "". A missing standard output or standard error child leaves the current group
     * unchanged, while a missing exit-code child triggers migrate.
     */
    public void load(final Config config) {

        setCommand(config.getString(COMMAND, ""));
        setKillProcess(config.getBoolean(KILL_PROCESS, false));
        setKillProcessAtEndOf(EndOf.of(config.getString(KILL_PROCESS_AFTER, EndOf.Test.toString())));
        setWaitForCommandToFinish(config.getBoolean(WAIT_UNTIL_COMPLETE, true));
        setEncoding(config.getString(ENCODING, "UTF-8"));
        setTimout(config.getString(TIMEOUT, ""));

        final Config stdOutActionGroup = config.getChild("fieldActionGroup");
        if (stdOutActionGroup != null) {
            final FieldActionGroup group = new FieldActionGroup();
            group.restoreState(stdOutActionGroup);
            setStdOutFieldActionGroup(group);
        }

        final Config remote = config.getChild(REMOTE_PARAMETERS_CONFIG);
        if (remote != null) {
            m_remoteConnectionParameters = RemoteConnectionParameters.create(remote);
        }

        final Config stdErrActionGroup = config.getChild(STD_ERR_FIELD_ACTION_GROUP);
        if (stdErrActionGroup != null) {
            final FieldActionGroup group = new FieldActionGroup();
            group.restoreState(stdErrActionGroup);
            setStdErrFieldActionGroup(group);
        }

        // The exit-code group is the marker for the newer format; without it the legacy keys are
        // converted instead.
        final Config exitCodeActionGroup = config.getChild(EXIT_CODE_FIELD_ACTION_GROUP);
        if (exitCodeActionGroup != null) {
            final FieldActionGroup group = new FieldActionGroup();
            group.restoreState(exitCodeActionGroup);
            setExitCodeFieldActionGroup(group);
        } else {
            migrate(config);
        }

        final Config executeUser = config.getChild(EXECUTION_USER_CONFIG);
        if(executeUser == null) {
            m_executionUser = new ExecutionUser();
        } else {
            // Updates the existing ExecutionUser in place rather than replacing it, so other
            // holders of that object see the loaded values. The method defaults to SU when the key
            // is absent.
            m_executionUser.setEnabled(executeUser.getBoolean(EXECUTION_USER_ENABLED_VALUE, false));
            ExecutionUserMethod method = executeUser.getEnum(ExecutionUserMethod.class, EXECUTION_USER_METHOD_VALUE, ExecutionUserMethod.SU);
            m_executionUser.setMethod(method);

            //migrate from old location
            boolean migrateLegacySudoLocation = "SUDO".equals(executeUser.getString(EXECUTION_USER_METHOD_VALUE));
            if (migrateLegacySudoLocation) {
                //a legacy SUDO method becomes the sudo flag, with the execution user disabled
                m_executionUser.setEnabled(false);
            }
            // For example, a block with method "SUDO" and no sudo key loads as enabled false and
            // sudo true; an explicit sudo key takes precedence over the legacy default.
            m_executionUser.setSudo(executeUser.getBoolean(EXECUTION_USER_SUDO_VALUE, migrateLegacySudoLocation));

            Config rr = executeUser.getChild(EXECUTION_USER_REF_CONFIG);
            if (rr == null) {
                m_executionUser.setIdentity(null);
            } else {
                m_executionUser.setIdentity(ResourceReference.create(rr));
            }
        }
    }

    /**
     * Migrates the legacy exit code check and exit tag into the exit code field action group.
     */
    private void migrate(final Config config) {
        // Starts from an empty group, so a config with neither legacy key still yields a non-null,
        // empty exit-code group.
        final FieldActionGroup group = new FieldActionGroup();

        final String code = config.getString(EXIT_CODE, null);
        // For example, exitCode "0" with no checkExitCode key gives a disabled EqualityAction with
        // expression "0"; a blank or missing code adds nothing.
        if (StringUtils.isNotBlank(code)) {
            final EqualityAction equal = new EqualityAction();
            equal.setExpression(code);
            equal.setEnabled(config.getBoolean(CHECK_EXIT_CODE, false));
            group.add(equal);
        }

        // A non-blank tag adds a CopyStoreAction that stores the exit code under that tag, named
        // by formatting the message template with the tag.
        final String tag = config.getString(EXIT_TAG, "");
        if (StringUtils.isNotBlank(tag)) {
            final StoreAction store = new CopyStoreAction();
            store.setName(MessageFormat.format(GHMessages.RunCommandProperties_storeCopy, tag));
            store.setTagName(tag);
            group.add((FieldAction) store);
        }

        // The group is always set, so the next save writes exitCodeFieldActionGroup and later
        // loads no longer migrate.
        setExitCodeFieldActionGroup(group);
    }
}
