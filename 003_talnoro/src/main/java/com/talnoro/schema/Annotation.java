/*
 * Holds the annotation of a schema element: its application information entries and its
 * documentation text, both set only by the constructor.
 */
package com.talnoro.schema;

import java.util.Collections;
import java.util.List;

/** The annotation of a schema element: application information entries and documentation. */
public class Annotation {

	private final List<AppInfo> m_appInfoList;
	private final String m_documentation;

	public Annotation(final List<AppInfo> appInfoList, final String documentation) {
		// A null list becomes the shared empty list, so callers can iterate without a null check.
		m_appInfoList = appInfoList == null ? Collections.<AppInfo>emptyList() : appInfoList;
		m_documentation = documentation;
	}

	public List<AppInfo> getAppInfoList() {
		return m_appInfoList;
	}

	public String getDocumentation() {
		return m_documentation;
	}
}
