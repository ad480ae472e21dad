/*
 * Describes a database-backed test data set whose properties name a logical database server and
 * either a table or a query, and supplies its editor, type key and direct references. When data is
 * needed, the factory from createMaterializedTestDataSetFactory resolves tags in the input, finds
 * the connection pool for the requested environment and builds a DBTestDataSet, with no caching.
 * containsMutableTags looks at tags only for query-based sets.
 */
package com.talnoro.ghTester.testData.database;

import com.talnoro.eclipse.ui.PlatformUI;
import com.talnoro.ghTester.component.ui.actions.OpenAction;
import com.talnoro.ghTester.component.ui.actions.SingleResourceSelection;
import com.talnoro.ghTester.domainmodel.utils.DomainModelUtils;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.resourceviewer.ResourceViewer;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.ProjectTagDataStore;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.testData.DataSetParseException;
import com.talnoro.ghTester.testData.MaterializedTestDataSet;
import com.talnoro.ghTester.testData.MaterializedTestDataSetFactory;
import com.talnoro.ghTester.testData.NoCachingTestDataSetCacheEntryFactory;
import com.talnoro.ghTester.testData.TestDataDefinition;
import com.talnoro.ghTester.testData.TestDataSetOptions;
import com.talnoro.jdbc.DbConnectionPool;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagDataStoreTagReplacer;
import com.talnoro.tags.TagDataStores;
import com.talnoro.tags.TagNotFoundException;
import com.talnoro.tags.TagUtils;

import java.awt.Window;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;

public class DBTestDataSetDefinition extends TestDataDefinition {

	/**
	 * Type key returned by getType.
	 */
	public static final String TEMPLATE_TYPE = "db_test_data";

    public DBTestDataSetDefinition(Project project) {
		super(project);
	}

	@Override
	public ResourceViewer<DBTestDataSetDefinition> getResourceViewer() {
		return new DBTestDataSetEditor(this);
	}

	@Override
	public boolean hasResourceViewer() {
		return true;
	}

	@Override
	public String getType() {
		return TEMPLATE_TYPE;
	}

	@Override
	public EditableResource create(final Project project) {
		return new DBTestDataSetDefinition(project);
	}

	@Override
	public String getVersion() {
		return "1.0";
	}

	@Override
	protected MaterializedTestDataSetFactory createMaterializedTestDataSetFactory(final TestDataSetOptions options, final int previewRows) {
		return new NoCachingTestDataSetCacheEntryFactory() {
			@Override
			protected MaterializedTestDataSet newInstance(final IProgressMonitor monitor) throws DataSetParseException {
			    // A temporary project tag store is made only when the options carry none; it is
			    // disposed in the finally block so it never outlives this call.
			    TagDataStore tempTagDataStore = null;
                TagDataStoreTagReplacer replacer;
			    if (options.getTagDataStore() == null) {
			        tempTagDataStore = new ProjectTagDataStore(getProject());
			        replacer = new TagDataStoreTagReplacer(tempTagDataStore);
			    } else {
			        replacer = new TagDataStoreTagReplacer(options.getTagDataStore());
			    }
			    try {
	                DbConnectionPool connectionPool = getConnectionPool(getProperties().getDBServerID(), options.getEnvironmentId());
	                // Tags in the table name or query are replaced first, and appending an empty
	                // string turns the replacer's result into a String.
	                String inputData = replacer.processTaggedString(getProperties().getInputData()) + "";
	                return MaterializedTestDataSet.create(new DBTestDataSet(getProperties(), connectionPool, inputData));
			    } catch (ClassCastException e) {
                    throw new DataSetParseException(GHMessages.DBTestDataSetDefinition_DBConnectionFailure);
			    } catch (TagNotFoundException e) {
			        throw new DataSetParseException(GHMessages.DBTestDataSetDefinition_InvalidTagData);
			    } finally {
			        if (tempTagDataStore != null) {
			            tempTagDataStore.dispose();
			        }
			    }
			}
		};
	}

	@Override
	public DBTestDataSetProperties getProperties() {
		return m_properties;
	}

	@Override
	public Set<String> getDirectReferences() {
		// Adds the database server ID, when set, to the inherited references so the server appears
		// among this set's direct references.
		Set<String> ret = super.getDirectReferences();
		String dbId = getProperties().getDBServerID();
		if (dbId != null) ret.add(dbId);
		return ret;
	}

	/**
	 * Looks up the pool for the given environment ID, while the environment object passed along is
	 * always the registry's current one.
	 */
	DbConnectionPool getConnectionPool(final String dbServerID, final String environmentId) {
		return DomainModelUtils.getInstanceForLogical(
				getProject().getDbConnectionPoolRegistry(environmentId),
				dbServerID, getProject().getEnvironmentRegistry().getEnvironment(), getProject().getApplicationModel());
	}

    @Override
	public boolean containsMutableTags(TagDataStore tds) {
		if (m_properties.isQueryBased() && tds != null) {
			Set<String> tags = TagUtils.extractTagNames(getProperties().getInputData());
			return TagDataStores.containsMutableTags(tds, tags);
		}
		return false;
	}

	@Override
	public void openForEditing(Window parent, Project project,
			TagDataStore tds) throws Exception {
		// Ignores its arguments and opens this resource by ID in the active workbench window.
		new OpenAction(PlatformUI.getWorkbench().getActiveWorkbenchWindow(),
				new SingleResourceSelection(getID()), true).run();
	}

	/**
	 * Created with the definition and never replaced, so getProperties always returns this same
	 * instance.
	 */
	private final DBTestDataSetProperties m_properties = new DBTestDataSetProperties();

	public static final String NEW_ACTION_LABEL = GHMessages.DBTestDataSetDefinition_CreateTooltip;

	public static final String RENAME_ACTION_LABEL = GHMessages.DBTestDataSetDefinition_RenameTooltip;

	public static final String NEW_NAME_HINT = GHMessages.DBTestDataSetDefinition_NewNameHint;
	public static final String CHANGE_NAME_HINT = GHMessages.DBTestDataSetDefinition_ChangeNameHint;
}
