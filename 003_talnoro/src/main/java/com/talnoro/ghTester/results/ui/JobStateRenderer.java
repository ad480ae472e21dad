/*
 * Colours and labels status cells in a table. A Result shows 'running' while it has no end time
 * and otherwise shows its overall status; a JobState shows its own label; any other value keeps
 * the default rendering. Unselected status cells get a background from the workspace console
 * colour preferences, with black or white text chosen by brightness.
 */
package com.talnoro.ghTester.results.ui;

import com.talnoro.ghTester.gui.workspace.preferences.ConsolePreferences;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.results.model.Result;
import com.talnoro.ghTester.runtime.jobs.JobState;
import com.talnoro.preferences.WorkspacePreferences;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renders {@link JobState} values and results as colour-coded table cells.
 *
 */
public class JobStateRenderer extends DefaultTableCellRenderer {

    private static final long serialVersionUID = 1L;
    private final WorkspacePreferences prefs;

    public JobStateRenderer(WorkspacePreferences prefs) {
        this.prefs = prefs;
    }

    @Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // The superclass sets the value text and the selection colours; the text is replaced below
        // for status values.
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

        // One renderer component is shared across all cells. Resetting non-status cells to the
        // table colours stops a previous cell's status colour from carrying over.
        Color bg = table.getBackground();
        Color fg = table.getForeground();

        JobState state = null;
        String text = null;

        if(value instanceof Result) {
            state = ((Result) value).getOverallStatus();

            if(((Result) value).getEndTime() == null) {
                text = GHMessages.JobState_running;
                // Clearing the state makes colorCode use the darker warning colour for running
                // results.
                state = null;
            } else {
                text = JobState.toLabel(state);
            }
        } else if(value instanceof JobState) {
            state = (JobState) value;
            text = JobState.toLabel(state);
        }

        if(text != null) {
            setText(text);

            if(!isSelected) {
                bg = colorCode(prefs, state);
                float[] hsb = Color.RGBtoHSB(bg.getRed(), bg.getGreen(), bg.getBlue(), new float[3]);
                // Brightness above 0.6 gets white text, otherwise black. For example, RGB
                // (0,128,0) has a brightness of about 0.50 and gets black text.
                if(hsb[2] > 0.6) {
                    fg = Color.WHITE;
                } else {
                    fg = Color.BLACK;
                }
            }
        }

        // Selected cells keep the selection colours set by the superclass.
        if(!isSelected) {
            setBackground(bg);
            setForeground(fg);
        }

        return this;
    }

    /**
     * Null maps to the darker default warning colour. SUCCESSFUL reads the success preference and
     * CANCELLED the info preference; FAILED and any other state read the error preference. Each
     * falls back to a darkened default.
     */
    private static Color colorCode(WorkspacePreferences prefs, JobState valueAt) {
        if(valueAt == null) {
            return ConsolePreferences.WORKSPACE_CONSOLE_WARNING_COLOR_DEFAULT.darker();
        }

        switch(valueAt) {

        case SUCCESSFUL:
            return prefs.getColourPreference("Workspace.consoleSuccessColor", ConsolePreferences.WORKSPACE_CONSOLE_SUCCESS_COLOR_DEFAULT.darker());

        case CANCELLED:
            return prefs.getColourPreference("Workspace.consoleInfoColor", ConsolePreferences.WORKSPACE_CONSOLE_INFO_COLOR_DEFAULT.darker());

        case FAILED:
        default:
            return prefs.getColourPreference("Workspace.consoleErrorColor", ConsolePreferences.WORKSPACE_CONSOLE_ERROR_COLOR_DEFAULT.darker());
        }
    }

}
