/*
 * Declares the factory contract that validate actions use to build console events. It offers a
 * plain error event tied to an action and a task, and two richer variants that also carry the
 * event type, the tag data store, the message, a field path, a part and text.
 */
package com.talnoro.ghTester.runtime.actions;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3utils.Part;
import com.talnoro.ghTester.runtime.ConsoleEvent;
import com.talnoro.ghTester.runtime.TestTask;
import com.talnoro.ghTester.system.console.ConsoleEventType;
import com.talnoro.tags.TagDataStore;

/**
 * The interface for a service that can create new instances of the class <code>ConsoleEvent</code>.
 * <p>
 */

public interface ValidateActionConsoleEventFactory {
    
    ConsoleEvent error( String message, ValidateAction action, TestTask task );
    
	ConsoleEvent newSwitchInstance(ConsoleEventType consoleEventType, final String message, ValidateAction validateAction, TestTask task, final TagDataStore target, final A3Message m, 
			final String path, Part part, final String text);

	ConsoleEvent newReceivedInstance(ConsoleEventType consoleEventType, final String message, ValidateAction validateAction, TestTask task, final TagDataStore target, final A3Message m, 
			final String path, Part part, final String text);
}
