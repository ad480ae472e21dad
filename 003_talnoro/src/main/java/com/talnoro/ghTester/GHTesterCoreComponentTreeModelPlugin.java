/*
 * Registers seven component-tree node kinds under ComponentTreeModelPlugin.EXTENSION_POINT_ID.
 * Through getInstance, it maps each tree.* ID to a new ComponentTreeModelPlugin that pairs a
 * resource type name with a ComponentNodeType. The resource names are ones that
 * GHTesterCoreApplicationModelPlugin also registers.
 */
package com.talnoro.ghTester;

import com.talnoro.a3.plugins.A3Extension;
import com.talnoro.a3.plugins.A3Plugin;
import com.talnoro.ghTester.component.extensions.ComponentTreeModelPlugin;
import com.talnoro.ghTester.component.ui.ComponentNodeType;
import com.talnoro.ghTester.nls.GHMessages;

import java.util.Arrays;

public class GHTesterCoreComponentTreeModelPlugin extends A3Plugin {

	/**
	 * Per-instance field, read from GHMessages when the plugin is constructed.
	 */
	private final String DESCRIPTION = GHMessages.GHTesterCoreComponentTreeModelPlugin_ritCoreComponent;

	private final A3Extension[] m_extensions = new A3Extension[] { 
		new A3Extension(ComponentTreeModelPlugin.EXTENSION_POINT_ID, "tree.custom"),
		new A3Extension(ComponentTreeModelPlugin.EXTENSION_POINT_ID, "tree.grouping"),
		new A3Extension(ComponentTreeModelPlugin.EXTENSION_POINT_ID, "tree.infrastructure"),
		new A3Extension(ComponentTreeModelPlugin.EXTENSION_POINT_ID, "tree.logical"),
		new A3Extension(ComponentTreeModelPlugin.EXTENSION_POINT_ID, "tree.operation"),
		new A3Extension(ComponentTreeModelPlugin.EXTENSION_POINT_ID, "tree.physical"),
		new A3Extension(ComponentTreeModelPlugin.EXTENSION_POINT_ID, "tree.service")
	};
	
	@Override
	public Iterable<A3Extension> getExtensions() {
		// Arrays.asList returns a fixed-size view backed by m_extensions, not a copy. Callers
		// cannot add or remove entries, and calling set on the list changes this plugin's array.
		return Arrays.asList(m_extensions);
	}
	
	@Override
	public Object getInstance(String extensionID) {
		// Null and unknown IDs both end at null.
		if (extensionID == null) {
			return null;
		}
		else if (extensionID.equals("tree.custom")) {
			// The grouping resources (custom, grouping, logical and physical) become SimpleFolder
			// nodes; infrastructure, operation and service become CompositeItem nodes.
			return new ComponentTreeModelPlugin("custom_grouping_resource", ComponentNodeType.SimpleFolder);
		}
		else if (extensionID.equals("tree.grouping")) {
			return new ComponentTreeModelPlugin("grouping_resource", ComponentNodeType.SimpleFolder);
		}
		else if (extensionID.equals("tree.infrastructure")) {
			return new ComponentTreeModelPlugin("infrastructure_component_resource", ComponentNodeType.CompositeItem);
		}
		else if (extensionID.equals("tree.logical")) {
			return new ComponentTreeModelPlugin("logical_grouping_resource", ComponentNodeType.SimpleFolder);
		}
		else if (extensionID.equals("tree.operation")) {
			return new ComponentTreeModelPlugin("operation_resource", ComponentNodeType.CompositeItem);
		}
		else if (extensionID.equals("tree.physical")) {
			return new ComponentTreeModelPlugin("physical_grouping_resource", ComponentNodeType.SimpleFolder);
		}
		else if (extensionID.equals("tree.service")) {
			return new ComponentTreeModelPlugin("service_component_resource", ComponentNodeType.CompositeItem);
		}
		return null;
	}

	@Override
	public String getDescription() {
		return DESCRIPTION;
	}
	
}
