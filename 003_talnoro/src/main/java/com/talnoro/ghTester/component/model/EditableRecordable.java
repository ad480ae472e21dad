/*
 * Recordable with a settable color whose properties and process properties are returned as
 * editable types.
 */
package com.talnoro.ghTester.component.model;

public interface EditableRecordable extends Recordable {

    void setColorString(String colorShort);

    @Override
    EditableMEPProperties getProperties();

    @Override
    EditableProcessProperties getProcessProperties();

}
