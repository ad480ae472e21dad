/*
 * Decides, stub by stub, whether a stub should be published. It resolves the stub's messaging
 * operations to the physical transport bound in one environment and tests that transport with a
 * predicate. testFilter is the pure check; matchesFilter calls it and records the stub's
 * identifier as matched or rejected, and the getters hand out copies of those records.
 * createIstioFilter supplies a predicate that accepts HTTP transports without SSL, while
 * createMatchAll returns a filter that accepts every stub and records each one as matched.
 */
package com.talnoro.ghTester.stub.publish;

import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.component.model.EditableMEPProperties;
import com.talnoro.ghTester.component.model.MEPProperties;
import com.talnoro.ghTester.component.model.MessagingOperationDefinition;
import com.talnoro.ghTester.domainmodel.utils.DomainModelUtils;
import com.talnoro.ghTester.environment.model.Environment;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.StubDefinition;
import com.talnoro.ghTester.gui.TransportDefinition;
import com.talnoro.ghTester.stub.publish.StubTransportPublishFilter.StubIdentifier;
import com.talnoro.ssl.SslSettingsProvider;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Predicate;

public final class StubPhysicalTransportPublishFilter  implements DetailedPublishStubFilter
{
    /**
     * Only matchesFilter fills these sets; testFilter leaves them untouched, and nothing here
     * clears them between calls.
     */
    private final Set<StubIdentifier> rejected = new HashSet<>();
    private final Set<StubIdentifier> matched = new HashSet<>();
    
    private final IApplicationModel appModel;
    private final Environment environment;
    private final Predicate<TransportDefinition> configPredicate;
    
    private static Predicate<TransportDefinition> isHttp()
    {
        // The cast runs only after the type check succeeds, because && short-circuits, so it
        // relies on transports of type http_transport implementing SslSettingsProvider.
        return transport -> 
        {
            // Only plain HTTP transports without SSL match
            return     "http_transport".equals(transport.getType())
                    && !((SslSettingsProvider) transport).getSslSettings().isUseSsl();
        };
    }
    
    /**
     * Accepts a stub whose transport in the environment is plain HTTP, the traffic Istio routes.
     */
    public static DetailedPublishStubFilter createIstioFilter(Environment environment, IApplicationModel appModel)
    {
        return new StubPhysicalTransportPublishFilter(environment, appModel, isHttp());
    }

    public static DetailedPublishStubFilter createMatchAll()
    {
        return new MatchAllFilter();
    }

    public StubPhysicalTransportPublishFilter(Environment environment, IApplicationModel appModel, Predicate<TransportDefinition> configPredicate)
    {
        this.environment = environment;
        this.appModel = appModel;
        this.configPredicate = configPredicate;
    }
    
    @Override
    public boolean testFilter(IApplicationItem stub, StubHierarchyNodeContext hierarchyContext) {
    	// Any item whose editable resource is not a StubDefinition, including a null lookup, is
    	// rejected.
    	EditableResource res = appModel.getEditableResource(stub.getID());
    	if (!(res instanceof StubDefinition)) {
    		return false;
    	}
    	StubDefinition stubDef = (StubDefinition) res;
    	
    	Set<String> operationIds = stubDef.getModel().getOperationIds();
		// The first operation whose first stub endpoint resolves to a TransportDefinition in this
		// environment decides the result; operations that are not messaging operations, or whose
		// transport does not resolve, are skipped.
		for (String opId : operationIds) {
			EditableResource er = appModel.getEditableResource(opId);
			if (er instanceof MessagingOperationDefinition) {
				MessagingOperationDefinition operation = (MessagingOperationDefinition) er;
				
				EditableMEPProperties properties = operation.getProperties();
				
				// Use the first stub endpoint
				MEPProperties.EndpointGetter getter = properties.getStubEndpointGetter(0);
				
				EditableResource resource = DomainModelUtils.getPhysicalResource(getter.getTransportID(), environment, appModel);
				if (resource instanceof TransportDefinition) {
					// Returns straight away, so later operations of the same stub are not
					// consulted even when the predicate fails here.
					return configPredicate.test((TransportDefinition) resource);
				}
			}
		}
		
    	// Reached when no operation resolves to a physical transport, for example a stub with no
    	// operations at all.
    	return false;
    }

	@Override
	public boolean matchesFilter(IApplicationItem stub, StubHierarchyNodeContext hierarchyContext) {
		boolean match = testFilter(stub, hierarchyContext);
		if (match) {
			matched.add(StubIdentifier.valueOf(stub));
		} else {
			rejected.add(StubIdentifier.valueOf(stub));
		}
		return match;
	}

	@Override
	public Set<StubIdentifier> getRejectedStubs() {
		// Returns a copy, so callers cannot change the filter's record and later matches do not
		// appear in a set already handed out.
		return new HashSet<>(rejected);
	}
	
	@Override
	public Set<StubIdentifier> getMatchedStubs() {
		return new HashSet<>(matched);
	}
	
    private static final class MatchAllFilter implements DetailedPublishStubFilter
    {
        /**
         * Records every stub passed to matchesFilter; this filter never rejects any stub.
         */
        private final Set<StubIdentifier> stubs = new HashSet<>();
        
        @Override
        public boolean testFilter(IApplicationItem stub, StubHierarchyNodeContext hierarchyContext)
        {
            // Accepts without recording, as in the outer class, where only matchesFilter tracks
            // stubs.
            return true;
        }

        @Override
        public boolean matchesFilter(IApplicationItem stub, StubHierarchyNodeContext hierarchyContext)
        {
        	// Builds the identifier directly from the stub's name and id, rather than through
        	// StubIdentifier.valueOf as the outer class does.
        	stubs.add(new StubIdentifier(stub.getName(), stub.getID()));
            return true;
        }

        @Override
        public Set<StubIdentifier> getRejectedStubs()
        {
            return Collections.emptySet();
        }
        
        
        @Override
        public Set<StubIdentifier> getMatchedStubs() {
        	return new HashSet<>(stubs);
        }
    }


}
