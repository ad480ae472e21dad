/*
 * Holds the localized user-facing text for the SAP support as public static String fields, which
 * the Eclipse NLS class fills when the class is first loaded. The static initializer first has
 * NLS.initializeMessages match every field against the key of the same name in the GHMessages
 * properties bundle. It then hands the class and a second bundle name to
 * GHMessageIdDecorator.decorate. Callers read the fields directly, and the JVM runs the static
 * block before any field access, so no reader can see the fields before initializeMessages has
 * run.
 */
package com.talnoro.sap.nls;

import com.talnoro.common.GHMessageIdDecorator;

import org.eclipse.osgi.util.NLS;

/**
 * Externalized messages class.
 */
public class GHMessages extends NLS {

    /**
     * Base name of the properties bundle. NLS resolves it on the class path to
     * GHMessages.properties and also looks for locale-suffixed variants such as
     * GHMessages_de.properties, using the most specific one for the current locale. The NON-NLS
     * marker keeps Eclipse's string externalization checks from flagging this literal itself.
     */
    private static final String BUNDLE_NAME= "com.talnoro.sap.nls.GHMessages"; //$NON-NLS-1$
    /**
     * Second bundle base name, used only by the decorate call in the static block, and only after
     * the text bundle has been loaded into the fields.
     */
    private static final String BUNDLE_MSGIDS = "com.talnoro.sap.nls.GHMessageIdentifiers";

    /**
     * Each field name is also the exact properties key it is loaded from. Renaming a field without
     * renaming its key leaves the field holding the NLS missing-message placeholder instead of
     * real text. Fields must stay public, static and non-final, because NLS assigns them
     * reflectively and cannot write a final field.
     */
    public static String BAPIRFCSchemaSource_businessObjects;
    public static String BAPIRFCSchemaSource_processingException;
    public static String BAPIRFCSchemaSource_sapApplicationServerBapis;
    public static String BAPIRFCSchemaSource_schemaTypeDisplayName;

    /**
     * The BaseSelectionPanel entries are spread over blank-separated lines, but spacing and
     * grouping have no effect on loading, since NLS matches fields by name only.
     */
    public static String BaseSelectionPanel_connectionFailed;

    public static String BaseSelectionPanel_deselectAll;

    public static String BaseSelectionPanel_emptyResultSet;
    public static String BaseSelectionPanel_noTypesWereRetrieved;

    public static String BaseSelectionPanel_refresh;

    public static String BaseSelectionPanel_selectAll;

    public static String BaseSelectionPanel_supportsWildCardsTooltip;
    public static String BaseSelectionPanel_unableToConnectToTheServer;

    public static String BaseSelectionPanel_unableToFetchTheAvailable;

    public static String BusinessObjectTableModel_description;
    public static String BusinessObjectTableModel_import;
    public static String BusinessObjectTableModel_name;
    public static String BusinessObjectTableModel_type;
    /**
     * IDocFunctionProblemSource_iDocMonitorFunction is the only entry under its prefix and sits
     * among table-model labels; like every field, it only needs a key of the same name in the
     * bundle.
     */
    public static String IDocFunctionProblemSource_iDocMonitorFunction;

    public static String IDocOperationMonitorEditor_iDocFilter;

    /**
     * IDocsPanel_nameFilter sits between IDocOperationMonitorEditor entries. Declaration order
     * means nothing to NLS, so entries can be moved or sorted without changing what they load.
     */
    public static String IDocsPanel_nameFilter;

    public static String IDocOperationMonitorEditor_pattern;

    public static String IDocOperationMonitorEditor_pollInterval;

    public static String IDocSubscriberPane_iDocType;

    public static String IDocSubscriberPane_participate;
    public static String IDocSubscriberPane_pollIntervals;
    public static String IDocSubscriberPane_watch;
    public static String IDocTableModel_description;
    public static String IDocTableModel_import;
    public static String IDocTableModel_name;

    public static String IDocTransportMonitorEditor_duration;

