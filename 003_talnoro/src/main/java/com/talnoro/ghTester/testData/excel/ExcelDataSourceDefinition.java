/*
 * Defines an Excel-backed test data source. It stores a sheet name alongside the inherited file
 * settings, and builds a factory that opens the tag-resolved workbook through the project and
 * parses one sheet into an ExcelTestDataSet. The factory resolves the file path and sheet name
 * once, reads the stream on demand, and returns a materialized set whose staleness check asks the
 * project for the file again. Editor changes reach the same instance through propertyChange, which
 * sets a flag that the next staleness check consumes to force a reload.
 */
package com.talnoro.ghTester.testData.excel;

import com.talnoro.config.Config;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.resourceviewer.testdata.excel.ExcelDataSourceEditor;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.ProjectTagDataStore;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.runtime.actions.TestDataSetRegistry;
import com.talnoro.ghTester.testData.DataSetParseException;
import com.talnoro.ghTester.testData.MaterializedTestDataSet;
import com.talnoro.ghTester.testData.MaterializedTestDataSetFactory;
import com.talnoro.ghTester.testData.TestDataProperties;
import com.talnoro.ghTester.testData.TestDataSet;
import com.talnoro.ghTester.testData.TestDataSetOptions;
import com.talnoro.ghTester.testData.file2db.HSqlDbTestDataSetCache;
import com.talnoro.ghTester.testData.simple.SimpleDataSourceDefinition;
import com.talnoro.tags.TagDataStores;
import com.talnoro.tags.TagSupport;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import javax.swing.filechooser.FileFilter;
import javax.xml.ws.Holder;

import org.eclipse.core.runtime.IProgressMonitor;

public class ExcelDataSourceDefinition extends SimpleDataSourceDefinition implements PropertyChangeListener {

    /** The file chooser filter for this data source **/
    public static final FileFilter FILE_FILTER = new FileFilter() {
        @Override
        public boolean accept(File pathname) {
            // The match is a case-sensitive suffix test on the absolute path, so "DATA.XLS" is
            // rejected; directories pass so the chooser can still browse into folders.
            return pathname.getAbsolutePath().endsWith(".xls") || pathname.getAbsolutePath().endsWith(".xlsx") || pathname.isDirectory();
        }
        @Override
        public String getDescription() {
            return GHMessages.ExcelDataSourceDefinition_Excel;
        }
    };

    /** The XML value for the data source type **/
    public static final String TEMPLATE_TYPE = "excel_test_data"; //$NON-NLS-1$

    /** The label used on the new item action */
    public static final String NEW_ACTION_LABEL = GHMessages.ExcelDataSourceDefinition_CreateTooltip;

    /** The label used on the rename item action */
    public static final String RENAME_ACTION_LABEL = GHMessages.ExcelDataSourceDefinition_RenameTooltip;

    public static final String NEW_NAME_HINT = GHMessages.ExcelDataSourceDefinition_NewNameHint;
    public static final String CHANGE_NAME_HINT = GHMessages.ExcelDataSourceDefinition_ChangeNameHint;

    /**
     * Empty by default; a blank name makes ExcelTestDataSet read the first sheet, otherwise it
     * must match a sheet name in the workbook.
     */
    private String m_sheetName = ""; //$NON-NLS-1$
    /**
     * Config key under which ExcelTestDataProperties reads and writes the sheet name.
     */
    private static final String SHEET_NAME = "sheetName"; //$NON-NLS-1$

    /**
     * Set by propertyChange when the editor panel reports an update and cleared by the next
     * isStale call, so one edit forces one reload.
     */
    boolean m_panelChanged = false;

    public ExcelDataSourceDefinition(Project p) {
        super(p);
    }

    @Override
    protected TestDataProperties createTestDataProperties() {
        return new ExcelTestDataProperties();
    }

    @Override
    public String getType() {
        return TEMPLATE_TYPE;
    }

