/*
 * Holds the translatable message strings for the OSLC change-management code as public static
 * String fields, filled in when the class is first loaded. The static initializer first has
 * Eclipse NLS load the properties bundle named by BUNDLE_NAME and assign each field the value
 * whose key matches the field name exactly. It then passes the class and a second bundle name to
 * GHMessageIdDecorator, which runs after the fields are loaded. Callers only read the fields; the
 * private constructor keeps the class from being instantiated.
 */
package com.talnoro.cm.oslc.nls;

import com.talnoro.common.GHMessageIdDecorator;

import org.eclipse.osgi.util.NLS;

/**
 * <p>
 * Identifies, manages and provides access to translatable messages for use
 * within the package.
 * </p>
 */
public class GHMessages extends NLS
{
	/**
	 * Base name of the properties bundle whose keys must match the field names below; renaming a
	 * field without renaming its key leaves that field without its translated text.
	 */
	private static final String BUNDLE_NAME = "com.talnoro.cm.oslc.nls.GHMessages";
	/**
	 * Second bundle name, used only by the decorator call in the static initializer and not by NLS
	 * itself.
	 */
	private static final String BUNDLE_MSGIDS = "com.talnoro.cm.oslc.nls.GHMessageIdentifiers";

	/**
	 * Every message field must stay public, static and non-final, because NLS assigns the values
	 * reflectively; a final or private field would not receive its text.
	 */
	public static String EasySSLProtocolSocketFactory_paramNotNullException;
	public static String EasyX509TrustManager_noTrustMgrFoundException;
	public static String OSLCCMIntegration_default;
	public static String OSLCCMIntegration_noName;
	public static String OSLCCMIntegrationDetailsView_name;
	public static String OSLCCMIntegrationDetailsView_password;
	public static String OSLCCMIntegrationDetailsView_rootServiceURI;
	public static String OSLCCMIntegrationDetailsView_username;
	public static String OSLCCMIntegrationPresenter_name;
	public static String OSLCCMIntegrationProvider_SSLNegotiationFailedException;
	public static String OSLCCMIntegrationProvider_OtherException;
	/**
	 * Numbered pairs such as this one and the next are separate keys, so each needs its own entry
	 * in the bundle.
	 */
	public static String OSLCCMIntegrationProvider_CMIAuthencationFailedException1;
	public static String OSLCCMIntegrationProvider_CMIAuthencationFailedException2;
	public static String OSLCCMIntegrationProvider_CMIMustBeSubtypeException1;
	public static String OSLCCMIntegrationProvider_CMIMustBeSubtypeException2;
	public static String OSLCCMIntegrationProvider_CMServiceCommunicationProblemException;
	public static String OSLCCMIntegrationProvider_CMServiceCommunicationProblemException2;
	public static String OSLCCMIntegrationProvider_CMServiceCommunicationProblemException3;
	public static String OSLCCMIntegrationProvider_DetermineOSLCCMProblemException1;
	public static String OSLCCMIntegrationProvider_DetermineOSLCCMProblemException10;
	public static String OSLCCMIntegrationProvider_DetermineOSLCCMProblemException2;
	public static String OSLCCMIntegrationProvider_DetermineOSLCCMProblemException3;
	public static String OSLCCMIntegrationProvider_DetermineOSLCCMProblemException4;
	public static String OSLCCMIntegrationProvider_DetermineOSLCCMProblemException5;
	public static String OSLCCMIntegrationProvider_DetermineOSLCCMProblemException6;
	public static String OSLCCMIntegrationProvider_DetermineOSLCCMProblemException7;
	public static String OSLCCMIntegrationProvider_DetermineOSLCCMProblemException8;
	public static String OSLCCMIntegrationProvider_DetermineOSLCCMProblemException9;
	public static String OSLCCMIntegrationProvider_malformedUrlException;
	public static String OSLCCMIntegrationProvider_notOkRequestRetrieveOSLCCMSCL;
	public static String OSLCCMIntegrationProvider_OSLCCMIProvider;
	public static String OSLCCMIntegrationProvider_requestRetrieveOSLCCMDetails;
	public static String OSLCCMIntegrationProvider_requestRetrieveOSLCCMServiceProvider;
	public static String OSLCCMIntegrationProvider_requireCMIType1;
	public static String OSLCCMIntegrationProvider_requireCMIType2;
	/**
	 * This key and the next two supply the IllegalArgumentException messages
	 * OSLCCMNamespaceContext throws for null arguments.
	 */
	public static String OSLCCMNamespaceContext_nullNamespaceURIException;
	public static String OSLCCMNamespaceContext_nullNamespaceURISuppliedException;
	public static String OSLCCMNamespaceContext_nullPrefixException;
	public static String OSLCCreationView_create;
	public static String OSLCCreationView_fetchingOSLCServiceProvider1;
	public static String OSLCCreationView_fetchingOSLCServiceProvider2;
	public static String OSLCCreationView_fetchingOSLCWI;
	public static String OSLCCreationView_fetchingWICreationOption;
	public static String OSLCCreationView_serviceProvider;
	public static String OSLCCreationView_waitWhileOSLCCMSIsAccessed1;
	public static String OSLCCreationView_waitWhileOSLCCMSIsAccessed2;
	public static String OSLCDelegatedCreationDialog_finish;
	public static String OSLCDelegatedCreationDialog_label;
	public static String OSLCDelegatedCreationDialog_OSLCCMdelegatedCreation;
	public static String OSLCDelegatedCreationDialog_resourceUrl;
	public static String OSLCDelegatedCreationDialog_swtBrowserThread;
	public static String OSLCDelegatedCreationDialog_viewEdit;
	public static String OSLCDelegatedCreationDialog_workItemCreated;
	public static String OSLCDelegatedCreationDialog_workItemCreatedInOSLCCMServiceProvider;

	/**
	 * Runs once, the first time any field is read, so callers always see loaded values. The order
	 * matters: the decorator is called only after NLS has filled the fields.
	 */
	static
	{
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, GHMessages.class);

		// initialize message identifiers
		GHMessageIdDecorator.decorate(BUNDLE_MSGIDS, GHMessages.class);
	}

	// prevent instantiation
	private GHMessages()
	{}
}
