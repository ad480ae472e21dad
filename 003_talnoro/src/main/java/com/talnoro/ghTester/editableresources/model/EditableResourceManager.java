/*
 * Keeps, in one enum singleton, a registry of editable resource types keyed by type id: factories,
 * display descriptors per context, file extensions, edit strategies, location recognisers and
 * legacy type aliases. Plug-ins reach it through a service listener registered in the constructor,
 * which feeds each EditableResourcePlugin to registerEditableResource. The static block then adds
 * descriptor-only entries for built-in component folders and for test action templates. Lookups
 * such as getFactory, getDescriptor and getClassOf read these shared maps. getClassOf and
 * getTemplateIDsOfGroup fill their caches on first use.
 */
package com.talnoro.ghTester.editableresources.model;

import com.talnoro.a3.plugins.ServiceReference;
import com.talnoro.a3.plugins.ServiceRegistry;
import com.talnoro.config.Config;
import com.talnoro.ghTester.component.editableresource.ComponentEditableResourceConstants;
import com.talnoro.ghTester.domainmodel.model.DomainModelManager;
import com.talnoro.ghTester.editableresources.extensions.EditableResourcePlugin;
import com.talnoro.ghTester.gui.ActionDefinitionTypeDescriptor;
import com.talnoro.ghTester.gui.EditStrategy;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.ResourceDeserialisationContext;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.synchronisation.model.SynchronisationSupportManager;
import com.talnoro.ghTester.tests.actions.extensions.TestActionTemplatePlugin;
import com.talnoro.utils.GeneralUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;

public enum EditableResourceManager {
	INSTANCE;

	public static EditableResourceManager getInstance() {
		return INSTANCE;
	}

	/**
	 * Descriptor for a built-in component folder type; it has no description and no group, so
	 * getTemplateIDsOfGroup never matches it for a non-null group name.
	 */
	private static class ComponentEditableResourceTypeDescriptor
			implements EditableResourceTypeDescriptor {

		private final String m_name, m_iconURL;
		private final String newText;

		public ComponentEditableResourceTypeDescriptor(final String name,
				final String newText, final String iconURL) {
			m_name = name;
			this.newText = newText;
			m_iconURL = iconURL;
		}

		@Override
		public String getDisplayDescription() {
			return null;
		}

		@Override
		public String getDisplayType() {
			return m_name;
		}

		@Override
		public String getDisplayTypeForTitle() {
			// The title form is the same text as the display type.
			return getDisplayType();
		}

		@Override
		public String getNewItemText() {
			return newText;
		}

		@Override
		public String getGroupName() {
			return null;
		}

		@Override
		public String getIconURL() {
			return m_iconURL;
		}
	}

	/**
	 * Instance field initialisers run before this body, so the maps already exist when the
	 * listener is registered and starts delivering plug-ins.
	 */
	EditableResourceManager() {

		ServiceRegistry.ServiceListener<EditableResourcePlugin> plugins = new ServiceRegistry.ServiceListener<EditableResourcePlugin>(
				EditableResourcePlugin.class) {
			@Override
			public void callback(
					final ServiceReference<EditableResourcePlugin> extensionPointServiceReference) {
				// A plug-in that fails to load is reported and skipped, so one broken extension
				// does not stop the others from registering.
				try {
					final EditableResourcePlugin extension = extensionPointServiceReference
							.getService();
					EditableResourceManager.this.registerEditableResource(
							extension);
				} catch (NoClassDefFoundError e) {
					GeneralUtils.handleException(
							"Plug-in unable to load EditableResourceTemplate extension for "
									+ extensionPointServiceReference
											.getUniqueIdentifier()
									+ " as missing JARs",
							e);
				} catch (Exception ex) {
					GeneralUtils.handleException("Unable to load the "
							+ extensionPointServiceReference
									.getUniqueIdentifier()
							+ " extension: " + ex.getMessage(), ex);
				}
			}
		};
		ServiceRegistry.registerServiceListener(plugins);
	}

