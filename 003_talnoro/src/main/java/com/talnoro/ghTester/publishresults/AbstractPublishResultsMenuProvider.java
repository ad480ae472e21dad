package com.talnoro.ghTester.publishresults;

import com.talnoro.eclipse.jface.action.IActions;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.component.ui.ComponentTree;
import com.talnoro.ghTester.component.ui.Generator;
import com.talnoro.ghTester.component.ui.IComponentNode;
import com.talnoro.ghTester.gui.TestSuiteResource;

import java.util.ArrayList;
import java.util.Collection;

import javax.swing.ButtonGroup;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;

/**
 * Generic class that implements the common logic required to generate publish
 * results menu items.
 */
public abstract class AbstractPublishResultsMenuProvider {

	private final String parentMenuName;

	public AbstractPublishResultsMenuProvider(String parentMenuName) {
		this.parentMenuName = parentMenuName;
	}

	/**
	 * Retrieves the list of field names available for the given component tree.
	 *
	 * @param tree The component tree.
	 * @return The field names.
	 */
	protected abstract Collection<String> getFieldNames(ComponentTree tree);

	/**
	 * Retrieves the action generator for a given field name.
	 *
	 * @param tree The tree.
	 * @param fieldName The field name.
	 * @param isNone True if the field is the one to use when deactivating the Publish Results feature only.
	 * @return The action generator.
	 */
	protected abstract Generator getActionGenerator(ComponentTree tree, String fieldName, boolean isNone);

	/**
	 * Adds nothing to the parent menu when there are no field names. Otherwise it adds one submenu
	 * with a "None" radio item followed by one radio item per field name. All items share one
	 * button group, so at most one is selected.
	 */
	public void createMenuItems(ComponentTree tree, JMenu parentMenu) {

		Collection<String> fieldNames = getFieldNames(tree);

		if (fieldNames == null || fieldNames.size() == 0) {
			return;
		}

		JMenu providerMenu = new JMenu(parentMenuName);

		ButtonGroup group = new ButtonGroup();

		// Null when the selected test suite does not publish results, which makes "None" the
		// selected item.
		String currentField = getCurrentPublishFieldName(tree);

		JMenuItem none = createRadioMenuItem(tree, getActionGenerator(tree, "None", true), group, currentField == null);
		providerMenu.add(none);

		for (String fieldName : fieldNames) {

			// A current field that matches none of the listed names leaves every item unselected,
			// including "None".
			boolean selected = (currentField == null) ? false : currentField.equals(fieldName);

			JMenuItem item = createRadioMenuItem(tree, getActionGenerator(tree, fieldName, false), group, selected);
			providerMenu.add(item);
		}

		parentMenu.add(providerMenu);
	}

	/**
	 * Converts the given semicolon separated field names to a list of field name
	 * values. Empty entries are skipped. If the field names value is
	 * <code>null</code> then <code>null</code> is returned.
	 *
	 * @param fieldNames The field names.
	 * @return A list of field names.
	 */
	protected Collection<String> splitFieldNames(String fieldNames) {

		if (fieldNames != null) {

			// split drops trailing empty strings, so ";" gives an empty array and the method
			// returns null. "" gives one empty entry and returns an empty list. "a;;b" gives [a,
			// b].
			String[] array = fieldNames.split(";");

			if (array != null && array.length > 0) {

				ArrayList<String> list = new ArrayList<String>();

				for (String fieldName : array) {

					if (fieldName != null && !fieldName.isEmpty()) {

						list.add(fieldName);
					}
				}

				return list;
			}
		}

		return null;
	}

	private String getCurrentPublishFieldName(ComponentTree tree) {

		IComponentNode currentComponent = (IComponentNode) tree.getSelectionPath().getLastPathComponent();

		if (currentComponent != null) {

			IApplicationModel model = tree.getApplicationModel();

			TestSuiteResource testSuite = (TestSuiteResource) model.getEditableResource(currentComponent.getID());

			if (testSuite != null && testSuite.isPublishingResource()) {

				return testSuite.getPublishResultsField();
			}
		}

		return null;
	}

	private JMenuItem createRadioMenuItem(ComponentTree tree, Generator actionGenerator, ButtonGroup group, boolean isCurrentField) {

		JRadioButtonMenuItem item = new JRadioButtonMenuItem();

		item.setSelected(isCurrentField);
		group.add(item);

		return (JMenuItem) IActions.adapt(item, actionGenerator.generateAction(tree));
	}
}
