/*
 * Describes a rule change reported by the server: which rule, and whether it was added, removed or
 * updated; no setters, so the values are fixed at construction.
 */
package com.talnoro.ghTester.project.automationserver.events;

public class RuleServerEvent {
    private String ruleId;
    private Operation operation;

    public static enum Operation {
        ADDED, REMOVED, UPDATED
    }

    /**
     * Leaves both the operation and the rule id null.
     */
    public RuleServerEvent() {
    }

    public RuleServerEvent(Operation operation, String ruleId) {
        this.operation = operation;
        this.ruleId = ruleId;
    }

    public Operation getOperation() {
        return this.operation;
    }

    public String getRuleId() {
        return ruleId;
    }
}
