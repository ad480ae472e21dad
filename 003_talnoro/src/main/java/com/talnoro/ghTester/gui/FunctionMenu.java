/*
 * Builds a submenu of every registered expression function once, in the constructor, and tells
 * registered listeners which function the user picks. Display names holding a single-slash path
 * such as "Date/Now" are split on "/" into nested submenus, with this menu acting as the tokenizer
 * factory that makes the container menus and leaf items. Other names go, sorted
 * case-insensitively, into an "Other" submenu. Grouped leaves keep only the display name and look
 * their function up in the shared grouped map when clicked, so that map must stay filled for the
 * menu's lifetime.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.ghTester.expressions.Function;
import com.talnoro.ghTester.expressions.FunctionExtensionPointRegistry;
import com.talnoro.ghTester.functions.MenuGroups;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.utils.StringUtils;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.menu.TabbedMenu;
import com.talnoro.utils.tokenizer.TokenizerObject;
import com.talnoro.utils.tokenizer.TokenizerObjectFactory;
import com.talnoro.utils.tokenizer.TokenizerUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JMenuItem;

public class FunctionMenu extends TabbedMenu implements TokenizerObjectFactory {
	private static final String FUNCTION_GROUPING_DELIMETER = "/";

	/**
	 * Listeners are notified in registration order, and addFunctionMenuListener rejects
	 * duplicates.
	 */
	private final List<FunctionMenuListener> m_listeners = new ArrayList<FunctionMenuListener>();

	/**
	 * Keys are display names, kept sorted because this is a TreeMap; if two functions share a
	 * groupable display name, only the one registered later is kept.
	 */
	private Map<String, Function> m_groupedFunctions;

	public FunctionMenu() {
		super(GHMessages.FunctionMenu_selectionFunction);
		setIcon(GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/regexp.gif")); //$NON-NLS-1$
		X_buildMenu();
	}

	public void addFunctionMenuListener(FunctionMenuListener listener) {
		if (!m_listeners.contains(listener)) {
			m_listeners.add(listener);
		}
	}

	public void removeFunctionMenuListener(FunctionMenuListener listener) {
		m_listeners.remove(listener);
	}

	/**
	 * The tokenizer calls this for each path segment before the last, e.g. "Date" in "Date/Now".
	 */
	public TokenizerObject createContainer(String token) {
		return new ContainingMenu(token);
	}

	/**
	 * The tokenizer calls this for the last segment. leafValue is the full display name, which is
	 * the key into m_groupedFunctions; the description is not used.
	 */
	public TokenizerObject createLeaf(String token, String leafValue,
			String description) {
		return new GroupedFunctionMenuItem(token, leafValue);
	}

	private class ContainingMenu extends TabbedMenu implements TokenizerObject {
		public ContainingMenu(String name) {
			super(name);
		}

		public void append(TokenizerObject object) {
			add((JMenuItem) object);
		}

		/**
		 * Searches linearly by item text and returns the first match or null. This lets the
		 * tokenizer reuse an existing submenu for a repeated segment instead of creating a second
		 * one.
		 */
		public TokenizerObject contains(String token) {
			Object result = null;
			for (int i = 0; i < getItemCount(); i++) {
				JMenuItem item = getItem(i);
				if (item.getText().equals(token)) {
					result = item;
					break;
				}
			}
			return (TokenizerObject) result;
		}
	}

	private class SimpleFunctionMenuItem extends JMenuItem {
		private final Function m_function;

		public SimpleFunctionMenuItem(String displayName, Function function) {
			super(displayName);
			this.m_function = function;
			setIcon(GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/regexp.gif")); //$NON-NLS-1$
			addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					X_fireFunctionSelected(m_function);
				}
			});
		}

	}

	private class GroupedFunctionMenuItem extends JMenuItem implements
			TokenizerObject {
		private final String m_functionName;

		public GroupedFunctionMenuItem(String menuDisplayName,
				String functionName) {
			super(menuDisplayName);
			this.m_functionName = functionName;
			setIcon(GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/regexp.gif")); //$NON-NLS-1$
			addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					Function function = m_groupedFunctions.get(m_functionName);
					X_fireFunctionSelected(function);
				}
			});
		}

		/**
		 * A leaf has no children, so appending is ignored and lookups always find nothing.
		 */
		public void append(TokenizerObject object) {
		}

		public TokenizerObject contains(String token) {
			return null;
		}
	}

	private void X_buildMenu() {
		m_groupedFunctions = new TreeMap<String, Function>();
		List<Function> unGroupedFunctions = new ArrayList<Function>();

		List<Function> functions = FunctionExtensionPointRegistry.getInstance()
				.getFunctions();

		for (Function f : functions) {
			String displayName = f.getDisplayName();
			// A function with a blank or null display name gets no menu entry at all.
			if (!StringUtils.isBlankOrNull(displayName)) {
				if (X_isDisplayNameGroupable(displayName)) {
					m_groupedFunctions.put(f.getDisplayName(), f);
				} else {
					unGroupedFunctions.add(f);
				}
			}
		}

		Collections.sort(unGroupedFunctions, new Comparator<Function>() {
			public int compare(Function o1, Function o2) {
				return (o1.getDisplayName().compareToIgnoreCase(o2
						.getDisplayName()));
			}
		});

		OtherMenuContainer other = new OtherMenuContainer();
		for (Function function : unGroupedFunctions) {
			other.add(new SimpleFunctionMenuItem(function.getDisplayName(),
					function));
		}
		add(other);

		// This runs before the grouped entries exist, so at this point the menu holds only the
		// "Other" submenu.
		recursiveGroup(this);

		CustomMenuContainer container = new CustomMenuContainer();

		for (String functionName : m_groupedFunctions.keySet()) {
			Function function = m_groupedFunctions.get(functionName);
			// Nested menus are built under the temporary container rather than under this menu
			// directly; the full display name is passed as the leaf value.
			TokenizerUtils.generateTokenisedStructure(this, container, function
					.getDisplayName(), FUNCTION_GROUPING_DELIMETER,
					functionName);
		}

		TabbedMenu.recursiveGroup(container);

		// Moves the built entries to the front of this menu. Walking from the last index and
		// always inserting at 0 keeps their order, and counting down stays valid while Swing
		// removes each item from the container as it is added here.
		for (int j = container.getItemCount() - 1; j >= 0; j--) {
			add(container.getItem(j), 0);
		}

	}

	/**
	 * For example, "Date/Now" and "A/B/C" are grouped, while "Now", "/Now", "Now/" and "A//B" are
	 * not and land under "Other".
	 */
	private boolean X_isDisplayNameGroupable(String displayName) {
		if (displayName.indexOf(FUNCTION_GROUPING_DELIMETER) != -1) {
			// The display name has a /.. check the following rules.
			// Display names that start or end with / are not grouped.

			if (displayName.startsWith(FUNCTION_GROUPING_DELIMETER)
					|| displayName.endsWith(FUNCTION_GROUPING_DELIMETER)) {
				return false;
			} else {
				// We want to disallow display names with consecutive grouping
				// delimeters
				if (displayName.indexOf(FUNCTION_GROUPING_DELIMETER
						+ FUNCTION_GROUPING_DELIMETER) != -1) {
					return false;
				} else {
					return true;
				}
			}
		} else {
			return false;
		}
	}

	private void X_fireFunctionSelected(Function function) {
		for (FunctionMenuListener listener : m_listeners) {
			listener.functionSelected(function);
		}
	}

	private class OtherMenuContainer extends ContainingMenu {
		public OtherMenuContainer() {
			super(MenuGroups.OTHER);
		}
	}

	private class CustomMenuContainer extends ContainingMenu {
		public CustomMenuContainer() {
			super(GHMessages.FunctionMenu_custom);
		}
	}

}
