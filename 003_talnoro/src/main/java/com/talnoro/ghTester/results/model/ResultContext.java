/*
 * Immutable value that identifies a result by suite id, suite execution id and resource execution
 * id, any of which may be null. Two instances are equal only when they are of the same class and
 * all three ids match, with null matching null. hashCode combines the same three fields, so equal
 * instances hash alike and can serve as map or set keys.
 */
package com.talnoro.ghTester.results.model;

/**
 * A value object that describes a contextual result object in the results database
 */
public class ResultContext {
    private final String suiteId;
    private final String suiteExecutionId;
    private final String resourceExecutionId;

    public ResultContext(final String suiteId, final String suiteExecutionId, final String resourceExecutionId) {
        super();
        this.suiteId = suiteId;
        this.suiteExecutionId = suiteExecutionId;
        this.resourceExecutionId = resourceExecutionId;
    }

    public String getSuiteId() {
        return this.suiteId;
    }

    public String getSuiteExecutionId() {
        return this.suiteExecutionId;
    }

    public String getResourceExecutionId() {
        return this.resourceExecutionId;
    }

    /**
     * Each field is folded in with multiplier 31, and a null field contributes 0, which keeps the
     * result consistent with equals.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((this.resourceExecutionId == null) ? 0 : this.resourceExecutionId.hashCode());
        result = prime * result + ((this.suiteExecutionId == null) ? 0 : this.suiteExecutionId.hashCode());
        result = prime * result + ((this.suiteId == null) ? 0 : this.suiteId.hashCode());
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Uses getClass rather than instanceof, so an instance of a subclass never equals a plain
        // ResultContext, in either direction.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final ResultContext other = (ResultContext) obj;
        // Each id is compared the same way: both null counts as a match, one null is a mismatch,
        // and otherwise String.equals decides.
        if (this.resourceExecutionId == null) {
            if (other.resourceExecutionId != null) {
                return false;
            }
        } else if (!this.resourceExecutionId.equals(other.resourceExecutionId)) {
            return false;
        }
        if (this.suiteExecutionId == null) {
            if (other.suiteExecutionId != null) {
                return false;
            }
        } else if (!this.suiteExecutionId.equals(other.suiteExecutionId)) {
            return false;
        }
        if (this.suiteId == null) {
            if (other.suiteId != null) {
                return false;
            }
        } else if (!this.suiteId.equals(other.suiteId)) {
            return false;
        }
        return true;
    }

    /**
     * Produces "ResultContext [suiteId=a, suiteExecutionId=b, resourceExecutionId=c]" and prints
     * null for any missing id.
     */
    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        builder.append("ResultContext [suiteId=").append(this.suiteId).append(", suiteExecutionId=").append(this.suiteExecutionId).append(", resourceExecutionId=").append(this.resourceExecutionId).append("]");
        return builder.toString();
    }
}
