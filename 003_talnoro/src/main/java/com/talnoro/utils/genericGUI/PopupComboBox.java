package com.talnoro.utils.genericGUI;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.MenuElement;

/**
 * A combo box whose choices are a pop-up menu, so they can be grouped in sub-menus. Choosing an
 * item selects its value (for a plain menu item, its text) and shows the item's text and icon.
 */
public class PopupComboBox extends JComboBox<Object> {

	private static final long serialVersionUID = 1L;

	/** A choice: its value, the text shown for it and its icon. */
	public static class PopupComboBoxMenuItem extends JMenuItem {
		private static final long serialVersionUID = 1L;

		private final Object m_value;

		public PopupComboBoxMenuItem(Object value, String text, Icon icon) {
			super(text, icon);
			m_value = value;
		}

		public Object getValue() {
			return m_value;
		}
	}

	private JPopupMenu m_menu;
	private final Map<Object, JMenuItem> m_items = new HashMap<Object, JMenuItem>();

	public PopupComboBox() {
		setRenderer(new DefaultListCellRenderer() {
			private static final long serialVersionUID = 1L;

			@Override
			public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
				super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				JMenuItem item = value == null ? null : m_items.get(value);
				if (item != null) {
					setText(item.getText());
					setIcon(item.getIcon());
				}
				return this;
			}
		});
	}

	/**
	 * Makes the menu this box's choices.
	 */
	public void setModel(JPopupMenu menu) {
		m_menu = menu;
		m_items.clear();
		DefaultComboBoxModel<Object> model = new DefaultComboBoxModel<Object>();
		X_register(menu, model);
		super.setModel(model);
	}

	private void X_register(MenuElement element, DefaultComboBoxModel<Object> model) {
		for (MenuElement child : element.getSubElements()) {
			if (child instanceof JMenu) {
				X_register(((JMenu) child).getPopupMenu(), model);
			} else if (child instanceof JMenuItem) {
				final JMenuItem item = (JMenuItem) child;
				final Object value = item instanceof PopupComboBoxMenuItem ? ((PopupComboBoxMenuItem) item).getValue() : item.getText();
				m_items.put(value, item);
				model.addElement(value);
				item.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						setSelectedItem(value);
					}
				});
			} else {
				X_register(child, model);
			}
		}
	}

	/**
	 * With a menu set, shows the menu below the box instead of a list.
	 */
	@Override
	public void setPopupVisible(boolean visible) {
		if (m_menu == null) {
			super.setPopupVisible(visible);
		} else if (visible) {
			m_menu.show(this, 0, getHeight());
		} else {
			m_menu.setVisible(false);
		}
	}
}
