/*
 * Assigns each stub the set of fixed ports its primary transports ask for, and records the
 * transports whose ports are missing or clash. Both getters call process, which does its work once
 * per instance. It walks the stubs through TransportResolver, collects fixed ports at once while
 * checking them with handleConflicts, and defers future ports until every fixed number is
 * reserved. The getters return the fields themselves, so later calls see the same collections.
 */
package com.talnoro.ghTester.stub.publish.docker;

import com.talnoro.a3.a3core.FixedPort;
import com.talnoro.a3.a3core.FuturePort;
import com.talnoro.a3.a3core.Port;
import com.talnoro.a3.a3core.StubPortProvider;
import com.talnoro.a3.a3core.Transport;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.commandline.container.StubInfoServer;
import com.talnoro.ghTester.environment.model.Environment;
import com.talnoro.ghTester.gui.StubDefinition;
import com.talnoro.ghTester.project.core.Project;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * Helper which will map transports to assigned ports. Future ports will be
 * allocated in an arbitrary fixed fashion.
 *
 */
public class PortHelper {

	private final Project project;
	private final Environment environment;
	private final List<StubDefinition> stubs;
	/**
	 * Filled by getMappings. A stub gets an entry only once one of its transports reports a
	 * non-null desired port.
	 */
	private final Map<IApplicationItem, Set<FixedPort>> mappings = new HashMap<IApplicationItem, Set<FixedPort>>();
	/**
	 * Holds transport IDs whose port is neither future nor fixed, equals the stub info server
	 * port, or collides with another transport's port.
	 */
	private final Set<String> problemsTransports = new HashSet<String>();

	/**
	 * Set only at the end of a full pass, so process does its work once per instance.
	 */
	private boolean processed;
	
	public PortHelper(Project project, Environment environment, List<StubDefinition> stubs) {
		this.project = project;
		this.environment = environment;
		this.stubs = stubs;
	}
	
    /**
     * @return a map indexed by stub of docker ports.
     */
    public Map<IApplicationItem, Set<FixedPort>> getStubToPortMappings() {
    	process();
        return mappings;
    }
	
    /**
     * @return a set of transports IDs which has no or conflicting port
     *         assignments.
     */
	public Set<String> getProblemTransports() {
		process();
		return problemsTransports;
	}


	private synchronized void process() {
		if (processed) return;
		
		// owningTransport maps the non-named copy of a port to the last transport that claimed it.
		// transportToPort keeps each transport's own port so named ports can be compared.
		final Map<FixedPort, String> owningTransport = new HashMap<FixedPort, String>();
		final Map<String, FixedPort> transportToPort = new HashMap<String, FixedPort>();

		final IApplicationModel appModel = project.getApplicationModel();
		final Set<Integer> reserved = new HashSet<Integer>();
		
    	// Keyed by future port, so equal future ports requested by several stubs share one
    	// allocated number.
    	final Multimap<FuturePort, Set<FixedPort>> deferred = ArrayListMultimap.create();
		for (StubDefinition stub : stubs) {
	        final IApplicationItem item = appModel.getItem(stub.getID());
	        final Set<Transport> transports = TransportResolver.getPrimaryTransportsForStub(stub, project, environment);
	        // Stubs without a model yield null and contribute no ports.
	        if (transports == null) {
	        	continue;
	        }
	        for (Transport t : transports) {
	        	// A null entry from the resolver fails this instanceof test and is skipped.
	        	if (t instanceof StubPortProvider) {
	        		final Port port = ((StubPortProvider)t).getDesiredStubPort();
	        		if (port != null) {
	                    final Set<FixedPort> ports = getMappings(item); 
	        			if (port.isFuturePort()) {
	        				deferred.put(port.toFuturePort(), ports);
	        			} else if (port.isFixed()) {	
	        				final FixedPort fixed = port.toFixedPort();
	        				// Reserving the number here keeps the future ports, which are
	        				// allocated later, from being given this number through the reserved
	        				// set.
	        				reserved.add(fixed.getNumber());
	        				ports.add(fixed);
	        				handleConflicts(owningTransport, transportToPort, t.getID(), fixed);
	        			} else {
	        				problemsTransports.add(t.getID());
	        			}
	        		}	        			
	        	}
	        }
		}
		
		// note: delay this awkward collision avoidance until here so ordering of data doesn't matter
		for (Entry<FuturePort, Collection<Set<FixedPort>>> e : deferred.asMap().entrySet()) {
			// The reserved set passed in holds every fixed number and each earlier allocation. The
			// result is added to it at once so that later keys see it too.
			FixedPort fixed = e.getKey().toFixedPort(reserved);
			reserved.add(fixed.getNumber());
			for (Set<FixedPort> s : e.getValue()) {
				s.add(fixed);
			}	
		}
		
		processed = true;
    }
	
	/**
	 * Records the port of the given transport and marks transports whose
	 * ports clash with the stub info server or with another transport.
	 */
	private void handleConflicts(Map<FixedPort, String> owningTransport, Map<String, FixedPort> transportToPort, String id, FixedPort port) {
        transportToPort.put(id, port);
		// A transport on the stub info server's default port is marked as a problem without any
		// collision check.
		if (StubInfoServer.DEFAULT_PORT == port.getNumber()) {
			problemsTransports.add(id);
		} else {
            // owningTransport is keyed by the non-named copy, and put returns the previous owner
            // it replaces for the clash test.
            final FixedPort nonNamedFixedPort = port.toNewNonNamedFixedPort();
	        final String conflict = owningTransport.put(nonNamedFixedPort, id);
	        // A different transport already held this key. Both are marked unless the new port is
	        // named and equal to the earlier transport's port. For example, two transports giving
	        // an equal named port may share it, while an unnamed fixed port shared by two IDs
	        // marks both.
	        if (conflict != null && !conflict.equals(id)) {
	        	final FixedPort fp = transportToPort.get(conflict);
	        	if (!port.isNamed() || !port.equals(fp)) {
	                problemsTransports.add(conflict); 
	                problemsTransports.add(id);	
	            }
	        }
		}
	}

	/**
	 * @param item
	 * @return the set of docker mappings associated with the given stub.
	 */
	private Set<FixedPort> getMappings(IApplicationItem item) {
		// Creates and stores an empty set on first use. Later ports for the same stub, and
		// deferred allocations holding this set, then add to the mapped set.
		Set<FixedPort> ports = mappings.get(item);
		if (ports == null) {
			mappings.put(item, ports = new HashSet<FixedPort>());
		}			
		return ports;
	}
}
