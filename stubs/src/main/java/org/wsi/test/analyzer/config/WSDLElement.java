/*
 * Stand-in for the WS-I test tools' WSDLElement (org.wsi, shipped only as the WS-I download, not served
 * by any registry).
 * The WSDL element (here a port) that the analyzer checks.
 */
package org.wsi.test.analyzer.config;

public interface WSDLElement {

	void setName(String name);

	String getName();

	void setNamespace(String namespace);

	String getNamespace();

	void setParentElementName(String name);

	String getParentElementName();

	void setType(String type);

	String getType();
}
