/*
 * Value object pairing an agent count with a set of attribute strings. It is compared and hashed
 * on both fields, and null counts as a value of its own.
 */
package com.talnoro.ghTester.ant.vie.stubs;

import java.util.Set;

public class AgentSelection {
    /**
     * This field is public and non-final, so it can change after construction, and hashCode reads
     * its current value.
     */
    public Integer agentCount;
    public final Set<String> agentAttributes;

    public AgentSelection(Integer agentCount, Set<String> agentAttributes) {
        this.agentCount = agentCount;
        this.agentAttributes = agentAttributes;
    }

    @Override
    public int hashCode() {
        // Folds the attributes and then the count into a 31-based hash. For null attributes and
        // count 2 the result is 31*1+0=31, then 31*31+2=963.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((agentAttributes == null) ? 0 : agentAttributes.hashCode());
        result = prime * result + ((agentCount == null) ? 0 : agentCount.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Because of the getClass comparison, a subclass instance never equals an AgentSelection.
        if (getClass() != obj.getClass())
            return false;
        AgentSelection other = (AgentSelection) obj;
        if (agentAttributes == null) {
            if (other.agentAttributes != null)
                return false;
        } else if (!agentAttributes.equals(other.agentAttributes))
            return false;
        if (agentCount == null) {
            if (other.agentCount != null)
                return false;
        } else if (!agentCount.equals(other.agentCount))
            return false;
        return true;
    }

    @Override
    public String toString() {
        return "AgentSelection [agentCount=" + agentCount + ", agentAttributes=" + agentAttributes + "]";
    }
}
