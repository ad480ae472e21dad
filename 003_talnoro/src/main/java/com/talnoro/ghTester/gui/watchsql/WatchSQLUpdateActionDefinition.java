/*
 * Defines the "watch SQL update" action resource. It reports a fixed type, version, log type, icon
 * path, XSL file and localized texts, and creates a new WatchSQLUpdateActionEditor for viewing.
 * Unlike the insert and delete definitions, it saves and restores its action state through its
 * WatchSQLActionProperties. That properties object is created on first access, so saving or
 * restoring before any other use still has an object to work on. appendDefinitionActions returns
 * true without adding any child action.
 */
package com.talnoro.ghTester.gui.watchsql;

import com.talnoro.config.Config;
import com.talnoro.ghTester.engine.Action;
import com.talnoro.ghTester.engine.Node;
import com.talnoro.ghTester.gui.CompileContext;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.ResourceDeserialisationContext;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;

public class WatchSQLUpdateActionDefinition extends WatchSQLActionDefinition {

    private static final long                  serialVersionUID      = 1L;

    /**
     * Returned by getType and kept public so other code can match this definition type.
     */
    public static final String                 DEFINITION_TYPE       = "watch_sql_update_action";

    private static final String                VERSION               = "1.0";

    /**
     * Null until getProperties first runs.
     */
    private WatchSQLActionProperties            properties;

    public WatchSQLUpdateActionDefinition(final Project project) {
        super(project);
    }

    @Override
    public String getXSLFilename() {
        return "assertTrue.xsl";
    }

    @Override
    public EditableResource create(final Project project) {
        // Builds a new, empty definition for the given project; nothing is copied from this
        // instance.
        return new WatchSQLUpdateActionDefinition(project);
    }

    @Override
    protected boolean appendDefinitionActions(final Node<Action> parent, final CompileContext cxt) {
        return true;
    }

    @Override
    public String getLogType() {
        return "watchSQLUpdate";
    }

    @Override
    protected void saveActionState(Config config) {
        // Goes through getProperties so the properties object exists before its parts are written
        // into the config.
        getProperties().saveState(config);
    }

    @Override
    protected void restoreActionState(Config config, ResourceDeserialisationContext context) {
        // The given context is not passed on; restoreState makes its own default deserialisation
        // context. Restoring into a properties object that already holds values appends the saved
        // value nodes to them.
        getProperties().restoreState(config);
    }

    @Override
    public String getDisplayType() {
        return GHMessages.WatchSQLUpdateActionDefinition_watchSQLUpdate;
    }

    @Override
    public String getNewItemText() {
        return GHMessages.WatchSQLUpdateActionDefinition_watchSQLUpdateNewText;
    }

    @Override
    public String getDisplayDescription() {
        return GHMessages.WatchSQLUpdateActionDefinition_abilityToWatch;
    }

    @Override
    public String getIconURL() {
        return "com/talnoro/ghTester/images/watch_sql_update.png";
    }

    @Override
    public String getType() {
        return DEFINITION_TYPE;
    }

    @Override
    public String getVersion() {
        return VERSION;
    }

    @Override
    public boolean hasResourceViewer() {
        return true;
    }

    @Override
    public WatchSQLUpdateActionEditor getResourceViewer() {
        // Each call returns a new editor bound to this definition.
        return new WatchSQLUpdateActionEditor(this);
    }

    @Override
    public WatchSQLActionProperties getProperties() {
        // Built on first use and reused afterwards, so the editor, saving and restoring all share
        // one properties object.
        if (properties == null) {
            properties = new WatchSQLActionProperties();
        }
        return properties;
    }
}
