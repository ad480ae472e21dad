/*
 * Keeps, per synchronisation source ID, the source with its environment ID, environment state and
 * problems model, the set of items found for that source, a sync state per item ID, and any
 * configuration requests, and fires an event to each registered listener on every change. A source
 * must first be added through addSource, because the item methods return silently when no item set
 * exists for the source ID. Item states live in a map keyed by item ID alone, separate from the
 * per-source item sets. lookup resolves an item to an application item through a per-source path
 * cache that is built lazily and dropped by clearCache.
 */
package com.talnoro.ghTester.synchronisation.model;

import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.problems.ProblemsModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

/**
 * Internal model that contains all of the objects that relate to the data which GH Tester displays when performing its synchronisations.
 */
public class SyncModel {
    /**
     * Per source ID, maps each internal sync path to the application item that defines it; filled
     * by lookup and guarded by synchronising on this map.
     */
    private final Map<String, Map<String, IApplicationItem>> sourceToItemsCache = new HashMap<>();

    /**
     * Insertion order is kept, so getAllSources lists sources in the order first added; putting an
     * existing ID again replaces the value without moving it.
     */
    private final Map<String, XInternalSyncSource> xInternalSources = new LinkedHashMap<>();
    private final List<SyncModelListener> listeners = new ArrayList<>();
    /**
     * Keyed by item ID only; an entry is created only by addNewSyncObject and removed by
     * removeSyncObject.
     */
    private final Map<String, XInternalSyncState> syncStates = new HashMap<>();
    /**
     * Item set per source ID; its presence is the check the item methods use to tell whether the
     * source was added.
     */
    private final Map<String, Set<SyncSourceItem>> objects = new HashMap<>();

    /**
     * Lists are stored as copies, so later edits to the list passed in do not reach the model.
     */
    private final Map<String, List<ConfigurationRequest>> configurationRequestMap = new HashMap<>();

    public SyncModel(){
    }

    /**
     * Gets the SyncSource with the given ID
     * @param syncSourceID the ID of the SyncSource to retrieve
     * @return the SyncSource
     */
    public SyncSource getSource(String syncSourceID){
        XInternalSyncSource internalSyncSource = this.getSyncSource(syncSourceID);

        if(internalSyncSource != null){
            return internalSyncSource.getSyncSource();
        }

        // An unknown ID gives null rather than an exception.
        return null;
    }

    /**
     * Gets all of the SyncSources
     * @return all of the SyncSources
     */
    public List<SyncSource> getAllSources(){
        // A fresh list is built on each call, so callers may change it without affecting the
        // model.
        List<SyncSource> sources = new ArrayList<>();

        for (XInternalSyncSource syncSource : this.xInternalSources.values()) {
            sources.add(syncSource.getSyncSource());
        }

        return sources;
    }

    /**
     * Adds a SyncSource to the model
     * @param source the SyncSource to add
     * @param environmentID the ID of the environment the SyncSource is set in
     * @return true if successful, false otherwise
     */
    public boolean addSource(SyncSource source, String environmentID) {
        if (source == null) {
            return false;
        }

        // Adding an ID that is already present replaces its entry and resets its item set to
        // empty, while the item states in syncStates stay as they were.
        XInternalSyncSource xInternalSyncSource = new XInternalSyncSource(source, environmentID);
        this.xInternalSources.put(source.getID(), xInternalSyncSource);
        this.objects.put(source.getID(), new HashSet<SyncSourceItem>());

        fireSourceAddedEvent(source);

        return true;
    }

    /**
     * Updates an existing SyncSource with a new SyncSource
     * @param newSource the new SyncSource to set
     */
    public void updateSource(final SyncSource newSource){
        if (newSource == null) {
            return;
        }

        //get the old SyncSource from the model
        XInternalSyncSource oldSource = this.getSyncSource(newSource.getID());

        //replace the old Sync Source, keeping its environment
        XInternalSyncSource internal = new XInternalSyncSource(newSource, oldSource.getEnvironmentID());
        // The ID must already be registered, since the old entry is used without a null check;
        // only its environment ID is carried over, so the new wrapper starts with an empty
        // problems model and environment state 1, while the item set is left as is.
        this.xInternalSources.put(newSource.getID(), internal);

        fireSourceUpdated(newSource);
    }

    /**
     * Changes only the stored environment state and fires an update; an unknown source is ignored
     * and no event fires.
     */
    public void updateSource(SyncSource syncSource, int environmentState){
        XInternalSyncSource internalSource = this.getSyncSource(syncSource.getID());

        if(internalSource != null){
            internalSource.setEnvironmentState(environmentState);
            this.fireSourceUpdated(internalSource.getSyncSource());
        }
    }

