/*
 * Keeps, for each resource ID, a map of string properties that other code reads without loading
 * the resource itself. The stored values include the self-describing text, the template type, and
 * values specific to the type, such as operation transport IDs and schemas, agent host and port,
 * probe parent, monitorable flag and icon path. As a model listener it rebuilds a resource's whole
 * entry on add, rename, change or move events and drops it on remove. On a miss, getProperty loads
 * the resource from the model, extracts its properties and caches them. Extraction takes a light
 * meta resource for ID and type, plus a provider that it asks for the full resource only in
 * branches that need it.
 */
package com.talnoro.ghTester.editableresources.registry;

import com.talnoro.ghTester.applicationmodel.ApplicationModelEvent;
import com.talnoro.ghTester.applicationmodel.ApplicationModelException;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.applicationmodel.IApplicationModelListener;
import com.talnoro.ghTester.architectureschool.model.InfrastructureComponentDefinition;
import com.talnoro.ghTester.architectureschool.model.Monitorable;
import com.talnoro.ghTester.component.model.AbstractTestableDefinition;
import com.talnoro.ghTester.component.model.MEPType;
import com.talnoro.ghTester.editableresources.meta.MetaEditableResource;
import com.talnoro.ghTester.editableresources.model.EditableResourceManager;
import com.talnoro.ghTester.editableresources.model.EditableResourceTypeDescriptor;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.EditableResourceDescriptor;
import com.talnoro.ghTester.gui.ResourceDeserialisationContext;
import com.talnoro.ghTester.gui.TestSuiteResource;
import com.talnoro.ghTester.gui.resultpublisher.centrasite.CertificationSuiteRegistry;
import com.talnoro.ghTester.performance.agent.AgentDefinition;
import com.talnoro.ghTester.probe.model.ProbeResource;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.lang.Provider;
import com.talnoro.utils.GeneralUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang.StringUtils;

public class EditableResourcePropertyCache implements IApplicationModelListener {

    /**
     * These constants are the attribute names under which values sit in each resource's property
     * map, and the keys that callers pass to getProperty.
     */
    public static final String PHYSICAL_INFRASTRUCTURE_TYPE_PROPERTY = "physicalInfrastructureType";
	public static final String OPERATION_COLOR_PROPERTY     = "opColor";
	public static final String TESTABLE_CONCATENATED_DEPENDENCIES = "dependencies";

	/**
	 * Dep mappings, if present.
	 */
	public static final String OPERATION_INVOKE_TRANSPORT_ID = "invoke";
	/**
	 * Which transport keys an operation gets depends on its MEP; see fetchSpecificProperties.
	 */
	public static final String OPERATION_REPLY_TRANSPORT_ID  = "reply";
	public static final String OPERATION_STUB_TRANSPORT_ID   = "stub";

	public static final String OPERATION_INPUT_SCHEMA = "inputSchema";
	public static final String OPERATION_OUTPUT_SCHEMA = "outputSchema";

	public static final String OPERATION_MEP = "mep";
	
	public static final String PROBE_PARENT_ID_PROPERTY = "probeParentID";

	public static final String AGENT_HOST_PROPERTY = "agenthost";
	public static final String AGENT_PORT_PROPERTY = "agentport";
	
	/**
	 * The value matches the "iconPath" literal that EditableResourceManagerUtils.getIconPath
	 * reads, so changing it breaks custom icon lookup.
	 */
	public static final String ICON_PATH = "iconPath";

	public static final String MONITORABLE = "mon";

	public static final String TEMPLATE_TYPE_PROPERTY = "template_type";
	
	/**
	 * Resource ID to its property map. Each entry is replaced whole by extractProperties, never
	 * merged.
	 */
	private final Map<String, Map<String, String>> m_idToProperties = new HashMap<>();
	private final IApplicationModel m_model;

	public EditableResourcePropertyCache(IApplicationModel applicationModel, Project project) {
		m_model = applicationModel;
	}

	/**
	 * The meta context gives the light resource used for ID and type. The provider loads the full
	 * resource with the default context. If extraction throws, the put never happens and the
	 * earlier entry for that ID stays.
	 */
	private void storeItemChanged(ApplicationModelEvent event) {
		try {
			EditableResource resource = event.getEditableResource(ResourceDeserialisationContext.createMetaContext());
			extractProperties(
				resource, getClassOf(resource), event.getEditableResourceProvider(ResourceDeserialisationContext.createDefaultContext()), event.getItem().getName());
		} catch (Exception e) {
			 //can't load the operation, should something be done to warn?
			e.printStackTrace();
		}
	}

	private void storeItemRemoved(ApplicationModelEvent event) {
		// The entry is removed by the event item's ID. This assumes it equals the resource ID used
		// as the key when the entry was stored.
		m_idToProperties.remove(event.getItem().getID());
	}

