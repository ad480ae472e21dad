/*
 * Holds the iProcess plugin's locale-sensitive text as public static String fields that Eclipse's
 * NLS mechanism fills when the class loads. The static initializer first loads the message bundle,
 * which sets each field to the value of the key with the same name. It then hands a second bundle
 * of message identifiers, together with this class, to GHMessageIdDecorator. Callers read the
 * fields directly, so loading the class is the only setup they need.
 */
package com.talnoro.iprocess.nls;

import com.talnoro.common.GHMessageIdDecorator;

import org.eclipse.osgi.util.NLS;

/**
 * Locale sensitive messages for the iProcess plugin.
 * 
 */
public class GHMessages extends NLS {
	/**
	 * Bundle base name resolved on the classpath, so NLS reads GHMessages.properties in this
	 * package plus any locale variants such as a _de suffix, with the most specific locale
	 * winning.
	 */
	private static final String BUNDLE_NAME = "com.talnoro.iprocess.nls.GHMessages";//$NON-NLS-1$
	/**
	 * Separate bundle read only by the decorator call in the static block, never by NLS itself.
	 */
	private static final String BUNDLE_MSGIDS = "com.talnoro.iprocess.nls.GHMessageIdentifiers";//$NON-NLS-1$
	
	/**
	 * Each field is matched to a properties key by its exact name through reflection, so renaming
	 * a field without renaming its key leaves the field holding NLS's missing-message text and
	 * logs a warning; fields must stay public static and non-final for the assignment to work.
	 */
	public static String IAPEventSource_noRecordingTransportException;
	public static String IAPEventSource_unableStartCaptureIAPMsgException;
	public static String IAPEventSource_unavailableTransportException;
	
	public static String IProcessAction_failObtainSessionForUser;
	public static String IProcessAction_logMsgNotBeNullException;
	/**
	 * The numeric suffixes make each of these fields a distinct key; NLS gives them no order and
	 * does not join them.
	 */
	public static String IProcessAction_SPOServerErrorDetail1;
	public static String IProcessAction_SPOServerErrorDetail2;
	public static String IProcessAction_SPOServerErrorDetail3;
	

	public static String IProcessActionUtils_encounterProblemResolvingTagsException;
	public static String IProcessActionUtils_noUserFoundInGrpException;
	public static String IProcessActionUtils_noUsrGrpFoundException;
	public static String IProcessActionUtils_noValidIputFoundException;
	
	/**
	 * Numbered variants 1 to 4 and the later 1 to 3 are separate keys, each loaded independently,
	 * so adding a fifth needs both a field and a key.
	 */
	public static String IProcessAPIUtils_failConnectIProcessNodeError1;
	public static String IProcessAPIUtils_failConnectIProcessNodeError2;
	public static String IProcessAPIUtils_failConnectIProcessNodeError3;
	public static String IProcessAPIUtils_failConnectIProcessNodeError4;
	public static String IProcessAPIUtils_invalidValueException1;
	public static String IProcessAPIUtils_invalidValueException2;
	public static String IProcessAPIUtils_unableConnectIProcessNodeException1;
	public static String IProcessAPIUtils_unableConnectIProcessNodeException2;
	public static String IProcessAPIUtils_unableConnectIProcessNodeException3;
	
	public static String IProcessCloseCaseAction_caseBeenClosedException;
	public static String IProcessCloseCaseAction_noCaseMatchedException;
	public static String IProcessCloseCaseAction_unspecifiedProcedure;
	
	/**
	 * Five separate connection-validation texts, each with its own key in both bundles.
	 */
	public static String IProcessConnection_invalidIProcessConn1;
	public static String IProcessConnection_invalidIProcessConn2;
	public static String IProcessConnection_invalidIProcessConn3;
	public static String IProcessConnection_invalidIProcessConn4;
	public static String IProcessConnection_invalidIProcessConn5;
	public static String IProcessConnection_noIProcessNodeDefined1;
	public static String IProcessConnection_noIProcessNodeDefined2;
	public static String IProcessConnection_notUnique;

    /**
     * Indented with spaces unlike its neighbours, but NLS matches it by name like every other
     * field.
     */
    public static String IProcessConnection_runtimeSupportNotYetAvailableException;
	
	public static String IProcessConnectionDefinition_configContainInvalidPwdException;
	public static String IProcessConnectionDefinition_pwdEncodedWithUnknownAlgorithmException;
	
	/**
	 * Descriptor texts grouped by the prefix that names their user; the prefix is part of the key
	 * and must match the properties file.
	 */
	public static String IProcessConnectionEditableResourceDescriptor_configSettingToConnectIProcessServer;
	public static String IProcessConnectionEditableResourceDescriptor_tibcoIProcessServer;
	public static String IProcessConnectionEditableResourceDescriptor_tibcoIProcessServerNewText;

	public static String IProcessConnectionEditor_name;

