package com.talnoro.ghTester.utils;

import com.talnoro.a3.a3core.Transport;
import com.talnoro.a3.a3core.TransportTemplate;
import com.talnoro.a3.a3core.TransportTemplate.TransportMapperUtils;
import com.talnoro.a3.a3utils.TransportManager;
import com.talnoro.ghTester.domainmodel.utils.DomainModelUtils;
import com.talnoro.ghTester.domainmodel.utils.LogicalComponentUtils;
import com.talnoro.ghTester.editableresources.model.EditableResourceFactory;
import com.talnoro.ghTester.editableresources.model.EditableResourceManager;
import com.talnoro.ghTester.editableresources.model.EditableResourceManagerUtils;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.TransportDefinition;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.management.Manager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Static lookups that resolve a transport id, logical or physical, to its transport template, type
 * or mapper utilities.
 */
public class TransportUtils
{
	/**
	 * If the transport is an editable resource transport then this method returns
	 * the transport template associated with that editable resource transport.
	 * Otherwise, this method returns an instance of the transport template that
	 * is associated with the transport.
	 * 
	 * @param project
	 *            Used to access the TransportManager.
	 * @param logicalTransportID
	 *            The logical or physical id of the transport.
	 * @return An instance of the transport template.
	 */
	public static TransportTemplate getTransportTemplate(Project project, String logicalTransportID) {
		// Stays null when project or id is null, or when no step below finds a template.
		TransportTemplate tt = null;
		if (project != null && logicalTransportID != null) {
			String transportType = LogicalComponentUtils.getLogicalItemType(logicalTransportID, project);
			EditableResourceManager erm = EditableResourceManager.getInstance();
			EditableResourceFactory factory = erm.getFactory(transportType);

			// A factory that defines a transport supplies the template first. The transport
			// manager is consulted only when that gives none.
			if (factory != null && factory instanceof TransportDefinition) {
				tt = ((TransportDefinition) factory).getTransportTemplate();
			}
			if (tt == null) {
				TransportManager manager = project.getTransportManager();
				tt = manager.getTemplate(transportType);
				if (tt == null) {
					// Last resort: resolve the logical id to its physical transport in the current
					// environment and use that transport's own type.
					Transport t = (Transport) DomainModelUtils.getInstanceForLogical((Manager) manager, logicalTransportID, project.getEnvironmentRegistry().getEnvironment(), project.getApplicationModel());
					if (t != null) {
						tt = manager.getTemplate(t.getType());
					}
				}
			}
		}
		return tt;
	}

	/**
	 * @return the name of the template that {@link #getTransportTemplate} finds for the logical
	 *         transport, or null when it finds none
	 */
	public static String getTransportTemplateName(Project project, String logicalTransportID) {
		TransportTemplate tt = getTransportTemplate(project, logicalTransportID);
		return tt == null ? null : tt.getName();
	}

	/**
	 * @param project Used to look up the logical item type.
	 * @param logicalTransportID The id of the transport.
	 * @return If the transport type supports extracting of output fields then
	 * an instance of the TransportMapperUtils class is returned, otherwise
	 * null.
	 */
	public static TransportMapperUtils getTransportMapperUtils(Project project, String logicalTransportID ) {
		String transportType = LogicalComponentUtils.getLogicalItemType(logicalTransportID, project);
		return getTransportMapperUtilsForType(transportType);
	}

	/**
	 * Gives back the TransportMapperUtils for the specified transport type. If
	 * the transport type is not an instance of TransportMapperUtils then this
	 * method will return null.
	 * 
	 * @param transportType
	 *            The id of the transport type.
	 * @return The TransportMapperUtils class for the specified transport type.
	 */
	public static TransportMapperUtils getTransportMapperUtilsForType(String transportType) {
		// Null when no factory is registered for the type, or when neither the factory nor its
		// template supplies mapper utilities.
		TransportMapperUtils tmu = null;
		EditableResourceManager erm = EditableResourceManager.getInstance();
		EditableResourceFactory factory = erm.getFactory(transportType);
		// The factory itself takes precedence over the template it defines.
		if (factory instanceof TransportMapperUtils) {
			tmu = (TransportMapperUtils) factory;
		} else if (factory instanceof TransportDefinition) {
			TransportTemplate tt = ((TransportDefinition) factory).getTransportTemplate();
			if (tt instanceof TransportMapperUtils) {
				tmu = (TransportMapperUtils) tt;
			}
		}
		return tmu;
	}
	
