/*
 * Fills the combo with the registry's visible environment IDs, sorted by display name and drawn by
 * an EnvironmentRenderer built on the same registry, then selects the registry's current
 * environment ID. Items are plain ID strings, so the selected ID is read back by a cast and its
 * display name is looked up again through the kept registry.
 */
package com.talnoro.ghTester.environment.ui;

import com.talnoro.ghTester.environment.registry.EnvironmentRegistry;
import com.talnoro.ghTester.gui.scenario.EnvironmentRenderer;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.utils.locale.LocaleSensitiveStringComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.JComboBox;

/**
 * A combo box listing the visible environments, ordered by display name.
 */
public class EnvironmentComboBox extends JComboBox {

	/**
	 * Kept so that a selected ID can be turned back into a display name after construction.
	 */
	private final EnvironmentRegistry m_registry;

	/**
	 * Create an environment combo box for the given project.
	 */
	public static EnvironmentComboBox create(Project project) {
		return new EnvironmentComboBox(project.getEnvironmentRegistry());
	}

	/**
	 * @return Return human-readable name of selected environment.
	 */
	public String getSelectedName() {
		return m_registry.getEnvironmentDisplayName(getSelectedId());
	}

	/**
	 * @return Return ID of selected environment.
	 */
	public String getSelectedId() {
		// The items are the ID strings added in the constructor, so the cast holds; with no
		// selection this returns null.
		return (String) getSelectedItem();
	}

	private EnvironmentComboBox(final EnvironmentRegistry environments) {
		m_registry= environments;
		setRenderer(new EnvironmentRenderer(environments));

		// Items are added in display-name order. For example, ID "b" named "Alpha" comes before ID
		// "a" named "Beta".
		for (String id : X_getNameOrderedVisibleEnvironmentIds(environments)) {
			addItem(id);
		}

		// On a non-editable combo, an ID that is not in the list leaves the selection unchanged.
		setSelectedItem(environments.getEnvironmentID());
	}

	private static List<String> X_getNameOrderedVisibleEnvironmentIds(final EnvironmentRegistry registry) {
		// Copies the registry's IDs so that sorting happens on this list only.
		final List<String> ret = new ArrayList<String>(registry.getVisibleEnvironmentIDs());
		Collections.sort(ret, new Comparator<String>() {
			@Override
			public int compare(String id1, String id2) {
				String name1 = registry.getEnvironmentDisplayName(id1);
				String name2 = registry.getEnvironmentDisplayName(id2);
				return LocaleSensitiveStringComparator.compare(name1, name2);
			}
		});

		return ret;
	}
}
