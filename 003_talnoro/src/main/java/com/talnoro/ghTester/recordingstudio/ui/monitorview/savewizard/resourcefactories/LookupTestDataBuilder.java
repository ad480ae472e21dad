package com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.resourcefactories;

import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.gui.ActionDefinition;
import com.talnoro.ghTester.gui.ResourceReference;
import com.talnoro.ghTester.gui.TestDataLookupDefinition;
import com.talnoro.ghTester.gui.TestNode;
import com.talnoro.ghTester.mapper.CursorMapper;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.tags.TagDataStore;

import java.util.HashMap;
import java.util.Map;

/**
 * Builder pattern for lookup actions.
 *
 */
public class LookupTestDataBuilder extends TestDataActionBuilder<LookupTestDataBuilder, TestDataLookupDefinition> {
    /**
     * Defaults to true, so all matching rows are returned unless setAllMatches(false) is called.
     */
    private boolean allMatches = true;
    private final Map<String, String> lookupValues = new HashMap<>();
    
    public LookupTestDataBuilder(Project project, TagDataStore tds) {
        super(project, tds);
    }
    
    public void setAllMatches(boolean allMatches) {
        this.allMatches = allMatches;
    }

    @Override
    protected TestDataLookupDefinition createAction(Project project, CursorMapper tagmapper, 
            IApplicationItem datasetItem) {
        TestDataLookupDefinition lookup = new TestDataLookupDefinition(project);
        lookup.getProperties().setLookups(this.lookupValues);
        // Without a data set item, no test data set reference is set.
        if(datasetItem != null) {
            lookup.getProperties().setTestDataSetReference(ResourceReference.create(datasetItem));
        }
        lookup.getProperties().setTagMapper(tagmapper);
        lookup.getProperties().setReturnAllMatches(this.allMatches);
        return lookup;
    }

    @Override
    protected TestNode getRootForChildren(ActionDefinition action) {
        // Children go under the root's first child, not under the root itself.
        return action.getRoot().getChild(0);
    }
    
    /**
     * Configures the mapping between the test data column that should be searched 
     * on, and the parameter on the recorded message that should be used as the lookup 
     * value. This is how the key used in the lookup is determined.
     * 
     * @param column     the test data column name
     * @param parameter  the parameter on the recorded message
     * @return this builder
     */
    public LookupTestDataBuilder lookupValue(String column, String parameter) {
        // Keyed by column, so a repeated column keeps only its last parameter.
        this.lookupValues.put(column, parameter);
        return getThis();
    }

    @Override
    protected LookupTestDataBuilder getThis() {
        return this;
    }
}
