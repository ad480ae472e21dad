package com.talnoro.ghTester.editableresources.model;

/**
 * Constants relating to editable resources.
 */
public interface EditableResourceConstants {

	/**
	 * Key under which a resource's id is stored.
	 */
	public static final String ID = "id";

	/**
	 * Key for whether an EditableResource is self describing.
	 */
	public static final String SELF_DESCRIBING = "selfDescribing";

	/**
	 * Key for list of references owned by this EditableResource.
	 */
	public static final String REFERENCES = "references";

	/**
	 * Key for a reference owned by this EditableResource.
	 */
	public static final String REFERENCE = "reference";

	/**
	 * Key for the id of a referenced reference
	 */
	public static final String REFERENCE_ID = "refID";

	/**
	 * Key for the type ID of an editable resource.
	 */
	public static final String TYPE = "type";

	/**
	 * Key for the version of an editable resource.
	 */
	public static final String VERSION = "version";

	/** Group name constant for Tests */
	public static final String GROUP_FOR_TESTS = "Tests";

	/** Group name constant for general items */
	public static final String GROUP_FOR_GENERAL_ITEMS = "General";

	/** Group name constant for Transports */
	public static final String GROUP_FOR_TRANSPORTS = "Transports";

	/** Group name constant for Schemas */
	public static final String GROUP_FOR_SCHEMAS = "Schemas";

	/** Group name constant for Test Data Sets */
	public static final String GROUP_FOR_TEST_DATA = "Test Data Sets";

	/** Group name constant for Performance Profiles */
	public static final String GROUP_FOR_PERFORMANCE_PROFILES = "Performance Profiles";

	/**
	 * Group name constant for Identities.
	 */
	public static final String GROUP_FOR_IDENTITIES = "Identities";

	/** Group name constant for DTCN Profiles */
	public static final String GROUP_FOR_DTCN_PROFILES = "DTCN Profiles";

	/** Group name constant for Environment Tasks */
	public static final String GROUP_FOR_ENVIRONMENT_TASKS = "Environment Tasks";

	/** Group name constant for External Resources */
	public static final String GROUP_FOR_EXTERNAL_RESOURCES = "External Resources";

	/**
	 * Context under which EditableResourceManager registers descriptor-only types. It is also the
	 * fallback when a requested context has no exact match, so plug-ins that list several contexts
	 * should include it.
	 */
	public static final String DEFAULT_CONTEXT = "default.descriptor";

	/** The TRA Resource Map type. */
	public static final String TRA_RESOURCE_TYPE = "tibco_tra_file_resource";

	/** iProcess connection resource type. */
	public static final String IPROCESS_DEFINITION_TYPE = "iprocess_connection_resource";

	/** Database profile resource type. */
	public static final String DATABASE_DEFINITION_TYPE = "database_connection_resource";

	/** WSDL Schema type. */
	public static final String WSDL_DEFINITION_TYPE = "wsdl_schema";

	/** BW PROJECT */
	public static final String BW_PROJECT_RESOURCE_TYPE = "bw_project_resource";

	/** DTL PROJECT */
	public static final String DTL_RESOURCE_TYPE = "dtl_resource";

	/** Centrasite Repository */
	public static final String CENTRASITE_RESOURCE_TYPE = "centrasite_resource";

	/** UDDI Repository */
	public static final String UDDI_RESOURCE_TYPE = "uddi_resource";

	/** WSRR Repository */
	public static final String WSRR_RESOURCE_TYPE = "wsrr_resource";

	/** http transport */
	public static final String HTTP_TRANSPORT_TEMPLATE_TYPE = "http_transport";

	/** http message formatter */
	public static final String HTTP_TRANSPORT_MESSAGE_FORMATTER = "HTTP_Message";

	/** mq transport */
	public static final String IBMMQ_TRANSPORT_TEMPLATE_TYPE = "mq_transport";

	/** mq message formatter */
	public static final String IBMMQ_TRANSPORT_MESSAGE_FORMATTER = "mq_dynamic_msg_formatter";

	/** Server Profile resource type. */
	public static final String WM_BPMS_DEFINITION_TYPE = "mywebmethods_server_resource";

	/** file transport */
	public static final String FILE_TRANSPORT_TEMPLATE_TYPE = "file_contents_transport";

	/** Server Profile resource type. */
	public static final String TIBCO_SERVER_DEFINITION_TYPE = "amx_bpm_server_resource";

	/** IBM Integration Bus (IIB) server Profile resource type. */
	public static final String IIBNODE_RESOURCE_TYPE = "iib10_server_resource";

	/** API Management resource type. */
	public static final String APIM_RESOURCE_TYPE = "apim_resource";

	/**
	 * Resource type id for zcon resources. Like the other type ids, it is the key that
	 * EditableResourceManager uses for factories, descriptors and file associations.
	 */
	public static final String ZCON_RESOURCE_TYPE = "zcon_resource";
}