	/**
	 * Factories keyed by current type id; a type registered only through
	 * registerEditableResourceDescriptor has no entry here.
	 */
	private final Map<String, EditableResourceFactory> m_factories = new HashMap<>();
	/**
	 * Parallel to m_descriptorContexts: the descriptor at index i is the one for the context at
	 * the same index of that type.
	 */
	private final Map<String, EditableResourceTypeDescriptor[]> m_descriptors = new HashMap<>();
	private final Map<String, String[]> m_descriptorContexts = new HashMap<>();
	private final Map<String, String> m_typeToExtension = new HashMap<>();
	/**
	 * Every file extension claimed so far, used to reject a second type that claims the same one.
	 */
	private final Set<String> m_fileAssociations = new HashSet<>();
	private final Map<String, EditStrategy> m_editStrategy = new HashMap<>();
	/**
	 * Types whose plug-in reported isConfigRequired; a list, so a type registered twice appears
	 * twice, which contains() ignores.
	 */
	private final List<String> m_configRequiredTypes = new ArrayList<>();
	private final Map<String, EditableResourceLocationRecognition> m_recognitionTypes = new HashMap<>();
	private final Map<String, Collection<String>> m_groupsToTypes = new HashMap<>();
	/**
	 * Cache of the runtime class each factory produces, filled lazily by getClassOf.
	 */
	private final Map<String, Class<?>> m_implClass = new HashMap<>();
	/**
	 * Maps an old type name to the current type id so getFactory can still resolve resources saved
	 * under the old name.
	 */
	private final Map<String, String> m_legacyTypes = new HashMap<>();

	// built-in component descriptors and descriptors for test action templates
	static {
		// The enum constant is fully constructed before the static block runs, so the
		// constructor's listener is already in place when these descriptors are added.
		final EditableResourceManager instance = INSTANCE;
		instance.registerEditableResourceDescriptor("performance",
				new ComponentEditableResourceTypeDescriptor(
						ComponentEditableResourceConstants.PERFORMANCE_VIRTUAL_TEMPLATE_NAME,
						ComponentEditableResourceConstants.PERFORMANCE_VIRTUAL_TEMPLATE_NEW_TEXT,
						"com/talnoro/ghTester/images/performancetestfolder.png"));
		instance.registerEditableResourceDescriptor("requirements",
				new ComponentEditableResourceTypeDescriptor(
						ComponentEditableResourceConstants.REQUIREMENTS_VIRTUAL_TEMPLATE_NAME,
						ComponentEditableResourceConstants.REQUIREMENTS_VIRTUAL_TEMPLATE_NEW_TEXT,
						"com/talnoro/ghTester/images/connectionprofile.gif"));
		instance.registerEditableResourceDescriptor("trigger",
				new ComponentEditableResourceTypeDescriptor(
						ComponentEditableResourceConstants.TRIGGER_VIRTUAL_TEMPLATE_NAME,
						ComponentEditableResourceConstants.TRIGGER_VIRTUAL_TEMPLATE_NEW_TEXT,
						"com/talnoro/ghTester/images/virtualtriggers.gif"));
		instance.registerEditableResourceDescriptor("root",
				new ComponentEditableResourceTypeDescriptor(
						ComponentEditableResourceConstants.ROOT_TEMPLATE_NAME,
						ComponentEditableResourceConstants.ROOT_TEMPLATE_NEW_TEXT,
						"com/talnoro/ghTester/images/newfolder.gif"));
		instance.registerEditableResourceDescriptor("stub",
				new ComponentEditableResourceTypeDescriptor(
						ComponentEditableResourceConstants.STUB_VIRTUAL_TEMPLATE_NAME,
						ComponentEditableResourceConstants.STUB_VIRTUAL_TEMPLATE_NEW_TEXT,
						"com/talnoro/ghTester/images/stubfolder.png"));
		instance.registerEditableResourceDescriptor("suite",
				new ComponentEditableResourceTypeDescriptor(
						ComponentEditableResourceConstants.SUITE_VIRTUAL_TEMPLATE_NAME,
						ComponentEditableResourceConstants.SUITE_VIRTUAL_TEMPLATE_NEW_TEXT,
						"com/talnoro/ghTester/images/testsuitefolder.png"));
		instance.registerEditableResourceDescriptor("template",
				new ComponentEditableResourceTypeDescriptor(
						ComponentEditableResourceConstants.TEMPLATE_VIRTUAL_TEMPLATE_NAME,
						ComponentEditableResourceConstants.TEMPLATE_VIRTUAL_TEMPLATE_NEW_TEXT,
						"com/talnoro/ghTester/images/testtemplatefolder.png"));
		instance.registerEditableResourceDescriptor("testdata",
				new ComponentEditableResourceTypeDescriptor(
						ComponentEditableResourceConstants.TEST_DATA_VIRTUAL_TEMPLATE_NAME,
						ComponentEditableResourceConstants.TEST_DATA_VIRTUAL_TEMPLATE_NEW_TEXT,
						"com/talnoro/ghTester/images/testdatafolder.png"));
		instance.registerEditableResourceDescriptor("test",
				new ComponentEditableResourceTypeDescriptor(
						ComponentEditableResourceConstants.TEST_VIRTUAL_TEMPLATE_NAME,
						ComponentEditableResourceConstants.TEST_VIRTUAL_TEMPLATE_NEW_TEXT,
						"com/talnoro/ghTester/images/testfolder.png"));

		// Each test action template gets a descriptor keyed by its own type, but no factory, so it
		// will not appear in getEditableResourceTemplateTypes.
		for (ServiceReference<TestActionTemplatePlugin> extensionPointServiceReference : ServiceRegistry
				.getServiceReferences(TestActionTemplatePlugin.EXTENSION_POINT_ID)) {
			try {
				final TestActionTemplatePlugin extension = extensionPointServiceReference
						.getService();
				instance.registerEditableResourceDescriptor(
						extension.getActionTemplate().getType(),
						new ActionDefinitionTypeDescriptor(extension.getActionTemplate()));
			} catch (NoClassDefFoundError e) {
				Logger.getLogger(EditableResourceManager.class.getName()).log(
						Level.INFO,
						"Plug-in unable to load External Resource extension for "
								+ extensionPointServiceReference
										.getUniqueIdentifier()
								+ " as missing JARs");
			} catch (Exception ex) {
				Logger.getLogger(EditableResourceManager.class.getName()).log(
						Level.INFO,
						"Unable to load the "
								+ extensionPointServiceReference
										.getUniqueIdentifier()
								+ " extension: " + ex.getMessage());
			}
		}
	}

