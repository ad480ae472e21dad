/*
 * A folder-like editable resource of type custom_grouping_resource that saves and restores no
 * state of its own, so only its presence in the project matters.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.config.Config;
import com.talnoro.ghTester.project.core.Project;

public class CustomGroupingResource extends AbstractEditableResource{
    public static final String TEMPLATE_TYPE = "custom_grouping_resource";

    public CustomGroupingResource(Project project) {
        super(project);
    }

    @Override
    public void saveResourceState(Config config) {}

    @Override
    public void restoreResourceState(Config config, ResourceDeserialisationContext prepper) {}
    
    /**
     * Each new instance is bound to the project passed in.
     */
    @Override
    public EditableResource create(Project project) { return new CustomGroupingResource(project); }

    @Override
    public String getType() { return TEMPLATE_TYPE; }

    @Override
    public String getVersion() { return "1.1"; }
}
