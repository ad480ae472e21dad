/*
 * Defines the SQL query resource type: identifiers, display text, icon, editor, an
 * expected-results handler, and compilation into a runtime SQLQueryAction. Compilation first
 * checks the polling interval against the timeout in SQLQueryActionProperties and refuses to add
 * the action if the interval is larger. Tags are gathered from the SQL statement and from the
 * validation node of every cell in the expected-results data model, visited row by row. The
 * technical description quotes the statement and notes which assertion kinds are disabled.
 */
package com.talnoro.ghTester.resources.sql;

import com.talnoro.a3.a3utils.MessageActionUtils;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.ghTester.engine.Action;
import com.talnoro.ghTester.engine.Node;
import com.talnoro.ghTester.gui.CompileContext;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.ResourceReference;
import com.talnoro.ghTester.gui.messagecomparison.ExpectedHandler;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.resources.gui.sql.SQLQueryActionEditor;
import com.talnoro.ghTester.resources.sql.messagecomparison.SQLQueryActionExpectedHandler;
import com.talnoro.ghTester.runtime.actions.SQLQueryAction;
import com.talnoro.tags.TagUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Resource definition for the SQL Query Action.
 */
public class SQLQueryActionDefinition extends SQLActionDefinition<SQLQueryActionDefinition> {

    /**
     * Localised display name that getDisplayType returns.
     */
    public static final String SQL_QUERY_DISPLAY_NAME =GHMessages.SQLQueryActionDefinition_sqlQuery;
	private static final String ICON = "com/talnoro/ghTester/images/data_view.png"; //$NON-NLS-1$

    /**
     * Key that identifies this resource kind; getType returns it.
     */
    public static final String DEFINITION_TYPE = "sql_query_action"; //$NON-NLS-1$

    public SQLQueryActionDefinition(final Project project) {
        super(project);
	}
    
    @Override
	public String getXSLFilename() {
    	return "sqlQuery.xsl";	 //$NON-NLS-1$
    }
    
