/*
 * Defines a stored-procedure test action. It persists its settings, held in a
 * StoredProcedureActionProperties, into a Config tree and reads them back. At compile time it
 * checks that a connection pool and a procedure name are set before adding a StoredProcedureAction
 * to the action tree. It also supplies the editor, description texts, tags and expected-message
 * handler. saveActionState and restoreActionState share the key constants. The in and out
 * parameter trees are each wrapped in an extra child Config, and restore reads only the first
 * child of each.
 */
package com.talnoro.ghTester.resources.gui.sql.storedprocedure;

import com.talnoro.a3.a3utils.MessageActionUtils;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.serialisation.DeserialisationContext;
import com.talnoro.a3.a3utils.serialisation.DeserialisationContextFactory;
import com.talnoro.a3.a3utils.serialisation.MessageFieldNodeConfigSerializer;
import com.talnoro.config.Config;
import com.talnoro.ghTester.applicationmodel.ApplicationModelPathUtils;
import com.talnoro.ghTester.domainmodel.utils.DomainModelUtils;
import com.talnoro.ghTester.engine.Action;
import com.talnoro.ghTester.engine.Node;
import com.talnoro.ghTester.gui.CompileContext;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.ResourceDeserialisationContext;
import com.talnoro.ghTester.gui.ResourceReference;
import com.talnoro.ghTester.gui.messagecomparison.ExpectedHandler;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.resources.sql.SQLActionDefinition;
import com.talnoro.ghTester.resources.storedprocedure.messagecomparison.StoredProcedureActionExpectedHandler;
import com.talnoro.ghTester.runtime.actions.StoredProcedureAction;
import com.talnoro.jdbc.DbConnectionPool;
import com.talnoro.jdbc.StoredProcedure;
import com.talnoro.schema.StaticSchemaProvider;
import com.talnoro.schema.mapping.MessageSchemaMapper;
import com.talnoro.utils.FileUtilities;

import java.text.MessageFormat;
import java.util.Iterator;

/**
 * An action definition for a stored procedure.
 */
public class StoredProcedureActionDefinition extends SQLActionDefinition<StoredProcedureActionDefinition> {

    /**
     * Class-path location returned by getIconURL.
     */
    private static final String ICON = "com/talnoro/ghTester/images/data_replace.png";
    /**
     * Identifier returned by getType for this kind of definition.
     */
    public static final String DEFINITION_TYPE = "com.talnoro.ghTester.gui.StoredProcedureActionDefinition";

    /**
     * Config keys shared by saveActionState and restoreActionState. Changing one of these values
     * stops configs already written under the old key from being read back.
     */
    public static final String DB_CONNECTION_POOL_ID = "dbconnectionpoolid";
    public static final String DB_SCHEMA = "dbschema";
    public static final String DB_CATALOG = "dbcatalog";
    public static final String DB_PROCEDURE = "dbprocedure";
    public static final String OVERLOAD_INSTANCE = "overloadinstance";
    public static final String USE_CONNECTION_USER_NAME = "useconnectionusername";
    public static final String LOG_DBMS_OUTPUT = "logdbmsoutput";
    public static final String PARSE_RESULTSETS = "parseresultsets";

    /**
     * Names of the child Configs that wrap the serialised in and out parameter trees.
     */
    public static final String IN_ROOT = "inroot";
    public static final String OUT_ROOT = "outroot";


    /**
     * Construct a new instance.
     *
     * @param tp The test project owning this resource.
     */
    public StoredProcedureActionDefinition( Project tp ) {
        super(tp);
    }

