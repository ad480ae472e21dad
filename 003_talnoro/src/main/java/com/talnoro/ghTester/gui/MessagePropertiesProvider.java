/*
 * Gives access to a message definition held by an implementing component.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.ghTester.resources.gui.messageactioneditor.MessageDefinition;

public interface MessagePropertiesProvider {
	MessageDefinition getDefinitionProperties();
}
