/*
 * A bean for one key and value shown with a report event. Each accessor only reads or assigns its
 * field.
 */
package com.ibm.rational.test.lt.report.moeb.unifiedreport;

/** A key and value shown with a report event. */
public class Property {

	private String key;
	private String value;
	/**
	 * A primitive boolean, so it is false until setShowInUI(true) is called.
	 */
	private boolean showInUI;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public boolean isShowInUI() {
		return showInUI;
	}

	public void setShowInUI(boolean showInUI) {
		this.showInUI = showInUI;
	}
}
