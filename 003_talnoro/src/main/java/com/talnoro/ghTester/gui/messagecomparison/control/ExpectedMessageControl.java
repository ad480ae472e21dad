/*
 * Builds a Swing panel with up and down navigation buttons next to a pair of radio buttons that
 * choose filter or validate, and turns user actions into property change events. A click on a
 * navigation button fires UP_BUTTON or DOWN_BUTTON with null values. A change of radio selection
 * fires FIELD_ACTION_TYPE_CHANGED with the previous and new FieldActionCategory, tracked in
 * oldValue. The navigation buttons start enabled from the provider's hasPrevious and hasNext, then
 * follow its "has_next" and "has_previous" events. The constructor's order matters: the buttons
 * are created before layout, the default is selected after the radios join the group, and the data
 * source listener is added last.
 */
package com.talnoro.ghTester.gui.messagecomparison.control;

import com.talnoro.fieldactions.FieldActionCategory;
import com.talnoro.ghTester.gui.messagecomparison.ComparatorDataSourceProvider;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.lang.PropertyChangeProducer;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

class ExpectedMessageControl implements PropertyChangeProducer {
	
	/**
	 * Gives the initial enabled state of the navigation buttons and later events that update it.
	 */
	private final ComparatorDataSourceProvider<?> dataSourceProvider;
	
	/**
	 * Each radio button's action command is the constant's name, which lets the group's selection
	 * be mapped back to a constant and then to a FieldActionCategory.
	 */
	private enum ActionType {
		FILTER { 
			@Override FieldActionCategory getFieldActionCategory() { return FieldActionCategory.FILTER; }
		},
		VALIDATE {
			@Override	FieldActionCategory getFieldActionCategory() { return FieldActionCategory.VALIDATE; }
		}; 
		
		abstract FieldActionCategory getFieldActionCategory();
		
		/**
		 * Any category other than FILTER, including null, maps to VALIDATE; for example
		 * map(FILTER) gives FILTER and map(null) gives VALIDATE.
		 */
		public static ActionType map(FieldActionCategory da) {
			ActionType rc = VALIDATE;
			if(da == FieldActionCategory.FILTER) {
				rc = FILTER;
			}
			return rc;
		}
		
	}
	
