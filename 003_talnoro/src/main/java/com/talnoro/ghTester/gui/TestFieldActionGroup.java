/*
 * Field action group that captures the value of the processed message field so it can be read
 * later through getOutput, which returns null until process runs. Each call overwrites the last
 * value and ignores the context and the result set.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.fieldactions.ActionResultCollection;
import com.talnoro.fieldactions.FieldActionGroup;
import com.talnoro.fieldactions.FieldActionObject;
import com.talnoro.fieldactions.FieldActionProcessingContext;

public class TestFieldActionGroup extends FieldActionGroup
{
    private Object m_output;
    
    public Object getOutput()
    {
        return m_output;
    }
    
    @Override
    public void process(FieldActionProcessingContext context, ActionResultCollection actionResultSet, FieldActionObject sourceObject, FieldActionObject inputObject)
    {
        MessageFieldNode mfn = (MessageFieldNode) inputObject;
        m_output = mfn.getValue();
    }
}
