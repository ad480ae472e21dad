/*
 * Supplies a newly built, default-constructed resource modifiers object on each create call.
 */
package com.talnoro.ghTester.testexecution.model;

public final class DefaultExecuteResourceModifiersFactory implements ExecuteResourceModifiersFactory {

    @Override
    public ExecuteResourceModifiers create() {
        return new ExecuteResourceModifiers();
    }

}
