/*
 * Edits a stub's message bindings and its default response times (minimum, maximum and average).
 * The bindings part is a TwoWayBindingsPanel created in non-invoke mode and subscribed to MEP type
 * changes on the shared change support. The timing part is three text fields that start at "0".
 * Any edit to a timing field fires a dirty notification and re-checks all three fields, marking
 * each invalid one with a red border and a tooltip. The int getters parse the raw field text, so
 * they depend on the fields holding valid numbers.
 */
package com.talnoro.ghTester.component.model;

import com.talnoro.ghTester.gui.resourceselection.ResourceSelectionModel;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;

import info.clearthought.layout.TableLayout;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class StubPanel extends JPanel {
    /**
     * The look-and-feel's normal text field border is put back on fields that are valid. The error
     * border wraps it in a red line so the field keeps its usual insets.
     */
    private static final Border s_emptyBorder = (Border) UIManager.getDefaults().get("TextField.border");
	private static final Border s_errorBorder = new CompoundBorder(BorderFactory.createLineBorder(Color.RED), s_emptyBorder);

	private final Project project;
	private final MessagingOperationEditorPropertyChangeSupport changeSupport;
	
	private final JTextField minResponseTimeTextField;
	private final JTextField maxResponseTimeTextField;
	private final JTextField avgResponseTimeTextField;
	
	private final BindingsPanel bindingsPanel;
	private final String referenceResourceID;

	private final ResourceSelectionModel resourceSelectionModel;
	
	public StubPanel(
			Project project, 
			MessagingOperationEditorPropertyChangeSupport changeSupport, 
			String referenceResourceID, 
			ResourceSelectionModel resourceSelectionModel) {
		
		this.project = project;
		this.changeSupport = changeSupport;
		this.resourceSelectionModel = resourceSelectionModel;
		this.referenceResourceID = referenceResourceID;
		
		// The bindings panel spans the preferred and filling rows 0 to 1. Row 2 is a 5 pixel gap,
		// and the timeout panel takes row 3 at its preferred height.
		this.setLayout(new TableLayout(new double[][]{
				{TableLayout.FILL},
				{TableLayout.PREFERRED, TableLayout.FILL, 5, TableLayout.PREFERRED}}));
		this.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
		
		// This call must come after the four field assignments above, because X_createBindingPanel
		// reads project, changeSupport, referenceResourceID and resourceSelectionModel.
		this.bindingsPanel = X_createBindingPanel();
		
		this.minResponseTimeTextField = new JTextField();
		this.maxResponseTimeTextField = new JTextField();
		this.avgResponseTimeTextField = new JTextField();
		
		this.add(bindingsPanel.getJComponent(), "0,0,0,1");
		// X_createDefaultTimeoutPanel sets each field to "0" before the listeners are attached at
		// the next lines, so the initial values fire no dirty notification or validation.
		this.add(X_createDefaultTimeoutPanel(), "0,3");
		
		// Each field gets its own listener instance. A change to any one field revalidates all
		// three, because max is checked against min.
		minResponseTimeTextField.getDocument().addDocumentListener(new IntDocumentListener());
		maxResponseTimeTextField.getDocument().addDocumentListener(new IntDocumentListener());
		avgResponseTimeTextField.getDocument().addDocumentListener(new IntDocumentListener());
		

	}
	
	public void dispose() {
		bindingsPanel.dispose();
	}
	
	/**
	 * Integer.parseInt throws NumberFormatException for empty or non-numeric text and accepts
	 * negative numbers. The red-border validation only marks the field and does not stop this
	 * read.
	 */
	public int getStubMinimumResponseTime() {
    	return Integer.parseInt( minResponseTimeTextField.getText() );
    }

    public int getStubMaximumResponseTime() {
    	return Integer.parseInt( maxResponseTimeTextField.getText() );
    }

    public int getStubAverageResponseTime() {
    	return Integer.parseInt( avgResponseTimeTextField.getText() );
    }

    /**
     * setText goes through the document, so the listeners fire a dirty notification and
     * revalidate, just as for a typed edit.
     */
    public void setStubMinimumResponseTime( int newValue ) {
    	minResponseTimeTextField.setText(Integer.toString( newValue ));
    }

    public void setStubMaximumResponseTime( int newValue ) {
    	maxResponseTimeTextField.setText(Integer.toString( newValue ));
    }

    public void setStubAverageResponseTime( int newValue ) {
    	avgResponseTimeTextField.setText(Integer.toString( newValue ));
    }
    
    public BindingsPanel getBindingPanel() {
    	return bindingsPanel;
    }
    
    public String getStubTransportID() {
    	return bindingsPanel.getTransportID();
    }
    
	/**
	 * Label and field pairs with 5 pixel gaps: min and max share row 0, and average sits on row 2
	 * under min, with row 1 as the gap.
	 */
	private JPanel X_createDefaultTimeoutPanel() {
		JPanel ret = new JPanel(new TableLayout(new double[][]{
				{TableLayout.PREFERRED, 5, TableLayout.FILL, 5, TableLayout.PREFERRED, 5, TableLayout.FILL},
				{TableLayout.PREFERRED, 5, TableLayout.PREFERRED} }));
		ret.setBorder( BorderFactory.createCompoundBorder(
							BorderFactory.createTitledBorder(GHMessages.StubPanel_defaultTimeout), 
							BorderFactory.createEmptyBorder(5, 5, 5, 5)));

		minResponseTimeTextField.setText("0");
		maxResponseTimeTextField.setText("0");
		avgResponseTimeTextField.setText("0");
		
		ret.add(new JLabel(GHMessages.StubPanel_minRes), "0,0");
		ret.add(minResponseTimeTextField, "2,0");
		ret.add(new JLabel(GHMessages.StubPanel_maxRes), "4,0");
		ret.add(maxResponseTimeTextField, "6,0");
		
		ret.add(new JLabel(GHMessages.StubPanel_aveRes), "0,2");
		ret.add(avgResponseTimeTextField, "2,2");

		return ret;
	}

	private BindingsPanel X_createBindingPanel() {
		// false is the invoke-mode flag, so the second tab uses the subscribe titles and the stub
		// endpoint setters and getters.
		BindingsPanel ret = new TwoWayBindingsPanel(project, false, changeSupport, referenceResourceID, resourceSelectionModel);
		
		// Lets the bindings panel hear MEP type changes, so it can switch between one panel and
		// two tabs.
		changeSupport.addMepTypePropertyChangeListener(ret.asPropertyChangeListener());
		
		return ret;
	}
	
  /**
   * All three callbacks do the same thing: mark the editor dirty, then recheck every field.
   */
  private class IntDocumentListener implements DocumentListener {
    public void changedUpdate(DocumentEvent e) {
      changeSupport.fireDirtyPropertyChange();
      X_setValidity();
    }

    public void insertUpdate(DocumentEvent e) {
      changeSupport.fireDirtyPropertyChange();
      X_setValidity();
    }

    public void removeUpdate(DocumentEvent e) {
      changeSupport.fireDirtyPropertyChange();
      X_setValidity();
    }

    private void X_setValidity() {
      // -1 is the "unknown or invalid" marker. minVal keeps it when the min text is empty or not a
      // number.
      long  minVal = -1;
      long  maxVal = -1;
      long  avgVal = -1;

      String strMin = minResponseTimeTextField.getText();

      // Order of checks: empty text gets the non-empty message, unparsable text gets the
      // must-be-integer message, and a negative value gets the must-be-at-least-zero message.
      if (!strMin.equals("")) {
        try {
          minVal = Long.parseLong(strMin);
          if (minVal < 0) {
            minResponseTimeTextField.setBorder(s_errorBorder);
            minResponseTimeTextField.setToolTipText(GHMessages.StubPanel_valueMustBeIntThanZero1);
          }
          else {
            minResponseTimeTextField.setBorder(s_emptyBorder);
            minResponseTimeTextField.setToolTipText(null);
          }
        }
        catch (NumberFormatException nfException) {
          minResponseTimeTextField.setBorder(s_errorBorder);
          minResponseTimeTextField.setToolTipText(GHMessages.StubPanel_valueMustbeInt1);
        }
      }
      else {
        minResponseTimeTextField.setBorder(s_errorBorder);
        minResponseTimeTextField.setToolTipText(GHMessages.StubPanel_mustBeNonEmpty1);
      }

      String strMax = maxResponseTimeTextField.getText();

      if (!strMax.equals("")) {
        try {
          maxVal = Long.parseLong(strMax);
          // A max below min is forced to -1 so it fails the next test. For example, min 100 and
          // max 50 turns max red. If min is invalid, minVal stays -1, so any max of 0 or more
          // passes.
          if (maxVal < minVal) {
            maxVal = -1;
          }
          if (maxVal < 0) {
            maxResponseTimeTextField.setBorder(s_errorBorder);
            maxResponseTimeTextField.setToolTipText(GHMessages.StubPanel_valueMustBeAnInt);
          }
          else {
            maxResponseTimeTextField.setBorder(s_emptyBorder);
            maxResponseTimeTextField.setToolTipText(null);
          }
        }
        catch (NumberFormatException nfException) {
          maxResponseTimeTextField.setBorder(s_errorBorder);
          maxResponseTimeTextField.setToolTipText(GHMessages.StubPanel_valueMustBeInt2);
        }
      }
      else {
        maxResponseTimeTextField.setBorder(s_errorBorder);
        maxResponseTimeTextField.setToolTipText(GHMessages.StubPanel_mustBeNonEmpty2);
      }

      String strAvg = avgResponseTimeTextField.getText();

      // The average is only checked for being non-negative. It is not compared with min or max, so
      // an average of 500 with a max of 100 is accepted.
      if (!strAvg.equals("")) {
        try {
          avgVal = Long.parseLong(strAvg);
          if (avgVal < 0) {
            avgResponseTimeTextField.setBorder(s_errorBorder);
            avgResponseTimeTextField.setToolTipText(GHMessages.StubPanel_valueMustBeIntThanZero2);
          }
          else {
            avgResponseTimeTextField.setBorder(s_emptyBorder);
            avgResponseTimeTextField.setToolTipText(null);
          }
        }
        catch (NumberFormatException nfException) {
          avgResponseTimeTextField.setBorder(s_errorBorder);
          avgResponseTimeTextField.setToolTipText(GHMessages.StubPanel_valueMustBeInt3);
        }
      }
      else {
        avgResponseTimeTextField.setBorder(s_errorBorder);
        avgResponseTimeTextField.setToolTipText(GHMessages.StubPanel_mustBeNonEmpty3);
      }
    }
  }
}
