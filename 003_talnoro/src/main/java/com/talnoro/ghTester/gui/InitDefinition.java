/*
 * Action tree definition for the initialise tree: it names its type, icon, display text and
 * version, builds an InitNode as its root, and creates fresh instances for the resource framework.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.config.Config;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;

public class InitDefinition extends ActionTreeDefinition {

	public InitDefinition(Project project) {
		super(project);
	}

	@Override
	public String getType() {
		return "init_action_tree_action";
	}

	@Override
	public TestNode createRootNodeInstance() {
		return new InitNode(this);
	}

	@Override
	public EditableResource create(Project project) {
		return new InitDefinition(project);
	}

    @Override
    public EditableResource create(Project project, Config config, ResourceDeserialisationContext context) {
        InitDefinition def = new InitDefinition(project);
        // With no saved config the new definition is returned as built, without calling
        // restoreState.
        if (config != null) {
            def.restoreState(config, context);
        }
        return def;
    }

	@Override
	public String getIconURL() {
		return "com/talnoro/ghTester/images/init.gif";
	}

	@Override
	public String getDisplayType() {
		return GHMessages.InitDefinition_initialise;
	}

	@Override
	public String getVersion() {
		return "1.0";
	}
}
