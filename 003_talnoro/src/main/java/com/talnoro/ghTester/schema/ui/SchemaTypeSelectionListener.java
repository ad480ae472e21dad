package com.talnoro.ghTester.schema.ui;

import com.talnoro.schema.SchemaType;
import com.talnoro.schema.SchemaTypeDescriptor;

/**
 * <p>Listener is invoked when a schema type has been selected in multiple selection split button
 * 
 *
 */
public interface SchemaTypeSelectionListener {
    /**
     * called when a schema type has been selected on the the split button
     * 
     * @param schemaType the schema that has been selected.
     * @param descriptor the descriptor that corresponds to the schema type.
     * @param manuallySelected true: occurs when a schema type select by the view menu; false: occurs when
     * no selection (e.g. programatic selection)
     */
    void schemaTypeSelected(SchemaType schemaType, SchemaTypeDescriptor descriptor, boolean manuallySelected);
}
