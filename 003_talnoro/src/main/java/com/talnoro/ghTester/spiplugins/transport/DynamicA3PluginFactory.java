package com.talnoro.ghTester.spiplugins.transport;

import com.talnoro.a3.a3core.A3GUIFactory;
import com.talnoro.a3.a3core.AbstractMessageFormatter;
import com.talnoro.a3.a3core.MessageFormatter;
import com.talnoro.a3.a3core.TransportTemplate;
import com.talnoro.a3.plugins.A3Extension;
import com.talnoro.a3.plugins.A3Plugin;
import com.talnoro.ghTester.domainmodel.extensions.DomainModelPhysicalItemPlugin;
import com.talnoro.ghTester.editableresources.extensions.EditableResourcePlugin;
import com.talnoro.ghTester.network.extensions.NetworkModelPlugin;
import com.talnoro.utils.EclipseUtils;
import com.ibm.rational.rit.spi.transport.SpiTransport;

import java.rmi.server.UID;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Creates an A3 plug-in at run-time from an SPI plugin.
 */
class DynamicA3PluginFactory
{
	/**
	 * Creates an A3 plug-in at run-time.
	 * <p>
	 * The first child of the given configuration element is expected to have a
	 * "class" attribute to specify the class returning the transport
	 * implementation. That class should implement {@link SpiTransport}.
	 *<br>
	 * The root element should have the following attributes:<br>
	 * <ol>
	 * <li> id        : Matching the plug-ins's existing Id.
	 * <li> name      : The name of the plug-in's transport
	 * <li> icon      : The icon of the plug-in's transport
	 * <li> logicalName : Optional logical name of the transport.
	 * <li> physicalName : Optional physical/canonical name of the transport.
	 * </ol>
	 */
	static A3Plugin create(IConfigurationElement rootElement)
	{
		// Only id, name and icon are read here; the builder rejects a blank id, name or icon URL
		// and a null transport with IllegalArgumentException.
		final String id = rootElement.getAttribute("id");
		final String name = rootElement.getAttribute("name");
		final String iconAttr = rootElement.getAttribute("icon");

		// The icon path is resolved against the namespace of the extension that declared this
		// element, not against this bundle.
		final String iconUrl = EclipseUtils.findURL(rootElement.getDeclaringExtension().getNamespaceIdentifier(), iconAttr).toExternalForm();
		// Throws ClassCastException if the configured class does not implement SpiTransport.
		final SpiTransport transportImpl = (SpiTransport)getTransportImpl(rootElement);
		final DynamicTransportTemplate.Builder builder = DynamicTransportTemplate.createBuilder(id, name, iconUrl, transportImpl);
    // A blank logical name falls back to the name, and a blank physical name falls back to the
    // logical name.
    builder.logicalName(rootElement.getAttribute("logicalName"));
    builder.physicalName(rootElement.getAttribute("physicalName"));

		// The template and the plug-in share this one transport instance.
		return new DynamicA3Plugin(id, builder.build(), transportImpl);
	}

	static Object getTransportImpl(IConfigurationElement rootElement)
	{
		// Only the first child is used; any further children are ignored.
		final IConfigurationElement[] classElms = rootElement.getChildren();

		if (classElms.length == 0)
		{
			throw new IllegalArgumentException("No class child found");
		}
		try
    {
      return classElms[0].createExecutableExtension("class");
    }
    catch (final CoreException e)
    {
      // The cause passed on is the cause of the CoreException, not the CoreException itself.
      throw new IllegalArgumentException("Could not instansiate implementing class", e.getCause());
    }
	}

	/**
	 * Presents an A3 Plugin to the framework.
	 */
	static class DynamicA3Plugin extends A3Plugin
	{
		/**
		 * Fresh on every construction, so two plug-ins made from the same id still get distinct
		 * extension IDs.
		 */
		private final String generatedId;
		final String id;
		final TransportTemplate transportTemplate;
		final SpiTransport transportImpl;

		private final Collection<A3Extension> extensions = new ArrayList<A3Extension>();
		private final Map<String, InstanceFactory> instanceFactories = new HashMap<String, InstanceFactory>();

		/**
		 * @param id  identifier of the plug-in
		 * @param transportTemplate  definition of the created transport
		 * @param transportImpl  actual transport
		 */
		public DynamicA3Plugin(final String id, final TransportTemplate transportTemplate, final SpiTransport transportImpl)
		{
			this.id = id;
			// Must be set before createExtensions() runs, because every extension ID is built from
			// it.
			this.generatedId = new UID().toString();
			this.transportTemplate = transportTemplate;
			this.transportImpl = transportImpl;
			// Runs last so that all final fields are assigned before the factories capture them.
			createExtensions();
		}

		// see A3Plugin#getDescription()

		public String getDescription()
		{
			return "Dyanmically created adpater for SPI plug-in: " + this.id;
		}

		// see A3Plugin#getUniqueIdentifier()

