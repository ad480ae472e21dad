package com.talnoro.ghTester.stub.publish;

import com.talnoro.a3.a3core.TransportTemplate;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.architectureschool.model.InfrastructureComponentDefinition;
import com.talnoro.ghTester.component.model.EditableMEPProperties;
import com.talnoro.ghTester.component.model.MEPProperties;
import com.talnoro.ghTester.component.model.MEPType;
import com.talnoro.ghTester.component.model.MessagingOperationDefinition;
import com.talnoro.ghTester.domainmodel.model.DomainModelManager;
import com.talnoro.ghTester.editableresources.model.EditableResourceFactory;
import com.talnoro.ghTester.editableresources.model.EditableResourceManager;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.StubDefinition;
import com.talnoro.ghTester.gui.TransportDefinition;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang.NullArgumentException;

/**
 * Filters stubs by the types of transport they use, since some transports do not support
 * the functionality required for publishing. Each stub passed to
 * {@link #matchesFilter(IApplicationItem, StubHierarchyNodeContext)} is recorded as either
 * matched or rejected.
 */
public class StubTransportPublishFilter implements DetailedPublishStubFilter {
    private final Collection<String> transportTypes;
    private final Set<StubIdentifier> matched = new HashSet<StubIdentifier>();
    private final Set<StubIdentifier> rejected = new HashSet<StubIdentifier>();
    
    private final IApplicationModel appModel;
    
    /**
     * The transport types are read once, when the filter is created. A transport registered after
     * this call is not included.
     */
    public static StubTransportPublishFilter createPublishToDockerFilter(IApplicationModel appModel) {
        return new StubTransportPublishFilter(getTransportsSupportingDocker(), appModel);
    }
    
    /**
     * Istio routes HTTP traffic only, so a stub passes only when its operations use the HTTP
     * transport.
     */
    public static StubTransportPublishFilter createPublishToIstioFilter(IApplicationModel appModel) {
        return new StubTransportPublishFilter(Collections.singleton("http_transport"), appModel);
    }

    /**
     * @return A set of all transport types which are declared as supporting publishing to Docker, or an empty set if no
     * currently registered transports support it.
     */
    private static Set<String> getTransportsSupportingDocker() {
        // The result is empty when no registered transport supports Docker publishing. Even then,
        // a stub with no messaging operations still passes testFilter.
        Set<String> transportTypes = new HashSet<String>();
        for (EditableResourceFactory f : EditableResourceManager.getInstance().getFactories()) {
            if (f instanceof TransportDefinition &&
                ((TransportDefinition) f).getTransportTemplate().isSupported( TransportTemplate.Feature.PUBLISH_TO_DOCKER )) {
                transportTypes.add(f.getType());
            }
        }
        return transportTypes;
    }
    
    /**
     * A null collection is rejected here. An empty collection is accepted and rejects every stub
     * that has a messaging operation which is not OUT_ONLY.
     */
    protected StubTransportPublishFilter(Collection<String> transportTypes, IApplicationModel appModel) {
        if (transportTypes == null) {
            throw new NullArgumentException("Collection of transport types to filter by cannot be null.");
        }
        this.transportTypes = transportTypes;
        this.appModel = appModel;
    }

