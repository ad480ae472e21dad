/*
 * Supplies the fixed display text, group and icon that describe the test suite resource type, with
 * the localized strings drawn from the message bundle.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.ghTester.editableresources.model.EditableResourceTypeDescriptor;
import com.talnoro.ghTester.nls.GHMessages;

public class TestSuiteEditableResourceDescriptor implements EditableResourceTypeDescriptor {

    public static final String ICON = "com/talnoro/ghTester/images/settings.png";
    /**
     * The certification and publishing icon paths are public for other code; getIconURL below
     * returns only the plain ICON.
     */
    public static final String CERTIFICATION_ICON = "com/talnoro/ghTester/images/certified_settings.png";
    public static final String PUBLISHING_SUITE_ICON = "com/talnoro/ghTester/images/gov_ues_icon.png";
    public static final String CERT_AND_PUBLISHING_SUITE_ICON = "com/talnoro/ghTester/images/gov_certpub_icon.png";

    @Override
    public String getDisplayDescription() {
        return GHMessages.TestSuiteEditableResourceDescriptor_testSuiteAllow;
    }

    @Override
    public String getDisplayType() {
        return GHMessages.TestSuiteEditableResourceDescriptor_testSuite;
    }

    @Override
    public String getDisplayTypeForTitle() {
        return getDisplayType();
    }

    @Override
    public String getNewItemText() {
        return GHMessages.TestSuiteEditableResourceDescriptor_testSuiteNewText;
    }

    @Override
    public String getGroupName() {
        // Unlike the other labels, the group name is a literal rather than a bundled message.
        return "General";
    }

    @Override
    public String getIconURL() {
        return ICON;
    }
}
