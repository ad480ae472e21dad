/*
 * Holds a database stub resource: an editable project resource that keeps a captured database
 * snapshot as a tree of Config elements and exposes views onto it for the editor. A snapshot comes
 * from loadDatabase, from restoreResourceState or from the editing methods. startStub replays it
 * into a simulation database through DBSnapshotHelper, and stopStub clears that database. The
 * summary and procedure views (tables, sequences, queries, stored procedures and their recorded
 * invocations) each keep references to live elements of that same tree, so their remove, rename
 * and flag methods edit the snapshot in place and then call fireResourceChanged. The
 * stored-procedure model is spread over several helper tables found through getIBMContent, which
 * also adds any of those tables that are missing.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.gui.resourceviewer.ResourceViewer;
import com.talnoro.ghTester.gui.workspace.preferences.ConsolePreferences;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.proxy.JDBCProxyHelper;
import com.talnoro.ghTester.runtime.ConsoleEvent;
import com.talnoro.ghTester.system.console.Console;
import com.talnoro.ghTester.system.console.ConsoleEventType;
import com.talnoro.ghv.jdbc.common.ColumnDefinition;
import com.talnoro.ghv.jdbc.common.FixedRowSource;
import com.talnoro.ghv.jdbc.common.Log;
import com.talnoro.ghv.jdbc.common.ParameterList;
import com.talnoro.ghv.jdbc.common.StoredProcedureConstants;
import com.talnoro.ghv.jdbc.common.StoredProcedureHelper;
import com.talnoro.ghv.jdbc.common.VendorSupport;
import com.talnoro.ghv.jdbc.common.file.ConfigRowSink;
import com.talnoro.ghv.jdbc.common.tester.DBSnapshotHelper;
import com.talnoro.jdbc.DbConnectionPoolParameters;
import com.talnoro.preferences.WorkspacePreferences;
import com.talnoro.utils.StringUtils;
import com.talnoro.utils.locale.LocaleSensitiveStringComparator;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.SubMonitor;

/**
 * Stub resource whose state is a set of pass-through and procedure settings plus one snapshot
 * Config tree; the inner classes are live views onto that tree, so they go stale once snapshot is
 * replaced.
 */
public class DatabaseStubResource extends AbstractEditableResource {
	
	private static final long serialVersionUID = 1L;

	private static final Logger log = Logger.getLogger(DatabaseStubResource.class.getName());
	
	public static final String NEW_ACTION_LABEL = GHMessages.DatabaseStubResource_CreateTooltip;
	
	/**
	 * Element name of the snapshot child, written by saveResourceState and looked up by
	 * restoreResourceState.
	 */
	private static final String SNAPSHOT = "snapshot"; //$NON-NLS-1$

	/**
	 * Attribute and element keys used in the persisted resource state; the PASSTHRU_* keys live
	 * under the pass_through child element and not on the root.
	 */
	private static final String PERSISTENT = "persistent";  //$NON-NLS-1$
	private static final String PROC_CALL_MODE = "procCallMode";  //$NON-NLS-1$
	private static final String PROC_ERROR_MODE = "procErrorMode";  //$NON-NLS-1$
	private static final String PASSTHRU = "pass_through";  //$NON-NLS-1$
	private static final String PASSTHRU_ENABLED = "enabled";  //$NON-NLS-1$
	private static final String PASSTHRU_TABLES = "tables";  //$NON-NLS-1$
	private static final String PASSTHRU_PROCEDURES = "procs";  //$NON-NLS-1$
	private static final String PASSTHRU_DML = "dml";  //$NON-NLS-1$
	private static final String PASSTHRU_AUTO_LEARN = "autoLearn";  //$NON-NLS-1$
	private static final String PASSTHRU_EMPTY_RESULTS = "empty_results";  //$NON-NLS-1$
	/**
	 * Used both as the element name of each empty-result entry and as the attribute on it that
	 * holds the table name.
	 */
	private static final String ALLOW_TABLE = "table";  //$NON-NLS-1$
	
	/**
	 * Returned by getType, so it is the type key under which this resource is persisted.
	 */
	public static final String TEMPLATE_TYPE = "datbase_stub_resource"; //$NON-NLS-1$
	
	private static final String DB2Z_PROFILE_ID = "db2z_profile_id"; //$NON-NLS-1$
	
	/**
	 * Setters for the plain flags below do not fire a change event, unlike setProcCallMode and
	 * setProcErrorMode.
	 */
	private boolean persistent = false;
	private String db2zProfileId = null;
	
	private boolean passthruEnabled = false;
	private boolean passthruTables = true;
	private boolean passthruProcedures = true;
	private boolean passthruDML = false;
	private boolean passthruAutoLearn = false;
	/**
	 * Null means no tables are listed; restoreResourceState keeps it null unless at least one
	 * non-empty name is read, and saveResourceState writes no element for null.
	 */
	private List<String> emptyResultTables;
	
	/**
	 * Resource-wide defaults; a single procedure can override them through the flags that
	 * StoredProcedureIdentifier.setCallMode and setErrorMode write.
	 */
	private ProcedureCallMode procCallMode = ProcedureCallMode.RETURN_FIRST_MATCH;
	private ProcedureErrorMode procErrorMode = ProcedureErrorMode.FAIL_ON_ERROR;
	
	/**
	 * Root element of the captured database, with table and sequence children; null until a
	 * database is loaded, state is restored with a snapshot, or an editing method creates an empty
	 * one.
	 */
	private Config snapshot;
	/**
	 * Read and written under this object's monitor, both by the synchronized accessors and by the
	 * refresh block in loadDatabase.
	 */
	private StoredProcedureIdentifier selectedProcedure = null;
	
	public DatabaseStubResource(Project project) {
		super(project);
	}
	
	@Override
	public String getType() {
		return TEMPLATE_TYPE;
	}
	
	public boolean isPersistent() {
		return persistent;
	}
	
	public String getDB2zProfileId() {
		return db2zProfileId;
	}
	
	public boolean isPassthruEnabled() {
		return passthruEnabled;
	}
	
	public boolean isPassthruTables() {
		return passthruTables;
	}
	
	public boolean isPassthruProcedures() {
		return passthruProcedures;
	}
	
	public boolean isPassthruDML() {
		return passthruDML;
	}
	
	public boolean isPassthruAutoLearn() {
		return passthruAutoLearn;
	}
	
	public List<String> getEmptyResultTables() {
		return emptyResultTables;
	}
	
	public void setPersistent(boolean persistent) {
		this.persistent = persistent;
	}
	
	public void setDB2zProfile(String db2zProfileId) {
		this.db2zProfileId = db2zProfileId;
	}
	
	public void setPassthruEnabled(boolean passthruEnabled) {
		this.passthruEnabled = passthruEnabled;
	}
	
	public void setPassthruTables(boolean passthruTables) {
		this.passthruTables = passthruTables;
	}
	
	public void setPassthruProcedures(boolean passthruProcedures) {
		this.passthruProcedures = passthruProcedures;
	}
	
	public void setPassthruDML(boolean passthruDML) {
		this.passthruDML = passthruDML;
	}
	
	public void setPassthruAutoLearn(boolean passthruAutoLearn) {
		this.passthruAutoLearn = passthruAutoLearn;
	}
	
	public void setEmptyResultTables(List<String> emptyResultTables) {
		this.emptyResultTables = emptyResultTables;
	}
	
	public ProcedureCallMode getProcCallMode() {
		return procCallMode;
	}

	/**
	 * Fires a change event only when the mode actually changes, so setting the same value twice
	 * gives one event.
	 */
	public void setProcCallMode(ProcedureCallMode procCallMode) {
		if(this.procCallMode != procCallMode) {
			this.procCallMode = procCallMode;
			fireResourceChanged();
		}
	}

	public ProcedureErrorMode getProcErrorMode() {
		return procErrorMode;
	}

	/**
	 * Same change-only rule as setProcCallMode.
	 */
	public void setProcErrorMode(ProcedureErrorMode procErrorMode) {
		if(this.procErrorMode != procErrorMode) {
			this.procErrorMode = procErrorMode;
			fireResourceChanged();
		}
	}

	@Override
	public EditableResource create(Project project) {
		EditableResource resource = new DatabaseStubResource(project);
		resource.getLoggingConfiguration().setLoggingLevel(WorkspacePreferences.getInstance().getPreference("Workspace.stubLoggingLevel",ConsolePreferences.WORKSPACE_STUB_LOGGING_LEVEL_DEFAULT));
		return resource;
	}

	@Override
	public ResourceViewer<DatabaseStubResource> getResourceViewer() {
		return new DatabaseStubResourceEditor(this);
	}

	@Override
	public boolean hasResourceViewer() {
		return true;
	}

	@Override
	public void saveResourceState(Config config) {
		// A resource with no snapshot yet is saved without a snapshot element, and restoring it
		// then leaves snapshot null.
		if (snapshot != null) {
			config.addChild(snapshot);
		}
		// The version written here is what restoreResourceState compares against to decide whether
		// to migrate.
		config.set("_version", getVersion());
		config.set(PERSISTENT, isPersistent());
		config.set(DB2Z_PROFILE_ID, db2zProfileId);
		
		// Modes are stored by enum constant name, and restoreResourceState parses them back with
		// valueOf, so renaming a constant would break existing saved state.
		config.set(PROC_CALL_MODE, getProcCallMode().name());
		config.set(PROC_ERROR_MODE, getProcErrorMode().name());
		
		Config passthru = new SimpleXMLConfig(PASSTHRU);
		config.addChild(passthru);
		
		passthru.set(PASSTHRU_ENABLED, isPassthruEnabled());
		passthru.set(PASSTHRU_TABLES, isPassthruTables());
		passthru.set(PASSTHRU_PROCEDURES, isPassthruProcedures());
		passthru.set(PASSTHRU_DML, isPassthruDML());
		passthru.set(PASSTHRU_AUTO_LEARN, isPassthruAutoLearn());
		
		// Each listed table becomes its own child element with the name in an attribute; for
		// example tables [A, B] give two table elements under empty_results.
		if(emptyResultTables != null) {
			Config emptyResultsConfig = new SimpleXMLConfig(PASSTHRU_EMPTY_RESULTS);
			
			for(String table : emptyResultTables) {
				SimpleXMLConfig tableCfg = new SimpleXMLConfig(ALLOW_TABLE);
				tableCfg.set(ALLOW_TABLE, table);
				emptyResultsConfig.addChild(tableCfg);
			}
			
			passthru.addChild(emptyResultsConfig);
		}
	}

