package com.talnoro.ghTester.bpm.model.impl;

import com.talnoro.a3.messagetype.MessageType;
import com.talnoro.ghTester.bpm.model.BPMStep;

/**
 * An implementation class for the <code>BPMStep</code> interface.
 */
public class BPMStepImpl implements BPMStep {
    /** the name of the step. */
    private final String m_name;
    /** the description of the step. */
    private final String m_shortDescription;
    /** the input message type. */
    private final MessageType m_input;
    /** and the output message type. */
    private final MessageType m_output;
    
    /**
     * A constructor.
     * 
     * @param name
     *            the name of the step.
     * @param description
     *            the description.
     * @param input
     *            the input message type.
     * @param output
     *            the output message type.
     */
    public BPMStepImpl(String name, String description, MessageType input,
            MessageType output) {
        // All values are stored as given, nulls included, and never change afterwards.
        m_name = name;
        m_shortDescription = description;
        m_input = input;
        m_output = output;
    }
    
    /**
     * The node model keys steps by this name, so two steps with the same name replace each other
     * there. BPMProcedureImpl.getStep also finds steps by it.
     */
    @Override
    public String getName() {
        return m_name;
    }
    
    @Override
    public String getShortDescription() {
        return m_shortDescription;
    }
    
    @Override
    public MessageType getInputMessage() {
        return m_input;
    }
    
    @Override
    public MessageType getOutputMessage() {
        return m_output;
    }
}
