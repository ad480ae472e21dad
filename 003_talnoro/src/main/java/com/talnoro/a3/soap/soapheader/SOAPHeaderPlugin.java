package com.talnoro.a3.soap.soapheader;

/**
 * The SOAP plug-in part that edits the SOAP headers of a message, the node processor extension
 * {@value SOAPHeaderProccessingUtils#SOAP_HEADERS_EXTENSION_ID}.
 */
public class SOAPHeaderPlugin {

	/** @return the ID of the extension that the plug-in edits */
	public String getExtensionID() {
		return SOAPHeaderProccessingUtils.SOAP_HEADERS_EXTENSION_ID;
	}

	/** @return the name of the extension, as the tab of its editor shows it */
	public String getExtensionName() {
		return "SOAP Headers";
	}

	public SOAPHeaderEditor createEditor() {
		return new SOAPHeaderEditor();
	}
}
