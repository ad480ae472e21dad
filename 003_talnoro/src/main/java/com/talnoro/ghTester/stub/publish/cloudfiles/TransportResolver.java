/*
 * Works out which transports and database a stub relies on in a given environment.
 * getPrimaryTransportsForStub walks the operations of the stub's model, skips out-only ones, and
 * turns each remaining operation's stub endpoint transport ID from a logical ID into the transport
 * bound in that environment. getAllReferencedTransportsAndDatabases adds those to a recursive walk
 * of the stub's action tree. That walk adds transports named by message actions, plus one database
 * marker for SQL actions or database-backed test data. Results are wrapped as TransportOrDatabase
 * so that a HashSet merges duplicates: transports match by ID, and every database use shares one
 * instance.
 */
package com.talnoro.ghTester.stub.publish.cloudfiles;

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

public class TransportResolver {

    /**
     * Returns null, not an empty set, when the stub has no model, so callers must check for null
     * before iterating.
     */
    public static Set<Transport> getPrimaryTransportsForStub(StubDefinition stub, Project project, Environment environment) {
        if (stub.hasModel()) {
            Set<Transport> transports = new HashSet<Transport>();

            IApplicationModel appModel = project.getApplicationModel();
            Set<String> operationIds = stub.getModel().getOperationIds();

            for (String opId : operationIds) {
                EditableResource er = appModel.getEditableResource(opId);
                if (er instanceof MessagingOperationDefinition) {
                    MessagingOperationDefinition operation = (MessagingOperationDefinition) er;
                    EditableMEPProperties properties = operation.getProperties();
                    MEPType mep = properties.getMEPType();
                    // Out-only operations add no transport, and for the other operations only the
                    // endpoint at index 0 is read.
                    if (mep != MEPType.OUT_ONLY) {
                        MEPProperties.EndpointGetter getter = properties.getStubEndpointGetter(0);
                        String transportId = getter.getTransportID();
                        Transport transport = getTransportForLogicalId(transportId, project, environment);
                        // The resolved transport may be null, and HashSet keeps it as a single
                        // null element, which is why getAllReferencedTransportsAndDatabases
                        // filters nulls before wrapping.
                        transports.add(transport);
                    }
                }
            }
            return transports;
        }
        return null;
    }

    /**
     * A logical lookup needs the environment and application model to find the binding, while the
     * physical lookup below passes the physical ID straight to that environment's transport
     * manager.
     */
    public static Transport getTransportForLogicalId(String logicalId, Project project, Environment environment) {
        TransportManager transportManager = project.getTransportManager(environment.getId());
        return (Transport) DomainModelUtils.getInstanceForLogical((Manager) transportManager, logicalId, environment, project.getApplicationModel());
    }

    public static Transport getTransportForPhysicalId(String physicalId, Project project, Environment environment) {
        TransportManager transportManager = project.getTransportManager(environment.getId());
        return ( Transport ) DomainModelUtils.getInstanceForPhysical( (Manager) transportManager, physicalId );
    }

    /**
     * Lets transports and the database marker share one set, and getTransport gives null for the
     * database case.
     */
    public interface TransportOrDatabase {
        Transport getTransport();

        boolean isDatabase();
    }

    static class TransportWrapper implements TransportOrDatabase {
        private final String transportId;
        private final Transport transport;

        /**
         * The ID is read once here and drives equality, and a null transport would throw a
         * NullPointerException, so callers wrap only non-null transports.
         */
        TransportWrapper(Transport transport) {
            this.transport = transport;
            transportId = transport.getID();
        }

        @Override
        public Transport getTransport() {
            return transport;
        }

        @Override
        public boolean isDatabase() {
            return false;
        }

        /**
         * Hash and equality use only the transport ID, so two wrappers around different Transport
         * objects with the same ID count as one element, and a null ID hashes to 31 * 1 + 0 = 31.
         */
        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((transportId == null) ? 0 : transportId.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            if (obj == null) return false;
            if (getClass() != obj.getClass()) return false;
            TransportWrapper other = (TransportWrapper) obj;
            if (transportId == null) {
                if (other.transportId != null) return false;
            } else if (!transportId.equals(other.transportId)) return false;
            return true;
        }
    }

    static class DatabaseWrapper implements TransportOrDatabase {
        /**
         * With no equals override, identity equality plus this one shared instance means any
         * number of database uses collapse to a single set entry.
         */
        static DatabaseWrapper INSTANCE = new DatabaseWrapper();

        private DatabaseWrapper() {
        }

        @Override
        public Transport getTransport() {
            return null;
        }

        @Override
        public boolean isDatabase() {
            return true;
        }
    }

    public static Set<TransportOrDatabase> getAllReferencedTransportsAndDatabases(StubDefinition stub, Project project, Environment environment) {
        Set<TransportOrDatabase> resources = new HashSet<TransportOrDatabase>();

        Set<Transport> primaries = getPrimaryTransportsForStub(stub, project, environment);
        if (primaries != null) {
            for (Transport primary : primaries) {
                // A logical transport with no binding in the environment resolves to null
                if (primary != null) {
                    resources.add(new TransportWrapper(primary));
                }
            }
        }

        // The action tree is searched even when the stub has no model, so actions can still add
        // transports and the database marker.
        findTransportOrDatabaseUse(stub.getActionTree(), project, environment, resources);
        return resources;
    }

    /**
     * Walks the tree depth-first, testing the node before its children, and the first matching
     * branch (message action, then SQL action, then data set referencer) decides what a node adds.
     */
    private static void findTransportOrDatabaseUse(TestNode node, Project project, Environment environment, Set<TransportOrDatabase> foundResources) {
        EditableResource nodeRes = node.getResource();
        if (nodeRes != null && nodeRes instanceof MessageActionDefinition) {
            MessageActionDefinition messageActionDefinition = (MessageActionDefinition) nodeRes;
            String transportId = messageActionDefinition.getDefinitionProperties().getTransportID();
            // Message actions without a transport ID, or whose logical ID has no transport in this
            // environment, add nothing.
            if (transportId != null) {
                TransportManager transportManager = project.getTransportManager(environment.getId());
                Transport transport = (Transport) DomainModelUtils.getInstanceForLogical((Manager) transportManager, transportId, environment, project.getApplicationModel());
                if (transport != null) {
                    foundResources.add(new TransportWrapper(transport));
                }
            }
        } else if (nodeRes != null && nodeRes instanceof SQLActionDefinition) {
            foundResources.add(DatabaseWrapper.INSTANCE);
        } else if (nodeRes != null && nodeRes instanceof DataSetReferencer) {
            ResourceReference rr = ((DataSetReferencer) nodeRes).getTestDataReference();
            // Only a test data reference with resource type "db_test_data" counts as database use,
            // and other data set types are ignored.
            if (rr != null && "db_test_data".equals(rr.getResourceType())) {
                foundResources.add(DatabaseWrapper.INSTANCE);
            }
        }

        for (int c = 0; c < node.getChildCount(); c++) {
            findTransportOrDatabaseUse(node.getChild(c), project, environment, foundResources);
        }
    }
}