    public String getSyncSourceEnvironmentID(SyncSource syncSource){
        XInternalSyncSource internalSource = this.getSyncSource(syncSource.getID());

        if(internalSource != null){
            return internalSource.getEnvironmentID();
        }

        return null;
    }

    public int getSyncSourceEnvironmentState(SyncSource syncSource){
        XInternalSyncSource internalSource = this.getSyncSource(syncSource.getID());

        if(internalSource != null){
            return internalSource.getEnvironmentState();
        }

        // An unknown source reports 0, whereas a registered one starts at 1.
        return 0;
    }

    public boolean removeSource(SyncSource source) {
        // Drops the source and its item set but not its items' sync states or cached paths; the
        // event fires and true is returned even when the ID was not registered.
        this.xInternalSources.remove(source.getID());
        this.objects.remove(source.getID());
        fireSourceRemovedEvent(source);
        return true;
    }

    /**
     * Sets the messages which should be reported with a SyncSource
     * @param source SyncSource some messages belong to
     * @param syncProblems Messages
     */
    public void setSyncSourceMessages(SyncSource source, List<SyncProblem> syncProblems) {
        XInternalSyncSource internalSyncSource = getSyncSource(source.getID());

        if(null != internalSyncSource) {
            // Clears the source's problems model, then adds the given problems through
            // getAllProblems() before announcing the update; an unknown source is ignored.
            internalSyncSource.getProblemsModel().removeAll();
            internalSyncSource.getProblemsModel().getAllProblems().addAll(syncProblems);
            fireSourceUpdated(source);
        }
    }

    /**
     * Gets the messages that can be reported with a SyncSource
     * @param source the SyncSource some messages belong to
     * @return some messages
     */
    public ProblemsModel getSourceMessages(SyncSource source) {
        XInternalSyncSource internalSyncSource = this.getSyncSource(source.getID());

        if(null != internalSyncSource){
            return internalSyncSource.getProblemsModel();
        }

        return null;
    }

    /**
     * An item with no stored state reports 0.
     */
    public int getSyncState(SyncSourceItem object) {
        XInternalSyncState state = syncStates.get(object.getItemID());
        if (state != null) {
            return state.getSyncState();
        }
        return 0;
    }

    /**
     * An item with no stored state reports false, whereas a newly added item's state starts with
     * performSync true.
     */
    public boolean isPerformUpdate(SyncSourceItem object) {
        XInternalSyncState state = syncStates.get(object.getItemID());
        if (state != null) {
            return state.isPerformSync();
        }
        return false;
    }

    /**
     * Only items that already have a state are changed and announced; any other item is ignored
     * silently.
     */
    public void setPerformSynchronisation(SyncSourceItem object, boolean sync) {
        XInternalSyncState state = syncStates.get(object.getItemID());
        if (state != null) {
            state.setPerformSync(sync);
            fireSyncObjectUpdated(state.getSource(), object);
        }
    }

    public SyncSourceItem getSyncObject(SyncSource source, String syncObjectID) {
        // Searches by item ID within the source's set; getSyncSourceItem returns null both for an
        // unknown source and for an unknown ID.
        Set<SyncSourceItem> shortList = this.objects.get(source.getID());
        return this.getSyncSourceItem(shortList, syncObjectID);
    }

    public void addNewSyncObject(SyncSource source, SyncSourceItem syncItem, int syncState) {
        Set<SyncSourceItem> list = this.objects.get(source.getID());
        if(list == null){
            return;
        }

        //we do a shallow clone of the properties node
        SyncSourceItem newSyncItem = syncItem.cloneNodeShallow();
        
        /*
         * Update the Sync tree.
         */
        SyncSourceItem parent = syncItem.getParent();
        // The stored clone becomes a child of every stored item equal to the original's parent, so
        // a parent must be added before its children for the link to form.
        if( parent!=null ) {
        	for( SyncSourceItem item : list ) {
        		if( parent.equals(item) ) {
        			item.addChild(newSyncItem);
        		}
        	}
        }
        
    
        // Set.add returns false when an equal item is already stored; then no state is created and
        // no event fires. On success the new state's default status is replaced by the given
        // syncState.
        if (list.add(newSyncItem)) {
            XInternalSyncState internalSyncState = new XInternalSyncState(source);
            syncStates.put(newSyncItem.getItemID(), internalSyncState);
            internalSyncState.setSyncState(syncState);
            fireSyncObjectAdded(source, newSyncItem);
        }
    }

