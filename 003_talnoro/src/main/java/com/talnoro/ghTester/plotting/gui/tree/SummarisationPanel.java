/*
 * Collects a summarisation period in seconds and a summary counter name on a two-row grid. The
 * name field is filled from the source counter name and the period text, and refilled on every
 * change to the period text, until the user types in the name field; from then on, auto-filling
 * stops for good. getPeriod converts the period text to milliseconds.
 */
package com.talnoro.ghTester.plotting.gui.tree;

import com.talnoro.ghTester.gui.DoubleTextField;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.utils.SecondsToMilliseconds;

import info.clearthought.layout.TableLayout;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.text.MessageFormat;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class SummarisationPanel extends JPanel {
	private final JTextField m_jtfCounterName;
	private final JTextField m_jtfPeriod;
	private final String m_counterName;

	/**
	 * Set by the first key typed into the name field and never cleared; once true,
	 * setAutoCounterName leaves the field untouched.
	 */
	private boolean m_counterNameEdited;

	public SummarisationPanel(String counterName) {
		
		m_counterName = counterName;
		
		setLayout(new TableLayout(new double[][]{{TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.FILL}, 
		{TableLayout.PREFERRED, 5, TableLayout.PREFERRED}}));
		
		m_jtfPeriod = DoubleTextField.createUnsignedNonZero();
		m_jtfPeriod.setText("5.0"); //$NON-NLS-1$
		m_jtfPeriod.setColumns(10);
		
		m_jtfCounterName = new JTextField();
		// Runs before any listener is attached, so the flag is still false and the name is built
		// from the default period "5.0".
		setAutoCounterName();
		m_jtfCounterName.setColumns(40);

		add(new JLabel(GHMessages.PlotTree_summarisationPeriod), "0,0"); //$NON-NLS-1$
		add(m_jtfPeriod, "2,0"); //$NON-NLS-1$
		add(new JLabel(GHMessages.PlotTree_second), "4,0");//$NON-NLS-1$
		add(new JLabel(GHMessages.PlotTree_summaryCounterName), "0,2");//$NON-NLS-1$
		// "2,2,4,2" spans columns 2 to 4, so the name field stretches across the FILL column.
		add(m_jtfCounterName, "2,2,4,2"); //$NON-NLS-1$
		
		m_jtfCounterName.addKeyListener(new KeyAdapter(){
			@Override
			public void keyTyped(KeyEvent e) {
				m_counterNameEdited = true;
			}
		});
		
		m_jtfPeriod.getDocument().addDocumentListener(new DocumentListener(){

			public void insertUpdate(DocumentEvent e) {
				setAutoCounterName();
			}

			public void removeUpdate(DocumentEvent e) {
				setAutoCounterName();
			}

			public void changedUpdate(DocumentEvent e) {
				setAutoCounterName();
			}
			
		});
	}

	public String getCounterName() {
		return m_jtfCounterName.getText();
	}

	public long getPeriod() {
		return SecondsToMilliseconds.convert(m_jtfPeriod.getText());
	}

	private void setAutoCounterName() {
		if (!m_counterNameEdited) {
			m_jtfCounterName.setText(MessageFormat.format(GHMessages.PlotTree_perSecond, m_counterName, m_jtfPeriod.getText()));
		}
	}
}
