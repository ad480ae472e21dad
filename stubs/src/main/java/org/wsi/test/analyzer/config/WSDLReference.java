/*
 * Stand-in for the WS-I test tools' WSDLReference (org.wsi, shipped only as the WS-I download, not served
 * by any registry).
 * Where the WSDL is and which of its elements is checked.
 */
package org.wsi.test.analyzer.config;

public interface WSDLReference {

	void setServiceLocation(String location);

	String getServiceLocation();

	void setWSDLElement(WSDLElement element);

	WSDLElement getWSDLElement();

	void setWSDLLocation(String location);

	String getWSDLLocation();
}
