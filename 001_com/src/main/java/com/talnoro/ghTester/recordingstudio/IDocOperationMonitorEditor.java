/*
 * Shows an IDoc operation monitor's poll interval and IDoc type pattern in a titled white panel.
 * restoreState fills both fields from the config keys pollInterval and idocType, and layoutPanel
 * makes them read-only.
 */
package com.talnoro.ghTester.recordingstudio;

import com.talnoro.config.Config;
import com.talnoro.sap.nls.GHMessages;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class IDocOperationMonitorEditor extends IDocMonitorEditor {
  private final JTextField pattern;
  
  /**
   * Package-private, so instances come from IDocOperationMonitorEditorFactory.
   */
  IDocOperationMonitorEditor() {
    pattern = new JTextField(10);
  }
  
  @Override
  public void layoutPanel(JPanel parent) {
    final JPanel panel = new JPanel();
    panel.setBorder(BorderFactory.createTitledBorder(GHMessages.IDocOperationMonitorEditor_iDocFilter));
    // The columns are label, a 5-pixel gap and a stretching field. The rows are two entries around
    // a 5-pixel gap, so the constraints use rows 0 and 2.
    panel.setLayout(new TableLayout(new double[][] { { TableLayout.PREFERRED, 5, TableLayout.FILL},
                                                      { TableLayout.PREFERRED, 5, TableLayout.PREFERRED}}));


    panel.add(new JLabel(GHMessages.IDocOperationMonitorEditor_pollInterval), "0,0");
    panel.add(pollInterval, "2,0");

    panel.add(new JLabel(GHMessages.IDocOperationMonitorEditor_pattern), "0,2");
    panel.add(pattern, "2,2");

    panel.setBackground(Color.white);


    parent.setLayout(new BorderLayout());
    parent.add(panel, BorderLayout.CENTER);


    pollInterval.setEditable(false);
    pattern.setEditable(false);
  }

  @Override
  public void restoreState(Config config) {
    pollInterval.setText(config.getString("pollInterval"));
    pattern.setText(config.getString("idocType"));
  }

}
