/*
 * Declares lookups from stubs and transports to fixed ports, from a port to the stubs using it,
 * and from hosts to desired and fixed port pairs.
 */
package com.talnoro.ghTester.stub.publish.cloudfiles;

import com.talnoro.a3.a3core.FixedPort;
import com.talnoro.a3.a3core.Port;
import com.talnoro.utils.PairValue;

import java.util.Map;
import java.util.Set;

public interface NetworkInfoProvider {
    Set<FixedPort> getPortsForStub(String stubId);
    FixedPort getPortForTransportId(String transportId);
    Set<FixedPort> getPorts();
    Set<String> getStubsUsingPort(FixedPort port);
    Map<String, Set<PairValue<Port, FixedPort>>> getHostToPortsMap();
}
