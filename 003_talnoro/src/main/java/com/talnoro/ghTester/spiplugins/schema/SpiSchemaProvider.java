/*
 * Turns configuration elements of the schema extension point into A3 plugin contributions. get()
 * wraps the elements present at call time in one extension item, and a registry listener wraps
 * each later batch of added extensions in another item that it hands to ServiceRegistry. When an
 * item's plugin instance is requested, addImplementations sorts the elements by element name into
 * schema types, schema providers, packaged schemas and user-contributable schemas. It then adds a
 * schema type plugin per type and, per provider, editable-resource, application-model,
 * domain-model and packaged schema source contributions. Each plugin instance keeps its own
 * extension list and id-to-instance map.
 */
package com.talnoro.ghTester.spiplugins.schema;

import com.talnoro.a3.plugins.A3Extension;
import com.talnoro.a3.plugins.A3Plugin;
import com.talnoro.a3.plugins.A3PluginExtensionItem;
import com.talnoro.a3.plugins.A3PluginExtensionItemProvider;
import com.talnoro.a3.plugins.ServiceRegistry;
import com.talnoro.ghTester.applicationmodel.ApplicationModelRoot;
import com.talnoro.ghTester.applicationmodel.extensions.ApplicationModelPlugin;
import com.talnoro.ghTester.domainmodel.extensions.DomainModelLogicalItemPlugin;
import com.talnoro.ghTester.editableresources.extensions.EditableResourcePlugin;
import com.talnoro.ghTester.schema.SchemaSourceDefinitionLocationRecognition;
import com.talnoro.ghTester.schema.gui.SchemaSourceDefinition;
import com.talnoro.schema.SchemaSource;
import com.talnoro.schema.SchemaType;
import com.talnoro.schema.SchemaTypeDescriptor;
import com.talnoro.schema.SchemaTypePlugin;
import com.talnoro.utils.EclipseUtils;
import com.talnoro.utils.GeneralUtils;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;
import com.ibm.rational.rit.spi.schema.uri.URISchemaProvider;

import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IRegistryEventListener;
import org.eclipse.core.runtime.Platform;

/** The schema provider reads the specification of schemas from the extension registry and
 * assembles the standard extensions for the platform from them. Extensions added to the
 * registry later are turned into further extension items and registered with the
 * service registry.
 */
public class SpiSchemaProvider implements A3PluginExtensionItemProvider {
	/** An A3 plugin holding the implementations derived from the SPI */
	private static class SpiSchemaA3Plugin extends A3Plugin {
		/**
		 * Counts plugin instances across the process; each constructor takes the next value as its
		 * identifier.
		 */
		private static int pluginCount = 0;
		
		private final int identifier;
		private Collection<A3Extension> extensions = new ArrayList<>();
		private int nextExtensionIndex = 0;
		private Map<String, Object> instances = new HashMap<>();
		
		private SpiSchemaA3Plugin() {
			// The read and increment happen under a lock on the class object so plugins built on
			// different threads do not take the same number.
			synchronized(getClass()) {
				identifier = pluginCount++;
			}
		}
		
		private <T> void add(Class<T> type, T instance) {
			// The id is the plugin number followed by the running index as text, e.g. plugin 3
			// adding its first instance gives "30"; the same id links the A3Extension to the
			// instance that getInstance returns.
			String id = String.valueOf(identifier) + String.valueOf(nextExtensionIndex++);
			extensions.add(new A3Extension(type, id));
			instances.put(id, instance);
		}
		
		@Override
		public String getDescription() {
			return "Schema SPI";
		}

		public Iterable<A3Extension> getExtensions() {
			return extensions;
		}
		
		/**
		 * Returns the object stored by add under this id, or null for an id this plugin never
		 * produced.
		 */
		public Object getInstance(String uniqueID) {
			return instances.get(uniqueID);
		}
		
		@Override
		public String getUniqueIdentifier() {
			// Appends the plugin number to the inherited identifier to tell plugins of this class
			// apart.
			return super.getUniqueIdentifier() + identifier;
		}
	}
	
