/*
 * Defines test templates as a kind of test definition that reports its own resource type key,
 * creates instances of itself and stores its HTML under a templates folder.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;

public class TestTemplateDefinition extends TestDefinition {

	private static final long serialVersionUID = 1L;

	public static final String NEW_ACTION_LABEL = GHMessages.TestTemplateDefinition_CreateTooltip;
	public static final String RENAME_ACTION_LABEL = GHMessages.TestTemplateDefinition_RenameTooltip;
	public static final String NEW_NAME_HINT = GHMessages.TestTemplateDefinition_NewNameHint;
	public static final String CHANGE_NAME_HINT = GHMessages.TestTemplateDefinition_ChangeNameHint;
	
	public final static String TEMPLATE_TYPE = "test_template_resource";

    public TestTemplateDefinition(Project project) {
		super(project);
	}

	@Override
	public EditableResource create(Project project) {
		// Returning a new template rather than a plain definition keeps resources created through
		// this prototype of the template type.
		return new TestTemplateDefinition(project);
	}

	@Override
	public String getType() {
		return TEMPLATE_TYPE;
	}

	@Override
	public String getHtmlFolderName() {
		return HTML_FOLDER_NAME;
	}
	
	/** The HTML folder name used for test templates */
	private final static String HTML_FOLDER_NAME = "templates";
}
