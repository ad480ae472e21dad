package com.talnoro.ghTester.gui.workspace.actions.external;

public class ExternalToolConfigWizardConstants {

    public static final String PROJECT_PROPERTY = "project";
    public static final String ENVIRONMENT_PROPERTY = "environment";
    public static final String WORKBENCH_WINDOW_PROPERTY = "workbench.window";
    public static final String MAIN_RESOURCE_ID_PROPERTY = "main.resource.id";
    public static final String TOOL_PROVIDER_PROPERTY = "tool.provider";
    /**
     * Holds the List<String> passed to generateContents: display paths or ids, depending on
     * RESOURCES_NAME_SELECTION_PROPERTY.
     */
    public static final String RESOURCES_SELECTION_PROPERTY = "resource.selection";

    // The ids of the components chosen in the selection panel
    public static final String RESOURCE_IDS_SELECTION_PROPERTY = "resource-id.selection";

    // True if resources are referenced by name rather than by id
    public static final String RESOURCES_NAME_SELECTION_PROPERTY = "resource-name.selection";

}
