/*
 * Describes a tear down action tree resource: it gives its type, icon, display name and version,
 * and builds a TearDownNode as the tree's root.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.config.Config;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;

public class TearDownDefinition extends ActionTreeDefinition {

    public TearDownDefinition(Project project) {
        super(project);
    }

    @Override
    public String getType() {
        return "tear_down_action_tree_action";
    }

    @Override
    public TestNode createRootNodeInstance() {
        return new TearDownNode(this);
    }

    @Override
    public EditableResource create(Project project) {
        return new TearDownDefinition(project);
    }
    
    @Override
    public EditableResource create(Project project, Config config, ResourceDeserialisationContext context) {
        TearDownDefinition pcd = new TearDownDefinition(project);
        // A null config yields a new, empty definition; otherwise the saved state is restored into
        // it using the given context.
        if (config != null) {
        	pcd.restoreState(config, context);
        }
        
        return pcd;
    }
    
    @Override
    public String getIconURL() {
        return "com/talnoro/ghTester/images/teardown.gif";
    }
    
    @Override
    public String getDisplayType() {
        return GHMessages.TearDownDefinition_tearDown;
    }
    
    @Override
    public String getVersion() {
        return "1.0";
    }
}
