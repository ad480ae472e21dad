/*
 * Stand-in for the WS-I test tools' AddStyleSheetImpl (org.wsi, shipped only as the WS-I download, not served
 * by any registry).
 */
package org.wsi.test.common.impl;

import org.wsi.test.common.AddStyleSheet;

public class AddStyleSheetImpl implements AddStyleSheet {
	private String href;
	private String type;

	@Override
	public void setHref(String href) {
		this.href = href;
	}

	@Override
	public String getHref() {
		return href;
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
