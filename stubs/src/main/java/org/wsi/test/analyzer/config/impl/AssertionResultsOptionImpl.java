/*
 * Stand-in for the WS-I test tools' AssertionResultsOptionImpl (org.wsi, shipped only as the WS-I download, not served
 * by any registry).
 */
package org.wsi.test.analyzer.config.impl;

import org.wsi.test.analyzer.config.AssertionResultType;
import org.wsi.test.analyzer.config.AssertionResultsOption;

public class AssertionResultsOptionImpl implements AssertionResultsOption {
	private AssertionResultType type = AssertionResultType.ALL;
	private boolean description;
	private boolean failureDetail;
	private boolean failureMessage;
	private boolean messageEntry;

	@Override
	public void setAssertionResultType(AssertionResultType type) {
		this.type = type;
	}

	@Override
	public AssertionResultType getAssertionResultType() {
		return type;
	}

	@Override
	public void setShowAssertionDescription(boolean show) {
		description = show;
	}

	@Override
	public boolean getShowAssertionDescription() {
		return description;
	}

	@Override
	public void setShowFailureDetail(boolean show) {
		failureDetail = show;
	}

	@Override
	public boolean getShowFailureDetail() {
		return failureDetail;
	}

	@Override
	public void setShowFailureMessage(boolean show) {
		failureMessage = show;
	}

	@Override
	public boolean getShowFailureMessage() {
		return failureMessage;
	}

	@Override
	public void setShowMessageEntry(boolean show) {
		messageEntry = show;
	}

	@Override
	public boolean getShowMessageEntry() {
		return messageEntry;
	}
}
