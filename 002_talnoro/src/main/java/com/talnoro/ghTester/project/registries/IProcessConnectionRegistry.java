/*
 * Keeps one IProcessConnection per connection resource id and keeps it in step with edits to the
 * project's application model. Connections are created lazily by getInstance, or eagerly when a
 * resource is added. Creating a connection also registers a caching schema source under the same
 * id. Change events replace the cached connection with one built from the new properties, then
 * reconfigure, mark stale and reload the existing schema source; a removal only drops the cached
 * connection. Connection details pass through the project tag store so that tags in the properties
 * are resolved.
 */
package com.talnoro.ghTester.project.registries;

import com.talnoro.ghTester.applicationmodel.ApplicationModelEvent;
import com.talnoro.ghTester.applicationmodel.IApplicationModelListener;
import com.talnoro.ghTester.bpm.model.BPMFactory;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.ResourceDeserialisationContext;
import com.talnoro.ghTester.project.ProjectTagDataStore;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.resources.iprocess.IProcessAPIUtils;
import com.talnoro.ghTester.resources.iprocess.IProcessConnection;
import com.talnoro.ghTester.resources.iprocess.IProcessConnectionDefinition;
import com.talnoro.ghTester.resources.iprocess.IProcessConnectionProperties;
import com.talnoro.ghTester.resources.iprocess.schema.IProcessSchemaSource;
import com.talnoro.management.Manager;
import com.talnoro.schema.CachingSchemaSource;
import com.talnoro.schema.SchemaSource;
import com.talnoro.tags.TagNotFoundException;
import com.talnoro.utils.net.IDNUtils;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Maintains a map of resource IDs to IProcessConnection instances so that they
 * can be reused.
 *
 */
public class IProcessConnectionRegistry implements Manager<IProcessConnection>, IApplicationModelListener {

    public static final String ID = "iprocess"; //$NON-NLS-1$

    private final Map<String, IProcessConnection> m_connections;

    private final Project m_project;

    public IProcessConnectionRegistry(Project project) {

        m_connections = new HashMap<String, IProcessConnection>();
        m_project = project;
    }

    @Override
    public IProcessConnection addInstance(String key, IProcessConnection instance) {
        // Returns the connection previously stored under the key, or null, as HashMap.put does.
        return m_connections.put(key, instance);
    }

    @Override
    public void applicationItemEvent(ApplicationModelEvent event) {
        // Renames, content changes and moves are all handled as a rebuild from the current
        // definition.
        switch (event.getType()) {
        case ITEM_ADDED : {
            storeItemInserted(event);
            break;
        }
        case ITEM_REMOVED : {
            storeItemRemoved(event);
            break;
        }
        case ITEM_RENAMED:
        case ITEM_CHANGED:
        case ITEM_MOVED: {
            storeItemChanged(event);
            break;
        }
        default:
            break;
        }
    }

    /**
     * A null definition does nothing. The connection is first built from the raw properties and
     * then replaced by a tag-resolved copy; if resolution throws, the raw one is kept.
     */
    private void create(IProcessConnectionDefinition def) throws TagNotFoundException {
        if (def != null) {
            IProcessConnectionProperties props = def.getProperties();
            IProcessConnection conn = new IProcessConnection(BPMFactory.getInstance().makeNodeInfo(
                    props.getHost(), props.getNode(), props.getPort(),
                    props.getUsername(), props.getPassword().getPassword()),
                    def.getID());
            try {
            // The properties may contain tags; resolve them if possible.
            conn = new IProcessConnection(IProcessAPIUtils.transform(conn.getConnectionInfo(), new ProjectTagDataStore(m_project)), def.getID());
            }
            catch (Exception e) {
                // drop through
            }
            addInstance(def.getID(), conn);

            // The schema source shares the definition's id, which storeItemChanged later uses to
            // find it in the schema provider.
            IProcessSchemaSource schemaSource = new IProcessSchemaSource(def.getID());
            configureSchemaSource(schemaSource, def);
            Logger.getLogger(IProcessConnectionRegistry.class.getName()).info(new StringBuilder("Adding schema source for ").append(schemaSource.getID()).toString());
            m_project.getSchemaProvider().addSource(new CachingSchemaSource(schemaSource));
        }
    }

