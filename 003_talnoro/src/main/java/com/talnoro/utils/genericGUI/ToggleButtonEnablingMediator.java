package com.talnoro.utils.genericGUI;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;

/**
 * Enables a set of components only while every one of its buttons is selected (an inverse button
 * counts while it is not selected) and enabled. It updates as the buttons change.
 */
public class ToggleButtonEnablingMediator {

	private final List<AbstractButton> m_buttons = new ArrayList<AbstractButton>();
	private final List<AbstractButton> m_inverseButtons = new ArrayList<AbstractButton>();
	private final List<Component> m_components = new ArrayList<Component>();

	private final ItemListener m_itemListener = new ItemListener() {
		public void itemStateChanged(ItemEvent e) {
			update();
		}
	};
	private final PropertyChangeListener m_enabledListener = new PropertyChangeListener() {
		public void propertyChange(PropertyChangeEvent evt) {
			update();
		}
	};

	private ToggleButtonEnablingMediator() {
	}

	public static ToggleButtonEnablingMediator createANDMediator() {
		return new ToggleButtonEnablingMediator();
	}

	public void addButton(AbstractButton button) {
		m_buttons.add(button);
		X_listen(button);
	}

	public void addInverseButton(AbstractButton button) {
		m_inverseButtons.add(button);
		X_listen(button);
	}

	public void addComponent(Component component) {
		m_components.add(component);
		component.setEnabled(isEnabling());
	}

	/**
	 * @return whether the components are to be enabled now.
	 */
	public boolean isEnabling() {
		for (AbstractButton b : m_buttons) {
			if (!b.isSelected() || !b.isEnabled()) {
				return false;
			}
		}
		for (AbstractButton b : m_inverseButtons) {
			if (b.isSelected() || !b.isEnabled()) {
				return false;
			}
		}
		return true;
	}

	public void update() {
		boolean enabled = isEnabling();
		for (Component c : m_components) {
			c.setEnabled(enabled);
		}
	}

	private void X_listen(AbstractButton button) {
		button.addItemListener(m_itemListener);
		button.addPropertyChangeListener("enabled", m_enabledListener);
		update();
	}
}
