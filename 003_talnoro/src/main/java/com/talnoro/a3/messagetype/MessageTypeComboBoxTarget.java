package com.talnoro.a3.messagetype;

/**
 * Told which message type combo box the current header pane offers (null when it offers none).
 */
public interface MessageTypeComboBoxTarget {

	void setMessageTypeComboBox(MessageTypeComboBox comboBox);
}
