/*
 * Splits recorded items into groups in one pass over them in order, resolving each item to its
 * event and branching on the event's action type. Request and publish events open new groups,
 * which are registered in a CorrelationStore. A reply or subscribe joins any group the store
 * correlates it with. Otherwise, unless correlationOnly is set, it attaches to the most recent
 * request or publish group that still holds one item, or else starts a group of its own. Unmatched
 * SQL events are dropped, and any other unmatched type throws.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.extension;

import com.talnoro.ghTester.recordingstudio.model.CorrelationStore;
import com.talnoro.ghTester.recordingstudio.model.RecordingStudioEvent;
import com.google.common.base.Function;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public final class CorrelationAndRequestPairEventGrouper implements ItemGrouper {
	private static final String SUBSCRIBE_TYPE = "subscribe_action";
	private static final String RECEIVE_REPLY_TYPE = "receive_reply_action";
	private static final String PUBLISH_TYPE = "publish_action";
	private static final String SEND_REQUEST_TYPE = "send_request_action";

	/**
	 * When true, unmatched replies and subscribes always start their own group, and no pairing by
	 * position is done.
	 */
	private final boolean correlationOnly;
	private final Function<? super String, String> transportTypeProvider;


	public CorrelationAndRequestPairEventGrouper(Function<? super String, String> transportTypeProvider, boolean correlationOnly) {
		this.transportTypeProvider = transportTypeProvider;
		this.correlationOnly = correlationOnly;
	}

	/* (non-Javadoc)
	 * @see com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.extension.ItemGrouper#group(java.util.Collection, com.google.common.base.Function)
	 */
	@Override
	public <T> List<List<T>> group(Collection<T> itemsToGroup, Function<T, RecordingStudioEvent> resolver) {
		// The initial capacity assumes about two items per group.
		List<List<T>> groups = new ArrayList<>(itemsToGroup.size() / 2);
		CorrelationStore<List<T>> store = new CorrelationStore<>(transportTypeProvider);

		// These lists act as stacks through addFirst, so an uncorrelated reply or subscribe tries
		// the newest open group first.
		LinkedList<List<T>> sendRequestsGroups = new LinkedList<>();
		LinkedList<List<T>> publishGroups = new LinkedList<>();

		for (T item : itemsToGroup) {
			RecordingStudioEvent event = resolver.apply(item);
			String type = event.getGHTesterActionType();

			if (SEND_REQUEST_TYPE.equals(type)) {
				List<T> group = newGroup(groups, item, store, event);
				if (!correlationOnly) {
					sendRequestsGroups.addFirst(group);
				}
			} else {
				List<T> match = null;
				if (RECEIVE_REPLY_TYPE.equals(type)) {
					match = store.remove(event);
				} else {
					match = store.get(event);
				}

				if (match != null) {
					match.add(item);
				} else {
					if (PUBLISH_TYPE.equals(type)) {
						List<T> group = newGroup(groups, item, store, event);
						if (!correlationOnly) {
							publishGroups.addFirst(group);
						}
					} else if (RECEIVE_REPLY_TYPE.equals(type)) {
						if (!correlationOnly) {
							if (!addToExistingGroup(sendRequestsGroups, item)) {
								newGroup(groups, item, store, event);
							}
						} else {
							newGroup(groups, item, store, event);
						}
					} else if (SUBSCRIBE_TYPE.equals(type)) {
						if (!correlationOnly) {
							if (!addToExistingGroup(publishGroups, item)) {
								newGroup(groups, item, store, event);
							}
						} else {
							newGroup(groups, item, store, event);
						}
					} else if("sql_command_action".equals(type) || "sql_query_action".equals(type)) {
						//do nothing
					} else {
						// Reached only by an uncorrelated event of an unhandled type. An event of
						// any type that the store correlates is added to its match and never gets
						// here.
						throw new IllegalStateException("Unknown event type : " + type);
					}
				}
			}
		}

		return groups;
	}

	/**
	 * Creates a one-item group, appends it to the result in encounter order and registers it in
	 * the store under the event, so later correlated events can find it.
	 */
	protected static <T> List<T> newGroup(List<List<T>> groups, T item, CorrelationStore<List<T>> store, RecordingStudioEvent event) {
		List<T> group = new ArrayList<>(2);
		group.add(item);

		groups.add(group);
		store.put(event, group);

		return group;
	}

	/**
	 * Pops candidates from the front. A group already holding two or more items is dropped from
	 * the list. The first group with at most one item receives the item and is also removed, so
	 * each open group pairs by position at most once. Example: with [A with 2 items, B with 1], A
	 * is discarded, B gets the item and the list ends empty.
	 */
	private static <T> boolean addToExistingGroup(Iterable<? extends Collection<T>> possibleGroups, T item) {
		Iterator<? extends Collection<T>> candidates = possibleGroups.iterator();

		while (candidates.hasNext()) {
			Collection<T> candidate = candidates.next();
			if (candidate.size() <= 1) {
				candidate.add(item);
				candidates.remove();

				return true;
			} else {
				candidates.remove();
			}
		}

		return false;
	}
}
