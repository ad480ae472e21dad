/*
 * Keeps one process-wide map from column IDs to paths. The map is loaded once from configuration,
 * extended at runtime and written back to configuration. loadColumnSettings fills the map only
 * while it is still null, so later calls do nothing. add creates the map on demand and never
 * replaces an existing column. setupConfiguration appends one child element per column, holding
 * its ID and its path as a string.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview;

import com.talnoro.a3.path.IPathSegment;
import com.talnoro.a3.path.PathBuilder;
import com.talnoro.config.Config;
import com.talnoro.ghTester.project.core.Project;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class EventColumnProvider {

    private static final String COLUMN_ID_ATTR = "cid";
    private static final String COLUMN_PATH_ATTR = "path";

    /**
     * Null until loadColumnSettings or add runs. getColumns returns this live map, so callers see
     * later changes and can make their own.
     */
    private static HashMap<String, List<IPathSegment>> s_columnResources = null;
    private static final String COLUMN_ATTR = "column";

    public static void setupConfiguration(Config config) {
        setupColumnResources(config);
    }

    public static HashMap<String, List<IPathSegment>> getColumns() {
        return s_columnResources;
    }

    private static void setupColumnResources(Config config) {
        // Nothing has been loaded or added yet, so no children are written.
        if (s_columnResources == null)
            return;

        Config columnConfig;
        for (String columnResourceID : s_columnResources.keySet()) {
            columnConfig = config.createNew();
            columnConfig.setName(COLUMN_ATTR);
            columnConfig.set(COLUMN_ID_ATTR, columnResourceID);
            columnConfig.set(COLUMN_PATH_ATTR, PathBuilder.asString(s_columnResources.get(columnResourceID)));
            config.addChild(columnConfig);
        }
    }

    public static synchronized void loadColumnSettings(Project project, Config config) {
        if (s_columnResources != null)
            return;

        s_columnResources = new HashMap<String, List<IPathSegment>>();
        // If extraction throws, the empty map assigned just above stays in place, so the settings
        // still count as loaded.
        try {
            s_columnResources = extractColumnsFrom(config, project);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    private static HashMap<String, List<IPathSegment>> extractColumnsFrom(Config config, Project project) {
        HashMap<String, List<IPathSegment>> m_columns = new HashMap<String, List<IPathSegment>>();
        Iterator<Config> children = config.getChildren().iterator();
        while (children.hasNext()) {
            Config child = children.next();
            String columnID = child.getString(COLUMN_ID_ATTR);
            // Children without a column ID are skipped. A repeated ID keeps the last path read.
            if (columnID != null) {
                String columnPath = child.getString(COLUMN_PATH_ATTR);
                m_columns.put(columnID, PathBuilder.valueOf(columnPath));
            }
        }

        return m_columns;
    }

    public static void add(String columnName, List<IPathSegment> path) {
        if (s_columnResources == null) {
            s_columnResources = new HashMap<String, List<IPathSegment>>();
        }

        // A name already mapped to a non-null path is left unchanged.
        if (!columnExists(columnName))
            s_columnResources.put(columnName, path);
    }

    public static boolean columnExists(String columnName) {
        if (s_columnResources != null) {
            if (s_columnResources.get(columnName) != null)
                return true;
            else
                return false;
        } else
            return false;
    }

    public static void remove(String columnName) {
        s_columnResources.remove(columnName);
    }
}
