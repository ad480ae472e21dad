package com.talnoro.ghTester.runtime;

import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.system.console.ConsoleCategory;
import com.talnoro.ghTester.system.console.ConsoleEventType;
import com.talnoro.ghTester.utils.SecretValuesMasker;
import com.google.common.base.Function;

import java.text.MessageFormat;
import java.util.Date;

import javax.swing.Action;

import nu.xom.Element;

import org.apache.commons.lang.StringUtils;

public class ConsoleEvent {

	private final String m_message;

	private final ConsoleCategory m_category;

	private final ConsoleEventType m_eventType;
	
	private final Date m_timestamp;
	
	private String m_stack = null;

	/**
	 * A session key that can be used by multiple console events to indicate a set of grouped events, e.g. 
	 * for a log session.
	 */
	private String m_sessionKey = null;

	private final Function<ConsoleEvent, String> m_renderer;

	/**
	 * A stack that is null, empty or only whitespace is left out. Otherwise the stack and masked
	 * message go through the localised pattern.
	 */
	public static final Function<ConsoleEvent, String> DEFAULT_RENDERER = new Function<ConsoleEvent, String>() {
		@Override
		public String apply(final ConsoleEvent from) {
			final String stack = from.getStack();
			if (StringUtils.isNotBlank(stack)) {
				return MessageFormat.format(GHMessages.ConsoleEvent_stack_message, stack, from.getMaskedMessage());
			} else {
				return from.getMaskedMessage();
			}
		}
	};

	public static final Function<ConsoleEvent, String> IDENTITY_RENDERER = new Function<ConsoleEvent, String>() {
		@Override
		public String apply(final ConsoleEvent from) {
			return from.getMaskedMessage();
		}
	};

	public static final Function<ConsoleEvent, String> IDENTITY_TYPE_RENDERER = new Function<ConsoleEvent, String>() {
		@Override
		public String apply(final ConsoleEvent from) {
			if (from instanceof TestActionConsoleEvent) {
				// Only test action events get the prefix, e.g. "Type: message"; other events show
				// just the masked message.
				return String.format("%s: %s", ((TestActionConsoleEvent) from).getActionDisplayType(), from.getMaskedMessage());
			}
			return from.getMaskedMessage();
		}
	};
	
	/**
	 * @param renderer
	 *            A renderer which allows the message to be lazily rendered when
	 *            asked for.
	 * @param timestamp
	 *            The timestamp to apply to this console event
	 * @param level
	 *            The formal console event type. This provides enough
	 *            granularity for most situations.
	 * @param message
	 *            The message body.
	 */
	public ConsoleEvent(final Function<ConsoleEvent, String> renderer, final Date timestamp, final ConsoleEventType level, final String message) {
		// The category comes from the event type, so level must not be null.
		this(renderer, timestamp, level, level.getDefaultCategory(), message);
	}
	
	/**
	 * @param renderer
	 *            A renderer which allows the message to be lazily rendered when
	 *            asked for.
	 * @param timestamp
	 *            The timestamp to apply to this console event
	 * @param eventType
	 *            The formal console event type. This provides enough
	 *            granularity for most situations.
	 * @param category
	 *            The console category, which may differ from the default
	 *            category of the event type.
	 * @param message
	 *            The message body.
	 */
	public ConsoleEvent(final Function<ConsoleEvent, String> renderer, final Date timestamp, final ConsoleEventType eventType, final ConsoleCategory category, final String message) {
		this.m_eventType = eventType;
		this.m_renderer = renderer;
		this.m_category = category;
		this.m_message = message;
		this.m_timestamp = timestamp;
	}
	
	public Element getContextElement() {
		// Return some XML that describes the object if that is possible
		return null;
	}
	
	public final String getRenderedMessage() {
		// The renderer runs on every call and the result is not cached, so a change to the stack
		// shows up in later renders.
		return this.m_renderer.apply(this);
	}

	protected String getStack() {
		return this.m_stack;
	}

	protected boolean isStackNull() {
		// Only null counts as no stack. pushStack ignores empty frames, so the stack is never an
		// empty string.
		return (this.m_stack == null) ? true : false;
	}

	/**
	 * Returns the actual message passed in on construction. No masking is
	 * applied. Use {@link #getMaskedMessage()} to get the message with masking
	 * applied.
	 */
	public final String getMessage() {
		return this.m_message;
	}

	/**
	 * Returns the actual message passed in on construction with masking applied
	 * to the message.
	 */
	public final String getMaskedMessage() {
		// Masking runs on each call against the masker's current state. The stored message itself
		// is never changed.
		return SecretValuesMasker.getInstance().apply( m_message );
	}

	public final Date getTimestamp() {
		return this.m_timestamp;
	}

	public final ConsoleCategory getCategory() {
		return this.m_category;
	}

	@Override
	public String toString() {
		// This uses the raw message, not the masked one, and prints the category under the label
		// "level".
		return new StringBuilder( "ConsoleEvent [timestamp=" ).append( m_timestamp ).append( ", level=" ).append( m_category ).append( ", stack=" ).append( m_stack ).append( ", message=" )
				.append( m_message ).append( ", sessionKey=" ).append( m_sessionKey ).append( "]" ).toString();
	}

	/**
	 * Null means this event has no default action.
	 */
	public Action getConsoleDefaultAction(final IWorkbenchWindow window, final GHTesterWorkspace workspace) {
		// Different events have different default actions, so each event decides its own.
		return null;
	}
	
	/**
	 * Returns the quick-fix actions this event supports, so the message console
	 * can ask each event which actions to offer.
	 */
	public Action[] getSupportedQuickFixActions(final IWorkbenchWindow window, final GHTesterWorkspace workspace) {
		// This returns an empty array rather than null, so callers can iterate over it without a
		// check.
		return new Action[0];
	}
	
	/**
	 * Null or empty frames are ignored. Each new frame goes in front, so pushing "a" and then "b"
	 * gives "b/a".
	 */
	public void pushStack(final String frame) {
		if (StringUtils.isNotEmpty(frame)) {
			if (this.m_stack == null) {
				this.m_stack = frame;
			} else {
				this.m_stack = new StringBuilder( frame ).append( "/" ).append( this.m_stack ).toString();
			}

		}
	}

	/**
	 * Returns a reference to the 'type' of this event  
	 */
	public ConsoleEventType getEventType() {
		return this.m_eventType;
	}

	/**
	 * Return the session key for this event if it has one, otherwise
	 * return null.
	 */
	public String getSessionKey() {
		return this.m_sessionKey;
	}

	/**
	 * @param sessionKey
	 *            The sessionKey to set
	 */
	public void setSessionKey(final String sessionKey) {
		this.m_sessionKey = sessionKey;
	}
}