    public static String IDocTransportMonitorEditor_iDocFilter;

    public static String IDocTransportMonitorEditor_patterns;

    public static String IDocTransportMonitorEditor_pollInterval;
    public static String IDocTransportMonitorEditor_startDate;

    public static String IDocTransportMonitorEditor_startNow;

    public static String IDocTransportMonitorEditor_startTime;
    /**
     * The MonitorIDocQuery entries mix short labels with longer problem descriptions. All of them
     * are plain strings here, and this class does no formatting; any placeholder substitution is
     * left to the code that reads the field.
     */
    public static String MonitorIDocQuery_high;
    public static String MonitorIDocQuery_iDocMonitorFunctionNotFound;
    public static String MonitorIDocQuery_idocMonitorFunctionNotFoundDesc;
    public static String MonitorIDocQuery_invocationProblemDesc;
    public static String MonitorIDocQuery_invocationProblemReport;
    public static String MonitorIDocQuery_low;
    public static String MonitorIDocQuery_monitorFunctionNotFound;
    public static String MonitorIDocQuery_option;
    public static String MonitorIDocQuery_problemInvokingIDocMonitorFunction;
    public static String MonitorIDocQuery_sign;
    public static String PatternSelect_enterValidQueue;
    public static String PatternSelect_inboundQueuePatternsMatchEnteredQueue;
    public static String PatternSelect_inboundQueues;
    public static String PatternSelect_ok;
    public static String PatternSelect_queueName;
    /**
     * R3Languages_13 is loaded from the key of that same name, like the language names after it;
     * the bundle, not this class, decides its text.
     */
    public static String R3Languages_13;
    public static String R3Languages_Afrikaans;
    public static String R3Languages_Arabic;
    public static String R3Languages_Bulgarian;
    public static String R3Languages_Chinese;
    public static String R3Languages_ChineseTrad;
    public static String R3Languages_Croatian;
    public static String R3Languages_Czech;
    public static String R3Languages_Danish;
    public static String R3Languages_Dutch;
    public static String R3Languages_English;
    public static String R3Languages_Estonian;
    public static String R3Languages_Finnish;
    public static String R3Languages_French;
    public static String R3Languages_German;
    public static String R3Languages_Hebrew;
    public static String R3Languages_Hungarian;
    public static String R3Languages_Indonesian;

    public static String R3Languages_Italian;
    public static String R3Languages_Japanese;
    public static String R3Languages_Korean;
    public static String R3Languages_Latvian;
    public static String R3Languages_Lithuanian;
    public static String R3Languages_Malaysian;
    public static String R3Languages_Norwegian;

    public static String R3Languages_Polish;

    public static String R3Languages_Portuguese;
    public static String R3Languages_Romanian;
    public static String R3Languages_Russian;
    public static String R3Languages_Serbian;
    public static String R3Languages_Slovakian;
    public static String R3Languages_Slovene;

    public static String R3Languages_Spanish;
    public static String R3Languages_Swedish;
    public static String R3Languages_Thai;
    public static String R3Languages_Turkish;
    public static String R3Languages_Ukrainian;
    /**
     * Adding a label means adding both a field here and a key in the base bundle. A locale file
     * that lacks the key falls back to the base bundle's value, because NLS fills fields from the
     * most specific file first and then from less specific ones.
     */
    public static String RecordingStudioPane_both;

    public static String RecordingStudioPane_direction;

    public static String RecordingStudioPane_documentNumber;

    public static String RecordingStudioPane_duration;
    public static String RecordingStudioPane_from;

    public static String RecordingStudioPane_iDocFilter;

    public static String RecordingStudioPane_inbound;

    public static String RecordingStudioPane_outbound;

    public static String RecordingStudioPane_patterns;

    public static String RecordingStudioPane_pollInterval;

    public static String RecordingStudioPane_secs;

    public static String RecordingStudioPane_startNow;

