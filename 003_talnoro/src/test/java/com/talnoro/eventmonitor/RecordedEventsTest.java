/*
 * Tests the event-monitor types that pass recorded traffic on. Events fired through
 * MonitorEventSupport reach the listener registered under their monitor id, and the test filters
 * them by the direction their action type maps to. A mutex controller lets only the first acquirer
 * hold an event and keeps the reply it is released with as the outcome. JDBC result properties
 * group result-set parts by id in arrival order.
 */
package com.talnoro.eventmonitor;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.greenhat.vie.comms.proxy.Proxy;
import com.greenhat.vie.comms.proxy.Proxy.ResultSetInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Recorded events as the monitors hand them to the recording studio.
 */
class RecordedEventsTest {

	@Test
	void recordedEventsFilteredByDirection() {
		final List<UnmaskedMonitorEvent> recorded = new ArrayList<UnmaskedMonitorEvent>();
		MonitorEventSupport support = new MonitorEventSupport();
		support.addMonitor("m1", new MonitorEventListener() {
			@Override
			public void eventReceived(EventController control, String monitorId, UnmaskedMonitorEvent event) {
				recorded.add(event);
			}

			@Override
			public void information(String monitorId, String details, int level, Throwable cause) {
			}
		});
		// Two events carry an explicit direction; the third gives an action type instead, and the
		// filter below still maps that to REQUEST.
		support.fireEvent("m1", new DefaultUnmaskedMonitorEvent(null, "call", 1, "c1", DirectionType.REQUEST));
		support.fireEvent("m1", new DefaultUnmaskedMonitorEvent(null, "answer", 2, "c1", DirectionType.REPLY));
		support.fireEvent("m1", new DefaultUnmaskedMonitorEvent(null, "received", 3, "c2", "message_switch_action"));
		// No listener is registered under "other", so fireEvent reports false.
		assertFalse(support.fireEvent("other", new DefaultUnmaskedMonitorEvent("lost")));

		List<String> requests = new ArrayList<String>();
		for (MonitorEvent event : recorded) {
			// Direction is derived from each event's action type, so "received" counts as a
			// request through its action and "answer" does not.
			if (DirectionType.getDirectionForAction(event.getGHTesterActionType()) == DirectionType.REQUEST) {
				requests.add(event.getDescription());
			}
		}
		assertEquals(List.of("call", "received"), requests);
		// An action type with no direction mapping gives null, which never equals REQUEST in the
		// filter above.
		assertNull(DirectionType.getDirectionForAction("sql_query_action"));
	}

	@Test
	void onlyTheFirstListenerHoldsAnEventAndItsReleaseIsTheOutcome() {
		EventController control = EventControllers.createMutexEventController();
		// The first acquire succeeds; a second is refused while the event is held.
		assertTrue(control.acquire());
		assertFalse(control.acquire());
		Proxy.RecordedEvent reply = Proxy.RecordedEvent.newBuilder().build();
		control.release(reply);
		// The later no-argument release does not replace the reply given first, which stays the
		// outcome.
		control.release();
		assertEquals(EventControllers.ACTION_REPLY, control.getOutcome().getAction());
		assertArrayEquals(reply.toByteArray(), control.getOutcome().getMessage());
		// A new controller has no outcome until released, and NONE refuses acquisition.
		assertNull(EventControllers.createMutexEventController().getOutcome());
		assertFalse(EventControllers.NONE.acquire());
	}

	@Test
	void resultSetPartsAreGroupedByIdInTheOrderTheyCame() {
		ResultSetInfo header = ResultSetInfo.newBuilder().setResultSetId("rs2").addColumnNames("A").build();
		ResultSetInfo row = ResultSetInfo.newBuilder().setResultSetId("rs2").addValueString("1").build();
		ResultSetInfo other = ResultSetInfo.newBuilder().setResultSetId("rs1").addValueString("x").build();
		// Initial parts arrive as rs2's header, then rs1's row; the rs2 row added later through
		// the event joins rs2's group, giving rs2 = [header, row] and rs1 = [other].
		JDBCResultProperties properties = new JDBCResultProperties("s1", 0, 2, List.of(header, other), 0, Collections.emptyList());
		JDBCUnmaskedMonitorEvent first = new JDBCUnmaskedMonitorEvent(null, "select", 1, null, "sql_query_action", properties);
		first.addNewResults(new JDBCResultProperties("s1", 0, 1, List.of(row), 0, Collections.emptyList()));

		assertEquals(2, properties.getResultSetCount());
		assertEquals(List.of("rs2", "rs1"), new ArrayList<String>(properties.getResultSetIDs()));
		assertEquals(List.of(header, row), properties.getResultSetAtIndex(1));
		// Indexes start at 1 in arrival order: rs2 is 1 and rs1 is 2, an unknown id gives 0, and
		// index 3, past the two sets, gives an empty list.
		assertEquals(2, properties.getRSIndexById("rs1"));
		assertEquals(0, properties.getRSIndexById("none"));
		assertTrue(properties.getResultSetAtIndex(3).isEmpty());
	}
}
