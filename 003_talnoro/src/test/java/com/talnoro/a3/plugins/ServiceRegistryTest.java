/*
 * Tests the plug-in registry against an Eclipse extension registry built in memory from a
 * plugin.xml-style string. The string lists the core component tree plug-in, a greeter plug-in, a
 * plug-in whose startup throws, and a provider that builds one more greeter plug-in at run time.
 * The greeter plug-in offers two Greeter extensions and one String extension with no instance, and
 * counts its startups in a static field. The tests check references per extension point in order,
 * that the failing plug-in is passed over, that instances are reused, and that listeners hear of
 * extensions registered before and after they are added.
 */
package com.talnoro.a3.plugins;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import com.talnoro.ghTester.GHTesterCoreComponentTreeModelPlugin;
import com.talnoro.ghTester.component.extensions.ComponentTreeModelPlugin;
import com.talnoro.ghTester.component.model.ComponentTreeModelManager;
import com.talnoro.ghTester.component.ui.ComponentNodeType;

import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The A3 plug-ins of plugin.xml are started and their extensions found by extension point. */
class ServiceRegistryTest {

	/** An extension point: the type of the objects its extensions provide. */
	public static class Greeter {
		/**
		 * Holds the extension ID the instance was made for, which the tests read back to tell
		 * instances apart.
		 */
		final String m_text;

		Greeter(final String text) {
			m_text = text;
		}
	}

	public static class GreeterPlugin extends A3Plugin {
		/**
		 * Static, so the count covers every GreeterPlugin instance, including the provider's
		 * anonymous subclass; BrokenPlugin overrides startup and so never adds to it.
		 */
		static int s_started;

		@Override
		public String getDescription() {
			return "greeters";
		}

		@Override
		public Iterable<A3Extension> getExtensions() {
			// Two extensions for the Greeter point and one for String; hello then bye is the order
			// the test expects their references in.
			return Arrays.asList(new A3Extension(Greeter.class, "hello"), new A3Extension(Greeter.class, "bye"),
					new A3Extension(String.class, "unknown"));
		}

		@Override
		public Object getInstance(final String extensionID) {
			// The "unknown" extension yields no instance, which the test expects getService to
			// report as IllegalStateException.
			return "unknown".equals(extensionID) ? null : new Greeter(extensionID);
		}

		@Override
		public void startup() {
			s_started++;
		}
	}

	public static class BrokenPlugin extends GreeterPlugin {
		@Override
		public void startup() {
			// Its inherited hello and bye extensions are not among the Greeter references the test
			// finds, so a plug-in whose startup throws contributes nothing.
			throw new IllegalStateException("no licence for this");
		}
	}

	/** Builds one more plug-in at run time, as the SPI providers do. */
	public static class Provider implements A3PluginExtensionItemProvider {
		@Override
		public Collection<A3PluginExtensionItem> get() {
			return Collections.singleton(new A3PluginExtensionItem() {
				@Override
				public String getName() {
					return "provided";
				}

				@Override
				public A3Plugin getPluginInstance() {
					// The anonymous subclass keeps GreeterPlugin's startup and instance creation,
					// so starting it adds one to s_started, but it offers only a single "provided"
					// extension.
					return new GreeterPlugin() {
						@Override
						public Iterable<A3Extension> getExtensions() {
							return Arrays.asList(new A3Extension(Greeter.class, "provided"));
						}
					};
				}
			});
		}
	}

