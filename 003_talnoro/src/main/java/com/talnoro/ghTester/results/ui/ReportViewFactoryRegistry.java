package com.talnoro.ghTester.results.ui;

import com.talnoro.utils.EclipseUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Registry of the report views shown in the results gallery, one tab each, in extension order.
 * Factories are registered using eclipse extension point
 * {@code com.talnoro.ghTester.reportViewFactories}.
 *
 * <pre>
 * {@code
 * <extension point="com.talnoro.ghTester.reportViewFactories">
 *   <factory label="Console" class="com.talnoro.ghTester.results.ui.ConsoleReportFactory" />
 * </extension>
 * }
 * </pre>
 */
public class ReportViewFactoryRegistry {

	public static final String EXTENSION_POINT_ID = "com.talnoro.ghTester.reportViewFactories"; //$NON-NLS-1$

	private static final List<ReportViewFactoryItem> s_items = new ArrayList<>();

	static {
		// Read once, when the class is first loaded. A malformed contribution is printed and
		// skipped without stopping the others.
		for (final IConfigurationElement element : EclipseUtils.getConfigurationElementsFor(EXTENSION_POINT_ID)) {
			try {
				s_items.add(new ReportViewFactoryItem(element));
			} catch (RuntimeException exception) {
				exception.printStackTrace();
			}
		}
	}

	private ReportViewFactoryRegistry() {
	}

	/**
	 * @return the contributed factories in extension order
	 */
	public static List<ReportViewFactoryItem> getExtensions() {
		return Collections.unmodifiableList(s_items);
	}
}
