/*
 * Editable node bound to a column mapping, whose column name and status are read and set through
 * the node's field pattern.
 */
package com.talnoro.ghTester.datamodel.wizard.model;

import com.talnoro.ghTester.datamodel.wizard.Status;
import com.talnoro.ghTester.recordingstudio.merge.MessageFieldNodePattern;

public interface EditableColumnNode extends EditableNode, SamplesProvider {
    String getColumnName();
    EditableColumnNode withColumnName(String columnName);
    MessageFieldNodePattern pattern();
    
    EditableColumnNode withStatus(Status status);
}
