/*
 * Lays out a timeout text field and, optionally, a tolerance field, both tag-aware over one
 * TagDataStore. Values are read and written as raw strings with no parsing. The tolerance field is
 * always created but only added to the layout when useTolerance is set; otherwise
 * getTimeoutTolerance reports "0". A separate default-tolerance flag is only stored and returned.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.gui.components.ScrollingTagAwareTextField;

import info.clearthought.layout.TableLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.DocumentListener;

public class TimeoutPanel extends JPanel {

	private final ScrollingTagAwareTextField m_timeoutTolerance;
	private final ScrollingTagAwareTextField m_timeoutField;
	private final boolean m_useTolerance;
	/**
	 * Set only through useDefaultTolerance and read by isToleranceDefault; nothing in this class
	 * ties it to the field contents.
	 */
	private boolean m_isDefualtValue;

	public TimeoutPanel(TagDataStore tds, boolean useTolerance) {
		m_useTolerance = useTolerance;
		m_timeoutField = new ScrollingTagAwareTextField(tds);
		m_timeoutTolerance = new ScrollingTagAwareTextField(tds);

		X_build();
	}

	/**
	 * The listener is attached to both documents even when the tolerance field is not shown.
	 */
	public void addDocumentListener(DocumentListener listener){
		m_timeoutField.getDocument().addDocumentListener(listener);
		m_timeoutTolerance.getDocument().addDocumentListener(listener);
	}

	private void X_build() {
		double[][] size = null;
		// With a tolerance there are seven columns (label, gap, field, gap, label, gap, field) and
		// both fields share the spare width; without one there are three.
		if (m_useTolerance) {
			size = new double[][] {
					{ TableLayout.PREFERRED, 5, TableLayout.FILL, 5, TableLayout.PREFERRED, 5, TableLayout.FILL }, { TableLayout.PREFERRED } };
		} else {
			size = new double[][] {
					{ TableLayout.PREFERRED, 5, TableLayout.FILL }, { TableLayout.PREFERRED } };
		}

		this.setLayout(new TableLayout(size));
		this.add(new JLabel("Timeout (ms)"), "0,0");
		this.add(m_timeoutField, "2,0");

		if (m_useTolerance) {
			this.add(new JLabel("Tolerance (ms)"), "4,0");
			this.add(m_timeoutTolerance, "6,0");
		}
	}

	public String getTimeout() {
		return m_timeoutField.getText();
	}

	public void setTimeout(String timeout) {
		m_timeoutField.setText(timeout);
	}

	public String getTimeoutTolerance() {
		// When the tolerance is unused, this returns "0" even if setTimeoutTolerance wrote text
		// into the hidden field.
		if (!m_useTolerance) {
			return "0";
		}

		return m_timeoutTolerance.getText();
	}

	public void setTimeoutTolerance(String tolerance) {
		m_timeoutTolerance.setText(tolerance);
	}
	
	public boolean isToleranceDefault(){
		return m_isDefualtValue;
	}

	public void useDefaultTolerance(boolean bool) {
		m_isDefualtValue = bool;
	}

}