	/** An instance of this class is created for a set of Schema SPI configuration
	 * elements. It is in turn an A3 contributing item.
	 */
	private static final class SpiSchemaA3PluginExtensionItem implements A3PluginExtensionItem {
		/**
		 * Captured when the item is created; every call to getPluginInstance builds a new plugin
		 * from these same elements.
		 */
		private final IConfigurationElement[] elements;
		SpiSchemaA3PluginExtensionItem(IConfigurationElement[] e) {
			elements = e;			
		}
		
		public String getName() {
			return "Schema SPI";
		}

		/**
		 * Each call creates a fresh plugin with a new number and fills it from the stored
		 * elements, so repeated calls yield separate plugins with separate ids.
		 */
		public A3Plugin getPluginInstance() throws CoreException {
			SpiSchemaA3Plugin spi = new SpiSchemaA3Plugin();
			addImplementations(spi, elements);
			return spi;
		}
		
	}

	private static final String ATTRIBUTE_NAME_SCHEMA_TYPE_REF = "type";
	private static final String ATTRIBUTE_NAME_SCHEMA_PROVIDER_REF = "provider";
	private static final String ATTRIBUTE_NAME_EDITOR_ID = "editorId";
	private static final String ATTRIBUTE_NAME_WIZARD_ID = "wizardId";
	private static final String ATTRIBUTE_NAME_IMPORTER_ID = "importerId";
	private static final String ATTRIBUTE_NAME_DESCRIPTION = "description";
	private static final String ATTRIBUTE_NAME_REFERENCED_SCHEMA_FILE_EXTENSION = "ext";
	private static final String ATTRIBUTE_NAME_ICON_PNG = "iconPng";
	private static final String ATTRIBUTE_NAME_NAME = "name";
	private static final String ATTRIBUTE_NAME_SCHEMA_BUILDER = "schemaBuilder";
	private static final String ATTRIBUTE_NAME_PACKAGED_SCHEMA_URI = "uri";
	/**
	 * Extension point whose current elements get() reads and whose later additions the registry
	 * listener watches.
	 */
	private static final String EXTENSION_POINT_ID_SCHEMA = "com.ibm.rational.rit.schema";
	private static final String ATTRIBUTE_NAME_CATEGORY= "category";

