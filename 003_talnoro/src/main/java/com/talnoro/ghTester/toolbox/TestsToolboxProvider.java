/*
 * Builds the toolbox entries for creating new tests, stubs, suites, performance tests and test
 * data sources, one entry per row of a fixed table. getToolboxEntries walks the table in order,
 * looks up each row's factory by its type key in the shared EditableResourceManager, and wraps it
 * with the row's label and name hint. When an entry runs, it finds the component view in the
 * active workbench page and runs a new-node action on that view's tree for the factory's type.
 */
package com.talnoro.ghTester.toolbox;

import com.talnoro.eclipse.ui.PlatformUI;
import com.talnoro.ghTester.component.ui.actions.NewNodeAction;
import com.talnoro.ghTester.datasource.database.DatabaseDataSourceDefinition;
import com.talnoro.ghTester.datasource.excel.ExcelDataSourceDefinition;
import com.talnoro.ghTester.datasource.file.FileDataSourceDefinition;
import com.talnoro.ghTester.datasource.filesystem.DirectoryDataSourceDefinition;
import com.talnoro.ghTester.editableresources.model.EditableResourceFactory;
import com.talnoro.ghTester.editableresources.model.EditableResourceManager;
import com.talnoro.ghTester.gui.PerformanceTestResource;
import com.talnoro.ghTester.gui.StubDefinition;
import com.talnoro.ghTester.gui.TestDefinition;
import com.talnoro.ghTester.gui.TestSuiteResource;
import com.talnoro.ghTester.gui.TestTemplateDefinition;
import com.talnoro.ghTester.testfactory.ui.componentview.TestFactoryViewPart;

import java.util.ArrayList;
import java.util.List;

public class TestsToolboxProvider implements ToolboxProvider {

    /**
     * Each row is {factory type key, new-action label, new-name hint}, read by index 0, 1 and 2 in
     * getToolboxEntries, so the column order must stay fixed; the row order is the order of the
     * entries, nine rows giving nine entries.
     */
    private static final String[][] TYPES = {
        { "test_resource", TestDefinition.NEW_ACTION_LABEL, TestDefinition.NEW_NAME_HINT },
        { "test_template_resource", TestTemplateDefinition.NEW_ACTION_LABEL, TestTemplateDefinition.NEW_NAME_HINT },
        { "stub_resource", StubDefinition.NEW_ACTION_LABEL, StubDefinition.NEW_NAME_HINT },
        { "test_suite_resource", TestSuiteResource.NEW_ACTION_LABEL, TestSuiteResource.NEW_NAME_HINT },
        { "performance_test_resource", PerformanceTestResource.NEW_ACTION_LABEL, PerformanceTestResource.NEW_NAME_HINT },
        { "db_test_data", DatabaseDataSourceDefinition.NEW_ACTION_LABEL, DatabaseDataSourceDefinition.NEW_NAME_HINT },
        { "file_system_test_data", DirectoryDataSourceDefinition.NEW_ACTION_LABEL, DirectoryDataSourceDefinition.NEW_NAME_HINT },
        { "simple_test_data", FileDataSourceDefinition.NEW_ACTION_LABEL, FileDataSourceDefinition.NEW_NAME_HINT },
        { "excel_test_data", ExcelDataSourceDefinition.NEW_ACTION_LABEL, ExcelDataSourceDefinition.NEW_NAME_HINT },
    };

    @Override
    public List<ToolboxEntry> getToolboxEntries() {
        EditableResourceManager mgr = EditableResourceManager.getInstance();
        List<ToolboxEntry> entries = new ArrayList<>();
        for (String[] type : TYPES) {
            // The factory returned for the key is passed on as it is, with no check here.
            entries.add(create(mgr.getFactory(type[0]), type[1], type[2]));
        }
        return entries;
    }

    /**
     * The label and hint are captured by the anonymous entry and used only when execute runs.
     */
    private EditableResourceToolboxEntry create(EditableResourceFactory factory, final String newActionLabel, final String newNameHint) {
        return new EditableResourceToolboxEntry(factory, "logical.descriptor") {
            @Override
            public void execute() {
                // The view is looked up on each execute rather than when the entry is built, so it
                // must be open in the active page at that moment and be a TestFactoryViewPart for
                // the cast to hold.
                TestFactoryViewPart componentView = (TestFactoryViewPart) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findView("com.talnoro.ghTester.design.componentview");
                NewNodeAction action = new NewNodeAction(componentView.getTree(), getEditableResourceFactory().getType(), newActionLabel, newNameHint);
                // Runs the action directly with no triggering event.
                action.runWithEvent(null);
            }
        };
    }
}
