/*
 * Builds Swing combo boxes filled from the shared DataModelItems list of model files, drawn with
 * the item renderer from DataModelViewPart, and converts between a combo's selected file and its
 * model name. Each combo copies the list's items once when it is created, so models found later do
 * not appear in it.
 */
package com.talnoro.ghTester.datamodel.ui;

import javax.swing.JComboBox;
import javax.swing.ListModel;
import javax.swing.event.ListDataListener;

/**
 * Class for creating combo boxes that contain the registered DataModels.
 */
public class DataModelComboBoxes {

	private DataModelComboBoxes() { }

	/**
	 * Index 0 holds null as the none choice; when at least one model exists, index 1, the first
	 * model, is selected, otherwise the combo starts on null.
	 */
	public static JComboBox createWithNoneOption() {
		JComboBox result = create(withLeadingNull(DataModelItems.INSTANCE));
		if (result.getModel().getSize() > 1) {
			result.setSelectedItem(result.getModel().getElementAt(1));
		}
		return result;
	}

	public static JComboBox create() {
		return create(DataModelItems.INSTANCE);
	}

	// the combo box gets a snapshot of the model's current items
	private static JComboBox create(ListModel model) {
		JComboBox result = new JComboBox(toArray(model));
		result.setRenderer(new DataModelViewPart.ItemCellRenderer());
		return result;
	}

	/**
	 * Presents the list with every index shifted up by one behind a null at index 0; listeners are
	 * passed straight to the wrapped list.
	 */
	private static ListModel withLeadingNull(final ListModel list) {
		return new ListModel() {

			@Override
			public int getSize() {
				return list.getSize() + 1;
			}

			@Override
			public Object getElementAt(int index) {
				if (index == 0) {
					return null;
				}
				return list.getElementAt(index - 1);
			}

			@Override
			public void addListDataListener(ListDataListener l) {
				list.addListDataListener(l);
			}

			@Override
			public void removeListDataListener(ListDataListener l) {
				list.removeListDataListener(l);
			}
		};
	}

	private static Object[] toArray(ListModel list) {
		Object[] result = new Object[list.getSize()];
		for (int i = 0; i < list.getSize(); ++i) {
			result[i] = list.getElementAt(i);
		}
		return result;
	}

	/**
	 * A null name, or one with no matching model, makes valueOf return null, and that null is what
	 * gets selected.
	 */
	public static void setSelectedName(JComboBox combo, String modelName) {
		combo.setSelectedItem(DataModelItems.INSTANCE.valueOf(modelName));
	}

	public static String getSelectedName(JComboBox combo) {
		return DataModelItems.INSTANCE.name(combo.getSelectedItem());
	}
}