    /**
     * A stub passes only if it resolves to a StubDefinition with a model, and every messaging
     * operation in it is not OUT_ONLY and uses an allowed transport. Operation ids that resolve to
     * anything else are ignored.
     */
    @Override
    public boolean testFilter(IApplicationItem stub, StubHierarchyNodeContext pathToStub) {
        EditableResource res = appModel.getEditableResource(stub.getID());
        if (!(res instanceof StubDefinition)) {
            return false;
        }
        StubDefinition def = (StubDefinition) res;
        if (!def.hasModel()) {
            return false;
        }

        Set<String> operationIds = def.getModel().getOperationIds();
        for (String opId : operationIds) {
            EditableResource er = appModel.getEditableResource(opId);
            if (er instanceof MessagingOperationDefinition) {
                MessagingOperationDefinition operation = (MessagingOperationDefinition) er;
                EditableMEPProperties properties = operation.getProperties();
                MEPType mep = properties.getMEPType();
                if (mep == MEPType.OUT_ONLY) {
                    return false;
                }
                // Only the stub endpoint at index 0 of each operation is checked.
                if (!transportAllowed(properties.getStubEndpointGetter(0))) {
                    return false;
                }
            }
        }
        return true;
    }

    
    /**
     * Both sets are keyed by name and id, so calling this again for the same stub adds no
     * duplicate. If the result changes between calls, the stub ends up in both sets.
     */
    @Override
    public boolean matchesFilter(IApplicationItem stub, StubHierarchyNodeContext hierarchyContext) {
        // The result from testFilter only tells us whether it matches or not,
        // so the stub is also recorded in the matched or rejected set.
        StubIdentifier sid = new StubIdentifier(stub.getName(), stub.getID());
        
        if (this.testFilter(stub, hierarchyContext)) {
            // It matched therefore it goes into the matched list.
            matched.add(sid);
            return true;
        
        } else {
            // It has been rejected.
            rejected.add(sid);
            return false;
        }
    }

    @Override
    public Set<StubIdentifier> getMatchedStubs() {
        // The live set is returned, so later calls to matchesFilter change what the caller holds.
        return matched;
    }
    
    @Override
    public Set<StubIdentifier> getRejectedStubs() {
        return rejected;
    }
    
    /**
     * Given the endpoint of a message, should definitions be published? Returns True if yes and False otherwise.
     * @param getter The getter for the endpoint, used to find the transport being used.
     * @return Whether this endpoint should be published 
     */
    private boolean transportAllowed(MEPProperties.EndpointGetter getter) {
        // An infrastructure component is judged by its physical type. Any other resource is judged
        // by its own type first, and then by the physical type bound to it.
        String transportId = getter.getTransportID();
        EditableResource er = appModel.getEditableResource(transportId);
        if (er == null) {
            return false;
        }

        if (er instanceof InfrastructureComponentDefinition) {
            String pt = ((InfrastructureComponentDefinition)er).getPhysicalInfrastructureType();
            // A component with no physical type is never allowed.
            if (pt == null || !transportTypes.contains(pt)) {
                return false;
            }
        } else {
            if (transportTypes.contains(er.getType())) {
                return true;
            } else {
                // We now have to check whether this transport is bound to a physical type
                // which does appear in transportTypes
                Iterable<String> physicalTypes = DomainModelManager.getInstance().getPhysicalTypes();
                for (String phsyicalType : physicalTypes) {
                    String logicalBindingType = DomainModelManager.getInstance().getLogicalBindingType(phsyicalType);
                    if (er.getType().equals(logicalBindingType)) {
                        // The first physical type bound to this logical type decides the result.
                        // Later physical types with the same binding are not consulted.
                        return transportTypes.contains(phsyicalType);
                    }          
                }
                return false;
            }
        }
        
        return true;
    }

    /**
     * Two identifiers are equal only when both id and name match. Null is allowed for either and
     * equals only null.
     */
    public static class StubIdentifier {
        private final String name;
        private final String id;
        
        public StubIdentifier(String name, String id) {
            this.name = name;
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public String getId() {
            return id;
        }

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            // This uses the same fields as equals, with null contributing 0, so equal identifiers
            // hash alike.
            result = prime * result + ((id == null) ? 0 : id.hashCode());
            result = prime * result + ((getName() == null) ? 0 : getName().hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            if (obj == null) return false;
            if (getClass() != obj.getClass()) return false;
            StubIdentifier other = (StubIdentifier) obj;
            if (id == null) {
                if (other.id != null) return false;
            } else if (!id.equals(other.id)) return false;
            if (getName() == null) {
                if (other.getName() != null) return false;
            } else if (!getName().equals(other.getName())) return false;
            return true;
        }
        
        public static StubIdentifier valueOf(IApplicationItem item) {
            return new StubIdentifier(item.getName(), item.getID());
        }
    }

}
