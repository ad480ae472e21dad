package com.talnoro.ghTester.resources.gui.messageactioneditor;

import com.talnoro.lang.Provider;

/**
 * Provides a message definition for actions that use this as their message
 * definition.
 */
public interface MessageDefinitionProvider<T extends MessageDefinition> extends Provider<T> {

}
