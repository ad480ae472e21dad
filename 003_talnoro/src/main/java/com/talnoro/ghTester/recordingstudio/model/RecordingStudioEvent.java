/*
 * Wraps one monitored event for the recording studio and adds a sequence number, the time it was
 * received locally, a changeable monitor id and lazy access to its message. The message tree comes
 * from a node provider. A full tree is kept behind a soft reference and reused until memory
 * pressure or clearCaches drops it; fetches for a specific path are not cached. Copies made by
 * createCopy share the used flag of the event they came from, which lets markAsUsed update the
 * events shown in a list even when it is given copies. Monitor id changes are broadcast to
 * property change listeners.
 */
package com.talnoro.ghTester.recordingstudio.model;

import ca.odell.glazedlists.EventList;
import ca.odell.glazedlists.util.concurrent.Lock;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3utils.A3MsgNode;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.path.IPathSegment;
import com.talnoro.a3.path.PathRoots;
import com.talnoro.eventmonitor.JDBCMonitorEvent;
import com.talnoro.eventmonitor.JDBCResultProperties;
import com.talnoro.eventmonitor.MonitorEvent;
import com.talnoro.eventmonitor.UnmaskedMonitorEvent;
import com.talnoro.fieldactions.MessageProcessingUtils;
import com.talnoro.ghTester.component.model.Recordable;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.MessageModificationsStore;
import com.talnoro.utils.GeneralUtils;
import com.google.common.base.Function;
import com.google.common.base.Functions;
import com.google.common.collect.Iterables;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.lang.ref.SoftReference;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;
import java.util.function.UnaryOperator;

import org.apache.commons.lang.StringUtils;

public class RecordingStudioEvent {
	/**
	 * The means by which a specific event time is provided.
	 */
	public enum TimeProvider implements Comparator<RecordingStudioEvent> {
		/**
		 * Returns the timestamp of the wrapped {@link MonitorEvent}.
		 */
		MONITOR {

			@Override
			public long getTimestamp(final RecordingStudioEvent event) {
				return event.getTimestamp();
			}
		},

		/**
		 * Returns the timestamp of this {@link RecordingStudioEvent}.
		 */
		RECORDING_STUDIO {

			@Override
			public long getTimestamp(final RecordingStudioEvent event) {
				return event.getReceivedTimestamp();
			}
		};

		public abstract long getTimestamp(RecordingStudioEvent event);

		@Override
		public int compare(final RecordingStudioEvent event1, final RecordingStudioEvent event2) {
			// Orders events by ascending timestamp from this provider; for example, events at 200
			// and 150 compare as positive, so the event at 150 sorts first.
			return Long.compare(getTimestamp(event1), getTimestamp(event2));
		}
	}

	public static JDBCResultProperties getResultProperties(final RecordingStudioEvent event) {
		// Returns null both for a null event and for any event whose monitor event is not a JDBC
		// one.
		return event != null && event.m_monitorEvent instanceof JDBCMonitorEvent
				? ((JDBCMonitorEvent) event.m_monitorEvent).getResultProperties()
						: null;
	}


	private final transient PropertyChangeSupport m_changeSupport = new PropertyChangeSupport(this);

	/**
	 * Used flag. Can be set by any caller.
	 * <p>
	 * A value of <code>true</code> marks this event as being used. This flag is only meaningful in the context of a
	 * recording studio event set and
	 * rules that use that set.
	 */
	private volatile boolean m_used = false;

	private final int m_sequenceNumber;

	private String m_monitorId;

	/**
	 * The wrapped monitor event.
	 */
	private final MonitorEvent m_monitorEvent;

	/**
	 * provides the timestamp when this event was <em>received</em> within the <em>JVM</em>. This is different to the
	 * timestamp of the wrapped
	 * {@link MonitorEvent} which is produced by the sending machine.
	 */
	private final long m_receivedTimestamp;

	/**
	 * A means of obtaining the message associated with this event.
	 */
	private A3MsgNodeProviderFactory.A3MsgNodeProvider m_nodeProvider;

	private SoftReference<A3MsgNode> m_a3MsgNode;

	private static final String MONITOR_ID_CHANGED_PROPERTY = "monitorId";

