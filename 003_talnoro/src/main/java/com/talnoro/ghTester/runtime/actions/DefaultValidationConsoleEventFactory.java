/*
 * Stateless singleton ValidateActionConsoleEventFactory that passes each call unchanged to the
 * matching static method of ConsoleEventFactory. Because the constructor is private, get returns
 * the one shared instance to every caller.
 */
package com.talnoro.ghTester.runtime.actions;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3utils.Part;
import com.talnoro.ghTester.runtime.ConsoleEvent;
import com.talnoro.ghTester.runtime.ConsoleEventFactory;
import com.talnoro.ghTester.runtime.TestTask;
import com.talnoro.ghTester.system.console.ConsoleEventType;
import com.talnoro.tags.TagDataStore;

public class DefaultValidationConsoleEventFactory implements ValidateActionConsoleEventFactory {

	/**
	 * Created once when the class initialises, so get needs no lazy check or locking.
	 */
	private static final DefaultValidationConsoleEventFactory INSTANCE = new DefaultValidationConsoleEventFactory();
	
	public static ValidateActionConsoleEventFactory get() {
		return INSTANCE;
	}
	
	private DefaultValidationConsoleEventFactory(){}
	
	@Override
	public ConsoleEvent error(String errorMsg, ValidateAction validateAction, TestTask task) {
		return ConsoleEventFactory.error(errorMsg, validateAction, task);
	}

	/**
	 * All nine arguments are forwarded in the same order; the received and switch variants differ
	 * only in which ConsoleEventFactory method they call.
	 */
	@Override
	public ConsoleEvent newReceivedInstance(
			ConsoleEventType errorLevel, String message, ValidateAction validateAction, TestTask task, TagDataStore tagDataStore, A3Message receivedMessage, String pathName, Part fieldType, String messageForValue) {

		return ConsoleEventFactory.newReceivedInstance(errorLevel, message, validateAction, task, tagDataStore, receivedMessage, pathName, fieldType, messageForValue);
	}

	@Override
	public ConsoleEvent newSwitchInstance(
			ConsoleEventType errorLevel, String message, ValidateAction validateAction, TestTask task, TagDataStore tagDataStore, A3Message receivedMessage, String pathName, Part fieldType, String messageForValue) {
		return ConsoleEventFactory.newSwitchInstance(errorLevel, message, validateAction, task, tagDataStore, receivedMessage, pathName, fieldType, messageForValue);
	}
	
	
	
}