	@Override
	public void restoreResourceState(Config config, ResourceDeserialisationContext context) {
		String version = config.getString("_version", null);
		
		persistent = config.getBoolean(PERSISTENT, false);
		db2zProfileId = config.getString(DB2Z_PROFILE_ID, null);
		
		String callMode = config.getString(PROC_CALL_MODE, ProcedureCallMode.RETURN_FIRST_MATCH.name());
		// valueOf throws IllegalArgumentException if the stored text is not a constant name of
		// ProcedureCallMode.
		procCallMode = ProcedureCallMode.valueOf(callMode);
		
		String errorMode = config.getString(PROC_ERROR_MODE, ProcedureErrorMode.FAIL_ON_ERROR.name());
		procErrorMode = ProcedureErrorMode.valueOf(errorMode);
		
		Config passthru = config.getChild(PASSTHRU);
		// Reset first so that state restored without an empty_results element does not keep the
		// list from an earlier restore.
		emptyResultTables = null;
		if(passthru == null) {
			setPassthruEnabled(false);
			setPassthruTables(true);
			setPassthruProcedures(true);
			setPassthruEnabled(false);
		}
		else {
			setPassthruEnabled(passthru.getBoolean(PASSTHRU_ENABLED, false));
			setPassthruTables(passthru.getBoolean(PASSTHRU_TABLES, true));
			setPassthruProcedures(passthru.getBoolean(PASSTHRU_PROCEDURES, true));
			setPassthruDML(passthru.getBoolean(PASSTHRU_DML, false));
			setPassthruAutoLearn(passthru.getBoolean(PASSTHRU_AUTO_LEARN, false));
			Config emptyResultsConfig = passthru.getChild(PASSTHRU_EMPTY_RESULTS);
			if(emptyResultsConfig != null) {
				// Blank or missing table names are skipped; the list is created lazily, so a
				// section holding only blank entries still leaves emptyResultTables null.
				for(Config tableCfg : emptyResultsConfig.getChildrenCalled(ALLOW_TABLE)) {
					String table = tableCfg.getString(ALLOW_TABLE, null);
					if(!StringUtils.isEmptyOrNull(table)) {
						if(emptyResultTables == null) {
							emptyResultTables = new ArrayList<>();
						}
						emptyResultTables.add(table);
					}
				}
			}
		}

		// The restored snapshot is the element inside config itself, so later edits to the
		// snapshot also change that config tree.
		snapshot = config.getChild(SNAPSHOT);
		// Version 1.0 state keeps statements in the older statements table name; the block below
		// merges or renames it and then stamps the current version.
		if ("1.0".equals(version)) {
			// migrate the old statements table to its new name
			if (snapshot != null) {
				Iterator<Config> tables =  snapshot.getChildrenCalled("table").iterator();
				Config oldQueriesTable = null;
				Config queriesTable = null;
				while (tables.hasNext()) {
					Config table = tables.next();
					String name = table.getString("name");
					// Names are compared upper-cased, so a table named com_gh_statements is also
					// found.
					if (name != null && "COM_GH_STATEMENTS".equals(name.toUpperCase())) {
						oldQueriesTable = table;
						continue;
					}
					if (name != null && "COM_IBM_STATEMENTS".equals(name.toUpperCase())) {
						queriesTable = table;
						continue;
					}
				}
				// When both tables exist, the rows move into the newer table. For example 3 old
				// rows plus a rowCount of 10 in the newer table give 13, and the old table element
				// is then dropped.
				if (queriesTable != null) {
					// both tables exist, so move the old rows into the new table
					// and drop the old table
					if (oldQueriesTable != null) {
						int counter = 0;
						// getChildrenCalled is iterated while rows are removed from the same
						// parent; this relies on it returning a separate collection and not a live
						// view.
						Iterator<Config> rows = oldQueriesTable.getChildrenCalled("row").iterator();
						while (rows.hasNext()) {
							Config row = rows.next();
							oldQueriesTable.removeChild(row);
							queriesTable.addChild(row);
							++counter;
						}
						int rowCount = queriesTable.getInt("rowCount", 0);
						rowCount += counter;
						queriesTable.set("rowCount", rowCount);
						snapshot.removeChild(oldQueriesTable);
					}
				} else {
					// When only the old table exists it is renamed in place, and its stored
					// creation SQL is rewritten so that replaying it creates the table under the
					// new name.
					if (oldQueriesTable != null) {
						oldQueriesTable.set("name", "COM_IBM_STATEMENTS");
						String creation = oldQueriesTable.getString("creationSql");
						creation = creation.replace("COM_GH_STATEMENTS", "COM_IBM_STATEMENTS");
						oldQueriesTable.set("creationSql", creation);
					}
				}
			}
			// Only the config's version attribute is updated here; the resource itself reports
			// getVersion on the next save.
			config.set("_version", getVersion());
		}
	}

	@Override
	public String getVersion() {
		return "1.1";
	}
	
	/**
	 * Convenience overload with no progress monitor.
	 */
	public void loadDatabase(DbConnectionPoolParameters params, Console console, DBSnapshotHelper.DBSnapshotContext context) throws Exception{
		loadDatabase(params, console, context, null);
	}
	
	/**
	 * Captures a fresh snapshot from the database described by params, replacing the whole
	 * snapshot tree; any summaries or identifiers obtained before this call still point into the
	 * old tree.
	 */
	public void loadDatabase(DbConnectionPoolParameters params, Console console, DBSnapshotHelper.DBSnapshotContext context, SubMonitor monitor) throws Exception{
		// The monitor is optional, and every progress call below is guarded so that null means no
		// reporting.
		if (monitor != null) {
			monitor.subTask(GHMessages.DatabaseStubResource_loadDatabase);
			monitor.setWorkRemaining(2);
		}
	
		snapshot = new SimpleXMLConfig("snapshot");
		// LogBridge sends the helper's log output to the given console, which may be null.
		DBSnapshotHelper helper = new DBSnapshotHelper(params, new LogBridge(console));
		helper.createSnapshot(snapshot, context, monitor == null ? null : monitor.newChild(1));
		
		if(monitor != null) {
			monitor.worked(1);
		}
		
		//When loading a new database, we need to refresh the selected procedure as they could have changed
		synchronized(this) {
			if(this.selectedProcedure != null){
				// getStoredProcedureIdentifiers may add missing helper tables to the new snapshot
				// and needs getVendorSupport to succeed, which throws RuntimeException when the
				// database is unbound.
				final List<StoredProcedureIdentifier> newIdentifiers = getStoredProcedureIdentifiers();
				for (final StoredProcedureIdentifier spi : newIdentifiers){
					if(this.selectedProcedure.equals(spi)){
						this.selectedProcedure = spi;
						break;
					}
				}
			}
		}
		
		if(monitor != null) {
			monitor.worked(1);
		}
		// A single change event after the refresh, so listeners see the new snapshot and the
		// updated selection together.
		fireResourceChanged();
	}
	
	/**
	 * Replays the snapshot into the simulation database and returns the helper's context, or
	 * returns null after writing a failure event to the console when there is no snapshot.
	 */
	public DBSnapshotHelper.DBSnapshotContext startStub(DbConnectionPoolParameters params, Console console) throws Exception {
		if (snapshot != null) {
			DBSnapshotHelper helper = new DBSnapshotHelper(params, new LogBridge(console));
			Map<StoredProcedureConstants.FLAG, String> flags = new HashMap<StoredProcedureConstants.FLAG, String>();
			// Resource-wide modes become flag values: RETURN_FIRST_MATCH becomes "1" and
			// RETURN_REPLAY becomes "2"; USE_STUB_DEFAULT matches neither case, so no response
			// flag is put.
			switch(getProcCallMode()) {
				case RETURN_FIRST_MATCH : {
					flags.put(StoredProcedureConstants.FLAG.RESPONSE_BEHAVIOUR, "1");
					break;
				}
				case RETURN_REPLAY : {
					flags.put(StoredProcedureConstants.FLAG.RESPONSE_BEHAVIOUR, "2");
					break;
				}
			}
			
			// Same translation for the error mode: FAIL_ON_ERROR becomes "1" and RETURN_TO_APP
			// becomes "2".
			switch(getProcErrorMode()) {
				case FAIL_ON_ERROR: {
					flags.put(StoredProcedureConstants.FLAG.ERROR_BEHAVIOUR, "1");
					break;
				}
				case RETURN_TO_APP: {
					flags.put(StoredProcedureConstants.FLAG.ERROR_BEHAVIOUR, "2");
					break;
				}
			}
			
			return helper.restoreSnapshot(snapshot, flags);
		}
		if (console != null) {
			ConsoleEvent event = new ConsoleEvent(ConsoleEvent.DEFAULT_RENDERER, new Date(), ConsoleEventType.FAILED, GHMessages.DatabaseStubResource_dbStub);
			console.writeln(event);
		}
		return null;
	}
	
	/**
	 * Does not depend on snapshot; it only asks a new helper, built from params, to clean the
	 * simulation database.
	 */
	public void stopStub(DbConnectionPoolParameters params, Console console) throws Exception {
		DBSnapshotHelper helper = new DBSnapshotHelper(params, new LogBridge(console));
		helper.cleanSimulationDatabase();
	}
	
	public Config getSnapshot() {
		return snapshot;
	}
	
	public synchronized StoredProcedureIdentifier getSelectedProcedure() {
		return selectedProcedure;
	}

	public synchronized void setSelectedProcedure(StoredProcedureIdentifier selectedProcedure) {
		this.selectedProcedure = selectedProcedure;
	}
	
	/**
	 * Returns a new list of summaries for the snapshot's tables, skipping the prefixed helper
	 * tables and sorting by name with the locale-sensitive comparator; with no snapshot the list
	 * is empty.
	 */
	public List<TableSummary> getTableSummary() {
		ArrayList<TableSummary> result = new ArrayList<TableSummary>();
		if (snapshot != null) {
			Iterator<Config> tables =  snapshot.getChildrenCalled("table").iterator();
			while (tables.hasNext()) {
				Config table = tables.next();
				String name = table.getString("name", ""); //$NON-NLS-1$
				// Names are upper-cased before the prefix test, so lower-case helper table names
				// are also hidden.
				if (name.toUpperCase().startsWith("COM_IBM_")) { //$NON-NLS-1$
					continue; // ignore the IBM tables
				}
				result.add(new TableSummary(table));
			}
			Collections.sort(result, new Comparator<TableSummary>() {
				@Override
				public int compare(TableSummary o1, TableSummary o2) {
					return LocaleSensitiveStringComparator.compare(o1.getName(), o2.getName());
				}
				
			});
		}
		return result;
	}
	
