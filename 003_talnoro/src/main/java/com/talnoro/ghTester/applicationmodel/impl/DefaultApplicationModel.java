/*
 * Adapts the application model interface onto a ProjectAdaptor backing store, which
 * setBackingStore must supply before any item, search, save or load call, since those methods
 * dereference it directly. Adding and saving resources first stamps them with the time provider's
 * current time and the current user's name. Reference tracking stays in memory in three maps and
 * never reaches the backing store. Listener registration and disposal are forwarded to the
 * injected event support, and removing an item first requires the current user's DELETE
 * permission.
 */
package com.talnoro.ghTester.applicationmodel.impl;

import com.talnoro.ghTester.applicationmodel.ApplicationModelConstants;
import com.talnoro.ghTester.applicationmodel.ApplicationModelEvent;
import com.talnoro.ghTester.applicationmodel.ApplicationModelException;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.applicationmodel.IApplicationItemBackingStore;
import com.talnoro.ghTester.applicationmodel.IApplicationItemBackingStoreAddNewItemCallback;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.applicationmodel.IApplicationModelListener;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.ResourceDeserialisationContext;
import com.talnoro.ghTester.search.DefaultApplicationItemSearchMonitorable;
import com.talnoro.ghTester.search.ui.SearchResourceProperties;
import com.talnoro.ghTester.synchronisation.model.SyncSerialisedDetails;
import com.talnoro.permission.api.CurrentUser;
import com.talnoro.permission.api.PermissionCategory;
import com.talnoro.ghtester.rqm.execution.adapter.internal.DefaultTimeProvider;
import com.talnoro.utils.datetime.timeprovider.TimeProvider;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.jobs.Job;

/**
 * A non-Thread safe representation of the application model
 */
public class DefaultApplicationModel implements IApplicationModel {

    /**
     * Null until setBackingStore runs; every delegating method dereferences it without a null
     * check.
     */
    private ProjectAdaptor m_backingStore;
    /**
     * Maps a pointer ID to the IDs it points to; addReference and removeReference keep it mirrored
     * by m_referersMap.
     */
    private final Map<String, Set<String>> m_referenceMap;
    /**
     * Reverse of m_referenceMap: maps a pointed-to ID to the IDs pointing at it.
     */
    private final Map<String, Set<String>> m_referersMap;
    /**
     * Filled only by addDirectReference and separate from the two maps above, so adding or
     * removing plain references never changes it.
     */
    private final Map<String, Set<String>> m_directReferenceMap;
    /**
     * Source of every created, updated and last-sync timestamp written by this class.
     */
    private final TimeProvider m_timeProvider;
    /**
     * Receives listener registration, removal and dispose calls; nothing in this class fires
     * events through it.
     */
    private final IApplicationModelEventSupport m_eventSupport;

    /**
     * @param eventSupport
     *            The support that the application model will use for events.
     */
    public DefaultApplicationModel(IApplicationModelEventSupport eventSupport) {
        // Falls back to DefaultTimeProvider when no time source is supplied.
        this(eventSupport, new DefaultTimeProvider());
    }

    /**
     * @param eventSupport
     *            The support that the application model will use for events.
     * @param timeProvider
     *            TimeProvider instance used to get the current date/time.
     */
    public DefaultApplicationModel(IApplicationModelEventSupport eventSupport, TimeProvider timeProvider) {
        m_eventSupport = eventSupport;
        m_timeProvider = timeProvider;
        m_referenceMap = new HashMap<>();
        m_referersMap = new HashMap<>();
        m_directReferenceMap = new HashMap<>();
    }

    @Override
    public Job getSearchJob(Collection<? super IApplicationItem> the_results, IProject the_currentProject,
            SearchResourceProperties the_criteria) {
        // Builds a search job over the whole project using the current backing store; results are
        // collected into the caller's collection.
        return new DefaultApplicationItemSearchMonitorable(the_results, the_currentProject, getBackingStore(),
                the_criteria);
    }

    @Override
    public Job getSearchJob(Collection<? super IApplicationItem> the_results, IFile[] the_scope,
            SearchResourceProperties the_criteria) {
        // Same as the project overload, but the search is limited to the given files.
        return new DefaultApplicationItemSearchMonitorable(the_results, the_scope, getBackingStore(), the_criteria);
    }

    @Override
    public IApplicationItem addItem(String the_associatedItemID, String the_newApplicationItemName, String the_type)
            throws ApplicationModelException {
        // Passes a null resource, so the backing store is left to create the item's content
        // itself.
        return X_addItem(the_associatedItemID, the_newApplicationItemName, the_type, null);
    }

    @Override
    public IApplicationItem addItem(String the_associatedItemID, String the_newApplicationItemName,
            EditableResource the_associatedResource) throws ApplicationModelException {
        // The type is read from the resource, so a null resource throws a NullPointerException
        // here.
        return X_addItem(the_associatedItemID, the_newApplicationItemName, the_associatedResource.getType(),
                the_associatedResource);
    }

