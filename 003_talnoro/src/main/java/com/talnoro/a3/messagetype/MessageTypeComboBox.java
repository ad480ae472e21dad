package com.talnoro.a3.messagetype;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;

/**
 * Chooses one of the message types of a model; the first is selected at the start.
 */
public class MessageTypeComboBox extends JComboBox<MessageType> {

	private static final long serialVersionUID = 1L;

	private final transient MessageTypeModel m_model;

	public MessageTypeComboBox(final MessageTypeModel model) {
		m_model = model;
		for (final MessageType type : model.getMessageTypes()) {
			addItem(type);
		}
		setRenderer(new DefaultListCellRenderer() {
			private static final long serialVersionUID = 1L;

			@Override
			public Component getListCellRendererComponent(final JList<?> list, final Object value, final int index, final boolean isSelected,
					final boolean cellHasFocus) {
				final Object shown = value instanceof MessageType ? ((MessageType) value).getDisplayName() : value;
				return super.getListCellRendererComponent(list, shown, index, isSelected, cellHasFocus);
			}
		});
	}

	public MessageType getSelectedMessageType() {
		return (MessageType) getSelectedItem();
	}

	/** Selects the message type with the ID; an unknown ID or null leaves the selection as it is. */
	public void setSelectedMessageType(final String id) {
		final MessageType type = id == null ? null : m_model.getMessageType(id);
		if (type != null) {
			setSelectedItem(type);
		}
	}

	/** Removes the listeners of the combo box, when the pane that shows it is closed. */
	public void dispose() {
		for (final java.awt.event.ItemListener listener : getItemListeners()) {
			removeItemListener(listener);
		}
		for (final java.awt.event.ActionListener listener : getActionListeners()) {
			removeActionListener(listener);
		}
	}
}
