/*
 * Works out which fixed ports the primary transports of a list of stubs use, and flags transports
 * whose ports clash. Every public query first calls process(), which does the work once. It walks
 * each stub's transports, records hosts, takes fixed ports as they are and reserves their numbers,
 * then turns future ports into fixed ones given those reserved numbers. Results are kept in three
 * maps and a problem set, and several getters return these internal collections directly.
 */
package com.talnoro.ghTester.stub.publish.cloudfiles;

import com.talnoro.a3.a3core.FixedPort;
import com.talnoro.a3.a3core.FuturePort;
import com.talnoro.a3.a3core.OverridableStubPortProvider;
import com.talnoro.a3.a3core.Port;
import com.talnoro.a3.a3core.StubHostProvider;
import com.talnoro.a3.a3core.StubPortProvider;
import com.talnoro.a3.a3core.Transport;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.commandline.container.StubInfoServer;
import com.talnoro.ghTester.environment.model.Environment;
import com.talnoro.ghTester.gui.StubDefinition;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.utils.PairValue;
import com.talnoro.utils.Triple;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class PortHelper implements NetworkInfoProvider {
    private final Project project;
    private final Environment environment;
    private final List<StubDefinition> stubs;

    /**
     * Maps a stub item id to its fixed ports. A stub with no transport that has a non-null desired
     * port gets no entry, so getPortsForStub returns null for it.
     */
    private final Map<String, Set<FixedPort>> mappings = new HashMap<>();
    /**
     * Holds ids of transports whose port is neither future nor fixed, uses the stub info server's
     * default port, or shares a number with another transport.
     */
    private final Set<String> problemsTransports = new HashSet<>();

    /**
     * Set only at the end of process(), so later queries reuse the computed maps.
     */
    private boolean processed;
    /**
     * Maps a transport id to a pair of its original port (null unless the transport is an
     * OverridableStubPortProvider) and its resolved fixed port.
     */
    private final Map<String, PairValue<Port, FixedPort>> transportToPort = new HashMap<>();
    /**
     * Filled for every StubHostProvider transport, including ones that end up with no port.
     */
    private final Map<String, String> transportToHost = new HashMap<>();

    public PortHelper(Project project, Environment environment, List<StubDefinition> stubs) {
        this.project = project;
        this.environment = environment;
        this.stubs = stubs;
    }

    @Override
    public Set<FixedPort> getPortsForStub(String stubId) {
        process();
        return mappings.get(stubId);
    }

    @Override
    public FixedPort getPortForTransportId(String transportId) {
        process();
        // An id with no resolved port makes get return null, and the call then throws a
        // NullPointerException.
        return transportToPort.get(transportId).getSecond();
    }

    @Override
    public Set<FixedPort> getPorts() {
        process();
        // Copying into a HashSet collapses equal fixed ports shared by several transports into one
        // element.
        return new HashSet<>(PairValue.getSeconds(transportToPort.values()));
    }
    @Override
    public Set<String> getStubsUsingPort(FixedPort port) {
        process();
        // Scans every stub's port set; a stub is included when its set contains a port equal to
        // the argument.
        return mappings.entrySet().stream()
                .filter(e -> e.getValue().contains(port))
                .map(Map.Entry::getKey)
                .collect(Collectors.toSet());
    }

    @Override
    public Map<String, Set<PairValue<Port, FixedPort>>> getHostToPortsMap() {
        process();
        Map<String, Set<PairValue<Port, FixedPort>>> ret = new HashMap<>();
        // Walks hosts rather than ports, so transports with a port but no host are left out, and
        // hosts whose transport has no port are skipped.
        for (Map.Entry<String, String> entry : transportToHost.entrySet()) {
            PairValue<Port, FixedPort> port = transportToPort.get(entry.getKey());
            if (port != null) {
                ret.computeIfAbsent(entry.getValue(), k -> new HashSet<>()).add(port);
            }
        }
        return ret;
    }

    public Set<String> getProblemTransports() {
        process();
        return problemsTransports;
    }

    /**
     * The method is synchronized and the flag is checked inside it, so the maps are filled only
     * once when several queries race to be first.
     */
    private synchronized void process() {
        if (processed) {
            return;
        }

        // Records which transport first claimed each port number, in non-named form; only
        // handleConflicts reads it.
        final Map<FixedPort, String> owningTransport = new HashMap<>();
        final IApplicationModel appModel = this.project.getApplicationModel();

        // Holds the numbers of all fixed ports, gathered before any future port is resolved.
        final Set<Integer> reserved = new HashSet<>();
        // Groups transports by equal FuturePort, so each group gets one fixed port. Each triple
        // holds the stub's port set to add to, the original port and the transport id.
        final Multimap<FuturePort, Triple<Set<FixedPort>, Port, String>> requireFixed = ArrayListMultimap.create();

        for (final StubDefinition stub : this.stubs) {
            final IApplicationItem stubItem = appModel.getItem(stub.getID());
            final Set<Transport> transports = getTransportsForStub(stub);
            if (transports == null) {
                // stub has no model, so no primary transports
                continue;
            }

            for (final Transport transport : transports) {
                if (transport instanceof StubHostProvider) {
                    this.transportToHost.put(transport.getID(), ((StubHostProvider) transport).getHost());
                }

                if (!(transport instanceof StubPortProvider)) {
                    // transport doesn't have a stub port provider, don't care
                    continue;
                }
                final Port port = ((StubPortProvider) transport).getDesiredStubPort();
                if (port == null) {
                    // transport supports a stub port but it's currently set to null
                    continue;
                }

                Port originalPort = null;
                if (transport instanceof OverridableStubPortProvider) {
                    originalPort = ((OverridableStubPortProvider) transport).getOriginalPort();
                }

                final Set<FixedPort> ports = this.mappings.computeIfAbsent(stubItem.getID(), k -> new HashSet<>());

                // A port that is neither future nor fixed only marks the transport as a problem;
                // it never reaches transportToPort or the stub's set.
                if (port.isFuturePort()) {
                    requireFixed.put(port.toFuturePort(), Triple.of(ports, originalPort, transport.getID()));
                } else if (port.isFixed()) {
                    final FixedPort fixed = port.toFixedPort();

                    reserved.add(fixed.getNumber());
                    ports.add(fixed);
                    this.transportToPort.put(transport.getID(), PairValue.of(originalPort, fixed));
                    // The entry is stored before the check, because handleConflicts reads the
                    // earlier owner's entry from transportToPort.
                    handleConflicts(owningTransport, this.transportToPort, transport.getID(), fixed);
                } else {
                    this.problemsTransports.add(transport.getID());
                }
            }
        }

        // Resolve future ports after the fixed ones so that already reserved numbers are skipped.
        for (final Map.Entry<FuturePort, Collection<Triple<Set<FixedPort>, Port, String>>> entry : requireFixed.asMap().entrySet()) {
            final FuturePort future = entry.getKey();
            final FixedPort fixed = future.toFixedPort(reserved);

            // Adding the chosen number means the next group's toFixedPort call sees it among the
            // reserved numbers.
            reserved.add(fixed.getNumber());

            for (final Triple<Set<FixedPort>, Port, String> e : entry.getValue()) {
                e.getFirst().add(fixed);
                this.transportToPort.put(e.getThird(), PairValue.of(e.getSecond(), fixed));
            }
        }

        this.processed = true;
    }

    /**
     * If transport A claims 8080 and transport B later claims 8080, the put returns A. Both are
     * flagged unless B's port is named and equal to A's fixed port. A transport claiming a number
     * again, or claiming it first, is never flagged here.
     */
    private void handleConflicts(Map<FixedPort, String> owningTransport, Map<String, PairValue<Port, FixedPort>> transportToPort, String transportId, FixedPort port) {
        // the stub info server's default port always counts as a conflict
        if (StubInfoServer.DEFAULT_PORT == port.getNumber()) {
            this.problemsTransports.add(transportId);
            return;
        }

        FixedPort nonNamedFixedPort = port.toNewNonNamedFixedPort();
        // use the non-named version so the same port number under different names maps to a single owner
        String conflictingTransport = owningTransport.put(nonNamedFixedPort, transportId);
        if (conflictingTransport == null || conflictingTransport.equals(transportId)) {
            return;
        }

        final PairValue<Port, FixedPort> p = transportToPort.get(conflictingTransport);
        final FixedPort fp = p.getSecond();

        // Only a named port that equals the earlier owner's port, name included, is allowed to
        // share; an unnamed port with the same number is a conflict.
        if (port.isNamed() && port.equals(fp)) {
            // the transport has parts that use the same nominated port
            return;
        }

        this.problemsTransports.add(conflictingTransport);
        this.problemsTransports.add(transportId);
    }

    /**
     * Returns the stub's primary transports, or null when the stub has no model; process() skips
     * such stubs.
     */
    private Set<Transport> getTransportsForStub(StubDefinition stub) {
        return TransportResolver.getPrimaryTransportsForStub(stub, project, environment);
    }
}