    @Override
    public IApplicationItem cloneItem(String the_associatedItemID, String the_newApplicationItemName,
            IApplicationItem the_cloneSource) throws ApplicationModelException {
        // Unlike addItem, no timestamp or user callback is passed, so the clone gets no new
        // created or updated stamps from this class.
        return m_backingStore.cloneItem(the_associatedItemID, the_newApplicationItemName, the_cloneSource);
    }

    private IApplicationItem X_addItem(String the_associatedItemID, String the_newApplicationItemName,
            String the_type, EditableResource the_associatedResource) throws ApplicationModelException {
        // The backing store calls this before serialising the new resource; created and updated
        // share one reading, so a time of 1000 sets both to 1000.
        IApplicationItemBackingStoreAddNewItemCallback itemCallback = new IApplicationItemBackingStoreAddNewItemCallback() {
            @Override
            public void preEditableResourceSerialisation(EditableResource newEditableResource) {
                long time = m_timeProvider.getCurrentTime();
                newEditableResource.setCreatedTimestamp(time);
                newEditableResource.setUpdatedTimestamp(time);
                String userName = CurrentUser.getInstance().getUserName();
                newEditableResource.setCreatedUser(userName);
                newEditableResource.setUpdatedUser(userName);
                final SyncSerialisedDetails serialisedSyncDetails = newEditableResource.getSerialisedSyncDetails();
                // The last-sync time is only set when sync details exist and ask for it, using the
                // same reading as the other stamps.
                if (serialisedSyncDetails != null && serialisedSyncDetails.isUpdateLastSyncTimestamp()) {
                    serialisedSyncDetails.setLastSyncTimestamp(time);
                }
            }
        };

        return m_backingStore.addItem(the_associatedItemID, the_newApplicationItemName, the_type,
                the_associatedResource, itemCallback);
    }

    @Override
    public void moveItem(String the_idToMove, String the_newParent) throws ApplicationModelException {

        m_backingStore.moveItem(the_idToMove, the_newParent);

    }

    @Override
    public void addReference(String the_pointerID, String the_pointedToID) {
        // Both maps are written, so addReference("A","B") leaves getReferences("A") = {B} and
        // getReferers("B") = {A}.
        getReferences(the_pointerID).add(the_pointedToID);
        getReferers(the_pointedToID).add(the_pointerID);
    }

    @Override
    public boolean containsItem(String the_id) {
        return m_backingStore.containsItem(the_id);
    }

    @Override
    public IApplicationItemBackingStore getBackingStore() {
        return m_backingStore;
    }

    @Override
    public IApplicationItem getItem(String the_id) {

        return m_backingStore.getItem(the_id);

    }

    @Override
    public Collection<IApplicationItem> getItemsOfType(String the_type) {
        return m_backingStore.getItemsOfType(the_type);
    }

    @Override
    public Collection<IApplicationItem> getItemsOfType(Collection<String> the_types) {
        return m_backingStore.getItemsOfType(the_types);
    }

    @Override
    public Set<String> getReferences(String the_pointerID) {
        // Creates and stores an empty set on first lookup, so even a pure query leaves an entry
        // behind; the returned set is the live one, and changes to it alter the map.
        if (!m_referenceMap.containsKey(the_pointerID)) {
            m_referenceMap.put(the_pointerID, new HashSet<String>());
        }

        return m_referenceMap.get(the_pointerID);
    }

    @Override
    public List<String> getReferencesOfType(String the_id, String the_type) {
        List<String> referencesOfType = new ArrayList<>();

        // Each ID is resolved through the backing store; IDs with no item give a null type and are
        // skipped.
        for (String refId : getReferences(the_id)) {

            if (getItemType(refId) != null && getItemType(refId).equals(the_type)) {
                referencesOfType.add(refId);
            }
        }

        return referencesOfType;

    }

    @Override
    public Set<String> getReferers(String the_pointedToID) {
        // Same lazy creation as getReferences: an unknown ID gains an empty, live set.
        if (!m_referersMap.containsKey(the_pointedToID)) {
            m_referersMap.put(the_pointedToID, new HashSet<String>());
        }

        return m_referersMap.get(the_pointedToID);
    }

    @Override
    public List<String> getReferersOfType(String the_id, String the_type) {
        List<String> refererOfType = new ArrayList<>();

        for (String refId : getReferers(the_id)) {

            if (getItemType(refId) != null && getItemType(refId).equals(the_type)) {
                refererOfType.add(refId);
            }
        }

        return refererOfType;
    }

    @Override
    public void removeItem(String the_id) throws ApplicationModelException {
        // The backing store is untouched unless the current user holds DELETE permission;
        // otherwise the DELETE_MSG exception is thrown.
        if (X_permittedToRemove()) {

            m_backingStore.removeItem(the_id);
        } else {
            throw new ApplicationModelException(ApplicationModelConstants.DELETE_MSG);
        }
    }

