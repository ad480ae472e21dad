/*
 * Defines the text file resource type, keyed by "text_file_resource", whose instances carry no
 * state. Save and restore do nothing, and both create overloads return a fresh instance for the
 * given project.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.config.Config;
import com.talnoro.ghTester.project.core.Project;

public class TextResource extends AbstractEditableResource {

    public TextResource(Project project) {
        super(project);
    }

    public static final String TEMPLATE_TYPE = "text_file_resource";

    @Override
    public String getType() {
        return TEMPLATE_TYPE;
    }

    @Override
    public void saveResourceState(Config config) {

    }

    @Override
    public void restoreResourceState(Config config, ResourceDeserialisationContext context) {

    }

    @Override
    public EditableResource create(Project project) {
        return new TextResource(project);
    }
    
    
    @Override
    public EditableResource create(Project project, Config config, ResourceDeserialisationContext resourceDeserialisationContext) {
        // Config and context are ignored because there is nothing to restore, so this equals
        // create(project).
        return create(project);
    }

    @Override
    public String getVersion() {
        return "1.0";
    }

    @Override
    public boolean isUserCreatable() {
        // Reports false from isUserCreatable for every instance.
        return false;
    }
}
