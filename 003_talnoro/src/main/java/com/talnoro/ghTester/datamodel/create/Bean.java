/*
 * Holds the four mapping values for one message field node: an attribute name, an entity name, a
 * reference type name and a list of sample strings. Setters turn wizard Attribute and Entity
 * objects into their names and reject blank strings, while the constructors store whatever they
 * are given.
 */
package com.talnoro.ghTester.datamodel.create;

import com.talnoro.ghTester.datamodel.wizard.entity.Attribute;
import com.talnoro.ghTester.datamodel.wizard.entity.Entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class Bean {

    private String attribute;
    private String entity;
    private String referenceType;
    /**
     * Never null when set through setSamples or the no-argument constructor; the four-argument
     * constructor stores the passed list itself, which may be null.
     */
    private List<String> samples;

    public Bean(){
        // Collections.emptyList is immutable, so until setSamples runs, adding to the list
        // returned by getSamples throws UnsupportedOperationException.
        this(null, null, null, Collections.<String>emptyList());
    }

    public Bean(String attribute, String entity, String referenceType, List<String> samples) {
        this.attribute = attribute;
        this.entity = entity;
        this.referenceType = referenceType;
        this.samples = samples;
    }

    /**
     * @return the attribute
     */
    String getAttribute() {
        return this.attribute;
    }

    /**
     * @return the entity
     */
    String getEntity() {
        return this.entity;
    }

    /**
     * @return the referenceType
     */
    String getReferenceType() {
        return this.referenceType;
    }

    /**
     * @return the samples
     */
    List<String> getSamples() {
        // Returns the stored list itself, not a copy, so callers see and can change the bean's
        // samples.
        return this.samples;
    }

    /**
     * @param attribute the attribute to set
     */
    final void setAttribute(Attribute attribute) {
        // Being final, it cannot be overridden; it passes null through as null and otherwise the
        // name, so the String overload's blank check still applies.
        setAttribute(attribute==null ? null : attribute.name());
    }

    void setAttribute(String attribute) {
        // Null is allowed and clears the value; an empty or whitespace-only string such as "  " is
        // rejected because trim() leaves it empty, and the entity and reference type setters
        // follow the same rule.
        if (attribute != null && attribute.trim().isEmpty()) {
            throw new IllegalArgumentException("blank not allowed");
        }
        this.attribute = attribute;
    }

    /**
     * @param entity the entity to set
     */
    final void setEntity(Entity entity) {
        setEntity(entity==null ? null : entity.name());
    }

    void setEntity(String entity) {
        if (entity != null && entity.trim().isEmpty()) {
            throw new IllegalArgumentException("blank not allowed");
        }
        this.entity = entity;
    }

    /**
     * @param referenceType the referenceType to set
     */
    void setReferenceType(String referenceType) {
        if (referenceType != null && referenceType.trim().isEmpty()) {
            throw new IllegalArgumentException("blank not allowed");
        }
        this.referenceType = referenceType;
    }

    /**
     * @param samples the samples to set
     */
    void setSamples(List<? extends String> samples) {
        // Copies into a new ArrayList so later changes to the caller's list do not reach this
        // bean; null becomes an empty immutable list.
        this.samples = samples==null ? Collections.<String>emptyList() : new ArrayList<String>(samples);
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("Bean [attribute=");
        builder.append(this.attribute);
        builder.append(", entity=");
        builder.append(this.entity);
        builder.append(", referenceType=");
        builder.append(this.referenceType);
        builder.append(", samples=");
        builder.append(this.samples);
        builder.append("]");
        return builder.toString();
    }

}
