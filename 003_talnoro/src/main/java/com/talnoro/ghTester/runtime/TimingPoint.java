package com.talnoro.ghTester.runtime;

/**
 * A TimingPoint marks a instant of time during the execution of a test.
 * There are two fundamental types - transaction start and end points.
 * Every TimingPoint has a source name used to correctly associate the
 * start and end points.
 *
 */
public final class TimingPoint {

    /** A transaction start timing point. */
    public static final int TRANSACTION_START = 0;
    /** A transaction end timing point. */
    public static final int TRANSACTION_END = 1;

    private final long m_timestamp;
    private final double m_hrTimestamp;
    private final int m_type;
    private final TimingPointSource m_src;
    /**
     * Task state is mutable and is not used in equals or hashCode, so updating it keeps the
     * point's place in hashed collections.
     */
    private int m_taskState;

    public TimingPoint(final double hrTimestamp,
                       final long timestamp,
                       final TimingPointSource src,
                       final int type,
                       final int taskState) {
        m_timestamp = timestamp;
        m_hrTimestamp = hrTimestamp;
        m_src = src;
        m_type = type;
        m_taskState = taskState;
    }

    public void updateTaskState(final int taskState) {
        m_taskState = taskState;
    }

    public double getHrTimestamp() {
        return m_hrTimestamp;
    }

    public TimingPointSource getSource() {
        return m_src;
    }

    public long getTimestamp() {
        return m_timestamp;
    }

    public int getType() {
        return m_type;
    }

    public int getTaskState() {
        return m_taskState;
    }

    @Override
    public boolean equals(final Object o) {
        if (!(o instanceof TimingPoint)) return false;
        TimingPoint that = (TimingPoint)o;
        // Equality uses only the type and the source name. Timestamps and task state are ignored,
        // so keys from createKey match real points.
        if (this.m_type == that.m_type && this.m_src.getName().equals(that.m_src.getName())) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Built from the same two fields as equals, so equal points hash alike.
        return m_src.getName().hashCode() + m_type;
    }

    /**
     * Builds a lookup key with zero timestamps and zero task state. It is only useful for equality
     * checks and hashing.
     */
    public static TimingPoint createKey(final String srcName, final int type) {
        TimingPointSource tps = new TimingPointSource() {
            @Override
            public String getName() { return srcName; }
        };
        return createKey(tps, type);
    }

    public static TimingPoint createKey(final TimingPointSource src, final int type) {
        return new TimingPoint(0.0, 0, src, type, 0);
    }

}