    /**
     * Update the schema details with the specified connection properties
     *
     * @param schemaSource the schema source to configure; cannot be null.
     * @param def the definition that supplies the information; cannot be null.
     */
    private void configureSchemaSource(IProcessSchemaSource schemaSource, IProcessConnectionDefinition def) {
        // Unlike the guarded step in create, tag resolution here is not wrapped in a try, so any
        // failure propagates to the caller.
        IProcessConnectionProperties props = def.getProperties();
        schemaSource.setNodeInfo(
                IProcessAPIUtils.transform(BPMFactory.getInstance().makeNodeInfo(
                    props.getHost(), props.getNode(), props.getPort(),
                    props.getUsername(), props.getPassword().getPassword()), new ProjectTagDataStore(m_project)));
    }

    @Override
    public IProcessConnection getInstance(String key) {
        // A missing entry triggers loading the resource in an execution context. Keys that do not
        // name a connection definition return null, and a TagNotFoundException is logged before
        // whatever the map then holds is returned.
        if (m_connections.get(key) == null) {
            try {
            EditableResource editable = m_project
                    .getApplicationModel().getEditableResource(key, ResourceDeserialisationContext.createExecutionContext());
            if (editable instanceof IProcessConnectionDefinition) {
                create((IProcessConnectionDefinition) editable);
            }
            } catch (TagNotFoundException exception) {
                Logger.getLogger(IProcessConnectionRegistry.class.getName()).log(Level.SEVERE, null, exception);
            }
        }
        return m_connections.get(key);
    }

    @Override
    public Collection<IProcessConnection> getInstances() throws Exception {
        // Returns a read-only view over the live map, so later additions and removals show through
        // it.
        return Collections.unmodifiableCollection(m_connections.values());
    }

    /**
     * Loads the definition with the default deserialisation context, whereas getInstance uses an
     * execution context.
     */
    private IProcessConnectionDefinition getIProcessConnectionDefinition(ApplicationModelEvent event) {
        return event
                .getEditableResource(IProcessConnectionDefinition.class,
                        ResourceDeserialisationContext.createDefaultContext());

    }

    @Override
    public IProcessConnection removeInstance(String key) {
        return m_connections.remove(key);
    }

    private void storeItemChanged(ApplicationModelEvent event) {
        try {
            IProcessConnectionDefinition def = getIProcessConnectionDefinition(event);
            if (def != null) {
                // The old connection is taken out first and its info is updated in place with the
                // new settings. A fresh tag-resolved connection then takes its map slot, and only
                // the old object is rebuilt below.
                IProcessConnection connection = removeInstance(def.getID());
                IProcessConnectionProperties props = def.getProperties();
                connection.getConnectionInfo().setComputerName(IDNUtils.encodeHost(props.getHost()));
                connection.getConnectionInfo().setNode(props.getNode());
                connection.getConnectionInfo().setUsername(props.getUsername());
                connection.getConnectionInfo().setPassword(props.getPassword().getPassword());
                connection.getConnectionInfo().setPort(props.getPort());
                IProcessConnection conn = new IProcessConnection(IProcessAPIUtils.transform(
                    BPMFactory.getInstance().makeNodeInfo(props.getHost(),
                        props.getNode(), props.getPort(), props.getUsername(),
                        props.getPassword().getPassword()), new ProjectTagDataStore(m_project)), def.getID());
                addInstance(def.getID(), conn);

                SchemaSource schemaSource = m_project.getSchemaProvider().getSource(def.getID());
                if (schemaSource != null) {
                    // The provider holds the CachingSchemaSource wrapper, so the wrapped
                    // IProcessSchemaSource has to be unwrapped to change its node info.
                    IProcessSchemaSource unwrapped = (IProcessSchemaSource) CachingSchemaSource.getSchemaSource(schemaSource);
                    configureSchemaSource(unwrapped, def);

                    // Point the schema at the new node info and force it to reload.
                    schemaSource.setStale();
                    m_project.getSchemaProvider().removeSchema(event.getItem().getID());

                    // The detached connection is rebuilt only when a schema source exists for the
                    // id.
                    connection.rebuild(true);
                }
            }

        } catch (Throwable ex) {
            // Every error is logged and not thrown, so nothing propagates out of
            // applicationItemEvent.
            Logger.getLogger(IProcessConnectionRegistry.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void storeItemInserted(ApplicationModelEvent event) {
        try {
            IProcessConnectionDefinition def = getIProcessConnectionDefinition(event);
            create(def);
        } catch (Throwable exception) {
            Logger.getLogger(IProcessConnectionRegistry.class.getName()).log(Level.SEVERE, null, exception);
        }
    }

    private void storeItemRemoved(ApplicationModelEvent event) {
        // Only the connection entry is dropped; a later getInstance for the same id goes through
        // lazy creation again.
        removeInstance(event.getItem().getID());
    }

}
