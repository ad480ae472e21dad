package com.talnoro.ghTester.gui.messagecomparison;

import com.talnoro.ghTester.gui.ActionDefinition;

/**
 * Supplies the ExpectedHandler used by a component.
 */
public interface ExpectedHandlerProvider<T extends ActionDefinition> {
    /**
     * Gets the expected handler that this class is using to provide an
     * ExpectedHandler.
     *
     * @return the expected handler
     */
    ExpectedHandler<T> getExpectedHandler();
}
