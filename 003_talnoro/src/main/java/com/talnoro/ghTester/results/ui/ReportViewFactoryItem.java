package com.talnoro.ghTester.results.ui;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;

/**
 * One contribution to {@link ReportViewFactoryRegistry#EXTENSION_POINT_ID}: the label of the report's
 * tab and the class of its {@link ReportViewFactory}.
 */
public class ReportViewFactoryItem {

	private static final String LABEL_ATTRIBUTE = "label"; //$NON-NLS-1$
	private static final String CLASS_ATTRIBUTE = "class"; //$NON-NLS-1$

	private final IConfigurationElement m_element;

	ReportViewFactoryItem(final IConfigurationElement element) {
		if (StringUtils.isBlank(element.getAttribute(CLASS_ATTRIBUTE))) {
			throw new IllegalArgumentException("A report view factory class is required."); //$NON-NLS-1$
		}
		m_element = element;
	}

	public String getLabel() {
		return m_element.getAttribute(LABEL_ATTRIBUTE);
	}

	/**
	 * @return a new instance of the contributed factory
	 */
	public ReportViewFactory getInstance() throws CoreException {
		return (ReportViewFactory) m_element.createExecutableExtension(CLASS_ATTRIBUTE);
	}
}
