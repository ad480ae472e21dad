/*
 * Stand-in for the WS-I test tools' WSDLReferenceImpl (org.wsi, shipped only as the WS-I download, not served
 * by any registry).
 */
package org.wsi.test.analyzer.config.impl;

import org.wsi.test.analyzer.config.WSDLElement;
import org.wsi.test.analyzer.config.WSDLReference;

public class WSDLReferenceImpl implements WSDLReference {
	private String serviceLocation;
	private WSDLElement element;
	private String wsdlLocation;

	@Override
	public void setServiceLocation(String location) {
		serviceLocation = location;
	}

	@Override
	public String getServiceLocation() {
		return serviceLocation;
	}

	@Override
	public void setWSDLElement(WSDLElement element) {
		this.element = element;
	}

	@Override
	public WSDLElement getWSDLElement() {
		return element;
	}

	@Override
	public void setWSDLLocation(String location) {
		wsdlLocation = location;
	}

	@Override
	public String getWSDLLocation() {
		return wsdlLocation;
	}
}
