/*
 * Shows suite run history in a table whose cells are coloured and formatted by what the column
 * holds. The constructor installs renderers for the String and Long columns, then wraps the given
 * model in a sorting model whose comparator hands history items to
 * SuiteRunsTableModel.compareItems. The renderer maps view columns back to model columns, colours
 * status text by pass or fail, and turns the executed and expiry times into text with the
 * project's date formats. Column indexes come from the COL_ constants of SuiteRunsTableModel, so
 * both classes must agree on column order.
 */
package com.talnoro.ghTester.suite.archive.policies.ui;

import com.talnoro.ghTester.gui.workspace.preferences.ConsolePreferences;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.suite.archive.policies.model.SuiteRunHistoryItem;
import com.talnoro.preferences.WorkspacePreferences;
import com.talnoro.utils.genericGUI.table.TableSorter;
import com.talnoro.utils.locale.LocaleSensitiveStringComparator;

import java.awt.Color;
import java.awt.Component;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableModel;

public class SuiteRunsTable extends JTable {

    public SuiteRunsTable(final Project project, TableModel tm) {
        super(tm);

        setDefaultRenderer(String.class, new SuiteRunsTableRenderer(project));
        setDefaultRenderer(Long.class, new SuiteRunsTableRenderer(project));

        // The comparator is built on the first call and reused until another column is sorted. Nulls sort first.
        // History items go to compareItems, and any other values compare by toString in locale
        // order.
        TableSorter sorterModel = new TableSorter(tm, getTableHeader()) {
            // Cached comparator and the column it was built for; the comparator captures the
            // column argument, so it must be rebuilt whenever a different column is asked for.
            private Comparator<Object> m_comparator;
            private int m_comparatorColumn;
            @Override
            protected Comparator<Object> getComparator(final int column) {
                if (m_comparator == null || m_comparatorColumn != column) {
                    m_comparatorColumn = column;
                    m_comparator = new Comparator<Object>() {
                        public int compare(Object o1, Object o2) {
                            if (o1 == null && o2 != null) {
                                return -1;
                            }
                            if (o1 != null && o2 == null) {
                                return 1;
                            }
                            if (o1 == null && o2 == null) {
                                return 0;
                            }
                            if (o1 instanceof SuiteRunHistoryItem && o2 instanceof SuiteRunHistoryItem) {
                                return SuiteRunsTableModel.compareItems((SuiteRunHistoryItem)o1, (SuiteRunHistoryItem)o2, column);
                            }
                            return LocaleSensitiveStringComparator.compare(o1.toString(), o2.toString());
                        }
                    };
                }
                return m_comparator;
            }
        };
        setModel(sorterModel);
    }

    @SuppressWarnings("serial")
    private static class SuiteRunsTableRenderer extends DefaultTableCellRenderer {

        /**
         * Source of the date and date-time formats, read on every render, so a changed project
         * format shows on the next repaint.
         */
        private final Project m_project;
        private final Color m_defaultForeground;
        private final Color m_passedForeground;
        private final Color m_passedSelectedForeground;
        private final Color m_failedForeground;
        private final Color m_failedSelectedForeground;

        public SuiteRunsTableRenderer(Project project)  {
            m_project = project;
            // Captured before any status colour is set, so it holds the renderer's starting
            // foreground and can be restored for ordinary cells.
            m_defaultForeground = getForeground();
            m_passedForeground = WorkspacePreferences.getInstance().getColourPreference("Workspace.consoleSuccessColor", ConsolePreferences.WORKSPACE_CONSOLE_SUCCESS_COLOR_DEFAULT);
            m_failedForeground = WorkspacePreferences.getInstance().getColourPreference("Workspace.consoleErrorColor", ConsolePreferences.WORKSPACE_CONSOLE_ERROR_COLOR_DEFAULT);
            // Selected status cells use the preference colour with Color.brighter applied twice.
            m_passedSelectedForeground = m_passedForeground.brighter().brighter();
            m_failedSelectedForeground = m_failedForeground.brighter().brighter();
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            // One renderer component is reused for many cells, so the foreground is reset on every
            // call; otherwise a pass or fail colour set for one status cell would carry into the
            // next cell painted.
            setForeground(isSelected ? table.getSelectionForeground() : m_defaultForeground);

            // Switching on the model index keeps the cases right after the user drags columns into
            // a new order.
            switch (table.convertColumnIndexToModel(column)) {
            case SuiteRunsTableModel.COL_STATUS:
                String v = (String)value;
                if (v != null) {
                    // Matching ignores case, so "passed" and "PASSED" both get the pass colour;
                    // any other status keeps the default or selection foreground.
                    if (v.equalsIgnoreCase("Passed")) {
                        setForeground(isSelected ? m_passedSelectedForeground : m_passedForeground);
                    }
                    else if (v.equalsIgnoreCase("Failed")) {
                        setForeground(isSelected ? m_failedSelectedForeground : m_failedForeground);
                    }
                }
                break;
            case SuiteRunsTableModel.COL_EXPIRES:
                // The expiry column shows only a date while the executed column shows date and
                // time; both go through X_formatDate.
                setText(X_formatDate(m_project.getProjectDefinition().getDateTimeFormatterSettings().getDateFormat(), (Long)value));
                break;
            case SuiteRunsTableModel.COL_EXECUTED:
                setText(X_formatDate(m_project.getProjectDefinition().getDateTimeFormatterSettings().getDateTimeFormat(), (Long)value));
                break;
            }

            return c;
        }

        private String X_formatDate(String formatStr, Long value) {
            // Null or zero means no time is set and gives an empty cell; a negative value such as
            // -1 gives the keep-forever message instead of a date.
            if (value == null || value == 0) {
                return "";
            }
            if (value < 0) {
                return GHMessages.SuiteRunsTable_keepForever;
            }

            // A new formatter is built on each call from the project's pattern string, and Date
            // reads the value as milliseconds since the epoch.
            SimpleDateFormat format = new SimpleDateFormat(formatStr);
            return format.format(new Date(value));
        }
    }
}
