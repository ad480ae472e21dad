/*
 * Represents a resource known only from a few root attributes; MetaEditableResources.create builds
 * one once a factory for its type and an id exist. The id and attribute lookups read the stored
 * map, the type and reference types come from the factory, and logging configuration is a fixed
 * default. Every other EditableResource operation throws UnsupportedOperationException carrying
 * this class's name. Cloning, editing, serialising, viewing, disposing and listener registration
 * therefore all fail on this object.
 */
package com.talnoro.ghTester.editableresources.meta;

import com.talnoro.config.Config;
import com.talnoro.ghTester.changemanagement.CMIntegrationConfigData;
import com.talnoro.ghTester.documentation.Documentation;
import com.talnoro.ghTester.editableresources.model.EditableResourceFactory;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.EditableResourceListener;
import com.talnoro.ghTester.gui.ResourceDeserialisationContext;
import com.talnoro.ghTester.gui.resourceviewer.ResourceViewer;
import com.talnoro.ghTester.logging.LoggingConfiguration;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.synchronisation.model.SyncSerialisedDetails;
import com.talnoro.tags.user.UserTagDataStore;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.Set;

/**
 * Package-private and final, so instances are created only from within this package.
 */
final class MetaEditableResourceImpl implements MetaEditableResource {
    private static final long serialVersionUID = 1L;

    private final EditableResourceFactory factory;
    /**
     * Stored as given, not copied. A map from getMetaAttributes holds at most the keys id, type
     * and selfDescribing, while a ResourceMetaSource may supply any keys.
     */
    private final Map<String, String> attributes;

    MetaEditableResourceImpl(EditableResourceFactory factory, Map<String, String> attributes) {
        this.factory = factory;
        this.attributes = attributes;
    }

    @Override
    public String getID() {
        // Never null when built through MetaEditableResources.create, which rejects maps without
        // an id.
        return this.attributes.get("id");
    }

    @Override
    public String getType() {
        // Comes from the factory, not from the raw type attribute. The factory was looked up by
        // that attribute, so getAttribute("type") gives the string used for the lookup while this
        // returns the factory's own answer.
        return this.factory.getType();
    }

    @Override
    public Set<String> getDirectReferenceTypes() {
        // Depends only on the factory, not on this resource's attributes.
        return this.factory.getDirectReferenceTypes();
    }

    /**
     * From here on each operation throws UnsupportedOperationException naming this class, since
     * the object carries no content, project, history or viewer to act on.
     */
    @Override public EditableResource clone() {throw new UnsupportedOperationException(getClass().getName());}
    @Override public void addEditableResourceListener(EditableResourceListener listener) {throw new UnsupportedOperationException(getClass().getName());}
    @Override public void deserialise(InputStream stream, ResourceDeserialisationContext ctx) throws IOException {throw new UnsupportedOperationException(getClass().getName());}
    @Override public void dispose() {throw new UnsupportedOperationException(getClass().getName());}
    @Override public void saveState(Config config) {throw new UnsupportedOperationException(getClass().getName());}
    @Override public long getCreatedTimestamp() {throw new UnsupportedOperationException(getClass().getName());}
    @Override public String getCreatedUser() {throw new UnsupportedOperationException(getClass().getName());}
    @Override public Set<String> getDirectReferences() {throw new UnsupportedOperationException(getClass().getName());}
    @Override public Documentation getDocumentation() {throw new UnsupportedOperationException(getClass().getName());}
    @Override public Project getProject() {throw new UnsupportedOperationException(getClass().getName());}
    @Override public ResourceViewer<?> getResourceViewer() {throw new UnsupportedOperationException(getClass().getName());}
    @Override public ResourceViewer<?> getResourceViewer(String editorId) {throw new UnsupportedOperationException(getClass().getName());}
    @Override public SyncSerialisedDetails getSerialisedSyncDetails() {throw new UnsupportedOperationException(getClass().getName());}
    @Override public String getSyncSourceDetails() {throw new UnsupportedOperationException(getClass().getName());}
    @Override public UserTagDataStore getTagDataStore() {throw new UnsupportedOperationException(getClass().getName());}
    @Override public String[] getTags(boolean includeStoreActions) {throw new UnsupportedOperationException(getClass().getName());}
    @Override public long getUpdatedTimestamp() {throw new UnsupportedOperationException(getClass().getName());}
    @Override public String getUpdatedUser() {throw new UnsupportedOperationException(getClass().getName());}
    @Override public boolean hasResourceViewer() {throw new UnsupportedOperationException(getClass().getName());}
    @Override public void removeEditableResourceListener(EditableResourceListener listener) {throw new UnsupportedOperationException(getClass().getName());}
    @Override public void serialise(OutputStream stream) throws IOException {throw new UnsupportedOperationException(getClass().getName());}
    @Override public void restoreState(Config config, ResourceDeserialisationContext ctx) {throw new UnsupportedOperationException(getClass().getName());}
    @Override public void setCreatedTimestamp(long createdTimestamp) {throw new UnsupportedOperationException(getClass().getName());}
    @Override public void setCreatedUser(String createdUser) {throw new UnsupportedOperationException(getClass().getName());}
    @Override public void setDocumentation(Documentation documentation) {throw new UnsupportedOperationException(getClass().getName());}
    @Override public void setID(String id) {throw new UnsupportedOperationException(getClass().getName());}
    @Override public void setSerialisedSyncDetails(SyncSerialisedDetails details) {throw new UnsupportedOperationException(getClass().getName());}
    @Override public void setSyncSourceDetails(String syncSourceDetails) {throw new UnsupportedOperationException(getClass().getName());}
    @Override public void setUpdatedTimestamp(long updatedTimestamp) {throw new UnsupportedOperationException(getClass().getName());}
    @Override public void setUpdatedUser(String updatedUser) {throw new UnsupportedOperationException(getClass().getName());}
    /**
     * The factory-style create methods also throw, so this object cannot produce new resources.
     */
    @Override public EditableResource create(Project project) {throw new UnsupportedOperationException(getClass().getName());}
    @Override public EditableResource create(Project project, Config config, ResourceDeserialisationContext ctx) {throw new UnsupportedOperationException(getClass().getName());}
    @Override public String getVersion() {throw new UnsupportedOperationException(getClass().getName());}
    @Override public boolean isUserCreatable() {throw new UnsupportedOperationException(getClass().getName());}

    @Override
    public String getAttribute(String key) {
        // Returns null for any key absent from the map; getMetaAttributes fills only id, type and
        // selfDescribing.
        return this.attributes.get(key);
    }

    /**
     * Change management data can be neither read nor set here.
     */
    @Override
    public CMIntegrationConfigData getChangeManagementIntegrationConfigurationData() {throw new UnsupportedOperationException(getClass().getName());}
    @Override
    public void setChangeManagementIntegrationConfigurationData(CMIntegrationConfigData changeManagementIntegrationConfigurationData) {throw new UnsupportedOperationException(getClass().getName());}

    @Override
    public LoggingConfiguration getLoggingConfiguration() {
        // A fixed default, independent of the attributes, so this call works where most of the
        // interface throws.
        return LoggingConfiguration.DEFAULT;
    }
}
