/*
 * Edits the probe warm-up and cool-down settings, each as an integer text field plus a time-unit
 * combo box laid out in two rows. getValue and setValue copy values between these widgets and a
 * ScenarioProbeSettings, and the probe usage map is left unset. When the panel is built with a
 * non-null property name, any text edit or unit selection fires a property change under that name.
 */
package com.talnoro.ghTester.gui.scenario;

import com.talnoro.ghTester.gui.IntegerTextField;
import com.talnoro.ghTester.gui.performance.TimeUnitComboBox;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.performance.TimeUnit;

import info.clearthought.layout.TableLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class ScenarioProbeTimingPanel extends JPanel {
	private final IntegerTextField m_itfProbeWarmUpTime = new IntegerTextField();
	private final TimeUnitComboBox m_tucbProbeCoolDownUnit = new TimeUnitComboBox(true);
	private final TimeUnitComboBox m_tucbProbeWarmUpUnit = new TimeUnitComboBox(true);
	private final IntegerTextField m_itfProbeCoolDownTime = new IntegerTextField();
	
	/**
	 * When this is null, X_setActions attaches no listeners and the panel fires nothing.
	 */
	private final String m_changeProperty;
	
	public ScenarioProbeTimingPanel(String changeProperty) {
		m_changeProperty = changeProperty;

		// Layout writes the initial "15" texts before the document listeners are attached in
		// X_setActions, so those initial values fire no change events.
		X_layoutGUI();
		X_setActions();

	}

	public ScenarioProbeSettings getValue() {
		// Returns a new object each time, with the probe usage map left null for the caller to
		// fill in.
		ScenarioProbeSettings value = new ScenarioProbeSettings();
		value.setProbeWarmUpTime(getProbeWarmUpTime());
		value.setProbeWarmUpUnit(getProbeWarmUpUnit());
		value.setProbeCoolDownTime(getProbeCoolDownTime());
		value.setProbeCoolDownUnit(getProbeCoolDownUnit());
		return value;
	}

	public void setValue(ScenarioProbeSettings value) {
		// Each setter below goes through the widgets, so with a non-null change property, setValue
		// can fire several change events.
		setProbeWarmUpTime(value.getProbeWarmUpTime());
		setProbeWarmUpUnit(value.getProbeWarmUpUnit());
		setProbeCoolDownTime(value.getProbeCoolDownTime());
		setProbeCoolDownUnit(value.getProbeCoolDownUnit());
	}

	/**
	 * Returns the probe warm up time exactly as entered in the panel's text field.
	 *
	 * @return the probe warm up time
	 */ 
	public String getProbeWarmUpTime() {
		return m_itfProbeWarmUpTime.getText();
	}

	/**
	 * Writes the warm up time to the text field.
	 * 
	 * @param t the time provided by the user.
	 */
	public void setProbeWarmUpTime(final String t) {
		m_itfProbeWarmUpTime.setText(t);
	}

	public TimeUnit getProbeWarmUpUnit() {
		return m_tucbProbeWarmUpUnit.getSelectedTimeUnit();
	}

	public void setProbeWarmUpUnit(TimeUnit unit) {
		m_tucbProbeWarmUpUnit.setSelectedTimeUnit(unit);
	}
	
	/**
	 * Returns the probe cool down time exactly as entered in the panel's text field.
	 *
	 * @return the probe cool down time
	 */ 
	public String getProbeCoolDownTime() {
		return m_itfProbeCoolDownTime.getText();
	}

	/**
	 * Writes the cool down time to the text field.
	 * 
	 * @param t the time provided by the user.
	 */
	public void setProbeCoolDownTime(final String t) {
		m_itfProbeCoolDownTime.setText(t);
	}

	public TimeUnit getProbeCoolDownUnit() {
		return m_tucbProbeCoolDownUnit.getSelectedTimeUnit();
	}

	public void setProbeCoolDownUnit(TimeUnit unit) {
		m_tucbProbeCoolDownUnit.setSelectedTimeUnit(unit);
	}
	
	private void X_layoutGUI() {
		final double borderSize = 5;
        // Columns are label, 5-pixel gap, field (FILL), 5-pixel gap and unit combo, and rows are
        // warm-up, gap and cool-down; a constraint such as "2,0" puts a widget in column 2 of row
        // 0.
        final double tableSize[][] = {{TableLayout.PREFERRED, borderSize, TableLayout.FILL, borderSize, TableLayout.PREFERRED},
                                      {TableLayout.PREFERRED, borderSize, TableLayout.PREFERRED}};
        setLayout( new TableLayout(tableSize) );
		setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		
		add(new JLabel(GHMessages.ScenarioProbeTimingPanel_beforeRunningTests), "0,0");
		m_itfProbeWarmUpTime.setColumns(6);
		add(m_itfProbeWarmUpTime, "2,0");
		add(m_tucbProbeWarmUpUnit, "4,0");
		add(new JLabel(GHMessages.ScenarioProbeTimingPanel_afterRunning), "0,2"); //$NON-NLS-2$
		m_itfProbeCoolDownTime.setColumns(6);
		add(m_itfProbeCoolDownTime, "2,2");
		add(m_tucbProbeCoolDownUnit, "4,2");
		
		// The defaults match DEFAULT_PROBE_WARM_UP and DEFAULT_PROBE_COOL_DOWN in
		// ScenarioProbeSettings.
		m_itfProbeWarmUpTime.setText("15");
		m_itfProbeCoolDownTime.setText("15");
	}

	private void X_setActions() {
		if (m_changeProperty != null){
			DocumentListener dl = new DocumentListener(){

				@Override
				public void changedUpdate(DocumentEvent e) {
					// Old false and new true always differ, so Component.firePropertyChange never
					// treats the values as equal and fires on every edit.
					firePropertyChange(m_changeProperty, false, true);
				}

				@Override
				public void insertUpdate(DocumentEvent e) {
					firePropertyChange(m_changeProperty, false, true);

				}

				@Override
				public void removeUpdate(DocumentEvent e) {
					firePropertyChange(m_changeProperty, false, true);
				}};
				
				ActionListener al = new ActionListener(){
                       
					@Override
					public void actionPerformed(ActionEvent ae) {
						firePropertyChange(m_changeProperty, false, true);
					}};
					
					// Both text fields share one document listener, and both unit combos share one
					// action listener.
					m_itfProbeWarmUpTime.getDocument().addDocumentListener(dl);
					m_itfProbeCoolDownTime.getDocument().addDocumentListener(dl);
					m_tucbProbeCoolDownUnit.addActionListener(al);
					m_tucbProbeWarmUpUnit.addActionListener(al);
		}
		
	}

}
