/*
 * A Swing action, labelled with the add-data message, that reports values which could not be added
 * to a data set. When fired, it opens the data set's viewer, forcing a perspective change, and
 * shows an informational dialog parented to that viewer's owner window. The missing map is
 * rendered as two tab-separated lines, keys above values. Null entries are shown as whatever text
 * the data set itself treats as null, so the user sees the token they would enter in the data.
 */
package com.talnoro.ghTester.runtime;

import com.talnoro.ghTester.datasource.DataSourceDefinition;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.resourceviewer.ResourceViewer;
import com.talnoro.ghTester.gui.resourceviewer.ResourceViewerUtils;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.utils.genericGUI.exception.GHExceptionDialog;

import java.awt.event.ActionEvent;
import java.util.Map;

import javax.swing.AbstractAction;

final class AddDataConsoleEvent extends AbstractAction {

    private final Project project;
    private final String datasetResourceId;
    /**
     * Keys form the first line of the dialog detail and values the second; null or empty gives a
     * detail of just a newline.
     */
    private final Map<String, String> missing;

    AddDataConsoleEvent(final Project project,
            final String datasetResourceId,
            final Map<String, String> missing) {
        super(GHMessages.AddDataConsoleEvent_addData);
        this.project = project;
        this.datasetResourceId = datasetResourceId;
        this.missing = missing;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        final ResourceViewer<?> viewer =
                ResourceViewerUtils.getResourceViewer( project, datasetResourceId, ResourceViewerUtils.ChangePerspective.FORCE);

        // Worked out from the viewer's resource before the dialog is built, so null values print
        // as the data set would read them.
        final String substitute = getValueToMapNullBackTo(viewer);
        GHExceptionDialog.showDialog(
                new GHExceptionDialog.Builder(GHMessages.AddDataConsoleEvent_dataCouldNotBeAdded)
                        .detailedMessage(toTwoTabbedLines(missing, substitute))
                        .title(GHMessages.AddDataConsoleEvent_automationFailed)
                        .info()
                        .parent(viewer.getOwnerForDialog()));
    }

    /**
     * @return "null", a label where "null" is a value in the data set
     */
    private static String getValueToMapNullBackTo(ResourceViewer<?> viewer) {
        // Kept when the resource is not a DataSourceDefinition or when neither null-treatment
        // option is enabled.
        String res = "null"; //$NON-NLS-1$
        final EditableResource resource = viewer.getResource();
        if(resource instanceof DataSourceDefinition) {
            DataSourceDefinition data = (DataSourceDefinition) resource;
            // Text-as-null is checked first and wins: if both options are on with text "N/A",
            // nulls print as "N/A" rather than as an empty string.
            if (data.getProperties().isTreatTextAsNull()) {
                res = data.getProperties().getTreatTextAsNullValue();
            } else if (data.getProperties().isTreatEmptyStringAsNull()) {
                res = ""; //$NON-NLS-1$
            }
        }
        return res;
    }

    /**
     * @param missing
     * @return a map turned from a map to a string with two lines, where the
     * first line contains the keys and the second contains the values
     */
    private static String toTwoTabbedLines(final Map<String, String> missing,
            final String substitute) {
        // Returns a lone newline so the detail message is never null.
        if(missing == null || missing.isEmpty()) {
            return "\n"; //$NON-NLS-1$
        }

        final StringBuilder param = new StringBuilder();
        final StringBuilder value = new StringBuilder();
        for (final Map.Entry<String, String> set : missing.entrySet()) {
            // Every entry is preceded by a tab, keys and values in the same pass so the columns
            // line up; e.g. {a=1, b=null} with substitute "" yields "\ta\tb" and "\t1\t".
            param.append("\t").append(toString(set.getKey(), substitute)); //$NON-NLS-1$
            value.append("\t").append(toString(set.getValue(), substitute)); //$NON-NLS-1$
        }

        // Drops the leading tab of each line, giving "a\tb\n1\t" for the example above; column
        // order follows the map's iteration order.
        return new StringBuilder(param.substring(1))
                .append("\n").append(value.substring(1)).toString(); //$NON-NLS-1$
    }

    private static String toString(final String obj, final String substitute) {
        return obj == null ? substitute : obj;
    }
}
