/*
 * Declares what a message-comparison view needs from its data source: the expected side, the
 * actual side as an envelope of message field nodes, labels for the two sides, the field update
 * context and action name, editor and staleness controls, and the factory that builds repair
 * commands.
 */
package com.talnoro.ghTester.gui.messagecomparison;

import com.talnoro.a3.a3utils.Envelope;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.ghTester.runtime.FieldUpdateContext;

public interface MessageDiffDataSource {

    ExpectedMessageDiffDataSource getExpectedDataSource();

    Envelope<MessageFieldNode> getActualDataSource();

    public void setAsStale();

    public FieldUpdateContext getFieldUpdateContext();

    public boolean isEditorOpen();

    public void discardChanges();

    public String getActionFullName();

    public String getLHSLabel();

    public String getRHSLabel();

    /**
     * Returns a instance of <code>TestRepairCommandFactory</code> used to create instances of <code>TestRepairCommand</code>.
     *
     * @return Instance of <code>TestRepairCommandFactory</code>.
     */
    public TestRepairCommandFactory getCommandFactory();

}
