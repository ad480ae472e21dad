package com.talnoro.ghTester.testData;

import com.talnoro.config.Config;
import com.talnoro.ghTester.gui.AbstractEditableResource;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.ResourceDeserialisationContext;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.testData.util.GroupedDataDecoratedTestDataSet;
import com.talnoro.tags.TagDataStore;

import java.awt.Component;
import java.awt.Window;
import java.io.File;
import java.io.FileNotFoundException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * An editable resource that builds test data sets and cursors. Its only persisted state is its
 * TestDataProperties.
 */
public abstract class TestDataDefinition extends AbstractEditableResource {

    private static final long serialVersionUID = 1L;

    /**
     * Fetches a cursor on the specified test data source. If the editable resource with the specified id:
     * <ul>
     * <li>does not exist, then <code>null</code> is returned.</li>
     * <li>exists but is not a {@link TestDataDefinition}, then <code>null</code> is returned.</li>
     * </ul>
     *
     * @param parent
     *            used for displaying errors if any occur. May be <code>null</code>.
     * @param container
     *            used to access other testable resources. Must not be <code>null</code>
     * @param testDataId
     *            the id of the test data definition in <code>container</code>
     * @param options
     *            required options in creating the test data set. Must not be <code>null</code>.
     * @param cutoff
     *            the maximum number of rows to fetch.
     * @return a cursor for the data source over the specified range.
     * @throws DataSetParseException
     *             if an error occurred when creating the cursor
     */
    static public Cursor fetchLimitedCursor(Component parent, EditableResource container, String testDataId, TestDataSetOptions options, int cutoff) throws DataSetParseException {
        // The id is looked up in the container's project application model, so container must not
        // be null.
        EditableResource er = container.getProject().getApplicationModel().getEditableResource(testDataId);
        // instanceof is false for null, so both a missing id and a resource of another type give
        // null.
        if ( er instanceof TestDataDefinition ) {

            TestDataDefinition td = (TestDataDefinition) er;
            // With a parent, creation goes through CursorUtils, which can use the parent for error
            // display. Without one, the cursor is created directly. Neither path reports progress.
            if (parent!=null){
            	
                    return CursorUtils.fetchLimitedCursorForTestData(parent, td, options, cutoff, new NullProgressMonitor());
            	}else{
            	// cutoff is passed as previewRows to the int overload.
            	return td.createCursor(options, cutoff, new NullProgressMonitor());
            }
        }

        return null;
    }

    public TestDataDefinition(Project project) {
        super(project);
    }

    /**
     * Indicates whether or not this test data source contains mutable tags.
     * @param testDataStore
     *            used to get tags from the application model
     * @return <code>true</code> if this test data source's configuration has mutable tags, <code>false</code> otherwise.
     * */
    public boolean containsMutableTags(TagDataStore testDataStore) {
        return false;
    }

    @Override
    public EditableResource create(Project project, Config config, ResourceDeserialisationContext resContext) {
        // Only config whose "type" matches getType() is restored. Otherwise null is returned and
        // the config is left untouched.
        String typeName = config.getString("type");
        if ( typeName != null && typeName.equals(getType())) {
            // A fresh instance is created first and then loaded, so this instance's own state is
            // not changed.
            EditableResource r = this.create(project);
            r.restoreState(config, resContext);
            return r;
        }
        return null;
    }

    /**
     * Creates a cursor state whose {@link DefaultCursor.Behaviour} follows the looping setting of this
     * test data source's properties.
     *
     * @return a new cursor state.
     */
    private CursorState createCursorState() {
		// The looping flag is read once, when the cursor is made. Changing the property later does
		// not alter cursors already created.
		return new CursorState(getProperties().isLooping() ? DefaultCursor.Behaviour.LOOP : DefaultCursor.Behaviour.ONCE);
	}


    /**
     * Returns a Cursor that can traverse this TestDataSource.
     * @param testDataSetOptions
     * 			options used to create the underlying test data set.
     *
     * @param monitor
     *            an optional progress monitor.
     * @return a Cursor that can traverse this TestDataSource.
     * @throws DataSetParseException
     */
    public final Cursor createCursor(TestDataSetOptions testDataSetOptions, IProgressMonitor monitor) throws DataSetParseException {
        // This goes through createTestDataSet, which passes previewRows as -1.
        return createCursor(createTestDataSet( testDataSetOptions, monitor));
    }

    /**
     * Returns a Cursor that can traverse this TestDataSource.
     *
     * @param testDataSetOptions
     * 			options used to create the underlying test data set.
     * @param monitor
     *            an optional progress monitor.
     * @param viewOptions
     *            describes how this resulting test data source is to be viewed.
     * @return a Cursor that can traverse this TestDataSource.
     * @throws DataSetParseException
     */
    public final Cursor createCursor(TestDataSetOptions testDataSetOptions, IProgressMonitor monitor,
			ViewOptions viewOptions) throws DataSetParseException {
		return createCursor(createTestDataSet(testDataSetOptions, monitor), viewOptions);
	}

