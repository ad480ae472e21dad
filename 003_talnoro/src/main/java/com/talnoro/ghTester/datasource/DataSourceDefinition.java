/*
 * Base class for data source definitions. Each definition is saved and restored as an editable
 * resource and turns its configuration into data sets and cursors. A subclass supplies the
 * properties object and a factory. createTestDataSet asks the factory's cache for a data set,
 * using this definition's ID. The createCursor and wrapAsCursor overloads all end in one private
 * method, which can wrap the data set for grouping and then builds a DefaultCursor. Cursors loop
 * when the properties' looping flag is set and run once otherwise. The stored state is just the
 * properties, written to and read from a Config.
 */
package com.talnoro.ghTester.datasource;

import com.talnoro.config.Config;
import com.talnoro.ghTester.datasource.util.GroupedDataDecoratedDataSource;
import com.talnoro.ghTester.gui.AbstractEditableResource;
import com.talnoro.ghTester.gui.ActionDefinition;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.ResourceDeserialisationContext;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.testData.ViewOptions;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagNotFoundException;
import com.talnoro.tags.TagType;

import java.awt.Component;
import java.awt.Window;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

public abstract class DataSourceDefinition extends AbstractEditableResource {

    private static final long serialVersionUID = 1L;

    /**
     * Returns true at the first tag that the store knows and whose type is not ENVIRONMENT. Tags
     * that throw TagNotFoundException are skipped. So an empty set, or a set holding only
     * environment and unknown tags, gives false: {an environment tag, an unknown tag} gives false.
     */
    protected static boolean isDynamic(TagDataStore tds, Set<String> tags) {
		for(String tag : tags) {
			try {
				if(TagType.ENVIRONMENT.equals(tds.getType(tag))) {
					continue;
				} else {
					return true;
				}
			} catch(TagNotFoundException e) {
				// unknown tags are ignored
			}
		}

		return false;
	}

	/**
	 * Looks the ID up in the project's application model and returns null when the result is not a
	 * DataSourceDefinition, null included. With a parent component it goes through CursorUtils.
	 * Without one it builds the cursor directly, using fetchRows as the preview row count. Neither
	 * path reports progress, because both pass a NullProgressMonitor.
	 */
	public static Cursor fetchLimitedCursor(Component parent, EditableResource resource, String id, TestDataSetOptions options, int fetchRows) throws DataSourceException {
		EditableResource er = resource.getProject().getApplicationModel().getEditableResource(id);
		if (er instanceof DataSourceDefinition) {
			DataSourceDefinition td = (DataSourceDefinition) er;
			if (parent != null) {
				return CursorUtils.fetchLimitedCursorForTestData(parent, td, options, fetchRows, new NullProgressMonitor());
			} else {
				return td.createCursor(options, fetchRows, new NullProgressMonitor());
			}
		}

		return null;
	}

	public DataSourceDefinition(Project project) {
		super(project);
	}

	/**
	 * Base answer, used by subclasses that do not override it: not dynamic for any tag store.
	 */
	public boolean isDynamic(TagDataStore tds) {
		return false;
	}

	@Override
	public EditableResource create(Project project, Config config, ResourceDeserialisationContext context) {
		// Returns null unless the config's "type" string equals this definition's getType(), so
		// configs for other kinds of resource are not handled here. On a match it builds a fresh
		// resource and restores its state from the config.
		String type = config.getString("type");
		if (type == null || !type.equals(getType())) {
			return null;
		}

		EditableResource r = create(project);
		r.restoreState(config, context);

		return r;
	}

	private CursorState createCursorState() {
		// Reads the looping flag again on each call, so a cursor picks up the behaviour in force
		// when the cursor is created.
		return new CursorState(getProperties().isLooping() ? DefaultCursor.Behaviour.LOOP : DefaultCursor.Behaviour.ONCE);
	}

	public final Cursor createCursor(TestDataSetOptions options, IProgressMonitor monitor) throws DataSourceException {
		return createCursor(createTestDataSet(options, monitor));
	}

	public final Cursor createCursor(TestDataSetOptions options, IProgressMonitor monitor, ViewOptions viewOptions) throws DataSourceException {
		return createCursor(createTestDataSet(options, monitor), viewOptions);
	}