	/**
	 * @param transportManager Used to access the getNonEditableResourceTypeTransportTemplates of the TransportManager.
	 * @returns The list of names of the non editable resource transport templates.
	 */
	public static List<String> getTransportTemplatesOfNonEditableResourceTypes(TransportManager transportManager) {
		Map<String, TransportTemplate> templates = transportManager.getNonEditableResourceTypeTransportTemplates();
		// Order follows the map's iteration, and an empty map gives an empty list.
		List<String> list = new ArrayList<String>();
		for(TransportTemplate template : templates.values()) {
			list.add(template.getName());
		}
		return list;
	}
	
	/**
	 * @param project Used to look up the transport template.
	 * @param id The id of the transport.
	 * @return The TransportTemplate using the specified id. The id can either be a
	 * logical id or a physical id.
	 */
	public static TransportTemplate getTransportTemplateUsingID(Project project, String id) throws Exception {
		TransportTemplate transportTemplate = EditableResourceManagerUtils.getTransportTemplateUsingID(project, id);
		// Editable resources are tried first. The transport manager is asked for the physical type
		// only when they yield nothing.
		if(transportTemplate == null) {
			//Try the transport manager using the physical id.
			String physicalType = EditableResourceManagerUtils.getPhysicalTypeUsingLogicalID(project, id);
			if(physicalType != null) {
				TransportManager transportManager = project.getTransportManager();
				transportTemplate = transportManager.getTemplate(physicalType);
			}
		} 
		return transportTemplate;
	}

	/**
	 * @param project Used by getTransportTemplateUsingID.
	 * @param id The id of the transport. The id is used by the getTransportTemplateUsingID method.
	 * @return The name of the TransportTemplate using the specified id. The id can either be a
	 * logical id or a physical id.
	 */
	public static String getTransportTemplateNameUsingID(Project project, String id) throws Exception {
		TransportTemplate transportTemplate = TransportUtils.getTransportTemplateUsingID(project, id);
		// Null when no template is found for the id.
		String name = null;
		if(transportTemplate != null) {
			name = transportTemplate.getName();
		}
		return name;
	}
	
	public static String getTransportTemplateTypeForTransport(Project project, String transport) throws Exception {
	    EditableResource transportResource = project.getApplicationModel().getEditableResource(transport);
	    
	    // A resource that is itself a transport definition reports its own type without any
	    // physical lookup.
	    if(transportResource instanceof TransportDefinition) {
	        return transportResource.getType();
	    }
	    
	    String physicalType = EditableResourceManagerUtils.getPhysicalTypeUsingLogicalID(project, transport);
	    if(physicalType != null) {
	        EditableResourceManager erm = EditableResourceManager.getInstance();
	        EditableResourceFactory factory = erm.getFactory(physicalType);
	        if(factory instanceof TransportDefinition) {
	            return factory.getType();
	        }
	    }
	    
	    // Reached when the id resolves to neither a transport definition nor a factory that
	    // defines one.
	    return null;
	}
	
	/**
	 * @param project Used to access the TransportManager.
     * @param groupID The transport group.
	 * @return The ids of the transport templates together with the names of the
	 * non editable resource transport templates.
	 */
	public static List<String> getTemplateIDsOfGroup(Project project, String groupID) {
        // Copied into a new list so that appending names below leaves the source collection
        // untouched. Duplicates are not removed.
        List<String> typeIDs = new ArrayList<String>(EditableResourceManagerUtils.getTemplateIDsOfGroup("Transports"));
        TransportManager transportManager = project.getTransportManager();
        Collection<TransportTemplate> templates = transportManager.getNonEditableResourceTypeTransportTemplates().values();
        for(TransportTemplate template : templates) {
            typeIDs.add(template.getName());
        }
	    return typeIDs;
	}

}