    /**
     * Returns a Cursor that can traverse this TestDataSource.
     *
     * @param testDataSetOptions
     * 			options used to create the underlying test data set.
     * @param previewRows
     *            the number of rows to preview
     * @param monitor
     *            an optional progress monitor.
     * @return a Cursor that can traverse this TestDataSource.
     * @throws DataSetParseException
     */
	public final Cursor createCursor(TestDataSetOptions testDataSetOptions,
			int previewRows, IProgressMonitor monitor) throws DataSetParseException {
		return createCursor(createTestDataSet(testDataSetOptions, previewRows, monitor));
	}

    /**
     * Returns a Cursor that can traverse this TestDataSource.
     *
     * @param dataSet
     *            The TestDataSet used to create a cursor on.
     *
     * @return Returns a Cursor that can traverse this TestDataSource.
     */
    public final Cursor createCursor(TestDataSet dataSet){
        // No view options are given, so the cursor runs over the undecorated data set.
        return createCursor(dataSet, null, createCursorState());
    }

    /**
     * Wraps an existing TestDataSet as a Cursor.
     *
     * @param dataSet
     *            The TestDataSet used to create a cursor on.
     * @param loop
     *            The behaviour of the cursor.
     *
     * @return Returns a Cursor that can traverse this TestDataSource.
     */
    static public final Cursor wrapAsCursor(TestDataSet dataSet, DefaultCursor.Behaviour loop){
        // This is static, so no definition's looping property applies and the caller picks the
        // behaviour.
        return createCursor(dataSet, null, new CursorState(loop));
    }

    /**
     * Returns a Cursor that can traverse this TestDataSource.
     *
     * @param testDataSet
     *            The TestDataSet used to create a cursor on.
     * @param viewOptions
     *            describes how this resulting test data source is to be viewed.
     * @return a Cursor that can traverse this TestDataSource.
     */
    public final Cursor createCursor(TestDataSet testDataSet, ViewOptions viewOptions){
        return createCursor(testDataSet, viewOptions, createCursorState());
    }

    /**
     * Wraps an existing TestDataSet as a Cursor.
     *
     * @param dataSet
     *            The TestDataSet used to create a cursor on.
     * @param state
     *            The state used to create the cursor.
     *
     * @return Returns a Cursor wrapping the specified TestDataSet.
     */
    static public final Cursor wrapAsCursor(TestDataSet dataSet, CursorState state){
        return createCursor(dataSet, null, state);
    }

    /*
     * Creates a cursor from the specified arguments.
     */
    static private final Cursor createCursor(TestDataSet testDataSet, ViewOptions viewOptions, CursorState state){
        // Grouping is applied only when options exist. ViewOptions.withGroups returns null for a
        // null group name.
        if ( viewOptions != null ) {
        	// The data set must be a RandomAccessTestDataSet here and below. Any other TestDataSet
        	// throws ClassCastException.
        	testDataSet = new GroupedDataDecoratedTestDataSet((RandomAccessTestDataSet) testDataSet, viewOptions.getGroupingName(), viewOptions.isIncludeSuccessiveNulls());
        }

        return new DefaultCursor(state, (RandomAccessTestDataSet) testDataSet);
    }

    /**
     * Creates a TestDataSet for this TestDataSource.
     *
     * @param testDataSetOptions
     *            Options used to add tags to construct the test data set.
     * @param progressMonitor
     *            an optional progress monitor.
     * @return the created test data set.
     * @throws DataSetParseException
     */
    public final TestDataSet createTestDataSet(
			TestDataSetOptions testDataSetOptions, IProgressMonitor progressMonitor)
			throws DataSetParseException {
		// previewRows is -1 here, and createMaterializedTestDataSetFactory decides what that
		// means.
		return createTestDataSet(testDataSetOptions, -1, progressMonitor);

    }

    public final TestDataSet createTestDataSet(
			TestDataSetOptions testDataSetOptions, int previewRows,
			IProgressMonitor monitorArg) throws DataSetParseException {

		// A null monitor is replaced, so the factory and registry never receive null.
		final IProgressMonitor monitor = monitorArg != null ? monitorArg : new NullProgressMonitor();

		// The factory is rebuilt on every call from the current options and previewRows.
		MaterializedTestDataSetFactory factory = createMaterializedTestDataSetFactory(testDataSetOptions, previewRows);

		// Entries are keyed by this resource's ID. TestDataSetCacheModelListenerFactory expires
		// entries in the project's cache by that same ID.
		TestDataSet dataSet = factory.getTestDataSetCache().get(getID(), monitor, factory);

		return dataSet;
	}

    protected abstract MaterializedTestDataSetFactory createMaterializedTestDataSetFactory(TestDataSetOptions testDataSetOptions, int previewRows);

    public abstract TestDataProperties getProperties();

    @Override
	public void saveResourceState(Config parentConfig) {
        getProperties().save(parentConfig);
    }

    @Override
	public void restoreResourceState(Config parentConfig, ResourceDeserialisationContext resContext) {
        // Only the properties are restored, mirroring saveResourceState.
        getProperties().load(parentConfig);
    }

	public abstract void openForEditing(Window owner, Project project, TagDataStore globalTagDataStore) throws Exception;

    protected static final void throwExceptionOnNonExistence(final File file) throws FileNotFoundException {
        // The exception message is the file's path.
        if (file.exists() == false) {
            throw new FileNotFoundException(file.getPath());
        }

    }
}