	public final Cursor createCursor(TestDataSetOptions options, int previewRows, IProgressMonitor monitor) throws DataSourceException {
	    return createCursor(createTestDataSet(options, previewRows, monitor));
	}

	/**
	 * Uses no grouping view and a state taken from the current looping flag.
	 */
	public final Cursor createCursor(DataSource dataset) {
		return createCursor(dataset, null, createCursorState());
	}

	/**
	 * Static form for callers that hold a data set but no definition; the caller picks the
	 * behaviour.
	 */
	public static final Cursor wrapAsCursor(DataSource dataset, DefaultCursor.Behaviour loop) {
		return createCursor(dataset, null, new CursorState(loop));
	}

	public final Cursor createCursor(DataSource dataset, ViewOptions viewOptions) {
		return createCursor(dataset, viewOptions, createCursorState());
	}

	public static final Cursor wrapAsCursor(DataSource dataset, CursorState state) {
		return createCursor(dataset, null, state);
	}

	/**
	 * Every cursor built by this class passes through here. The data set must be a
	 * RandomAccessDataSource, because both branches cast it. With view options, the data set is
	 * first decorated to group by the named grouping, honouring the successive-nulls setting.
	 */
	private static final Cursor createCursor(DataSource dataset, ViewOptions viewOptions, CursorState state) {
		if (viewOptions != null){
			dataset = new GroupedDataDecoratedDataSource((RandomAccessDataSource) dataset, viewOptions.getGroupingName(), viewOptions.isIncludeSuccessiveNulls());
		}
		return new DefaultCursor(state, (RandomAccessDataSource) dataset);
	}

	public final DataSource createTestDataSet(TestDataSetOptions options, IProgressMonitor monitor) throws DataSourceException {
	    // Passes -1 as the preview row count; this is the value the class uses when the caller
	    // gives no row count.
	    return createTestDataSet(options, -1, monitor);
	}

	public final DataSource createTestDataSet(TestDataSetOptions options, int previewRows, IProgressMonitor monitor) throws DataSourceException {
	    // Swaps a null monitor for a NullProgressMonitor, so the cache and factory always get a
	    // real monitor.
	    if (monitor == null) {
	        monitor = new NullProgressMonitor();
	    }

	    TransformedDataSourceFactory factory = createTransformedDataSourceFactory(options, previewRows);
	    // The factory supplies the cache. The lookup passes this definition's ID, the monitor and
	    // the factory itself.
	    return factory.getCache().get(getID(), monitor, factory);
	}

	protected abstract TransformedDataSourceFactory createTransformedDataSourceFactory(TestDataSetOptions options, int previewRows);

	public abstract DataSourceProperties getProperties();

	@Override
	public void saveResourceState(Config config) {
		// The properties object holds all of the definition's saved state; restoreResourceState
		// reads it back the same way.
		getProperties().save(config);
	}

	@Override
	public void restoreResourceState(Config config, ResourceDeserialisationContext context) {
		getProperties().load(config);
	}

	public abstract void openForEditing(final Window parent, final Project project, final TagDataStore tds) throws Exception;

	/**
	 * Helper for subclasses that read files; the exception message is the file's path.
	 */
	protected static final void throwExceptionOnNonExistence(File file) throws FileNotFoundException {
		if (!file.exists()) {
			throw new FileNotFoundException(file.getPath());
		}

	}

	public DataSource createTestDataSet(ActionDefinition view) throws DataSourceException{
		// Builds options from the action's tag store and the project environment. The null monitor
		// becomes a NullProgressMonitor in the overload.
		return createTestDataSet(TestDataSetOptions.createUsingProjectEnvironment(view.getTagDataStore(),view.getProject()), null);
	}

	/**
	 * @throws UnsupportedOperationException
	 *             if the definition does not support saving.
	 */
	public void saveTestDataSet(RandomAccessDataSource dataset, TagDataStore tagDataStore) throws UnsupportedOperationException {
		// By default saving is refused; definitions that can write data back override this.
		throw new UnsupportedOperationException();
	}
}
