/*
 * Mutable Payload that holds a node formatter, a schema, a root and an ordered map of named nested
 * payloads. copyOf replaces all of this from another Payload and copies each nested entry into a
 * fresh instance made by newNested, so subclasses can choose the nested type.
 */
package com.talnoro.ghTester.component.model;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Map.Entry;

import com.talnoro.ghTester.component.model.MEPProperties.Payload;

/**
 * Contains and manages {@link Payload}s
 *
 */
public class EditablePayload implements Payload {

    /**
     * LinkedHashMap keeps entries in insertion order, so a copy keeps the source's key order.
     */
    private final Map<String, Payload> nested = new LinkedHashMap<String, MEPProperties.Payload>();

    private String nodeFormatter;
    private String schema;
    private String root;

    public EditablePayload() {
        this(null, null, null);
    }

    public EditablePayload(final String nodeFormatter, final String schema, final String root) {
        this.nodeFormatter = nodeFormatter;
        this.schema = schema;
        this.root = root;
    }

    public void copyOf(final Payload p) {
        // Copying from itself would clear its own nested map before reading it, which would lose
        // every entry.
        if (p == this) {
            return;
        }

        setNodeFormatter(p.getNodeFormatter());
        setSchema(p.getSchema());
        setRoot(p.getRoot());

        getNested().clear();
        for (final Entry<String, Payload> e : p.getNested().entrySet()) {
            // Each nested value becomes a new instance filled by a recursive copyOf, so the copy
            // shares no nested objects with the source.
            final EditablePayload n = newNested();
            getNested().put(e.getKey(), n);
            n.copyOf(e.getValue());
        }
    }

    @Override
    public Map<String, Payload> getNested() {
        return this.nested;
    }

    @Override
    public String getNodeFormatter() {
        return this.nodeFormatter;
    }

    @Override
    public String getRoot() {
        return this.root;
    }

    @Override
    public String getSchema() {
        return this.schema;
    }

    /**
     * Hook for building nested copies during copyOf.
     */
    protected EditablePayload newNested() {
        return new EditablePayload();
    }

    public void setNodeFormatter(final String nodeFormatter) {
        this.nodeFormatter = nodeFormatter;
    }

    public void setRoot(final String root) {
        this.root = root;
    }

    public void setSchema(final String schema) {
        this.schema = schema;
    }

}