	public static String IProcessConnectionEditor_recording;
	
	/**
	 * Names ending in a bare number are used as they stand; the key in the bundle carries the same
	 * number.
	 */
	public static String IProcessConnectionPanel_14;
	public static String IProcessConnectionPanel_15;
	public static String IProcessConnectionPanel_connToIProcessSuccessfully;
	public static String IProcessConnectionPanel_discover;
	public static String IProcessConnectionPanel_failConnectIProcessNodeError;
	public static String IProcessConnectionPanel_host;
	public static String IProcessConnectionPanel_iProcessNodeDiscovery;
	public static String IProcessConnectionPanel_password;
	public static String IProcessConnectionPanel_port;
	public static String IProcessConnectionPanel_searchBtnTooltip;
	public static String IProcessConnectionPanel_testConnection;
	public static String IProcessConnectionPanel_testConnectionBtn;
	public static String IProcessConnectionPanel_connection;
	public static String IProcessConnectionPanel_node;
	public static String IProcessConnectionPanel_noUsernameSpecified;
	public static String IProcessConnectionPanel_unableStartDiscoveryDescription;
	
	public static String IProcessHostAndNodesSelectorDialog_cancel;
	public static String IProcessHostAndNodesSelectorDialog_defaultMsgOnTablePanel;
	public static String IProcessHostAndNodesSelectorDialog_dialogSubTitle;
	public static String IProcessHostAndNodesSelectorDialog_done;
	public static String IProcessHostAndNodesSelectorDialog_host;
	public static String IProcessHostAndNodesSelectorDialog_iProcessSPOServerADirectors;
	public static String IProcessHostAndNodesSelectorDialog_noIPocrssDirectorOrServerException;
	public static String IProcessHostAndNodesSelectorDialog_refresh;
	public static String IProcessHostAndNodesSelectorDialog_tcpPort;
	public static String IProcessHostAndNodesSelectorDialog_udpPort;
	public static String IProcessHostAndNodesSelectorDialog_multipleUdpPortTooltip;
	public static String IProcessHostAndNodesSelectorDialog_nodeName;
	public static String IProcessHostAndNodesSelectorDialog_nodeType;
	
	/**
	 * A single-entry group is still a separate key that NLS loads like the others.
	 */
	public static String IProcessPlugin_supportIProcess;
	
	public static String IProcessProcessWorkItemAction_invalidTaskDataException;
	public static String IProcessProcessWorkItemAction_notFindAssociatedTaskException;
	public static String IProcessProcessWorkItemAction_queueNotFoundException;
	
	public static String IProcessRecordingPanel_emsBroker;
	public static String IProcessRecordingPanel_emsBrokerTitle;
	public static String IProcessRecordingPanel_iapTopic;
	public static String IProcessRecordingPanel_jmsTopicTooltip;
    public static String IProcessRecordingPanel_selectEmsBrokerDescription;
	
	public static String IProcessRetrieveCaseAction_failResolveTagsException;
	public static String IProcessRetrieveCaseAction_RITFailGetACaseMgrException;
	
	public static String IProcessRetrieveWorkItemAction_encounterErrorEvaluatingWIException;
	public static String IProcessRetrieveWorkItemAction_encounterProblemException;
	public static String IProcessRetrieveWorkItemAction_failExecuteRetrieveWIException;
	public static String IProcessRetrieveWorkItemAction_failLockWIException;
	public static String IProcessRetrieveWorkItemAction_noQueueNameException;
	public static String IProcessRetrieveWorkItemAction_noTagFoundInTagLibException;
	public static String IProcessRetrieveWorkItemAction_noWIMatchedException;
	
	public static String IProcessSchemaSource_iProcessNodeOn;
	
	public static String IProcessStartCaseAction_caseStartedByRIT;
	
	public static String IProcessTriggerEventAction_failResolveTagsException;
	public static String IProcessTriggerEventAction_noMatchingCasesFoundException;
	public static String IProcessTriggerEventAction_selectedStepNotEventStepException;
	
	/**
	 * Fields near the end are filled in the same pass as the rest; field order in the class has no
	 * effect on loading.
	 */
	public static String IProcessUtilsFactory_notFindIProcessLib;
	
	public static String IProcessUtilsWithJar_invalidIProcessConnectionException;
	
	static {
		// Runs once, when the class is first initialized; it must come before the decorator so the
		// fields already hold the loaded text when GHMessages.class is passed on.
		NLS.initializeMessages(BUNDLE_NAME, GHMessages.class);
		// Receives the class rather than an instance, so it works on the same static fields the
		// line above has just set.
		GHMessageIdDecorator.decorate(BUNDLE_MSGIDS, GHMessages.class);
	}

	/**
	 * Private so the class is never instantiated; both initializer calls work on the class object,
	 * and all access is through the static fields.
	 */
	private GHMessages() {
	}

}
