/*
 * Mutable holder for one named transaction's start, end, duration and integer result, with public
 * fields that the cache record writer reads directly.
 */
package com.talnoro.ghTester.performance.db;

public class TransactionDetail {
    public String m_name = null;
    public long m_start = 0;
    public long m_end = 0;
    public long m_duration = 0;
    public int m_result = 0;

    public TransactionDetail(String name, long startTime, long endTime,
            long duration, int result) {
        m_name = name;
        m_start = startTime;
        m_end = endTime;
        m_duration = duration;
        m_result = result;
    }
}