	@BeforeAll
	static void platformRegistry() throws Exception {
		// another test of this JVM may have read the plug-ins already, without this registry
		ServiceRegistry.shutdown();
		// The same key serves as master and user token of the registry and is passed again to
		// addContribution as the token the registry checks.
		final Object key = new Object();
		final IExtensionRegistry registry = RegistryFactory.createRegistry(null, key, key);
		// The string declares the extension point itself, then contributes one extension holding
		// three plugin elements and one provider element; the broken plug-in has no name
		// attribute.
		final String xml = "<?xml version=\"1.0\"?><?eclipse version=\"3.4\"?><plugin>"
				+ "<extension-point id=\"com.talnoro.a3.plugins\" name=\"A3 plug-ins\"/>"
				+ "<extension point=\"com.talnoro.a3.plugins\">"
				+ "<plugin name=\"Component tree\" class=\"" + GHTesterCoreComponentTreeModelPlugin.class.getName() + "\"/>"
				+ "<plugin name=\"Greeters\" class=\"" + GreeterPlugin.class.getName() + "\"/>"
				+ "<plugin class=\"" + BrokenPlugin.class.getName() + "\"/>"
				+ "<provider class=\"" + Provider.class.getName() + "\"/>"
				+ "</extension></plugin>";
		// false keeps the contribution from being persisted, and the null bundle means its strings
		// are not translated.
		registry.addContribution(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)),
				ContributorFactorySimple.createContributor("com.talnoro.a3"), false, "plugin.xml", null, key);
		// Code that asks RegistryFactory for the default registry now gets this in-memory one.
		RegistryFactory.setDefaultRegistryProvider(() -> registry);
	}

	@AfterEach
	void shutdown() {
		// Shutting down after each test means the next lookup starts the plug-ins again, which the
		// startup count in the second test relies on.
		ServiceRegistry.shutdown();
	}

	@Test
	void coreComponentTreeKindsReachTheirManagerThroughTheRegistry() {
		final ComponentTreeModelManager manager = ComponentTreeModelManager.getInstance();

		// Seven references are expected, and the core component tree plug-in is the only one
		// listed that offers this point.
		assertEquals(7, ServiceRegistry.getServiceReferences(ComponentTreeModelPlugin.EXTENSION_POINT_ID).size());
		assertEquals(ComponentNodeType.CompositeItem, manager.getComponentNodeType("operation_resource"));
		assertEquals(ComponentNodeType.SimpleFolder, manager.getComponentNodeType("physical_grouping_resource"));
	}

	@Test
	void pluginsOfPluginXmlAreStartedAndTheirExtensionsFoundByPoint() {
		// Reset because the static field may carry counts from an earlier test in this JVM.
		GreeterPlugin.s_started = 0;
		final List<ServiceReference<Greeter>> greeters = ServiceRegistry.getServiceReferences(Greeter.class);

		// The lookup starts the plug-ins: the listed GreeterPlugin and the provider's subclass add
		// one each, and BrokenPlugin throws without counting.
		assertEquals(2, GreeterPlugin.s_started, "the broken plug-in is skipped; the listed and the provided one start once");
		final List<String> texts = new ArrayList<>();
		for (final ServiceReference<Greeter> reference : greeters) {
			texts.add(reference.getService().m_text);
		}
		assertEquals(Arrays.asList("hello", "bye", "provided"), texts);
		// A second lookup gives the same "hello" instance, so a service is kept once made rather
		// than built anew per lookup.
		assertSame(greeters.get(0).getService(), ServiceRegistry.getServiceReferences(Greeter.class).get(0).getService());

		final ServiceReference<String> unknown = ServiceRegistry.getServiceReferences(String.class).get(0);
		assertThrows(IllegalStateException.class, unknown::getService);
		// A3Core finds an instance by extension ID alone; "bye" gives the Greeter that
		// GreeterPlugin made for it.
		assertTrue(com.talnoro.a3.a3core.A3Core.getInstance("bye") instanceof Greeter);
	}

	@Test
	void listenersHearOfExtensionsRegisteredBeforeAndAfter() {
		final List<String> heard = new ArrayList<>();
		// The listener is typed by extension point and is told at once of each Greeter extension
		// already registered.
		ServiceRegistry.registerServiceListener(new ServiceRegistry.ServiceListener<Greeter>(Greeter.class) {
			@Override
			public void callback(final ServiceReference<Greeter> reference) {
				heard.add(reference.getUniqueIdentifier());
			}
		});
		assertEquals(Arrays.asList("hello", "bye", "provided"), heard);

		// Registering the provider's item again, outside plugin.xml, reports "provided" a second
		// time, so repeated extensions are not merged.
		ServiceRegistry.registerExtensions(new Provider().get().iterator().next());
		assertEquals(Arrays.asList("hello", "bye", "provided", "provided"), heard);
	}
}
