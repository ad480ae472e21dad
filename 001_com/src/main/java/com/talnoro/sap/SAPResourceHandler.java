/*
 * Keeps schema sources in step with SAP service components and RFC transports in a project. When a
 * service component is added, it records the component's physical binding in the current
 * environment, adds caching BAPI/RFC and IDoc schema sources, and adds matching schema types to
 * the shared SAP RFC message schema; removal undoes each of these. Environment changes, component
 * edits, and transport edits or removals call X_removeCaching for the affected logical component
 * IDs, and transport events are first mapped to the logical components bound to that transport.
 * m_schemaBindings lets an environment change act only when a component's binding actually
 * differs.
 */
package com.talnoro.sap;

import com.talnoro.a3.sap.BAPIRFCSchemaSource;
import com.talnoro.a3.sap.IDocSchemaNameUtils;
import com.talnoro.a3.sap.IDocSchemaSource;
import com.talnoro.a3.sap.SAPRFCTransportEditableResourceTemplate;
import com.talnoro.ghTester.environment.model.Environment;
import com.talnoro.ghTester.environment.model.EnvironmentUtils;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.project.resourcehandler.ResourceHandler;
import com.talnoro.ghTester.project.resourcehandler.ResourceHandlerMessageSchema;
import com.talnoro.sap.component.SAPServiceComponent;
import com.talnoro.schema.CachingSchemaSource;
import com.talnoro.schema.SchemaProvider;
import com.talnoro.schema.SchemaStore;
import com.talnoro.schema.SchemaType;
import com.talnoro.schema.StaticSchemaProvider;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

public class SAPResourceHandler implements ResourceHandler {
       

	/**
	 * Registered once per handler; the schema types for every component go into this one schema.
	 */
	private final ResourceHandlerMessageSchema messageSchema;
       
       /**
         * <p>
         * Used to keep track of the connection to schema source bindings so that logical mappings can be removed when the
         * environment is updated.
         * </p>
         */
       private final Map<String, String> m_schemaBindings = new HashMap<>();
       
       
       public SAPResourceHandler() {
               
               // create and register message schema
               this.messageSchema = new ResourceHandlerMessageSchema("SAP RFC");
               // Registering in the constructor makes the schema known before any resource event
               // arrives.
               StaticSchemaProvider.registerMessageSchema(messageSchema);
               
       }
       
       @Override
       public void environmentChanged(EditableResource resource, SchemaProvider provider, Project project) {
               // check to see if its an connection
               if (resource instanceof SAPServiceComponent) {
                                       
                       // StringUtils.equals below treats two nulls as equal, so a component that
                       // is unbound both before and after counts as unchanged.
                       String physID = EnvironmentUtils.getPhysicalBinding(resource.getID(), project.getEnvironmentRegistry().getEnvironment());
                       
                       // do nothing if nothing has changed
                       if (!StringUtils.equals(m_schemaBindings.get(resource.getID()), physID)) {
                               // Runs only when the binding differs from the recorded one; for
                               // example, recorded T1 and now T2.
                               X_removeCaching(provider, SchemaStore.getSchemaStore(), resource.getID());
                               
                               // update bindings
                               m_schemaBindings.put(resource.getID(), physID);
                       }
               }
       }

       @Override
       public void resourceAdded(EditableResource resource, SchemaProvider provider, Project project) {
               // check to see if its an connection
               if (resource instanceof SAPServiceComponent) {
                       // add schema source
                       m_schemaBindings.put(resource.getID(), EnvironmentUtils.getPhysicalBinding(resource.getID(), project.getEnvironmentRegistry().getEnvironment()));
                       // The BAPI/RFC source and schema type use the component ID itself, and the
                       // IDoc ones use the ID from IDocSchemaNameUtils; resourceRemoved removes by
                       // these same two IDs.
                       provider.addSource(new CachingSchemaSource(new BAPIRFCSchemaSource(resource.getID(), project)));
                       // Removal later passes a new SchemaType built the same way, so it matches
                       // this one only through SchemaType equality.
                       messageSchema.getSchemaTypeCollection().add(new SchemaType(resource.getID(), null));
                       
                       // add IDoc schema source
                       messageSchema.getSchemaTypeCollection().add(new SchemaType(IDocSchemaNameUtils.createSchemaSourceId(resource.getID()), null));
                       provider.addSource(new CachingSchemaSource( new IDocSchemaSource(resource.getID(), project)));
               }
       }

       @Override
       public void resourceChanged(EditableResource resource, SchemaProvider provider, Project project) {
               // find out if its an connection or a transport
               if (resource instanceof SAPServiceComponent) {
                       // A component edit always calls X_removeCaching for that component, with no
                       // binding comparison.
                       X_removeCaching(provider, SchemaStore.getSchemaStore(), resource.getID());
                       
               } else if (resource instanceof SAPRFCTransportEditableResourceTemplate) { 
                       // A transport edit affects each logical component bound to that transport
                       // in the current environment.
                       X_processPhysicalTransportEvent(resource.getID(), provider, project);
               } 
       }

       @Override
       public void resourceRemoved(String resourceID, String resourceType, SchemaProvider provider, Project project) {
               // find out if its an connection or a transport
               if (resourceType.equals("sap_service_component")) {
                       m_schemaBindings.remove(resourceID);
                       provider.removeSource(resourceID);
                       messageSchema.getSchemaTypeCollection().remove(new SchemaType(resourceID, null));
                       
                       // remove IDoc schema source
                       messageSchema.getSchemaTypeCollection().remove(new SchemaType(IDocSchemaNameUtils.createSchemaSourceId(resourceID), null));
                       provider.removeSource(IDocSchemaNameUtils.createSchemaSourceId(resourceID));
                       
                       // Uses the project's schema provider here, not the provider argument used
                       // in the lines above.
                       X_removeCaching(project.getSchemaProvider(), SchemaStore.getSchemaStore(), resourceID);
               
               } else if (resourceType.equals("sap_rfc_transport")) {
       
                       X_processPhysicalTransportEvent(resourceID, provider, project);
               }

       }
       
       private void X_processPhysicalTransportEvent(String physicalTransportID, SchemaProvider provider, Project project) {
               // find out which connections are fielded by the transport
               Environment currentEnvironment = project.getEnvironmentRegistry().getEnvironment();
               // With no active environment no bindings can be looked up, so the event is ignored.
               if (currentEnvironment == null) return;
               
               // For example, if logical components A and B are both bound to transport T, an
               // event for T calls X_removeCaching for A and for B.
               Set<String> boundLogicalServiceComponents = EnvironmentUtils.getBoundLogicalIDs(Collections.singletonList(physicalTransportID), currentEnvironment);
               SchemaStore schemaStore = SchemaStore.getSchemaStore();
               for(String logicalServiceComponentID : boundLogicalServiceComponents) {
                       X_removeCaching(provider, schemaStore, logicalServiceComponentID);
               }               
       }

       private void X_removeCaching(SchemaProvider provider, SchemaStore schemaStore,
                       String logicalServiceComponentID) {
       }
}
