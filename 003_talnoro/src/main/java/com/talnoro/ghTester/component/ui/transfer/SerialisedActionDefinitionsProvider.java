package com.talnoro.ghTester.component.ui.transfer;

import com.talnoro.ghTester.gui.ActionDefinition;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.utils.throwable.GHException;

public interface SerialisedActionDefinitionsProvider {
    /**
     * Checked exception that restoreDefinitions declares for definitions that cannot be restored.
     */
    public static class SerialisedActionDefinitionException extends GHException {

        public SerialisedActionDefinitionException(final String message) {
            super(message);
        }

        public SerialisedActionDefinitionException(final String message, final Throwable cause) {
            super(message, cause);
        }
    }

    /**
     * Restores a project resource. If the same element is restored twice the returned object is a new object.
     * @param project the project to restore the element from
     * @return the restored element
     */
    public  ActionDefinition[] restoreDefinitions(Project project) throws SerialisedActionDefinitionException;

}
