package com.talnoro.ghTester.gui.messagecomparison;

import com.talnoro.a3.a3utils.Part;

import java.awt.event.ActionEvent;

/**
 * Interface for a command to rectify some aspect of a test. The command is run when the associated action is
 * executed.
 */
public interface TestRepairCommand {
    /**
     *
     * @param e
     *            - the event which triggered the action
     */
    void actionPerformed(ActionEvent e, RepairCallback callback);

    /**
     * @return the name of the field the command applies to, e.g. /Inputs/Item/Color.
     */
    String getFieldPath();

    /**
     * @return the part of the message the field belongs to.
     */
    Part getMessagePart();

    /**
     *
     * @return a descriptive summary of the aspect to be rectified. E.g. "Validation disabled"
     */
    String getDescription();
}
