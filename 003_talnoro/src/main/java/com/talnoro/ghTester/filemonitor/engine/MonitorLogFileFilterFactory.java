/*
 * Builds listener wrappers that narrow a stream of log-entry events to one transaction, using a
 * start filter, a finish filter and a correlation filter that callers chain around a final sink.
 * The constructor compiles the three patterns once from the MonitorLogFileBean. It also takes the
 * name of the correlation regex's single named group as the transaction tag. If that tag still
 * holds its default value, a deferred wrapper waits for the tag to be updated and then swaps in
 * immediate correlation. Immediate correlation waits for a line whose group equals the tag value,
 * then passes on only events carrying that line's correlation ID.
 */
package com.talnoro.ghTester.filemonitor.engine;

import com.talnoro.ghTester.filemonitor.config.MonitorLogFileBean;
import com.talnoro.ghTester.filemonitor.engine.event.Event;
import com.talnoro.ghTester.filemonitor.engine.event.MessageListener;
import com.talnoro.jregex.NamedGroupPatternPredicate;
import com.talnoro.jregex.RegexUtils;
import com.talnoro.lang.Visitor;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagDataStoreEvent;
import com.talnoro.tags.TagDataStoreListener;
import com.talnoro.tags.TagDataStores;
import com.talnoro.tags.TagNotFoundException;

import jregex.Pattern;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;

public class MonitorLogFileFilterFactory {

	/**
	 * A null pattern means no filtering: filterStart and filterFinish then return their listener
	 * unchanged.
	 */
	private final Pattern start;
	private final Pattern finish;
	private final Pattern transaction;
	
	/**
	 * If correlation is by tag value, then this
	 * is the tag name that represents the ID
	 */
	final String txTagName;

	/**
	 * For a regex with one named group, say "id", this returns "id". Two or more groups, or none,
	 * throw IllegalArgumentException. A null or empty regex returns null, which makes
	 * filterCorrelation return the sink unchanged.
	 */
	private static String getTxTagName(String regex) {
		if (StringUtils.isNotEmpty(regex)) {
			String[] c = RegexUtils.getGroupNames(regex);
			if (c.length > 1) {
				throw new IllegalArgumentException("Only one transaction id is currently supported");
			}
			if (c.length == 0) {
				throw new IllegalArgumentException("No named capture group was found for the transaction id tag name");
			}
			return c[0];
		}
		return null;
	}

	public MonitorLogFileFilterFactory(
			MonitorLogFileBean frame) {
		this.start = RegexUtils.asPattern(frame.getTransactionStart());
		this.finish = RegexUtils.asPattern(frame.getTransactionFinish());
		this.transaction  = RegexUtils.asPattern(frame.getCorrelationRegex());
		
		this.txTagName = getTxTagName(frame.getCorrelationRegex());
	}
	
	public MessageListener<Event<LogEntry>> filterCorrelation(final TagDataStore tds,
			final Visitor<String> callback, MessageListener<Event<LogEntry>> filteredSink) {
		
		if (txTagName != null) {
			// A tag still at its default value has not yet been set by the test, so correlation
			// must wait for a later update of the tag.
			if (TagDataStores.isDefaultValue(tds, txTagName)) {
				return filterDeferredCorrelation(callback, tds, filteredSink);
			} else {
				return filterImmediateCorrelation(callback, getTagValue(tds), filteredSink);
			}
		}
		return filteredSink;
	}
	
	private MessageListener<Event<LogEntry>> filterDeferredCorrelation(final Visitor<String> visitor, final TagDataStore tds, final MessageListener<Event<LogEntry>> listener) {
		return new FallbackDeferredMessageListener<Event<LogEntry>>(listener) {
			// Reacts only to VALUE_UPDATED events for txTagName, and rebuilds the delegate from
			// the new value. A missing tag surfaces as an unchecked RuntimeException thrown from
			// the tag store's notification.
			private final TagDataStoreListener tagListener = new TagDataStoreListener() {
				@Override
				public void tagDataChanged(TagDataStoreEvent event) {
					if (event.getType() == TagDataStoreEvent.TagDataStoreEventType.VALUE_UPDATED && txTagName.equals(event.getName())) {
						try {
							String value = getTagValue(tds);
							if (visitor != null) {
								visitor.visit("Business correlation ID set to " + value);
							}
							setDelegate(filterImmediateCorrelation(visitor, value, listener));
						} catch (TagNotFoundException e) {
							throw new RuntimeException(e);
						}
					}
				}
			};
			{
				// The instance initialiser registers the tag listener when the wrapper is built.
				// Only release() removes it, so callers must release the returned listener.
				tds.addTagDataStoreListener(tagListener);
			}
			@Override
			public void release() {
				tds.removeTagDataStoreListener(tagListener);
				super.release();
			}
		};
	}

	public  MessageListener<Event<LogEntry>> filterFinish(final MessageListener<Event<LogEntry>> listener) {
		if (finish == null) {
			return listener;
		}

		return new MessageListener<Event<LogEntry>>() {
			// Each returned listener keeps its own flag. The finishing line is forwarded before
			// the flag is set, so it is delivered and every later event is dropped.
			boolean finished = false;

			@Override
			public void onMessage(Event<LogEntry> t) {
				if (!finished) {
					listener.onMessage(t);
					String text = t.get().getText();
					if (finish.matcher(text).find()) {
						finished = true;
					}
				}
			}
		};
	}

	final MessageListener<Event<LogEntry>> filterImmediateCorrelation(final Visitor<String> callback, final String correlationId, final MessageListener<Event<LogEntry>> listener) {
		// Matches lines whose txTagName group in the transaction pattern equals the business
		// correlation ID.
		final NamedGroupPatternPredicate matcher = new NamedGroupPatternPredicate(transaction, txTagName, correlationId); 
		return new FallbackDeferredMessageListener<Event<LogEntry>>(listener) {
			@Override
			protected void enqueue(Event<LogEntry> match) {
				// The event goes through the wrapper's normal enqueue path before the test,
				// including the event that triggers the switch.
				super.enqueue(match);
				String recvText = match.get().getText();
				if (matcher.apply(recvText)) {
					// The target is the matching event's own technical correlation ID, not the tag
					// value. ObjectUtils.equals then compares each later event with it, so two
					// null IDs also count as equal.
					final String target = getCorrelationId(match);
					if (callback != null) {
						callback.visit("Technical correlation ID set to " + target);
					}
					// using stored value
					setDelegate(new MessageListener<Event<LogEntry>>() {

						@Override
						public void onMessage(Event<LogEntry> t) {
							if (ObjectUtils.equals(target, getCorrelationId(t))) {
								// if the target message is either a start or finish
								// let the other filters deal with it.
								listener.onMessage(t);
							}
						}
						
					});
				}
			}
			private String getCorrelationId(Event<LogEntry> match) {
				return match.get().getCorrelationId();
			}
		};
	}

	public  MessageListener<Event<LogEntry>> filterStart(
			final MessageListener<Event<LogEntry>> listener) {
		if (start == null) {
			return listener;
		}

		return new FallbackDeferredMessageListener<Event<LogEntry>>(listener) {

			@Override
			protected void enqueue(Event<LogEntry> message) {
				String text = message.get().getText();
				// On a start match the order is clear, then enqueue the start line, then switch
				// the delegate to listener. Other lines are only enqueued.
				if (start.matcher(text).find()) {
					clear();
					super.enqueue(message);
					setDelegate(listener);
				} else {
					super.enqueue(message);
				}
			}
		};
	}

	
	final String getTagValue(final TagDataStore tds) {
		return (String) tds.getValue(txTagName);
	}
}
