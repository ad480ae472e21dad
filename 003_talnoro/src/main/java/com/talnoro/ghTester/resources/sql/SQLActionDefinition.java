/*
 * Base for SQL test actions whose settings live in an SQLActionProperties object that each
 * subclass supplies through createProperties. The object is created on first use, and saving,
 * restoring, the reference list and the default-database lookup all go through getProperties, so
 * none needs it to exist beforehand.
 */
package com.talnoro.ghTester.resources.sql;

import com.talnoro.config.Config;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.gui.ActionDefinition;
import com.talnoro.ghTester.gui.EditorUtils;
import com.talnoro.ghTester.gui.ResourceDeserialisationContext;
import com.talnoro.ghTester.gui.ResourceReference;
import com.talnoro.ghTester.gui.messagecomparison.ExpectedHandler;
import com.talnoro.ghTester.gui.messagecomparison.ExpectedHandlerProvider;
import com.talnoro.ghTester.project.core.Project;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Common SQL functionality associated with SQL Action definitions in SQL GTs 
 */
public abstract class SQLActionDefinition<T extends SQLActionDefinition<?>> extends ActionDefinition implements ExpectedHandlerProvider<T> {
 
    private SQLActionProperties m_properties;


    /**
     * Constructor
     * 
     * @param pm
     *            The project.
     */
    public SQLActionDefinition(Project pm) {
        super(pm);
    }
    
    /**
     * Creates the properties once per instance; later calls return the same object, so edits made
     * through it are what saveActionState writes.
     */
    public SQLActionProperties getProperties() {
    	if (m_properties == null) {
    		m_properties = createProperties();
    	}
    	return m_properties;
    }
    
    @Override
    public Set<String> getDirectReferences() {
        // Adds the selected database server ID to the inherited references when one is set.
        Set<String> ret = super.getDirectReferences();
        SQLActionProperties props = getProperties();
        if(props.getDBServerID() != null) {
        	ret.add(props.getDBServerID());
        }
        return ret;
    }

    /**
     * Get the default database from the request resources of the test case
     * @return the database
     */
    protected ResourceReference getDefaultDatabase() {
        // Only consulted when no server is chosen; it asks EditorUtils for the containing test's
        // default resource of type database_connection_resource, and yields null if a server is
        // set, the test is not in the application model, or no default exists.
        if (getProperties().getDBServerID() == null) {
            IApplicationItem ai = getProject().getApplicationModel().getItem(getContainingTest().getID());
            
            List<String> resourceTypes = new ArrayList<String>();
            resourceTypes.add("database_connection_resource");

            if (ai != null) {
                String defaultDBID = EditorUtils.getDefaultResource(getProject(), ai.getID(), resourceTypes);

                if (defaultDBID != null) {
                    return ResourceReference.create(defaultDBID);
                }
            }    
        }
        
        return null;
    }

    @Override
    public ExpectedHandler<T> getExpectedHandler() {
        return null;
    }
    
    protected abstract SQLActionProperties createProperties();

	@Override
	protected void saveActionState(Config rootConfig) {
		getProperties().saveState(rootConfig);
	}

	@Override
	protected void restoreActionState(Config config, ResourceDeserialisationContext deserialisationContext) {
		getProperties().restoreState(config);
	}
}
