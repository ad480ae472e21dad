/*
 * Collects mapped column names and deferred tagged fields from recorded message patterns, then
 * turns them into a data-driven action. Callers chain mappings and datasetId, which return getThis
 * so subclasses keep their own type, and then call build. build writes tags into the shared
 * TagDataStore, rewrites each deferred field to a tag reference, maps every column through a
 * CursorMapper and passes the result to the subclass's createAction. TestBuilder adds that action
 * to the test and asks getRootForChildren where the recorded steps belong.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.resourcefactories;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.fieldactions.MessageProcessingUtils;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.gui.ActionDefinition;
import com.talnoro.ghTester.gui.TestNode;
import com.talnoro.ghTester.mapper.CursorMapper;
import com.talnoro.ghTester.mapper.TestDataMapping;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.recordingstudio.merge.MessageFieldNodePattern;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.TDSMappingData;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagDataStores;
import com.talnoro.tags.TagUtils;
import com.talnoro.utils.Iterables;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Base class for iterator actions.  Manages attaching tags to the fields of a
 * message and setting up {@link CursorMapper} objects.
 */
public abstract class TestDataActionBuilder<T, U extends ActionDefinition> {
    /**
     * A set, so a column named by several mappings is tagged and mapped only once.
     */
    private final Set<String> columns = new HashSet<String>();
    private final Collection<MessageFieldNodePattern> deferedTaggedFields = new ArrayList<MessageFieldNodePattern>();

    private String datasetId;
    private final Project project;
    private final TagDataStore tagDataStore;

    public TestDataActionBuilder(Project project, TagDataStore tagDataStore) {
        this.project = project;
        this.tagDataStore = tagDataStore;
    }

    /**
     * Accumulates across calls; each pattern adds its mapped column names and its deferred fields.
     */
    public T mappings(List<TDSMappingData.TDSMessagePattern> mappings) {
        for (TDSMappingData.TDSMessagePattern mapping : mappings) {
            columns.addAll(mapping.getMappings().getMappedColumnNamesForLayer());
            deferedTaggedFields.addAll(mapping.getDeferredTaggedFields());
        }
        return getThis();
    }

    protected abstract T getThis();

    public T datasetId(String datasetId) {
        this.datasetId = datasetId;
        return getThis();
    }

    @SuppressWarnings({ "unchecked" })
    public final U build() {
        TagDataStores.addTags(tagDataStore, columns, GHMessages.TestDataActionBuilder_genByRecording, null);

        // Add deferred tags to data store
        for (MessageFieldNodePattern p : deferedTaggedFields) {
            MessageFieldNode output = p.getOutput();
            String name = MessageProcessingUtils.getHierarchicalNodeName(output);
            String tag = name;

            // A fresh unique tag is made when the field's name is also a mapped column, is not in
            // the store yet, or the store's default for it is not among the recorded samples; a
            // stored name that is not a column and whose default appears in the samples keeps that
            // name as its tag.
            if (columns.contains(name) || !tagDataStore.contains(name) || !p.getSamples().contains(tagDataStore.getDefaultValue(name))) {
                tag = tagDataStore.newUniqueValue(name, GHMessages.TestDataActionBuilder_genByRecording, Iterables.getFirst(p.getSamples()));
            }

            // The field now reads its value from the tag, and its primary action is switched on.
            output.setExpression(TagUtils.asTagReference(tag), output.getType());
            output.getPrimaryAction().setEnabled(Boolean.valueOf(true));
        }

        CursorMapper tagmapper = new CursorMapper();
        tagmapper.setTagDataStore(tagDataStore);
        // Each column is mapped to test data of the same name.
        for (String colName : columns) {
            tagmapper.setMapping(colName, new TestDataMapping(colName));
        }

        IApplicationItem dataSetItem = project.getApplicationModel().getItem(datasetId);
        return createAction(project, tagmapper, dataSetItem);
    }

    /**
     * Creates the action for this builder
     * 
     * @param project
     * @param tagmapper
     * @param dataSetItem
     * @return
     */
    protected abstract U createAction(Project project, CursorMapper tagmapper, IApplicationItem dataSetItem);

    /**
     * Gets the {@link TestNode} to which children actions should be added.
     * 
     * @param action
     * @return
     */
    protected abstract TestNode getRootForChildren(ActionDefinition action);
}
