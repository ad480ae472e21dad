/*
 * Resolves the transports a stub depends on for a given project and environment.
 * getPrimaryTransportsForStub maps the stub's modelled operations to their stub endpoint
 * transports. getAllReferencedTransportsAndDatabases adds whatever the action tree uses, found by
 * a recursive walk that wraps transports in TransportWrapper and database use in the shared
 * DatabaseWrapper. Logical and physical IDs are resolved through the environment's
 * TransportManager and DomainModelUtils. Wrapping lets one set hold both kinds, with transports
 * kept distinct by ID.
 */
package com.talnoro.ghTester.stub.publish.docker;

import com.talnoro.a3.a3core.Transport;
import com.talnoro.a3.a3utils.TransportManager;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.component.model.EditableMEPProperties;
import com.talnoro.ghTester.component.model.MEPProperties;
import com.talnoro.ghTester.component.model.MEPType;
import com.talnoro.ghTester.component.model.MessagingOperationDefinition;
import com.talnoro.ghTester.domainmodel.utils.DomainModelUtils;
import com.talnoro.ghTester.environment.model.Environment;
import com.talnoro.ghTester.gui.DataSetReferencer;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.MessageActionDefinition;
import com.talnoro.ghTester.gui.ResourceReference;
import com.talnoro.ghTester.gui.StubDefinition;
import com.talnoro.ghTester.gui.TestNode;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.resources.sql.SQLActionDefinition;
import com.talnoro.management.Manager;

import java.util.HashSet;
import java.util.Set;

/**
 * This class provides methods for resolving the {@link Transport} for the
 * various artifacts in a Test Project (such as stubs, actions, etc).
 */
public class TransportResolver {

    /**
     * Gets the Transports for the Stub in the given Environment.
     *
     * @param stub
     *            the Stub to determine the Transports for
     *
     * @return the Set of Transports containing the primary for all the stub
     *         actions, or <code>null</code> if the stub has no model.
     */
	static Set<Transport> getPrimaryTransportsForStub(StubDefinition stub, Project project, Environment environment) {
		
		// A stub without a model returns null rather than an empty set, and the shown callers
		// check for it.
		if ( stub.hasModel() ) 	{
			final Set<Transport> transports = new HashSet<Transport>();
			final IApplicationModel appModel = project.getApplicationModel();
			for (final String opId : stub.getModel().getOperationIds()) {
				final EditableResource er = appModel.getEditableResource(opId);
				// Operation IDs that resolve to other resource kinds, or to nothing, fail this
				// instanceof test and are skipped.
				if (er instanceof MessagingOperationDefinition) {
					final MessagingOperationDefinition operation = (MessagingOperationDefinition)er;
					final EditableMEPProperties properties = operation.getProperties();
					    
					final MEPType mep = properties.getMEPType();
					// Out-only operations add no transport; every other MEP type contributes one.
					if (mep != MEPType.OUT_ONLY) {
		                // Only the first stub endpoint, at index 0, is consulted for each
		                // operation.
		                MEPProperties.EndpointGetter getter = properties.getStubEndpointGetter(0);
						                
		                final String transportId = getter.getTransportID();
		                final Transport transport = getTransportForLogicalId(transportId, project, environment);
		                // No null check is made here. getAllReferencedTransportsAndDatabases
		                // checks each entry, and PortHelper's instanceof test passes over null.
		                // Operations sharing one transport merge under Transport's equals.
		                transports.add(transport);
					}
				}
			}
			
			return transports;
		}

        return null;
	}

    public static Transport getTransportForLogicalId(String logicalId, Project project, Environment environment) {
    	// The manager is chosen by environment ID, and the environment and application model are
    	// passed on for resolving the logical ID.
    	final TransportManager transportManager = project.getTransportManager(environment.getId());
        final Transport transport = (Transport) DomainModelUtils.getInstanceForLogical((Manager) transportManager, logicalId, environment, project.getApplicationModel());
		return transport;
    }
    
    /**
     * Gets the Transport for the given physical Item ID, in the given
     * Environment.
     *
     * @param physicalId
     *            the physical ID of the Item to get the Transport for
     *
     * @return the Transport for the given Item. Can return <code>null</code>
     *         if the resolved resource isn't a Transport or is undefined.
     */
    public static Transport getTransportForPhysicalId(String physicalId, Project project, Environment environment) {
        // Unlike the logical lookup, only the choice of manager depends on the environment; the
        // physical ID is resolved without the environment or application model.
        TransportManager transportManager = project.getTransportManager(environment.getId());
        final Transport transport = (Transport) DomainModelUtils.getInstanceForPhysical((Manager) transportManager, physicalId);
        
        return transport;
    }
    
