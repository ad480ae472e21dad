package com.talnoro.ghTester.architectureschool.ui.wizard;

import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.utils.PairValue;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents the tests and stubs that have been selected by the user in the
 * wizard to be generated for operations
 */
public class OperationSelection {
	
	/** List of selected tests */
	private final List<PairValue<String, IApplicationItem>> tests = new ArrayList<>();
	
	/** List of selected stubs */
	private final List<PairValue<String, IApplicationItem>> stubs = new ArrayList<>();

	/** Indicates contract tests should be generated */
	private boolean generateContractTests = false;

	/** Add a test name and operation item to generate */
	public void addTest(String name, IApplicationItem item) {
		// A null name or item is dropped without error, so the lists never hold nulls.
		if(name == null || item == null) return;		
		// Insertion order is kept, and duplicate names are not rejected.
		tests.add(PairValue.of(name, item));
	}
	
	/** Add a stub name and operation item to generate */
	public void addStub(String name, IApplicationItem item) {
		if(name == null || item == null) return;		
		stubs.add(PairValue.of(name, item));
	}
	
	/**
	 * Get the pairs of test names and operation items that need to be generated (if there are any)
	 */
	public List<PairValue<String, IApplicationItem>> getSelectedTests() {
		// This returns the live list, so a caller that changes it changes this selection.
		return tests;
	}

	/**
	 * Get the pairs of stub names and operation items that need to be generated (if there are any)
	 */
	public List<PairValue<String, IApplicationItem>> getSelectedStubs() {
		return stubs;
	}

	/**
	 * Returns indication as to whether there are any tests that need to be generated
	 */
	public boolean hasTests() {
		if (tests.size() > 0) 
			return true;
		
		return false;
	}

	/**
	 * Returns indication as to whether there are any stubs that need to be generated
	 */
	public boolean hasStubs() {
		if (stubs.size() > 0) 
			return true;
		
		return false;
	}

	/**
	 * Returns indication as to whether contract tests should be generated
	 */
	public boolean getContractTests() {
		return generateContractTests;
	}

	/**
	 * Set whether contract tests should be used instead of regular GH tests
	 *
	 * @param generateContractTests
	 *            true if contract tests should be used, false for the default (regular GH tests)
	 */
	public void generateContractTests(boolean generateContractTests) {
		// validateNext sets this from the radio buttons. The default of false means regular tests.
		this.generateContractTests = generateContractTests;
	}
}
