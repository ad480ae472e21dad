/*
 * Holds the string keys under which the save wizard and its panels store and read attributes in
 * the shared WizardContext, plus icons used across the panels. Keys are plain strings, so each
 * value must stay unique; two constants with the same value would make their attributes overwrite
 * each other.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard;

import com.talnoro.ghTester.component.model.MessagingOperationEditableResourceDescriptor;
import com.talnoro.ghTester.editableresources.model.EditableResourceManagerUtils;
import com.talnoro.ghTester.recordingstudio.triggers.TriggerUtils;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.ImageRegistry;
import com.talnoro.utils.genericGUI.SharedImages;

import javax.swing.Icon;

public final class RecordingStudioWizardConstants {

	/**
	 * Holds a Collection of RecordingStudioWizardItem; the wizard's checkEvents casts it back to
	 * that type.
	 */
	public static final String EVENTS_PROPERTY = "events"; //$NON-NLS-1$
	public static final String EVENT_VIEWER_PROPERTY = "event.viewer"; //$NON-NLS-1$
	public static final String PROJECT_PROPERTY = "project"; //$NON-NLS-1$
	public static final String RECORDABLE_RESOLVER_PROPERTY = "recordableResolver"; //$NON-NLS-1$
	/**
	 * Holds the ResourceType chosen as default by the wizard: the first supported type in
	 * declaration order, or UNIT_TEST.
	 */
	public static final String RESOURCE_TYPE_PROPERTY = "resource.type"; //$NON-NLS-1$
	/**
	 * Holds a Set of ResourceType; its EXISTING entry is removed in place when the events mix
	 * database and messaging actions.
	 */
	public static final String SUPPORTED_RESOURCE_TYPES_PROPERTY = "supported.resource.types"; //$NON-NLS-1$
	public static final String EXISTING_RESOURCE_ID_PROPERTY = "existing.resource.id"; //$NON-NLS-1$
	public static final String MODIFICATION_STORE_PROPERTY = "modification.store"; //$NON-NLS-1$
	public static final String DATA_STORAGE_PROPERTY = "data.storage"; //$NON-NLS-1$
	public static final String TAG_DATA_STORE_PROPERTY = "tag.data.store"; //$NON-NLS-1$
	public static final String PARENT_ID_PROPERTY = "parent.id"; //$NON-NLS-1$
	public static final String DATA_MODEL_NAME_PROPERTY = "datamodel.name"; //$NON-NLS-1$
	public static final String TRANSACTION_TEMPLATES_PROVIDER_PROPERTY = "transaction.templates"; //$NON-NLS-1$
	public static final String SHARED_ENTITY_MODEL_PROPERTY = "entity.model"; //$NON-NLS-1$
	public static final String DATA_MODEL_MAPPING_PANEL_INDEX = "datamodel.mapping.index"; //$NON-NLS-1$
	public static final String DATA_MODEL_MAPPING_PANELS = "datamodel.mapping.panels"; //$NON-NLS-1$
	public static final String FIELD_TYPE_REGISTRY = "field.type.registry"; //$NON-NLS-1$
	public static final String GROUPING_CONTROLLER = "group.controller"; //$NON-NLS-1$
	public static final String NAME_FUNCTION_PROPERTY = "name.function"; //$NON-NLS-1$
	/**
	 * Initialised to Boolean.FALSE when the wizard builds its context.
	 */
	public static final String SELECT_PARENTS_INDIVIDUALLY_PROPERTY = "select.individually"; //$NON-NLS-1$
	public static final String TDS_MAPPING_PANEL_INDEX = "tds.mapping.index"; //$NON-NLS-1$
	public static final String TDS_MAPPING_DATA_PROVIDER_PROPERTY = "tds.mapping.data"; //$NON-NLS-1$
	public static final String DEFAULT_MAPPINGS_PROPERTY = "default.mappings"; //$NON-NLS-1$
	public static final String HEADER_TRANSFORMERS_PROPERTY = "header.transformers"; //$NON-NLS-1$
	public static final String HEADER_VALUES_PROPERTY = "header.values"; //$NON-NLS-1$
	public static final String ADD_TO_TYPE_PROPERTY = "add.to.type"; //$NON-NLS-1$
	/**
	 * Set only when the supported resource types contain EXISTING; otherwise the attribute is
	 * absent from the context.
	 */
	public static final String SUPPORTED_ADD_TO_TYPES_PROPERTY = "supported.add.to.types"; //$NON-NLS-1$
	public static final String JDBC_RESULT_SETS_AS_TDS = "jdbc.result.sets.as.tds"; //$NON-NLS-1$
	public static final String GENERATE_PERFORMANCE_PROFILE = "generate.perf.profile"; //$NON-NLS-1$
	public static final String EVENTLIST_FILTER_PROPERTY = "event.list.filter"; //$NON-NLS-1$
	public static final String EVENT_TIME_PROVIDER_PROPERTY = "event.time.provider"; //$NON-NLS-1$

	private RecordingStudioWizardConstants() {
		//Constants - not to be instantiated.
	}
	
	/**
	 * These icons are loaded when the class is initialised. The String keys are compile-time
	 * constants that Java inlines into callers, so reading a key does not initialise the class;
	 * the first read of an icon field does.
	 */
	public static final Icon TEST_ICON = GeneralGUIUtils.getIcon(EditableResourceManagerUtils.getDefaultIconURL("test_resource"));
	public static final Icon STUB_ICON = GeneralGUIUtils.getIcon(EditableResourceManagerUtils.getDefaultIconURL("stub_resource"));
	public static final Icon PERFORMANCE_PROFILE_ICON = GeneralGUIUtils.getIcon(EditableResourceManagerUtils.getDefaultIconURL("performance_profile_resource"));
	public static final Icon REQUIREMENT_ICON = GeneralGUIUtils.getIcon(EditableResourceManagerUtils.getDefaultIconURL("message_resource"));
	
	public static final Icon OPEN_ICON = ImageRegistry.getImage(SharedImages.OPEN);
	
	public static final Icon STRING_ICON = ImageRegistry.getImage(SharedImages.STRING);
	public static final Icon DATASET_ICON = ImageRegistry.getImage(SharedImages.TEST_DATA);
	public static final Icon DATAMODEL_ICON = ImageRegistry.getImage(SharedImages.ECORE);
	
	/**
	 * Reuses the icon instance held by TriggerUtils rather than loading a new one.
	 */
	public static final Icon TRIGGER_ICON = TriggerUtils.TRIGGER_ICON;
	
	public static final Icon OPERATION_ICON = GeneralGUIUtils.getIcon(MessagingOperationEditableResourceDescriptor.ICON_PATH);
}