	public Object getField(final List<IPathSegment> path) {
		final A3MsgNode message = getMaskedA3MsgNode(path);
		final MessageFieldNode part;
        // A path that begins with the header root is looked up in the header; any other path is
        // looked up in the body.
        if (PathRoots.HEADER.isStartOf(path)) {
            part = message.getHeader();
        } else {
			part = message.getBody();
        }

        // The segments after the first are walked down from the part chosen above.
        MessageFieldNode node = MessageProcessingUtils.getNode(part, GeneralUtils.subList(path, 1));

        // A path that matches no field yields an empty string, not null.
        if (node == null) {
		    return "";
        }

		// A node with children is returned as its string form; a leaf returns its value, or its
		// expression when the value is null.
		if (node.getChildCount() > 0) {
			return node.toString();
		}
		return node.getValue() != null ? node.getValue() : node.getExpression();
	}

	public static void markAsUsed(final EventList<RecordingStudioEvent> shown, final Iterable<RecordingStudioEvent> events) {
		// Each event is mapped to its original first, so marking through a copy reaches the
		// instance actually held in the shown list.
		final Set<RecordingStudioEvent> changed = new HashSet<>();
		Iterables.addAll(changed, Iterables.transform(events, new Function<RecordingStudioEvent, RecordingStudioEvent>() {
			@Override
			public RecordingStudioEvent apply(final RecordingStudioEvent from) {
				return from.getOriginalEvent();
			}
		}));

		// The write lock is held for the whole walk, so the list cannot change while it is being
		// iterated and updated.
		final Lock lock = shown.getReadWriteLock().writeLock();
		lock.lock();
		try {
			for (final ListIterator<RecordingStudioEvent> i = shown.listIterator(); i.hasNext();) {
				final RecordingStudioEvent e = i.next();
				if (changed.contains(e)) {
					e.setUsed(true);
					// Setting the element back in place lets the list report the row as updated to
					// its listeners, because changing the flag alone raises no list event.
					i.set(e);
				}
			}
		} finally {
			lock.unlock();
		}
	}

	public RecordingStudioEvent(final int sequenceNumber, final long receivedTimestamp, final String monitorId, final UnmaskedMonitorEvent event, final Project project,
			final MessageModificationsStore store) {

		this(sequenceNumber, receivedTimestamp, monitorId, event, A3MsgNodeProviderFactory.newInstance(monitorId, event, project, store, Functions.constant(event.getUnmaskedMessage())));
	}

	/**
	 * Builds an event whose sequence number and received timestamp are both zero, with no
	 * modifications store and a fixed message.
	 */
	public RecordingStudioEvent(final String monitorId, final MonitorEvent event, final Project project, final A3Message message) {
        this(0, 0, monitorId, event, A3MsgNodeProviderFactory.newInstance(monitorId, event, project,
                null, Functions.constant(message)));
	}

	public RecordingStudioEvent(final int sequenceNumber, final long receivedTimestamp, final String monitorId, final MonitorEvent event, final Project project, final MessageModificationsStore store, final Function<? super List<IPathSegment>, A3Message> message) {

		this(sequenceNumber, receivedTimestamp, monitorId, event, A3MsgNodeProviderFactory.newInstance(monitorId, event, project, store, message));
    }

	/**
	 * Every other constructor ends here; the provider supplies the message tree on demand.
	 */
	public RecordingStudioEvent(final int sequenceNumber, final long receivedTimestamp, final String monitorId, final MonitorEvent event, final A3MsgNodeProviderFactory.A3MsgNodeProvider nodeProvider) {
		m_monitorId = monitorId;
		m_monitorEvent = event;
		m_receivedTimestamp = receivedTimestamp;
		m_nodeProvider = nodeProvider;
		m_sequenceNumber = sequenceNumber;
	}

	public RecordingStudioEvent createCopy(final UnaryOperator<A3MsgNodeProviderFactory.A3MsgNodeProvider> decorator, final MessageModificationsStore modStore, final Resolver<Recordable> resolver) {
		// The anonymous subclass points getOriginalEvent back at this event, so the copy's used
		// flag is this event's flag. The copy gets its own provider, which is built from a copy of
		// this one and then wrapped by the decorator.
		return new RecordingStudioEvent(m_sequenceNumber, getReceivedTimestamp(), getMonitorId(),  m_monitorEvent, decorator.apply(m_nodeProvider.createCopy(modStore, resolver))) {

			@Override
			public RecordingStudioEvent getOriginalEvent() {
				return RecordingStudioEvent.this;
			}
		};
	}

