/*
 * Describes the SAP RFC transport: its name, icon, supported features and UI labels, plus a
 * factory that builds SAPRFCTransport instances from a Config. Descriptions are built from the
 * Host, SysNo, Username and ClientNo entries of a saved config, the same keys the host translator
 * and schema source read.
 */
package com.talnoro.a3.sap;

import com.talnoro.a3.a3core.AbstractTransportTemplate;
import com.talnoro.a3.a3core.Transport;
import com.talnoro.a3.a3core.TransportSettings;
import com.talnoro.a3.a3core.TransportTemplate;
import com.talnoro.config.Config;
import com.talnoro.sap.nls.GHMessages;
import com.talnoro.utils.net.IDNUtils;
import com.talnoro.utils.throwable.GHException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SAPRFCTransportTemplate extends AbstractTransportTemplate {

	/**
	 * Shared by every instance and filled once by the static block, so getCompiledType always
	 * yields the single entry bapi.
	 */
	private static transient List<String> COMPILED_TYPES = new ArrayList<String>();
	
	public static final transient String TEMPLATE_ID = "com.talnoro.a3.sap.rfc.TransportTemplate";
	
	public static final String ICON_URL = "sap/16x16_sapsystem.png";
	
	public static final String LOGICAL_TRANSPORT_DESCRIPTION = GHMessages.SAPRFCTransportTemplate_logicalTransportDescription;
	
	/**
	 * This entry also occurs in {@link #getPhysicalName()}.
	 */
	public static final String PHYSICAL_NAME = GHMessages.SAPRFCTransportTemplate_SAPAppServer;
	
	/**
	 * This entry also occurs in {@link #getLogicalName()}.
	 */
	public static final String LOGICAL_NAME = GHMessages.SAPRFCTransportTemplate_SAPSystem;
	
	public static final String LOGICAL_NEW_TEXT = GHMessages.SAPRFCTransportTemplate_SAPSystemNewText;
	
	static 
	{
		COMPILED_TYPES.add("bapi");
	}

	/**
	 * Carries no per-transport state: its arguments are ignored and toString returns a fixed
	 * localized description.
	 */
	private class BAPITransportSettings implements TransportSettings {
		private final String m_description = GHMessages.SAPRFCTransportTemplate_sapSystemDetailsToDo;

		@SuppressWarnings("unused")
		public BAPITransportSettings(TransportTemplate.Feature capability, Object capabilitySourceType, SAPRFCTransport transport) {
			// No implementation needed for this class.
		}

		@Override
		public String toString() {
			return m_description;
		}
	}

	 public Iterator<String> getCompiledType() {
		  return COMPILED_TYPES.iterator(); 
	 }
	  
	public String getName() {
		return "SAP RFC";
	}

	public String getIconURL() {
		return ICON_URL;
	}

	/**
	 * Only the four listed features fall through to true; every other feature leaves retVal false
	 * because the switch has no default.
	 */
	public boolean isSupported(TransportTemplate.Feature feature) {
		boolean retVal = false;
		switch(feature) {
			case REQUEST_REPLY:
			case CONSUMER:
			case PRODUCER:
			case PUBLISH_TO_DOCKER:
				retVal = true;
		}
		return retVal;
	}

	@Override
	public String getTransportSchema() {
		return null;
	}

	@Override
	public Transport create(Config config) throws GHException {
		return new SAPRFCTransport(config);
	}
	
	public String getTransportDescription() {
		return GHMessages.SAPRFCTransportTemplate_configureTheSettingsToConnectSAPApplicationServer;
	}

	public String getPhysicalName() {
		return PHYSICAL_NAME;
	}
	
	public String getPhysicalNameNewText() {
		return GHMessages.SAPRFCTransportTemplate_SAPAppServerNewText;
	}

	public String getLogicalName() {
		return LOGICAL_NAME;
	}
	
	public String getLogicalNameNewText() {
		return GHMessages.SAPRFCTransportTemplate_SAPSystemNewText;
	}

	public String getLogicalTransportDescription() {
		return LOGICAL_TRANSPORT_DESCRIPTION;
	}

	/**
	 * The short and long descriptions are identical.
	 */
	@Override
	public String getShortDescription(Config config) {
		return getLongDescription(config);
	}

	/**
	 * For example, host h, SysNo 00, Username u and ClientNo 100 give the server label followed by
	 * [00] (u, 100); with no username the bracket part alone is appended.
	 */
	@Override
	public String getLongDescription(Config hostRepresentation) {
		String retVal = ""; //$NON-NLS-1$
		// The host is decoded through IDNUtils before being tested, and a blank result selects the
		// unknown-server label, so SysNo and user are then ignored.
		String host = IDNUtils.decodeHost(hostRepresentation.getString("Host")); //$NON-NLS-1$
		if (host == null || host.trim().length() == 0) {
			retVal = GHMessages.SAPRFCTransportTemplate_unknownSapApplicationServer;
		} else {
			retVal = GHMessages.SAPRFCTransportTemplate_sapApplicationServer;
			String sysNo = hostRepresentation.getString("SysNo"); //$NON-NLS-1$
			if (sysNo != null && sysNo.trim().length() != 0) {
				retVal += "[" + sysNo + "]"; //$NON-NLS-1$ //$NON-NLS-2$
			}
			String userName = hostRepresentation.getString("Username"); //$NON-NLS-1$
			if (userName != null && userName.trim().length() != 0) {
				retVal += " (" + userName; //$NON-NLS-1$
				String clientNo = hostRepresentation.getString("ClientNo"); //$NON-NLS-1$
				// A blank client number still closes the bracket opened for the user name.
				if (clientNo == null || clientNo.trim().length() == 0) {
					retVal += ")"; //$NON-NLS-1$
				} else {
					retVal += ", " + clientNo + ")"; //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
		}
		return retVal;
	}

	@Override
	public TransportSettings getSettings(TransportTemplate.Feature capability, Object capabilitySourceType, Transport transport) {
		// The cast assumes the passed transport was created by this template's create method.
		return new BAPITransportSettings(capability, capabilitySourceType, (SAPRFCTransport) transport);
	}
	
}
