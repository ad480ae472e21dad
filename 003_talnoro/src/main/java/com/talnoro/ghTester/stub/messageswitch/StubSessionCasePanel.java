/*
 * Provides a Swing panel for editing a stub session case: an editable start-state combo that takes
 * semicolon-separated states, and a finish-state combo. setValue copies a
 * StubSessionCaseProperties into the combos. getValue builds a new properties object from whatever
 * the combos currently hold. statesChanged rebuilds both item lists from the offered states and
 * keeps each current selection. createComponent lays out the two labelled combos, and
 * registerResourceChanger hands both combos to the parent viewer.
 */
package com.talnoro.ghTester.stub.messageswitch;

import com.talnoro.ghTester.gui.resourceviewer.AbstractResourceViewer;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.stub.session.StubSessionPropertiesAdapter;
import com.talnoro.utils.GeneralUtils;

import info.clearthought.layout.TableLayout;

import java.util.Collection;
import java.util.Collections;
import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.apache.commons.lang.StringUtils;

public class StubSessionCasePanel extends StubSessionPropertiesAdapter {

	private final JComboBox m_start;
	private final JComboBox m_finish;

    /**
     * Splits semi-colon separated text into a set of states
     * 
     * @param str_semi_colon_separated
     * @return the states
     */
    private static Collection<String> split(String str_semi_colon_separated) {
        // Used by getStartStates, so the joined text set by setStartStates is turned back into a
        // collection; for example "a;b" gives a and b.
        return GeneralUtils.asSet(GeneralUtils.splitOnSemiColon(str_semi_colon_separated));
    }
	
	public StubSessionCasePanel() {
		m_start = new JComboBox();
		// Only the start combo is editable, so a user can type several states joined by ";". The
		// finish combo only offers single states from the list.
		m_start.setEditable(true);
		
		m_finish = new JComboBox();
	}
	
	/**
	 * Lays out the panel
	 */
	public JComponent createComponent() {
		// The columns are label, a 5-pixel gap and a filling field; the rows are two
		// preferred-height rows with a 5-pixel gap. Constraints read "column, row", so "2, 2" is
		// the field of the second row.
		JPanel panel = new JPanel(new TableLayout(new double[][] {
				{ TableLayout.PREFERRED, 5, TableLayout.FILL, },
                { TableLayout.PREFERRED, 5, TableLayout.PREFERRED, },
		}));
		
		panel.add(new JLabel(GHMessages.StubSessionCasePanel_startState), "0, 0");
		panel.add(m_start, "2, 0");
				
		panel.add(new JLabel(GHMessages.StubSessionCasePanel_finishState), "0, 2");
		panel.add(m_finish, "2, 2");
		
		return panel;
	}
	
	public void registerResourceChanger(
			AbstractResourceViewer<?> parent) {
		parent.registerResourceChanger(m_start);
		parent.registerResourceChanger(m_finish);
	}
	
	/**
	 * Sets the start states
	 * 
	 * @param startState
	 */
	public void setStartStates(Collection<String> startState) {
		// The states are shown as one string, e.g. {a, b} becomes "a;b", because the combo holds a
		// single item. An empty collection gives an empty string.
		m_start.setSelectedItem(StringUtils.join(startState.iterator(), ";"));
	}
	
	/**
	 * Sets the finish state
	 * 
	 * @param finishState
	 */
	public void setFinishState(String finishState) {
		m_finish.setSelectedItem(finishState);
	}
	

	/**
	 * Gets the start states
	 * 
	 * @return the states
	 */
	public Collection<String> getStartStates() {
		// The selection is either a typed string or a list entry. It can be null when the empty
		// first entry is chosen.
		return split((String) m_start.getSelectedItem());
	}
	
	/**
	 * Gets the finish state
	 * 
	 * @return the state
	 */
	public String getFinishState() {
		return (String) m_finish.getSelectedItem();
	}
	
	/**
	 * Sets the states offered for start and finish
	 * 
	 * @param states
	 */
	public void setStates(Collection<String> states) {
		Vector<String> v = new Vector<String>();
		// The leading null gives both combos an empty choice, so "no state" can be selected.
		v.add(null);
		v.addAll(states);
		
		replace(m_start, v);
		replace(m_finish, v);
	}

	/**
	 * Replaces the items in the combo without changing the selected item
	 */
	private static void replace(JComboBox combo, Vector<String> items) {
		// A DefaultComboBoxModel built from the vector starts on its first item, the null entry.
		// The old selection is copied in before the model is installed, so typed start text is not
		// lost.
		ComboBoxModel model = new DefaultComboBoxModel(items);
		
		model.setSelectedItem(combo.getSelectedItem());
		combo.setModel(model);
	}

	@Override
	public void statesChanged(Collection<String> states) {
		setStates(states);
	}
	
	public void setValue(StubSessionCaseProperties sessionProperties) {
		if (sessionProperties != null) {
			setStartStates(sessionProperties.getStartStates());
			setFinishState(sessionProperties.getFinishState());
		} else {
			// With no properties, the start text is cleared to an empty string and the finish
			// selection to null.
			setStartStates(Collections.<String>emptySet());
			setFinishState(null);
		}
	}
	
	public StubSessionCaseProperties getValue() {
		// Each call returns a new object read from the current combo contents.
		StubSessionCaseProperties properties = new StubSessionCaseProperties();
		properties.setStartStates(getStartStates());	
		properties.setFinishState(getFinishState());
		return properties;
	}
}
