/*
 * Holds the localized texts for the quality-management integration's details view, export view and
 * export job as public static String fields, filled once when the class is first loaded. Eclipse
 * NLS copies each properties key into the field of the same name, and then the message-identifier
 * bundle is applied to the same class.
 */
package com.talnoro.ghtester.rqm.qmintegration.nls;

import com.talnoro.common.GHMessageIdDecorator;

import org.eclipse.osgi.util.NLS;

public class GHMessages extends NLS {

	/**
	 * Keys in this properties bundle must match the field names exactly; a field with no matching
	 * key gets an NLS missing-message text instead of staying null.
	 */
	private static final String BUNDLE_NAME = "com.talnoro.ghtester.rqm.qmintegration.nls.GHMessages"; //$NON-NLS-1$
	private static final String BUNDLE_MSGIDS = "com.talnoro.ghtester.rqm.qmintegration.nls.GHMessageIdentifiers";

	public static String RQMIntegrationDetailsView_BrowseCertSource;
	public static String RQMIntegrationDetailsView_CertAlias;
	public static String RQMIntegrationDetailsView_CertSource;
	public static String RQMIntegrationDetailsView_CertPath;
	public static String RQMIntegrationDetailsView_CertSource_DialogTitle;
	public static String RQMIntegrationDetailsView_CertPassword;
	public static String RQMIntegrationDetailsView_AuthType;
	public static String RQMIntegrationDetailsView_AuthDetails;
	public static String RQMIntegrationDetailsView_name;
	public static String RQMIntegrationDetailsView_password;
	public static String RQMIntegrationDetailsView_project;
	public static String RQMIntegrationDetailsView_url;
	public static String RQMIntegrationDetailsView_username;
	public static String RQMIntegrationDetailsView_UseKerberosForAuthentication;
	public static String RQMIntegrationDetailsView_KerberosConfigPath;

	public static String RQMIntegration_noName;

	public static String RQMExportView_environment;
	public static String RQMExportView_selectMultipleEnvironmentsExportScript;

	public static String ExportJob_exportedFromGHTester;
	public static String ExportJob_exportedFromGHTestEnvironment;
	public static String ExportJob_unableToConnectIBMRQM;
	public static String ExportJob_exportFailed;

	static {
		// Runs before the decorator call, so every field already holds its text when the
		// identifier bundle is applied.
		NLS.initializeMessages(BUNDLE_NAME, GHMessages.class);
		GHMessageIdDecorator.decorate(BUNDLE_MSGIDS, GHMessages.class);
	}

	/**
	 * All messages are static fields, so the class is never instantiated.
	 */
	private GHMessages() {
	}
}