    @Override
    protected void saveActionState(Config config) {
        config.set(DB_CONNECTION_POOL_ID, getProperties().getDbConnectionPoolID() );
        config.set(DB_SCHEMA, getProperties().getDbSchema());
        config.set(DB_CATALOG, getProperties().getDbCatalog());

        // The procedure goes into its own named child, which restoreActionState finds with
        // getChild(DB_PROCEDURE).
        Config subConfig = config.createNew();
        subConfig.setName(DB_PROCEDURE);
        getProperties().getProcedure().saveState(subConfig);
        config.addChild(subConfig);

        config.set(USE_CONNECTION_USER_NAME, getProperties().isUseConnectionUserName());
        config.set(LOG_DBMS_OUTPUT, getProperties().isLogDBMSOutput());
        config.set(PARSE_RESULTSETS, getProperties().isParseResultSets());
        // Time offset settings are written at this same level, and restoreActionState reads them
        // from the same config.
        getProperties().getTimeOffsetSupport().saveState(config);

        // The in tree is serialised into an unnamed child nested inside IN_ROOT. Restore takes
        // only the first child of IN_ROOT, so this extra level must be kept in both methods.
        Config inRootConfig = config.createNew();
        inRootConfig.setName(IN_ROOT);
        Config subInRootConfig = config.createNew();
        inRootConfig.addChild(subInRootConfig);
        MessageFieldNodeConfigSerializer.saveState(getProperties().getInRoot(), subInRootConfig);
        config.addChild(inRootConfig);

        // Same two-level layout as the in tree, under OUT_ROOT.
        Config outRootConfig = config.createNew();
        outRootConfig.setName(OUT_ROOT);
        Config subOutRootConfig = config.createNew();
        outRootConfig.addChild(subOutRootConfig);
        MessageFieldNodeConfigSerializer.saveState(getProperties().getOutRoot(), subOutRootConfig);
        config.addChild(outRootConfig);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void restoreActionState( Config config, ResourceDeserialisationContext resourceDeserialisationMap) {
        // Missing keys fall back to empty strings and false. A config with none of these keys
        // therefore restores a definition with no pool, schema or catalog and every flag off.
        String sDbConnectionPoolID = config.getString( DB_CONNECTION_POOL_ID, "" );
        String schema = config.getString( DB_SCHEMA, "");
        String catalog = config.getString( DB_CATALOG, "");
        boolean useConnectionUsername = config.getBoolean(USE_CONNECTION_USER_NAME, false);
        boolean logDBMSOutput = config.getBoolean(LOG_DBMS_OUTPUT, false);
        boolean parseResultSets = config.getBoolean(PARSE_RESULTSETS, false);

        StoredProcedureActionProperties data = getProperties();
        data.getTimeOffsetSupport().restoreState(config);
        data.setDbConnectionPoolID( sDbConnectionPoolID );
        data.setDbSchema(schema);
        data.setDbCatalog(catalog);
        data.setUseConnectionUserName(useConnectionUsername);
        data.setLogDBMSOutput(logDBMSOutput);
        data.setParseResultSets(parseResultSets);

        Config inConfig = config.getChild(IN_ROOT);

        // Stays null when IN_ROOT is absent or has no children. That null is then passed on to the
        // procedure builder and to mapToSchema below.
        MessageFieldNode inNode = null;
        if (inConfig != null) {
            Iterator<Config> i = inConfig.getChildren().iterator();
            if (i.hasNext()) {
                // The properties' existing root, created on first get, is filled in place and then
                // set back.
                inNode = data.getInRoot();
                // Each tree gets its own freshly created default deserialisation context.
                DeserialisationContext msgContext = DeserialisationContextFactory.createDefaultContext();
                MessageFieldNodeConfigSerializer.restoreState(inNode, i.next(), msgContext);
                data.setInRoot(inNode);
            }
        }

        Config outConfig = config.getChild(OUT_ROOT);
        MessageFieldNode outNode = null;
        if (outConfig != null) {
            Iterator<Config> i = outConfig.getChildren().iterator();
            if (i.hasNext()) {
                outNode = data.getOutRoot();
                DeserialisationContext msgContext = DeserialisationContextFactory.createDefaultContext();
                MessageFieldNodeConfigSerializer.restoreState(outNode, i.next(), msgContext);
                data.setOutRoot(outNode);
            }
        }

        // A saved DB_PROCEDURE child takes priority. Without one, StoredProcedureUtils builds the
        // procedure from the in and out nodes, so those nodes must be restored before this step.
        Config procedureConfig = config.getChild(DB_PROCEDURE);
        if (procedureConfig != null) {
            data.setProcedure(new StoredProcedure(procedureConfig));
        }
        else {
            data.setProcedure(StoredProcedureUtils.createStoredProcedureFromMessageFieldNode(inNode, outNode));
        }

        // map the restored nodes onto the schema provider's schemas
        MessageSchemaMapper.mapToSchema(StaticSchemaProvider.getSchemaProvider(), inNode);
        MessageSchemaMapper.mapToSchema(StaticSchemaProvider.getSchemaProvider(), outNode);
    }

    @Override
    protected StoredProcedureActionProperties createProperties() {
        // getProperties casts to StoredProcedureActionProperties, and that cast holds only because
        // this method creates that type.
        return new StoredProcedureActionProperties();
    }

    @Override
    public StoredProcedureActionProperties getProperties() {
        return (StoredProcedureActionProperties) super.getProperties();
    }

    @Override
    protected boolean appendDefinitionActions( Node<Action> node, CompileContext context) {
    	// Resolves the stored logical pool ID against the pool registry for the compile context's
    	// environment. The result is null when no pool is found.
    	DbConnectionPool dbp = DomainModelUtils.getInstanceForLogical(getProject().getDbConnectionPoolRegistry(context.getEnvironmentID()), getProperties().getDbConnectionPoolID(), context.getEnvironment(), getProject().getApplicationModel());
        String procedureName = getProperties().getProcedure().getName();
        // Both problems are checked before returning. A definition with neither a pool nor a
        // procedure gets two compile errors, and no action is added to the node.
        if (dbp == null || procedureName == null || procedureName.length() == 0) {
	        if (dbp == null) {
	            context.addCompileError(this, GHMessages.StoredProcedureActionDefinition_invalidDatabaseConnection);
	        }
	        if (procedureName == null || procedureName.length() == 0) {
	            context.addCompileError(this, GHMessages.StoredProcedureActionDefinition_noStoredProcedureSelected);
	        }
	
	        return false;
        }

        // The action receives the live properties object together with the resolved pool.
        StoredProcedureAction action = new StoredProcedureAction(this, getProperties(), dbp);
        node.addNode(action);
        return true;
    }

	@Override
    public void setDefaultTransport() {
	    // When there is no default database, the properties are left unchanged.
	    ResourceReference defaultDatabase = getDefaultDatabase();
	    if (defaultDatabase != null) {
	        StoredProcedureActionProperties props = getProperties();
	        // The pool ID and the server reference are both taken from the same default reference,
	        // so they stay consistent.
	        props.setDbConnectionPoolID(defaultDatabase.getResourceID());
	        getProperties().setDBServerReference(defaultDatabase);
	    }
    }
	
	@Override
    public String getXSLFilename() {
        // Stylesheet file name for this action type.
        return "storedprocedure.xsl";
    }

    @Override
    public String getLogType() {
        // Log type string reported for this action.
        return "sqlstoredprocedure";
    }

    @Override
    public EditableResource create(Project project) {
        return new StoredProcedureActionDefinition(project);
    }

    @Override
    public boolean hasStartTimingPoint() {
        return true;
    }

    @Override
    public boolean hasEndTimingPoint() {
        return true;
    }

    @Override
    public StoredProcedureActionEditor getResourceViewer() {
        return new StoredProcedureActionEditor(this);
    }

    @Override
    public boolean hasResourceViewer() {
        return true;
    }

    @Override
    public String getDisplayDescription() {
        return GHMessages.StoredProcedureActionDefinition_storedProcedureAction;
    }

    @Override
    public String getDisplayType() {
        return GHMessages.StoredProcedureActionDefinition_storedProcedure;
    }

    @Override
    public String getNewItemText() {
        return GHMessages.StoredProcedureActionDefinition_storedProcedureNewText;
    }

    @Override
    public String getIconURL() {
        return ICON;
    }

    @Override
    public String getType() {
        return DEFINITION_TYPE;
    }

    @Override
    public String getVersion() {
        return "1.0";
    }

    @Override
    public String generateTechnicalDescription() {
        StringBuilder b = new StringBuilder();

        // For example, an empty procedure name and a pool ID with no resolvable name give the
        // no-procedure text followed by the no-connection-pool text.
        String procedure = getProperties().getProcedure().getName();

        if (procedure != null && !procedure.equals("")) {
            b.append(MessageFormat.format(GHMessages.StoredProcedureActionDefinition_call, procedure));
        }
        else {
            b.append(GHMessages.StoredProcedureActionDefinition_noProcedure);
        }

        // The pool's display name is looked up from its ID in the application model, then has its
        // extension trimmed by FileUtilities. A null or empty result selects the no-pool message.
        String pool = FileUtilities.trimExtension(ApplicationModelPathUtils.getNameForID(getProperties().getDbConnectionPoolID(), getProject().getApplicationModel()));
        if (pool != null && !pool.equals("")) {
            b.append(MessageFormat.format(GHMessages.StoredProcedureActionDefinition_usingPool, pool));
        }
        else {
            b.append(GHMessages.StoredProcedureActionDefinition_noConnectionPool);
        }

        return b.toString();
    }

    @Override
	public String[] getTags(boolean storeIncluded) {
    	// Tags are gathered from both parameter trees, in tree first and then out tree.
    	return MessageActionUtils.getTags(storeIncluded, new MessageFieldNode[] { getProperties().getInRoot(), getProperties().getOutRoot() });
	}
    
	@Override
	public String[] getStoreTags() {
		// Store tags are gathered from the same two trees in the same order as getTags.
		return MessageActionUtils.getStoreTags(new MessageFieldNode[] { getProperties().getInRoot(),
				getProperties().getOutRoot() });
	}

	@Override
	public ExpectedHandler<StoredProcedureActionDefinition> getExpectedHandler() {
		// A new handler is built on every call.
		return new StoredProcedureActionExpectedHandler(this);
	}

}
