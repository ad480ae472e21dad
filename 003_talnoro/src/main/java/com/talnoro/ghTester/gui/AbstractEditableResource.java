/*
 * Base class for project resources that can be edited, saved and reloaded. It holds a resource's
 * id, created and updated stamps, sync details, change-management data, documentation and logging
 * settings, plus a lazily built tag store. saveState writes the shared fields at the top level of
 * a Config and hands a new "resourceConfig" child to the subclass's saveResourceState.
 * restoreState reads the same fields back and, if that child is present, passes it to
 * restoreResourceState. clone runs the same round trip into a new instance but gives it its own
 * id, and listeners hear of edits through fireResourceChanged.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghTester.documentation.Documentation;
import com.talnoro.ghTester.gui.resourceviewer.ResourceViewer;
import com.talnoro.ghTester.logging.LoggingConfiguration;
import com.talnoro.ghTester.project.ProjectTagDataStore;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.changemanagement.CMIntegrationConfigData;
import com.talnoro.ghTester.synchronisation.model.SyncSerialisedDetails;
import com.talnoro.lang.Visitor;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagDataStoreListener;
import com.talnoro.utils.throwable.GHException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.rmi.server.UID;
import java.util.Collection;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;

public abstract class AbstractEditableResource implements EditableResource {
    /**
     * Sentinel for "no timestamp": saveStateStandard leaves the key out while a stamp equals it,
     * and restoreState falls back to it when the key is missing.
     */
    private static final long DEFAULT_TIMESTAMP = -1L;

    /**
     * Project tag store that reports its owning resource's id. It reads getID on each call, so a
     * later setID on the resource shows up here too.
     */
    private static class ResourceTagDataStore extends ProjectTagDataStore {

        private final EditableResource resource;

        private ResourceTagDataStore(EditableResource resource) {
            super(resource.getProject());
            this.resource = resource;
        }

        @Override
        public String getAssociatedResourceId() {
            return resource.getID();
        }
    }

    public static final String EDITABLE_RESOURCE = "editableResource";
    public static final String RESOURCE_CONFIG = "resourceConfig";

    private static final String CREATED_TAG = "createdTimestamp";
    private static final String CREATED_USER = "createdUser";

    private static final String UPDATED_TAG = "updatedTimestamp";
    private static final String UPDATED_USER = "updatedUser";

    public static final String OBJECT_SOURCE_ID = "objectSourceID";
    public static final String MANAGED_OBJECT_ID = "managedObjectID";
    public static final String SYNC_SOURCE_DETAILS = "syncSourceDetails";

    /**
     * A copy-on-write set lets listeners add or remove themselves while fireResourceChanged is
     * looping, and it drops a listener added twice.
     */
    private final transient Collection<EditableResourceListener> m_listeners = new CopyOnWriteArraySet<EditableResourceListener>();
    private final transient Project m_project;

    private String m_serialisedVersion;
    private String m_id;
    protected Documentation m_documentationObject;

    private long m_createdTimestamp = DEFAULT_TIMESTAMP;
    private String m_createdUser;

    private long m_lastUpdatedTimestamp = DEFAULT_TIMESTAMP;
    private String m_updatedUser;
    private SyncSerialisedDetails m_syncObjectSerialisedDetails;
    private String m_syncSourceDetails;
    private CMIntegrationConfigData m_changeManagementIntegrationConfigurationData = new CMIntegrationConfigData();
    /**
     * Volatile because getTagDataStore reads it outside the lock in its double-checked creation.
     */
    private volatile ProjectTagDataStore m_store = null;
    private LoggingConfiguration	m_loggingConfiguration;
    /**
     * Set by hashCode; from then on setID only accepts the id that is already held.
     */
    private boolean m_idLocked = false;

    public AbstractEditableResource(Project project) {
        m_project = project;
        // Each new instance starts with a fresh unique id; restoreState or clone may replace it
        // afterwards.
        setID(createId());
    }

    public static String createId() {
        return new UID().toString();
    }

    /**
     * Subclass hook that writes its own fields into the "resourceConfig" child created by
     * buildResourceConfig.
     */
    public abstract void saveResourceState(Config config);

    /**
     * Subclass hook that reads that child back; restoreState only calls it when the child exists.
     */
    public abstract void restoreResourceState(Config config, ResourceDeserialisationContext context);

    /**
     * @return the serialisedVersion
     */
    protected String getSerialisedVersion() {
        return m_serialisedVersion;
    }

    public void setSerialisedVersion(String serialisedVersion) {
        m_serialisedVersion = serialisedVersion;
    }

    public void fireResourceChanged() {
        fireResourceChanged(new EditableResourceEvent(this));
    }

    public void fireResourceChanged(EditableResourceEvent event) {
        // Listeners run one after another on the caller's thread, so an exception thrown by one
        // stops the rest from being told.
        for (EditableResourceListener listener : m_listeners) {
            listener.resourceChanged(event);
        }
    }

    @Override
    public int hashCode() {
        // The hash depends on the id, so the id is locked here; changing it later would strand
        // this object in any hash set or map that holds it.
        m_idLocked = true;
        return getID().hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o instanceof EditableResource) {
            // Equality goes by id alone, and StringUtils.equals treats two null ids as equal.
            return StringUtils.equals(getID(), ((EditableResource) o).getID());
        }
        return false;
    }

    @Override
    public String getID() {
        return m_id;
    }

    @Override
    public final void setID(String id) {
        // Enforced only when the JVM runs with assertions on; setting the same id again always
        // passes.
        assert !m_idLocked || Objects.equals(getID(), id) : "Can not change id as it has already been hashed";
        m_id = id;
    }

    @Override
    public final EditableResource clone() {
        // The subclass factory builds an empty instance with its own new id. This instance's state
        // is then saved to an in-memory config and restored into that instance.
        final EditableResource clone = create(getProject());
        final Config config = new SimpleXMLConfig();
        saveStateStandard(config);
        buildResourceConfig(config, new Visitor<Config>() {
            @Override
            public void visit(Config visited) {
                saveCloneState(visited);
            }
        });
        // The saved id is overwritten with the clone's id; otherwise the clone would take this id
        // and be equal to the original.
        config.set("id", clone.getID());
        clone.restoreState(config, ResourceDeserialisationContext.createDefaultContext());
        return clone;
    }

    /**
     * Saves the state required to successfully clone this object.
     * By default, just saves the resource specific items. Override this method
     * if you need to also save non-resource specific items.
     * @param config
     */
    protected void saveCloneState(Config config) {
        saveResourceState(config);
    }

    @Override
    public Set<String> getDirectReferences() {
        return new HashSet<String>();
    }

    @Override
    public Project getProject() {
        return m_project;
    }

    @Override
    public void dispose() {
        m_listeners.clear();

        // Calling getTagDataStore here builds the store if none exists yet and the project is
        // non-null.
        ProjectTagDataStore store = getTagDataStore();
        if (store != null) {
            final TagDataStoreListener tagListener = getTagListener();
            if (tagListener != null) {
            	// The listener is detached before the store is disposed.
            	store.removeTagDataStoreListener(getTagListener());
            }
            store.dispose();
        }
    }

    @Override
    public boolean isUserCreatable() {
        return true;
    }

    @Override
    public ResourceViewer getResourceViewer() {
        return null;
    }

    @Override
    public ResourceViewer getResourceViewer(String editorId) {
        return getResourceViewer();
    }

    @Override
    public boolean hasResourceViewer() {
        return false;
    }

    @Override
    public EditableResource create(Project project, Config config, ResourceDeserialisationContext context) {
        // Builds a blank instance through the one-argument factory, then fills it from the config;
        // any id in the config replaces the new one.
        EditableResource resource = create(project);
        resource.restoreState(config, context);
        return resource;
    }

    @Override
    public void serialise(OutputStream stream) throws IOException {
        SimpleXMLConfig config = new SimpleXMLConfig();
        // Writes the full state, shared fields and resource child, then streams it out as XML.
        saveState(config);
        config.saveToStream(stream);
    }

    @Override
    public void deserialise(InputStream stream, ResourceDeserialisationContext context) throws IOException {
        try {
            final SimpleXMLConfig config = new SimpleXMLConfig();
            config.load(stream);
            restoreState(config, context);
        } catch (GHException e) {
            // A GHException from loading or restoring is rethrown as an IOException that keeps
            // only the message.
            throw new IOException(e.getMessage());
        }
    }

    /**
     * Writes the shared fields at the top level of a node named "editableResource". Optional keys
     * are written only when set, so restoreState's defaults rebuild the same values.
     */
    protected void saveStateStandard(Config config) {
        config.setName(EDITABLE_RESOURCE);
        config.set("type", getType());
        config.set("version", getVersion());
        config.set("id", getID());

        if (this instanceof EditableResourceDescriptor) {
            config.set("selfDescribing", ((EditableResourceDescriptor) this).getDisplayDescription());
        }

        if (!getDirectReferences().isEmpty()) {
            // References are stored as one comma-separated string, for example {"a","b"} becomes
            // "a,b", in the set's iteration order.
            config.set("references", StringUtils.join(getDirectReferences(), ','));
        }

        if (getCreatedTimestamp() != DEFAULT_TIMESTAMP) {
            config.set(CREATED_TAG, getCreatedTimestamp());
        }

        if (getCreatedUser() != null) {
            config.set(CREATED_USER, getCreatedUser());
        }

        if (getUpdatedTimestamp() != DEFAULT_TIMESTAMP) {
            config.set(UPDATED_TAG, getUpdatedTimestamp());
        }

        if (getUpdatedUser() != null) {
            config.set(UPDATED_USER, getUpdatedUser());
        }

        if( getSerialisedSyncDetails() != null ){
            // Sync details go into their own "syncdetails" child node rather than top-level keys.
            final Config syncDetails = config.createNew("syncdetails");
            getSerialisedSyncDetails().saveState(syncDetails);
            config.addChild(syncDetails);
        }

        if (m_syncSourceDetails != null) {
            config.set(SYNC_SOURCE_DETAILS, m_syncSourceDetails);
        }
        // These getters create defaults when needed, so documentation and logging settings are
        // always written.
        getDocumentation().saveState(config);
        getLoggingConfiguration().saveState(config);
        m_changeManagementIntegrationConfigurationData.saveTo(config);
    }

    @Override
    public CMIntegrationConfigData getChangeManagementIntegrationConfigurationData() {
        return m_changeManagementIntegrationConfigurationData;
    }

    @Override
    public void setChangeManagementIntegrationConfigurationData(CMIntegrationConfigData changeManagementIntegrationConfigurationData) {
        m_changeManagementIntegrationConfigurationData = changeManagementIntegrationConfigurationData;
    }

    @Override
    public void saveState(Config config) {
        saveStateStandard(config);

        buildResourceConfig(config, new Visitor<Config>() {
            @Override
            public void visit(Config visited) {
                saveResourceState(visited);
            }
        });
    }

    @Override
    public void restoreState(Config config, ResourceDeserialisationContext context) {
        // A config with no "id" gets a fresh UID. On a resource that has already been hashed, a
        // different id trips the assertion in setID.
        setID(config.getString("id", createId()));
        setCreatedTimestamp(config.getLong(CREATED_TAG, DEFAULT_TIMESTAMP));
        setCreatedUser(config.getString(CREATED_USER, null));

        setUpdatedTimestamp(config.getLong(UPDATED_TAG, DEFAULT_TIMESTAMP));
        setUpdatedUser(config.getString(UPDATED_USER,null));

        // With no "syncdetails" child, any sync details already set are left unchanged rather than
        // cleared.
        final Config syncDetails = config.getChild("syncdetails");
        if( syncDetails != null ){
        	SyncSerialisedDetails details = new SyncSerialisedDetails();
        	details.restoreState(syncDetails);
        	setSerialisedSyncDetails(details);
        }

        m_syncSourceDetails = config.getString(SYNC_SOURCE_DETAILS, null);
        // Replaced wholesale, so change-management data set before the restore is discarded.
        m_changeManagementIntegrationConfigurationData = CMIntegrationConfigData.createFrom(config);
        getDocumentation().restoreState(config);

        getLoggingConfiguration().restoreState(config);
        setSerialisedVersion(config.getString("version"));
        // Subclass state is restored last, after every shared field has been set.
        Config resource = getResourceConfig(config);
        if (resource != null) {
            restoreResourceState(resource,context);
        }
    }

    /**
     * The visitor fills a new node made by the parent config; the node is then named
     * "resourceConfig" and attached, which is where getResourceConfig finds it.
     */
    protected void buildResourceConfig(Config config, Visitor<Config> reader) {
        Config resourceConfig = config.createNew();
        reader.visit(resourceConfig);

        resourceConfig.setName(RESOURCE_CONFIG);

        config.addChild(resourceConfig);
    }

    protected Config getResourceConfig(Config config) {
        return config.getChild(RESOURCE_CONFIG);
    }

    @Override
    public void addEditableResourceListener(EditableResourceListener listener) {
        // Fails fast, before a null could reach the set and later break fireResourceChanged.
        if (listener == null) {
            throw new NullPointerException("listener can not be null");
        }
        m_listeners.add(listener);
    }

    @Override
    public void removeEditableResourceListener(EditableResourceListener listener) {
        m_listeners.remove(listener);
    }

    @Override
    public String[] getTags(boolean includeStoreActions) {
        return ArrayUtils.EMPTY_STRING_ARRAY;
    }

    @Override
    public long getCreatedTimestamp() {
        return m_createdTimestamp;
    }

    @Override
    public void setCreatedTimestamp(long createdTimestamp) {
        this.m_createdTimestamp = createdTimestamp;
    }

    @Override
    public String getCreatedUser() {
        return m_createdUser;
    }

    @Override
    public void setCreatedUser(String createdUser ) {
        this.m_createdUser = createdUser;
    }

    @Override
    public long getUpdatedTimestamp() {
        return m_lastUpdatedTimestamp;
    }

    @Override
    public void setUpdatedTimestamp(long lastUpdatedTimestamp) {
        this.m_lastUpdatedTimestamp = lastUpdatedTimestamp;
    }

    @Override
    public String getUpdatedUser() {
        return m_updatedUser;
    }

    @Override
    public void setUpdatedUser(String updatedUser) {
        this.m_updatedUser = updatedUser;
    }

    @Override
    public SyncSerialisedDetails getSerialisedSyncDetails() {
        return this.m_syncObjectSerialisedDetails;
    }

    @Override
    public void setSerialisedSyncDetails(SyncSerialisedDetails details) {
        this.m_syncObjectSerialisedDetails = details;
    }

    @Override
    public String getSyncSourceDetails() {
        return this.m_syncSourceDetails;
    }

    @Override
    public void setSyncSourceDetails(String syncSourceDetails) {
        this.m_syncSourceDetails = syncSourceDetails;
    }

    @Override
    public Documentation getDocumentation() {
        if (m_documentationObject == null) {
            m_documentationObject = new Documentation(this);
        }
        return m_documentationObject;
    }

    @Override
    public void setDocumentation(Documentation documentation) {
        this.m_documentationObject = documentation;
    }

    @Override
    public Set<String> getDirectReferenceTypes() {
        return new HashSet<String>();
    }

    @Override
    public final ProjectTagDataStore getTagDataStore() {
        // Double-checked lazy creation: the volatile field is read once, and the lock is taken
        // only when the store is missing. With no project, no store is built and null is returned.
        ProjectTagDataStore store = m_store;
        if (store == null && m_project != null) {
            synchronized (this) {
                // Checked again under the lock, so when two threads race only the first builds the
                // store and the second returns it.
                store = m_store;
                if (store == null) {
                    m_store = store = createTagDataStore();
                    // Default tags and the listener are added once, when the store is built.
                    addTags(m_store);
                    final TagDataStoreListener tagListener = getTagListener();
					if (tagListener != null) {
                        m_store.addTagDataStoreListener(tagListener);
                    }
                }
            }
        }

        return store;
    }

    /**
     * Creates a new tag data store to be associated with this resource.
     *
     * @return a new tag data store.
     */
    protected ProjectTagDataStore createTagDataStore() {
        return new ResourceTagDataStore(this);
    }

    /**
     * Override to return your listener to be used with the tag data store. The default implementation returns <code>null</code>.
     *
     * @return the listener to use with the tag data store.
     */
    protected TagDataStoreListener getTagListener() {
		return null;
	}

    /**
     * Override this method to initialise any default tags into the tag data store for the resource.
     *
     * @param tagDataStore the data store to add the tags to.
     */
    protected void addTags(TagDataStore tagDataStore) {
        //default is to do nothing.
    }

    public final void resetStore() {
        // Drops the current store; the next getTagDataStore builds a new one and runs addTags and
        // listener registration again.
        m_store = null;
    }

    @Override
    public LoggingConfiguration getLoggingConfiguration() {
        // Built on first use, so callers such as saveStateStandard and restoreState never get
        // null.
        if (m_loggingConfiguration == null) {
            m_loggingConfiguration = new LoggingConfiguration();
        }
        return m_loggingConfiguration;
    }

}
