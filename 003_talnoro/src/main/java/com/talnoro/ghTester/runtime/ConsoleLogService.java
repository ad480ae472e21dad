/*
 * Turns log messages from the AbstractLog hooks into console events and passes them to a
 * ConsoleWriter, holding them in a list while no writer is attached. One factory fixes a single
 * event type for every event. Another ties each event to a test task and action and gives it an
 * event type matching its severity. A third attaches a writer at once. The methods that buffer,
 * flush and count pending events are synchronized on the instance, so an event cannot be added
 * between a flush and the switch to direct writing.
 */
package com.talnoro.ghTester.runtime;

import com.talnoro.ghTester.runtime.actions.GHTesterAction;
import com.talnoro.ghTester.system.console.ConsoleCategory;
import com.talnoro.ghTester.system.console.ConsoleEventType;
import com.ibm.rational.rit.spi.common.util.AbstractLog;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

/**
 * Reusable logging service on top of the console event writer. Events logged
 * before a console writer is set are buffered until one is.
 */
public class ConsoleLogService extends AbstractLog {

	private ConsoleWriter consoleWriter;

	/**
	 * Event type given to every event built by the base hooks; null when built through the writer
	 * factory, and unused by the task-bound subclass, which picks its own type.
	 */
	private final ConsoleEventType eventType;
	/**
	 * Created lazily by the first event logged without a writer and set back to null after a
	 * flush, so null means nothing is pending.
	 */
	private List<ConsoleEvent> bufferedEvents;

	private ConsoleLogService(ConsoleEventType etype) {
		this.eventType = etype;
	}

	public static ConsoleLogService create(ConsoleEventType eventType) {
		return new ConsoleLogService(eventType);
	}

	public static ConsoleLogService create(final TestTask testTask, final GHTesterAction action) {
		// The subclass overrides each hook to give the event a type matching its category and to
		// attach the action and task to it.
		ConsoleLogService svc = new ConsoleLogService(null) {
			@Override
			protected void logInformation(String message) {
				handleEvent(ConsoleEventFactory.newInstance(ConsoleEventType.INFORMATION, ConsoleCategory.INFORMATION, message, action, testTask));
			}
			@Override
			protected void logWarning(String message) {
				handleEvent(ConsoleEventFactory.newInstance(ConsoleEventType.WARNING, ConsoleCategory.WARNING, message, action, testTask));
			}
			@Override
			protected void logError(String message) {
				handleEvent(ConsoleEventFactory.newInstance(ConsoleEventType.ERROR, ConsoleCategory.ERROR, message, action, testTask));
			}
			@Override
			protected void logError(Throwable t, String message) {
				handleEvent(ConsoleEventFactory.newInstance(ConsoleEventType.ERROR, ConsoleCategory.ERROR, message, action, testTask));
			}
		};
		// Events logged before this line, or while the context's writer is null, stay buffered.
		svc.setConsoleWriter(testTask.getContext().getConsoleWriter());
		return svc;
	}

	public static ConsoleLogService create(ConsoleWriter consoleWriter) {
		ConsoleLogService logger = create((ConsoleEventType) null);
		logger.setConsoleWriter(consoleWriter);
		return logger;
	}

	protected void logDebug(String message) {
		// Debug output skips the console and the buffer and goes to java.util.logging at FINEST,
		// under the name of the runtime class.
		Logger.getLogger(getClass().getName()).finest(message);
	}

	protected void logInformation(String message) {
		handleEvent(ConsoleEventFactory.newInstance(this.eventType, ConsoleCategory.INFORMATION, message));
	}

	protected void logWarning(String message) {
		handleEvent(ConsoleEventFactory.newInstance(this.eventType, ConsoleCategory.WARNING, message));
	}

	protected void logError(String message) {
		handleEvent(ConsoleEventFactory.newInstance(this.eventType, ConsoleCategory.ERROR, message));
	}

	protected void logError(Throwable t, String message) {
		// TODO support throwable
		handleEvent(ConsoleEventFactory.newInstance(this.eventType, ConsoleCategory.ERROR, message));
	}

	protected synchronized void handleEvent(ConsoleEvent event) {
		if (this.consoleWriter == null) {
			if (bufferedEvents == null) {
				this.bufferedEvents = new ArrayList<ConsoleEvent>();
			}
			bufferedEvents.add(event);
		} else {
			this.consoleWriter.writeToConsole(event);
		}
	}

	/**
	 * Pending events go to the new writer in the order they were logged, then the buffer is
	 * dropped so later events are written directly.
	 */
	synchronized public void setConsoleWriter(ConsoleWriter consoleWriter) {
		this.consoleWriter = consoleWriter;
		if (bufferedEvents != null) {
			for (ConsoleEvent e : bufferedEvents) {
				this.consoleWriter.writeToConsole(e);
			}
			this.bufferedEvents = null;
		}
	}

	/**
	 * Returns 0 both before any buffering and after a flush.
	 */
	synchronized public int getBufferSize() {
		return bufferedEvents != null ? bufferedEvents.size() : 0;
	}

}
