/*
 * A repair run from an ActionEvent that reports to a RepairCallback; it also exposes its field
 * path, message part and description.
 */
package com.talnoro.ghTester.gui.messagecomparison;

import com.talnoro.a3.a3utils.Part;

import java.awt.event.ActionEvent;

public interface RepairCommand {

    void actionPerformed(ActionEvent e, RepairCallback callback);
    
    String getFieldPath();
    
    Part getMessagePart();
    
    String getDescription();

}