    /**
     * Get the type of log to be used in the test log
     * @return the log type
     */
    @Override
	public String getLogType() {
    	return "sqlquery"; //$NON-NLS-1$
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
	public SQLQueryActionEditor getResourceViewer() {
        return new SQLQueryActionEditor(this);
    }

    @Override
	public boolean hasResourceViewer() {
        return true;
    }

    @Override
    public String getType(){
    	return DEFINITION_TYPE;
    }

    @Override
    protected boolean appendDefinitionActions(Node<Action> parent, final CompileContext compileContext) {
        final SQLQueryActionProperties props = (SQLQueryActionProperties) getProperties();
        // The comparison is strict, so an equal interval and timeout are accepted. For example,
        // interval 5000 with timeout 1000 fails, while 0 and 0, the values restoreState uses when
        // the keys are absent, pass.
        if (props.getInterval() > props.getTimeout()) {
            compileContext.addCompileError(this, GHMessages.SQLQueryActionDefinition_timeoutMustBeGreater);
            // On failure, a compile error is recorded against this definition and no action node
            // is added to the parent.
            return false;
        }
        // The runtime action gets this definition, its query properties, the connection pool
        // registry for the compile environment, and the project.
        parent.addNode(new SQLQueryAction(this, (SQLQueryActionProperties)getProperties(), 
				getProject().getDbConnectionPoolRegistry(compileContext.getEnvironmentID()), getProject()));
        return true;
    }

    @Override
	public EditableResource create(final Project project) {
    	return new SQLQueryActionDefinition(project);
    }

	@Override
	public String getDisplayType() {
		return SQL_QUERY_DISPLAY_NAME;
	}

	@Override
	public String getNewItemText() {
		return GHMessages.SQLQueryActionDefinition_sqlQueryNewText;
	}
	
	@Override
	public String getDisplayDescription() {
		return GHMessages.SQLQueryActionDefinition_sqlQueryAction;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setDefaultTransport() {
		final ResourceReference defaultDatabase = getDefaultDatabase();
    	// The database reference is replaced only when a default database exists; otherwise the
    	// current reference is kept.
    	if (defaultDatabase != null) {
    		getProperties().setDBServerReference(defaultDatabase);
    	}
	}

	@Override
	public String getIconURL() {
		return ICON;
	}
	
    /**
     * Return the version of the reseource definition.
     * @return the version
     */
    @Override
	public String getVersion() {
    	return "1.0"; //$NON-NLS-1$
    }

	/* (non-Javadoc)
	 * @see com.talnoro.ghTester.resources.sql.SQLActionDefinition#createProperties()
	 */
	@Override
	protected SQLActionProperties createProperties() {
		// The casts to SQLQueryActionProperties throughout this class depend on this method
		// returning that type.
		return new SQLQueryActionProperties();
	}

	@Override
	/**
	 * collect TAGs in SQL query statement and all received fields of the table 
	 */
    public String[] getTags(final boolean includeStoreActions) {
    	final List<String> tags = new ArrayList<String>();
    	final SQLQueryActionProperties props = (SQLQueryActionProperties) getProperties();
    	TagUtils.extractTagNames(props.getSqlStatement(), tags);
    	// Iterates whatever model the properties hold now; setDataModel can replace it, so the
    	// model is read on each call.
    	SQLSelectDataModel dataModel = props.getDataModel();
        int rowCount = dataModel.getRowCount();
        int colCount = dataModel.getColumnCount();
        for (int i = 0; i< rowCount; i++) {
        	for(int j = 0; j < colCount; j++) {
	        	// getTableCell takes the column index first and then the row. A 2-row by 3-column
	        	// model visits six cells, going through all of row 0 before row 1.
	        	TableCell tableCell = dataModel.getTableCell(j,  i);
	        	
	        	// Each cell's validation node is wrapped in a one-element array because the
	        	// utility works on arrays of nodes; results are appended without removing
	        	// duplicates.
	        	tags.addAll(Arrays.asList(MessageActionUtils.getTags(
	        			includeStoreActions, new MessageFieldNode[]{tableCell.getCellValidationNode()})));
	        }
        }
        return tags.toArray(new String[tags.size()]);
    }
    
    @Override
    /**
     * collect store TAGs from all received fields of the table
     */
    public String[] getStoreTags() {
    	final List<String> tags = new ArrayList<String>();
    	final SQLQueryActionProperties props = (SQLQueryActionProperties) getProperties();
    	SQLSelectDataModel dataModel = props.getDataModel();
        int rowCount = dataModel.getRowCount();
        int colCount = dataModel.getColumnCount();
        for (int i = 0; i< rowCount; i++) {
        	for(int j = 0; j < colCount; j++) {
	        	TableCell tableCell = dataModel.getTableCell(j,  i);
	        	tags.addAll(Arrays.asList(MessageActionUtils.getStoreTags(
	        			new MessageFieldNode[]{tableCell.getCellValidationNode()})));
	        }
        }
        return tags.toArray(new String[tags.size()]);
    }

    /* (non-Javadoc)
     * @see com.talnoro.ghTester.resources.sql.SQLActionDefinition#generateTechnicalDescription()
     */
    @Override
    public String generateTechnicalDescription() {
    	final StringBuilder b = new StringBuilder();
    	
        final String statement = getProperties().getSqlStatement();
        if (statement != null && !statement.equals("")) { //$NON-NLS-1$
            b.append(new StringBuilder().append('"').append(statement).append('"'));
            // The assertion notes are added only when a statement exists. With statement select *
            // from t and both flags set, the output is the quoted statement, then ", " and the
            // cell note, then ", " and the column note.
            if( ((SQLQueryActionProperties)getProperties()).isDisableCellAssertions() ) {
                b.append(new StringBuilder().append(", ").append( //$NON-NLS-1$
                		GHMessages.SQLQueryActionDefinition_cellAssertionsDisabled));
            }
            if( ((SQLQueryActionProperties)getProperties()).isDisableColumnAssertions() ) {
                b.append(new StringBuilder().append(", ").append( //$NON-NLS-1$
                		GHMessages.SQLQueryActionDefinition_columnAssertionsDisabled));
            }
        } else {
        	b.append(GHMessages.SQLQueryActionDefinition_noSQLStatementDefined);
        }
        
        return b.toString();
    }

	@Override
	public ExpectedHandler<SQLQueryActionDefinition> getExpectedHandler() {
		return new SQLQueryActionExpectedHandler(this);
	}
}
