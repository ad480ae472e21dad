/*
 * Holds one monitor event in final fields set once by the constructor; each overridden getter
 * returns its stored value unchanged.
 */
package com.talnoro.ghTester.monitoring;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.eventmonitor.MonitorEvent;

class IAPEvent implements MonitorEvent {

    private final String m_correlationValue;

    private final String m_description;

    private final long m_timestamp;

    private final A3Message m_msg;

    private final String m_type;

    /**
     * Argument order matters: cID and type are adjacent Strings, so swapping them still compiles
     * but mixes correlation value and action type.
     */
    IAPEvent(A3Message msg, String desc, long time, String cID, String type) {
        m_msg = msg;
        m_description = desc;
        m_timestamp = time;
        m_correlationValue = cID;
        m_type = type;
    }

    @Override
	public A3Message getUnMaskedA3Message() {
        return m_msg;
    }

    @Override
	public String getDescription() {
        return m_description;
    }

    @Override
	public long getTimestamp() {
        return m_timestamp;
    }

    @Override
	public String getCorrelationValue() {
        return m_correlationValue;
    }

    @Override
	public String getGHTesterActionType() {
        return m_type;
    }

}
