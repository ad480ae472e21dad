/*
 * Defines the "watch SQL delete" action resource. It reports a fixed type, version, log type, icon
 * path, XSL file and localized texts. It creates a new WatchSQLDeleteActionEditor for viewing, and
 * create returns a fresh instance for a project. Its properties object is built on first request
 * by getProperties. appendDefinitionActions returns true without adding any child action.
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

public class WatchSQLDeleteActionDefinition extends WatchSQLActionDefinition {

    private static final long                  serialVersionUID      = 1L;

    /**
     * Returned by getType and kept public so other code can match this definition type.
     */
    public static final String                 DEFINITION_TYPE       = "watch_sql_delete_action";

    private static final String                VERSION               = "1.0";

    /**
     * Null until getProperties first runs.
     */
    private WatchSQLActionProperties            properties;

    public WatchSQLDeleteActionDefinition(final Project project) {
        super(project);
    }

    @Override
    public String getXSLFilename() {
        // The same XSL file name is returned by the insert and update definitions.
        return "assertTrue.xsl";
    }

    @Override
    public EditableResource create(final Project project) {
        // Builds a new, empty definition for the given project; nothing is copied from this
        // instance.
        return new WatchSQLDeleteActionDefinition(project);
    }

    @Override
    protected boolean appendDefinitionActions(final Node<Action> parent, final CompileContext cxt) {
        return true;
    }

    @Override
    public String getLogType() {
        return "watchSQLDelete";
    }

    @Override
    protected void saveActionState(Config config) {
    }

    @Override
    protected void restoreActionState(Config config, ResourceDeserialisationContext context) {
    }

    @Override
    public String getDisplayType() {
        return GHMessages.WatchSQLDeleteActionDefinition_watchSQLDelete;
    }

    @Override
    public String getNewItemText() {
        return GHMessages.WatchSQLDeleteActionDefinition_watchSQLDeleteNewText;
    }

    @Override
    public String getDisplayDescription() {
        return GHMessages.WatchSQLDeleteActionDefinition_abilityToWatch;
    }

    @Override
    public String getIconURL() {
        return "com/talnoro/ghTester/images/watch_sql_delete.png";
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
    public WatchSQLDeleteActionEditor getResourceViewer() {
        // Each call returns a new editor bound to this definition.
        return new WatchSQLDeleteActionEditor(this);
    }

    @Override
    public WatchSQLActionProperties getProperties() {
        // Built on first use and reused afterwards, so callers share one mutable properties
        // object.
        if (properties == null) {
            properties = new WatchSQLActionProperties();
        }
        return properties;
    }
}
