/*
 * Holds one environment as the server describes it: its href, name, base environment, description,
 * tags, lock state, lock href and whether a delete is pending. Every field is set once in the
 * constructor except tags, which setTags can replace later. The factory builds instances from XML
 * responses. The creator passes a partly filled instance as input to a create request, with nulls
 * for the fields the server fills in.
 */
package com.talnoro.ghTester.ant.vie.stubs.environment;

import java.util.Map;

public class EnvironmentDefinition {
    private final String href;
    private final String name;
    private final String baseEnvironmentName;
    private final String baseEnvironmentReference;
    private final String description;
    private Map<String, String> tags;
    private final boolean locked;
    private final String lockReference;
    private final boolean deletePending;

    public EnvironmentDefinition(final String href, final String name, final String baseEnvironmentName, final String baseEnvironmentReference,
            final String description, final Map<String, String> tags, final boolean locked, final String lockReference, final boolean deletePending) {
        this.href = href;
        this.name = name;
        this.baseEnvironmentName = baseEnvironmentName;
        this.baseEnvironmentReference = baseEnvironmentReference;
        this.description = description;
        this.tags = tags;
        this.locked = locked;
        this.lockReference = lockReference;
        this.deletePending = deletePending;
    }

    public String getHref() {
        return href;
    }

    public String getName() {
        return name;
    }

    public String getBaseEnvironmentName() {
        return baseEnvironmentName;
    }

    /**
     * Returns the raw base environment reference given to the constructor; the factory stores the
     * base-environment element's href attribute here without resolving it.
     */
    public String getBaseEnvironmentReferenceHref() {
        return baseEnvironmentReference;
    }

    public String getDescription() {
        return description;
    }

    public Map<String, String> getTags() {
        return tags;
    }

    public void setTags(final Map<String, String> tags) {
        this.tags = tags;
    }

    public boolean isLocked() {
        return locked;
    }

    /**
     * When the factory builds the instance, this is the lock href resolved against the base URI;
     * the locker uses it as the target of a new lock.
     */
    public String getLockReferenceHref() {
        return lockReference;
    }

    public boolean isDeletePending() {
        return deletePending;
    }

    /**
     * href and baseEnvironmentReference are left out of the text form.
     */
    @Override
    public String toString() {
        return new StringBuilder().append("EnvironmentDefinition [name=").append(name).append(", baseEnvironmentName=")
                .append(baseEnvironmentName).append(", description=").append(description).append(", tags=")
                .append(tags).append(", locked=").append(locked).append(", lockReference=").append(lockReference)
                .append(", deletePending=").append(deletePending).append("]").toString();
    }
}