	/**
	 * Copies every piece the plug-in supplies into the matching map under the factory's type id. A
	 * later plug-in with the same type id replaces the earlier entries.
	 */
	private void registerEditableResource(EditableResourcePlugin extension) {
		EditableResourceFactory resourceFactory = extension
				.getResourceTemplate();
		String[] descriptorContexts = extension.getDescriptorContexts();
		EditableResourceTypeDescriptor[] descriptors = extension
				.getDescriptors();
		EditableResourceLocationRecognition editableResourceConfigRecognition = extension
				.getRecognition();
		String fileAssociation = extension.getFileAssociation();
		EditStrategy editStrategy = extension.getEditStrategy();
		boolean configRequired = extension.isConfigRequired();

		String resourceType = resourceFactory.getType();

		// Legacy names are mapped before the factory is stored; if two plug-ins claim one legacy
		// name, the last one wins.
		for(String legacyType : extension.getLegacyTypeNames()) {
			m_legacyTypes.put(legacyType, resourceType);
		}

		m_factories.put(resourceType, resourceFactory);
		m_descriptorContexts.put(resourceType, descriptorContexts);
		m_descriptors.put(resourceType, descriptors);

		if (StringUtils.isNotBlank(fileAssociation)) {
			// Ensure the file association is not already registered.
			if (m_fileAssociations.add(fileAssociation) == false) {
				// This call comes before the put below, so m_typeToExtension still names only the
				// type that already owns the extension, and the scan in registrationError finds
				// that owner.
				registrationError(resourceType, fileAssociation);
			}

			m_typeToExtension.put(resourceType, fileAssociation);
		}

		// Self-binding types are also recorded in DomainModelManager, which makes getEditStrategy
		// return LOGICAL_VIEW for them whatever strategy is stored here.
		if (extension.isSelfBinding()) {
			DomainModelManager.INSTANCE.registerSelfBinding(resourceType);
		}

		if (configRequired) {
			m_configRequiredTypes.add(resourceType);
		}

		if (editableResourceConfigRecognition != null) {
			m_recognitionTypes.put(resourceType,
					editableResourceConfigRecognition);
		}

		// Stored even when the plug-in returns null, in which case getEditStrategy returns null
		// for non-self-binding types.
		m_editStrategy.put(resourceType, editStrategy);
	}

	/**
	 * Looks for the type that already holds the extension, logs both type names at SEVERE level
	 * and ends the JVM with exit status 50.
	 */
	private void registrationError(String newType, String fileAssociation) {
		for (final Map.Entry<String, String> e : m_typeToExtension
				.entrySet()) {
			if (e.getValue().equals(fileAssociation)) {
				final StringBuilder sb = new StringBuilder();
				sb.append("Fatal Error: Failed to register extension [");
				sb.append(fileAssociation);
				sb.append("] for [");
				sb.append(newType);
				sb.append("] already registered for [");
				sb.append(e.getKey());
				sb.append("]");

				Logger.getLogger(EditableResourceFactory.class.getName())
						.log(Level.SEVERE, sb.toString());
				System.exit(50);
			}
		}
	}