	private Class<?> getClassOf(EditableResource resource) {
		return EditableResourceManager.getInstance().getClassOf(resource.getType());
	}

	private Map<String, String> extractProperties(final EditableResource resource,
			Class<?> clazz, Provider<EditableResource> fullResource,
			String name) throws ApplicationModelException {
		// A null resource caches nothing and returns null.
		if(resource == null) {
			return null;
		}

		Map<String, String> props = new HashMap<>();

		// In a very specific case only do we just use descriptor to determine self describing.  Other descriptors can not be applied at MetaEditableResource level.  
		String selfDescribing = null;
		// A meta resource's own "selfDescribing" attribute wins. When it is absent (null), the
		// text comes from the class: the full resource's display description for descriptor types,
		// or otherwise the item name.
		if (resource instanceof MetaEditableResource) {
			selfDescribing = getSelfDescribingDescription((MetaEditableResource) resource);
		}
		if (selfDescribing == null) {
			selfDescribing = getSelfDescribingDescription(clazz, fullResource, name);
		}
		props.put("selfDescribing", selfDescribing);

		props.put(TEMPLATE_TYPE_PROPERTY, resource.getType());

		fetchSpecificProperties(clazz, resource, fullResource, props);

		// The entry is stored only after every property has been gathered, so an exception
		// part-way leaves the map unchanged.
		m_idToProperties.put(resource.getID(), props);

		return props;
	}

	private String getSelfDescribingDescription(MetaEditableResource resource) {
		return resource.getAttribute("selfDescribing");
	}

	private String getSelfDescribingDescription(Class<?> clazz,
			Provider<EditableResource> fullResource, String name) {
		String description = null;
		if (EditableResourceDescriptor.class.isAssignableFrom(clazz)) {
			description = ((EditableResourceDescriptor) fullResource.get()).getDisplayDescription();
		} else {
			//fall back to name (for instance mappings that do not provide a display description).
			description = name;
		}
		return description;
	}

	private void fetchSpecificProperties(Class<?> clazz,
			EditableResource resource,
			Provider<EditableResource> fullResource,
			Map<String, String> props) {


		// The type branches are exclusive: only the first class that matches adds its properties.
		// The Monitorable flag and the icon path are checked for every class.
		if(InfrastructureComponentDefinition.class.isAssignableFrom(clazz)){

			InfrastructureComponentDefinition env = (InfrastructureComponentDefinition)fullResource.get();
			props.put(PHYSICAL_INFRASTRUCTURE_TYPE_PROPERTY, env.getPhysicalInfrastructureType());
		}
		else if(AbstractTestableDefinition.class.isAssignableFrom(clazz)){
			AbstractTestableDefinition opDefinition = (AbstractTestableDefinition)fullResource.get();
			MEPType mep = opDefinition.getProperties().getMEPType();

			//Store operation details that are required to determine mappings
			props.put(EditableResourcePropertyCache.OPERATION_COLOR_PROPERTY, opDefinition.getColorString());
			props.put(EditableResourcePropertyCache.TESTABLE_CONCATENATED_DEPENDENCIES, GeneralUtils.concatStringCollection(opDefinition.getDependencies().immutable()));
			
			// Worked through by MEP: OUT_ONLY stores only reply, taken from test endpoint 0.
			// IN_ONLY stores invoke and stub from endpoint 0 and no reply. Any other MEP stores
			// invoke and stub from endpoint 0 and reply from test endpoint 1.
			if (!MEPType.OUT_ONLY.equals(mep)) {
				props.put(EditableResourcePropertyCache.OPERATION_INVOKE_TRANSPORT_ID, opDefinition.getProperties().getTestEndpointGetter(0).getTransportID());
				props.put(EditableResourcePropertyCache.OPERATION_STUB_TRANSPORT_ID, opDefinition.getProperties().getStubEndpointGetter(0).getTransportID());
			}
			
			if (MEPType.OUT_ONLY.equals(mep)) {
				props.put(EditableResourcePropertyCache.OPERATION_REPLY_TRANSPORT_ID, opDefinition.getProperties().getTestEndpointGetter(0).getTransportID());
			} else if (!MEPType.IN_ONLY.equals(mep)) {
				props.put(EditableResourcePropertyCache.OPERATION_REPLY_TRANSPORT_ID, opDefinition.getProperties().getTestEndpointGetter(1).getTransportID());
			}
			
			// Both payload schemas are stored whatever the MEP is.
			props.put(EditableResourcePropertyCache.OPERATION_INPUT_SCHEMA, opDefinition.getProperties().getPayload(0).getSchema());
			props.put(EditableResourcePropertyCache.OPERATION_OUTPUT_SCHEMA, opDefinition.getProperties().getPayload(1).getSchema());

			// The MEP is stored as its enum constant name, for example "OUT_ONLY".
			props.put(EditableResourcePropertyCache.OPERATION_MEP, mep.name());

		}
		else if(ProbeResource.class.isAssignableFrom(clazz)){
			ProbeResource probeResource = (ProbeResource)fullResource.get();
			props.put(PROBE_PARENT_ID_PROPERTY , probeResource.getPhysicalResourceID());
		}
		else if (AgentDefinition.class.isAssignableFrom(clazz)) {
			AgentDefinition agentDefinition = (AgentDefinition) fullResource.get();
			props.put(AGENT_HOST_PROPERTY, agentDefinition.getProperties().getHost());
			props.put(AGENT_PORT_PROPERTY, agentDefinition.getProperties().getPort());
		}

		if(Monitorable.class.isAssignableFrom(clazz)){
			// The flag's stored value is the string "true".
			props.put(MONITORABLE, String.valueOf(Boolean.TRUE));
		}

		String iconPath =  determineIconPath(clazz, fullResource, resource.getType());

		// With no icon path the key is left out, so EditableResourceManagerUtils.getIconPath falls
		// through to the default icons.
		if(!StringUtils.isEmpty(iconPath)){
			props.put(ICON_PATH, iconPath);
		}
		
	}

