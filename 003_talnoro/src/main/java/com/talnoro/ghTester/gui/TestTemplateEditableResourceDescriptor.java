/*
 * Describes the test template resource type for the UI: a localized description, display type and
 * new-item text, a fixed icon path, and placement in the Tests group.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.ghTester.editableresources.model.EditableResourceTypeDescriptor;
import com.talnoro.ghTester.nls.GHMessages;

public class TestTemplateEditableResourceDescriptor implements
		EditableResourceTypeDescriptor {

	private static final String DESCRIPTION = GHMessages.TestTemplateEditableResourceDescriptor_constructATestTemplate;
	/**
	 * Public so other code can show the same type label; getDisplayTypeForTitle reuses it through
	 * getDisplayType.
	 */
	public static final String DISPLAY_TYPE = GHMessages.TestTemplateEditableResourceDescriptor_testTemplate;
    public static final String ICON = "com/talnoro/ghTester/images/testtemplate.gif";
	
	@Override
	public String getDisplayDescription() {
		return DESCRIPTION;
	}

	@Override
	public String getDisplayType() {
		return DISPLAY_TYPE;
	}

    @Override
    public String getDisplayTypeForTitle() {
        return getDisplayType();
    }

    @Override
    public String getNewItemText() {
        return GHMessages.TestTemplateEditableResourceDescriptor_testTemplateNewText;
    }

	@Override
	public String getGroupName() {
		return "Tests";
	}

	@Override
	public String getIconURL() {
        return ICON;
	}

}