    /**
     * @param stub
     * @return the {@link TransportOrDatabase} used by a stub.
     */
    public static Set<TransportOrDatabase> getAllReferencedTransportsAndDatabases(StubDefinition stub, Project project, Environment environment) {
        // A transport found both as a primary and in an action is kept once, since
        // TransportWrapper compares by ID, and repeated uses of DatabaseWrapper.INSTANCE collapse
        // into one entry.
        final Set<TransportOrDatabase> resources = new HashSet<TransportOrDatabase>();

        final Set<Transport> primaries = getPrimaryTransportsForStub(stub, project, environment);
        if (primaries != null) {
        	
        	for (Transport primary : primaries) {
        		// The null check is needed because TransportWrapper reads the ID at construction
        		// and would throw on null.
        		if (primary != null) {
        			resources.add(new TransportWrapper(primary));
        		}
        	}
        }

        // The walk starts at the action tree root and adds to the same set.
        findTransportOrDatabaseUse(stub.getActionTree(), project, environment, resources);
        return resources;
    }


    
    /**
     * Walks depth-first, parent before children. Each node is classified by its resource, then
     * every child is visited in index order.
     */
    private static void findTransportOrDatabaseUse(TestNode node, Project project, Environment environment, Set<TransportOrDatabase> foundResources) {
        EditableResource nodeRes = node.getResource();

        // The branches are tried in this order and only one runs, so a message action is never
        // also checked as an SQL action or data set referencer. Message actions resolve their
        // transport ID as getTransportForLogicalId does, and a null result is dropped.
        if (nodeRes != null && nodeRes instanceof MessageActionDefinition) {
        	String transportId = ((MessageActionDefinition)nodeRes).getDefinitionProperties().getTransportID();
        	final TransportManager transportManager = project.getTransportManager(environment.getId());
        	final Transport transport = (Transport) DomainModelUtils.getInstanceForLogical((Manager) transportManager, transportId, environment, project.getApplicationModel());
        	if (transport != null) {
        		foundResources.add(new TransportWrapper(transport));
        	}
            
        } else if (nodeRes != null && nodeRes instanceof SQLActionDefinition) {
            foundResources.add(DatabaseWrapper.INSTANCE);
        } else if (nodeRes != null && nodeRes instanceof DataSetReferencer) {
            ResourceReference rr = ((DataSetReferencer) nodeRes).getTestDataReference();
            // Only data set references of resource type db_test_data count as database use. A
            // missing reference or any other type adds nothing.
            if (rr != null && "db_test_data".equals(rr.getResourceType())) {
                foundResources.add(DatabaseWrapper.INSTANCE);
            }
        }

        for(int c = 0; c < node.getChildCount(); c++) {
            findTransportOrDatabaseUse (node.getChild(c), project, environment, foundResources);
        }
    }
    
    
    /**
     * Wraps either a Transport or a 'null' (to mean the database)
     *
     */
    public interface TransportOrDatabase {
        /**
         * @return the wrapped Transport.
         */
        Transport getTransport();
        
        /**
         * @return <code>true</code> if this object represents the Database
         */
        boolean isDatabase();
    }
    
    /**
     * Wraps a transport with equality and hash code based only on its ID, so different Transport
     * objects with equal IDs count as one.
     */
    static class TransportWrapper implements TransportOrDatabase {

        private final String transportId;
        private final Transport transport;

        TransportWrapper(Transport transport) {
            this.transport = transport;
            // The ID is read once here, which keeps the hash fixed while the wrapper sits in a
            // set.
            this.transportId = transport.getID();
        }
        
        @Override
        public Transport getTransport() {
            return transport;
        }
		@Override
		public boolean isDatabase() {
			return false;
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			// For example, a null ID gives 31 * 1 + 0 = 31; otherwise the result is 31 plus the
			// ID's hash code.
			result = prime * result + ((transportId == null) ? 0 : transportId.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			// Requires exactly the same class, so a subclass instance never equals a
			// TransportWrapper.
			if (getClass() != obj.getClass())
				return false;
			TransportWrapper other = (TransportWrapper) obj;
			if (transportId == null) {
				if (other.transportId != null)
					return false;
			} else if (!transportId.equals(other.transportId))
				return false;
			return true;
		}
    }
    
	/**
	 * Stands for database use and carries no transport. Only INSTANCE is created, since the
	 * constructor is private.
	 */
	static class DatabaseWrapper implements TransportOrDatabase {

		static DatabaseWrapper INSTANCE = new DatabaseWrapper();
		
		private DatabaseWrapper() {
		}

		@Override
		public Transport getTransport() {
			// Always null; isDatabase returning true is what marks this entry.
			return null;
		}

		@Override
		public boolean isDatabase() {
			return true;
		}
	}
}