    public static String RecordingStudioPane_typeFilter;
    /**
     * The RFCsPanel and RFCTableModel entries follow the same rule as the rest: a field with no
     * matching key anywhere gets the missing-message placeholder instead of null.
     */
    public static String RFCsPanel_functionFilter;
    public static String RFCsPanel_groupFilter;
    public static String RFCTableModel_application;
    public static String RFCTableModel_description;
    public static String RFCTableModel_function;
    public static String RFCTableModel_group;
    public static String RFCTableModel_import;
    public static String SAPGUIFactory_browse;
    public static String SAPGUIFactory_inboundQueueName;
    public static String SAPGUIFactory_queued;
    public static String SAPGUIFactory_queueName;
    public static String SAPGUIFactory_synchronous;
    public static String SAPGUIFactory_transactional;
    /**
     * SAPPlugin entries are loaded together with every other field in the single static block, not
     * on first use of each one.
     */
    public static String SAPPlugin_containsAllIDocs;
    public static String SAPPlugin_containsAllOperation;
    public static String SAPPlugin_sapBAPIRFCDescriptor;

    public static String SAPPlugin_sapIDocDescriptor;
    public static String SAPPlugin_supportForSAP;
    public static String SAPPlugin_useOptionToCreateSAPIDocs;

    public static String SAPRFCTransport_connSuccessfulTo;

    public static String SAPRFCTransport_idocMonitorFunctionProblem;

    public static String SAPRFCTransport_ghHostRequired;
    public static String SAPRFCTransport_gwServiceRequired;
    public static String SAPRFCTransport_httpPingFailed;
    public static String SAPRFCTransport_noRfcDefined;

    public static String SAPRFCTransport_SAPSendRequestThread;

    public static String SAPRFCTransport_SAPTransportNotCofigReceiveIDoc;
    public static String SAPRFCTransport_stubPortMessage;
    public static String SAPRFCTransport_tpNameRequired;
    public static String SAPRFCTransport_unableConnToRemoteHost;
    public static String SAPRFCTransport_unableProcessSAPRequest;

    /**
     * Removing a field while its key stays in the bundle does not break loading; NLS only reports
     * the unused key and carries on.
     */
    public static String SAPRFCTransportConfigPane_advanced;
    public static String SAPRFCTransportConfigPane_clientNumber;
    public static String SAPRFCTransportConfigPane_host;

    /**
     * Label text for the HTTP port text box.
     */
    public static String SAPRFCTransportConfigPane_httpPort;
    public static String SAPRFCTransportConfigPane_iDocMonitorFunction;
    public static String SAPRFCTransportConfigPane_javaStack;
    public static String SAPRFCTransportConfigPane_language;
    public static String SAPRFCTransportConfigPane_metadataConnectionID;
    public static String SAPRFCTransportConfigPane_password;
    public static String SAPRFCTransportConfigPane_serverGatewayHost;
    public static String SAPRFCTransportConfigPane_serverGatewayService;

    public static String SAPRFCTransportConfigPane_serverProgramID;
    public static String SAPRFCTransportConfigPane_settings;
    public static String SAPRFCTransportConfigPane_systemNumber;

    public static String SAPRFCTransportConfigPane_transactionProgramName;
    public static String SAPRFCTransportConfigPane_unicode;
    public static String SAPRFCTransportConfigPane_user;

    /**
     * The SAPRFCTransportTemplate entries include paired labels such as SAPAppServer and
     * SAPAppServerNewText; each pair member is a separate key and must be kept in every bundle
     * file separately.
     */
    public static String SAPRFCTransportTemplate_configureTheSettingsToConnectSAPApplicationServer;
    public static String SAPRFCTransportTemplate_logicalTransportDescription;

    public static String SAPRFCTransportTemplate_sapApplicationServer;

    public static String SAPRFCTransportTemplate_SAPAppServer;

    public static String SAPRFCTransportTemplate_SAPAppServerNewText;

    public static String SAPRFCTransportTemplate_SAPSystem;

