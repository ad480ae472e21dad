/*
 * Shared keys, display names and icon paths for the template kinds of a component's editable
 * resources. Each kind forms a group: a TYPE key used as an identifier, a NAME and NEW_TEXT taken
 * from GHMessages so they follow the user's language, and an ICON_PATH resolved on the classpath.
 * VIRTUAL_TEMPLATE_TYPES gathers the virtual kinds' keys into one array.
 */
package com.talnoro.ghTester.component.editableresource;

import com.talnoro.ghTester.nls.GHMessages;

/**
 * Interface fields are implicitly public, static and final, so implementing classes can use these
 * constants without qualification.
 */
public interface ComponentEditableResourceConstants {
	/**
	 * The root kind has its own type key but is not one of the virtual kinds listed in
	 * VIRTUAL_TEMPLATE_TYPES.
	 */
	public static final String ROOT_TEMPLATE_TYPE = "root";
	public static final String ROOT_TEMPLATE_NAME = GHMessages.ComponentEditableResourceConstants_root;
	public static final String ROOT_TEMPLATE_NEW_TEXT = GHMessages.ComponentEditableResourceConstants_rootNewText;
	/**
	 * The NON-NLS marker tells Eclipse's externalization tooling that this literal is not text
	 * needing translation; the same holds for each icon path below.
	 */
	public static final String ROOT_TEMPLATE_ICON_PATH =
		"com/talnoro/ghTester/images/newfolder.gif"; //$NON-NLS-1$

	public static final String TEST_VIRTUAL_TEMPLATE_TYPE = "test";
	public static final String TEST_VIRTUAL_TEMPLATE_NAME = GHMessages.ComponentEditableResourceConstants_tests;
	public static final String TEST_VIRTUAL_TEMPLATE_NEW_TEXT = GHMessages.ComponentEditableResourceConstants_testsNewText;
	public static final String TEST_VIRTUAL_TEMPLATE_ICON_PATH =
		"com/talnoro/ghTester/images/testfolder.png"; //$NON-NLS-1$

	/**
	 * Unlike the other names, this one is a fixed literal rather than a GHMessages entry, and it
	 * has no type key or icon of its own here.
	 */
	public final static String CONTRACT_TEST_VIRTUAL_TEMPLATE_NAME = "Contract Test"; //$NON-NLS-1$

	public static final String STUB_VIRTUAL_TEMPLATE_TYPE = "stub";
	public static final String STUB_VIRTUAL_TEMPLATE_NAME = GHMessages.ComponentEditableResourceConstants_stubs;
	public static final String STUB_VIRTUAL_TEMPLATE_NEW_TEXT = GHMessages.ComponentEditableResourceConstants_stubsNewText;
	public static final String STUB_VIRTUAL_TEMPLATE_ICON_PATH =
		"com/talnoro/ghTester/images/stubfolder.png"; //$NON-NLS-1$

	public static final String TEMPLATE_VIRTUAL_TEMPLATE_TYPE = "template";
	public static final String TEMPLATE_VIRTUAL_TEMPLATE_NAME = GHMessages.ComponentEditableResourceConstants_templates;
	public static final String TEMPLATE_VIRTUAL_TEMPLATE_NEW_TEXT = GHMessages.ComponentEditableResourceConstants_templatesNewText;
	/**
	 * This key belongs to no group: it has no name, text or icon constant and is left out of
	 * VIRTUAL_TEMPLATE_TYPES.
	 */
	public static final String TESTABLE_TEMPLATE_TYPE = "testable";
	public static final String TEMPLATE_VIRTUAL_TEMPLATE_ICON_PATH =
		"com/talnoro/ghTester/images/testtemplatefolder.png"; //$NON-NLS-1$

    public static final String PERFORMANCE_VIRTUAL_TEMPLATE_TYPE = "performance";
    public static final String PERFORMANCE_VIRTUAL_TEMPLATE_NAME = GHMessages.ComponentEditableResourceConstants_performanceTests;
    public static final String PERFORMANCE_VIRTUAL_TEMPLATE_NEW_TEXT = GHMessages.ComponentEditableResourceConstants_performanceTestsNewText;
    public static final String PERFORMANCE_VIRTUAL_TEMPLATE_ICON_PATH =
        "com/talnoro/ghTester/images/performancetestfolder.png"; //$NON-NLS-1$


	public static final String SUITE_VIRTUAL_TEMPLATE_TYPE = "suite";
	public static final String SUITE_VIRTUAL_TEMPLATE_NAME = GHMessages.ComponentEditableResourceConstants_suites;
	public static final String SUITE_VIRTUAL_TEMPLATE_NEW_TEXT = GHMessages.ComponentEditableResourceConstants_suitesNewText;
	public static final String SUITE_VIRTUAL_TEMPLATE_ICON_PATH =
		"com/talnoro/ghTester/images/testsuitefolder.png"; //$NON-NLS-1$

	public static final String TEST_DATA_VIRTUAL_TEMPLATE_TYPE = "testdata";
	public static final String TEST_DATA_VIRTUAL_TEMPLATE_NAME = GHMessages.ComponentEditableResourceConstants_testData;
	public static final String TEST_DATA_VIRTUAL_TEMPLATE_NEW_TEXT = GHMessages.ComponentEditableResourceConstants_testDataNewText;
	public static final String TEST_DATA_VIRTUAL_TEMPLATE_ICON_PATH =
		"com/talnoro/ghTester/images/testdatafolder.png"; //$NON-NLS-1$

	public static final String REQUIREMENTS_VIRTUAL_TEMPLATE_TYPE = "requirements";
	public static final String REQUIREMENTS_VIRTUAL_TEMPLATE_NAME = GHMessages.ComponentEditableResourceConstants_requirements;
	public static final String REQUIREMENTS_VIRTUAL_TEMPLATE_NEW_TEXT = GHMessages.ComponentEditableResourceConstants_requirementsNewText;
	public static final String REQUIREMENTS_VIRTUAL_TEMPLATE_ICON_PATH =
		"com/talnoro/ghTester/images/connectionprofile.gif"; //$NON-NLS-1$

	public static final String TRIGGER_VIRTUAL_TEMPLATE_TYPE = "trigger";
	public static final String TRIGGER_VIRTUAL_TEMPLATE_NAME = GHMessages.ComponentEditableResourceConstants_triggers;
	public static final String TRIGGER_VIRTUAL_TEMPLATE_NEW_TEXT = GHMessages.ComponentEditableResourceConstants_triggersNewText;
	public static final String TRIGGER_VIRTUAL_TEMPLATE_ICON_PATH =
		"com/talnoro/ghTester/images/virtualtriggers.gif"; //$NON-NLS-1$

	/**
	 * Holds eight keys, test through trigger, in this order; root and testable are not included,
	 * so code looping over this array never sees them.
	 */
	public static final String[] VIRTUAL_TEMPLATE_TYPES = new String[] {
		TEST_VIRTUAL_TEMPLATE_TYPE,
		STUB_VIRTUAL_TEMPLATE_TYPE,
		TEMPLATE_VIRTUAL_TEMPLATE_TYPE,
		PERFORMANCE_VIRTUAL_TEMPLATE_TYPE,
		SUITE_VIRTUAL_TEMPLATE_TYPE,
		TEST_DATA_VIRTUAL_TEMPLATE_TYPE,
		REQUIREMENTS_VIRTUAL_TEMPLATE_TYPE,
		TRIGGER_VIRTUAL_TEMPLATE_TYPE
	};
}
