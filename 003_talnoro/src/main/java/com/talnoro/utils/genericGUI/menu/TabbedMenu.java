package com.talnoro.utils.genericGUI.menu;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 * A menu that, when it holds too many items to fit a screen, puts them in sub-menus of at most
 * {@link #MAX_ITEMS} each, named after their first and last item.
 */
public class TabbedMenu extends JMenu {

	private static final long serialVersionUID = 1L;

	public static final int MAX_ITEMS = 20;

	public TabbedMenu(String text) {
		super(text);
	}

	/**
	 * Moves the items into sub-menus when there are more than {@link #MAX_ITEMS}; separators are
	 * dropped then.
	 */
	public void group() {
		List<JMenuItem> items = new ArrayList<JMenuItem>();
		for (Component c : getMenuComponents()) {
			if (c instanceof JMenuItem) {
				items.add((JMenuItem) c);
			}
		}
		if (items.size() <= MAX_ITEMS) {
			return;
		}
		removeAll();
		for (int start = 0; start < items.size(); start += MAX_ITEMS) {
			List<JMenuItem> chunk = items.subList(start, Math.min(items.size(), start + MAX_ITEMS));
			JMenu sub = new JMenu(chunk.get(0).getText() + " - " + chunk.get(chunk.size() - 1).getText());
			for (JMenuItem item : chunk) {
				sub.add(item);
			}
			add(sub);
		}
	}

	/**
	 * Groups every tabbed menu in the menu's tree, the innermost first.
	 */
	public static void recursiveGroup(JMenu menu) {
		for (int i = 0; i < menu.getItemCount(); i++) {
			JMenuItem item = menu.getItem(i);
			if (item instanceof JMenu) {
				recursiveGroup((JMenu) item);
			}
		}
		if (menu instanceof TabbedMenu) {
			((TabbedMenu) menu).group();
		}
	}
}
