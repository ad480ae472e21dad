/*
 * Tree node for an operation item, carrying a selected flag and an editable name for its test and
 * for its stub. The treetable model reads and writes these through its columns, and collects the
 * selected names, trimmed, into an OperationSelection.
 */
package com.talnoro.ghTester.architectureschool.ui.wizard;

import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.nls.GHMessages;

import javax.swing.tree.DefaultMutableTreeNode;

/** Represents an operation within the treetable model in the wizard panel */
public class OperationNode extends DefaultMutableTreeNode {

	private static final long serialVersionUID = 1L;

	private boolean isTestSelected = false;

	private String testName;

	private boolean isStubSelected = false;

	private String stubName;

	@SuppressWarnings("boxing")
	public OperationNode(IApplicationItem item) {
		super(item);
		// Each default name is the item name followed by a message suffix; the model's name
		// columns replace it through setTestName and setStubName.
		testName = item.getName() + GHMessages.OperationAssetsWizardPanel_defaultTestNameSuffix;
		stubName = item.getName() + GHMessages.OperationAssetsWizardPanel_defaultStubNameSuffix;
	}

	public boolean isTestSelected() {
		return isTestSelected;
	}
	
	/**
	 * Sets the flag only; the new selection count reaches listeners through the model's
	 * fireSelectionCountChanged, not from here.
	 */
	public void setTestSelected(boolean isTestSelected) {
		this.isTestSelected = isTestSelected;
	}
	
	public String getTestName() {
		return testName;
	}
	
	public void setTestName(String testName) {
		this.testName = testName;
	}
	
	public boolean isStubSelected() {
		return isStubSelected;
	}
	
	public void setStubSelected(boolean isStubSelected) {
		this.isStubSelected = isStubSelected;
	}
	
	public String getStubName() {
		return stubName;
	}
	
	public void setStubName(String stubName) {
		this.stubName = stubName;
	}
}