	/**
	 * Works in three passes: sort the elements into collections, add one schema type plugin per
	 * type, then add per-provider contributions that look up the descriptors built in the second
	 * pass, so the type pass must come first.
	 */
	private static void addImplementations(SpiSchemaA3Plugin spi, IConfigurationElement[] elements) {
		Multimap<String, IUserContributableSchema> userContributableSchemas = HashMultimap.create();
		Set<ISchemaType> schemaTypes = new HashSet<>();
		Map<String, ISchemaProvider> schemaProviders = new HashMap<>();
		Multimap<String,ISchema> schemas = HashMultimap.create();
		Map<String, SchemaTypeDescriptor> descriptors = new HashMap<>();
		// Providers are keyed by name, so a later provider with the same name replaces an earlier
		// one; schemas and user-contributable schemas are grouped by the provider name they
		// reference, and elements with any other name are ignored.
		for(IConfigurationElement extension : elements) {
			try {
				if("schemaType".equals(extension.getName())) {
					ISchemaType schemaTypeItem = createSchemaTypeItem(extension);
					schemaTypes.add(schemaTypeItem);
				}
				else if("schemaProvider".equals(extension.getName())) {	
					ISchemaProvider providerItem = createSchemaProviderItem(extension);
					schemaProviders.put(providerItem.name(), providerItem);
				}
				else if("schema".equals(extension.getName())) {
					ISchema schemaItem = createSchemaItem(extension);
					schemas.put(schemaItem.provider(), schemaItem);
				} else if ("userContributableSchema".equals(extension.getName())) {
					IUserContributableSchema ucs = createUserContributableSchemaItem(extension);					
					userContributableSchemas.put(ucs.provider(), ucs);
				}
			} catch(Throwable t) {
				t.printStackTrace();
			}
		}
		
		for(ISchemaType type : schemaTypes) {			
			String name = type.name();
			// A type keeps its own name as group id unless some user-contributable schema refers
			// to it; e.g. type "X" with a contributable schema of type "X" gets a null group id.
			String groupId = name;
			for (IUserContributableSchema ucs : userContributableSchemas.values()) {
				if (name.equals(ucs.type())) {
					groupId = null;
					break;
				}
			}	
			 
			// A missing category maps to Uncategorized; a given name is looked up in
			// SchemaCategory with null passed as the fallback.
			SchemaTypeDescriptor.SchemaCategory cat = type.category() == null ? SchemaTypeDescriptor.SchemaCategory.Uncategorized:
					GeneralUtils.getEnumForName(SchemaTypeDescriptor.SchemaCategory.class,  type.category(),null);
			SchemaTypeDescriptor descriptor = new SchemaTypeDescriptor(groupId,name, type.icon(), type.description(),cat);
			spi.add(SchemaTypePlugin.EXTENSION_POINT_ID, new SchemaTypePlugin(new SchemaType(type.name(), null), descriptor ,true, null));
			// Kept by type name so the provider pass can find the primary type of a
			// user-contributable schema.
			descriptors.put(type.name(), descriptor);
		}	
		
		for (ISchemaProvider provider : schemaProviders.values()) {
			try {
				// Creates the builder from the first uriHandler child; any failure here or later
				// for this provider is printed and the loop moves on to the next provider.
				URISchemaProvider uriSchemaProvider = provider.schemaBuilder();
					
				// Multimap.get gives an empty collection for a provider with no user-contributable
				// schema, in which case only packaged schema sources are added.
				Collection<IUserContributableSchema> supportingSchemaTypes = userContributableSchemas.get(provider.name());
				if (!
						supportingSchemaTypes.isEmpty()) {
					
					// Only the first contributable schema the multimap yields is used, and a
					// HashMultimap fixes no order; a type not declared as a schemaType gives a
					// null descriptor, so primary.getName() throws and this provider's
					// contributions stop there.
					IUserContributableSchema schema = supportingSchemaTypes.iterator().next();
					SchemaTypeDescriptor primary = descriptors.get(schema.type());						
	
					// fileExtensions() returns null when the uriHandler has no fileExtension
					// children, so the copy throws and the provider is skipped; otherwise the
					// first extension names the resource.
					List<String> fileExtensions = new ArrayList<>(provider.fileExtensions());
					
					// For a first extension "abc" the resource type is "schema_spi:abc" and the
					// resource extension "x-abc".
					String resourceType = new StringBuilder().append("schema_spi:").append(fileExtensions.get(0)).toString();
					String resourceExtension = new StringBuilder().append("x-").append(fileExtensions.get(0)).toString();
					
					// The one definition serves as the editable resource factory and its location
					// recognition, and its type feeds the application and domain model plugins, so
					// all three share one resource type.
					SchemaSourceDefinition resourceFactory = new SpiSchemaSourceDefinition(schema, resourceType,
									new SpiSchemaSourceFactory(new SchemaType(primary.getName(), null), fileExtensions, uriSchemaProvider, provider));
					spi.add(EditableResourcePlugin.EXTENSION_POINT_ID, 						
							EditableResourcePlugin.createPluginSchema(
									resourceFactory, primary, resourceExtension, new SchemaSourceDefinitionLocationRecognition(resourceFactory, fileExtensions)
									));
					
					spi.add(ApplicationModelPlugin.EXTENSION_POINT_ID, new ApplicationModelPlugin(
							resourceFactory.getType(), ApplicationModelRoot.LOGICAL));
					spi.add(DomainModelLogicalItemPlugin.EXTENSION_POINT_ID, new DomainModelLogicalItemPlugin(
							resourceFactory.getType()));
				}
				
				// Packaged schemas of the provider are numbered 0, 1, 2 and so on in the order the
				// multimap returns them, and that number is each source's order.
				int order = 0;
				for(ISchema schema : schemas.get(provider.name())) {				
					spi.add(SchemaSource.EXTENSION_POINT_ID, 
							new SpiPackagedSchemaSource(provider.name(),schema.name(),
									schema.uri(), uriSchemaProvider, order++, new SchemaType(schema.type(), null), schema.path()));
				}
			} catch(Throwable t) {
				t.printStackTrace();
			}
		}
	}