    public void removeSyncObject(SyncSource source, SyncSourceItem object) {
        Set<SyncSourceItem> list = this.objects.get(source.getID());
        if(list == null){
            return;
        }
        // The stored instance is found by item ID and removed, since it is a clone rather than the
        // argument; with no ID match remove(null) returns false and nothing else happens.
        if (list.remove(getSyncSourceItem(list, object.getItemID()))) {
            syncStates.remove(object.getItemID());
            fireSyncObjectRemoved(source, object);
        }
    }

    public void markObjectAsRemoved(SyncSource syncSource, SyncSourceItem sourceItem) {
        XInternalSyncState syncState = syncStates.get(sourceItem.getItemID());
        // The item must already have a sync state, since it is used here without a null check.
        syncState.setSyncState(SyncStatus.STATUS_SOURCE_TARGET_NO_LONGER_EXISTS);
        fireSyncObjectUpdated(syncSource, sourceItem);
    }

    public Set<SyncSourceItem> getSyncObjectsForSource(SyncSource source) {
        Set<SyncSourceItem> list = this.objects.get(source.getID());
        if (list == null) {
            // An unknown source gets an immutable empty set; a known one gets the model's own set,
            // not a copy.
            return Collections.emptySet();
        }
        return list;
    }

    public List<SyncSourceItem> getRootSyncObjectsForSource(SyncSource source){
        List<SyncSourceItem> rootList = new ArrayList<>();
        Set<SyncSourceItem> list = this.objects.get(source.getID());
        if (list != null) {
            for (SyncSourceItem syncSourceItem : list) {
                // Roots are the stored items with no parent; the result is a new list, empty for
                // an unknown source.
                if(syncSourceItem.getParent() == null){
                    rootList.add(syncSourceItem);
                }
            }

            return rootList;
        }

        return rootList;
    }

    public void syncObjectNoLongerExists(SyncSource source, SyncSourceItem object) {
        // Same as removeSyncObject; the item is dropped, not marked as gone, in contrast to
        // markObjectAsRemoved.
        removeSyncObject(source, object);
    }

    public void updateSyncObject(SyncSource source, SyncSourceItem object, int syncState) {
        Set<SyncSourceItem> list = this.objects.get(source.getID());

        if(list == null){
            return;
        }

        XInternalSyncState internalSyncState = syncStates.get(object.getItemID());

        //There is already a synchronisation state set
        if(internalSyncState != null) {
            internalSyncState.setSyncState(syncState);
            fireSyncObjectUpdated(source, object);
        }
        //There is no synchronisation state, we should perform a addNew instead!
        else{
            // An item with no state goes through addNewSyncObject, so a clone is stored and
            // listeners receive an added event instead of an updated one.
            addNewSyncObject(source, object, syncState);
        }
    }

    public void addModelListener(SyncModelListener listener) {
        // Repeated registration is ignored, so each listener gets each event once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public List<SyncModelListener> getModelListeners() {
        // Returns the live list, not a copy.
        return listeners;
    }

    public void removeModelListener(SyncModelListener listener) {
        listeners.remove(listener);
    }

    private void fireSourceAddedEvent(SyncSource source) {
        // Listeners run in registration order on the calling thread; a listener must not add or
        // remove listeners during a callback, as the for-each over the ArrayList would then throw
        // ConcurrentModificationException.
        for (SyncModelListener listener : listeners) {
            listener.sourceAdded(this, source);
        }
    }

    private void fireSourceRemovedEvent(SyncSource source) {
        for (SyncModelListener listener : listeners) {
            listener.sourceRemoved(this, source);
        }
    }

    private void fireSourceUpdated(SyncSource source) {
        for (SyncModelListener listener : listeners) {
            listener.sourceUpdated(this, source);
        }
    }

    protected void fireSyncObjectAdded(SyncSource source, SyncSourceItem object) {
        for (SyncModelListener listener : listeners) {
            listener.syncTargetItemAdded(this, source, object);
        }
    }

    protected void fireSyncObjectUpdated(SyncSource source, SyncSourceItem object) {
        for (SyncModelListener listener : listeners) {
            listener.syncTargetItemUpdated(this, source, object);
        }
    }

    protected void fireSyncObjectRemoved(SyncSource source, SyncSourceItem object) {
        for (SyncModelListener listener : listeners) {
            listener.syncTargetItemRemoved(this, source, object);
        }
    }

    private XInternalSyncSource getSyncSource(String id){
        return this.xInternalSources.get(id);
    }

    private SyncSourceItem getSyncSourceItem(Collection<SyncSourceItem> items, String id){
        if(items != null){
            for (SyncSourceItem sourceItem : items) {
                // Linear scan comparing item IDs with equals; a null collection or no match gives
                // null.
                if (sourceItem.getItemID().equals(id)) {
                    return sourceItem;
                }
            }
        }

        return null;
    }

    @Override
    public String toString() {
        return "Synchronisation Sources";
    }

