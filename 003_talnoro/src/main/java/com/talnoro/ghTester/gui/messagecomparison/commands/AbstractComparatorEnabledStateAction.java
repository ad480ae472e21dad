/*
 * Base for comparator repair actions whose label and icon follow the command factory's current
 * category, filter or validate. The constructor sets the name and icon from the factory's
 * category, then listens for "field_action_category_changed" on the factory so that each change
 * re-runs the same lookup. Subclasses supply the names, icons and repair descriptions for each
 * category. Any other category gives null for all three.
 */
package com.talnoro.ghTester.gui.messagecomparison.commands;

import com.talnoro.fieldactions.FieldActionCategory;
import com.talnoro.ghTester.gui.messagecomparison.ComparatorComponentModel;
import com.talnoro.ghTester.gui.messagecomparison.ComparatorRepairCommandFactory;
import com.talnoro.ghTester.gui.messagecomparison.PathSelectionProvider;
import com.talnoro.ghTester.runtime.FieldUpdateContext;
import com.talnoro.lang.PropertyChangeProducer;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.Icon;

abstract class AbstractComparatorEnabledStateAction extends AbstractComparatorRepairAction {

	AbstractComparatorEnabledStateAction(PathSelectionProvider selectionProvider, FieldUpdateContext context, ComparatorComponentModel model, ComparatorRepairCommandFactory commandFactory) {
		super(selectionProvider, context, model, commandFactory);
		
		// These calls run the subclass overrides before the subclass constructor body, so those
		// overrides must not depend on subclass instance fields.
		setNameAndIcon(commandFactory.getCategory());
		addListeners(commandFactory);
	}
	
	/**
	 * Subclasses pass the factory's category here when building a command: FILTER selects the
	 * filter description.
	 */
	String getDescription(FieldActionCategory category) {
		switch (category) {
		case FILTER:
			return getFilterRepairDescription();
		case VALIDATE:
			return getValidationRepairDescription();
		default:
			return null;
		}
	}

	abstract String getFilterActionName();

	abstract String getValidationActionName();
	
	abstract Icon getFilterIcon();

	abstract Icon getValidationIcon();

	/**
	 * Description of the repair operation when fixing a filter.
	 * @return localised description.
	 */
	abstract String getFilterRepairDescription();

	/**
	 * Description of the repair operation when fixing a validation.
	 * @return localised description.
	 */
	abstract String getValidationRepairDescription();

	/**
	 * putValue fires property changes, so buttons or menu items bound to this action show the new
	 * label and icon.
	 */
	private void setNameAndIcon(FieldActionCategory category) {
        putValue(AbstractAction.NAME, getActionName(category));
        putValue(AbstractAction.SMALL_ICON, getIcon(category));
	}
	
	private String getActionName(FieldActionCategory category) {
		switch (category) {
		case FILTER:
			return getFilterActionName();
		case VALIDATE:
			return getValidationActionName();
		default:
			return null;
		}
	}

	private Icon getIcon(FieldActionCategory category) {
		switch (category) {
		case FILTER:
			return getFilterIcon();
		case VALIDATE:
			return getValidationIcon();
		default:
			return null;
		}
	}

	private void addListeners(PropertyChangeProducer producer) {
		producer.addPropertyChangeListener(
				"field_action_category_changed", 
				new PropertyChangeListener() {

					@Override
					public void propertyChange(PropertyChangeEvent evt) {
						// The event's new value must be a FieldActionCategory, because it is cast
						// without a check.
						setNameAndIcon((FieldActionCategory) evt.getNewValue());
					}
			
		});
	}
	
}