    @Override
    public void removeReference(String the_pointerID, String the_pointedToID) {
        // Removes the link in both directions; unknown IDs get empty sets created, and emptied
        // sets are kept rather than removed.
        getReferences(the_pointerID).remove(the_pointedToID);
        getReferers(the_pointedToID).remove(the_pointerID);
    }

    @Override
    public void renameItem(String the_id, String the_newApplicationItemName) throws ApplicationModelException {
        m_backingStore.renameItem(the_id, the_newApplicationItemName);

    }

    @Override
    public void setBackingStore(IApplicationItemBackingStore the_backingStore) {
        // Any store that is not a ProjectAdaptor fails here with a ClassCastException.
        m_backingStore = (ProjectAdaptor) the_backingStore;
    }

    @Override
    public boolean isLazyLoad() {
        return m_backingStore.isLazyLoad();
    }

    @Override
    public EditableResource getEditableResource(String the_id) {
        return m_backingStore.findEditableResourceWithId(the_id);
    }
    @Override
    public EditableResource getEditableResource(String the_id, ResourceDeserialisationContext context) {
    	// Same lookup as the overload above, but the given context is handed on for
    	// deserialisation.
    	return m_backingStore.findEditableResourceWithId(the_id, context);
    }

    @Override
    public InputStream getInputStream(String the_id) {
        return m_backingStore.getInputStream(the_id);
    }

    @Override
    public void saveEditableResource(String the_id, EditableResource the_resource) {
        // Set the timestamps on the resource
        long time = m_timeProvider.getCurrentTime();
        // Only updated fields change here; the created timestamp and user set by addItem are kept.
        the_resource.setUpdatedTimestamp(time);
        String userName = CurrentUser.getInstance().getUserName();
        the_resource.setUpdatedUser(userName);
        final SyncSerialisedDetails serialisedSyncDetails = the_resource.getSerialisedSyncDetails();
        // Same rule as in addItem: the sync timestamp moves only when sync details exist and
        // request it.
        if (serialisedSyncDetails != null && serialisedSyncDetails.isUpdateLastSyncTimestamp()) {
            serialisedSyncDetails.setLastSyncTimestamp(time);
        }

        try {
            m_backingStore.saveExisting(the_id, the_resource);
        } catch (IOException e) {
            // Wraps the IOException in an unchecked exception, so callers see a failed save as an
            // IllegalStateException.
            throw new IllegalStateException(e);
        }
    }

    private boolean X_permittedToRemove() {
        // Checks the current user's DELETE permission for the resource permission type, with null
        // as the first argument.
        return CurrentUser.getInstance().get().isPermitted(null, PermissionCategory.DELETE,
                "com_talnoro_ghTester_permission_type_ResourcePermissionType_id");
    }

    @Override
    public boolean isAdjusting() {
        return m_backingStore.isAdjusting();
    }

    @Override
    public void addListener(IApplicationModelListener l, EnumSet<ApplicationModelEvent.ApplicationModelEventType> events,
            Collection<String> items) {
        // Events, resource types and duplicate handling follow the event support's own rules.
        m_eventSupport.addListener(l, events, items);
    }

    @Override
    public void rebuildItem(String the_id) throws ApplicationModelException {
        m_backingStore.rebuildItem(the_id);
    }

    @Override
    public void dispose() {
        // Only listeners are cleared; the reference maps and backing store are left as they are.
        m_eventSupport.dispose();
    }

    @Override
    public void removeListener(IApplicationModelListener l) {
        m_eventSupport.removeListener(l);
    }

    @Override
    public Collection<IApplicationItem> getItems() {
        return m_backingStore.getItems();
    }

    @Override
    public Set<String> getDirectReferences(String the_pointerID) {
        // Unlike getReferences, no entry is created: unknown IDs get an immutable empty set, while
        // known IDs get the set stored by addDirectReference.
        if (!m_directReferenceMap.containsKey(the_pointerID)) {
            return Collections.emptySet();
        }

        return m_directReferenceMap.get(the_pointerID);
    }

    @Override
    public Set<String> getDirectReferers(String the_pointedToID) {
        // Scans every entry, so with {A:{B,C}, D:{B}} a call for "B" returns {A, D} and a call for
        // "C" returns {A}.
        Set<String> dependencies = new HashSet<>();

        for (Entry<String, Set<String>> entity : m_directReferenceMap.entrySet()) {

            if (entity.getValue().contains(the_pointedToID)) {
                dependencies.add(entity.getKey());
            }
        }

        return dependencies;
    }

    @Override
    public void addDirectReference(String the_id, Set<String> the_references) {
        // Stores the caller's set itself and replaces any earlier set for the ID, so later changes
        // to that set show through getDirectReferences.
        m_directReferenceMap.put(the_id, the_references);
    }

    @Override
    public void removeDirectReferencesOf(String the_id) {

        m_directReferenceMap.remove(the_id);

    }

    @Override
    public String getItemType(String the_id) {
        // Returns null when the backing store has no item with this ID.
        IApplicationItem item = getItem(the_id);
        if (item != null) {
            return item.getType();
        }
        return null;
    }

}