	/**
	 * Same shape as getTableSummary, but for sequence elements, and it sorts with a plain
	 * case-insensitive comparison and not the locale-sensitive one.
	 */
	public List<SequenceSummary> getSequenceSummary() {
		ArrayList<SequenceSummary> result = new ArrayList<SequenceSummary>();
		if (snapshot != null) {
			Iterator<Config> children =  snapshot.getChildrenCalled("sequence").iterator();
			while (children.hasNext()) {
				Config seq = children.next();
				String name = seq.getString("name", ""); //$NON-NLS-1$
				if (name.toUpperCase().startsWith("COM_IBM_")) { //$NON-NLS-1$
					continue; // ignore the IBM sequence
				}
				result.add(new SequenceSummary(seq));
			}
			Collections.sort(result, new Comparator<SequenceSummary>() {
				@Override
				public int compare(SequenceSummary o1, SequenceSummary o2) {
					return o1.getName().compareToIgnoreCase(o2.getName());
				}
				
			});
		}
		return result;
	}
	
	/**
	 * Finds the statements table, compared case-insensitively, and returns its de-duplicated
	 * queries; the list is empty when there is no snapshot or no such table.
	 */
	public List<QuerySummary> getQuerySummary() {
		if (snapshot != null) {
			Iterator<Config> tables =  snapshot.getChildrenCalled("table").iterator();
			while (tables.hasNext()) {
				Config table = tables.next();
				String name = table.getString("name");
				if (name != null && "COM_IBM_STATEMENTS".equalsIgnoreCase(name)) {
					return getQueries(table);
				}
			}
		}
		return Collections.emptyList();
	}

	/**
	 * Builds one QuerySummary per distinct query text taken from the first col of each row. Later
	 * rows that repeat an already seen text are removed from the table, and rowCount is lowered by
	 * the number removed, so this read also edits the snapshot without firing a change event.
	 */
	private List<QuerySummary> getQueries(Config tableConfig) {
		final Set<String> seenQueries = new HashSet<String>();
		final ArrayList<QuerySummary> result = new ArrayList<QuerySummary>();
		final ArrayList<Config> extraRows = new ArrayList<Config>();
		Iterator<Config> rows = tableConfig.getChildrenCalled("row").iterator();
		while (rows.hasNext()) {
			Config row = rows.next();
			Config col = row.getChild("col");
			if (col != null) {
				try {
					String value = col.getString("value");
					// A cell whose value is the literal chunked keeps its text in value0, so that
					// attribute is read in its place.
					if ("chunked".equals(value)) {
						value = col.getString("value0");
					}
					// Blank or missing query texts are neither listed nor removed.
					if(!StringUtils.isBlankOrNull(value)) {
						// Set.add returns false for a repeat. For example with rows A, B, A the
						// third row goes to extraRows, and a rowCount of 3 drops to 2.
						if (seenQueries.add(value)) {
							result.add(new QuerySummary(tableConfig, row, value));
						} else {
							extraRows.add(row);
						}
					}
				} catch (Exception e) {
					log.log(Level.WARNING, "Caught exception when loading query strings", e);
				}
			}
		}
		// Removal waits until the loop is done, so the row iterator is never used on a table that
		// has just changed.
		if (!extraRows.isEmpty()) {
			for (Config extra : extraRows) {
				tableConfig.removeChild(extra);
			}
			int count = tableConfig.getInt("rowCount", 0);
			tableConfig.set("rowCount", count - extraRows.size());
		}
		Collections.sort(result, new Comparator<QuerySummary>() {
			@Override
			public int compare(QuerySummary o1, QuerySummary o2) {
				return o1.getName().compareToIgnoreCase(o2.getName());
			}
			
		});
		return result;
	}
	
	/**
	 * Reads the stored procedure table and builds one identifier per row. Each row must have at
	 * least four cols, in this order: procedure name, parameter count, result table name and the
	 * flags cell; rows with fewer cols are skipped.
	 */
	public List<StoredProcedureIdentifier> getStoredProcedureIdentifiers() {
		if (snapshot != null) {
			final List<StoredProcedureIdentifier> procedureIdentifiers = new ArrayList<StoredProcedureIdentifier>();
			final Map<String, StoredProcedureIdentifier> seenProcs = new HashMap<String, StoredProcedureIdentifier>();
			// getIBMContent may add missing helper tables and a sequence to the snapshot, so this
			// read can change the snapshot.
			final Map<String, Config> ibmTables = getIBMContent();
			
			final Config ibmSequence = ibmTables.get("COM_IBM_SEQUENCE");
			final Config idTable = ibmTables.get("COM_IBM_ID_TABLE");
			final Config procTable = ibmTables.get("COM_IBM_STPR");

			if (procTable != null) {
				Iterator<Config> rows = procTable.getChildrenCalled("row").iterator();
				while (rows.hasNext()) {
					Config row = rows.next();
					String procName = null;
					int procParmCount = -1;
					String procTableName = null;
					Config procFlagsConfig = null;

					Iterator<Config> cols = row.getChildrenCalled("col").iterator();
					if (!cols.hasNext()) continue;
					procName = cols.next().getString("value");

					if (!cols.hasNext()) continue;
					// A missing or unparsable count gives -1, and getInboundParamUsage then
					// accepts parameter rows of any count for this name.
					procParmCount = cols.next().getInt("value", -1);

					if (!cols.hasNext()) continue;
					procTableName = cols.next().getString("value");

					if (!cols.hasNext()) continue;
					procFlagsConfig = cols.next();

					final Config procTableConfig = ibmTables.get(procTableName);
					final Config resultSetsTableConfig = ibmTables.get("COM_IBM_STPR_RESULTSETS");
					
					final Config parmsTable = ibmTables.get("COM_IBM_STPR_PARMS");
					final Map<String, Config> inboundParamFlagsConfig = new LinkedHashMap<String, Config>();
					final List<String> inParamNames = new ArrayList<String>();
					final List<String> unmatchableInParams = new ArrayList<String>();
					// Fills the three collections passed in with the procedure's inbound
					// parameters, their flags cells and those whose data type cannot be used in a
					// select.
					getInboundParamUsage(procName, procParmCount, parmsTable, inboundParamFlagsConfig, inParamNames, unmatchableInParams);
					
					final StoredProcedureIdentifierConfig config = 
							new StoredProcedureIdentifierConfig(
									procTable, row, procFlagsConfig,
									procTableConfig, resultSetsTableConfig, 
									inboundParamFlagsConfig, parmsTable, 
									ibmSequence, idTable);
					
					final StoredProcedureIdentifier spi = new StoredProcedureIdentifier(procName, procParmCount, inParamNames, unmatchableInParams, config);
					procedureIdentifiers.add(spi);
					// Identifiers are keyed by name only, so a second row with the same name marks
					// both as overloaded. With three rows named P, all three end up flagged,
					// because each new one is flagged along with the one it replaces in the map.
					StoredProcedureIdentifier existing = seenProcs.put(procName, spi);
					if(existing != null){
						existing.setOverloaded(true);
						spi.setOverloaded(true);
					}
				}
				return procedureIdentifiers;
			}
			return procedureIdentifiers;
		}
		return Collections.emptyList();
	}
	
	/**
	 * Collects the prefixed helper tables, and the helper sequence, from the snapshot keyed by
	 * upper-cased name, then creates any that are missing from the vendor helper's creation SQL.
	 * It needs a non-null snapshot and adds the new elements straight into it.
	 */
	private Map<String, Config> getIBMContent() {
		Map<String, Config> ibmContent = new HashMap<String, Config>();
		Iterator<Config> children =  snapshot.getChildren().iterator();
		while (children.hasNext()) {
			Config table = children.next();
			String name = table.getString("name");
			if (name == null) {
				continue;
			}
			name = name.toUpperCase();
			// Tables match on the prefix alone, so every prefixed table, including per-procedure
			// result tables, ends up in the map; callers look result tables up by name through
			// this same map.
			if ("table".equals(table.getName()) && name.startsWith("COM_IBM_")) { //$NON-NLS-1$
				ibmContent.put(name, table);
			} else if ("sequence".equals(table.getName()) && "COM_IBM_SEQUENCE".equals(name)) { //$NON-NLS-1$
				ibmContent.put(name, table);
			}
		}
		
		// getVendorSupport throws RuntimeException when the resource's database is unbound, and so
		// does every caller of this method.
		VendorSupport support = getVendorSupport();
		StoredProcedureHelper helper = new StoredProcedureHelper(support, "SCHEMA", null);
		Config ibmSequence = ibmContent.get("COM_IBM_SEQUENCE");
		// Vendors that support sequences get a helper sequence starting at 1, and the others get
		// an id table below; getNextUID prefers the sequence when both are present.
		if (ibmSequence == null && support != null && support.supportsSequences()) {
			// add the sequence
			ibmSequence = snapshot.createNew("sequence");
			snapshot.addChild(ibmSequence);
			ibmSequence.set("name", "COM_IBM_SEQUENCE");
			ibmSequence.set("start", 1);
			ibmContent.put("COM_IBM_SEQUENCE", ibmSequence);
		}
		Config idTable = ibmContent.get("COM_IBM_ID_TABLE");
		if (idTable == null && support != null && !support.supportsSequences()) {
			// add the table
			String sql = helper.getIdTableCreationSQL();
			idTable = setupTable(sql);
			ibmContent.put("COM_IBM_ID_TABLE", idTable);
		}
		Config procedureTable = ibmContent.get("COM_IBM_STPR");
		// The procedure, parameter and result-set tables are created whatever the vendor;
		// setupTable derives their name and column headers from the creation SQL text.
		if (procedureTable == null) {
			// add the table
			String sql = helper.getProcTableCreationSQL();
			procedureTable = setupTable(sql);
			ibmContent.put("COM_IBM_STPR", procedureTable);
		}
		Config parmTable = ibmContent.get("COM_IBM_STPR_PARMS");
		if (parmTable == null) {
			// add the table
			String sql = helper.getParmTableCreationSQL();
			parmTable = setupTable(sql);
			ibmContent.put("COM_IBM_STPR_PARMS", parmTable);
		}
		Config resultSetsTable = ibmContent.get("COM_IBM_STPR_RESULTSETS");
		if (resultSetsTable == null) {
			// add the table
			String sql = helper.getResultSetsTableCreationSQL();
			resultSetsTable = setupTable(sql);
			ibmContent.put("COM_IBM_STPR_RESULTSETS", resultSetsTable);
		}
		
		return ibmContent;
	}
	
