/*
 * Holds the values shared by both stub Send Output definitions: no resource viewer, the
 * "stubs/sendOutput" HTML folder and the "Send Output" display type.
 */
package com.talnoro.ghTester.stub.ui.v2.output;

public class StubSendOutputActionDefinitions {
    private StubSendOutputActionDefinitions() {}

    public static boolean hasResourceViewer() {
        return false;
    }

    public static String getHtmlFolderName() {
        return "stubs/sendOutput";
    }

    /**
     * @return The display type of this component
     */
    public static String getDisplayType() {
        return "Send Output";
    }
}
