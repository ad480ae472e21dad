/*
 * Creates synchronisation sources for SAP service components. createSource wraps the resource in
 * an anonymous SyncSource whose configuration comes from an SAPConfigFetcher and whose parser is
 * an SAPSyncSourceParser built from the source ID and that configuration. The fetcher builds a
 * fresh Config on each call. It holds a BusinessObjects child with only the imported objects and a
 * Transport child with the state of the transport bound in the current environment, or it comes
 * back empty when either resource is missing.
 */
package com.talnoro.sap.sync;

import com.talnoro.a3.sap.SAPRFCTransportEditableResourceTemplate;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghTester.environment.model.Environment;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.synchronisation.model.SyncSource;
import com.talnoro.ghTester.synchronisation.model.SyncSourceFactory;
import com.talnoro.ghTester.synchronisation.model.SyncSourceParser;
import com.talnoro.sap.component.SAPServiceComponent;

import java.util.Iterator;

public class SAPSyncSourceFactory implements SyncSourceFactory {

    private static class SAPConfigFetcher implements SyncSource.ConfigProvider {
        private final Project m_project;
        private final String m_resourceID;

        public SAPConfigFetcher(final Project project, final String resourceID) {
            m_project = project;
            m_resourceID = resourceID;
        }

        @Override
        public Config getConfiguration() {
            final Config syncConfig = new SimpleXMLConfig();

            // The cast throws ClassCastException if the ID names some other kind of resource; a
            // missing resource is null, which passes the cast and yields an empty config.
            final SAPServiceComponent component = (SAPServiceComponent)this.m_project.getApplicationModel().getEditableResource(m_resourceID);
            if (component == null) {
                return syncConfig;
            }

            final Environment environment = this.m_project.getEnvironmentRegistry().getEnvironment();
            // The logical ID is resolved through the current environment to a physical transport
            // resource ID, so the result depends on which environment is active.
            String phsyicalID = environment.getBinding(m_resourceID);
            final SAPRFCTransportEditableResourceTemplate editableResource = (SAPRFCTransportEditableResourceTemplate)this.m_project.getApplicationModel().getEditableResource(phsyicalID);
            if (editableResource == null) {
                return syncConfig;
            }

            // Scratch config only: it receives the component's saved state so the business objects
            // can be read from it, and it is never added to the result.
            final Config logicalResCfg = syncConfig.createNew();
            component.saveResourceState(logicalResCfg);
            final Config allObjects = logicalResCfg.getChild("BusinessObjects");
            final Config selectedObjects = syncConfig.createNew();

            int count = 0;
            // With three saved objects whose import flags are true, false and true, two are copied
            // and qty is set to 2; an object without the flag counts as not imported.
            for(Iterator<Config> itObj = allObjects.getChildren().iterator(); itObj.hasNext();) {
                Config obj = itObj.next();
                // only keep the objects the user selected for import
                if (obj.getBoolean("import", false)) {
                    selectedObjects.addChild(obj);
                    ++count;
                }
            }
            selectedObjects.setName("BusinessObjects");
            selectedObjects.set("qty", count);
            syncConfig.addChild(selectedObjects);

            final Config transportConfig = syncConfig.createNew();
            editableResource.saveTransportState(transportConfig);

            transportConfig.setName("Transport");
            syncConfig.addChild(transportConfig);
           return syncConfig;
        }
    }

    @Override
    public SyncSource createSource(final EditableResource syncSource) {
        // Project and ID are captured here, and the fetcher reads the project's model and
        // environment only when configuration is requested.
        return new SyncSource (syncSource, new SAPConfigFetcher(syncSource.getProject(), syncSource.getID())) {
            @Override
            public SyncSourceParser createParser() {
                   return new SAPSyncSourceParser(getID(), getConfiguration());
            }

            @Override
            public String getType() {
                // Fixed type key marking these sources as SAP ones.
                return "sap_sync_source";
            }
        };
    }
}