	 interface ISchemaType {		
		String name();
		String description();
		String icon();
		String category();
	 }
	 
	 interface  IUserContributableSchema {
             String type();
             String provider();
             String editorId();
             String wizardId();
             String importerId();
         }

	/**
	 * The name is read once; the builder and file extensions are read from the element on each
	 * call and need at least one uriHandler child, or the array index throws.
	 */
	private static ISchemaProvider createSchemaProviderItem(IConfigurationElement extension) {
		String name = extension.getAttribute(ATTRIBUTE_NAME_NAME);
		ISchemaProvider item = new ISchemaProvider() {
			@Override
			public String name() {
				return name;
			}
	
			@Override
			public URISchemaProvider schemaBuilder() throws CoreException {
				IConfigurationElement uriHandler = extension.getChildren("uriHandler")[0];
				return (URISchemaProvider)uriHandler.createExecutableExtension(ATTRIBUTE_NAME_SCHEMA_BUILDER);
			}
	
			@Override
			public Collection<String> fileExtensions() {
				IConfigurationElement uriHandler = extension.getChildren("uriHandler")[0];
				IConfigurationElement[] extensions = uriHandler.getChildren("fileExtension");
				// No fileExtension children gives null rather than an empty collection; each child
				// adds its ext attribute, which may itself be null.
				if(extensions.length > 0) {
					Collection<String> fileExtensions = new ArrayList<>();
					for(IConfigurationElement ext : extensions) {
						fileExtensions.add(ext.getAttribute(ATTRIBUTE_NAME_REFERENCED_SCHEMA_FILE_EXTENSION));
					}
					return fileExtensions;
				} 
				return null;
			}			
		};
		return item;
	}

	 interface ISchemaProvider {
		String name();
		URISchemaProvider schemaBuilder() throws CoreException;
		Collection<String> fileExtensions();
	 }

	 interface ISchema {
		 String name();
		 String type();
		 String provider();	
		 String path();
		 URI uri() throws URISyntaxException;
	}
	
	 /**
	  * Only the name is read up front; the other values are read on each call, provider() and
	  * uri() from the first source child, and uri() from that child's first uri child, resolved
	  * through toURI.
	  */
	 private static ISchema createSchemaItem(IConfigurationElement extension) {
		String name = extension.getAttribute(ATTRIBUTE_NAME_NAME);
		ISchema item = new ISchema() {
			@Override
			public String name() {
				return name;
			}
	
			@Override
			public String type() {
				return extension.getAttribute(ATTRIBUTE_NAME_SCHEMA_TYPE_REF);
			}
	
			@Override
			public String provider() {
				return extension.getChildren("source")[0].getAttribute(ATTRIBUTE_NAME_SCHEMA_PROVIDER_REF);
			}
			
			@Override
			public String path() {
				return extension.getAttribute("path");
			}
	
			@Override
			public URI uri() throws URISyntaxException {
				IConfigurationElement base = extension.getChildren("source")[0].getChildren(ATTRIBUTE_NAME_PACKAGED_SCHEMA_URI)[0];
				String uri = base.getAttribute(ATTRIBUTE_NAME_PACKAGED_SCHEMA_URI);
				return toURI(base, uri);		
			}	
		};
		return item;
	}
	