	/**
	 * Registers a descriptor for a resource type under the default context
	 * only, without registering a factory for it.
	 *
	 * @param resourceType
	 *            An arbitrary, well known resource type name.
	 * @param editableResourceDescriptor
	 *            A descriptor of this editable resource type which will be
	 *            displayed in the UI.
	 */
	public void registerEditableResourceDescriptor(String resourceType,
			EditableResourceTypeDescriptor editableResourceDescriptor) {

		// Replaces any contexts and descriptors already stored for the type with a single
		// default-context entry.
		m_descriptorContexts.put(resourceType, new String [] { EditableResourceConstants.DEFAULT_CONTEXT });
		m_descriptors.put(resourceType, new EditableResourceTypeDescriptor[] { editableResourceDescriptor });
	}

	public EditStrategy getEditStrategy(String resourceType) {
		if (DomainModelManager.INSTANCE.isSelfBinding(resourceType)) {
			return EditStrategy.LOGICAL_VIEW;
		}

		return m_editStrategy.get(resourceType);
	}

	/**
	 * Tries the current id first, then the legacy alias. An unknown name makes m_legacyTypes
	 * return null, and HashMap.get(null) then returns null as well.
	 */
	public EditableResourceFactory getFactory(String resourceType) {
		EditableResourceFactory factory = m_factories.get(resourceType);
		if(factory != null) {
			return factory;
		}

		return m_factories.get(m_legacyTypes.get(resourceType));
	}

	public Collection<EditableResourceFactory> getFactories() {
		return GeneralUtils.unmodifiable(m_factories.values());
	}

	public EditableResourceTypeDescriptor getDescriptor(String resourceType) {
		return getDescriptor(resourceType, EditableResourceConstants.DEFAULT_CONTEXT);
	}

	/**
	 * Returns null when the type has no contexts, or when the chosen index falls outside the
	 * descriptor array because the two arrays differ in length.
	 */
	public EditableResourceTypeDescriptor getDescriptor(String resourceType,
			String context) {
		String[] editableResourceDescriptors = m_descriptorContexts
				.get(resourceType);

		// be defensive!
		if (editableResourceDescriptors == null) {
			return null;
		}

		int contextEntry = getClosestApplicableContextIndex(
				editableResourceDescriptors, context);

		EditableResourceTypeDescriptor[] editableResourceTypeDescriptors = m_descriptors
				.get(resourceType);

		if (editableResourceTypeDescriptors != null && contextEntry < editableResourceTypeDescriptors.length) {
			return editableResourceTypeDescriptors[contextEntry];
		}

		return null;
	}

	@SuppressWarnings("deprecation")
	@Deprecated
	public String findResourceTypeForIconURL(final String lastKnownIconPath) {
		if (lastKnownIconPath == null) {
			return null;
		}

		// HashMap iteration order is not fixed, so if several types share an icon URL, which type
		// is returned is not defined.
		for (Map.Entry<String, EditableResourceTypeDescriptor[]> entry : m_descriptors
				.entrySet()) {

			for (EditableResourceTypeDescriptor desc : entry.getValue()) {
				final String iconURL = desc.getIconURL();

				if (lastKnownIconPath.equals(iconURL)) {
					return entry.getKey();
				}
			}

		}

		// fallback for the legacy test icon
		if ("com/talnoro/ghTester/images/testsmall.gif".equals(lastKnownIconPath)) {
			return "test_resource";
		}

		return null;
	}

	/**
	 * Exact match returns at once; otherwise the last default-context index seen is kept; with
	 * neither, index 0. Example: contexts {"a", "default.descriptor", "b"} give 2 for target "b",
	 * 1 for target "c".
	 */
	private static int getClosestApplicableContextIndex(
			String[] descriptorContexts, final String targetContext) {
		int index = 0;

		// exact match wins, otherwise fall back to the default context.
		for (int i = 0; i < descriptorContexts.length; i++) {
			String descriptorContext = descriptorContexts[i];
			if (descriptorContext.equals(targetContext)) {
				return i;
			} else if (descriptorContext.equals(EditableResourceConstants.DEFAULT_CONTEXT)) {
				// store the best match so far
				index = i;
			}
		}

		return index;
	}

	public String getEditableResourceFileExtension(String resourceType) {
		return m_typeToExtension.get(resourceType);
	}

	/** @return the type of the resources saved with the file extension, or null */
	public String getResourceTypeForFileExtension(String fileExtension) {
		// Linear scan over all types. Registration refuses a duplicate extension, so at most one
		// type can match.
		for (final Map.Entry<String, String> e : m_typeToExtension.entrySet()) {
			if (e.getValue().equals(fileExtension)) {
				return e.getKey();
			}
		}
		return null;
	}

