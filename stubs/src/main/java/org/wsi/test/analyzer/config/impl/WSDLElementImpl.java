/*
 * Stand-in for the WS-I test tools' WSDLElementImpl (org.wsi, shipped only as the WS-I download, not served
 * by any registry).
 */
package org.wsi.test.analyzer.config.impl;

import org.wsi.test.analyzer.config.WSDLElement;

public class WSDLElementImpl implements WSDLElement {
	private String name;
	private String namespace;
	private String parentElementName;
	private String type;

	@Override
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setNamespace(String namespace) {
		this.namespace = namespace;
	}

	@Override
	public String getNamespace() {
		return namespace;
	}

	@Override
	public void setParentElementName(String name) {
		parentElementName = name;
	}

	@Override
	public String getParentElementName() {
		return parentElementName;
	}

	@Override
	public void setType(String type) {
		this.type = type;
	}

	@Override
	public String getType() {
		return type;
	}
}
