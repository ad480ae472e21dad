/*
 * Defines the SQL command resource type: its identifiers, display text, icon and editor, and how
 * it compiles into one runtime SQLCommandAction. Settings live in the SQLCommandActionProperties
 * built by createProperties, and several methods cast getProperties() back to that type.
 * Compilation reads the project's connection pool registry for the compile context's environment.
 * Tags come from the SQL statement and the result field actions, and store tags come only from
 * store-type actions. The technical description quotes the statement and then lists the store
 * actions.
 */
package com.talnoro.ghTester.resources.sql;

import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionGroup;
import com.talnoro.ghTester.engine.Action;
import com.talnoro.ghTester.engine.Node;
import com.talnoro.ghTester.gui.CompileContext;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.ResourceReference;
import com.talnoro.ghTester.gui.resourceviewer.testeditor.ActionDefinitionUtils;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.resources.gui.sql.SQLCommandActionEditor;
import com.talnoro.ghTester.runtime.actions.SQLCommandAction;
import com.talnoro.tags.TagUtils;

import java.util.ArrayList;

public class SQLCommandActionDefinition extends SQLActionDefinition {

	/**
	 * Classpath location of the image returned by getIconURL.
	 */
	private static final String ICON = "com/talnoro/ghTester/images/data_gear.png"; //$NON-NLS-1$

    /**
     * Key that identifies this resource kind; getType returns it.
     */
    public static final String DEFINITION_TYPE = "sql_command_action"; //$NON-NLS-1$

    public SQLCommandActionDefinition(final Project project) {
        super(project);
	}
    
    @Override
	public String getXSLFilename() {
    	return "sqlCommand.xsl";	 //$NON-NLS-1$
    }
    
    /**
     * Get the type of log to be used in the test log
     * @return the log type
     */
    @Override
	public String getLogType() {
    	return "sqlcommand"; //$NON-NLS-1$
    }

    @Override
	public SQLCommandActionEditor getResourceViewer() {
        // Builds a new editor bound to this definition on every call, so callers should not expect
        // a shared instance.
        return new SQLCommandActionEditor(this);
    }

    @Override
	public boolean hasResourceViewer() {
        return true;
    }

    @Override
    public String getType(){
    	return DEFINITION_TYPE;
    }

    /**
     * Unlike the query definition, this performs no compile-time validation: it always adds
     * exactly one action node and reports success.
     */
    @Override
    protected boolean appendDefinitionActions(Node<Action> inSlot, final CompileContext compileContext) {
        // The pool registry is looked up by the compile context's environment ID, so the same
        // definition resolves its database per environment at compile time.
        inSlot.addNode(
                new SQLCommandAction(this, (SQLCommandActionProperties)getProperties(), getProject().getDbConnectionPoolRegistry(compileContext.getEnvironmentID()), getProject()));
        return true;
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
	public EditableResource create(final Project project) {
    	return new SQLCommandActionDefinition( project );
    }

	@Override
	public String getDisplayType() {
		return GHMessages.SQLCommandActionDefinition_sqlCommand;
	}

	@Override
	public String getNewItemText() {
		return GHMessages.SQLCommandActionDefinition_sqlCommandNewText;
	}
	
	@Override
	public String getDisplayDescription() {
		return GHMessages.SQLCommandActionDefinition_sqlCommandDes;
	}

	@Override
	public String getIconURL() {
		return ICON;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setDefaultTransport() {
		// The database reference is changed only when a default database exists; with no default,
		// any reference already set stays as it is.
		final ResourceReference defaultDatabase = getDefaultDatabase();
    	if (defaultDatabase != null) {
    		getProperties().setDBServerReference(defaultDatabase);
    	}
	}
	
	 /**
     * Return the version of the reseource definition.
     * @return the version
     */
    @Override
	public String getVersion() {
    	return "1.0"; //$NON-NLS-1$
    }

    @Override
    public String[] getTags(final boolean includeStoreActions) {
    	final ArrayList<String> tags = new ArrayList<String>();
    	final SQLCommandActionProperties props = (SQLCommandActionProperties) getProperties();
    	TagUtils.extractTagNames(props.getSqlStatement(), tags);
        for (final FieldAction fa : props.getResultActions()) {
            // outer type 2 marks a store action
            if (!includeStoreActions && fa.getOuterType() == 2) {
        		continue;
        	}
            fa.getTagNames(tags);
        }
        return tags.toArray(new String[tags.size()]);
    }
    
    @Override
	public String[] getStoreTags() {
    	final ArrayList<String> tags = new ArrayList<String>();
    	final SQLCommandActionProperties props = (SQLCommandActionProperties) getProperties();
    	for (final FieldAction fa : props.getResultActions().getActionsOfType(2)) {
    		fa.getTagNames(tags);
    	}
    	return tags.toArray(new String[tags.size()]);
    }

	/* (non-Javadoc)
     * @see com.talnoro.ghTester.resources.sql.SQLActionDefinition#createProperties()
     */
    @Override
    protected SQLActionProperties createProperties() {
        return new SQLCommandActionProperties();
    }
    
    /* (non-Javadoc)
     * @see com.talnoro.ghTester.resources.sql.SQLActionDefinition#generateTechnicalDescription()
     */
    @Override
    public String generateTechnicalDescription() {
    	final StringBuilder b = new StringBuilder();
    	
        final String statement = getProperties().getSqlStatement();
        // A null or empty statement produces the "no statement" message instead; a statement such
        // as select 1 is written as "select 1" in double quotes.
        if (statement != null && !statement.equals("")) { //$NON-NLS-1$
            b.append(new StringBuilder().append('"').append(statement).append('"'));
        } else {
        	b.append(GHMessages.SQLCommandActionDefinition_noSQLStatementDefined);
        }
        
        final FieldActionGroup storeActions = ((SQLCommandActionProperties)getProperties()).getResultActions().getActionsOfType(2);
        // Store actions are appended even when no statement is defined.
        ActionDefinitionUtils.appendStoreActionsTechnicalDescription(b, storeActions);
        
        return b.toString();
    }
    
    /**
     * Get text format of the technical description suitable for rendering in UI.
     * @return the description as HTML.
     */
	@Override
	public String getTechnicalDescriptionRenderText() {
		// Passes this definition to the inherited helper, which turns the technical description
		// into HTML.
		return getDisplayTechnicalDescriptionTextAsHTML(this);
	}
	
}
