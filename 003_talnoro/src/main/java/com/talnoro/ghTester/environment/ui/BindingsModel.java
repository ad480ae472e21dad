package com.talnoro.ghTester.environment.ui;

import com.talnoro.ghTester.applicationmodel.IApplicationItem;

/**
 * One row of the bindings table: a logical item and the physical item bound to it. Both sides are
 * mutable, and BindingsTableModel.setValueAt edits them in place.
 */
public class BindingsModel {
	/**
	 * the logical value
	 */
	private IApplicationItem m_logicalValue;

	/**
	 * the physical value
	 */
	private IApplicationItem m_physicalValues;

	public BindingsModel(IApplicationItem logicalValue, IApplicationItem physicalValues) {
		this.m_logicalValue = logicalValue;
		this.m_physicalValues = physicalValues;
	}

	/**
	 * @return the logicalValue
	 */
	public IApplicationItem getLogicalValue() {
		return m_logicalValue;
	}

	/**
	 * @param logicalValue
	 *            the logicalValue to set
	 */
	public void setLogicalValue(IApplicationItem logicalValue) {
		this.m_logicalValue = logicalValue;
	}

	/**
	 * @return the physicalValue
	 */
	public IApplicationItem getPhysicalValue() {
		return m_physicalValues;
	}

	/**
	 * @param physicalValue
	 *            the physicalValue to set
	 */
	public void setPhysicalValue(IApplicationItem physicalValue) {
		this.m_physicalValues = physicalValue;
	}
}
