/*
 * Stand-in for UFaceKit's SwingObservables (org.ufacekit, not served by any registry):
 * Eclipse core.databinding observable values over the text, enabled state and selection of Swing
 * components, in the Swing realm.
 */
package org.ufacekit.ui.swing.databinding.swing;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeListener;
import java.util.Objects;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

import org.eclipse.core.databinding.observable.Diffs;
import org.eclipse.core.databinding.observable.Realm;
import org.eclipse.core.databinding.observable.value.AbstractObservableValue;
import org.eclipse.core.databinding.observable.value.IObservableValue;

public final class SwingObservables {

	private SwingObservables() {
	}

	/** The Swing realm (the event dispatch thread). */
	public static Realm getRealm() {
		return SwingRealm.instance();
	}

	/**
	 * The text of a text component. The event type names when the value changes; every change of
	 * the document is reported, whatever the type.
	 */
	public static IObservableValue<String> observeText(JTextComponent text, int event) {
		return new TextValue(text);
	}

	/** The enabled state of a component, as a Boolean. */
	public static IObservableValue<Boolean> observeEnabled(Component component) {
		return new EnabledValue(component);
	}

	/** Whether a button (check box, radio or toggle button) is selected, as a Boolean. */
	public static IObservableValue<Boolean> observeSelection(AbstractButton button) {
		return new ButtonSelectionValue(button);
	}

	/** The selected item of a combo box. */
	public static IObservableValue<Object> observeSelection(JComboBox<?> combo) {
		return new ComboSelectionValue(combo);
	}

	/** Base of the values below: remembers the last value and reports each real change. */
	private abstract static class SwingValue<T> extends AbstractObservableValue<T> {
		private T last;
		private boolean updating;

		SwingValue() {
			super(SwingObservables.getRealm());
		}

		@Override
		protected void firstListenerAdded() {
			last = doGetValue();
			hook();
		}

		@Override
		protected void lastListenerRemoved() {
			unhook();
		}

		@Override
		protected final void doSetValue(T value) {
			updating = true;
			try {
				write(value);
			} finally {
				updating = false;
			}
			last = doGetValue();
		}

		/** Called by the component's listener. */
		final void changed() {
			if (updating) {
				return;
			}
			T now = doGetValue();
			if (!Objects.equals(now, last)) {
				T old = last;
				last = now;
				getRealm().exec(() -> fireValueChange(Diffs.createValueDiff(old, now)));
			}
		}

		abstract void write(T value);

		abstract void hook();

		abstract void unhook();
	}

	private static final class TextValue extends SwingValue<String> implements DocumentListener {
		private final JTextComponent text;

		TextValue(JTextComponent text) {
			this.text = text;
		}

		@Override
		protected String doGetValue() {
			return text.getText();
		}

		@Override
		void write(String value) {
			text.setText(value);
		}

		@Override
		public Object getValueType() {
			return String.class;
		}

		@Override
		void hook() {
			text.getDocument().addDocumentListener(this);
		}

		@Override
		void unhook() {
			text.getDocument().removeDocumentListener(this);
		}

		@Override
		public void insertUpdate(DocumentEvent e) {
			changed();
		}

		@Override
		public void removeUpdate(DocumentEvent e) {
			changed();
		}

		@Override
		public void changedUpdate(DocumentEvent e) {
			changed();
		}
	}

	private static final class EnabledValue extends SwingValue<Boolean> {
		private final Component component;
		private final PropertyChangeListener listener = e -> changed();

		EnabledValue(Component component) {
			this.component = component;
		}

		@Override
		protected Boolean doGetValue() {
			return component.isEnabled();
		}

		@Override
		void write(Boolean value) {
			component.setEnabled(Boolean.TRUE.equals(value));
		}

		@Override
		public Object getValueType() {
			return Boolean.class;
		}

		@Override
		void hook() {
			component.addPropertyChangeListener("enabled", listener);
		}

		@Override
		void unhook() {
			component.removePropertyChangeListener("enabled", listener);
		}
	}

	private static final class ButtonSelectionValue extends SwingValue<Boolean> {
		private final AbstractButton button;
		private final ItemListener listener = e -> changed();

		ButtonSelectionValue(AbstractButton button) {
			this.button = button;
		}

		@Override
		protected Boolean doGetValue() {
			return button.isSelected();
		}

		@Override
		void write(Boolean value) {
			button.setSelected(Boolean.TRUE.equals(value));
		}

		@Override
		public Object getValueType() {
			return Boolean.class;
		}

		@Override
		void hook() {
			button.addItemListener(listener);
		}

		@Override
		void unhook() {
			button.removeItemListener(listener);
		}
	}

	private static final class ComboSelectionValue extends SwingValue<Object> {
		private final JComboBox<?> combo;
		private final ItemListener listener = e -> {
			if (e.getStateChange() == ItemEvent.SELECTED || ((JComboBox<?>) e.getSource()).getSelectedItem() == null) {
				changed();
			}
		};

		ComboSelectionValue(JComboBox<?> combo) {
			this.combo = combo;
		}

		@Override
		protected Object doGetValue() {
			return combo.getSelectedItem();
		}

		@Override
		void write(Object value) {
			combo.setSelectedItem(value);
		}

		@Override
		public Object getValueType() {
			return Object.class;
		}

		@Override
		void hook() {
			combo.addItemListener(listener);
		}

		@Override
		void unhook() {
			combo.removeItemListener(listener);
		}
	}
}
