/*
 * Holds an array of action definitions and returns copies of it for a given project via
 * ActionDefinitionUtils.cloneActions. The creation flag given to the constructor is passed on the
 * first restore only; every later call passes true.
 */
package com.talnoro.ghTester.component.ui.transfer;

import com.talnoro.ghTester.gui.ActionDefinition;
import com.talnoro.ghTester.gui.resourceviewer.testeditor.ActionDefinitionUtils;
import com.talnoro.ghTester.project.core.Project;

public class SerialisedActionDefinitions implements SerialisedActionDefinitionsProvider {

    private final ActionDefinition[] actionDefinitions;
    private boolean creation;

    /**
     * The array is stored as given, not copied, so later changes by the caller show up in
     * restores.
     */
    SerialisedActionDefinitions(final ActionDefinition[] resources, final boolean creation) {
        if(resources==null) {
            throw new IllegalArgumentException("resources cannot be null");
        }
        this.actionDefinitions = resources;
        this.creation = creation;
    }

    @Override
    public ActionDefinition[] restoreDefinitions(final Project project) {
        final ActionDefinition[] actions = ActionDefinitionUtils.cloneActions(this.creation, project, this.actionDefinitions);
        this.creation = true;
        return actions;
    }

}