    public static String SAPRFCTransportTemplate_SAPSystemNewText;
    public static String SAPRFCTransportTemplate_sapSystemDetailsToDo;
    public static String SAPRFCTransportTemplate_unknownSapApplicationServer;
    /**
     * SAPSchemaSource field names are used exactly as spelled, and the bundle keys must carry the
     * same spelling for the fields to load.
     */
    public static String SAPSchemaSource_couldNotLocateAssociatedName;
    public static String SAPSchemaSource_currentEvnNotContainBinding;

    public static String SAPSchemaSource_exceptionWhileProcessingRepository;
    public static String SAPSchemaSource_noEnvCurrentSet;
    public static String SAPSchemaSource_projectNoLongerContainDefinition;
    public static String SAPSchemaSource_uanbleLoadClass;
    public static String SAPServiceComponentResourceViewer_businessObjects;
    public static String SAPServiceComponentResourceViewer_iDocs;

    public static String SAPServiceComponentResourceViewer_new;

    public static String SAPServiceComponentResourceViewer_pleaseChooseATemplate;

    public static String SAPServiceComponentResourceViewer_rtcs;

    /**
     * Only a few fields in this block carry Javadoc; the rest are described by their keys alone,
     * and nothing in the loading depends on the comments.
     */
    public static String SAPSyncSourceParser_busComponentFail;

    public static String SAPSyncSourceParser_commChannelFail;

    /**
     * Message dictating a connection to the SAP system is running.
     */
    public static String SAPSyncSourceParser_connectingSAPSystem;

    public static String SAPSyncSourceParser_docDescription;

    public static String SAPSyncSourceParser_noSAPAppSrvBoundToResource;

    public static String SAPSyncSourceParser_processingBusinessComponent;

    public static String SAPSyncSourceParser_processingChannel;
    public static String SAPSyncSourceParser_SAPDirectory;

    public static String SAPSyncSourceParser_servicesRegistry;
    public static String SAPSyncSourceParser_servicesRegistryFail;
    /**
     * Message that indicates that application synchronisation has started.
     */
    public static String SAPSyncSourceParser_synchronizingApplication;
    /**
     * SAPUtils entries include one message per missing connection setting: client number, host,
     * password, system number and user name.
     */
    public static String SAPUtils_invokeRFCException;

    public static String SAPUtils_SAPAppSrvNotHaveClientNumSpecified;

    public static String SAPUtils_SAPAppSrvNotHaveHostSpecified;

    public static String SAPUtils_SAPAppSrvNotHavePwdSpecified;

    public static String SAPUtils_SAPAppSrvNotHaveSysNumSpecified;

    public static String SAPUtils_SAPAppSrvNotHaveUsrnameSpecified;

    /**
     * Message that indicates that there was a problem invoking the SAP function.
     */
    public static String SAPUtils_unableProcessSAPRequestException;

    public static String SAPUtils_unableRegSAPAppSrvConfigProblem;

    public static String SAPUtils_unableRegSAPAppSrvLibProblem;

    /**
     * Seven time-unit labels in all, one each for days, hours, microseconds, milliseconds,
     * minutes, nanoseconds and seconds.
     */
    public static String TimeUnitCombo_days;

    public static String TimeUnitCombo_hours;

    public static String TimeUnitCombo_microseconds;

    public static String TimeUnitCombo_milliseconds;

    public static String TimeUnitCombo_minutes;

    public static String TimeUnitCombo_nanoseconds;

    public static String TimeUnitCombo_seconds;

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, GHMessages.class);
        // Runs second, so it receives the class only after every field already holds its loaded
        // text; swapping the two calls would hand it the fields before they are filled. If either
        // call throws, class initialization fails, and any later field access raises
        // ExceptionInInitializerError and then NoClassDefFoundError.
        GHMessageIdDecorator.decorate(BUNDLE_MSGIDS, GHMessages.class);
    }

    /**
     * Private constructor: the class only holds static fields and is never instantiated.
     */
    private GHMessages() {
    }
}
