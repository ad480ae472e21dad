package com.talnoro.eventmonitor;

/**
 * Events that carry no message of their own, made for a direction.
 */
public final class DefaultMonitorEvent {

	private DefaultMonitorEvent() {
	}

	/**
	 * @return an event of the action type of the direction, timed now, with no message.
	 */
	public static MonitorEvent forDirection(DirectionType direction) {
		return new DefaultUnmaskedMonitorEvent(null, null, System.currentTimeMillis(), null, direction);
	}
}
