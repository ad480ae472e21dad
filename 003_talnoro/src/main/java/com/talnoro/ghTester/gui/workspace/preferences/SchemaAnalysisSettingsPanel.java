/*
 * Panel with two check boxes, for schema validation and schema support, that presents itself as a
 * single ItemSelectable. Each box's item events are passed unchanged to the listeners registered
 * on the panel. The boolean getters and setters read and set the boxes directly. The constructor
 * builds the layout, which also creates both boxes through their lazy getters.
 */
package com.talnoro.ghTester.gui.workspace.preferences;

import com.talnoro.ghTester.nls.GHMessages;

import info.clearthought.layout.TableLayout;

import java.awt.ItemSelectable;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

public class SchemaAnalysisSettingsPanel extends JPanel implements ItemSelectable {

	/**
	 * Created lazily by its getter; buildPanel runs in the constructor, so both boxes exist
	 * afterwards, which getSelectedObjects and setEnabled rely on.
	 */
	private JCheckBox m_jcbSchemaValidate = null;
	private JCheckBox m_jcbSchemaSupport = null;
	/**
	 * Panel-level listeners, kept free of duplicates by addItemListener.
	 */
	private final ArrayList<ItemListener> m_listeners = new ArrayList<ItemListener>();
	/**
	 * This is the default constructor
	 */
	public SchemaAnalysisSettingsPanel() {
		super();
		buildPanel();
	}

	protected void buildPanel() {
		// Row 1 is a 5-pixel gap, and the final FILL row keeps both boxes at the top.
		double[][] size = new double[][]{
				{TableLayout.FILL}, // columns
				{TableLayout.PREFERRED, // 0 JCheckBox
					5,
					TableLayout.PREFERRED, //2
					TableLayout.FILL}}; //3 Filler

		setLayout(new TableLayout(size));
		add(getJcbSchemaValidate(), "0,0");//$NON-NLS-1$ ;
		add(getJcbSchemaSupport(), "0,2");//$NON-NLS-1$		
	}

	public boolean isSchemaSupport() {
		return getJcbSchemaSupport().isSelected();
	}

	public void setSchemaSupport(boolean schemaSupport) {
		getJcbSchemaSupport().setSelected(schemaSupport);
	}

	public boolean isSchemaValidity() {
		return getJcbSchemaValidate().isSelected();
	}

	public void setSchemaValidity(boolean schemaValidity) {
		getJcbSchemaValidate().setSelected(schemaValidity);
	}

	public JCheckBox getJcbSchemaValidate() {
		if (m_jcbSchemaValidate == null) {
			m_jcbSchemaValidate = new JCheckBox(GHMessages.SchemaAnalysisSettingsPanel_schemaValidity);
			m_jcbSchemaValidate
			.setToolTipText(GHMessages.SchemaAnalysisSettingsPanel_enablingOption);
			// Forwards the box's own event, so listeners see the check box rather than the panel
			// as the source.
			m_jcbSchemaValidate.addItemListener(new ItemListener() {
				@Override
				public void itemStateChanged(ItemEvent e) {
					fireItemEvent(e);
				}
			});
		}
		return m_jcbSchemaValidate;
	}

	public JCheckBox getJcbSchemaSupport() {
		if (m_jcbSchemaSupport == null) {
			m_jcbSchemaSupport = new JCheckBox(GHMessages.SchemaAnalysisSettingsPanel_schemaSupport);
			m_jcbSchemaSupport
			.setToolTipText(GHMessages.SchemaAnalysisSettingsPanel_enablingOptionHighlight);
			m_jcbSchemaSupport.addItemListener(new ItemListener() {
				@Override
				public void itemStateChanged(ItemEvent e) {
					fireItemEvent(e);
				}
			});
		}
		return m_jcbSchemaSupport;
	}

	@Override
	public void addItemListener(ItemListener l) {
		// Adding the same listener twice is ignored, so each listener is called once per event.
		if (!m_listeners.contains(l)) {
			m_listeners.add(l);
		}
	}

	@Override
	public Object[] getSelectedObjects() {
		// Returns two Booleans, validity first and then support, rather than the selected check
		// boxes.
		return new Object[]{m_jcbSchemaValidate.isSelected(),m_jcbSchemaSupport.isSelected()};
	}

	@Override
	public void removeItemListener(ItemListener l) {
		m_listeners.remove(l);
	}

	private void fireItemEvent(ItemEvent event) {
		for (Iterator<ItemListener> iter = m_listeners.iterator(); iter.hasNext();) {
			iter.next().itemStateChanged(event);
		}
	}

	@Override
	public void setEnabled(boolean enabled) {
		// Passes the state on to both boxes, because disabling a Swing container alone leaves its
		// children clickable.
		super.setEnabled(enabled);
		m_jcbSchemaSupport.setEnabled(enabled);
		m_jcbSchemaValidate.setEnabled(enabled);
	}

}
