/*
 * Editable column node that keeps no column name or status of its own. Every getter and
 * with-method delegates to the shared TDS mapping model, keyed by the field pattern, so the
 * with-methods change that model and return this rather than a new node. Samples are read from the
 * pattern.
 */
package com.talnoro.ghTester.datamodel.wizard.model;

import com.talnoro.ghTester.datamodel.wizard.Status;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.recordingstudio.merge.MessageFieldNodePattern;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.TDSMappingModel;

import java.text.MessageFormat;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class EditableColumnNodeImpl implements EditableColumnNode {

    private final Identity identity;
    private final TDSMappingModel mappingModel;
    private final MessageFieldNodePattern pattern;

    public EditableColumnNodeImpl(Identity identity, TDSMappingModel mappingModel, MessageFieldNodePattern pattern) {
        super();
        this.identity = identity;
        this.mappingModel = mappingModel;
        this.pattern = pattern;
    }

    /**
     * The samples argument is ignored; the new node reads its samples from the pattern instead.
     */
    public EditableColumnNode make(Identity identity, TDSMappingModel mappingModel, MessageFieldNodePattern pattern, List<String> samples) {
        return new EditableColumnNodeImpl(identity, mappingModel, pattern);
    }

    @Override
    public EditableColumnNode asEditable() {
        return this;
    }

    @Override
    public String getColumnName() {
        return mappingModel.getColumnNameFor(pattern());
    }

    @Override
    public EditableColumnNode withColumnName(String columnName) {
        // Changes the shared mapping for this pattern, so any node holding the same mapping model
        // and pattern sees the new name.
        mappingModel.mapColumn(columnName, pattern());
        return this;
    }

    @Override
    public boolean isEditable() {
        return true;
    }

    @Override
    public Status getStatus() {
        return mappingModel.getStatus(pattern());
    }

    @Override
    public String toString() {
        return MessageFormat.format(GHMessages.EditableColumnNodeImpl_editableColumn, getIdentity().getName());
    }

    @Override
    public EditableColumnNode withStatus(Status status) {
        mappingModel.mapStatus(status, pattern());
        return this;
    }

    @Override
    public Set<String> samples() {
        // Read-only view over the pattern's sample set; callers cannot add or remove samples
        // through it.
        return Collections.unmodifiableSet(pattern.getSamples());
    }

    @Override
    public Identity getIdentity() {
        return identity;
    }

    @Override
    public MessageFieldNodePattern pattern() {
        return pattern;
    }

}