	/**
	 * Lists recorded invocations for one procedure. The identifier's result table must still
	 * belong to the current snapshot, and with no snapshot or no result table the list is empty.
	 */
	public List<StoredProcedureInvocation> getStoredProcedureInvocations(StoredProcedureIdentifier identifier) {
		if (snapshot != null) {
			Map<String, Config> ibmTables = getIBMContent();
			Config resultTable = identifier.config.resultTable;
			if (resultTable != null) {
				return getStoredProcedureInvocations(resultTable, ibmTables, identifier);
			}
		}
		return Collections.emptyList();
	}


	/**
	 * Reads the result table's column headers to locate the inbound value columns, the result id
	 * and the return value, then builds one invocation per row with a summary text and sorts the
	 * invocations by numeric result id.
	 */
	private List<StoredProcedureInvocation> getStoredProcedureInvocations(
			Config resultTable, Map<String, Config> ibmTableConfigs, StoredProcedureIdentifier procedure) {
		final List<StoredProcedureInvocation> invs = new ArrayList<StoredProcedureInvocation>();
		final VendorSupport support = getVendorSupport();
		// Needs a non-null vendor, because supportsProcedureReturnValues is called on it directly.
		final boolean supportsReturnVal = support.supportsProcedureReturnValues();
		
		
		final List<String> inParamNames = new ArrayList<String>();
		int outParamCount = 0;

		Config rowHeader = resultTable.getChild("rowHeader");
		// Header positions are 1-based; an index left at 0 never matches a column, because
		// colIndex starts counting at 1.
		Iterator<Config> colHeaders = rowHeader.getChildrenCalled("colHeader").iterator();
		int procResultIDIndex = 0;
		int procReturnValIndex = 0;
		int colIndex = 0;
		while (colHeaders.hasNext()) {
			colIndex++;
			Config colHeader = colHeaders.next();
			String name = colHeader.getString("name");
			// For the POSTGRE vendor, header names are upper-cased before the fixed prefixes and
			// names are compared, since all comparisons below are case-sensitive.
			if(name != null && support == VendorSupport.POSTGRE){
				name = name.toUpperCase();
			}
			// IN_ headers add their parameter name without the prefix, so IN_ACCOUNT adds ACCOUNT;
			// OUT_ headers are only counted.
			if (name.startsWith("IN_")) {
				inParamNames.add(name.substring(3));
			} else if (name.startsWith("OUT_")) {
				outParamCount++;
			} else if ("PROC_RESULT_ID".equals(name)) {
				procResultIDIndex = colIndex;
			} else if ("RESULT_CODE".equals(name)) {
				procReturnValIndex = colIndex;
			}
		}
		
		Iterator<Config> rows = resultTable.getChildrenCalled("row").iterator();
		String procResultId = "";
		String procReturnVal = null;
		while (rows.hasNext()) {
			final StoredProcedureInvocationConfig spiConfig =
					new StoredProcedureInvocationConfig(procedure.config);
			List<String> vals = new ArrayList<String>();
			Config row = rows.next();
			spiConfig.setResultTableRow(row);
			
			Iterator<Config> cols = row.getChildrenCalled("col").iterator();
			colIndex = 0;
			while (cols.hasNext()) {
				colIndex++;
				Config col = cols.next();

				// Inbound values are taken from the first inParamNames.size() columns, which holds
				// because setupTable writes every IN_ column before the OUT_ and fixed columns.
				if (colIndex <= inParamNames.size()) {
					vals.add(col.getString("value"));
				} else if (colIndex == procResultIDIndex) {
					procResultId = col.getString("value");
				} else if (colIndex == procReturnValIndex) {
					procReturnVal = col.getString("value");
				}
			}

			StringBuilder sb = new StringBuilder();
			// Message choice: exactly one outbound parameter uses the singular texts and any other
			// count the plural ones, and the return value is passed only when the vendor supports
			// procedure return values.
			if (outParamCount == 1 && supportsReturnVal) {
				sb.append(MessageFormat.format(GHMessages.DatabaseStubResource_paramter1, outParamCount, getStoredProcedureResultSetsSummary(procResultId, ibmTableConfigs, spiConfig),procReturnVal));
			} else if (outParamCount == 1){
				sb.append(MessageFormat.format(GHMessages.DatabaseStubResource_paramter2, outParamCount,getStoredProcedureResultSetsSummary(procResultId, ibmTableConfigs, spiConfig)));
			} else if (outParamCount != 1 && supportsReturnVal) {
				sb.append(MessageFormat.format(GHMessages.DatabaseStubResource_paramters1, outParamCount , getStoredProcedureResultSetsSummary(procResultId, ibmTableConfigs, spiConfig), procReturnVal));
			}else {
				sb.append(MessageFormat.format(GHMessages.DatabaseStubResource_paramters2, outParamCount, getStoredProcedureResultSetsSummary(procResultId, ibmTableConfigs, spiConfig)));
			}
			invs.add(new StoredProcedureInvocation(vals, sb.toString(), procResultId, procedure, spiConfig));
		}

		// Sorts by the numeric result id, so ids 10, 2 and 7 come out as 2, 7, 10; the ids must
		// parse as integers.
		Collections.sort(invs, new Comparator<StoredProcedureInvocation>(){
			@Override
			public int compare(StoredProcedureInvocation object1, StoredProcedureInvocation object2) {
				return Integer.parseInt(object1.getProcResultId()) - Integer.parseInt(object2.getProcResultId());
			}
		});
		return invs;
	}
	
	
	/**
	 * Counts the result sets recorded for one invocation and builds their summary text, recording
	 * on spiConfig the matching result-sets rows and result-set tables so that a later delete can
	 * remove them.
	 */
	private String getStoredProcedureResultSetsSummary(String procResultId, Map<String, Config> ibmTableConfigs, 
			final StoredProcedureInvocationConfig spiConfig) {
		int numberOfResultSets = 0;
		int numberOfRows = 0;

		Config rsTable = ibmTableConfigs.get("COM_IBM_STPR_RESULTSETS");
		Iterator<Config> rows = rsTable.getChildrenCalled("row").iterator();
		while (rows.hasNext()) {
			Config row = rows.next();
			Iterator<Config> cols = row.getChildrenCalled("col").iterator();
			int colIndex = 0;
			boolean match = false;
			while (cols.hasNext()) {
				colIndex++;
				Config col = cols.next();
				if (colIndex == 1) {
					// Column 1 of a result-sets row holds the invocation's result id and column 3
					// the name of the table holding that result set; match is reset for each row.
					if (procResultId.equals(col.getString("value"))) {
						match = true;
					}
				} else if (colIndex == 3 && match) {
					spiConfig.addResultSetsTableRow(row);
					String tableName = col.getString("value");
					Config t = ibmTableConfigs.get(tableName);
					if (t != null) {
						spiConfig.addResultSetTable(t);
						String c = t.getString("rowCount");
						if(c != null){
							try {
								// A result set counts only when its table has a rowCount that
								// parses. For example two matching tables with rowCount 3 and 4
								// give 2 sets and 7 rows, and the plural message is used.
								numberOfRows += Integer.parseInt(c);
								numberOfResultSets++;
							} catch (NumberFormatException e){
								// unparsable row counts are not counted
							}
						}
					}
				}
			}
		}
		
		String ret = ""; //$NON-NLS-1$
		// Zero, one or several result sets each pick a different message; the one-set form passes
		// only the row count.
		if(numberOfResultSets == 0){
			ret = GHMessages.DatabaseStubResource_0result;
		}else if(numberOfResultSets == 1){
			ret = MessageFormat.format(GHMessages.DatabaseStubResource_1result, numberOfRows);
		}else{
			ret = MessageFormat.format(GHMessages.DatabaseStubResource_resultSet, numberOfResultSets ,numberOfRows);
		}
		return ret;
	}
	