	private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);
	
	private final JComponent component;
	private final JButton upButton;
	private final JButton downButton;
	
	/**
	 * Makes the two radio buttons mutually exclusive; its selection is the single source for the
	 * current category.
	 */
	private final ButtonGroup buttonGroup = new ButtonGroup();
	
	/**
	 * The category last reported, sent as the old value of the next change event; it starts as the
	 * default exactly as passed to the constructor.
	 */
	private FieldActionCategory oldValue;
	
	ExpectedMessageControl(ComparatorDataSourceProvider<?> dataSourceProvider, FieldActionCategory defaultActionCategory) {
		this.dataSourceProvider = dataSourceProvider;
		
		// build() places these fields in the layout, so both buttons must exist before it runs.
		this.upButton = buildUpButton();
		this.downButton = buildDownButton();
		
		this.component = build();
		
		// Must follow build(), because the selection is made by name among the radio buttons
		// already added to the group.
		setDefaultFieldAction(defaultActionCategory);
		
		addDataSourceListener();
	}

	@Override
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		this.changeSupport.addPropertyChangeListener(listener);
	}

	@Override
	public void addPropertyChangeListener(String propertyName,
			PropertyChangeListener listener) {
		this.changeSupport.addPropertyChangeListener(propertyName, listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) {
		this.changeSupport.removePropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(String propertyName,
			PropertyChangeListener listener) {
		this.changeSupport.removePropertyChangeListener(propertyName, listener);		
	}

	JComponent getComponent() {
		return this.component;
	}
	
	/**
	 * Reads the selected button as an ActionType and converts it back to its category.
	 */
	FieldActionCategory getSelectedFieldActionCategory() {
		return GeneralGUIUtils.getButtonSelection(buttonGroup, ActionType.class).getFieldActionCategory();
	}
	
	private JButton buildUpButton() {
		return buildNavigationButton(GeneralGUIUtils.getIcon("com.talnoro.ghTester", "com/talnoro/ghTester/stub/publish/big_up_blue_arrow.png"), GHMessages.ExpectedMessageControl_moveUp, ControlProperties.UP_BUTTON, dataSourceProvider.hasPrevious());
	}
	
	private JButton buildDownButton() {
		return  buildNavigationButton(GeneralGUIUtils.getIcon("com.talnoro.ghTester", "com/talnoro/ghTester/stub/publish/big_down_blue_arrow.png"), GHMessages.ExpectedMessageControl_moveDown, ControlProperties.DOWN_BUTTON, dataSourceProvider.hasNext());
	}
	
	/**
	 * Both event values are null, and PropertyChangeSupport only suppresses events whose old and
	 * new values are non-null and equal, so every click reaches the listeners.
	 */
	private JButton buildNavigationButton(Icon icon, String toolTip, final String propertyName, boolean enabled) {
		JButton button = new JButton(icon);
		button.setEnabled(enabled);
		button.setToolTipText(toolTip);
		button.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				ExpectedMessageControl.this.firePropertyChange(propertyName, null, null);
			}
		});
		return button;
	}
	     
	private JComponent build() {
		// Columns are a 5 px margin, the navigation column, a 10 px gap, a filling column for the
		// radio buttons and a 5 px margin; cells are given as "column,row".
		JComponent rootPanel = new JPanel(new TableLayout(new double[][]{{5,TableLayout.PREFERRED,10,TableLayout.FILL,5},
				                 { 5, TableLayout.PREFERRED, 5}}));
		rootPanel.add(buildNavigation(), "1,1");
		rootPanel.add(buildRightComponent(), "3,1");
		
		return rootPanel;
	}
	
	// Two buttons with some spacing.
	private JComponent buildNavigation() {
		// A single column whose rows are the up button, a 10 px gap and the down button.
		JComponent navigationPanel = new JPanel(new TableLayout(new double[][]{{TableLayout.PREFERRED}, {TableLayout.PREFERRED, 10, TableLayout.PREFERRED}}));
		navigationPanel.add(upButton, "0,0");
		navigationPanel.add(downButton, "0,2");
		
		return navigationPanel;
	}
	
	// Field action selection sits at the bottom, with free space above it
	private Component buildRightComponent() {
		JComponent rightComponent = new JPanel(new TableLayout(new double[][]{{TableLayout.PREFERRED},{TableLayout.FILL, TableLayout.PREFERRED}}));
		rightComponent.add(buildFieldActionSelectionComponent(), "0,1");
				
		return rightComponent;
	}
	
	private Component buildFieldActionSelectionComponent() {
		JComponent fieldActionSelectionComponent = new JPanel(new BorderLayout());
		// Filter sits above validate in the border layout.
		fieldActionSelectionComponent.add(buildFieldActionButton(ActionType.FILTER, GHMessages.ExpectedMessageControl_filter), BorderLayout.NORTH);
		fieldActionSelectionComponent.add(buildFieldActionButton(ActionType.VALIDATE, GHMessages.ExpectedMessageControl_validate), BorderLayout.SOUTH);
		
		return fieldActionSelectionComponent;
	}
	
	private AbstractButton buildFieldActionButton(ActionType type, String renderName) {
		final AbstractButton button = new JRadioButton(renderName);
		// Reads the group after the click, fires the change and then stores the new value.
		// Clicking the already selected radio gives equal old and new values, so
		// PropertyChangeSupport fires nothing.
		button.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				FieldActionCategory newValue = GeneralGUIUtils.getButtonSelection(buttonGroup, ActionType.class).getFieldActionCategory();
				ExpectedMessageControl.this.firePropertyChange(ControlProperties.FIELD_ACTION_TYPE_CHANGED, oldValue, newValue);
				oldValue = newValue;
			}
		});
		
		// The name set here is what setDefaultFieldAction and getButtonSelection match against.
		button.setActionCommand(type.name());		
		buttonGroup.add(button);
		
		return button;
	}
	
	private void setDefaultFieldAction(FieldActionCategory defaultActionCategory) {
		GeneralGUIUtils.setButtonSelection(buttonGroup, ActionType.map(defaultActionCategory).name());
		// Seeds oldValue so the user's first change reports the default as the old value.
		oldValue = defaultActionCategory;
	}
	
	private void addDataSourceListener() {
		dataSourceProvider.addPropertyChangeListener(new PropertyChangeListener() {
			
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				// Only "has_next" and "has_previous" are handled: the first drives the down button
				// and the second the up button, and any other name is ignored.
				if(evt.getPropertyName().equals("has_next")) {
					ExpectedMessageControl.this.downButton.setEnabled((Boolean)evt.getNewValue());
				} else if(evt.getPropertyName().equals("has_previous")) {
					ExpectedMessageControl.this.upButton.setEnabled((Boolean)evt.getNewValue());
				}
			}
		});
	}
	
	/**
	 * Lets the anonymous listeners fire with this control as the event source.
	 */
	private void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
		this.changeSupport.firePropertyChange(propertyName, oldValue, newValue);
	}
}
