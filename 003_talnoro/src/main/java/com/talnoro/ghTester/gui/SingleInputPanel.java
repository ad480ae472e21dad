/*
 * Panel showing a fixed label beside a 30-column text field, which holds all keyboard focus.
 * getKey returns the label text and getValue the field's current text.
 */
package com.talnoro.ghTester.gui;

import info.clearthought.layout.TableLayout;

import java.awt.Component;
import java.awt.Container;
import java.awt.FocusTraversalPolicy;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class SingleInputPanel extends JPanel {
  private final JLabel m_jlKey;
  private final JTextField m_jtfValue;

  public SingleInputPanel(String key, String value) {
    m_jlKey = new JLabel(key);
    m_jtfValue = new JTextField(30);
    m_jtfValue.setText(value);
    double[][] size = {
                    {TableLayout.PREFERRED, 5, TableLayout.FILL},
                    {TableLayout.PREFERRED}
                   };
    setLayout(new TableLayout(size));
    add(m_jlKey, "0,0");
    add(m_jtfValue, "2,0");
  }

  @Override
  public FocusTraversalPolicy getFocusTraversalPolicy() {
    // Each call builds a new policy that answers every query with the text field, so the label
    // never takes focus and tabbing stays in the field.
    return new FocusTraversalPolicy() {
      
      @Override
      public Component getComponentBefore(Container focusCycleRoot,
          Component aComponent) {
        return m_jtfValue;
      }
      
      @Override
      public Component getComponentAfter(Container focusCycleRoot,
          Component aComponent) {
        return m_jtfValue;
      }
      
      @Override
      public Component getDefaultComponent(Container focusCycleRoot) {
        return m_jtfValue;
      }
      
      @Override
      public Component getFirstComponent(Container focusCycleRoot) {
        return m_jtfValue;
      }
      
      @Override
      public Component getLastComponent(Container focusCycleRoot) {
        return m_jtfValue;
      }
    };
  }
  
  public String getKey() {
    return m_jlKey.getText();
  }

  public String getValue() {
    return m_jtfValue.getText();
  }
}