    private static class XInternalSyncSource{
        private final SyncSource syncSource;
        private final ProblemsModel problems = new ProblemsModel();
        private final String environmentID;
        /**
         * Every new wrapper starts at 1, including the one updateSource(SyncSource) builds to
         * replace an entry.
         */
        private int environmentState = 1;

        public XInternalSyncSource(SyncSource syncSource, String environmentID){
            this.syncSource = syncSource;
            this.environmentID = environmentID;
        }

        public ProblemsModel getProblemsModel(){
            return this.problems;
        }

        public SyncSource getSyncSource(){
            return this.syncSource;
        }

        public int getEnvironmentState(){
            return this.environmentState;
        }

        public void setEnvironmentState(int environmentState){
            this.environmentState = environmentState;
        }

        public String getEnvironmentID() {
            return this.environmentID;
        }

        @Override
        public String toString() {
            return this.syncSource.getID();
        }
    }

    private static class XInternalSyncState{
        /**
         * addNewSyncObject overwrites this with the given state straight after construction.
         */
        private int syncState = SyncStatus.STATUS_UNKNOWN;
        /**
         * New items default to being included in synchronisation.
         */
        private boolean performSync = true;
        private final SyncSource source;

        public XInternalSyncState(SyncSource source){
            this.source = source;
        }

        public SyncSource getSource(){
            return this.source;
        }

        public int getSyncState(){
            return this.syncState;
        }

        public void setSyncState(int syncState){
            this.syncState = syncState;
        }

        public boolean isPerformSync(){
            return this.performSync;
        }

        public void setPerformSync(boolean performSync){
            this.performSync = performSync;
        }
    }

    /**
     * Resolution happens only when the source needs internal path matching or no source is
     * registered for the ID; otherwise null is returned. Example: if the output maps item A to
     * paths p1 and p2, the cache holds p1 to A and p2 to A, and an item with paths [p3, p2]
     * resolves to A on its second path.
     */
    public IApplicationItem lookup(SyncSourceItem item, Function<String, Map<IApplicationItem, SyncSerialisedDetails>> syncSourceOutput) {

        String syncSourceID = item.getSyncSourceID();
        
        SyncSource source = getSource(syncSourceID);
        
        /*
         * Some serialisers do _not_ store the internal path, so the matching will need to be done entirely different.
         */
        if( source==null || source.requiresInternalPathMatching()) {

            final Map<String, IApplicationItem> cache;

            /* Map is created on first request */
            synchronized(sourceToItemsCache) {
                // The function runs once per source ID until clearCache removes the entry, and the
                // lock ensures concurrent callers do not both build it. When two application items
                // share a path, the one visited later in the HashMap's iteration wins.
                cache = sourceToItemsCache.computeIfAbsent(syncSourceID, input -> {
                    /* Fetch mapping from input parameter (a sync source ID) to apppart maps. */
                    Map<IApplicationItem, SyncSerialisedDetails> appParts = syncSourceOutput.apply(syncSourceID);

                    /* Build temporary mapping from the sync source internal sync path to the appart that defines it */
                    Map<String, IApplicationItem> appPartSourcePathMap = new HashMap<>();
                    for (Map.Entry<IApplicationItem, SyncSerialisedDetails> entry : appParts.entrySet()) {
                        for (String path : entry.getValue().getSyncSourceInternalPaths()) {
                            appPartSourcePathMap.put(path, entry.getKey());
                        }
                    }
                    return appPartSourcePathMap;
                });
            }

            /* find first match */
            for (String path : item.getSyncSourceInternalPaths()) {
                // This read happens outside the lock; the inner map is not changed after
                // computeIfAbsent stores it.
                IApplicationItem applicationItem = cache.get(path);
                if (applicationItem != null) {
                    return applicationItem;
                }
            }
        }

        // Also returned when none of the item's paths is in the cache.
        return null;
    }
    
    public void clearCache(SyncSource syncSource) {
        // The next lookup for this source rebuilds its path map from whatever the supplied
        // function returns then.
        synchronized(sourceToItemsCache) {
            sourceToItemsCache.remove(syncSource.getID());
        }
    }

    public void setConfigurationRequests(String syncSourceId, List<ConfigurationRequest> configurationRequests) {
        configurationRequestMap.put(syncSourceId, new ArrayList<>(configurationRequests));
    }

    public List<ConfigurationRequest> getConfigurationRequests(String syncSourceId){
        List<ConfigurationRequest> requests = configurationRequestMap.get(syncSourceId);

        if(requests == null){
            // Unset IDs get an immutable empty list; set ones get the stored copy itself.
            return Collections.emptyList();
        }

        return requests;
    }
}
