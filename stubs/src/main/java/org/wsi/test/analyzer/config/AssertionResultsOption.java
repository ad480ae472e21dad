/*
 * Stand-in for the WS-I test tools' AssertionResultsOption (org.wsi, shipped only as the WS-I download, not served
 * by any registry).
 */
package org.wsi.test.analyzer.config;

public interface AssertionResultsOption {

	void setAssertionResultType(AssertionResultType type);

	AssertionResultType getAssertionResultType();

	void setShowAssertionDescription(boolean show);

	boolean getShowAssertionDescription();

	void setShowFailureDetail(boolean show);

	boolean getShowFailureDetail();

	void setShowFailureMessage(boolean show);

	boolean getShowFailureMessage();

	void setShowMessageEntry(boolean show);

	boolean getShowMessageEntry();
}