	private static ISchemaType createSchemaTypeItem(IConfigurationElement extension) {
		String name = extension.getAttribute(ATTRIBUTE_NAME_NAME);
		ISchemaType item = new ISchemaType() {
			@Override
			public String name() {
				return name;
			}
	
			@Override
			public String description() {
				return extension.getAttribute(ATTRIBUTE_NAME_DESCRIPTION);
			}
	
			@Override
			public String icon() {
				// The icon path is resolved within the declaring plugin's namespace and returned
				// as an external URL string, or null when findURL finds nothing.
				URL url = EclipseUtils.findURL(extension.getDeclaringExtension().getNamespaceIdentifier(), extension.getAttribute(ATTRIBUTE_NAME_ICON_PNG));
				return url != null ? url.toExternalForm() : null;
			}
			
			@Override
			public String category() {
				return extension.getAttribute(ATTRIBUTE_NAME_CATEGORY);
			}
			
			
		};
		return item;
	}
	
	private static IUserContributableSchema createUserContributableSchemaItem(IConfigurationElement extension) {
		// All attributes are read once when the item is created, whereas the other item factories
		// read some values from the element on each call.
		final String type = extension.getAttribute(ATTRIBUTE_NAME_SCHEMA_TYPE_REF);
		final String provider = extension.getAttribute(ATTRIBUTE_NAME_SCHEMA_PROVIDER_REF);
		final String editorId = extension.getAttribute(ATTRIBUTE_NAME_EDITOR_ID);
		final String wizardId = extension.getAttribute(ATTRIBUTE_NAME_WIZARD_ID);
		final String importerId = extension.getAttribute(ATTRIBUTE_NAME_IMPORTER_ID);
		
		IUserContributableSchema ucs = new IUserContributableSchema() {
			@Override
			public String type() {
				return type;
			}
			@Override
			public String provider() {
				return provider;

			}
			@Override
			public String editorId() {
				return editorId;
			}
			@Override
			public String wizardId() {
				return wizardId;
			}
			@Override
			public String importerId() {
				return importerId;
			}			
		};
		return ucs;
	}
	
	// The URI should be interpreted relative to the plugin definition in which the referencing
	// configuration element is located.
	private static URI toURI(IConfigurationElement configuration, String uri) throws URISyntaxException {
		// When findURL finds nothing the string is parsed as written, and a malformed string
		// raises URISyntaxException.
		URL url = EclipseUtils.findURL(configuration.getDeclaringExtension().getNamespaceIdentifier(), uri);
		if(url != null) {
			return url.toURI();
		}
		return new URI(uri);
	}
	
	public Collection<A3PluginExtensionItem> get() {
		// Only added extensions are handled; removals leave earlier registrations in place.
		IRegistryEventListener listener = new IRegistryEventListener() {
			public void removed(IExtensionPoint[] extensionPoints) {}
			public void removed(IExtension[] extensions) {}
			public void added(IExtensionPoint[] extensionPoints) {}
			
			// All configuration elements of one event go into a single item, so its types,
			// providers and schemas are matched only against each other, not against elements
			// registered earlier.
			public void added(IExtension[] extensions) {
					ArrayList<IConfigurationElement> elements = new ArrayList<>();
					for(IExtension extension : extensions) {
						IConfigurationElement[]configs = extension.getConfigurationElements();
						elements.addAll(Arrays.asList(configs));
					}
					IConfigurationElement[] configs = elements.toArray(new IConfigurationElement[elements.size()]);
					A3PluginExtensionItem item = new SpiSchemaA3PluginExtensionItem(configs);
					ServiceRegistry.registerExtensions(item);
			}
		};
		
		
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		// The listener is registered before the current elements are read, and each call to get()
		// adds another listener.
		registry.addListener(listener, EXTENSION_POINT_ID_SCHEMA);
		IConfigurationElement[] extensions = EclipseUtils.getConfigurationElementsFor(EXTENSION_POINT_ID_SCHEMA);		
		// Elements present now form a single item returned to the caller rather than registered by
		// this method.
		A3PluginExtensionItem result = new SpiSchemaA3PluginExtensionItem(extensions);
		return Collections.singleton(result);
	}
}
