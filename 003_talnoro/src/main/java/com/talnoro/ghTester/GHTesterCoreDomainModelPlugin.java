/*
 * Registers nine domain-model items, six under the physical-item extension point and three under
 * the logical-item one, and getInstance maps each ID to its plugin object. Physical items are
 * built by static factories and logical ones by constructor. Whether physical.agent yields an
 * object depends on the current Product at the time of the call.
 */
package com.talnoro.ghTester;

import com.talnoro.a3.plugins.A3Extension;
import com.talnoro.a3.plugins.A3Plugin;
import com.talnoro.ghTester.domainmodel.extensions.DomainModelLogicalItemPlugin;
import com.talnoro.ghTester.domainmodel.extensions.DomainModelPhysicalItemPlugin;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.licence.Product;

import java.util.Arrays;

public class GHTesterCoreDomainModelPlugin extends A3Plugin {
	
	private final String DESCRIPTION = GHMessages.GHTesterCoreDomainModelPlugin_ritCoreDomain;
	/**
	 * Physical and logical entries are interleaved, and getExtensions reports them in this order.
	 * Each entry's extension point matches the kind of plugin that getInstance returns for its ID.
	 */
	private final A3Extension[] m_extensions = new A3Extension[] {
		new A3Extension(DomainModelPhysicalItemPlugin.EXTENSION_POINT_ID, "physical.cluster"),
		new A3Extension(DomainModelPhysicalItemPlugin.EXTENSION_POINT_ID, "physical.agent"),
		new A3Extension(DomainModelLogicalItemPlugin.EXTENSION_POINT_ID, "logical.infra"),
		new A3Extension(DomainModelLogicalItemPlugin.EXTENSION_POINT_ID, "logical.operation"),
		new A3Extension(DomainModelPhysicalItemPlugin.EXTENSION_POINT_ID, "physical.probe"),
		new A3Extension(DomainModelLogicalItemPlugin.EXTENSION_POINT_ID, "logical.service"),
		new A3Extension(DomainModelPhysicalItemPlugin.EXTENSION_POINT_ID, "physical.database"),
		new A3Extension(DomainModelPhysicalItemPlugin.EXTENSION_POINT_ID, "physical.host"),
		new A3Extension(DomainModelPhysicalItemPlugin.EXTENSION_POINT_ID, "physical.subnet")
	};

	@Override
	public Iterable<A3Extension> getExtensions() {
		return Arrays.asList(m_extensions);
	}

	
	@Override
	public Object getInstance(String extensionID) {
		if (extensionID == null) {
			return null;
		}
		if (extensionID.equals("physical.cluster")) {
			return DomainModelPhysicalItemPlugin.createPhysicalOnly("ghtester_cluster");
		}
		else if (extensionID.equals("physical.agent")) {
			// Checked on every call, not at registration. physical.agent is always advertised, but
			// when the product lacks performance tests, control falls out of the chain to the
			// final return null.
			if (Product.getProduct().hasPerformanceTests()) {
				return DomainModelPhysicalItemPlugin.createPhysicalOnly("agent_action");
			}
		}
		else if (extensionID.equals("logical.infra")) {
			return new DomainModelLogicalItemPlugin("infrastructure_component_resource");
		}
		else if (extensionID.equals("logical.service")) {
			return new DomainModelLogicalItemPlugin("service_component_resource");
		}
		else if (extensionID.equals("logical.operation")) {
			return new DomainModelLogicalItemPlugin("operation_resource");
		}
		else if (extensionID.equals("physical.database")) {
			// The only physical item given a second name: database_connection_resource is paired
			// with infrastructure_component_resource, the type that logical.infra registers. The
			// other physical items use createPhysicalOnly with a single name.
			return DomainModelPhysicalItemPlugin.createSingleMapping("database_connection_resource", "infrastructure_component_resource");
		}
		else if (extensionID.equals("physical.probe")) {
			return DomainModelPhysicalItemPlugin.createPhysicalOnly("probe_resource");
		} 
		else if (extensionID.equals("physical.host")) {
			return DomainModelPhysicalItemPlugin.createPhysicalOnly("host_machine_resource");
		}else if (extensionID.equals("physical.subnet")) {
			return DomainModelPhysicalItemPlugin.createPhysicalOnly("sub_net_resource");
		}
		// Reached for unknown IDs and for physical.agent when performance tests are absent.
		return null;
	}

	
	@Override
	public String getDescription() {
		return DESCRIPTION;
	}

}