		@Override
		public String getUniqueIdentifier()
		{
			return this.generatedId;
		}

		// see A3Plugin#getExtensions()

		public Iterable<A3Extension> getExtensions()
		{
			// A read-only view; the list is filled only during construction.
			return Collections.unmodifiableCollection(this.extensions);
		}

		// see A3Plugin#getInstance()

		public Object getInstance(String extensionID)
		{
			// An unknown extension ID yields null rather than an exception.
			final InstanceFactory factory = this.instanceFactories.get(extensionID);

			return factory != null ? factory.create() : null;
		}

		//--------------------------------------------------------------

		private void createExtensions()
		{
			addTransportTemplate();
			addA3GUIFactory();
			addEditableResourcePlugin();
			addDomainModelPhysicalItemPlugin();
			addNetworkModelPlugin();
			addMessageFormatter();
		}

		/**
		 * The editable resource template type and the domain model mapping both use this value, so
		 * they always equal the plug-in id.
		 */
		final String getTransportEditableResourceTemplateId()
		{
			return this.id;
		}

		private void addTransportTemplate()
		{
			final String id = createExtension(TransportTemplate.EXTENSION_POINT_ID);

			this.instanceFactories.put(id, new InstanceFactory()
			{
				@Override
				public Object create()
				{
					// Unlike the other factories, this returns the same shared template on every
					// call.
					return DynamicA3Plugin.this.transportTemplate;
				}
			});
		}

		private void addA3GUIFactory()
		{
			final String id = createExtension(A3GUIFactory.EXTENSION_POINT_ID);

			this.instanceFactories.put(id, new InstanceFactory()
			{
				@Override
				public Object create()
				{
					// The SPI is asked for its editor factory each time a GUI factory is created.
					return new DynamicA3GUIFactory(DynamicA3Plugin.this.id, DynamicA3Plugin.this.transportImpl.getEditorFactory());
				}
			});
		}

		private void addEditableResourcePlugin()
		{
			final String id = createExtension(EditableResourcePlugin.EXTENSION_POINT_ID);

			this.instanceFactories.put(id, new InstanceFactory()
			{
				@Override
				public Object create()
				{
					final String templateType = getTransportEditableResourceTemplateId();
					// The project is null here; create(Project) on the template makes
					// project-bound copies.
					final DynamicTransportEditableResourceTemplate transport = new DynamicTransportEditableResourceTemplate(null, templateType, DynamicA3Plugin.this.transportTemplate);

					return EditableResourcePlugin.createPluginTransport(transport, "spt");
				}
			});
		}

		private void addDomainModelPhysicalItemPlugin()
		{
			final String id = createExtension(DomainModelPhysicalItemPlugin.EXTENSION_POINT_ID);

			this.instanceFactories.put(id, new InstanceFactory()
			{
				@Override
				public Object create()
				{
					return DomainModelPhysicalItemPlugin.createSingleMapping(getTransportEditableResourceTemplateId(), "infrastructure_component_resource");
				}
			});
		}

		private void addNetworkModelPlugin()
		{
			final String id = createExtension(NetworkModelPlugin.EXTENSION_POINT_ID);

			this.instanceFactories.put(id, new InstanceFactory()
			{
				@Override
				public Object create()
				{
					return new NetworkModelPlugin(DynamicA3Plugin.this.id, new DynamicTransportPhysicalHostTranslator(DynamicA3Plugin.this.transportImpl));
				}
			});
		}

		private void addMessageFormatter()
		{
			String id = createExtension(MessageFormatter.EXTENSION_POINT_ID);

			this.instanceFactories.put(id, new InstanceFactory()
			{
				@Override
				public Object create()
				{
					return new AbstractMessageFormatter()
					{
						@Override
						public boolean isDynamic()
						{
							return true;
						}

						@Override
						public String getCompiledType()
						{
							// Matches the template's single compiled type, which is also the
							// plug-in id.
							return DynamicA3Plugin.this.id;
						}

						public String getDescription()
						{
							return DynamicA3Plugin.this.transportTemplate.getLogicalName() + " Formatter";
						}

						@Override
						public String getID()
						{
							return DynamicA3Plugin.this.id;
						}
					};
				}
			});
		}

		/**
		 * Example: the generated UID string followed by "com.talnoro.a3.a3core.TransportTemplate". The
		 * result is unique per plug-in instance and extension point class.
		 */
		private String createId(Class<?> extIdSuffix)
		{
			return this.generatedId + extIdSuffix.getName();
		}

		/**
		 * Each extension point may be added only once. A second call with the same class would add
		 * a second A3Extension, but the first factory for that ID would be replaced.
		 */
		private String createExtension(Class<?> extIdSuffix)
		{
			final String ret = createId(extIdSuffix);

			this.extensions.add(new A3Extension((Class) extIdSuffix, ret));

			return ret;
		}
	}

	interface InstanceFactory
	{
		Object create();
	}
}
