/*
 * Base for the IDoc monitor editors, sharing a poll-interval field whose document accepts integers
 * only.
 */
package com.talnoro.ghTester.recordingstudio;

import com.talnoro.eventmonitor.EventMonitorConfigEditor;
import com.talnoro.utils.genericGUI.NumericDocument;

import javax.swing.JTextField;

public abstract  class IDocMonitorEditor implements EventMonitorConfigEditor {
  protected final JTextField pollInterval = new JTextField(10);

  public IDocMonitorEditor() {
    pollInterval.setDocument(new NumericDocument(NumericDocument.INTEGER, true));
  }
}
