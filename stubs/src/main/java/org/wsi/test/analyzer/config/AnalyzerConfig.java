/*
 * Stand-in for the WS-I test tools' AnalyzerConfig (org.wsi, shipped only as the WS-I download, not served
 * by any registry).
 * The settings of one analyzer run.
 */
package org.wsi.test.analyzer.config;

import org.wsi.test.common.AddStyleSheet;

public interface AnalyzerConfig {

	void setVerboseOption(boolean verbose);

	boolean getVerboseOption();

	void setAssertionResultsOption(AssertionResultsOption option);

	AssertionResultsOption getAssertionResultsOption();

	void setReportLocation(String location);

	String getReportLocation();

	void setReplaceReport(boolean replace);

	boolean getReplaceReport();

	void setAddStyleSheet(AddStyleSheet styleSheet);

	AddStyleSheet getAddStyleSheet();

	void setTestAssertionsDocumentLocation(String location);

	String getTestAssertionsDocumentLocation();

	void setCorrelationType(String type);

	String getCorrelationType();

	void setWSDLReference(WSDLReference reference);

	WSDLReference getWSDLReference();
}
