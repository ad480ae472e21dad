/*
 * Registers the application-model item kinds with the plugin host. getExtensions advertises one
 * A3Extension per item ID under ApplicationModelPlugin.EXTENSION_POINT_ID, and getInstance turns
 * such an ID back into a new ApplicationModelPlugin built from a resource type name and an
 * ApplicationModelRoot. The ID strings are written twice, once in the two arrays and once in the
 * getInstance chain. An ID added in only one place is either advertised with no instance, because
 * getInstance returns null, or never advertised at all. The class keeps no state beyond its final
 * fields, so its methods may be called in any order.
 */
package com.talnoro.ghTester;

import com.talnoro.a3.plugins.A3Extension;
import com.talnoro.a3.plugins.A3Plugin;
import com.talnoro.ghTester.applicationmodel.ApplicationModelRoot;
import com.talnoro.ghTester.applicationmodel.extensions.ApplicationModelPlugin;
import com.talnoro.ghTester.nls.GHMessages;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GHTesterCoreApplicationModelPlugin extends A3Plugin {

	/**
	 * Instance field, not static despite its constant-style name: the message is read from
	 * GHMessages once per plugin object, when it is constructed.
	 */
	private final String DESCRIPTION = GHMessages.GHTesterCoreApplicationModelPlugin_ibmRITCoreApp;

	/**
	 * Twenty-six item IDs, each with a matching branch in getInstance; all share one extension
	 * point, so only the ID string tells them apart.
	 */
	private final A3Extension[] coreExtensions = new A3Extension[] {
		new A3Extension(ApplicationModelPlugin.EXTENSION_POINT_ID, "item.agent"),
		new A3Extension(ApplicationModelPlugin.EXTENSION_POINT_ID, "item.probe"),
		new A3Extension(ApplicationModelPlugin.EXTENSION_POINT_ID, "item.custom"),
		new A3Extension(ApplicationModelPlugin.EXTENSION_POINT_ID, "item.database"),
		new A3Extension(ApplicationModelPlugin.EXTENSION_POINT_ID, "item.environment"),
		new A3Extension(ApplicationModelPlugin.EXTENSION_POINT_ID, "item.ghmessage"),
		new A3Extension(ApplicationModelPlugin.EXTENSION_POINT_ID, "item.grouping"),
		new A3Extension(ApplicationModelPlugin.EXTENSION_POINT_ID, "item.infrastructure"),
		new A3Extension(ApplicationModelPlugin.EXTENSION_POINT_ID, "item.logical"),
		new A3Extension(ApplicationModelPlugin.EXTENSION_POINT_ID, "item.operation"),
		new A3Extension(ApplicationModelPlugin.EXTENSION_POINT_ID, "item.physical"),
		new A3Extension(ApplicationModelPlugin.EXTENSION_POINT_ID, "item.service"),
		new A3Extension(ApplicationModelPlugin.EXTENSION_POINT_ID, "item.stub"),
		new A3Extension(ApplicationModelPlugin.EXTENSION_POINT_ID, "item.dbtestdata"),
		new A3Extension(ApplicationModelPlugin.EXTENSION_POINT_ID, "item.fstestdata"),
		new A3Extension(ApplicationModelPlugin.EXTENSION_POINT_ID, "item.simpletestdata"),
		new A3Extension(ApplicationModelPlugin.EXTENSION_POINT_ID, "item.exceltestdata"),
		new A3Extension(ApplicationModelPlugin.EXTENSION_POINT_ID, "item.test"),
		new A3Extension(ApplicationModelPlugin.EXTENSION_POINT_ID, "item.testtemplate"),
		new A3Extension(ApplicationModelPlugin.EXTENSION_POINT_ID, "item.testsuite"),
		new A3Extension(ApplicationModelPlugin.EXTENSION_POINT_ID, "item.trigger"),
		
		new A3Extension(ApplicationModelPlugin.EXTENSION_POINT_ID, "item.adhocmonitor"),
		new A3Extension(ApplicationModelPlugin.EXTENSION_POINT_ID, "item.host"),
		new A3Extension(ApplicationModelPlugin.EXTENSION_POINT_ID, "item.subnet"),
		new A3Extension(ApplicationModelPlugin.EXTENSION_POINT_ID, "item.cluster"),
		new A3Extension(ApplicationModelPlugin.EXTENSION_POINT_ID, "item.fileaccess")

	};
	
	/**
	 * Kept apart from coreExtensions so that getExtensions can append it. Its single ID,
	 * item.performance, has its own getInstance branch, which maps it to the LOGICAL root.
	 */
	private final A3Extension[] proExtensions = new A3Extension[] {
		new A3Extension(ApplicationModelPlugin.EXTENSION_POINT_ID, "item.performance")
	};

	@Override
	public Iterable<A3Extension> getExtensions() {
		// Copies into a fresh ArrayList on every call because Arrays.asList is fixed-size and
		// backed by the array: addAll would fail on it, and a caller editing the result would
		// otherwise write into coreExtensions. The result is the 26 core entries in array order
		// followed by item.performance, 27 in all.
		List<A3Extension> extensions = new ArrayList<A3Extension>(Arrays.asList(coreExtensions));
		extensions.addAll(Arrays.asList(proExtensions));
		return extensions;
	}
	
	@Override
	public Object getInstance(String extensionID) {
		// A null ID yields null rather than a NullPointerException from equals.
		if (extensionID == null) {
			return null;
		}
		else if (extensionID.equals("item.agent")) {
			return new ApplicationModelPlugin("agent_action", ApplicationModelRoot.PHYSICAL);
		}
		else if (extensionID.equals("item.probe")) {
			return new ApplicationModelPlugin("probe_resource", ApplicationModelRoot.PHYSICAL);
		}
		else if (extensionID.equals("item.custom")) {
			// The grouping kinds (item.custom, item.grouping, item.logical and item.physical) pass
			// a null root, unlike item.environment, which passes CUSTOM.
			return new ApplicationModelPlugin("custom_grouping_resource", null);
		}
		else if (extensionID.equals("item.database")) {
			return new ApplicationModelPlugin("database_connection_resource", ApplicationModelRoot.PHYSICAL);
		}
		else if (extensionID.equals("item.environment")) {
			return new ApplicationModelPlugin("environment_resource", ApplicationModelRoot.CUSTOM);
		}
		else if (extensionID.equals("item.ghmessage")) {
			return new ApplicationModelPlugin("message_resource", ApplicationModelRoot.LOGICAL);
		}
		else if (extensionID.equals("item.grouping")) {
			return new ApplicationModelPlugin("grouping_resource", null);
		}
		else if (extensionID.equals("item.infrastructure")) {
			return new ApplicationModelPlugin("infrastructure_component_resource", ApplicationModelRoot.LOGICAL);
		}
		else if (extensionID.equals("item.logical")) {
			return new ApplicationModelPlugin("logical_grouping_resource", null);
		}
		else if (extensionID.equals("item.operation")) {
			return new ApplicationModelPlugin("operation_resource", ApplicationModelRoot.LOGICAL);
		}
		else if (extensionID.equals("item.performance")) {
			// The only branch for an ID from proExtensions. Its place in the chain does not
			// matter, since each ID string is distinct.
			return new ApplicationModelPlugin("performance_test_resource", ApplicationModelRoot.LOGICAL);
		}
		else if (extensionID.equals("item.physical")) {
			return new ApplicationModelPlugin("physical_grouping_resource", null);
		}
		else if (extensionID.equals("item.service")) {
			return new ApplicationModelPlugin("service_component_resource", ApplicationModelRoot.LOGICAL);
		}
		else if (extensionID.equals("item.stub")) {
			return new ApplicationModelPlugin("stub_resource", ApplicationModelRoot.LOGICAL);
		}
		else if (extensionID.equals("item.dbtestdata")) {
			return new ApplicationModelPlugin("db_test_data", ApplicationModelRoot.LOGICAL);
		}
		else if (extensionID.equals("item.fstestdata")) {
			return new ApplicationModelPlugin("file_system_test_data", ApplicationModelRoot.LOGICAL);
		}
		else if (extensionID.equals("item.simpletestdata")) {
			return new ApplicationModelPlugin("simple_test_data", ApplicationModelRoot.LOGICAL);
		}
		else if (extensionID.equals("item.exceltestdata")) {
			return new ApplicationModelPlugin("excel_test_data", ApplicationModelRoot.LOGICAL);
		}
		else if (extensionID.equals("item.test")) {
			return new ApplicationModelPlugin("test_resource", ApplicationModelRoot.LOGICAL);
		}
		else if (extensionID.equals("item.testtemplate")) {
			return new ApplicationModelPlugin("test_template_resource", ApplicationModelRoot.LOGICAL);
		}
		else if (extensionID.equals("item.testsuite")) {
			return new ApplicationModelPlugin("test_suite_resource", ApplicationModelRoot.LOGICAL);
		}
		else if (extensionID.equals("item.trigger")) {
			return new ApplicationModelPlugin("trigger_resource", ApplicationModelRoot.LOGICAL);
		}
		else if (extensionID.equals("item.adhocmonitor")) {
			return new ApplicationModelPlugin("adhocmonitor_resource", ApplicationModelRoot.PHYSICAL);
		}
		else if (extensionID.equals("item.host")) {
			return new ApplicationModelPlugin("host_machine_resource", ApplicationModelRoot.PHYSICAL);
		}
		else  if (extensionID.equals("item.subnet")) {
			return new ApplicationModelPlugin("sub_net_resource", ApplicationModelRoot.PHYSICAL);
		}
		else  if (extensionID.equals("item.cluster")) {
			return new ApplicationModelPlugin("ghtester_cluster", ApplicationModelRoot.PHYSICAL);
		}
		else if (extensionID.equals("item.fileaccess")) {
			return new ApplicationModelPlugin("file_access_resource", ApplicationModelRoot.PHYSICAL);
		}
		// Reached for any ID not matched above, including IDs of other plugins; the caller gets
		// null, not an exception.
		return null;
	}

	@Override
	public String getDescription() {
		return DESCRIPTION;
	}

}
