package com.talnoro.ghTester.applicationmodel;

import static com.talnoro.ghTester.applicationmodel.ApplicationModelEvent.ApplicationModelEventType.END_BATCH_MODE;
import static com.talnoro.ghTester.applicationmodel.ApplicationModelEvent.ApplicationModelEventType.START_BATCH_MODE;

import com.talnoro.ghTester.applicationmodel.ApplicationModelEvent.ApplicationModelEventType;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.ResourceDeserialisationContext;
import com.talnoro.ghTester.search.ui.SearchResourceProperties;

import java.io.InputStream;
import java.util.AbstractCollection;
import java.util.Collection;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.jobs.Job;

public interface IApplicationModel {

    /**
     * A marker, not a real collection. Iterating it or asking its size throws
     * IllegalStateException, and so do contains and isEmpty, which rely on those. Code that
     * receives it must compare it by reference before reading its contents.
     */
    Collection<String> ALL_ITEMS = new AbstractCollection<String>() {
        @Override
        public Iterator<String> iterator() {
            throw new IllegalStateException();
        }

        @Override
        public int size() {
            throw new IllegalStateException();
        }
    };

    EnumSet<ApplicationModelEventType> ALL_EVENTS = EnumSet.allOf(ApplicationModelEventType.class);

    /**
     * Batch start and end are the only types grouped as carrying no item.
     */
    EnumSet<ApplicationModelEventType> EVENTS_WITHOUT_ITEM = EnumSet.of(START_BATCH_MODE, END_BATCH_MODE);

    /**
     * Every other type counts as carrying an item, so a type added to the enum lands here by
     * default. This field must stay declared after EVENTS_WITHOUT_ITEM, which it is computed from.
     */
    EnumSet<ApplicationModelEventType> EVENTS_WITH_ITEM = EnumSet.complementOf(EVENTS_WITHOUT_ITEM);

    /**
     * @return a search job
     */
    Job getSearchJob(Collection<? super IApplicationItem> results, IProject project, SearchResourceProperties searchCriteria);

    /**
     * @return a search job
     */
    Job getSearchJob(Collection<? super IApplicationItem> results, IFile[] files, SearchResourceProperties searchCriteria);

    boolean isLazyLoad();

    IApplicationItem addItem(String parentItemID, String name, String type) throws ApplicationModelException;

    IApplicationItem addItem(String parentID, String name, EditableResource resource) throws ApplicationModelException;

    IApplicationItem cloneItem(String parentItemID, String newItemName, IApplicationItem cloneSource) throws ApplicationModelException;

    /**
     * Delete an item from the model and the backing store
     */
    void removeItem(String itemID) throws ApplicationModelException;

    /**
     *
     * @throws ApplicationModelException if the rename fails. The reasons for
     *         this exception will be detailed in the nested throwable.
     */
    void renameItem(String itemID, String newApplicationItemName) throws ApplicationModelException;

    /**
     * Does a serious job of regenerating references that an item refers or is
     * referenced by.
     */
    void rebuildItem(String itemID) throws ApplicationModelException;

    void moveItem(String itemID, String newParentID) throws ApplicationModelException;

    IApplicationItem getItem(String id);

    boolean containsItem(String id);

    Collection<IApplicationItem> getItemsOfType(String type);

    Collection<IApplicationItem> getItemsOfType(Collection<String> types);

    Set<String> getReferences(String id);

    Set<String> getReferers(String id);

    List<String> getReferencesOfType(String id, String type);

    List<String> getReferersOfType(String id, String type);

    /**
     * Add a specific reference between two items. If {@code refererID==referenceID}, this
     * is noted but a reference is not added.
     */
    void addReference(final String refererID, final String referenceID);

    void removeReference(String refererID, String referenceID);

    /**
     * Determines address all directly referenced items. That is, any
     * sub-resources contained within the specified resource.
     *
     * @param id
     *            the resource whose direct references are to be examined
     * @return the set of direct references,
     */
    Set<String> getDirectReferences(String id);

    /**
     * Determines address all the uppermost referencing resources. That is, only
     * "complete" resources are returned, not any sub-resources.
     *
     * @param id
     *            the resource whose direct references are to be examined
     * @return the set of parent resource references
     */
    Set<String> getDirectReferers(String id);

    /**
     * Can be used to add direct references. Typically, the serialization of the
     * mode is responsible for updating this. However, automated resource
     * registries may inject references using this method.
     * <p>
     * <b>Nothing prevents these references from being removed.</b>
     * </p>
     *
     * @param id
     *            the resource whom a sub-resource will reference
     * @param references
     *            the extra sub-resources
     */
    void addDirectReference(String id, Set<String> references);

    /**
     * As per {@link #addDirectReference(String, Set)}, but will precisely
     * remove direct references.
     *
     * @param id
     *            the resource whom a sub-resource will no-longer reference
     */
    void removeDirectReferencesOf(String id);

    void addListener(IApplicationModelListener l,
            EnumSet<ApplicationModelEventType> events,
            Collection<String> items);

    void removeListener(IApplicationModelListener l);

    IApplicationItemBackingStore getBackingStore();

    void setBackingStore(IApplicationItemBackingStore backingStore);

    void dispose();

    EditableResource getEditableResource(String id, ResourceDeserialisationContext deserialisationContext);

    EditableResource getEditableResource(String id);

    InputStream getInputStream(String id);

    void saveEditableResource(String applicationItemID, EditableResource serialisable);

    boolean isAdjusting();

    Collection<IApplicationItem> getItems() ;

    String getItemType(String subResourceType);
}
