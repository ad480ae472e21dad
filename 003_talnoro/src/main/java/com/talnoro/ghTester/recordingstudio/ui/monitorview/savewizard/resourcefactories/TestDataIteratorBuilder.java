/*
 * Concrete builder that makes an iterate-data action, which TestBuilder adds first and whose own
 * root then receives the recorded steps. groupByColName is optional and chains like the inherited
 * setters.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.resourcefactories;

import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.gui.ActionDefinition;
import com.talnoro.ghTester.gui.IterateActionParameter;
import com.talnoro.ghTester.gui.IterateDataActionDefinition;
import com.talnoro.ghTester.gui.ResourceReference;
import com.talnoro.ghTester.gui.TestNode;
import com.talnoro.ghTester.mapper.CursorMapper;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.tags.TagDataStore;

public class TestDataIteratorBuilder extends TestDataActionBuilder<TestDataIteratorBuilder, IterateDataActionDefinition> {
    private String groupingColumnName;

    public TestDataIteratorBuilder(Project project, TagDataStore tagDataStore) {
        super(project, tagDataStore);
    }

    /**
     * If never called, the grouping column stays null and is passed to the profile as null.
     */
    public TestDataIteratorBuilder groupByColName(String groupingColumnName) {
        this.groupingColumnName = groupingColumnName;
        return this;
    }

    /**
     * @see com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.resourcefactories.TestDataActionBuilder#createAction(com.talnoro.ghTester.project.core.Project, com.talnoro.ghTester.mapper.CursorMapper, com.talnoro.ghTester.applicationmodel.IApplicationItem)
     */
    @Override
    protected IterateDataActionDefinition createAction(Project project, CursorMapper tagmapper, IApplicationItem dataSetItem) {
        IterateDataActionDefinition iterator = new IterateDataActionDefinition(project);

        IterateActionParameter profile = iterator.getProfile();

        // Continues on failure and uses the mapper built by the base class, so its column mappings
        // drive each iteration.
        profile.setContinueOnFail(true);
        profile.setMapper(tagmapper);
        // The dataset reference is set only when the project's application model found an item for
        // the dataset id.
        if (dataSetItem != null) {
            profile.setTestDataSetReference(ResourceReference.create(dataSetItem));
        }
        profile.setGroupDataByID(groupingColumnName);

        return iterator;
    }

    /**
     * @see com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.resourcefactories.TestDataActionBuilder#getRootForChildren(com.talnoro.ghTester.gui.ActionDefinition)
     */
    @Override
    protected TestNode getRootForChildren(ActionDefinition action) {
        // Children go under the action's own root rather than beside it in the parent tree.
        return action.getRoot();
    }

    /**
     * @see com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.resourcefactories.TestDataActionBuilder#getThis()
     */
    @Override
    protected TestDataIteratorBuilder getThis() {
        // Returning this lets the inherited mappings and datasetId calls return
        // TestDataIteratorBuilder.
        return this;
    }
}