	/**
	 * Checks the set of claimed extensions directly instead of scanning the type map.
	 */
	public boolean isFileExtensionOfEditableResource(String fileExtension) {
		return m_fileAssociations.contains(fileExtension);
	}

	/**
	 * A read-only view over the live key set, so types registered later show up in it.
	 */
	public Collection<String> getEditableResourceTemplateTypes() {
		return Collections.unmodifiableCollection(m_factories.keySet());
	}

	/**
	 * Returns a collection of resource types that support the wizard view.
	 */
	public Collection<String> getTypesSupportingWizard() {
		// Wizard support is taken to mean support for synchronisation, as reported by
		// SynchronisationSupportManager.
		return SynchronisationSupportManager.INSTANCE
				.getAllEditableResourceTypesSupportingSynchronisation();
	}

	/**
	 * Utility to determine if a given resource type will support the wizard
	 * view.
	 *
	 * @param resourceType
	 *            the resourceType identifier
	 * @return true if the specified resourceType is one of those returned by
	 *         getTypesSupportingWizard.
	 */
	public boolean isTypeSupportingWizard(String resourceType) {
		return getTypesSupportingWizard().contains(resourceType);
	}

	public boolean isConfigRequired(String resourceType) {
		return m_configRequiredTypes.contains(resourceType);
	}

	/**
	 * Only types whose plug-in supplied a non-null recogniser are listed.
	 */
	public Iterable<String> getRecognitionTypes() {
		return m_recognitionTypes.keySet();
	}

	public EditableResourceLocationRecognition getConfigRecogniser(
			String resourceType) {
		return m_recognitionTypes.get(resourceType);
	}

	/**
	 * Works out the class by building a throwaway resource with a null project, so each factory's
	 * create(Project) must accept null. A type with no factory stores null, which is looked up
	 * again on the next call.
	 */
	public Class<?> getClassOf(String resourceType) {
		synchronized (m_implClass) {
			Class<?> clazz = m_implClass.get(resourceType);
			if (clazz == null) {
				EditableResourceFactory factory = getFactory(resourceType);
				if (factory != null) {
					// Resolved through getFactory, so a legacy type name yields the class of its
					// current type.
					clazz = factory.create(null).getClass();
				}
				m_implClass.put(resourceType, clazz);
			}
			return clazz;
		}
	}

	/**
	 * The type is read from the config's "type" key. If no factory is found, getFactory returns
	 * null and this call throws NullPointerException, so the type must be registered.
	 */
	public EditableResource create(Project project, Config config,
			ResourceDeserialisationContext context) {
		final String type = config.getString(EditableResourceConstants.TYPE);
		return getFactory(type).create(project, config, context);
	}

	/**
	 * @param groupName
	 *            the name of the group
	 * @return the IDs of the resource types that have the specified group name.
	 */
	public Collection<String> getTemplateIDsOfGroup(final String groupName) {
		// A group's list is built once and cached as a read-only view. The list is filled after
		// the view is stored but inside the same lock, so no other caller sees it half-filled.
		synchronized (m_groupsToTypes) {
			Collection<String> types = m_groupsToTypes.get(groupName);
			if (types == null) {
				types = new ArrayList<>();
				m_groupsToTypes.put(groupName,
						Collections.unmodifiableCollection(types));

				// Only types with factories are candidates, and only their default-context
				// descriptor is compared. ObjectUtils.equals treats two nulls as equal.
				for (String type : getEditableResourceTemplateTypes()) {
					EditableResourceTypeDescriptor descriptor = getDescriptor(
							type, EditableResourceConstants.DEFAULT_CONTEXT);
					if (descriptor != null && ObjectUtils.equals(
							descriptor.getGroupName(), groupName)) {
						types.add(type);
					}
				}
			}

			return types;
		}
	}

	/**
	 * getClassOf is called for every factory type, so the first call creates one instance of each
	 * type to find its class.
	 */
	public Set<String> getResourceTypesAssignableFrom(Class<?> clazz) {
		Set<String> resourceTypes = new HashSet<>();

		for (String resourceType : getEditableResourceTemplateTypes()) {
			// Using isAssignableFrom on the given class keeps types whose implementation is that
			// class or any subclass of it.
			if (clazz.isAssignableFrom(getClassOf(resourceType))) {
				resourceTypes.add(resourceType);
			}
		}

		return Collections.unmodifiableSet(resourceTypes);
	}
}
