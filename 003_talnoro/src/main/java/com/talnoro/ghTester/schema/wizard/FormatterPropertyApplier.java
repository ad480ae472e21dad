/*
 * Describes a formatter by its ID together with the field expander properties and node processor
 * configuration applied for it.
 */
package com.talnoro.ghTester.schema.wizard;

import com.talnoro.a3.a3utils.fieldexpander.api.FieldExpanderProperties;
import com.talnoro.a3.a3utils.nodeprocessing.api.INodeProcessorConfiguration;

public interface FormatterPropertyApplier {

    String getFormatterId();
    
    FieldExpanderProperties getFieldExpanderProperties();
    
    INodeProcessorConfiguration getNodeProcessorConfig();
}
