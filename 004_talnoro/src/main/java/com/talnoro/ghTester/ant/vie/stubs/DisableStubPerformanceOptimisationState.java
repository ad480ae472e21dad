/*
 * Immutable boolean holder recording whether stub performance optimisations are turned off, with
 * value equality and a toString that prints just the flag.
 */
package com.talnoro.ghTester.ant.vie.stubs;

public class DisableStubPerformanceOptimisationState {
    private final boolean optimisationsAreDisabled;

    public DisableStubPerformanceOptimisationState(boolean optimisationsAreDisabled) {
        this.optimisationsAreDisabled = optimisationsAreDisabled;
    }

    public boolean areOptimisationsDisabled() {
        return optimisationsAreDisabled;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Gives 32 when optimisations are disabled and 31 when they are not, so the two states
        // always hash apart.
        result = prime * result + (optimisationsAreDisabled ? 1 : 0);
        return result;
    }

    @Override
    public boolean equals(Object other) {
        if(this == other) {
            return true;
        } else if (!(other instanceof DisableStubPerformanceOptimisationState)) {
            return false;
        } else {
            DisableStubPerformanceOptimisationState otherState = (DisableStubPerformanceOptimisationState) other;
            if(otherState.areOptimisationsDisabled() != optimisationsAreDisabled) {
                return false;
            }
        }

        return true;
    }

    @Override
    public String toString() {
        return String.valueOf(optimisationsAreDisabled);
    }
}
