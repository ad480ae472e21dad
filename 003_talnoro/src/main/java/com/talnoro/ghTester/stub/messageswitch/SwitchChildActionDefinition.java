/*
 * Base for actions placed inside a switch. getParent looks at the resource of the node above this
 * action's root and returns it only when it is a SwitchActionDefinition, otherwise null.
 */
package com.talnoro.ghTester.stub.messageswitch;

import com.talnoro.ghTester.gui.ActionDefinition;
import com.talnoro.ghTester.gui.TestNode;
import com.talnoro.ghTester.project.core.Project;

public abstract class SwitchChildActionDefinition extends ActionDefinition {

    public SwitchChildActionDefinition(Project project) {
        super(project);
    }

    public SwitchActionDefinition getParent() {
        TestNode testNode = getRoot().getParent();
        if (testNode.getResource() instanceof SwitchActionDefinition) {
            return (SwitchActionDefinition) testNode.getResource();
        }
        
        return null;
    }
}
