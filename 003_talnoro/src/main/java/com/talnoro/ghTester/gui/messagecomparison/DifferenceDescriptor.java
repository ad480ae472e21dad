package com.talnoro.ghTester.gui.messagecomparison;

/**
 * All you need to know about a difference.
 *
 */
public class DifferenceDescriptor
{
    /**
     * Immutable once built. No argument is checked, so any of them may be null.
     */
    private final MessageComparatorTreeTable m_table;
    private final MergedMessageNode m_node;
    private final MergedMessageNodeState m_state;
    /**
     * The error message is taken as given; it may be null.
     */
    private final String m_errorMessage;

    /**
     * Default constructor.
     * @param table The table.
     * @param node The node.
     * @param errorMessage The error message.
     * @param state The state.
     */
    public DifferenceDescriptor(MessageComparatorTreeTable table, MergedMessageNode node, String errorMessage, MergedMessageNodeState state)
    {
        this.m_table = table;
        this.m_node = node;
        this.m_errorMessage = errorMessage;
        this.m_state = state;
    }

    /**
     * Get the table to which this difference belongs.
     * @return The table.
     */
    public MessageComparatorTreeTable getTable()
    {
        return this.m_table;
    }

    /**
     * Get the node associated with this difference.
     * @return The node.
     */
    public MergedMessageNode getNode()
    {
        return this.m_node;
    }

    /**
     * Get the state of the difference.
     * @return The state.
     */
    public MergedMessageNodeState getState() {
        return m_state;
    }

    /**
     * Get the error message associated with this difference.
     * @return The error message.
     */
    public String getErrorMessage(){
        return this.m_errorMessage;
    }
}
