/*
 * Registers nine editable resource type descriptors with the EditableResourceManager singleton,
 * one for each key from performance through test. Each descriptor is an immutable holder of a
 * display name, new-item text from ComponentEditableResourceConstants and an icon resource path.
 * It answers the EditableResourceTypeDescriptor queries from those three values and returns null
 * for description and group name.
 */
package com.talnoro.ghTester.component.editableresource;

import com.talnoro.ghTester.editableresources.model.EditableResourceManager;
import com.talnoro.ghTester.editableresources.model.EditableResourceTypeDescriptor;

public class ComponentEditableResourceLoader {
    /**
     * The keys are all distinct, so each call adds a separate type. The icon strings are
     * slash-separated resource paths under com/talnoro/ghTester/images, returned unchanged by
     * getIconURL.
     */
    public static void registerExtensions() {
        EditableResourceManager manager = EditableResourceManager.getInstance();
        manager.registerEditableResourceDescriptor( "performance", new ComponentEditableResourceTypeDescriptor(
            ComponentEditableResourceConstants.PERFORMANCE_VIRTUAL_TEMPLATE_NAME,
            ComponentEditableResourceConstants.PERFORMANCE_VIRTUAL_TEMPLATE_NEW_TEXT,
            "com/talnoro/ghTester/images/performancetestfolder.png" ) );

        manager.registerEditableResourceDescriptor( "requirements", new ComponentEditableResourceTypeDescriptor(
            ComponentEditableResourceConstants.REQUIREMENTS_VIRTUAL_TEMPLATE_NAME,
            ComponentEditableResourceConstants.REQUIREMENTS_VIRTUAL_TEMPLATE_NEW_TEXT,
            "com/talnoro/ghTester/images/connectionprofile.gif" ) );

        manager.registerEditableResourceDescriptor( "trigger", new ComponentEditableResourceTypeDescriptor(
            ComponentEditableResourceConstants.TRIGGER_VIRTUAL_TEMPLATE_NAME,
            ComponentEditableResourceConstants.TRIGGER_VIRTUAL_TEMPLATE_NEW_TEXT,
            "com/talnoro/ghTester/images/virtualtriggers.gif" ) );

        // The root key uses the ROOT_TEMPLATE constants and the newfolder.gif icon, unlike the
        // other eight keys, which use VIRTUAL_TEMPLATE constants.
        manager.registerEditableResourceDescriptor( "root", new ComponentEditableResourceTypeDescriptor(
            ComponentEditableResourceConstants.ROOT_TEMPLATE_NAME,
            ComponentEditableResourceConstants.ROOT_TEMPLATE_NEW_TEXT,
            "com/talnoro/ghTester/images/newfolder.gif" ) );

        manager.registerEditableResourceDescriptor( "stub", new ComponentEditableResourceTypeDescriptor(
            ComponentEditableResourceConstants.STUB_VIRTUAL_TEMPLATE_NAME,
            ComponentEditableResourceConstants.STUB_VIRTUAL_TEMPLATE_NEW_TEXT,
            "com/talnoro/ghTester/images/stubfolder.png" ) );

        manager.registerEditableResourceDescriptor( "suite", new ComponentEditableResourceTypeDescriptor(
            ComponentEditableResourceConstants.SUITE_VIRTUAL_TEMPLATE_NAME,
            ComponentEditableResourceConstants.SUITE_VIRTUAL_TEMPLATE_NEW_TEXT,
            "com/talnoro/ghTester/images/testsuitefolder.png" ) );

        manager.registerEditableResourceDescriptor( "template", new ComponentEditableResourceTypeDescriptor(
            ComponentEditableResourceConstants.TEMPLATE_VIRTUAL_TEMPLATE_NAME,
            ComponentEditableResourceConstants.TEMPLATE_VIRTUAL_TEMPLATE_NEW_TEXT,
            "com/talnoro/ghTester/images/testtemplatefolder.png" ) );

        manager.registerEditableResourceDescriptor( "testdata", new ComponentEditableResourceTypeDescriptor(
            ComponentEditableResourceConstants.TEST_DATA_VIRTUAL_TEMPLATE_NAME,
            ComponentEditableResourceConstants.TEST_DATA_VIRTUAL_TEMPLATE_NEW_TEXT,
            "com/talnoro/ghTester/images/testdatafolder.png" ) );

        manager.registerEditableResourceDescriptor( "test", new ComponentEditableResourceTypeDescriptor(
            ComponentEditableResourceConstants.TEST_VIRTUAL_TEMPLATE_NAME,
            ComponentEditableResourceConstants.TEST_VIRTUAL_TEMPLATE_NEW_TEXT,
            "com/talnoro/ghTester/images/testfolder.png" ) );
    }

    /**
     * Private, so only this loader creates instances; all three fields are final and set once in
     * the constructor.
     */
    private static class ComponentEditableResourceTypeDescriptor implements EditableResourceTypeDescriptor {
        private final String m_name;
        private final String newText;
        private final String m_iconURL;

        public ComponentEditableResourceTypeDescriptor(String name, String newText, String iconURL) {
            this.m_name = name;
            this.newText = newText;
            this.m_iconURL = iconURL;
        }

        /**
         * No description is provided, so callers receive null.
         */
        @Override
        public String getDisplayDescription() {
            return null;
        }

        @Override
        public String getDisplayType() {
            return this.m_name;
        }

        /**
         * The title form reuses the display type, so a descriptor built with a given name shows
         * that same name in both places.
         */
        @Override
        public String getDisplayTypeForTitle() {
            return getDisplayType();
        }
        
        /**
         * Text comes from the NEW_TEXT constant given at registration.
         */
        @Override
        public String getNewItemText() {
            return this.newText;
        }

        /**
         * No group name is supplied, so these types report null for grouping.
         */
        @Override
        public String getGroupName() {
            return null;
        }

        /**
         * Returns the path passed at construction, for example
         * com/talnoro/ghTester/images/testfolder.png for the test key.
         */
        @Override
        public String getIconURL() {
            return this.m_iconURL;
        }
    }

}
