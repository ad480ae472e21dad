package com.talnoro.ghTester.gui.scenario;

import com.talnoro.ghTester.gui.DoubleTextField;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.runtime.pacing.PacingType;
import com.talnoro.utils.genericGUI.ToggleButtonEnablingMediator;

import info.clearthought.layout.TableLayout;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Component which controls a pacing time and type for test executions.
 * <p>
 * Pacing can be configured as a fixed delay between executions or as a
 * minimum run duration for test executions.
 */
public class ExecutionPacingPanel extends JPanel {
	
	/**
	 * Event which this GUI component can generate
	 */
	public interface PacingPanelListener {
		
		/**
		 * Event fired when the pacing panel data has changed.
		 */
		void panelChanged();
	}
	
	/**
	 * Convenience method to populate a map of pacing type to rendered string -
	 * pass this into the execution pacing panel constructor.
	 * 
	 * @param delay
	 *            The rendered Text for the {@link PacingType#DELAY_BETWEEN_TESTS}
	 *            value
	 * @param minDuration
	 *            The rendered text for the {@link PacingType#MIN_DURATION} value
	 * @return A map of [ {@link PacingType type}, {@link String string} ]
	 */
	public static Map<PacingType, String> createPacingTypeRenderingMap(String delay, String minDuration) {
		Map<PacingType, String> renderTypes = new HashMap<>();
        renderTypes.put(PacingType.DELAY_BETWEEN_TESTS, delay);
        renderTypes.put(PacingType.MIN_DURATION, minDuration);
        return renderTypes;
	}

	private JCheckBox m_jcbPacing;
	private final JLabel m_jlPacingType = new JLabel(GHMessages.ExecutionPacingPanel_pacingMode);
	private JComboBox m_jcbPacingType;
    private final JLabel m_jlPacingTime = new JLabel(GHMessages.ExecutionPacingPanel_period);
    private DoubleTextField m_dtfPacingTime;
    
    private ToggleButtonEnablingMediator m_pacingComponentMediator;
    private final List<PacingPanelListener> m_listeners = new ArrayList<>();
	
	/**
	 * Constructs the execution pacing panel with no event listeners and no pacing
	 * mode set.
	 * 
	 * @param renderTypes
	 *            A map of pacing type to the string displayed for it.
	 * 
	 * @see ExecutionPacingPanel#createPacingTypeRenderingMap(String, String)
	 */
	public ExecutionPacingPanel(Map<PacingType, String> renderTypes) {
		// Layout must run first because the mediator and the listeners use the components it
		// creates; reversing the order would throw NullPointerException.
		X_layoutGUI(renderTypes);
		X_installMediators();
		// Listeners are attached last, so the setters called after construction fire panelChanged
		// to any registered panel listener.
		X_addListeners();
	}
	
