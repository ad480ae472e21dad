/*
 * Holds the Property entries of one report event. The setter keeps the given list itself, not a
 * copy.
 */
package com.ibm.rational.test.lt.report.moeb.unifiedreport;

import java.util.List;

/** The properties of a report event. */
public class AdditionalDetails {

	private List<Property> propertyList;

	public List<Property> getPropertyList() {
		return propertyList;
	}

	public void setPropertyList(List<Property> propertyList) {
		this.propertyList = propertyList;
	}
}
