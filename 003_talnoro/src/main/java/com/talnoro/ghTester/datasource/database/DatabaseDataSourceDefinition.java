package com.talnoro.ghTester.datasource.database;

import com.talnoro.eclipse.ui.PlatformUI;
import com.talnoro.ghTester.component.ui.actions.OpenAction;
import com.talnoro.ghTester.component.ui.actions.SingleResourceSelection;
import com.talnoro.ghTester.datasource.DataSourceDefinition;
import com.talnoro.ghTester.datasource.DataSourceException;
import com.talnoro.ghTester.datasource.NoCachingTestDataSetCacheEntryFactory;
import com.talnoro.ghTester.datasource.TestDataSetOptions;
import com.talnoro.ghTester.datasource.TransformedDataSource;
import com.talnoro.ghTester.datasource.TransformedDataSourceFactory;
import com.talnoro.ghTester.domainmodel.utils.DomainModelUtils;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.resourceviewer.ResourceViewer;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.jdbc.DbConnectionPool;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagDataStores;
import com.talnoro.tags.TagUtils;

import java.awt.Window;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * A data set definition that loads data from a database.
 */
public class DatabaseDataSourceDefinition extends DataSourceDefinition {
	/**
	 * Key used to identify the type of resource
	 */
	public static final String TEMPLATE_TYPE = "db_test_data"; //$NON-NLS-1$

	/** Tooltip for new data set action. */
	public static final String NEW_ACTION_LABEL = GHMessages.DBTestDataSetDefinition_CreateTooltip;
	
	/** Tooltip for rename data set action. */
	public static final String RENAME_ACTION_LABEL = GHMessages.DBTestDataSetDefinition_RenameTooltip;
	
	/** Hint for the name of a new data set. */
	public static final String NEW_NAME_HINT = GHMessages.DBTestDataSetDefinition_NewNameHint;
	
	/** Hint for rename data set action in path mode. */
	public static final String CHANGE_NAME_HINT = GHMessages.DBTestDataSetDefinition_ChangeNameHint;
	
	/** Properties of the data source. */
	private final DbDataSourceProperties m_properties = new DbDataSourceProperties();

	/**
	 * Create a new data set.
	 * @param project Owning project.
	 */
	public DatabaseDataSourceDefinition(final Project project) {
		super(project);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public ResourceViewer<DatabaseDataSourceDefinition> getResourceViewer() {
		return new DBTestDataSetEditor(this);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean hasResourceViewer() {
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getType() {
		return TEMPLATE_TYPE;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public EditableResource create(Project project) {
		return new DatabaseDataSourceDefinition(project);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getVersion() {
		return "1.0";
	}

	@Override
	protected TransformedDataSourceFactory createTransformedDataSourceFactory(
			final TestDataSetOptions options,
			int previewRows) {
		// Tags are replaced once, when the factory is made, so every instance it creates runs the
		// same SQL text.
		final String sql = TagDataStores.withTagsReplaced(options.getTagDataStore(), getProperties().getInputData());
		return new NoCachingTestDataSetCacheEntryFactory() {
			@Override
			protected TransformedDataSource newInstance(IProgressMonitor monitor) throws DataSourceException {
				// The pool is looked up each time an instance is created, using the server ID
				// current at that moment and the environment from the options.
				DbConnectionPool connectionPool = getConnectionPool(getProperties().getDBServerID(), options.getEnvironmentId());
				return TransformedDataSource.create(new DbDataSource(getProperties(), connectionPool, sql));
			}
		};
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public DbDataSourceProperties getProperties() {
		return m_properties;
	}
	
	@Override
	public Set<String> getDirectReferences() {
		// add direct reference to the DB server
		Set<String> ret = super.getDirectReferences();
		String dbId = getProperties().getDBServerID();
		// The ID is null when no DB server reference has been set, and then no reference is added.
		if (dbId != null) {
			ret.add(dbId);
		}
		return ret;
	}
	
	DbConnectionPool getConnectionPool(String dbServerID, String environmentId) {
		// Resolves the logical DB server ID to the pool for the current environment of the
		// project.
		return DomainModelUtils.getInstanceForLogical(getProject().getDbConnectionPoolRegistry(environmentId), dbServerID, getProject().getEnvironmentRegistry().getEnvironment(), getProject().getApplicationModel());
	}

	@Override
	public boolean isDynamic(TagDataStore tds) {
		// only a query can contain tags; a table name or a missing
		// TagDataStore is never dynamic.
		if ( m_properties.isQueryBased() && tds != null ) {
			// Tags are read from the input before replacement, so the check sees the tag names the
			// query was written with.
			Set<String> tags = TagUtils.extractTagNames(getProperties().getInputData());
			return isDynamic(tds, tags);	
		} else {
			return false;
		}
	}

	@Override
	public void openForEditing(
			Window parent,
			Project project,
			TagDataStore tds)
	throws Exception {
		// Editing goes through the workbench editor for this resource, looked up by its ID.
		new OpenAction(PlatformUI.getWorkbench().getActiveWorkbenchWindow(),
				new SingleResourceSelection(getID()), true).run();
	}
}
