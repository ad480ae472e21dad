package com.talnoro.a3.soap.soapheader;

import com.talnoro.a3.a3utils.nodeprocessing.api.INodeProcessorConfiguration;

/** Recognises the node processors that write the headers of SOAP messages. */
public final class SOAPHeaderProccessingUtils {

	/** The ID of the node processor extension that holds the SOAP headers of a message. */
	public static final String SOAP_HEADERS_EXTENSION_ID = "soap.headers";

	private SOAPHeaderProccessingUtils() {
	}

	/** @return true when the configuration has the SOAP headers extension */
	public static boolean isSOAPNodeProcessor(final INodeProcessorConfiguration configuration) {
		return configuration != null && configuration.getExtensionIds() != null
				&& configuration.getExtensionIds().contains(SOAP_HEADERS_EXTENSION_ID);
	}
}
