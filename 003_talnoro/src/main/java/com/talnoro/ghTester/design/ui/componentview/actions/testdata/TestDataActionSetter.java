/*
 * Links a newly created action to a test data set and fills in its tag mappings. applyTDSToAction
 * dispatches on the action's type string to one of three set overloads. Each overload stores the
 * reference and then calls autoMap, which opens a cursor on the data set and has CursorMapper
 * populate the mappings. Action types other than the three listed are left unchanged.
 */
package com.talnoro.ghTester.design.ui.componentview.actions.testdata;

import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghTester.datasource.Cursor;
import com.talnoro.ghTester.datasource.DataSourceException;
import com.talnoro.ghTester.datasource.TestDataSetOptions;
import com.talnoro.ghTester.datasource.file.AbstractFileDataSourceDefinition;
import com.talnoro.ghTester.gui.ActionDefinition;
import com.talnoro.ghTester.gui.IterateDataActionDefinition;
import com.talnoro.ghTester.gui.ResourceReference;
import com.talnoro.ghTester.gui.TestDataFetchDefinition;
import com.talnoro.ghTester.gui.TestDataLookupDefinition;
import com.talnoro.ghTester.gui.TestDataLookupDefinitionProperties;
import com.talnoro.ghTester.mapper.CursorMapper;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.tags.TagDataStore;
import com.talnoro.utils.PairValue;
import com.talnoro.wizard.WizardContext;

import java.util.Collection;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * Sets a test data set to a test data action. Takes care of
 * auto-mapping the selected tags to the test data set. 
 */
final class TestDataActionSetter {
    
    /**
     * Points a test data action to a test data set and autopopulates
     * the tag mappings.
     * @param newAction the newly created action.
     * @param tdsRef the test data set reference.
     * @param context the wizard context.
     */
    public static void applyTDSToAction(ActionDefinition newAction, ResourceReference tdsRef, WizardContext context) {
        // Each cast follows from the matching type string; an unmatched type does nothing.
        if("iterate_action".equals(newAction.getType())) {
            //iterate action
            set((IterateDataActionDefinition)newAction, tdsRef);
        }
        else if ("test_data_fetch_action".equals(newAction.getType())){
            //test data fetch
            set((TestDataFetchDefinition)newAction, tdsRef);
        }
        else if ("test_data_lookup_action".equals(newAction.getType())){
            //test data lookup.
            set((TestDataLookupDefinition)newAction, tdsRef, context);
        }
    }
    
    /**
     * The profile's own mapper is passed, so autoMap updates the stored mappings in place.
     */
    private static void set(IterateDataActionDefinition action,  ResourceReference tdsRef ) {
        //set the data set and auto map so the tags match. 
        action.getProfile().setTestDataSetReference( tdsRef );
        autoMap( action.getTagDataStore(), action.getProject(), tdsRef.getResourceID(), action.getProfile().getMapper());
    }
    
    /**
     * The properties hold the mapper as a Config. It is restored into a fresh CursorMapper,
     * auto-mapped, saved into a new SimpleXMLConfig and set back. Without the final setMapper, the
     * new mappings would not reach the action.
     */
    private static void set(TestDataFetchDefinition action, ResourceReference tdsRef ) {
        action.getProperties().setTestDataSetReference(tdsRef);
        //set the data set and auto map so the tags match. 
        CursorMapper mapper = new CursorMapper( );
        mapper.restoreState( action.getProperties().getMapper() );

        autoMap(action.getTagDataStore(), action.getProject(), tdsRef.getResourceID(), mapper);

        Config config = new SimpleXMLConfig();
        mapper.saveState( config );
        action.getProperties().setMapper(config);
    }

    @SuppressWarnings("unchecked")
    private static void set(TestDataLookupDefinition action, ResourceReference tdsRef, WizardContext context) {
        // Lookups are set to return all matching rows. The lookup.value.tags pairs become the
        // lookups map, keyed by each pair's first element; a repeated key keeps the last pair's
        // value.
        TestDataLookupDefinitionProperties props = action.getProperties();
        props.setTestDataSetReference(tdsRef);
        props.setReturnAllMatches(true);
        
        autoMap(action.getTagDataStore(), action.getProject(), tdsRef.getResourceID(), props.getTagMapper());
        
        Collection<PairValue<String, String>> lookupValues = (Collection<PairValue<String,String>>) context.getAttribute("lookup.value.tags");
        
        HashMap<String, String> lookups = new HashMap<String, String>();
        for (PairValue<String, String> value : lookupValues) {
            lookups.put(value.getFirst(), value.getSecond());
        }
        
        props.setLookups(lookups);
    }
    
    /**
     * A null mapper skips everything. The data set is fetched by id from the project's application
     * model and cast to a file-based definition. If creating the cursor throws, the error is
     * logged at SEVERE and the mapper stays unchanged. Otherwise the mapper is refreshed from the
     * tag store and cursor before its mappings are auto-populated.
     */
    private static void autoMap(TagDataStore tagDataStore, Project project, String tdsId, CursorMapper mapper) {
        if (mapper != null) {
            AbstractFileDataSourceDefinition tds = (AbstractFileDataSourceDefinition)project.getApplicationModel().getEditableResource(tdsId);
            Cursor cursor = null;
            try {
                cursor = tds.createCursor(TestDataSetOptions.createUsingProjectEnvironment(tagDataStore, project), new NullProgressMonitor());
            } catch (DataSourceException e) {
                Logger.getLogger(TestDataActionSetter.class.getName()).log(Level.SEVERE, null, e);
            }

            if (cursor != null){
                mapper.refresh(tagDataStore, cursor);
                CursorMapper.autoPopulateMappings(mapper);
            }
        }
    }
}
