package com.talnoro.utils.genericGUI;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import javax.swing.AbstractButton;

/**
 * Enables a set of components only while every one of its buttons is selected (an inverse button
 * counts while it is not selected) and enabled. It updates as the buttons change. A component
 * added with a rule is enabled when the rule accepts that state.
 */
public class ToggleButtonEnablingMediator {

	private final List<AbstractButton> m_buttons = new ArrayList<AbstractButton>();
	private final List<AbstractButton> m_inverseButtons = new ArrayList<AbstractButton>();
	private final Map<Component, Predicate<Boolean>> m_components = new LinkedHashMap<Component, Predicate<Boolean>>();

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

	public ToggleButtonEnablingMediator addButton(AbstractButton button) {
		m_buttons.add(button);
		X_listen(button);
		return this;
	}

	public ToggleButtonEnablingMediator addInverseButton(AbstractButton button) {
		m_inverseButtons.add(button);
		X_listen(button);
		return this;
	}

	public ToggleButtonEnablingMediator addComponent(Component component) {
		return addComponent(component, enabling -> enabling);
	}

	/**
	 * @param rule given whether the buttons enable, tells whether the component is enabled
	 */
	public ToggleButtonEnablingMediator addComponent(Component component, Predicate<Boolean> rule) {
		m_components.put(component, rule);
		component.setEnabled(rule.test(isEnabling()));
		return this;
	}

	/** Adds every component inside the container, at any depth, except the mediator's buttons. */
	public ToggleButtonEnablingMediator addContainer(Container container) {
		for (Component child : container.getComponents()) {
			if (!m_buttons.contains(child) && !m_inverseButtons.contains(child)) {
				addComponent(child);
			}
			if (child instanceof Container) {
				addContainer((Container) child);
			}
		}
		return this;
	}

	public ToggleButtonEnablingMediator removeComponent(Component component) {
		m_components.remove(component);
		return this;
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
		for (Map.Entry<Component, Predicate<Boolean>> c : new ArrayList<Map.Entry<Component, Predicate<Boolean>>>(m_components.entrySet())) {
			c.getKey().setEnabled(c.getValue().test(enabled));
		}
	}

	private void X_listen(AbstractButton button) {
		button.addItemListener(m_itemListener);
		button.addPropertyChangeListener("enabled", m_enabledListener);
		update();
	}
}