	/**
	 * Scans the parameter table for rows of procName whose count equals numParams, or any count
	 * when numParams is negative. Cols are read as name, count, index, parameter name, type, data
	 * type and flags, the layout addProcedure writes.
	 */
	private void getInboundParamUsage(String procName, int numParams, Config paramsTable, Map<String, Config> inboundParamFlagsConfig, List<String> inParamNames, List<String> unmatchableInboundParams) {
		Iterator<Config> rows = paramsTable.getChildrenCalled("row").iterator();
		while (rows.hasNext()) {
			Config row = rows.next();
			Iterator<Config> cols = row.getChildrenCalled("col").iterator();
			if(cols.hasNext()){
				Config col = cols.next();
				if(procName.equals(col.getString("value"))){
					if(cols.hasNext()){
						col = cols.next();
						if(numParams < 0 || numParams == col.getInt("value", -999)){
							// we have a candidate
							col = cols.next();
							col = cols.next();
							String paramName = col.getString("value");
							col = cols.next();
							int type = col.getInt("value", -999);
							// Type codes 1 and 2 are the ones recorded as inbound here, the same
							// codes setupTable gives IN_ columns.
							if (type == 1 || type == 2) {
								inParamNames.add(paramName);
								// get the SQL data type
								col = cols.next();
								String dataType = col.getString("value");
								// Parameters whose SQL type ColumnDefinition rejects for use in a
								// select are kept apart, so the editor does not offer them as
								// not-yet-used selection parameters.
								if(!ColumnDefinition.canBeUsedInSelect(dataType)){
									unmatchableInboundParams.add(paramName);
								}
								col = cols.next();
								// The flags cell itself is stored, so later flag changes through
								// the identifier write straight into the parameter table row.
								inboundParamFlagsConfig.put(paramName, col);
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Resolves the vendor from the connection parameters bound to this resource's parent item in
	 * the application model, using the parent's id as the logical database id.
	 */
	private VendorSupport getVendorSupport() {
		try {
			Project project = getProject();
			IApplicationModel model = project.getApplicationModel();
			IApplicationItem item = model.getItem(getID());
			IApplicationItem parentItem = item.getParent();
			String logicalDatabaseId = parentItem.getID();
			DbConnectionPoolParameters params = JDBCProxyHelper.resolveParameters(project, logicalDatabaseId);
			String dc = params.getDriverClass();
			return VendorSupport.getFromDriverClassName(dc);
		} catch(JDBCProxyHelper.UnboundDatabaseException e) {
			log.log(Level.WARNING, "Caught exception while determining database vendor", e);
			throw new RuntimeException(e.getLocalizedMessage());
		}
		
	}
	
	/**
	 * Creates an empty snapshot when needed, then appends a sequence element; names are not
	 * checked for duplicates.
	 */
	public void createSequence(String newName, Integer newStart) {
		if (snapshot == null) {
			snapshot = new SimpleXMLConfig("snapshot");
		}
		Config newSequence = snapshot.createNew("sequence");
		newSequence.set("name", newName);
		newSequence.set("start", newStart);
		snapshot.addChild(newSequence);
		fireResourceChanged();
	}

	/**
	 * Changes only the first sequence whose name matches exactly, case included; no event fires
	 * when nothing matches or when there is no snapshot.
	 */
	public void updateSequence(String name, Integer newStart) {
		if (snapshot == null) {
			return;
		}
		Iterator<Config> sequences =  snapshot.getChildrenCalled("sequence").iterator();
		while (sequences.hasNext()) {
			Config sequence = sequences.next();
			if (name.equals(sequence.getString("name"))) {
				sequence.set("start", newStart);
				fireResourceChanged();
				break;
			}
		}
	}
	
	/**
	 * Adds a stored procedure by hand: it takes a new id, creates its result table, appends one
	 * procedure row and one parameter row per parameter, and updates both tables' rowCount.
	 * getIBMContent runs first so that all helper tables exist before they are written to.
	 */
	public void addProcedure(VendorSupport support, String name, ParameterList currentParameters) throws Exception {
		if (snapshot == null) {
			snapshot = new SimpleXMLConfig("snapshot");
		}
		Map<String, Config> ibmTables = getIBMContent();
		
		final Config ibmSequence = ibmTables.get("COM_IBM_SEQUENCE");
		final Config idTable = ibmTables.get("COM_IBM_ID_TABLE");
		// getNextUID advances the sequence or id-table counter stored in the snapshot, so each
		// added procedure gets a higher id.
		int nextValue = getNextUID(ibmSequence, idTable);
		
		Config procedureTable = ibmTables.get("COM_IBM_STPR");
		Config parmTable = ibmTables.get("COM_IBM_STPR_PARMS");

		// The result table name is the fixed result-table prefix followed by the new id, and the
		// procedure row below records that name so later reads can find the table.
		String procedureTableName = new StringBuilder("COM_IBM_STPR_RESULT_").append(nextValue++).toString();
		setupTable(support, procedureTableName, currentParameters);
		
		// Procedure row layout is name, parameter count, result table name and an empty flags
		// cell, matching what getStoredProcedureIdentifiers reads back.
		FixedRowSource source = new FixedRowSource(new Object[][] {{name, currentParameters.size(), procedureTableName, ""}});
        ConfigRowSink sink = new ConfigRowSink(procedureTable);
        sink.consume(source);
		procedureTable.set("rowCount",  procedureTable.getInt("rowCount", 0) + 1);
		
		for (int i=0; i < currentParameters.size(); ++i) {
			String flags = "";
			int type = currentParameters.getType(i);
			String datatype = currentParameters.getDataType(i);
			// Inbound parameters whose data type can be used in a select start with the
			// use-in-selection flag set; every other parameter gets empty flags.
			if(type == 1 || type == 2){
				if(ColumnDefinition.canBeUsedInSelect(datatype)){
					flags = StoredProcedureConstants.FLAG.USE_PARAM_IN_SELECTION.getEncoding();
				}
			}
			// Parameter index is 1-based (i+1) in the stored row, matching the order
			// getInboundParamUsage and addInvocation read.
			source = new FixedRowSource(new Object[][] {{name, currentParameters.size(), i+1, currentParameters.getName(i), type, datatype, flags}});
	        sink = new ConfigRowSink(parmTable);
	        sink.consume(source);
		}
		parmTable.set("rowCount", parmTable.getInt("rowCount", 0) + currentParameters.size());
		
		fireResourceChanged();
	}
	
	/**
	 * Builds an empty table element from creation SQL. It expects the text to start with CREATE
	 * TABLE SCHEMA., to have the column list between the first opening parenthesis and the final
	 * character, and to have each column as a name and a type.
	 */
	private Config setupTable(String creationSQL){
		int index = creationSQL.indexOf("(");
		// For example CREATE TABLE SCHEMA.T (A INT, B INT) gives name T and columns A INT and B
		// INT, so colCount is 2.
		String name = creationSQL.substring("CREATE TABLE SCHEMA.".length(), index).trim();
		// The column list is split on commas only, so a type containing a comma would be split
		// into separate entries.
		String[] columns = creationSQL.substring(index + 1, creationSQL.length() - 1).split(",");

		Config result = this.snapshot.createNew("table");
		this.snapshot.addChild(result);
		result.set("name", name);
		result.set("colCount", columns.length);
		result.set("rowCount", 0);
		result.set("creationSql", creationSQL);
		Config rowHeader = result.createNew("rowHeader");
		result.addChild(rowHeader);
		for (int i = 0; i < columns.length; ++i) {
			Config colHeader = rowHeader.createNew("colHeader");
			rowHeader.addChild(colHeader);
			String[] parts = columns[i].trim().split("\\s+");
			colHeader.set("name", parts[0]);
			colHeader.set("type", parts[1]);
		}
		return result;
	}
	
	/**
	 * Builds the result table for a new procedure. Columns are IN_ for each inbound parameter,
	 * then OUT_ for each outbound one, then RESULT_CODE, PROC_RESULT_ID and MARKER; the invocation
	 * readers and addInvocation rely on this order.
	 */
	private Config setupTable(VendorSupport support, String name, ParameterList parameters){
		final StoredProcedureHelper helper = new StoredProcedureHelper(support, "SCHEMA", null);
		String creationSQL = helper.generateResultTableSQL(name, parameters);
		
		Config result = this.snapshot.createNew("table");
		this.snapshot.addChild(result);
		result.set("name", name);
		// colCount starts at 3 for the three fixed columns, and a parameter of type code 2 adds
		// two columns because it appears both as IN_ and as OUT_. For example types 1, 2 and 4
		// give 3+1+2+1 = 7.
		int count = 3;
		for (int i = 0; i < parameters.size(); ++i) {
			int type = parameters.getType(i);
			if (type == 1) {
				++count;
			}
			if (type == 4) {
				++count;
			}
			if (type == 2) {
				count += 2;
			}
		}

		result.set("colCount", count);
		result.set("rowCount", 0);
		result.set("creationSql", creationSQL);
		Config rowHeader = result.createNew("rowHeader");
		result.addChild(rowHeader);
		for (int i = 0; i < parameters.size(); ++i) {
			int type = parameters.getType(i);
			if (type == 1 || type == 2) {
				Config colHeader = rowHeader.createNew("colHeader");
				rowHeader.addChild(colHeader);
				String colName = new StringBuilder("IN_").append(parameters.getName(i)).toString();
				// Data types are mapped through the vendor, so the column types follow the target
				// database.
				String dataType = support.mapDataType(parameters.getDataType(i));
				colHeader.set("name", colName);
				colHeader.set("type", dataType);
			}
		}
		for (int i = 0; i < parameters.size(); ++i) {
			int type = parameters.getType(i);
			if (type == 4 || type == 2) {
				Config colHeader = rowHeader.createNew("colHeader");
				rowHeader.addChild(colHeader);
				String colName = new StringBuilder("OUT_").append(parameters.getName(i)).toString();
				String dataType = support.mapDataType(parameters.getDataType(i));
				colHeader.set("name", colName);
				colHeader.set("type", dataType);
			}
		}
		Config colHeader = rowHeader.createNew("colHeader");
		rowHeader.addChild(colHeader);
		colHeader.set("name", "RESULT_CODE");
		colHeader.set("type", "INT");
		
		colHeader = rowHeader.createNew("colHeader");
		rowHeader.addChild(colHeader);
		colHeader.set("name", "PROC_RESULT_ID");
		colHeader.set("type", "INT");

		colHeader = rowHeader.createNew("colHeader");
		rowHeader.addChild(colHeader);
		colHeader.set("name", "MARKER");
		colHeader.set("type", "INT");
		return result;
	}
	
	/**
	 * Returns the next procedure id and stores it back: the sequence's start goes from 5 to 6 and
	 * 6 is returned; with no sequence, the first col of the first id-table row is advanced the
	 * same way; with neither, the result is 0.
	 */
	private int getNextUID(Config ibmSequence, Config idTable) {
		int nextValue = 0;
		if (ibmSequence != null) {
			nextValue = ibmSequence.getInt("start", 0) + 1;
			ibmSequence.set("start", nextValue);
		} else if (idTable != null) {
			Iterator<Config> rows = idTable.getChildrenCalled("row").iterator();
			if (rows.hasNext()) {
				Config row = rows.next();
				Iterator<Config> cols = row.getChildrenCalled("col").iterator();
				if (cols.hasNext()) {
					Config col = cols.next();
					nextValue = col.getInt("value", 0) + 1;
					col.set("value", nextValue);
				}
			}
		}
		return nextValue;
	}
	
	/**
	 * Returns one more than the result id in the last row of the result table, or 0 when the table
	 * has no rows. The result id is the next-to-last col because MARKER is written last.
	 */
	private int getNextSPInvocationUID(Config resultTable){
		int nextValue = 0;
		
		if(resultTable != null){
			Iterator<Config> rows = resultTable.getChildrenCalled("row").iterator();
			Config row = null;
			while(rows.hasNext()){
				row = rows.next();
			}
			
			if(row != null){
				// find the column before the last one
				Iterator<Config> cols = row.getChildrenCalled("col").iterator();
				Config colSPInvocationIndex = null;
				Config colLast = null;
				// colSPInvocationIndex trails colLast by one step, so after the loop it holds the
				// next-to-last col, or null for a row with a single col.
				while(cols.hasNext()){
					colSPInvocationIndex = colLast;
					colLast = cols.next();
				}
				
				if(colSPInvocationIndex != null){
					nextValue = colSPInvocationIndex.getInt("value", 0) + 1;
				}
			}
		}
		return nextValue;
	}
	
	/**
	 * Snapshot of one table's name and counts taken at construction time, plus a handle for
	 * removing that table from the current snapshot.
	 */
	public class TableSummary {
		private final Config configElement;
		private final String name;
		private final int columnCount;
		private final int rowCount;
		
		TableSummary(Config tableElement) {
			this.configElement = tableElement;
			this.name = tableElement.getString("name", ""); //$NON-NLS-1$
			this.columnCount = tableElement.getInt("colCount", 0);
			this.rowCount = tableElement.getInt("rowCount", 0);
		}
		
		public String getName() {
			return this.name;
		}
		
		public int getColumnCount() {
			return this.columnCount;
		}
		
		public int getRowCount() {
			return this.rowCount;
		}
		
		/**
		 * Removes the table element from whatever snapshot is current, so a summary read from an
		 * earlier snapshot no longer matches anything after a reload.
		 */
		public void remove() {
			DatabaseStubResource.this.snapshot.removeChild(this.configElement);
			DatabaseStubResource.this.fireResourceChanged();
		}

		@Override
		public String toString() {
			return getName();
		}
	}
	
	/**
	 * Tracks every snapshot element tied to one recorded invocation: its result-table row, its
	 * result-sets rows and the result-set tables they name, so the invocation can be deleted or
	 * renumbered as one unit.
	 */
	private class StoredProcedureInvocationConfig {
		private Config resultTableRow;
		private final List<Config> resultSetsTableRows = new ArrayList<Config>();
		private final List<Config> resultSetTables = new ArrayList<Config>();
		private final StoredProcedureIdentifierConfig procConfig;
		
		private StoredProcedureInvocationConfig(StoredProcedureIdentifierConfig procConfig) {
			this.procConfig = procConfig;
		}
		
		private void setResultTableRow(Config resultTableRow) {
			this.resultTableRow = resultTableRow;
		}

		private void addResultSetsTableRow(Config config) {
			this.resultSetsTableRows.add(config);
		}

		private void addResultSetTable(Config config) {
			this.resultSetTables.add(config);
		}
		
		/**
		 * Removes this invocation's rows and tables through the owning procedure, which also
		 * clears the procedure's default response when it pointed at resultId.
		 */
		private void delete(String resultId) {
			this.procConfig.removeResult(resultId, this.resultTableRow, this.resultSetsTableRows, this.resultSetTables);
		}
		
		/**
		 * Renumbers the invocation. It writes newId into the next-to-last col of the result-table
		 * row (the PROC_RESULT_ID column, since MARKER comes last) and into the first col of each
		 * result-sets row, and moves the procedure default when it pointed at the old id.
		 */
		private void setId(String newId) {
			final Iterator<Config> cols = this.resultTableRow.getChildrenCalled("col").iterator();
			Config previousCol = null;
			// previousCol is updated only while another col follows, so it ends on the
			// next-to-last col.
			while (cols.hasNext()) {
				final Config temp = cols.next();
				if(cols.hasNext()){
					previousCol = temp;
				}
			}
			final String oldId = previousCol.getString("value");
			previousCol.set("value", newId);
			
			for(final Config resultSetRow : resultSetsTableRows){
				final Iterator<Config> rsCols = resultSetRow.getChildrenCalled("col").iterator();
				if(rsCols.hasNext()){
					rsCols.next().set("value", newId);
				}
			}
			
			final String oldDefault = procConfig.getDefaultId();
			if(oldDefault != null && oldDefault.equals(oldId)){
				procConfig.setDefaultId(newId);
			}
		}
	}
	
	/**
	 * One row of a procedure's recorded results as shown to the editor: inbound values, an
	 * outbound summary text and the result id that ties it to its result sets and to the
	 * default-response flag.
	 */
	public class StoredProcedureInvocation {
		private final List<String> inParamValues;
		private final String outSummary;
		/**
		 * Not final, because arrangeList renumbers invocations in place.
		 */
		private String procResultId;
		private final StoredProcedureIdentifier proc;
		private final StoredProcedureInvocationConfig config;
		

		public StoredProcedureInvocation(List<String> inParamValues,
				String outSummary, String procResultId, StoredProcedureIdentifier proc, 
				final StoredProcedureInvocationConfig config) {
			this.inParamValues = inParamValues;
			this.outSummary = outSummary;
			this.procResultId = procResultId;
			this.proc = proc;
			this.config = config;
		}
		
		public List<String> getInParamValues() {
			return inParamValues;
		}
		public String getOutSummary() {
			return outSummary;
		}
		public String getProcResultId() {
			return procResultId;
		}
		
		/**
		 * Passing false clears the default only when this invocation is the current default, so
		 * unticking any other invocation leaves the default alone.
		 */
		public void setDefaultResponse(boolean def){
			if(def){
				proc.setDefaultResponse(procResultId);
			} else if(procResultId.equals(proc.getDefaultResponse())){
				proc.clearDefaultResponse();
			}
		}
		
		public boolean isDefaultResponse(){
			return procResultId.equals(proc.getDefaultResponse());
		}
		
		/**
		 * Deletes the snapshot rows and tables for this invocation; the object itself stays valid
		 * only for display.
		 */
		public void remove(){
			this.config.delete(this.procResultId);
			DatabaseStubResource.this.fireResourceChanged();
		}

	}

	/**
	 * Bundles the snapshot elements that make up one stored procedure: its procedure row, its
	 * flags cell, its result table, the shared result-sets and parameter tables and the flags cell
	 * of each inbound parameter.
	 */
	private class StoredProcedureIdentifierConfig {
		private final Config procTable;
		private final Config procTableRow;
		private final Config procFlags;
		private final Config resultTable;
		private final Config resultSetsTable;
		private final Config procParmsTable;
		//the map keys are parameter names, the value is config with parameter usage info
		private final Map<String, Config> inboundParamFlagsConfig;

		private StoredProcedureIdentifierConfig(Config procTable, Config procTableRow, Config procFlags, Config resultTable, 
				Config resultSetsTable, Map<String, Config> inboundParamFlagsConfig, Config procParmsTable, Config ibmSequence, Config idTable) {
			this.procTable = procTable;
			this.procTableRow = procTableRow;
			this.procFlags = procFlags;
			this.resultTable = resultTable;
			this.resultSetsTable = resultSetsTable;			
			this.inboundParamFlagsConfig = inboundParamFlagsConfig;
			this.procParmsTable = procParmsTable;
		}
		
		/**
		 * Removes one invocation's elements and lowers the affected rowCount values, never letting
		 * a count drop below zero; a default response naming resultId is cleared first.
		 */
		private void removeResult(String resultId, Config resultTableRow, List<Config> resultSetsTableRows, List<Config> resultSetTables){
			final String existingValue = this.procFlags.getString("value"); //$NON-NLS-1$
			final Map<StoredProcedureConstants.FLAG, String> flags = StoredProcedureHelper.getFlags(existingValue);
			
			final String defaultResult = flags.get(StoredProcedureConstants.FLAG.DEFAULT_RESPONSE);
			if(resultId.equals(defaultResult)){
				flags.remove(StoredProcedureConstants.FLAG.DEFAULT_RESPONSE);
				this.procFlags.set("value", StoredProcedureHelper.encodeFlags(flags)); //$NON-NLS-1$
			}
			
			this.resultTable.removeChild(resultTableRow);
			int count = this.resultTable.getInt("rowCount", 0);
			if (count > 0) {
				this.resultTable.set("rowCount", count-1);
			}
			
			for (Config row : resultSetsTableRows) {
				this.resultSetsTable.removeChild(row);
			}
			count = this.resultSetsTable.getInt("rowCount", 0);
			// The result-sets count is lowered only when it is at least the number removed; for
			// example 1 removed from a count of 3 leaves 2.
			if (count >= resultSetsTableRows.size()) {
				this.resultSetsTable.set("rowCount", count - resultSetsTableRows.size());
			}
			for (Config resultSet : resultSetTables) {
				DatabaseStubResource.this.snapshot.removeChild(resultSet);
			}
		}
		
		/**
		 * Removes the procedure row, every parameter row with the same name and count, and the
		 * whole result table. Invocations should be removed first, as
		 * StoredProcedureIdentifier.delete does, so their result-set tables do not stay behind.
		 */
		private void delete() {
			this.procTable.removeChild(this.procTableRow);
			int rowCount = this.procTable.getInt("rowCount", 0);
			if (rowCount > 0) {
				this.procTable.set("rowCount", rowCount-1);
			}

			// The name and count are read from the row after it is detached, which works because
			// the row element itself keeps its cols.
			Iterator<Config> cols = this.procTableRow.getChildrenCalled("col").iterator();
			if (!cols.hasNext()) return;
			String procName = cols.next().getString("value");

			if (!cols.hasNext()) return;
			int parmCount = cols.next().getInt("value", -1);
			
			// The parameter table is iterated while matching rows are removed, relying on
			// getChildrenCalled returning a separate collection.
			Iterator<Config> rows = this.procParmsTable.getChildrenCalled("row").iterator();
			while (rows.hasNext()) {
				Config row = rows.next();
				cols = row.getChildrenCalled("col").iterator();
				if (!cols.hasNext()) continue;
				String thisName = cols.next().getString("value");
				if (!cols.hasNext()) continue;
				int thisCount = cols.next().getInt("value", -1);
				if (procName.equals(thisName) && parmCount == thisCount) {
					this.procParmsTable.removeChild(row);
					rowCount = this.procParmsTable.getInt("rowCount", 0);
					if (rowCount > 0) {
						this.procParmsTable.set("rowCount", rowCount-1);
					}
				}
			}
			
			DatabaseStubResource.this.snapshot.removeChild(this.resultTable);
		}
		
		/**
		 * Reads the default response id from the encoded flags cell; it is null when there is no
		 * flags cell or no default flag.
		 */
		private String getDefaultId(){
			String result = null;
			if (this.procFlags != null) {
				final String existingValue = this.procFlags.getString("value"); //$NON-NLS-1$
				final Map<StoredProcedureConstants.FLAG, String> flags = StoredProcedureHelper.getFlags(existingValue);
				result = flags.get(StoredProcedureConstants.FLAG.DEFAULT_RESPONSE);
			}
			return result;
		}
		
		/**
		 * Makes the flags cell hold a string value before writing: a null marker is removed and a
		 * missing type is set to String, then the flag map is decoded, updated and encoded back.
		 */
		private void setDefaultId(String id){
			if (this.procFlags != null) {
				if (this.procFlags.getString("null") != null) { //$NON-NLS-1$
					this.procFlags.getParameters_remove("null"); //$NON-NLS-1$
				}
				if (this.procFlags.getString("type") == null) { //$NON-NLS-1$
					this.procFlags.set("type", String.class.getName()); //$NON-NLS-1$
				}
				
				String existingValue = this.procFlags.getString("value"); //$NON-NLS-1$
				Map<StoredProcedureConstants.FLAG, String> flags = StoredProcedureHelper.getFlags(existingValue);
				flags.put(StoredProcedureConstants.FLAG.DEFAULT_RESPONSE, id);

				this.procFlags.set("value", StoredProcedureHelper.encodeFlags(flags)); //$NON-NLS-1$
			}
		}

		/**
		 * Same cell preparation as setDefaultId, then drops only the default-response flag and
		 * keeps every other flag.
		 */
		private void clearDefaultId(){
			if (this.procFlags != null) {
				if (this.procFlags.getString("null") != null) { //$NON-NLS-1$
					this.procFlags.getParameters_remove("null"); //$NON-NLS-1$
				}

				if (this.procFlags.getString("type") == null) { //$NON-NLS-1$
					this.procFlags.set("type", String.class.getName()); //$NON-NLS-1$
				}

				String existingValue = this.procFlags.getString("value"); //$NON-NLS-1$
				Map<StoredProcedureConstants.FLAG, String> flags = StoredProcedureHelper.getFlags(existingValue);
				flags.remove(StoredProcedureConstants.FLAG.DEFAULT_RESPONSE);
				this.procFlags.set("value", StoredProcedureHelper.encodeFlags(flags)); //$NON-NLS-1$
			}
		}
		
		/**
		 * Appends a blank invocation row to the result table. It counts inbound and outbound
		 * parameters from the parameter table rows for this name and count, noting which outbound
		 * ones are cursors.
		 */
		private void addInvocation(String name, int numParams) {
			int inParmsCount = 0;
			int outParmsCount = 0;
			Set<Integer> outCursors = new HashSet<Integer>();

			Iterator<Config> params = this.procParmsTable.getChildrenCalled("row").iterator();
			while (params.hasNext()) {
				Iterator<Config> cols = params.next().getChildrenCalled("col").iterator();
				if (!cols.hasNext()) continue;
				String procName = cols.next().getString("value");
				if (name.equals(procName)) {
					if (cols.hasNext()) {
						int procParmCount = cols.next().getInt("value", -1);
						if (procParmCount == numParams) {
							if (cols.hasNext()) {
								int index = cols.next().getInt("value", -1);
								if (!cols.hasNext()) continue;
								cols.next(); // parameter name
								if (!cols.hasNext()) continue;
								int type = cols.next().getInt("value", -1);
								if (!cols.hasNext()) continue;
								String dataType = cols.next().getString("value");
								// Type code 2 counts on both sides, in step with the IN_ and OUT_
								// columns setupTable makes for it.
								if (type == 2 || type == 1) {
									inParmsCount++;
								}
								if (type == 2 || type == 4) {
									outParmsCount++;
									if (VendorSupport.isCursor(dataType)) {
										outCursors.add(index);
									}
								}
							}
						}
					}
				}
			}
			
			// Computed before the new row is appended, so it reads the current last row's result
			// id.
			int nextValue = getNextSPInvocationUID(this.resultTable);
			
			Config newRow = this.resultTable.createNew("row");
			this.resultTable.addChild(newRow);
			
			for (int i = 0; i < inParmsCount; ++i) {
				Config newCol = newRow.createNew("col");
				newRow.addChild(newCol);
				newCol.set("null", "true");
			}
			for (int i = 0; i < outParmsCount; ++i) {
				Config newCol = newRow.createNew("col");
				newRow.addChild(newCol);
				int thisIndex = i + 1 + inParmsCount;
				// Outbound cursor cells get the negative of their 1-based column position, while
				// other cells start null. For example with 1 inbound and 2 outbound parameters,
				// the second outbound cell has position 3 and, if parameter index 3 is a cursor,
				// holds -3.
				if (outCursors.contains(thisIndex)) {
					// add cursor column
					newCol.set("type", "java.lang.Integer");
					newCol.set("value", -thisIndex);
				} else {
					newCol.set("null", "true");
				}
				
			}
			
			// The three fixed trailing cols are RESULT_CODE 0, the new result id and a MARKER of
			// 0, in the header order setupTable writes.
			Config newCol = newRow.createNew("col");
			newRow.addChild(newCol);
			newCol.set("type", "java.lang.Integer");
			newCol.set("value", 0);
			newCol = newRow.createNew("col");
			newRow.addChild(newCol);
			newCol.set("type", "java.lang.Integer");
			newCol.set("value", nextValue++);
			newCol = newRow.createNew("col");
			newRow.addChild(newCol);
			newCol.set("type", "java.lang.Integer");
			newCol.set("value", 0); // marker
		}
		
	}
	
	/**
	 * Editor-facing handle for one stored procedure, identified by name and parameter count; its
	 * flag and delete methods edit the snapshot elements held in config.
	 */
	public class StoredProcedureIdentifier {
		private final String name;
		private final int numParams;
		private final List<String> inParameterNames;
		private final List<String> unmatchableInboundParams;
		private final StoredProcedureIdentifierConfig config;
		/**
		 * Set by getStoredProcedureIdentifiers when another procedure row has the same name; it
		 * only changes toString.
		 */
		private boolean overloaded;

		private StoredProcedureIdentifier(String name, int numParams, List<String> inParamNames, List<String> unmatchableInboundParams, StoredProcedureIdentifierConfig config) {
			this.name = name;
			this.numParams = numParams;
			this.inParameterNames = inParamNames;
			this.unmatchableInboundParams = unmatchableInboundParams;
			this.config = config;
		}

		public String getName() {
			return name;
		}
		
		public int getNumParams() {
			return numParams;
		}
		
		public List<String> getUnmatchableInboundParams(){
			return this.unmatchableInboundParams;
		}
		
		public void setOverloaded(boolean ov){
			overloaded = ov;
		}

		public boolean isOverloaded(){
			return overloaded;
		}

		/**
		 * Writes this procedure's own call mode into its flags cell; USE_STUB_DEFAULT removes the
		 * flag so that the resource-wide mode applies. Nothing happens, and no event fires, when
		 * the procedure has no flags cell.
		 */
		public void setCallMode(ProcedureCallMode mode) {
			final Config c = config.procFlags;
			if(c != null) { 
				
				if (c.getString("null") != null) { //$NON-NLS-1$
					c.getParameters_remove("null"); //$NON-NLS-1$
				}
				
				if (c.getString("type") == null) { //$NON-NLS-1$
					c.set("type", String.class.getName()); //$NON-NLS-1$
				}
				
				String existingValue = c.getString("value"); //$NON-NLS-1$
				Map<StoredProcedureConstants.FLAG, String> flags = StoredProcedureHelper.getFlags(existingValue);
				switch(mode){
					case RETURN_FIRST_MATCH: {
						flags.put(StoredProcedureConstants.FLAG.RESPONSE_BEHAVIOUR, "1");
						break;
					}
					case RETURN_REPLAY: {
						flags.put(StoredProcedureConstants.FLAG.RESPONSE_BEHAVIOUR, "2");
						break;
					}
					case USE_STUB_DEFAULT : {
						flags.remove(StoredProcedureConstants.FLAG.RESPONSE_BEHAVIOUR);
						break;
					}
				}
				c.set("value", StoredProcedureHelper.encodeFlags(flags));
				fireResourceChanged();
			}
		}
		
		/**
		 * Flag value "1" reads back as RETURN_FIRST_MATCH and "2" as RETURN_REPLAY; a missing or
		 * other value gives USE_STUB_DEFAULT.
		 */
		public ProcedureCallMode getCallMode() {
			ProcedureCallMode result = ProcedureCallMode.USE_STUB_DEFAULT;
			final Config c = config.procFlags;
			if(c != null) {
				String existingValue = c.getString("value"); //$NON-NLS-1$
				Map<StoredProcedureConstants.FLAG, String> flags = StoredProcedureHelper.getFlags(existingValue);
				String mode = flags.get(StoredProcedureConstants.FLAG.RESPONSE_BEHAVIOUR);
				if("1".equals(mode)) {
					result = ProcedureCallMode.RETURN_FIRST_MATCH;
				}
				else if("2".equals(mode)) {
					result = ProcedureCallMode.RETURN_REPLAY;
				}
			}
			return result;
		}
		
		/**
		 * Same pattern as setCallMode, for the error-behaviour flag.
		 */
		public void setErrorMode(ProcedureErrorMode mode) {
			final Config c = config.procFlags;
			if(c != null) { 
				
				if (c.getString("null") != null) { //$NON-NLS-1$
					c.getParameters_remove("null"); //$NON-NLS-1$
				}
				
				if (c.getString("type") == null) { //$NON-NLS-1$
					c.set("type", String.class.getName()); //$NON-NLS-1$
				}
				
				String existingValue = c.getString("value"); //$NON-NLS-1$
				Map<StoredProcedureConstants.FLAG, String> flags = StoredProcedureHelper.getFlags(existingValue);
				switch(mode){
					case FAIL_ON_ERROR: {
						flags.put(StoredProcedureConstants.FLAG.ERROR_BEHAVIOUR, "1");
						break;
					}
					case RETURN_TO_APP: {
						flags.put(StoredProcedureConstants.FLAG.ERROR_BEHAVIOUR, "2");
						break;
					}
					case USE_STUB_DEFAULT : {
						flags.remove(StoredProcedureConstants.FLAG.ERROR_BEHAVIOUR);
						break;
					}
				}
				c.set("value", StoredProcedureHelper.encodeFlags(flags));
				fireResourceChanged();
			}
		}
		
		/**
		 * Flag value "1" reads back as FAIL_ON_ERROR and "2" as RETURN_TO_APP; anything else gives
		 * USE_STUB_DEFAULT.
		 */
		public ProcedureErrorMode getErrorMode() {
			ProcedureErrorMode result = ProcedureErrorMode.USE_STUB_DEFAULT;
			final Config c = config.procFlags;
			if(c != null) {
				String existingValue = c.getString("value"); //$NON-NLS-1$
				Map<StoredProcedureConstants.FLAG, String> flags = StoredProcedureHelper.getFlags(existingValue);
				String mode = flags.get(StoredProcedureConstants.FLAG.ERROR_BEHAVIOUR);
				if("1".equals(mode)) {
					result = ProcedureErrorMode.FAIL_ON_ERROR;
				}
				else if("2".equals(mode)) {
					result = ProcedureErrorMode.RETURN_TO_APP;
				}
			}
			return result;
		}
		
		public String getDefaultResponse() {
			return config.getDefaultId();
		}
		
		public void setDefaultResponse(String procResultId) {
			config.setDefaultId(procResultId);
			DatabaseStubResource.this.fireResourceChanged();
		}
		
		public void clearDefaultResponse() {
			config.clearDefaultId();
			DatabaseStubResource.this.fireResourceChanged();
		}
		
		public List<String> getInboundParamsUsedInSelect(){
			return getInboundParamsUIS(true);
		}
		
		public List<String> getInboundParamsNotUsedInSelect(){
			return getInboundParamsUIS(false);
		}
		
		/**
		 * Splits the inbound parameters by their use-in-selection flag. The not-used list leaves
		 * out parameters whose type cannot be used in a select, while the used list includes any
		 * flagged parameter. Parameters with no flags cell appear in neither list.
		 */
		private List<String> getInboundParamsUIS(boolean findUsed){
			final List<String> matched = new ArrayList<String>();
			Map<String, Config> map = this.config.inboundParamFlagsConfig;
			for(Map.Entry<String, Config> entry : map.entrySet()){
				Config c = entry.getValue();
				if (c != null) {
					String val = c.getString("value");
					boolean isUsed = StoredProcedureHelper.isFlagSet(StoredProcedureConstants.FLAG.USE_PARAM_IN_SELECTION, val);
					if(findUsed && isUsed){
						matched.add(entry.getKey());
					} else if(! findUsed && ! isUsed && ! this.unmatchableInboundParams.contains(entry.getKey())){
						matched.add(entry.getKey());
					}
				}
			}
			return matched;
		}
		
		/**
		 * Sets the use-in-selection flag on each listed parameter and clears it on all the others;
		 * a null list changes nothing and fires no event, while an empty list clears every flag.
		 */
		public void setInboundParamsUsedInSelect(List<String> used) {
			if(used == null){
				return;
			}
			Map<String, Config> map = this.config.inboundParamFlagsConfig;
			for(Map.Entry<String, Config> entry : map.entrySet()){
				Config c = entry.getValue();
				if (c != null) {
					String param = entry.getKey();
					boolean use = used.contains(param);
					String existing = c.getString("value"); 
					Map<StoredProcedureConstants.FLAG, String> flags = StoredProcedureHelper.getFlags(existing);
					if(use){
						// The flag carries no value, so it is stored with a null value and only
						// its presence matters.
						flags.put(StoredProcedureConstants.FLAG.USE_PARAM_IN_SELECTION, null);
					}else{
						flags.remove(StoredProcedureConstants.FLAG.USE_PARAM_IN_SELECTION);
					}
					c.set("value", StoredProcedureHelper.encodeFlags(flags));
				}
			}
			fireResourceChanged();
		}
		
		// a procedure is identified by its name and parameter count
		@Override
		public boolean equals(Object o) {
			if (o == null) {
				return false;
			}
			if (!(o instanceof StoredProcedureIdentifier)) {
				return false;
			}
			StoredProcedureIdentifier pi = (StoredProcedureIdentifier)o;
			if (name.equals(pi.name) && numParams == pi.numParams) {
				return true;
			}
			return false;
		}
		
		@Override
		public int hashCode() {
			// Consistent with equals, since it uses only the name and the parameter count.
			return name.hashCode() + numParams;
		}
		
		@Override
		public String toString() {
			// Overloaded procedures show their parameter count, for example P (2), so entries with
			// the same name can be told apart.
			if(overloaded){
				return new StringBuilder(String.valueOf(name)).append(" (").append(numParams).append(")").toString(); //$NON-NLS-1$ //$NON-NLS-2$
			}
			return name;
		}
		
		/**
		 * Removes every recorded invocation, then the procedure's rows and result table, and
		 * clears the resource's selection when it is this very object. The identity check means an
		 * equal identifier from another read does not clear it.
		 */
		public void delete() {
			// Listing the invocations also records their result-sets rows and tables on each
			// invocation config, and that is what lets delete find them.
			final List<StoredProcedureInvocation> invocations = getStoredProcedureInvocations(this);
			for(final StoredProcedureInvocation invocation : invocations){
				invocation.config.delete(invocation.procResultId);
			}
			
			config.delete();
			if(DatabaseStubResource.this.selectedProcedure == this) {
				DatabaseStubResource.this.setSelectedProcedure(null);
			}
			DatabaseStubResource.this.fireResourceChanged();
		}
		
		/**
		 * Appends a blank invocation with the next result id; see
		 * StoredProcedureIdentifierConfig.addInvocation.
		 */
		public void addInvocation() {
			config.addInvocation(name, numParams);
			DatabaseStubResource.this.fireResourceChanged();
		}

		public List<String> getInParamNames() {
			return inParameterNames;
		}
		
		/**
		 * Gives the invocations ascending result ids in the order of the list passed in, reusing
		 * the same set of ids. For example ids 5, 2, 9 in list order become 2, 5, 9, so the first
		 * two are renumbered and the third keeps 9.
		 */
		public void arrangeList(List<StoredProcedureInvocation> invocations){
			int[] ids = new int[invocations.size()];
			int count = 0;
			for(final StoredProcedureInvocation i : invocations){
				ids[count++] = Integer.parseInt(i.getProcResultId());
			}
			Arrays.sort(ids);
			
			count = 0;
			for(final StoredProcedureInvocation i : invocations){
				final int x = ids[count++];
				final String requiredId = Integer.toString(x);
				// Only invocations whose id changes are rewritten; setId also updates their
				// result-sets rows and moves the default response along with them.
				if(x != Integer.parseInt(i.getProcResultId())){
					i.config.setId(requiredId);
					i.procResultId = requiredId;
				}
			}
			DatabaseStubResource.this.fireResourceChanged();
		}
	}
	
	/**
	 * Sequence view whose start value can be changed in place; the name is captured at
	 * construction.
	 */
	public class SequenceSummary {
		private final Config configElement;
		private final String name;
		private int start;
		
		SequenceSummary(Config sequenceElement) {
			this.configElement = sequenceElement;
			this.name = sequenceElement.getString("name", ""); //$NON-NLS-1$
			this.start = sequenceElement.getInt("start", 0);
		}
		
		public String getName() {
			return this.name;
		}
		
		public int getStart() {
			return this.start;
		}
	
		/**
		 * Updates both the cached value and the sequence element, so getStart and the snapshot
		 * agree.
		 */
		public void setStart(int value) {
			this.start = value;
			this.configElement.set("start", value);
			DatabaseStubResource.this.fireResourceChanged();
		}
		
		public void remove() {
			DatabaseStubResource.this.snapshot.removeChild(this.configElement);
			DatabaseStubResource.this.fireResourceChanged();
		}
	}

	/**
	 * One distinct query text, plus the table row it came from so that the row can be removed.
	 */
	public class QuerySummary {
		private final Config tableElement;
		private final Config queryElement;
		private final String name;
		
		QuerySummary(Config tableElement, Config queryElement, String name) {
			this.tableElement = tableElement;
			this.queryElement = queryElement;
			this.name = name;
		}
		
		public String getName() {
			return this.name;
		}

		/**
		 * Lowers rowCount without a lower bound, unlike the procedure removals, which stop at
		 * zero.
		 */
		public void remove() {
			this.tableElement.removeChild(this.queryElement);
			int rowCount = this.tableElement.getInt("rowCount", 0);
			this.tableElement.set("rowCount", rowCount - 1);
			DatabaseStubResource.this.fireResourceChanged();
		}
	}
	
	/**
	 * Response behaviour for stored procedures, each constant with a label and tooltip for the
	 * editor; USE_STUB_DEFAULT is meaningful only per procedure, where it means no flag is stored.
	 */
	public enum ProcedureCallMode {
		RETURN_FIRST_MATCH(GHMessages.DatabaseStubResource_firstMatch, GHMessages.DatabaseStubResource_alwatsReturn),
		RETURN_REPLAY(GHMessages.DatabaseStubResource_replay, GHMessages.DatabaseStubResource_replyEach),
		USE_STUB_DEFAULT(GHMessages.DatabaseStubResource_useStubDefault, GHMessages.DatabaseStubResource_useTheOption1)
		;
		
		private final String label;
		private final String tooltip;
		private ProcedureCallMode(String label, String tooltip) {
			this.label = label;
			this.tooltip = tooltip;
		}
		
		public String getLabel() {
			return label;
		}
		
		public String getTooltip() {
			return tooltip;
		}
	}
	
	/**
	 * Error behaviour counterpart of ProcedureCallMode, with the same USE_STUB_DEFAULT meaning per
	 * procedure.
	 */
	public enum ProcedureErrorMode {
		FAIL_ON_ERROR(GHMessages.DatabaseStubResource_raiseException, GHMessages.DatabaseStubResource_throwAnError),
		RETURN_TO_APP(GHMessages.DatabaseStubResource_returnToTheApplication, GHMessages.DatabaseStubResource_returnFromTheProcedure),
		USE_STUB_DEFAULT(GHMessages.DatabaseStubResource_useStubDefault, GHMessages.DatabaseStubResource_useTheOption2)
		;
		
		private final String label;
		private final String tooltip;
		private ProcedureErrorMode(String label, String tooltip) {
			this.label = label;
			this.tooltip = tooltip;
		}
		
		public String getLabel() {
			return label;
		}
		
		public String getTooltip() {
			return tooltip;
		}
	}

	
	/**
	 * Adapts the snapshot helper's Log interface to the tester console and to this class's logger;
	 * a null console gets logging only.
	 */
	private static class LogBridge implements Log {
		private final Console console;
		
		public LogBridge(Console console) {
			this.console = console;
		}
		
		@Override
		public void logMessage(Log.Type type, String data, Object... inserts) {
			// Inserts are applied with MessageFormat, so quotes and braces in data follow its
			// pattern rules.
			String message = MessageFormat.format(data, inserts);
			ConsoleEventType eventType = null;
			// INFO and WARNING map to the session info and warning event types, and every other
			// log type is shown as FAILED.
			switch(type) {
				case INFO: eventType = ConsoleEventType.SESSION_INFO; break;
				case WARNING: eventType = ConsoleEventType.SESSION_WARNING; break;
				default : eventType = ConsoleEventType.FAILED; break;
			}
			ConsoleEvent event = new ConsoleEvent(ConsoleEvent.DEFAULT_RENDERER, new Date(), eventType, message);
			// Every message also goes to the logger at FINE, whether or not a console is present.
			log.log(Level.FINE, event.getRenderedMessage());
			if (console != null) {
				console.writeln(event);
			}
		}
	}
}