	private void X_addListeners() {
		m_jcbPacing.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				X_firePanelChangedEvent();
			}
		});
		
		m_jcbPacingType.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				// A selection change fires DESELECTED for the old item and SELECTED for the new
				// one; reacting only to SELECTED gives one event per change.
				if (e.getStateChange() == ItemEvent.SELECTED) {
					X_firePanelChangedEvent();
				}
			}
		});
		
		// Every document edit fires, so typing notifies listeners once per keystroke.
		m_dtfPacingTime.getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void removeUpdate(DocumentEvent e) {
				X_firePanelChangedEvent();
			}
			@Override
			public void insertUpdate(DocumentEvent e) {
				X_firePanelChangedEvent();
			}
			@Override
			public void changedUpdate(DocumentEvent e) {
				X_firePanelChangedEvent();
			}
		});
	}

	private void X_layoutGUI(Map<PacingType, String> renderTypes) {
		m_jcbPacing = new JCheckBox(GHMessages.ExecutionPacingPanel_pacing);
		m_dtfPacingTime = DoubleTextField.createUnsignedNonZero();
		m_dtfPacingTime.setGlobalisation(true);
		m_jcbPacingType = new JComboBox(PacingType.values());
		m_jcbPacingType.setRenderer(new PacingTypeRender(renderTypes));
		
		// Column and row gaps are 5 pixels; labels sit in column 1 and controls in column 3, which
		// takes the remaining width.
		setLayout(new TableLayout(
				new double[][] {
						{5, TableLayout.PREFERRED, 5, TableLayout.FILL, 5},
						{TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5 }
				}));
		
		// Spans columns 0 to 1 of row 0, so the checkbox starts at the left edge while the rows
		// below are indented.
		add(m_jcbPacing, "0,0,1,0"); //$NON-NLS-1$
		
		add(m_jlPacingType, "1,2"); //$NON-NLS-1$
		add(m_jcbPacingType, "3,2"); //$NON-NLS-1$
		
		add(m_jlPacingTime, "1,4"); //$NON-NLS-1$
		add(m_dtfPacingTime, "3,4"); //$NON-NLS-1$
	}

	private void X_installMediators() {
		// The checkbox drives the enabled state of the pacing controls; getMediator exposes this
		// mediator so other components can take part.
		m_pacingComponentMediator = ToggleButtonEnablingMediator.createANDMediator();
		m_pacingComponentMediator.addButton(m_jcbPacing);
		
		m_pacingComponentMediator.addComponent(m_jcbPacingType);
		m_pacingComponentMediator.addComponent(m_jlPacingType);
		
		m_pacingComponentMediator.addComponent(m_dtfPacingTime);
		m_pacingComponentMediator.addComponent(m_jlPacingTime);
	}
	
	/**
	 * Enables/disables pacing with this configuration panel
	 * @param usePacing <code>true</code> if the test execution should pace
	 *                  executions, <code>false</code> otherwise
	 */
	public void setUsePacing(final Boolean usePacing) {
		// Unboxed here, so a null argument throws NullPointerException.
		m_jcbPacing.setSelected(usePacing);
	}
	
	/**
	 * Sets the pacing mechanism to use.
	 * 
	 * @param type
	 *            The {@link PacingType pacing type} to use
	 */
	public void setPacingType(PacingType type) {
		// The combo only holds PacingType.values(), so a type it does not contain leaves the
		// current selection unchanged.
		m_jcbPacingType.setSelectedItem(type);
	}
	
	/**
	 * Sets the pacing time to use, this will affect the pacing mechanism.
	 * 
	 * @param time A numeric string denoting the pacing time to use.
	 */
	public void setPacingTime(final String time) {
		m_dtfPacingTime.setText(time);
	}
	
	/**
	 * 
	 * @return <code>true</code> if the execution should pace executions.
	 */
	public boolean isPacing() {
		return m_jcbPacing.isSelected();
	}
	
	/**
	 * Gets the pacing type.
	 * 
	 * @return The currently used pacing type.
	 */
	public PacingType getPacingType() {
		// The cast holds because the combo is filled only from PacingType.values().
		return (PacingType) m_jcbPacingType.getSelectedItem();
	}
	
	/**
	 * Gets the pacing time.
	 * 
	 * @return The currently used pacing time.
	 */
	public String getPacingTime() {
		return m_dtfPacingTime.getText();
	}
	
	/**
	 * Gets the toggle mediator for the pacing panel GUI components - this allows for button
	 * enablement to be co-ordinated with other GUI components.
	 * 
	 * @return The toggle mediator.
	 */
	public ToggleButtonEnablingMediator getMediator() {
		return m_pacingComponentMediator;
	}
	
	/**
	 * Gets the pacing checkbox
	 * 
	 * @return The pacing checkbox
	 */
	public JCheckBox getPacingCheckbox() {
		return m_jcbPacing;
	}
	
	/**
	 * Determines whether this panel is in an error state. The error state is currently only related to
	 * the pacing time text box contents
	 * <p>
	 * A panel is considered in an error state when pacing is enabled, and the pacing time text field
	 * contains invalid input.
	 * 
	 * @return <code>true</code> if this panel is in an error state, <code>false</code> otherwise
	 */
	public boolean inErrorState() {
		// An invalid time is not an error while pacing is switched off.
		if (isPacing() && m_dtfPacingTime.inErrorState()){
			return true;
		}
		return false;
	}
	
	/**
	 * Adds a pacing panel event listener to this GUI component.
	 * 
	 * @param l The listener to add to this panel
	 */
	public void addPanelListener(final PacingPanelListener l) {
		// A listener added twice stays registered once, so it is notified once per change.
		if (!m_listeners.contains(l)) {
			m_listeners.add(l);
		}
	}
	
	/**
	 * Removes a pacing panel event listener from this GUI component.
	 * 
	 * @param l The listener to remove from this panel.
	 */
	public void removePanelListener(final PacingPanelListener l) {
		m_listeners.remove(l);
	}
	
	private void X_firePanelChangedEvent() {
		// Listeners must not add or remove panel listeners inside panelChanged, because the list
		// is iterated directly.
		for (PacingPanelListener l : m_listeners) {
			l.panelChanged();
		}
	}

	/**
	 * Renderer for the pacing panel combo box.
	 *
	 * @see ExecutionPacingPanel#createPacingTypeRenderingMap(String, String)
	 */
	private static class PacingTypeRender extends DefaultListCellRenderer {
		/**
		 * Map of pacing types to their display strings.
		 */
		private final Map<PacingType, String> m_renderTypes;
		
		/**
		 * Creates a default combo box renderer with the specified types
		 * 
		 * @param renderTypes The map of [ {@link PacingType pacing type},
		 *                    {@link String type string} ]
		 */
		public PacingTypeRender(final Map<PacingType, String> renderTypes) {
			m_renderTypes = renderTypes;
		}

		/**
		 * Renders the pacing types, using the render type map passed in on construction.
		 * 
		 * @param list {@inheritDoc}
		 * @param value {@inheritDoc}
		 * @param index {@inheritDoc}
		 * @param isSelected {@inheritDoc}
		 * @param cellHasFocus {@inheritDoc}
		 * @see DefaultListCellRenderer#getListCellRendererComponent(javax.swing.JList,
		 *      java.lang.Object, int, boolean, boolean)
		 */
		@Override
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
				boolean cellHasFocus) {
			
			if (value != null) {
				// A type with no entry in the map renders as empty text; a null value (no
				// selection) is passed through unchanged.
				value = m_renderTypes.get(value);
			}
			return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		}
	}
}
