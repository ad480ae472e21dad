package com.talnoro.ghTester.editableresources.model;

import com.talnoro.a3.a3core.TransportTemplate;
import com.talnoro.ghTester.domainmodel.model.DomainModelManager;
import com.talnoro.ghTester.domainmodel.utils.LogicalComponentUtils;
import com.talnoro.ghTester.gui.ResourceReference;
import com.talnoro.ghTester.gui.TransportDefinition;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.schema.gui.SchemaSourceEditableResourceDescriptor;
import com.talnoro.schema.SchemaType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Utilities for working with templates.
 *
 */
public class EditableResourceManagerUtils {

	/**
	 * Returns all templates belonging to the given group.
	 *
	 * @param groupName - the name of the group as occurs in {@code EditableResourceTypeDescriptor.getGroupName()}.
	 * @return the templates. The Collection is not live; changes are not observable.
	 */
	public static Collection<EditableResourceFactory> getTemplatesOfGroup(String groupName){

		List<EditableResourceFactory> templates = new ArrayList<>();
		EditableResourceManager templateManager = EditableResourceManager.getInstance();

		// Only each type's "default.descriptor" is consulted. Types without one, or without a
		// group, are skipped. The match is exact, so a null groupName matches nothing.
		for (String templateType : templateManager.getEditableResourceTemplateTypes()){

			EditableResourceTypeDescriptor descriptor = templateManager.getDescriptor(templateType,"default.descriptor");
			if (descriptor != null && 
					descriptor.getGroupName() != null && 
					descriptor.getGroupName().equals(groupName)){
				templates.add (templateManager.getFactory(templateType));
			}
		}
		// A new list is built on every call.
		return templates;
	}

	/**
	 * Returns the IDs of all templates belonging to the given group.
	 *
	 * @param groupName - the name of the group as occurs in {@code EditableResourceTypeDescriptor.getGroupName()}.
	 * @return the template IDs.
	 */
	public static Collection<String> getTemplateIDsOfGroup(String groupName){
		return EditableResourceManager.getInstance().getTemplateIDsOfGroup(groupName);
	}

	/**
	 * This method determines the correct icon to use for the application item.
	 * 
	 * The priorities for determining an icon are:
	 * <ol>
	 * 	<li> Fetch the persisted custom icon
	 * 	<li> Fetch the default icon of the logical item type (if we're dealing with a 
	 		logical component)
	 *  <li> Fetch the default icon of the type of editable resource the application 
	 		item is (e.g. an infrastructure component) 
	 * </ol>
	 *
	 */
	public static String getIconPath(Project project, ResourceReference ref){
		String type;
		// Attempt to get the custom icon path
		type = project.getEditableResourcePropertyCache().getProperty(ref.getResourceID(), "iconPath");
		// A blank custom path, empty or whitespace, counts as no custom icon.
		if(StringUtils.isNotBlank(type) ){
			return type;
		}

		type = LogicalComponentUtils.getLogicalItemType(ref.getResourceID(), project); 
		// If the logical type has no default descriptor this is null, and the resource's own type
		// decides.
		type = getDefaultIconURL(type);

		if(StringUtils.isNotBlank(type) ){
			return type;
		}
		// Else we use the icon for the item itself
		type = getDefaultIconURL(ref.getResourceType());
		// May be null when the resource type has no default descriptor either.
		return type;
	}

	/**
	 * Returns the default icon to be used for the given template type
	 *
	 * @param templateType
	 * @return the default icon URL
	 */
	public static String getDefaultIconURL(String templateType){
		// Stays null when no default descriptor is registered for the type.
		String iconPath = null;

		EditableResourceManager templateManager = EditableResourceManager.getInstance();
		EditableResourceTypeDescriptor descriptor = templateManager.getDescriptor(templateType, "default.descriptor");
		if (descriptor != null) {
			iconPath = descriptor.getIconURL();
		}
		return iconPath;
	}

	/**
	 * Same lookup as getDefaultIconURL, but it returns the display type. Null when no default
	 * descriptor exists.
	 */
	public static String getDefaultDisplayType(String type) {
		String displayType = null;

		EditableResourceManager templateManager = EditableResourceManager.getInstance();
		EditableResourceTypeDescriptor descriptor = templateManager.getDescriptor(type, "default.descriptor");
		if (descriptor != null) {
			displayType = descriptor.getDisplayType();
		}
		return displayType;
	}

	/**
	 * Attempt to return the transport template that can work with the given transport.
	 * 
	 */
	public static TransportTemplate getTransportTemplateUsingID(Project project, String id) throws Exception {


		String logicalType = LogicalComponentUtils.getLogicalItemType(id, project);

		// The logical type is tried first. The physical type is only used when the logical type is
		// not a transport template, or its factory is not a TransportDefinition.
		if (getTemplateIDsOfGroup("Transports").contains(logicalType)){
			EditableResourceFactory factory = EditableResourceManager.getInstance().
							getFactory(logicalType);
			if (factory instanceof TransportDefinition){
				return ((TransportDefinition)factory).getTransportTemplate();
			}
		}

		// For an ID that is not logical this equals logicalType, so the second check repeats the
		// first.
		String physicalType = getPhysicalTypeUsingLogicalID(project, id);

		
		if (getTemplateIDsOfGroup("Transports").contains(physicalType)){
			EditableResourceFactory factory = EditableResourceManager.getInstance().
				getFactory(physicalType);
			if (factory instanceof TransportDefinition){
				return ((TransportDefinition)factory).getTransportTemplate();
			}
		}
		return null;
	}

	/**
	 * Returns the physical type (or the given instance itself if it is not logical) of the given
	 * instance of e.g. a transport, environment or tester.
	 */
	public static String getPhysicalTypeUsingLogicalID(Project project, String id) {
		String logicalType = LogicalComponentUtils.getLogicalItemType(id, project);
		

		DomainModelManager mMgr = DomainModelManager.getInstance();

		if (mMgr.isLogicalType(logicalType)){
			// Just try to find the physical with a binding to the logical type.
			// if there are multiples return the first one.
			
			for (String physicalType : mMgr.getPhysicalTypes()){
				if (mMgr.getLogicalBindingTypes(physicalType).contains(logicalType)){ 
					return physicalType;
				}
			}
		}
		// Also returned for a logical type that no physical type binds.
		return logicalType;
	}

	public static EditableResourceLocationRecognition getConfigRecogniserOfSchemaSourceType(SchemaType type) {
		EditableResourceManager mgr = EditableResourceManager.getInstance();
		// The first matching template wins. ObjectUtils.equals treats two nulls as equal, so a
		// null type matches a descriptor whose schema type is null.
		for (String template : mgr.getEditableResourceTemplateTypes()) {
			EditableResourceTypeDescriptor descriptor = mgr.getDescriptor(template, "default.descriptor");
			if (descriptor instanceof SchemaSourceEditableResourceDescriptor &&
					ObjectUtils.equals(type, ((SchemaSourceEditableResourceDescriptor) descriptor).getSchemaType())) {
				return mgr.getConfigRecogniser(template);
			}
		}
		
		return null;
	}
}