	private String determineIconPath(Class<?> clazz, Provider<EditableResource> fullResource, String type) {
		String iconPath;
		// Test suite icons go by priority: certification and publishing, then certification alone,
		// then publishing alone. A suite that is neither falls through to the infrastructure
		// check.
		if(TestSuiteResource.class.isAssignableFrom(clazz)){
			TestSuiteResource tsr = (TestSuiteResource)fullResource.get();
			if(tsr != null){

				boolean isCertSet = CertificationSuiteRegistry.isCertificationSuite(tsr);
				if(isCertSet && tsr.isPublishingResource()){
					iconPath = "com/talnoro/ghTester/images/gov_certpub_icon.png";

					return iconPath;

				}
				if(isCertSet){
					iconPath = "com/talnoro/ghTester/images/certified_settings.png";
					return iconPath;
				}
				if(tsr.isPublishingResource()){
					iconPath = "com/talnoro/ghTester/images/gov_ues_icon.png";
					return iconPath;

				}
			}

		}

		// An infrastructure component takes the icon of its physical infrastructure type's
		// descriptor rather than that of its own type.
		if("infrastructure_component_resource".equals(type)){
			InfrastructureComponentDefinition value = (InfrastructureComponentDefinition) fullResource.get();
			if (value != null){
				String physicalType = value.getPhysicalInfrastructureType();
				EditableResourceManager manager = EditableResourceManager.INSTANCE;
				EditableResourceTypeDescriptor descriptor = manager.getDescriptor(physicalType);
				if (descriptor != null){
					iconPath = descriptor.getIconURL();
					return iconPath;
				}
			}
		}

		return null;
	}

	public String getProperty(String id, String attribute) {
		if(id == null) {
			return null;
		}

		// On a miss the resource is loaded with the default context. If loading throws, the error
		// is logged and null is returned with nothing cached.
		Map<String, String> props = m_idToProperties.get(id);
		if(props == null ) {
			try {
				props = extractPropertiesFromResource(m_model.getEditableResource(id, ResourceDeserialisationContext.createDefaultContext()));
			} catch (ApplicationModelException e) {
				Logger.getLogger(EditableResourcePropertyCache.class.getName()).log(Level.SEVERE, null, e);
			}

			// An empty map from extractPropertiesFromResource is not stored. The lookup gives
			// null, and the next call for that ID misses and loads again.
			if(props == null) {
				return null;
			}
		}

		return props.get(attribute);
	}

	private Map<String, String> extractPropertiesFromResource(final EditableResource editableResource) throws ApplicationModelException {
		if(editableResource == null) {
			return Collections.emptyMap();
		}

		// The item supplies the name used as the fallback self-describing text. Without an item
		// nothing is extracted or cached.
		IApplicationItem item = m_model.getItem(editableResource.getID());
		if(item == null) {
			return Collections.emptyMap();
		}

		Logger.getLogger(EditableResourcePropertyCache.class.getName()).log(Level.FINE, editableResource.getID() + " was not previously cached");
		// Here the class is the loaded resource's runtime class, not the one the manager gives for
		// its type. The provider just hands back the resource already loaded.
		return extractProperties(editableResource, editableResource.getClass(),
				new Provider<EditableResource>() {
					@Override
					public EditableResource get() {
						return editableResource;
					}
		}, item.getName());
	}

	@Override
	public void applicationItemEvent(ApplicationModelEvent event) {
		// Add, rename, change and move all rebuild the entry. Other event types are ignored.
		switch (event.getType()) {
		case ITEM_ADDED:
		case ITEM_RENAMED:
		case ITEM_CHANGED:
		case ITEM_MOVED:
			storeItemChanged(event);
			break;
		case ITEM_REMOVED:
			storeItemRemoved(event);
			break;
		}
	}
}
