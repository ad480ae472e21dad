/*
 * Finds the project's test-data sources that have at least one column and one row, and maps each
 * source ID to its column names. Items of the three listed types are fetched as editable
 * resources. Each one is opened through a cursor job run under a progress dialog; its columns are
 * kept and the cursor is closed. Also turns a column list into index items for the editor's column
 * combo.
 */
package com.talnoro.schema.dataMasking.fieldActions.editors;

import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.compilation.EditableResourceFetcher;
import com.talnoro.ghTester.compilation.ProjectEditableResourceFetcher;
import com.talnoro.ghTester.datasource.Cursor;
import com.talnoro.ghTester.datasource.DataSourceDefinition;
import com.talnoro.ghTester.datasource.DataSourceException;
import com.talnoro.ghTester.datasource.RandomAccessDataSource;
import com.talnoro.ghTester.datasource.TestDataSetOptions;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.resourceviewer.performancetest.CreateCursorJob;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.progressmonitor.JobInfo;
import com.talnoro.progressmonitor.ProgressDialogBuilder;
import com.talnoro.utils.GeneralUtils;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.ws.Holder;

import org.eclipse.core.runtime.jobs.Job;

final class DataSourceSubstitutionHelper {

    /**
     * Application item types queried for candidate sources.
     */
    public static final String[] VALID_TYPES = new String[] { "excel_test_data", "simple_test_data", "db_test_data" };

    private DataSourceSubstitutionHelper() {
        // Prevent instantiation
    }

    static Map<String, List<String>> discoverDataSoures(Component parent, Project project) {
        Map<String, List<String>> discovered = new HashMap<String, List<String>>();

        // Each resource is tried on its own: any exception, such as one from a missing item name
        // or a dataset that is not random access, is logged at INFO and that source is skipped.
        for (EditableResource resource : X_getDataSourceResources(project)) {
            try {
                Cursor cursor = X_createCursor(parent, project, resource);
                if (cursor != null) {
                    try {
                        RandomAccessDataSource dataSet = (RandomAccessDataSource) cursor.getDataset();

                        // Sources with no columns or no rows are left out, so the editor never
                        // offers an empty choice.
                        if (dataSet.getColumnCount() > 0 && dataSet.getSize() > 0) {
                            discovered.put(resource.getID(), dataSet.getColumns());
                        }
                    } finally {
                        // Closed whether or not the dataset qualified, since only the column names
                        // are kept.
                        cursor.close();
                    }
                }
            } catch (Exception e) {
                Logger.getLogger(DataSourceSubstitutionEditor.class.getName()).log(Level.INFO,
                        "Failed to create TestDataSet for application item with ID " + resource.getID());
            }
        }

        return GeneralUtils.getSortedLinkedMap(discovered);
    }

    private static Cursor X_createCursor(Component parent, Project project, EditableResource resource) throws DataSourceException {
        // The job stores the cursor it creates in this holder; it stays null if the job sets none,
        // and the caller then skips the source.
        Holder<Cursor> cursorHolder = new Holder<Cursor>();

        Job job = new CreateCursorJob((DataSourceDefinition) resource, TestDataSetOptions.createUsingProjectEnvironment(resource.getTagDataStore(), project), cursorHolder,
                1);

        String itemName = project.getApplicationModel().getItem(resource.getID()).getName();

        ProgressDialogBuilder builder = new ProgressDialogBuilder(new JobInfo(GHMessages.DataSourceSubstitutionHelper_loadingDataSource,
                GHMessages.DataSourceSubstitutionHelper_waitWhileItemProcessed + itemName + " is being processed...", null));

        // invokeAndWait blocks until the job ends, so the holder is read only after the job has
        // finished.
        builder.parent(parent).showExceptions(false).delays(1000, 0).build().invokeAndWait(job);

        return cursorHolder.value;
    }

    private static Collection<EditableResource> X_getDataSourceResources(Project project) {
        IApplicationModel model = project.getApplicationModel();

        Collection<EditableResource> sources = new ArrayList<EditableResource>();

        Collection<IApplicationItem> items = model.getItemsOfType(Arrays.asList(VALID_TYPES));

        EditableResourceFetcher fetcher = new ProjectEditableResourceFetcher(model);
        for (IApplicationItem item : items) {
            // The fetched resource is later cast to DataSourceDefinition when its cursor is built.
            sources.add(fetcher.fetch(item));
        }

        return sources;
    }

    public static Integer[] getColumnIndexes(List<String> columns) {
        // Boxed so the combo model holds Integer objects that the editor casts back; e.g. [id,
        // name, city] gives [0, 1, 2], and an empty list gives an empty array.
        Integer[] indexes = new Integer[columns.size()];

        for (int i = 0; i < columns.size(); i++) {
            indexes[i] = i;
        }

        return indexes;
    }

}