    /**
     * Tags in the file name and sheet name are resolved here, once, against the options' tag
     * store; the sheet name used for parsing and both cache keys come from these values, while the
     * stream is opened from the raw file name with the same store. The result is wrapped in an
     * HSqlDbTestDataSetCache.
     */
    @Override
    protected MaterializedTestDataSetFactory createMaterializedTestDataSetFactory(final TestDataSetOptions options, final int previewRows) {
        final String path = TagDataStores.withTagsReplaced(options.getTagDataStore(), getFileName());
        final String name = TagDataStores.withTagsReplaced(options.getTagDataStore(), getSheetName());
        return new HSqlDbTestDataSetCache(new MaterializedTestDataSetFactory() {
            @Override
            public MaterializedTestDataSet newInstance(IProgressMonitor monitor, boolean cacheFor) throws DataSetParseException {
                // The file must be defined and must exist before the project is asked for a
                // stream.
                checkFileDefined();
                checkFileExists(options);
                try {
                    // Out-parameters for getDataInputStream: modified is handed on to every later
                    // staleness check, and failures arrive in exceptionHolder instead of being
                    // thrown.
                    Holder<Long> modified = new Holder<Long>(null);
                    Holder<Exception> exceptionHolder = new Holder<Exception>(null);
                    InputStream is = getProject().getDataInputStream(getFileName(), options.getTagDataStore(), modified, exceptionHolder);
                    // A reported failure is thrown here so the handlers below either rethrow it or
                    // wrap it.
                    if(exceptionHolder.value != null){
                        throw exceptionHolder.value;
                    }
                    // Two progress units are reported: one after parsing and one straight after
                    // the caching sub-task label.
                    monitor.subTask(GHMessages.ExcelDataSourceDefinition_readingExcelDataFromFile);
                    // name is the tag-resolved sheet name; the ExcelTestDataSet constructor closes
                    // the stream once the workbook is built.
                    TestDataSet data = createXLSTestDataSet(is , name);
                    monitor.worked(1);

                    monitor.subTask(GHMessages.ExcelDataSourceDefinition_cachingExcelData);
                    monitor.worked(1);

                    return MaterializedTestDataSet.create(data, new MaterializedTestDataSet.StaleEvaluator() {

                        @Override
                        public boolean isStale() {
                            // The flag is cleared before returning, so the next check falls
                            // through to the file test.
                            if (m_panelChanged) {
                                // This flag indicates that the TestDataEditor panel has been
                                // altered by the user and the Test Data should be re-cached
                                m_panelChanged = false;
                                return true;
                            }
                            try{
                                // A null exception holder is passed here. A non-null stream counts
                                // as stale and is closed at once; a null stream or an IOException
                                // counts as fresh.
                                InputStream is = getProject().getDataInputStream(getFileName(), options.getTagDataStore(), modified, null);
                                if(is == null){
                                    return false;
                                }else{
                                    is.close();
                                    return true;
                                }
                            }catch(IOException e){
                                return false;
                            }
                        }
                    });
                }catch(DataSetParseException e){
                	// Parse errors are rethrown as they are, so they are not wrapped twice; every
                	// other Throwable, including one taken from exceptionHolder, becomes a
                	// DataSetParseException carrying its message.
                	throw e;
                }catch(Throwable t){
                    throw new DataSetParseException(t.getMessage(), t);
                }
            }

            @Override
            public Object getTagBasedKeys() {
                // The keys are the path and sheet name resolved when this factory was built; they
                // are not resolved again on each call.
                return Arrays.asList(new String[] { path, name });
            }

            // A previewRows value of -1 marks a full load; any other value, including 0, selects
            // TestDataSetRegistry.NONE.
            @Override
            public TestDataSetRegistry getTestDataSetCache() {
                // use the one in the project. If we're previewing then don't cache the data
                return previewRows == -1 ? getProject().getTestDataSetCache() : TestDataSetRegistry.NONE;
            }
        });
    }

    /**
     * The header row index may be null, meaning there is no header row. The skip rows and sheet
     * name go into an ExcelTestDataSetParameter, and the shared properties object is passed on.
     * The ExcelTestDataSet constructor consumes and closes the stream.
     */
    TestDataSet createXLSTestDataSet(InputStream is, String sheetName) throws DataSetParseException, IOException {
        return new ExcelTestDataSet(is, new ExcelTestDataSetParameter(getRowsBeforeColumnNamesAsInteger(), getRowsToSkipAsInt(), sheetName), getProperties());
    }

    @Override
    public EditableResource create(Project project) {
        // Returns a fresh instance for the given project with default settings; nothing is copied
        // from this one.
        return new ExcelDataSourceDefinition(project);
    }

    /**
     * @see com.talnoro.ghTester.gui.EditableResource#getResourceViewer()
     */
    public ExcelDataSourceEditor getResourceViewer() {
        // A new editor is built on every call, with tag support backed by this project's tag
        // store.
        return new ExcelDataSourceEditor(this, new TagSupport(new ProjectTagDataStore( getProject() )));
    }

    public boolean hasResourceViewer() {
        return true;
    }

    @Override
    public String getVersion() {
        return "1.0"; //$NON-NLS-1$
    }

    public String getSheetName() {
        return m_sheetName;
    }

    public void setSheetName(String sheetName) {
        this.m_sheetName = sheetName;
    }

    public void propertyChange(PropertyChangeEvent evt) {
        // Only the editorpanelupdated property is acted on; all other events are ignored.
        if ("editorpanelupdated".equals(evt.getPropertyName())) {
            // The editor panel has changed and the Excel reader should be reloaded.
            m_panelChanged = true;
        }
    }

    /**
     * Extends the inherited persistence with the sheet name, reading and writing the enclosing
     * definition's field.
     */
    private class ExcelTestDataProperties extends SimpleTestDataProperties {

        public ExcelTestDataProperties() {
            super();
        }

        @Override
        public void load(Config source) {
            // A null config is ignored on load and on save; a config without the sheet name key
            // yields the empty string, which selects the first sheet.
            if (source != null) {
                super.load(source);
                setSheetName(source.getString(SHEET_NAME, "")); //$NON-NLS-1$
            }
        }

        @Override
        public void save(Config dest) {
            if (dest != null) {
                super.save(dest);
                dest.set(SHEET_NAME, getSheetName());
            }
        }
    }

}
