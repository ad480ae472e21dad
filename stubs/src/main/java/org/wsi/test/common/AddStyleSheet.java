/*
 * Stand-in for the WS-I test tools' AddStyleSheet (org.wsi, shipped only as the WS-I download, not served
 * by any registry).
 * The xml-stylesheet instruction written at the top of a report.
 */
package org.wsi.test.common;

public interface AddStyleSheet {

	void setHref(String href);

	String getHref();

	void setType(String type);

	String getType();
}