	public synchronized int getSequenceNumber() {
	    return m_sequenceNumber;
	}

	public void addPropertyChangeListener(final PropertyChangeListener l) {
		m_changeSupport.addPropertyChangeListener(l);
	}

	public void removePropertyChangeListener(final PropertyChangeListener l) {
		m_changeSupport.removePropertyChangeListener(l);
	}

	public A3MsgNode getMaskedA3MsgNode() {
		return getMaskedA3MsgNode(null);
	}

	public A3MsgNode getMaskedA3MsgNode(final List<IPathSegment> path) {
	    A3MsgNode msg = null;

		// The cache check and the full-tree fetch both run under the lock, so concurrent callers
		// with a null path build the tree only once while the cached tree stays reachable.
		synchronized (this) {
	        // try to use an existing a3MsgNode
	        if (m_a3MsgNode != null) {
	            msg = m_a3MsgNode.get();
	        }
	        // A cached tree is returned whatever path is passed.
	        if (msg != null) {
	            return msg;
	        }

	        if (path == null) {
	    		msg = m_nodeProvider.get(null);
	    	    m_a3MsgNode = new SoftReference<>(msg);
	    	    return msg;
	        }
		}
		// A fetch for a specific path runs outside the lock and is never cached.
		return m_nodeProvider.get(path);
	}

	public A3MsgNode getMaskedA3MsgNode(final boolean cacheNode) {
		if (cacheNode) {
			return getMaskedA3MsgNode();
		}
		// With false, the cache is neither read nor filled.
		return m_nodeProvider.get(null);
	}

	/**
	 * Clears the cached message node.
	 */
	public void clearCaches() {
		synchronized (this) {
			if (m_a3MsgNode != null) {
				// Only the referent is cleared; the reference object stays, so the next lookup
				// finds null and rebuilds the tree from the provider.
				m_a3MsgNode.clear();
			}
		}
	}

	public final boolean isUsed() {
		// Reads through the original event, so a copy reports the flag of the event it was copied
		// from.
		return getOriginalEvent().m_used;
	}

	public final void setUsed(final boolean used) {
		getOriginalEvent().m_used = used;
	}

	/**
	 * Subclasses need to return the "original" event instance for proper marking as used.
	 */
	public RecordingStudioEvent getOriginalEvent() {
		return this;
	}

	public synchronized String getMonitorId() {
	    return m_monitorId;
	}

    public synchronized void setMonitorId(final String monitorId) {
        final String oldValue = m_monitorId;
        m_monitorId = monitorId;
        // The listener event carries the old and new ids; PropertyChangeSupport sends nothing when
        // both are equal and non-null.
        m_changeSupport.firePropertyChange(MONITOR_ID_CHANGED_PROPERTY, oldValue, monitorId);
    }

	public RecordingStudioEventProperties getProperties() {
		// A new properties object is made on every call.
		return new RecordingStudioEventProperties(this);
	}

	@Deprecated
	public boolean isGHTesterActionTypeDatabaseAction() {
		return m_monitorEvent instanceof JDBCMonitorEvent;
	}

	public long getReceivedTimestamp() {
	    return m_receivedTimestamp;
	}

	public long getTimestamp() {
	    return m_monitorEvent.getTimestamp();
	}

	public String getDescription() {
		return m_monitorEvent.getDescription();
	}

    public String getCorrelationValue() {
        String value = m_monitorEvent.getCorrelationValue();
        // Blank values and the literal text "null" both become null; for example, " " and "null"
        // give null, while "abc-1" is returned unchanged.
        if (StringUtils.isNotBlank(value) && !"null".equals(value)) {
            return value;
        }
        return null;
    }

	public String getGHTesterActionType() {
	    return m_monitorEvent.getGHTesterActionType();
	}

	public MonitorEvent getMonitorEvent() {
	    return m_monitorEvent;
	}

	public void maskData() {
	    // Later fetches that are not answered from the cache go through the masking provider.
	    m_nodeProvider = m_nodeProvider.getDataMaskDecoratedProvider();
	}

	public void removeDataMask() {
	    // Switches back to the provider's default form, again only for fetches that are not
	    // answered from the cache.
	    m_nodeProvider = m_nodeProvider.getDefaultProvider();
	}


}
